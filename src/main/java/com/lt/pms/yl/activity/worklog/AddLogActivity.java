/*
 * Edits the current user's work log for one day of the current week. On start it fetches the
 * user's log list with getWorkLogList. It then fills the morning and afternoon fields from the
 * entry for the selected weekday, and the weekly fields from two fixed entries. mCurrentWeek (1
 * for Monday through 7 for Sunday) is set from today's date and changed by the date dialog. It
 * selects the entry shown and is sent as "week" when saving through postWorkLog.
 */
package com.lt.pms.yl.activity.worklog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.BaseActivity;
import com.lt.pms.yl.model.LogItem;
import com.lt.pms.yl.ui.dialog.BaseListViewDialog;
import com.lt.pms.yl.utils.Loading;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class AddLogActivity extends BaseActivity implements View.OnClickListener{

    private final String TAG = AddLogActivity.class.getSimpleName();
    private Button mSaveBtn;
    private EditText mMorningEt;
    private EditText mAfternoonEt;
    private EditText mThisWeekEt;
    private EditText mNextWeekEt;
    private TextView mTimeTv;
    private BaseListViewDialog mTimeDialog;
    private String weekLog = null;
    /**
     * Weekday number, 1 = Monday through 7 = Sunday; it is first set by getCurrentTime during
     * initView.
     */
    private int mCurrentWeek;
    protected List<LogItem> mList;
    private ProgressBar mPro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_log);
        initTitleLayout(getString(R.string.pms_addlog_title));
        initView();
        getData();
    }

    private void initView() {
        mPro = (ProgressBar) findViewById(R.id.loading_pro);
        mMorningEt = (EditText) findViewById(R.id.morning_content_et);
        mAfternoonEt = (EditText) findViewById(R.id.afternoon_content_et);
        mThisWeekEt = (EditText) findViewById(R.id.thisweek_content_et);
        mNextWeekEt = (EditText) findViewById(R.id.nextweek_content_et);
        mSaveBtn = (Button) findViewById(R.id.save_btn);
        // Enabled only in getData's success callback, once mList has loaded and the fields are
        // filled.
        mSaveBtn.setEnabled(false);
        mTimeTv = (TextView) findViewById(R.id.log_time_tv);
        mTimeTv.setText(getCurrentTime());
        mSaveBtn.setOnClickListener(this);
        mTimeTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == mSaveBtn){
            saveLog();
        }else if(v == mTimeTv){
            // Picking a day reads from mList, so the dialog is refused until the log list has
            // loaded.
            if(mList == null || mList.size() == 0){
                showToast("网络异常，没有获取到日志数据");
                return;
            }
            showTimeDialog();
        }
    }

    private void saveLog() {
        String morning = mMorningEt.getText().toString();
        String afternoon = mAfternoonEt.getText().toString();
        String thisWeekContent = mThisWeekEt.getText().toString();
        String nextWeekContent = mNextWeekEt.getText().toString();
        // Saving is refused only when both daily fields are empty and at least one weekly field is
        // empty. For example, morning text alone is accepted, and so are both weekly fields filled
        // with no daily text.
        if((TextUtils.isEmpty(thisWeekContent) || TextUtils.isEmpty(nextWeekContent)) 
                && (TextUtils.isEmpty(morning) && TextUtils.isEmpty(afternoon))){
            showToast(getString(R.string.pms_addlog_toast));
            return;
        }
        Loading.showLoading(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username",getUsername());
        params.put("password",getPassword());
        params.put("method","postWorkLog");
        params.put("week", mCurrentWeek + "");
        params.put("morning", morning);
        params.put("afternoon", afternoon);
        params.put("this_week", thisWeekContent);
        params.put("next_week", nextWeekContent);
        get(AddLogActivity.this,params,TAG,false,new VolleyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Loading.dismiss();
                // The server reports success with status "1"; any other value is shown as a
                // failure and the screen stays open for another try.
                if(response.optString("status").equals("1")){
                    showToast(getString(R.string.pms_addlog_success));
                    finish();
                }else{
                    showToast(getString(R.string.pms_addlog_failed));
                }
            }
            @Override
            public void onFailure(Exception e) {
                Loading.dismiss();
                showToast(getString(R.string.pms_addlog_failed));
                Log.e(TAG, e.getMessage(),e);
            }
        });
    }
    
    private void showTimeDialog(){
        // The dialog and its date labels are built on first open. Later opens reuse them, so the
        // labels keep the week computed at that first open.
        if(mTimeDialog == null){
            mTimeDialog = new BaseListViewDialog(this);
            mTimeDialog.show();
            final  String[] items = getTimes();
            mTimeDialog.initData(1,items);
            mTimeDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                        int position, long arg3) {
                    // Dialog row 0 is Monday, so the row plus one gives the weekday number; the
                    // fields are then reloaded from mList for that day.
                    mCurrentWeek = position + 1;
                    mTimeTv.setText(items[position]);
                    initData();
                }
            });
        }else{
            mTimeDialog.show();
        }
    }
    
    private String[] getTimes(){
        // Offset in days from today to this week's Monday, for example -2 on a Wednesday.
        int mondayPlus = getMondayPlus();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String[] times = new String[7];
        for(int i = 0; i < 7; i++){
            GregorianCalendar currentDate = new GregorianCalendar(); 
            // Each pass uses a new calendar that starts from today and adds the Monday offset plus
            // i, giving Monday through Sunday of the current week.
            currentDate.add(GregorianCalendar.DATE, mondayPlus + i);  
            Date day = currentDate.getTime();
            String time = df.format(day);
            times[i] = time + "  （周" + getChineseByNum(i) +"）";
        }
        return times;
    }
    
    /**
     * Maps a weekday index with Monday = 0 to its Chinese character. Both -1 and 6 give Sunday, so
     * the getCurrentTime caller (Sunday = -1) and getTimes (Sunday = 6) agree, and any other value
     * gives 未知.
     */
    private String getChineseByNum(int i){
        String s = null;
        switch (i) {
        case -1:
        case 6:
            s = "日";
            break;
        case 0:
            s = "一";
            break;
        case 1:
            s = "二";
            break;
        case 2:
            s = "三";
            break;
        case 3:
            s = "四";
            break;
        case 4:
            s = "五";
            break;
        case 5:
            s = "六";
            break;
        default:
            s = "未知";
            break;
        }
        return s;
    }
    
    private  String getCurrentTime(){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 1 gives Monday=1
        // through Saturday=6 and Sunday=0, and 0 is remapped to 7.
        mCurrentWeek = (c.get(Calendar.DAY_OF_WEEK) - 1);
        if(mCurrentWeek == 0){
            mCurrentWeek = 7;
        }
        // Subtracting 2 gives the Monday=0 index that getChineseByNum expects; Sunday yields -1,
        // which it also maps to Sunday.
        return df.format(new java.util.Date()) + "  （周"+getChineseByNum(c.get(Calendar.DAY_OF_WEEK) - 2) + "）";
    }
    
    private  int getMondayPlus() {
        Calendar cd = Calendar.getInstance();  
        int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK);  
        // Sunday (1) ends a Monday-based week, so that week's Monday is six days back. Otherwise
        // the offset is 2 - dayOfWeek, for example -4 on a Friday (6).
        if (dayOfWeek == 1) {  
            return -6;  
        } else {  
            return 2 - dayOfWeek;  
        }  

    }

    @Override
    public void getData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username",getUsername());
        params.put("password",getPassword());
        params.put("method","getWorkLogList");
        // Loads the signed-in user's own list, using the id held in preferences.
        params.put("id", getSp().getUserId());
        get(this, params, TAG, false, new VolleyHttpCallback() {
            
            @Override
            public void onSuccess(JSONObject response) {
                mList = LogItem.parse(response);
                initData();
                mPro.setVisibility(View.INVISIBLE);
                mSaveBtn.setEnabled(true);
            }
            
            @Override
            public void onFailure() {
                showToast(getString(R.string.network_exception));
                mPro.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void initData() {
        // Daily entries start at index 3, so Monday reads index 3 and Sunday reads index 9; a
        // Sunday therefore needs at least ten entries. Index 1 supplies this week's text and index
        // 2 next week's.
        LogItem item = mList.get(mCurrentWeek - 1 + 3);
        mMorningEt.setText(item.getMorning());
        mAfternoonEt.setText(item.getAfternoon());
        mThisWeekEt.setText(mList.get(1).getThisWeekContent());
        mNextWeekEt.setText(mList.get(2).getNextWeekContent());
    }
}
