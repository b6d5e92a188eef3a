/*
 * The image paths and the folder title come from the launching intent. The grid adapter is built
 * over that same list, so a grid position indexes it directly. The "from" extra chooses between
 * handing the path back as a result and opening another screen with it.
 */
package com.lt.pms.yl.activity.explorer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.AddMailActivity;
import com.lt.pms.yl.activity.AddProjectChangeActivity;
import com.lt.pms.yl.activity.AddProjectDataActivity;
import com.lt.pms.yl.activity.AddProjectQualityActivity;
import com.lt.pms.yl.activity.BaseActivity;
import com.lt.pms.yl.activity.NoteDetailActivity;
import com.lt.pms.yl.adapter.ShowImageAdapter;

import java.util.List;

/**
 * Shows a grid of image paths passed in the "data" extra. Tapping one starts the activity named by
 * the "from" extra, with the chosen path as the intent data; AddMailActivity, which waits for a
 * result, gets it as this activity's result instead.
 */
public class ShowImageActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private GridView mGridView;
    private List<String> mList;
    private ShowImageAdapter mAdapter;
    private String mFrom;
    private TextView mTitleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_image);
        mFrom = getIntent().getStringExtra("from");
        initTitleLayout(getString(R.string.pms_chooseimage_title));
        initView();
    }

    private void initView() {
        mGridView = (GridView) findViewById(R.id.gridview);
        mTitleTv = (TextView) findViewById(R.id.base_title_tv);
        // The "folername" extra is shown in base_title_tv, replacing whatever that view held after
        // onCreate set up the title layout.
        String foldername = getIntent().getStringExtra("folername");
        mList = getIntent().getStringArrayListExtra("data");
        mTitleTv.setText(foldername);
        mAdapter = new ShowImageAdapter(this, mList, mGridView); 
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The adapter was built over mList, so a grid position indexes the list directly.
        String path = mList.get(position);
        Intent intent = new Intent();
        // "from" must hold the caller's simple class name.
        if(mFrom.equals(AddMailActivity.class.getSimpleName())){
            // AddMailActivity gets the path as a result and this screen closes; the early return
            // skips starting a new activity.
            setResult(RESULT_OK, new Intent().setData(Uri.parse(path)));
            finish();
            return;
        }else if(mFrom.equals(AddProjectDataActivity.class.getSimpleName())){
            intent.setClass(this, AddProjectDataActivity.class);
        }else if(mFrom.equals(NoteDetailActivity.class.getSimpleName())){
            intent.setClass(this, NoteDetailActivity.class);
        }else if(mFrom.equals(AddProjectChangeActivity.class.getSimpleName())){
            intent.setClass(this, AddProjectChangeActivity.class);
        }else if(mFrom.equals(AddProjectQualityActivity.class.getSimpleName())){
            intent.setClass(this, AddProjectQualityActivity.class);
        }
        // For the other listed callers, a new instance of the named screen is started with the
        // path as its data, and this screen stays open.
        Uri data = Uri.parse(path);
        intent.setData(data);
        startActivity(intent);
    }
    
    @Override
    public void finish() {
        // Applies the exit animation on every finish, including the one after returning a result
        // to AddMailActivity.
        super.finish();
        overridePendingTransition(R.anim.staystill,
                R.anim.activity_out);
    }
}
