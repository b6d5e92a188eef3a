/*
 * Shows a paged, pull-to-refresh list of meetings for one type and handle id. beforeView sets the
 * request method, dataType and handleId for the base class, and creates the adapter, whose
 * viewCallback binds each row. getData asks the base class for data, and each returned page is
 * appended to the adapter. Tapping a row opens NoticeDetailActivity for a result, and the return
 * under REFRESH_CODE triggers a refresh of the list.
 */
package com.lt.pms.yl.module.meeting;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.NoticeDetailActivity;
import com.lt.pms.yl.bean.Meeting;
import com.lt.pms.yl.module.common.ListAdapter;
import com.lt.pms.yl.module.common.PullListFragment;
import com.lt.pms.yl.utils.VolleyHttpObjectCallback;

public class MeetingListFragment extends PullListFragment {
    /**
     * Request code for the detail screen. Any result under this code refreshes the list, whatever
     * its resultCode.
     */
    public static final int REFRESH_CODE = 10001;

    public static MeetingListFragment newInstance(String id, String title, String handleId) {
        MeetingListFragment fragment = new MeetingListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("typeId", id);
        bundle.putString("typeTitle", title);
        bundle.putString("handleId", handleId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Binds one row with the title, creator and creation time. A status of 1 uses the "read" title
     * colour; any other status uses the normal title colour.
     */
    private ListAdapter.ViewCallback viewCallback = new ListAdapter.ViewCallback<Meeting>() {
        @Override
        public void initView(View rootView, Meeting meeting) {

            TextView titleTV = (TextView) rootView.findViewById(R.id.item_title_tv);
            TextView nameTV = (TextView) rootView.findViewById(R.id.item_name_tv);
            TextView timeTV = (TextView) rootView.findViewById(R.id.item_time_tv);
            titleTV.setText(meeting.infoTitleN);
            nameTV.setText(meeting.creatorN);
            timeTV.setText(meeting.createdN);

            Resources mRes = titleTV.getContext().getResources();
            if (meeting.getStatus() == 1) {
                titleTV.setTextColor(mRes.getColor(R.color.list_color_title_readed));
            } else {
                titleTV.setTextColor(mRes.getColor(R.color.list_color_title));
            }
        }
    };

    @Override
    public void beforeView() {
        methodKeyword = "getMeetingListForType";
        // The "typeId" argument is stored as dataType and "handleId" as handleId; the title
        // argument is not read here.
        dataType = getArguments().getString("typeId");
        handleId = getArguments().getString("handleId");
        adapter = new ListAdapter<>(R.layout.base_list_item, viewCallback);
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);

        contentLV.setAdapter(adapter);
        contentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // the pull-to-refresh header takes position 0
                Meeting meeting = (Meeting) adapter.getItem(position - 1);
                // The detail screen receives the title, id and status under the keys "title", "id"
                // and "status".
                Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
                intent.putExtra("title", meeting.infoTitleN);
                intent.putExtra("id", meeting.idN);
                intent.putExtra("status", meeting.getStatus());
                startActivityForResult(intent, REFRESH_CODE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are ignored; returning from the detail screen is enough to reload.
        if (requestCode == REFRESH_CODE) {
            contentLV.setRefreshing();
        }
    }

    @Override
    public void getData() {
        getRemoteData(volleyHttpObjectCallback);
    }

    private VolleyHttpObjectCallback volleyHttpObjectCallback = new VolleyHttpObjectCallback<Meeting.RemoteList>(Meeting.RemoteList.class) {
        @Override
        public void onObject(Meeting.RemoteList object) {
            // hasNext of 0 marks the last page, and any other value lets the list load another
            // page. Results are appended to contentList, so each page extends the list rather than
            // replacing it.
            if (object.hasNext == 0) {
                contentLVLastPage();
            } else {
                contentLVNextPage();
            }
            adapter.contentList.addAll(object.resultList);
            adapter.notifyDataSetChanged();
            contentLVComplete();
        }

        @Override
        public void onError() {
            // Any request error shows the no-data view.
            retryView.showNoData();
        }
    };
}
