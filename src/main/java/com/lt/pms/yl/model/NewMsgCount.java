package com.lt.pms.yl.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class NewMsgCount {

	//以下是未读数据
	
	private String sign = "0";
	
	private String article = "0";
	
	private String message = "0";
	
	private String work = "0";
	
	private String notice = "0";
	//印章申请的未读数
	private String seal = "0";
	//会议的未读数
	private String meeting = "0";
	//请假的未读数
	private String leave = "0";
	//派车的未读数
	private String dispatch = "0";
	//收文的未读数
	private String receipt = "0";

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getArticle() {
		return article;
	}

	public void setArticle(String article) {
		this.article = article;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getWork() {
		return work;
	}

	public void setWork(String work) {
		this.work = work;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getSeal() {
		return seal;
	}

	public void setSeal(String seal) {
		this.seal = seal;
	}

	public String getMeeting() {
		return meeting;
	}

	public void setMeeting(String meeting) {
		this.meeting = meeting;
	}

	public String getLeave() {
		return leave;
	}

	public void setLeave(String leave) {
		this.leave = leave;
	}

	public String getDispatch() {
		return dispatch;
	}

	public void setDispatch(String dispatch) {
		this.dispatch = dispatch;
	}

	public String getReceipt() {
		return receipt;
	}

	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}
	
	/**
	 * @category NewMsgCount模块的JSON入口解析
	 * @param response
	 * @return
	 */
	public static NewMsgCount parse(JSONObject response){
		NewMsgCount count = new NewMsgCount();
		String sign = response.optString("sign");
		if(!TextUtils.isEmpty(sign)){
			count.setSign(sign);
		}
		String article = response.optString("article");
		if(!TextUtils.isEmpty(article)){
			count.setArticle(article);
		}
		String message = response.optString("message");
		if(!TextUtils.isEmpty(message)){
			count.setMessage(message);
		}
		String work = response.optString("work");
		if(!TextUtils.isEmpty(work)){
			count.setWork(work);
		}
		String notice = response.optString("notice");
		if(!TextUtils.isEmpty(notice)){
			count.setNotice(notice);
		}
		
		String leave = response.optString("leave");
		if(!TextUtils.isEmpty(leave)){
			count.setLeave(leave);
		}
		String meeting = response.optString("meeting");
		if(!TextUtils.isEmpty(meeting)){
			count.setMeeting(meeting);
		}
		String seal = response.optString("seal");
		if(!TextUtils.isEmpty(seal)){
			count.setSeal(seal);
		}
		String dispatch = response.optString("dispatch");
		if(!TextUtils.isEmpty(dispatch)){
			count.setDispatch(dispatch);
		}
		String receipt = response.optString("receipt");
		if(!TextUtils.isEmpty(receipt)){
			count.setReceipt(receipt);
		}
		return count;
	}
}
