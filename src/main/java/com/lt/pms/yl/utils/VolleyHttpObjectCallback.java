/*
 * Turns a successful Volley JSON response into a tClass object with Gson and hands it to onObject.
 * Both failure overloads route to onError.
 */
package com.lt.pms.yl.utils;

import com.android.volley.util.IVolleyHttpCallback;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Volley一般以Json处理数据，在业务中还需要处理数据为对象型。
 * 所以，该类定义为返回对象的回调。
 */
public abstract class VolleyHttpObjectCallback<T> implements IVolleyHttpCallback {
    private Class<T> tClass;

    public VolleyHttpObjectCallback(Class<T> tClass) {
        this.tClass = tClass;
    }

    @Override
    public void onSuccess(JSONObject response) {
        // optInt gives 0 when the field is absent, so such responses are deserialized; one with
        // error_code 20000 reaches neither onObject nor onError.
        if (response.optInt("error_code") != 20000) {
            onObject(new Gson().fromJson(response.toString(), tClass));
        }
    }

    public abstract void onError();

    public abstract void onObject(T response);

    @Override
    public void onFailure() {
        onError();
    }

    @Override
    public void onFailure(Exception e) {
        onError();
    }
}
