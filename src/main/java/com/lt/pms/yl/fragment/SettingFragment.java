/*
 * Settings screen that shows the signed-in user's profile, two toggles, the cache size, and rows
 * for server setup, update check, scan login, feedback, about and sign-out. On creation it first
 * fills the profile from stored preferences. It then re-sends the stored credentials with method
 * "login" and, on success, saves the returned profile fields and repaints them. Row clicks go
 * through one onClick switch on view id, and DialogUtil dialogs carry the confirm actions. Both
 * toggles share the handler, which re-enables them two seconds after any change; sign-out wipes
 * push alias, notifications, preferences and database, then opens the login screen.
 */
package com.lt.pms.yl.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.util.VolleyHttpCallback;
import com.android.volley.util.VolleyTool;
import com.lt.pms.yl.MyApplication;
import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.AboutActivity;
import com.lt.pms.yl.activity.FeedbackActivity;
import com.lt.pms.yl.activity.LoginActivity;
import com.lt.pms.yl.activity.SetServerActivity;
import com.lt.pms.yl.db.DatabaseHelper;
import com.lt.pms.yl.model.DialogParams;
import com.lt.pms.yl.service.PostLocalAddress;
import com.lt.pms.yl.storage.SpStorage;
import com.lt.pms.yl.ui.ShSwitchView;
import com.lt.pms.yl.utils.DataCleanManager;
import com.lt.pms.yl.utils.DialogUtil;
import com.lt.pms.yl.utils.HttpUtil;
import com.lt.pms.yl.utils.Loading;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
	private final String TAG = SettingFragment.class.getSimpleName();
	private MyApplication mApp;
	private LinearLayout mExitLayout;
	private TextView mCacheSizeTv;
	private LinearLayout mUserLayout;
	private ImageView mHeaderIv;
	private TextView mNameTv, mPositionTv, mDepartTv;
	private ShSwitchView mPushSwitchBtn;
	private LinearLayout mClearLayout;
	private ShSwitchView mPostAddressSwitchBtn;
	private Intent mPostAddressService;
	private LinearLayout mSetServerLayout;
	private SpStorage mSp;
	private String mVersionName;
	private LinearLayout mUpdateLayout;
	private TextView mUpdateTipsTv;
	private LinearLayout mScanLoginLayout;
	private LinearLayout mFeedbackLayout;
	private LinearLayout mAboutLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_fragment, container,
				false);
		// mSp must exist before initUserView and initView run, since both read stored values from
		// it.
		mSp = new SpStorage(getActivity());

		mApp = (MyApplication) getActivity().getApplication();
		initUserView(view);
		initView(view);
		return view;
	}

	/**
	 * initUser paints the cached profile right away, so the block is filled while the refresh
	 * request from updateUser is still in flight.
	 */
	private void initUserView(View view) {
		mUserLayout = (LinearLayout) view.findViewById(R.id.user_layout);
		mHeaderIv = (ImageView) view.findViewById(R.id.header_iv);
		mNameTv = (TextView) view.findViewById(R.id.name_tv);
		mPositionTv = (TextView) view.findViewById(R.id.position_tv);
		mDepartTv = (TextView) view.findViewById(R.id.depart_tv);
		initUser();
		updateUser();
	}

	/**
	 * Refreshes the profile by repeating the login call with the saved username and password. The
	 * fields pic, name, position and depart are saved, and the views are repainted through
	 * initUser. optString yields an empty string for a missing key, so an absent field overwrites
	 * the stored one with empty text. On failure the cached profile simply stays shown.
	 */
	private void updateUser() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "login");
		params.put("username", mSp.getUsername());
		params.put("password", mSp.getPassword());
		params.put("packagename", getActivity().getPackageName());
		get(getActivity(), params, TAG, false, new VolleyHttpCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				String header = response.optString("pic");
				String name = response.optString("name");
				String position = response.optString("position");
				String depart = response.optString("depart");
				mSp.saveUserData(header, name, position, depart);
				initUser();

			}

			@Override
			public void onFailure() {

			}
		});
	}

	/**
	 * Paints the profile from preferences. The avatar is requested only when a header URL is
	 * stored, with avatar_default as the default image. The whole user block is hidden when no
	 * name is stored, so a refresh that returns no name hides it.
	 */
	private void initUser() {
		String header = mSp.getHeader();
		String name = mSp.getName();
		String position = mSp.getPosition();
		String depart = mSp.getDepart();
		if (!TextUtils.isEmpty(header)) {
			ImageLoader loader = VolleyTool.getInstance(getActivity())
					.getImageLoader();
			loader.get(header, ImageLoader.getImageListener(mHeaderIv,
					R.drawable.avatar_default, 0));
		}

		if (TextUtils.isEmpty(name)) {
			mUserLayout.setVisibility(View.GONE);
		} else {
			mUserLayout.setVisibility(View.VISIBLE);
			mNameTv.setText(name);
			mDepartTv.setText("部门：" + depart);
			mPositionTv.setText("职称：" + position);
		}

	}

	private void initView(View view) {
		mCacheSizeTv = (TextView) view.findViewById(R.id.cache_size_tv);

		mClearLayout = (LinearLayout) view.findViewById(R.id.clear_layout);
		mClearLayout.setOnClickListener(this);

		mExitLayout = (LinearLayout) view.findViewById(R.id.exit_layout);
		mExitLayout.setOnClickListener(this);

		mPushSwitchBtn = (ShSwitchView) view.findViewById(R.id.push_switchbtn);
		// The push switch always starts in the on position here, whatever was chosen before.
		mPushSwitchBtn.setOn(true, false);
		mPushSwitchBtn
				.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

					@Override
					public void onSwitchStateChange(boolean isOn) {

						// Both branches disable the switch and post message 1 with a 2000 ms
						// delay. The handler then re-enables both switches, so a new toggle is
						// held off for two seconds.
						if (isOn) {
							JPushInterface.resumePush(getActivity());
							mPushSwitchBtn.setEnabled(false);
							handler.sendEmptyMessageDelayed(1, 2000);
						} else {
							JPushInterface.stopPush(getActivity());
							mPushSwitchBtn.setEnabled(false);
							handler.sendEmptyMessageDelayed(1, 2000);
						}

					}
				});

		mPostAddressService = new Intent(getActivity(), PostLocalAddress.class);
		mPostAddressSwitchBtn = (ShSwitchView) view
				.findViewById(R.id.post_address_switchbtn);
		// Unlike the push switch, the address switch starts from the saved status.
		mPostAddressSwitchBtn.setOn(mSp.getPostAddressStatus(), true);
		mPostAddressSwitchBtn
				.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

					@Override
					public void onSwitchStateChange(boolean isOn) {

						// Starting or stopping the PostLocalAddress service is paired with saving
						// the new status, so the switch shows that status when the screen is next
						// built.
						if (isOn) {
							getActivity()
									.startService(mPostAddressService);
							mPostAddressSwitchBtn.setEnabled(false);
							mSp.savePostAddressStatus(true);
							handler.sendEmptyMessageDelayed(1, 2000);
						} else {
							getActivity().stopService(
									mPostAddressService);
							mPostAddressSwitchBtn.setEnabled(false);
							mSp.savePostAddressStatus(false);
							handler.sendEmptyMessageDelayed(1, 2000);
						}

					}
				});

		mSetServerLayout = (LinearLayout) view.findViewById(R.id.set_server_layout);
		mSetServerLayout.setOnClickListener(this);
		
		mUpdateLayout = (LinearLayout) view.findViewById(R.id.update_layout);
		mUpdateLayout.setOnClickListener(this);
		
		mUpdateTipsTv = (TextView) view.findViewById(R.id.update_tips_tv);
		
		mScanLoginLayout = (LinearLayout) view.findViewById(R.id.scan_login_layout);
		mScanLoginLayout.setOnClickListener(this);
		
		mFeedbackLayout = (LinearLayout) view.findViewById(R.id.feedback_layout);
		mFeedbackLayout.setOnClickListener(this);
		
		mAboutLayout = (LinearLayout) view.findViewById(R.id.about_layout);
		mAboutLayout.setOnClickListener(this);
		
		
		// The update hint is shown only when the saved flag is true, which showUpdateDialog sets
		// when its dialog is cancelled.
		if (mSp.getUpdate()) {
			mUpdateTipsTv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputed on every resume, so the label reflects cleanup done on other screens.
		setCacheSize();
	}

	/**
	 * Errors while measuring are printed, and the label keeps its previous text.
	 */
	private void setCacheSize() {
		String cacheSize;
		try {
			cacheSize = DataCleanManager.getTotalSize(getActivity());
			mCacheSizeTv.setText(cacheSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.clear_layout:
			showClearDialog();
			break;
		case R.id.set_server_layout:
			// Request code 100; onActivityResult tests the result code, not this request code.
			startActivityForResult(new Intent(getActivity(), SetServerActivity.class), 100);
			break;
		case R.id.update_layout:
			checkUpdate();
			break;
		case R.id.scan_login_layout:
			startActivity(new Intent(getActivity(), CaptureActivity.class));
			break;
		case R.id.feedback_layout:
			startActivity(new Intent(getActivity(), FeedbackActivity.class));
			break;
		case R.id.about_layout:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		case R.id.exit_layout:
			showExitDialog();
			break;
		}
	}

	/**
	 * Reads the installed version name once and caches it in mVersionName, falling back to "1.0.0"
	 * if the package lookup throws. It sends version, method checkUpdate and os android to
	 * getCurrentAddress() through HttpUtil. A reply with update "1" shows the hint and the update
	 * dialog; any other value hides the hint and shows a no-update toast. A reply without an
	 * update key throws JSONException, which is printed, and nothing further is shown.
	 */
	private void checkUpdate () {
		// The toast appears before the request starts, so feedback is immediate even on a slow
		// network.
		showToast(getString(R.string.pms_setting_update_toast));
		if (mVersionName == null) {
			try {
				PackageInfo info = getActivity().getPackageManager()
						.getPackageInfo(getActivity().getPackageName(), 0);
				mVersionName = info.versionName;
			} catch (Exception e1) {
				mVersionName = "1.0.0";
			}
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", mVersionName);
		params.put("method", "checkUpdate");
		params.put("os", "android");
		HttpUtil.get(getActivity(), getCurrentAddress(), params, TAG, false,
				new VolleyHttpCallback() {

					@Override
					public void onSuccess(JSONObject response) {
						try {
							if (response.getString("update").equals("1")) {
								mUpdateTipsTv.setVisibility(View.VISIBLE);
								String remark = response.optString("remark");
								String url = response.optString("download_url");
								String currentVersion = response.optString("version");
								String force = response.optString("force");
								showUpdateDialog(remark, url, currentVersion, force);
							} else {
								mUpdateTipsTv.setVisibility(View.GONE);
								showToast(getString(R.string.pms_setting_notupdate_toast));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure() {

					}
				});
	}

	/**
	 * Builds the update dialog. The title is formatted with the server's version, "<br>" tags in
	 * remark become line breaks, and an empty remark is replaced by a default prompt. When force
	 * is "1" the cancel button is hidden. Confirming opens url in an external viewer and clears
	 * the saved update flag; cancelling saves it as true, which makes initView show the hint next
	 * time.
	 */
	private void showUpdateDialog (String remark, final String url, String currentVersion, String force) {
		DialogParams params = new DialogParams();
		params.title = String.format(
				getString(R.string.pms_setting_dialog_update_title),
				currentVersion);
		if (!TextUtils.isEmpty(remark)) {
			if (remark.contains("<br>")) {
				remark = remark.replace("<br>", "\n");
			}
		} else {
			remark = getString(R.string.pms_setting_update_ornot);
		}
		if (force.equals("1")) {
			params.backCancel = false;
			params.showCancel = false;
		}
		params.content = remark;
		// Back-key cancel is switched off for every update dialog, forced or not.
		params.backCancel = false;
		params.cancel = getString(R.string.pms_setting_dialog_update_cancle);
		params.ok = getString(R.string.pms_setting_dialog_update_ok);
		DialogUtil.showAlertDialog(getActivity(), params,
				new DialogUtil.DialogCallback() {

					@Override
					public void okBack() {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						mSp.saveUpdate(false);
					}

					@Override
					public void cancleBack() {
						mSp.saveUpdate(true);
					}
				});
	}
	
	/**
	 * On confirm, deletes the database, runs DataCleanManager.clearAll and empties the download
	 * directory. It then recreates that directory if it no longer exists, so later downloads have
	 * a target. The size label is refreshed last.
	 */
	private void showClearDialog() {
		DialogParams params = new DialogParams();
		params.content = getString(R.string.pms_setting_dialog_clear_msg);
		params.cancel = getString(R.string.cancel);
		DialogUtil.showAlertDialog(getActivity(), params,
				new DialogUtil.DialogCallback() {

					@Override
					public void okBack() {
						DatabaseHelper.delete(getActivity());
						DataCleanManager.clearAll(getActivity());
						DataCleanManager.cleanCustomCache(mApp
								.getDownloadPath());
						showToast(getString(R.string.pms_setting_dialog_clear_success));
						File downLoadPath = new File(
								mApp.getDownloadPath());
						if (!downLoadPath.exists()) {
							downLoadPath.mkdirs();
						}
						setCacheSize();
					}

					@Override
					public void cancleBack() {

					}
				});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 from the server settings screen brings up the warning; any other
		// result, including the standard cancelled result, does nothing.
		if (resultCode == 100) {
			showWarnDialog();
		}
	}

	/**
	 * Offers sign-out after the server address changed; confirming takes the same exit path as the
	 * exit row.
	 */
	private void showWarnDialog () {
		DialogParams params = new DialogParams();
		params.content = getString(R.string.pms_setting_dialog_setserver_msg);
		params.cancel = "下次再说";
		params.ok = "退出登录";
		DialogUtil.showAlertDialog(getActivity(), params,
				new DialogUtil.DialogCallback() {

					@Override
					public void okBack() {
						exit();
					}

					@Override
					public void cancleBack() {

					}
				});
	}
	
	private void showExitDialog() {
		DialogParams params = new DialogParams();
		params.content = getString(R.string.pms_setting_dialog_exit_msg);
		DialogUtil.showAlertDialog(getActivity(), params,
				new DialogUtil.DialogCallback() {

					@Override
					public void okBack() {
						exit();
					}

					@Override
					public void cancleBack() {

					}
				});
	}

	/**
	 * Shows a loading indicator, then clearAlias performs the whole sign-out.
	 */
	private void exit() {
		Loading.showLoading(getActivity(), "正在退出登录...", false);
		clearAlias();
	}

	/**
	 * Sets the push alias to an empty string, and the callback ignores every response code. The
	 * steps after the call run as soon as it returns, not from the callback. They dismiss the
	 * indicator, clear notifications, wipe preferences and database, finish the host activity and
	 * start the login screen.
	 */
	private void clearAlias () {
		JPushInterface.setAlias(getActivity(), "", new TagAliasCallback() {

			@Override
			public void gotResult(int responseCode, String alias,
					Set<String> tags) {
				switch (responseCode) {
				default:
					break;
				}

			}
		});
		Loading.dismiss();
		JPushInterface.clearAllNotifications(getActivity());
		mSp.clear();
		DatabaseHelper.delete(getActivity());
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		getActivity().finish();
		startActivity(intent);
	}

	/**
	 * Handles the delayed message from either switch listener; it ignores msg.what and re-enables
	 * both switches together.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mPushSwitchBtn.setEnabled(true);
			mPostAddressSwitchBtn.setEnabled(true);
		}
	};

}
