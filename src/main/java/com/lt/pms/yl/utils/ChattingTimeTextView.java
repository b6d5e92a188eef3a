/*
 * Shows a chat timestamp above a message, or hides itself when the message is no more than three
 * minutes after the previous one. Both times arrive as "yyyy/M/d H:m:s" strings. The shared
 * SimpleDateFormat has its pattern switched before each parse or format. The label depends on how
 * far the message's day lies from the moment the view was built: a full date and time, a bare
 * time, "昨天" plus the time, or a weekday plus the time.
 */
package com.lt.pms.yl.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChattingTimeTextView extends TextView{
	private SimpleDateFormat mSdf;
	private long mCurrentMillSenconds;
	private long mWeekMillSenconds;
	private long mOneDayMillSenconds;
	private long mTwoDayMillSenconds;

	
	public ChattingTimeTextView(Context context) {
		super(context);
		init();
	}

	public ChattingTimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ChattingTimeTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		mSdf=new SimpleDateFormat();
		// Captured once in init, so every later comparison uses the moment the view was created,
		// not the moment setText is called.
		mCurrentMillSenconds=new Date().getTime();
		//一周
		mWeekMillSenconds=7*24*60*60*1000;
		//一天
		mOneDayMillSenconds=24*60*60*1000;
		//两天
		mTwoDayMillSenconds=24*60*60*1000*2;
	}

	public void setTextComparedWithPreText(String text,String preText){
		// This runs outside the try, so a null text throws instead of clearing the label.
		String timeStr=text.split(" ")[0];
		String label = null;
		try {
			mSdf.applyPattern("yyyy/M/d H:m:s");
			Date date=mSdf.parse(text);
			// A missing previous time becomes the epoch, so any later message passes the
			// three-minute gap and shows its time.
			String s=preText==null?"1970/1/1 00:00:00":preText;
			Date preDate=mSdf.parse(s);
			//比较前一条数据，如果超过3分钟，则显示时间，否则不显示
			if(date.getTime()-preDate.getTime()>1000*60*3){
				setVisibility(View.VISIBLE);
				mSdf.applyPattern("yyyy/M/d");
				Date timeDate=mSdf.parse(timeStr);
				long time= timeDate.getTime();
				// Measured from local midnight of the message's day; for a view created at 14:00,
				// a message from earlier today gives 14 hours and gets a bare time, while one from
				// yesterday gives 38 hours and gets "昨天".
				long dis=mCurrentMillSenconds-time;
				// The week test must come first, because the later branches only check upper
				// bounds.
				if(dis>=mWeekMillSenconds){
					mSdf.applyPattern("yyyy-M-d H:mm");
					label=mSdf.format(date);
				}else if(dis<=mOneDayMillSenconds){
					mSdf.applyPattern("H:mm");
					label=mSdf.format(date);
				}else if(dis<=mTwoDayMillSenconds){
					mSdf.applyPattern("H:mm");
					label="昨天  "+mSdf.format(date);
				}else{
					mSdf.applyPattern("H:mm");	
					Calendar c=Calendar.getInstance();
					c.setTime(date);
					// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the 0 to 6
					// that getWeekDayName() expects.
					int week=c.get(Calendar.DAY_OF_WEEK)-1;
					label="星期"+getWeekDayName(week)+"  "+mSdf.format(date);
				}
			}else{
				setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If any parse fails, label is still null and the text is cleared.
		setText(label);
	}
	
	/**
	 * 星期一~日表示方法
	 */
	private String getWeekDayName(int week){
		String s="";
		switch (week) {
		case 0:
			s="日";
			break;
		case 1:
			s="一";
			break;
		case 2:
			s="二";
			break;
		case 3:
			s="三";
			break;
		case 4:
			s="四";
			break;
		case 5:
			s="五";
			break;
		case 6:
			s="六";
			break;
		// Not reached from setTextComparedWithPreText, since DAY_OF_WEEK minus one stays within 0
		// to 6.
		default:
			s="...";
			break;
		}
		return s;
	}
	
}
