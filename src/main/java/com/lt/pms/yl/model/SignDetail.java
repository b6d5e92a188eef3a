package com.lt.pms.yl.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class SignDetail {

	/**
	 * @category 内容的key
	 */
	private String content;

	/***
	 * @category 是否可侧向转移0表示不可以转移，1表示处理人可转移，2表示系统管理员，3表示系统管理员或者处理人可以侧向转移
	 */
	private int manage;

	/**
	 * @category 6个动作的code标识，表示是否有按钮，从左到右，0没有，1有
	 */
	private String action;

	/**
	 * @category 当前步骤
	 */
	private String currentStep;

	/**
	 * @category 申请金额
	 */
	private String applyMoney;

	/**
	 * @category 处理意见
	 */
	private String opinion;

	/**
	 * @category 是不是存盘
	 */
	private boolean isSave;

	/**
	 * @category 是不是存盘并提交
	 */
	private boolean isSaveAndPost;

	/**
	 * @category 是不是可以个人修改
	 */
	private boolean isPersonModify;

	/**
	 * @category 是不是可以回退
	 */
	private boolean isStepBack;

	/**
	 * @category 是不是完成办结
	 */
	private boolean isFinish;

	/**
	 * @category 是不是停止
	 */
	private boolean isStop;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getManage() {
		return manage;
	}

	public void setManage(int manage) {
		this.manage = manage;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getCurrentStep() {
		return currentStep;
	}

	public void setCurrentStep(String currentStep) {
		this.currentStep = currentStep;
	}

	public String getApplyMoney() {
		return applyMoney;
	}

	public void setApplyMoney(String applyMoney) {
		this.applyMoney = applyMoney;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public boolean isSave() {
		return isSave;
	}

	public void setSave(boolean isSave) {
		this.isSave = isSave;
	}

	public boolean isSaveAndPost() {
		return isSaveAndPost;
	}

	public void setSaveAndPost(boolean isSaveAndPost) {
		this.isSaveAndPost = isSaveAndPost;
	}

	public boolean isPersonModify() {
		return isPersonModify;
	}

	public void setPersonModify(boolean isPeopleModify) {
		this.isPersonModify = isPeopleModify;
	}

	public boolean isStepBack() {
		return isStepBack;
	}

	public void setStepBack(boolean isStepBack) {
		this.isStepBack = isStepBack;
	}

	public boolean isFinish() {
		return isFinish;
	}

	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}

	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	/**
	 * @category parse
	 * @param response
	 * @return
	 */
	public static SignDetail parse(JSONObject response) {
		SignDetail detail = new SignDetail();
		String manage = response.optString("manage");
		if (!TextUtils.isEmpty(manage)) {
			detail.setManage(Integer.parseInt(manage));
		}
		detail.setContent(response.optString("content"));
		detail.setCurrentStep(response.optString("current_step"));
		detail.setApplyMoney(response.optString("price"));
		detail.setOpinion(response.optString("opinion"));

		String action = response.optString("action");
		detail.setAction(action);
		if (!TextUtils.isEmpty(action) && action.length() >= 6) {
			boolean result = false;
			for (int i = 0, length = action.length(); i < length; i++) {
				result = action.charAt(i) == '1' ? true : false;
				switch (i) {
				case 0:
					detail.setSave(result);
					break;
				case 1:
					detail.setSaveAndPost(result);
					break;
				case 2:
					detail.setPersonModify(result);
					break;
				case 3:
					detail.setStepBack(result);
					break;
				case 4:
					detail.setFinish(result);
					break;
				case 5:
					detail.setStop(result);
					break;
				default:
					break;
				}
			}
		}
		return detail;

	}

}
