/*
 * Stand-in for the JPush SDK's cn.jpush.android.api.TagAliasCallback (not served by any registry).
 * Own code written from the app's callers; see JPushInterface.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	/**
	 * Answer to JPushInterface.setAlias. responseCode 0 means success.
	 */
	void gotResult(int responseCode, String alias, Set<String> tags);
}
