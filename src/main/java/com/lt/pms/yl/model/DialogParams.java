package com.lt.pms.yl.model;

public class DialogParams {
	
		public String title;
		public String content;
		public String cancel;
		public String ok;
		public boolean showCancel = true;
		public boolean showOk = true;
		public boolean backCancel = true;//回退false取消
		public boolean okCancle = true;//同意true拒绝false
	

}
