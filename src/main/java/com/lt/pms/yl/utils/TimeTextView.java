/*
 * Reformats "yyyy/M/d H:m:s" text into a relative label whenever text is set. A date in an earlier
 * year becomes a full date. Today becomes a 上午 or 下午 time, yesterday becomes 昨天, and other dates
 * become month and day. Text that fails to parse is shown as given. The current year is fixed once
 * at init.
 */
package com.lt.pms.yl.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeTextView extends TextView {
    private SimpleDateFormat mFormat;
    private int mYear;

    public TimeTextView(Context context) {
        super(context);
        init();
    }

    public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mFormat = new SimpleDateFormat();
        //获得年份
        mYear = Calendar.getInstance().get(Calendar.YEAR);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (TextUtils.isEmpty(text)) {
            super.setText(text, type);
            return;
        }
        if (mFormat == null) // TextView's constructor sets the XML text before init() runs
            init();
        mFormat.applyPattern("yyyy/M/d H:m:s");
        String txt = text.toString();
        try {
            Date date = mFormat.parse(txt);
            //获得被比较时间的年份
            mFormat.applyPattern("yyyy");
            String yearStr = mFormat.format(date);
            int year = Integer.parseInt(yearStr);
            // A year later than the stored one falls into the else branch and is compared by day
            // like the current year.
            if (year < mYear) {
                mFormat.applyPattern("yyyy年M月d日");
                text = mFormat.format(date);
            } else {
                mFormat.applyPattern("yyyy/M/d");
                String currentDateStr = mFormat.format(new Date());
                // This compares the raw date part with an unpadded formatted date, so input such
                // as "02" for the month never matches today or yesterday and gets the
                // month-and-day label.
                String comparedDateStr = txt.split(" ")[0];
                if (comparedDateStr.equals(currentDateStr)) {
                    mFormat.applyPattern("H:mm");
                    String timeStr = mFormat.format(date);
                    // The split hour decides the prefix: 12:30 becomes 上午12:30, and 13:05 becomes
                    // 下午13:05.
                    if (Integer.parseInt(timeStr.split(":")[0]) >= 13) {
                        text = "下午" + timeStr;
                    } else {
                        text = "上午" + timeStr;
                    }
                } else {
                    Calendar c = Calendar.getInstance();
                    // Yesterday is computed from the clock at each call, unlike mYear.
                    c.add(Calendar.DATE, -1);
                    Date d = c.getTime();
                    String yesterdayDateStr = mFormat.format(d);
                    if (comparedDateStr.equals(yesterdayDateStr)) {
                        text = "昨天";
                    } else {
                        mFormat.applyPattern("M月d日");
                        text = mFormat.format(date);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.setText(text, type);
    }
}
