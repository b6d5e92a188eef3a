package com.lt.pms.yl.fragment.category;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.db.CategoryDao;
import com.lt.pms.yl.fragment.BaseFragment;
import com.lt.pms.yl.model.BaseDaoData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目信息：显示服务器返回的content（HTML），缓存同其它分类
 */
public class CategoryInfoFragment extends BaseFragment {

	private final String TAG = CategoryInfoFragment.class.getSimpleName();

	private WebView mWebView;
	private String mId;
	private String mType;
	private CategoryDao mDao;
	private boolean isFirst = true;

	public static Fragment newInstance(String id, String type) {
		Fragment f = new CategoryInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("type", type);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.category_info, container, false);
		mId = getArguments().getString("id");
		mType = getArguments().getString("type");
		mDao = new CategoryDao(getActivity());

		init(view);
		mWebView = (WebView) view.findViewById(R.id.info_webview);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");

		BaseDaoData bdd = mDao.getData(mId, mType);
		if (bdd != null) {
			try {
				showInfo(new JSONObject(bdd.getJson()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (mDao.shouldRefresh(mId, mType)) {
			getData();
		}
		return view;
	}

	@Override
	public void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "getProjectDetail");
		params.put("type", mType);
		params.put("id", mId);

		get(getActivity(), params, TAG, false, new VolleyHttpCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				mDao.delete(mId, mType);
				mDao.saveData(mId, mType, response.toString());
				showInfo(response);
			}

			@Override
			public void onFailure(Exception e) {
				showToast(getString(R.string.network_exception));
				// 已显示缓存时保留缓存内容
				if (isFirst) {
					showError();
				}
			}
		});
	}

	private void showInfo(JSONObject json) {
		mWebView.loadDataWithBaseURL(null, json.optString("content"), "text/html", "UTF-8", null);
		isFirst = false;
		showContent();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelRequest(TAG);
	}
}
