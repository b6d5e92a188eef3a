/*
 * Lets the user browse external storage, starting in /mnt/sdcard/download, and pick one file whose
 * absolute path is returned as the activity result. A single Runnable rebuilds the list for
 * mDirectory. It reads the subdirectories and the files, sorts each group by name, and fills the
 * adapter with directories first, then files typed by extension. Tapping a directory, tapping the
 * header to go up, or a create/delete event in the watched folder posts that Runnable to the
 * main-thread Handler. Tapping a file ends the activity with that file's path.
 */
package com.lt.pms.yl.activity.explorer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.BaseActivity;
import com.lt.pms.yl.adapter.ChooseFileAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ChooseFileActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{

    private File mDirectory;
    private File[] mDirs;
    private File[] mFiles;
    /**
     * Maps a directory's absolute path to the first visible row, recorded whenever the user leaves
     * it by pausing or tapping an item.
     */
    private Map<String, Integer> mPositions = new HashMap<String, Integer>();
    private ListView mListView;
    private Runnable mUpdateFiles;
    private Handler mHandler;
    /**
     * Parent of the listed directory, refreshed on every rebuild; it is null at the filesystem
     * root, where the header tap does nothing.
     */
    private File mParent;
    private ChooseFileAdapter adapter;
    private LinearLayout mHeaderLayout;
    private TextView mHeaderTv;
    private FileObserver mObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_file);
        initTitleLayout(getString(R.string.pms_choosefile_title));
        mListView = (ListView) findViewById(R.id.choose_listview);
        mHeaderLayout = (LinearLayout) findViewById(R.id.headerlayout);
        mHeaderTv = (TextView) findViewById(R.id.header_tv);
        mHeaderLayout.setOnClickListener(this);
        // Only a mounted or read-only mounted card continues. Any other state shows a dialog whose
        // button closes the activity, and in that case the adapter, handler and observer are never
        // created.
        String state = Environment.getExternalStorageState();
        // 判断SD卡状态
        if (!Environment.MEDIA_MOUNTED.equals(state)
                && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.no_media_warning);
            builder.setMessage(R.string.no_media_hint);
            final AlertDialog alert= builder.create();
            alert.setButton(AlertDialog.BUTTON_POSITIVE, "Dismiss",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            alert.show();
        } else {
            // mDirectory is still null on a fresh create, so listing starts in the download
            // folder.
            if (mDirectory == null)
                mDirectory = new File("/mnt/sdcard/download");

            adapter = new ChooseFileAdapter(getLayoutInflater());
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(this);
            mHandler = new Handler();
            // Rebuilds the whole list for mDirectory. It touches the adapter and the header view,
            // so it must run on the main thread, which is why every caller posts it to mHandler
            // instead of calling it.
            mUpdateFiles = new Runnable() {
                public void run() {
                    String title = getResources().getString(
                            R.string.picker_title);
                    mParent = mDirectory.getParentFile();
                    mDirs = mDirectory.listFiles(new FileFilter() {
                        public boolean accept(File file) {
                            return file.isDirectory();
                        }
                    });

                    // listFiles returns null when the path is not a readable directory; an empty
                    // array keeps the loops below and the length checks in onItemClick working.
                    if (mDirs == null)
                        mDirs = new File[0];

                    mFiles = mDirectory.listFiles(new FileFilter() {
                        public boolean accept(File file) {
                            return !file.isDirectory();
                        }
                    });
                    if (mFiles == null)
                        mFiles = new File[0];

                    // Both arrays are sorted by name ignoring case, so "b.txt" lists after
                    // "A.txt".
                    Arrays.sort(mFiles, new Comparator<File>() {
                        public int compare(File lhs, File rhs) {
                            return lhs.getName().compareToIgnoreCase(
                                    rhs.getName());
                        }
                    });
                    Arrays.sort(mDirs, new Comparator<File>() {
                        public int compare(File lhs, File rhs) {
                            return lhs.getName().compareToIgnoreCase(
                                    rhs.getName());
                        }
                    });
                    adapter.clear();
                    mHeaderTv.setText(String.format(title, mDirectory));
                    adapter.notifyDataSetChanged();
                    // Directories are added before files, and onItemClick depends on this order:
                    // rows 0 to mDirs.length-1 are directories.
                    for(File f : mDirs){
                        adapter.add(new ChooseFileItem(ChooseFileItem.Type.DIR,f.getName()));
                    }
                    ChooseFileItem.Type type = null;
                    for(File f : mFiles){
                        String name = f.getName();
                        // Matching runs on the lowercased name, so "REPORT.PDF" is typed PDF; .jpg
                        // and .png both map to IMAGE, and any other ending maps to UNKNOW.
                        String lowerName = name.toLowerCase();
                        if(lowerName.endsWith(".doc")){
                            type = ChooseFileItem.Type.DOC;
                        }else if(lowerName.endsWith(".video")){
                            type = ChooseFileItem.Type.VIDEO;
                        }else if(lowerName.endsWith(".apk")){
                            type = ChooseFileItem.Type.APK;
                        }else if(lowerName.endsWith(".xls")){
                            type = ChooseFileItem.Type.XLS;
                        }else if(lowerName.endsWith(".ppt")){
                            type = ChooseFileItem.Type.PPT;
                        }else if(lowerName.endsWith(".txt")){
                            type = ChooseFileItem.Type.TXT;
                        }else if(lowerName.endsWith(".html")){
                            type = ChooseFileItem.Type.HTML;
                        }else if(lowerName.endsWith(".mp3")){
                            type = ChooseFileItem.Type.MP3;
                        }else if(lowerName.endsWith(".pdf")){
                            type = ChooseFileItem.Type.PDF;
                        }else if(lowerName.endsWith(".zip")){
                            type = ChooseFileItem.Type.ZIP;
                        }else if(lowerName.endsWith(".jpg") || lowerName.endsWith(".png")){
                            type = ChooseFileItem.Type.IMAGE;
                        }else{
                            type = ChooseFileItem.Type.UNKNOW;
                        }
                        adapter.add(new ChooseFileItem(type,f.getName()));
                    }
                }
            };
            // The first listing is built after onCreate returns, through the same posted Runnable
            // as later refreshes.
            mHandler.post(mUpdateFiles);

            // 建立 监听文件夹变化的观察
            mObserver = new FileObserver(mDirectory.getPath(),
                    FileObserver.CREATE | FileObserver.DELETE) {
                // FileObserver delivers events on its own thread, so the rebuild is posted to the
                // main-thread handler rather than run here.
                public void onEvent(int event, String path) {
                    mHandler.post(mUpdateFiles);
                }
            };
            // The observer is bound to the starting directory's path and stays there when the user
            // navigates, so only CREATE or DELETE events in that first folder trigger a refresh.
            mObserver.startWatching();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mDirectory != null) {
            mPositions.put(mDirectory.getAbsolutePath(),
                    mListView.getFirstVisiblePosition());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Records the scroll position of the directory being left, before mDirectory changes.
        mPositions.put(mDirectory.getAbsolutePath(),
                mListView.getFirstVisiblePosition());

        if (position < mDirs.length) {
            mDirectory = mDirs[position];
            mHandler.post(mUpdateFiles);
        } else {
            // File rows follow the directory rows, so the index into mFiles is the row minus the
            // directory count: with 3 directories, row 4 is mFiles[1].
            position -= mDirs.length;
            // The result Uri is parsed from the bare absolute path, so it carries no scheme.
            Uri uri = Uri.parse(mFiles[position].getAbsolutePath());
            Intent it = new Intent();
            it.setData(uri);
            setResult(RESULT_OK, it);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The header shows the current path and works as the "up" control.
        if(v == mHeaderLayout){
            if(mParent != null){
                mDirectory = mParent;
                mHandler.post(mUpdateFiles);
            }
        }
    }
    
    @Override
    public void finish() {
        // Applies the exit animation on every finish, including after a file is picked or the
        // no-card dialog is dismissed.
        super.finish();
        overridePendingTransition(R.anim.staystill,
                R.anim.activity_out);
    }
}
