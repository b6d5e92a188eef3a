/*
 * A two-page dialog for moving a sign record forward. Page one lists the candidate next steps as a
 * single-choice list. Page two groups people by step, each with a checkbox, together with a
 * reminder text field. The caller shows the dialog so onCreate finds the views, then calls
 * initData with the opinion, sign id, current step and a server response: its "step" array fills
 * page one and its remind groups build page two. If there are no remind groups, page two is
 * removed and OK submits directly. Checked people are tracked in mRemindHashMap, and post() joins
 * their ids into "remind_ids" alongside action "1".
 */
package com.lt.pms.yl.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.MyApplication;
import com.lt.pms.yl.R;
import com.lt.pms.yl.model.Person;
import com.lt.pms.yl.model.SignRemind;
import com.lt.pms.yl.model.SignStep;
import com.lt.pms.yl.storage.SpStorage;
import com.lt.pms.yl.utils.HttpUtil;
import com.lt.pms.yl.utils.Loading;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignStepRemindDialog extends Dialog implements View.OnClickListener{

    private ViewFlipper mViewFlipper;
    private Button mCancelBtn;
    private Button mOkBtn;
    private Context mContext;
    private TextView mTitleTv;
    private ListView mListView;
    private SignStepAdapter mStepAdapter;
    private EditText mRemindEt;
    private LinearLayout mMainRemindLayout;
    private LayoutInflater mInflater;
    private String mOpinion;
    private String mSignId;
    private String mCurrentStep;

    /**
     * Maps "groupIndex_personIndex" to that person's pid. Because keys come from positions, the
     * same pid listed under two groups gives two entries; for example, the third person of the
     * first group is key "0_2".
     */
    private HashMap<String, String> mRemindHashMap = new HashMap<>();

    public SignStepRemindDialog(Context context, int alertType) {
        super(context, R.style.custom_dialog);
        // The back key cancels the dialog, but touches outside it do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public SignStepRemindDialog(Context context) {
        this(context, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_step_remind_dialog);
        mViewFlipper = (ViewFlipper) findViewById(R.id.sign_dialog_viewflipper);
        mCancelBtn = (Button) findViewById(R.id.dialog_cancel_button);
        mOkBtn = (Button) findViewById(R.id.dialog_ok_button);
        mTitleTv = (TextView) findViewById(R.id.sign_dialog_title_tv);

        mCancelBtn.setOnClickListener(this);
        mOkBtn.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.sign_step_listview);
        mStepAdapter = new SignStepAdapter(mContext);
        // A tap only moves the radio selection; the adapter redraws so that just the tapped row
        // shows as checked.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mStepAdapter.setSelectedPos(position);
            }
        });
        mListView.setAdapter(mStepAdapter);
        mRemindEt = (EditText) findViewById(R.id.remind_et);
        mMainRemindLayout = (LinearLayout) findViewById(R.id.remind_main_layout);
    }

    public void initData(String opinion, String signId, String currentStep, JSONObject response) {
        mOpinion = opinion;
        mSignId = signId;
        mCurrentStep = currentStep;

        JSONArray array = response.optJSONArray("step");
        mStepAdapter.addData(SignStep.parse(array));

        ArrayList<SignRemind> list = SignRemind.parse(response);
        // With no remind groups, the page at index 1 is removed and the flipper holds a single
        // child, which onClick treats as "submit immediately"; the OK label changes to match.
        if (list.size() == 0) {
            mViewFlipper.removeViewAt(1);
            mOkBtn.setText("完成");
        } else {
            int size = list.size();
            for (int i = 0; i < size; ++i) {
                final SignRemind remind = list.get(i);
                final ArrayList<Person> persons = remind.getList();
                // Groups without people get no view, but i still advances, so the keys reflect
                // positions in the parsed list. If every group is empty, page two stays but shows
                // no rows.
                if (persons.size() == 0) {
                    continue;
                }
                View view = mInflater.inflate(R.layout.sign_remind_dialog_item, null);
                TextView stepNameTv = (TextView) view.findViewById(R.id.step_name_tv);
                LinearLayout personLayout = (LinearLayout) view.findViewById(R.id.person_layout);
                stepNameTv.setText(remind.getStepName());
                int personCount = persons.size();
                for (int j = 0; j < personCount; ++j) {
                    Person person = persons.get(j);
                    View personView = mInflater.inflate(R.layout.sign_remind_dialog_item_item, null);
                    CheckBox cb = (CheckBox) personView.findViewById(R.id.item_cb);
                    TextView personNameTv = (TextView) personView.findViewById(R.id.item_name_tv);
                    // For example, the first person of the second group (i=1, j=0) gets the key
                    // "1_0".
                    final String key = String.valueOf(i) + "_" + String.valueOf(j);
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // The pid is read from the tag set just below. The box starts
                                // unchecked, so this cannot fire before the tag exists.
                                mRemindHashMap.put(key, (String) buttonView.getTag());
                            } else {
                                mRemindHashMap.remove(key);
                            }
                        }
                    });
                    cb.setTag(person.getPid());
                    personNameTv.setText(person.getName());
                    personLayout.addView(personView);
                }
                mMainRemindLayout.addView(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mCancelBtn) {
            // Cancel dismisses on page one, or when only one page exists. On page two it returns
            // to page one, restores the labels and title, and slides right.
            if (mViewFlipper.getDisplayedChild() == 0 || mViewFlipper.getChildCount() ==1) {
                dismiss();
            } else {
                mCancelBtn.setText("取消");
                mOkBtn.setText("下一步");
                mTitleTv.setText("请选择步骤");
                mViewFlipper.setInAnimation(mContext, R.anim.push_right_in);
                mViewFlipper.setOutAnimation(mContext, R.anim.push_right_out);
                mViewFlipper.showPrevious();
            }
        } else if (v == mOkBtn) {
            // With a single page, OK submits at once. On page one of two it advances with a left
            // slide. On page two it validates before submitting.
            if (mViewFlipper.getChildCount() == 1) {
                post();
            } else if (mViewFlipper.getDisplayedChild() == 0) {
                mCancelBtn.setText("上一步");
                mOkBtn.setText("完成");
                mTitleTv.setText("请选择提醒人");
                mViewFlipper.setInAnimation(mContext, R.anim.push_left_in);
                mViewFlipper.setOutAnimation(mContext, R.anim.push_left_out);
                mViewFlipper.showNext();
            } else if (mViewFlipper.getDisplayedChild() == 1){
                String remindContent = mRemindEt.getText().toString();
                // Checked people require text, and text requires checked people; both empty or
                // both filled goes ahead. For example, two boxes checked with empty text shows a
                // toast and posts nothing.
                if (mRemindHashMap.size() > 0 && TextUtils.isEmpty(remindContent)) {
                    showToast("请填写提醒内容");
                } else if (mRemindHashMap.size() == 0 && !TextUtils.isEmpty(remindContent)) {
                    showToast("请勾选要提醒的人");
                } else {
                    post();
                }
            }
        }
    }

    private void post() {
        Loading.showLoading(mContext, "正在提交...");
        StringBuffer sb = null;
        // sb stays null when nobody is checked, so both remind parameters are left out of the
        // request entirely.
        if (mRemindHashMap.size() > 0) {
            Iterator<String> iter =mRemindHashMap.keySet().iterator();
            sb = new StringBuffer();
            int i = 0;
            while (iter.hasNext()) {
                // HashMap iteration order is unspecified, so ids may not follow screen order; pids
                // "7" and "9" can come out as "7,9" or "9,7".
                String pid = mRemindHashMap.get(iter.next());
                if (i == 0) {
                    sb.append(pid);
                } else {
                    sb.append("," + pid);
                }
                i++;
            }
        }
        SpStorage sp = new SpStorage(mContext);
        HashMap<String, String> params = new HashMap<>();
        params.put("username", sp.getUsername());
        params.put("password", sp.getPassword());
        params.put("action", "1");
        params.put("type", "post");
        params.put("content",mOpinion);
        params.put("sign_id", mSignId);
        // The step comes from the adapter's selected row, which is row 0 if the user never tapped
        // one.
        params.put("step_id", mStepAdapter.getStepId());
        params.put("method", "postSign2");
        params.put("current_step", mCurrentStep);
        if (sb != null) {
            params.put("remind_ids", sb.toString());
            params.put("remind_content", mRemindEt.getText().toString());
        }

        String url = ((MyApplication)mContext.getApplicationContext()).getCurrentAddress();
        HttpUtil.post(mContext, url, params, null, false,  new VolleyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Loading.dismiss();
                String status = response.optString("status");
                // Only status "1" counts as success; on success the cast to Activity requires an
                // Activity context.
                if ("1".equals(status)) {
                    showToast("提交成功");
                    Intent i = new Intent("com.lt.pms.yulin.fragment.update_count_receiver");
                    mContext.sendBroadcast(i);
                    dismiss();
                    ((Activity)mContext).finish();
                } else {
                    String msg = response.optString("msg");
                    showToast(msg);
                }
            }

            @Override
            public void onFailure() {
                // On failure the dialog stays on its current page with the selections kept, so OK
                // can be pressed again.
                Loading.dismiss();
                showToast(mContext.getString(R.string.network_exception));
            }
        });
    }

    private void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Backs page one: it holds the parsed steps and one selected position that drives both the
     * radio buttons and getStepId.
     */
    private class SignStepAdapter extends BaseAdapter {

        private ArrayList<SignStep> mList = new ArrayList<SignStep>();
        private LayoutInflater mInflater;
        /**
         * Defaults to 0, so the first step is preselected without a tap.
         */
        private int mSelectedPos;

        public SignStepAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void addData(ArrayList<SignStep> list) {
            // Replaces the whole list rather than appending to it.
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public SignStep getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SignStep ss = getItem(position);

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.sign_step_list_item, null);
            }
            RadioButton rb = ViewHolder.get(convertView, R.id.item_rb);
            TextView numTv = ViewHolder.get(convertView, R.id.item_num_tv);
            TextView desTv = ViewHolder.get(convertView, R.id.item_des_tv);
            numTv.setText("序号：" + ss.getId());
            // Step descriptions are rendered as HTML, so markup in the server text is formatted
            // rather than shown raw.
            desTv.setText(Html.fromHtml(ss.getDes()));
            // Rows are recycled through convertView, so every bind must set the radio button
            // explicitly, or a reused row would keep a stale check.
            if (position == mSelectedPos) {
                rb.setChecked(true);
            } else {
                rb.setChecked(false);
            }
            return convertView;
        }

        public void setSelectedPos(int pos) {
            mSelectedPos = pos;
            notifyDataSetChanged();
        }

        /**
         * Looks up the selected row by position, so the list needs an entry at mSelectedPos when
         * this is called.
         */
        public String getStepId() {
            SignStep ss = getItem(mSelectedPos);
            return ss.getId();
        }
    }

}
