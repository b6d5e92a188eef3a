/*
 * Keeps login credentials, user profile fields, several boolean flags and a last-update time in
 * one private SharedPreferences file. Each save method writes through one shared Editor and
 * commits at once. Each getter reads straight from the preferences, returning null, false, 0 or an
 * empty string when the key was never saved. clear() wipes every stored key.
 */
package com.lt.pms.yl.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

public class SpStorage {
    /**
     * These strings are the keys inside the preferences file; changing one leaves values saved
     * under the old key unreadable.
     */
    private final String USERNAME = "username";
    private final String PASSWORD = "password";
    private final String USERID = "userid";
    private final String LOGINSTATUS = "loginstatus";
    private final String ALIAS = "alias";
    private final String POSTSTATUS = "poststatus";
    private final String HASUPDATE = "hasupdate";
    private final String NAME = "name";
    private final String POSITION = "position";
    private final String HEADER = "header";
    private final String DEPART = "depart";
    private final String POSTADDRESS = "postaddress";
    private final String UPDATETIME = "updatetime";
    private final String CURRENTADDRESS = "currentaddress";
    private SharedPreferences mSp;
    /**
     * Created once and reused by every save method, so any put not yet committed goes out with the
     * next commit.
     */
    private SharedPreferences.Editor mEditor;
    private final String PASSWORD_MODIFY = "password_modify";

    public SpStorage(Context context) {
        // Every SpStorage instance opens this same named file, so they all share their data.
        mSp = context.getSharedPreferences("com.lt.es.sp", Context.MODE_PRIVATE);
        mEditor = mSp.edit();
    }

    public void saveUsername(String username) {
        mEditor.putString(USERNAME, username);
        // commit() writes synchronously on the calling thread, unlike apply().
        mEditor.commit();
    }

    public void savePassword(String password) {
        mEditor.putString(PASSWORD, password);
        mEditor.commit();
    }

    public String getUsername() {
        // Null until saveUsername has been called, or after clear().
        return mSp.getString(USERNAME, null);
    }

    public String getPassword() {
        return mSp.getString(PASSWORD, null);
    }

    public void saveAlias(String id) {
        mEditor.putString(ALIAS, id);
        mEditor.commit();
    }

    public boolean getPostAddressStatus() {
        return mSp.getBoolean(POSTADDRESS, false);
    }

    public void savePostAddressStatus(boolean status) {
        mEditor.putBoolean(POSTADDRESS, status);
        mEditor.commit();
    }

    public void savePostStatus(boolean status) {
        mEditor.putBoolean(POSTSTATUS, status);
        mEditor.commit();
    }

    public String getAlias() {
        return mSp.getString(ALIAS, null);
    }

    public boolean getPostStatus() {
        return mSp.getBoolean(POSTSTATUS, false);
    }

    public void saveLoginStatus(boolean status) {
        mEditor.putBoolean(LOGINSTATUS, status);
        mEditor.commit();
    }

    public boolean getLoginStatus() {
        return mSp.getBoolean(LOGINSTATUS, false);
    }

    public void saveUpdate(boolean update) {
        mEditor.putBoolean(HASUPDATE, update);
        mEditor.commit();
    }

    public boolean getUpdate() {
        return mSp.getBoolean(HASUPDATE, false);
    }

    public void saveUpdateTime(long time) {
        mEditor.putLong(UPDATETIME, time);
        mEditor.commit();
    }

    public void saveCurrentAddress(String currentAddress) {
        mEditor.putString(CURRENTADDRESS, currentAddress);
        mEditor.commit();
    }

    public String getCurrentAddress() {
        // Defaults to an empty string, unlike the other string getters, which default to null.
        return mSp.getString(CURRENTADDRESS, "");
    }

    public boolean canUpdate(long curTime) {
        // Defaults to 0 when no time was saved, so the first check returns true.
        long time = mSp.getLong(UPDATETIME, 0);
        // 距上次更新超过一天
        return ((curTime - time) > DateUtils.DAY_IN_MILLIS);
    }

    public void saveUserId(String id) {
        mEditor.putString(USERID, id);
        mEditor.commit();
    }

    public String getUserId() {
        return mSp.getString(USERID, null);
    }

    /**
     * Writes all four profile fields in one commit, so readers see them updated together.
     */
    public void saveUserData(String header, String name, String position, String depart) {
        mEditor.putString(HEADER, header);
        mEditor.putString(NAME, name);
        mEditor.putString(POSITION, position);
        mEditor.putString(DEPART, depart);
        mEditor.commit();
    }

    public void setPasswordModify(boolean isModify){
        mEditor.putBoolean(PASSWORD_MODIFY, isModify);
        mEditor.commit();
    }

    public boolean isPasswordModify(){
        return mSp.getBoolean(PASSWORD_MODIFY, false);
    }

    public String getHeader() {
        return mSp.getString(HEADER, null);
    }

    public String getName() {
        return mSp.getString(NAME, null);
    }

    public String getPosition() {
        return mSp.getString(POSITION, null);
    }

    public String getDepart() {
        return mSp.getString(DEPART, null);
    }

    public void clear() {
        // Removes every key in the file, credentials and flags included.
        mEditor.clear().commit();
    }

    public void saveTips() {
        // The literal key "test" must match the one read in getTips.
        mEditor.putBoolean("test", true);
        mEditor.commit();
    }

    public boolean getTips() {
        return mSp.getBoolean("test", false);
    }


}
