package com.lt.pms.yl.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 货物列表：即SupplierFragment的菜单"1"（货物）
 */
public class GoodsFragment extends SupplierFragment {

	public static Fragment newInstance(String menuId) {
		Fragment f = new GoodsFragment();
		Bundle b = new Bundle();
		b.putString("menu_id", menuId);
		f.setArguments(b);
		return f;
	}
}
