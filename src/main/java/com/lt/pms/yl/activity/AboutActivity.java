/*
 * Shows the about screen with the app's version name and code, a phone row that opens the dialer
 * with a number from resources, and a link row that opens a URL from resources in whichever app
 * handles a view intent.
 */
package com.lt.pms.yl.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lt.pms.yl.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout mTelLayout, mLinkLayout;
	private TextView mVersionTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initView();
	}

	private void initView() {
		// init and initTitleLayout are inherited from BaseActivity; the base setup runs before the
		// title bar is filled in.
		init();
		initTitleLayout(getString(R.string.pms_about_title));
		mTelLayout = (LinearLayout) findViewById(R.id.tel_layout);
		mLinkLayout = (LinearLayout) findViewById(R.id.link_layout);
		mVersionTv = (TextView) findViewById(R.id.version_tv);
		try {
			// Flag 0 requests no extra package details, since only versionName and versionCode are
			// read. If the lookup fails, the text view keeps whatever its layout sets.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// The format string receives the version name first and the version code second.
			mVersionTv.setText(String.format(getString(R.string.pms_about_version), info.versionName,
					info.versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		mTelLayout.setOnClickListener(this);
		mLinkLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Compares view references rather than ids, so only the two rows stored in initView react.
		if (v == mTelLayout) {
			// ACTION_DIAL opens the dialer with the number filled in and places no call, so no
			// call permission is needed.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.pms_about_tel2)));
			startActivity(intent);
		} else if (v == mLinkLayout) {
			String url = getString(R.string.pms_about_link2);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}
	}

}
