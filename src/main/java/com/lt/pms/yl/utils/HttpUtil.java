/*
 * Sends JSON requests through the shared Volley queue from VolleyTool: get and post each build a
 * JsonRequest, and add tags it, sets its cache flag and queues it. get puts URL-encoded parameters
 * into the address. post hands them to Volley as a form through getParams. JsonRequest parses the
 * body into a JSONObject and passes a parsed object to the callback's onSuccess, and any network
 * or parse error to its onFailure.
 */
package com.lt.pms.yl.utils;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.util.IVolleyHttpCallback;
import com.android.volley.util.VolleyTool;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求：GET把参数放在地址后面，POST以表单提交参数；请求以tag标记，
 * 可用RequestQueue.cancelAll(tag)取消。返回的JSONObject交给onSuccess，出错交给onFailure(Exception)。
 */
public class HttpUtil {

	public static Request<JSONObject> get(Context context, String url, HashMap<String, String> params, String tag,
			boolean shouldCache, IVolleyHttpCallback callback) {
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(sb.indexOf("?") < 0 ? '?' : '&');
				sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
			}
		}
		return add(context, new JsonRequest(Request.Method.GET, sb.toString(), null, callback), tag, shouldCache);
	}

	public static Request<JSONObject> post(Context context, String url, HashMap<String, String> params, String tag,
			boolean shouldCache, IVolleyHttpCallback callback) {
		Map<String, String> form = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Null values become empty strings, so the form handed to Volley never holds a
				// null. Null params give an empty form.
				form.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
			}
		}
		return add(context, new JsonRequest(Request.Method.POST, url, form, callback), tag, shouldCache);
	}

	private static Request<JSONObject> add(Context context, Request<JSONObject> request, String tag,
			boolean shouldCache) {
		request.setTag(tag);
		request.setShouldCache(shouldCache);
		// The same request is returned so the caller can also cancel it directly, not only by tag.
		VolleyTool.getInstance(context).getRequestQueue().add(request);
		return request;
	}

	private static String encode(String value) {
		try {
			// Every Java platform supports UTF-8, so the catch only wraps a checked exception. A
			// null key or value encodes as an empty string.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 返回JSONObject的请求，POST时以表单(UTF-8)提交form。
	 */
	private static class JsonRequest extends Request<JSONObject> {
		private final Map<String, String> mForm;
		private final IVolleyHttpCallback mCallback;

		JsonRequest(int method, String url, Map<String, String> form, final IVolleyHttpCallback callback) {
			// Volley reports network errors, and the ParseError from parseNetworkResponse, through
			// this listener, so both reach callback.onFailure. The callback must not be null,
			// since both paths call it.
			super(method, url, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					callback.onFailure(error);
				}
			});
			mForm = form;
			mCallback = callback;
		}

		@Override
		protected Map<String, String> getParams() {
			// Volley reads this for the POST body; GET requests pass null here.
			return mForm;
		}

		@Override
		protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
			try {
				// The charset comes from the response's Content-Type header, with UTF-8 as the
				// default. parseCacheHeaders lets Volley's cache follow the server's caching
				// headers when shouldCache is set.
				String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
				return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
			} catch (Exception e) {
				// Any failure, such as a body that is not a JSON object, becomes a ParseError and
				// goes to onFailure instead of onSuccess.
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(JSONObject response) {
			mCallback.onSuccess(response);
		}
	}
}
