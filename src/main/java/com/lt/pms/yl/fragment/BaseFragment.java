package com.lt.pms.yl.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.android.volley.util.VolleyHttpCallback;
import com.android.volley.util.VolleyTool;
import com.lt.pms.yl.MyApplication;
import com.lt.pms.yl.R;
import com.lt.pms.yl.storage.SpStorage;
import com.lt.pms.yl.ui.retryview.RetryView;
import com.lt.pms.yl.utils.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 基类Fragment，与BaseActivity对应
 */
public abstract class BaseFragment extends Fragment {

	private SpStorage mSp;
	private RetryView mRetryView;

	/**
	 * 填充数据
	 */
	protected void getData() {
	}

	public void init(View view) {
		mRetryView = (RetryView) view.findViewById(R.id.retryview);
		if (mRetryView != null)
			mRetryView.setOnRetryListener(new RetryView.OnRetryListener() {

				@Override
				public void onRetry() {
					getData();
				}
			});
	}

	/**
	 * 出错时显示rootView
	 */
	public void showError() {
		if (mRetryView != null) {
			mRetryView.showError();
		}
	}

	/**
	 * 正常显示界面
	 */
	public void showContent() {
		if (mRetryView != null) {
			mRetryView.showContent();
		}
	}

	/**
	 * 显示Toast
	 */
	public void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取用户名
	 */
	public String getUsername() {
		return getSp().getUsername();
	}

	/**
	 * 获取密码
	 */
	public String getPassword() {
		return getSp().getPassword();
	}

	private SpStorage getSp() {
		if (mSp == null) {
			mSp = new SpStorage(getActivity());
		}
		return mSp;
	}

	/**
	 * 获取链接
	 */
	public String getCurrentAddress() {
		return ((MyApplication) getActivity().getApplication()).getCurrentAddress();
	}

	/**
	 * 取消tag对应的请求
	 */
	public void cancelRequest(String tag) {
		VolleyTool.getInstance(getActivity()).getRequestQueue().cancelAll(tag);
	}

	/**
	 * GET请求
	 */
	public void get(final Context context, HashMap<String, String> params, String tag, boolean shouldCache, final VolleyHttpCallback callback) {
		HttpUtil.get(context, getCurrentAddress(), params, tag, shouldCache, new VolleyHttpCallback() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (jsonObject.optString("error_code").equals("10000")) {
					Intent intent = new Intent();
					intent.setAction("com.lt.pms.yulin.PASSWORD_MODIFY");
					context.sendBroadcast(intent);
				} else {
					callback.onSuccess(jsonObject);
				}
			}

			@Override
			public void onFailure(Exception error) {
				callback.onFailure(error);
			}

			@Override
			public void onFailure() {
				callback.onFailure();
			}
		});
	}
}
