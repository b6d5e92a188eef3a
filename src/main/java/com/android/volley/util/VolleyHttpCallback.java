package com.android.volley.util;

import org.json.JSONObject;

/**
 * IVolleyHttpCallback的默认实现，使用时只需重写需要的方法。
 * 请求出错时HttpUtil只调用onFailure(Exception)，它默认转给onFailure()，
 * 所以只重写了onFailure()的调用者也能收到失败。
 */
public class VolleyHttpCallback implements IVolleyHttpCallback {

	@Override
	public void onSuccess(JSONObject response) {
	}

	@Override
	public void onFailure() {
	}

	@Override
	public void onFailure(Exception e) {
		onFailure();
	}
}
