package com.android.volley.util;

import org.json.JSONObject;

/**
 * 网络请求的回调：成功时得到服务器返回的JSONObject，失败时得到错误。
 */
public interface IVolleyHttpCallback {

	void onSuccess(JSONObject response);

	void onFailure();

	void onFailure(Exception e);
}
