/*
 * Lets the user edit two server entries, each a name and an address, which ServerDao stores in
 * slots 0 and 1. onCreate reads the stored list and the current server, fills the two form rows
 * from the first two entries, and remembers those values. save writes both slots, then closes with
 * result code 100 only if something differs from what was loaded.
 */
package com.lt.pms.yl.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.db.ServerDao;
import com.lt.pms.yl.model.Server;
import com.lt.pms.yl.utils.KeyboardUtil;

import java.util.ArrayList;

public class SetServerActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText mName1Et, mAddress1Et;
	/**
	 * Filled in initData and compared in save; they stay null when the DAO returned fewer entries
	 * than the row needs.
	 */
	private String mOldName1, mOldAddress1;
	private EditText mName2Et, mAddress2Et;
	private String mOldName2, mOldAddress2;
	private TextView mSelectedTv;
	private Button mSaveBtn;
	private LinearLayout mRootLayout;
	private ServerDao mDao;
	private ArrayList<Server> mServerList = new ArrayList<Server>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setserver);
		initTitleLayout(getString(R.string.pms_setserver_title));
		mDao = new ServerDao(this);
		mServerList = mDao.getData();
		initView();
		initData();
	}

	private void initView() {
		mName1Et = (EditText)findViewById(R.id.server_name_et1);
		mName2Et = (EditText)findViewById(R.id.server_name_et2);
		mAddress1Et = (EditText)findViewById(R.id.server_address_et1);
		mAddress2Et = (EditText)findViewById(R.id.server_address_et2);
		mSelectedTv = (TextView)findViewById(R.id.server_selected_tv);
		Server selectedServer = mDao.getCurrentServer();
		String serverName = selectedServer.getName();
		// The selected-server line is hidden when the current server has no name.
		if(!TextUtils.isEmpty(serverName)){
			mSelectedTv.setText(getString(R.string.pms_setserver_selected) + serverName);
		}else{
			mSelectedTv.setVisibility(View.GONE);
		}
		mSaveBtn = (Button)findViewById(R.id.save_btn);
		mRootLayout = (LinearLayout)findViewById(R.id.rootlayout);
		mSaveBtn.setOnClickListener(this);
		KeyboardUtil.controlKeyboardLayout(mRootLayout, mSaveBtn);
	}

	private void initData() {
		int size = mServerList.size();
		if(size > 0){
			for (int i = 0; i < size; i++) {
				Server s = mServerList.get(i);
				// Entries past the second are ignored.
				if(i == 0){
					mOldName1 = s.getName();
					mOldAddress1 = s.getAddress();
					mName1Et.setText(s.getName());
					mAddress1Et.setText(s.getAddress());
				}else if(i == 1){
					mOldName2 = s.getName();
					mOldAddress2 = s.getAddress();
					mName2Et.setText(s.getName());
					mAddress2Et.setText(s.getAddress());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mSaveBtn){
			save();
		}
	}
	
	private void save(){
		String name1 = mName1Et.getText().toString();
		String address1 = mAddress1Et.getText().toString();
		String name2 = mName2Et.getText().toString();
		String address2 = mAddress2Et.getText().toString();
		// At least one address is required; a row with an empty address is still saved.
		if(TextUtils.isEmpty(address1) && TextUtils.isEmpty(address2)){
			showToast(getString(R.string.pms_setserver_null_warn));
		}else{
			// A blank name gets a default label for its slot before saving.
			if(TextUtils.isEmpty(name1)){
				name1 = getString(R.string.pms_setserver_net1);
			}
			mDao.saveData(name1, address1, 0);
			if(TextUtils.isEmpty(name2)){
				name2 = getString(R.string.pms_setserver_net2);
			}
			mDao.saveData(name2, address2, 1);
			// A null old value never equals the new text, so with fewer stored entries any save
			// counts as a change. If nothing changed, both slots are still written, but the screen
			// stays open with no toast.
			if(!name1.equals(mOldName1) || !address1.equals(mOldAddress1) 
			|| !name2.equals(mOldName2) || !address2.equals(mOldAddress2)){
				// Result code 100 is set only when a value changed.
				setResult(100);
				showToast(getString(R.string.save_success));
				finish();
			}
		}
	}

}
