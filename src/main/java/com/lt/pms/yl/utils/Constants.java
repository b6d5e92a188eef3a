package com.lt.pms.yl.utils;

public class Constants {
	/**
	 * The one place the APK address is defined. It is HTTPS on port 3600.
	 */
	public static final String APK_URL="https://apk.example:3600/mobile/app.aspx";
}
