/*
 * Login screen that picks a server and signs the user in. It loads the stored server list, seeding
 * two default entries when it is empty, and shows the current server's name. The server can be
 * changed through a cached list dialog. Login sends method, username, the encrypted password and
 * the package name to the address held in the application object. A "1" status stores the push
 * alias, user id, profile fields, login flag and password, then opens the main screen. Returning
 * from the settings screen reloads the list, and the entry animation plays once on the first
 * window focus.
 */
package com.lt.pms.yl.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Request;
import com.android.volley.util.VolleyHttpCallback;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lt.pms.yl.MyApplication;
import com.lt.pms.yl.R;
import com.lt.pms.yl.db.ServerDao;
import com.lt.pms.yl.model.Server;
import com.lt.pms.yl.storage.SpStorage;
import com.lt.pms.yl.ui.dialog.BaseListViewDialog;
import com.lt.pms.yl.utils.CryptoSym;
import com.lt.pms.yl.utils.HttpUtil;
import com.lt.pms.yl.utils.Loading;
import com.nineoldandroids.animation.Animator;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity implements View.OnClickListener {

	private final String TAG = LoginActivity.class.getSimpleName();
	
	/**
	 * Held so the loading dialog's cancel listener can cancel the pending login request.
	 */
	private Request<JSONObject> mRequest;
	private EditText mUsernameEt;
	private EditText mPasswordEt;
	private Button mLoginBtn;
	private TextView mSettingTv;
	private LinearLayout mLoginTxtLayout;
	private LinearLayout mLoginLayout;
	private LinearLayout mRootLayout;
	/**
	 * Set when the first animation starts, so later focus changes do not replay the entry
	 * animation.
	 */
	private boolean mIsShow = false;
	private SpStorage mSp;
	private TextView mSelectServerTv;
	/**
	 * An empty value means no server is chosen; the login button then shakes the settings link
	 * instead of sending a request.
	 */
	public String mCurrentAddress;
	private ServerDao mDao;
	private List<Server> mServerList;
	private BaseListViewDialog mListViewDialog;
	private Server mCurrentServer;
	private ImageView mUsernameDelIv;
	private ImageView mPasswordDelIv;
	/**
	 * Holds the typed password until checkLogin replaces it with the encrypted value. That value
	 * is what gets saved after a successful login.
	 */
	private String mPassword;
	private Animation mShakeAnim;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		mSp = new SpStorage(this);
		mDao = new ServerDao(this);
		initView();
		initData();
	}
	
	private void initView() {
		mLoginTxtLayout = (LinearLayout) findViewById(R.id.login_txt_layout);
		mLoginLayout = (LinearLayout) findViewById(R.id.login_layout);
		mUsernameEt = (EditText) findViewById(R.id.login_username_et);
		mPasswordEt = (EditText) findViewById(R.id.login_password_et);
		mUsernameDelIv = (ImageView) findViewById(R.id.username_del_iv);
		mPasswordDelIv = (ImageView) findViewById(R.id.password_del_iv);
		mUsernameDelIv.setOnClickListener(this);
		mPasswordDelIv.setOnClickListener(this);
		
		// The watchers are attached before the stored username is set, so setText fires
		// onTextChanged and shows the delete icon for a pre-filled name.
		initInputEtListener();
		
		String username = mSp.getUsername();
		mUsernameEt.setText(username == null ? "" : username);
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mSettingTv = (TextView) findViewById(R.id.login_setting);
		mSettingTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mSelectServerTv = (TextView) findViewById(R.id.login_select_server_tv);
		mSelectServerTv.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mSettingTv.setOnClickListener(this);
		mRootLayout = (LinearLayout) findViewById(R.id.root_layout);
	}
	
	private void initInputEtListener(){
		
		mUsernameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any text at all, such as one character, shows the delete icon. Empty text makes
				// it INVISIBLE, which keeps its layout space.
				if(s.length() > 0){
					mUsernameDelIv.setVisibility(View.VISIBLE);
				}else{
					mUsernameDelIv.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { }
			
			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		mPasswordEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.length() > 0){
					mPasswordDelIv.setVisibility(View.VISIBLE);
				}else{
					mPasswordDelIv.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { }
			
			@Override
			public void afterTextChanged(Editable s) { }
		});
	}
	
	/**
	 * Reloads the server list and drops the cached dialog, so the next open lists the fresh
	 * entries.
	 */
	private void initData(){
		
		mServerList = mDao.getData();
		// The server dialog is built again from the reloaded list when it next opens.
		mListViewDialog = null;
		if(mServerList.size() > 0){
			// The current server's name goes on the selector, and its address goes both into the
			// field and into the application object used by checkLogin.
			mCurrentServer = mDao.getCurrentServer();
			mSelectServerTv.setText(mCurrentServer.getName());
			mCurrentAddress = mCurrentServer.getAddress();
			((MyApplication)getApplication()).setCurrentAddress(mCurrentAddress);
		}else{
			mDao.saveData("网络1", "http://203.0.113.10:3533/", 0);
			mDao.saveData("网络2", "192.168.1.36:810", 1);
			// The recursive call reloads the list after seeding. With two saved rows, the second
			// pass takes the first branch.
			initData();
		}
	}
	
	/**
	 * Plays one animation on the view and reveals the login layout when it ends. The entry chain
	 * is BounceInDown on the text layout (1200 ms), then BounceIn on the login layout (800 ms).
	 * The second animation's end only sets visibility again, because its technique is not
	 * BounceInDown.
	 */
	private void startAnimation(Techniques technique, View view, int duration){
		mIsShow = true;
		YoYo.with(technique)
        .duration(duration)
        .interpolate(new AccelerateDecelerateInterpolator())
        .withListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) { }
			
			@Override
			public void onAnimationEnd(Animator animation) {
				mLoginLayout.setVisibility(View.VISIBLE);
				if(technique == Techniques.BounceInDown){
					startAnimation(Techniques.BounceIn, mLoginLayout, 800);
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) { }
			
			@Override
			public void onAnimationRepeat(Animator animation) { }
		}).playOn(view);
	}

	@Override
	public void onClick(View v) {
		if(v == mLoginBtn){
			// The shake animation is loaded lazily once and reused by both shake paths.
			if(TextUtils.isEmpty(mCurrentAddress)){
				if(mShakeAnim == null){
					mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_anim);
				}
				mSettingTv.startAnimation(mShakeAnim);
			}else{
				checkLogin();
			}
		}else if(v == mSettingTv){
			// Request code 100 is not checked on return: onActivityResult reloads server data for
			// every result.
			startActivityForResult(new Intent(this, SetServerActivity.class), 100);
			//进入和退出界面的动画
			overridePendingTransition(R.anim.activity_in, R.anim.staystill);
		}else if(v == mSelectServerTv){
			//选择网络
			if(mServerList.size() == 0){
				if(mShakeAnim == null){
					mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_anim);
				}
				mSettingTv.startAnimation(mShakeAnim);
			}else{
				showServerDialog();
			}
		}else if(v == mUsernameDelIv){
			mUsernameEt.setText("");
		}else if(v == mPasswordDelIv){
			mPasswordEt.setText("");
		}
	}
	
	/**
	 * The dialog is built once from server names in list order, so a clicked position indexes
	 * mServerList directly. Later opens reuse it until initData clears it.
	 */
	private void showServerDialog() {
		if(mListViewDialog == null){
			String[] items = new String[mServerList.size()];
			int size = mServerList.size();
			for(int i = 0;i < size;i++){
				items[i] = mServerList.get(i).getName();
			}
			mListViewDialog = new BaseListViewDialog(this);
			mListViewDialog.show();
			mListViewDialog.initData(0, items);
			mListViewDialog.setTitleText("请选择网络");
			mListViewDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// A selection updates the label, the field and the application address, and
					// persists the choice through the DAO by server id.
					mCurrentServer = mServerList.get(position);
					mSelectServerTv.setText(mCurrentServer.getName());
					mCurrentAddress = mCurrentServer.getAddress();
					((MyApplication)getApplication()).setCurrentAddress(mCurrentAddress);
					//设置当前服务器
					mDao.setCurrentById(mCurrentServer.getId());
				}
			});
		}else{
			mListViewDialog.show();
		}
	}

	//动画效果
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus changes fire repeatedly; only the first gain with the animation not yet started
		// runs it.
		if(hasFocus && !mIsShow){
			startAnimation(Techniques.BounceInDown, mLoginTxtLayout, 1200);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any request and result code, so returning from settings always reloads the
		// servers.
		initData();
	}
	
	//登录支持
	private void checkLogin(){
		String username = mUsernameEt.getText().toString();
		mPassword = mPasswordEt.getText().toString();
		// Username is checked first. If both fields are empty, only the username toast shows.
		if(TextUtils.isEmpty(username)){
			showToast(getString(R.string.pms_login_username_toast));
		}else if(TextUtils.isEmpty(mPassword)){
			showToast(getString(R.string.pms_login_password_toast));
		}else{
			Loading.showLoading(this, new Loading.OnDialogCancleListener() {
				@Override
				public void onCancle() {
					// Cancelling the loading dialog cancels the request stored in mRequest.
					mRequest.cancel();
				}
			});
			// This address was set by initData or by a dialog selection, and it is used as the
			// request URL.
			String url = ((MyApplication)getApplication()).getCurrentAddress();
			
			HashMap<String,String> params = new HashMap<String, String>();
			params.put("method", "login");
			params.put("username", username);
			params.put("packagename", getPackageName());
			//加密
			try {
				// If encryption throws, the exception is printed and the request goes out without
				// a password parameter.
				mPassword = CryptoSym.Encrypt(mPassword);
				params.put("password", mPassword);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The username is saved before the server answers, so it pre-fills the field next time
			// even when login fails.
			mSp.saveUsername(username);
			((MyApplication)getApplication()).setUsername(username);
			mRequest = HttpUtil.get(LoginActivity.this, url, params, TAG,false, new VolleyHttpCallback(){

				@Override
				public void onSuccess(JSONObject response) {
					try {
						// getString throws a JSONException for missing status, pushid or id, which
						// lands in the generic error path below. optString gives "" for absent
						// profile fields.
						String status = response.getString("status");
						if(status.equals("1")){
							String pushid = response.getString("pushid");
							//存储用户id
							String id = response.getString("id");
							String header = response.optString("pic");
							String name = response.optString("name");
							String position = response.optString("position");
							String depart = response.optString("depart");
							if(JPushInterface.isPushStopped(LoginActivity.this)){
								JPushInterface.resumePush(LoginActivity.this);
							}
							mSp.saveAlias(pushid);
							mSp.saveUserId(id);
							mSp.saveUserData(header, name, position, depart);
							mSp.saveLoginStatus(true);
							mSp.savePassword(mPassword);
							//存储服务器地址
							((MyApplication)getApplication()).setCurrentAddress(mCurrentAddress);
							startActivity(new Intent(LoginActivity.this, MainActivity.class));
							// The loading dialog is dismissed after the main screen is started and
							// before this screen finishes.
							Loading.dismiss();	
							finish();
						}else{
							Loading.dismiss();
							String error_code = response.optString("error_code");
							String msg = response.optString("msg");
							//error_code非空时显示服务器返回的提示，否则显示通用错误提示
							if(!TextUtils.isEmpty(error_code)){
								showToast(msg);
							}else{
								showToast(getString(R.string.pms_login_error));
							}
						}
					} catch (JSONException e) {
						// Unparseable or incomplete responses show the generic login error and
						// close the loading dialog.
						e.printStackTrace();
						showToast(getString(R.string.pms_login_error));
						Loading.dismiss();
					} 
				}

				@Override
				public void onFailure(Exception e) {
					// Transport failures show the network error toast rather than the login error.
					showToast(getString(R.string.pms_login_network_error));
					Loading.dismiss();
				}
			});
		}
	}
	
	/**
	 * Registers the alias with push. Result 0 dismisses loading, stores the post status and
	 * password, sets the address, and opens the main screen. Code 6002 and every other code show
	 * the network error toast, and only the default case also logs.
	 */
	private void postAlias(String alias) {
		JPushInterface.setAlias(this, alias, new TagAliasCallback() {
			@Override
			public void gotResult(int resultCode, String alias, Set<String> tags) {
				switch (resultCode) {
				case 0:
					//上传别名成功
					//上传成功存储上传状态
					Loading.dismiss();
					mSp.savePostStatus(true);
					mSp.savePassword(mPassword);
					//存储服务器地址
					((MyApplication)getApplication()).setCurrentAddress(mCurrentAddress);
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
					finish();
					break;
				case 6002:
					Loading.dismiss();
					showToast(getString(R.string.pms_login_network_error));
					break;
				default:
					Loading.dismiss();
					showToast(getString(R.string.pms_login_network_error));
					Log.e(TAG, "set alias failed");
					break;
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Short toast shown in this activity's context.
	 */
	private void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
