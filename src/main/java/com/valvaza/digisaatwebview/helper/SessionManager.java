/*
 * Persists the login flag and login id in a private SharedPreferences file with the same name as
 * AppConfig.SESSION_TABLE. Each setter writes through the shared editor with commit, so the value
 * is on disk before the call returns. The getters fall back to false and null when nothing has
 * been saved.
 */
package com.valvaza.digisaatwebview.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SessionManager {
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    private static String TAG = "DBG:" + SessionManager.class.getSimpleName();

    // Shared preferences file name
    private static final String PREF_NAME = "digisaattbl";

    private static final String KEY_IS_LOGGED = "isLoggedIn";
    private static final String KEY_LOGIN_ID = "loginId";

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public void setLogin(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGED, isLoggedIn);
        editor.commit();
        Log.d(TAG, "User login session modified!");
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGED, false);
    }


    public void setLoginId(String loginId) {
        editor.putString(KEY_LOGIN_ID, loginId);
        editor.commit();
        Log.d(TAG, "deviceID session modified!");
    }

    public String getLoginId() {
        return pref.getString(KEY_LOGIN_ID, null);
    }

    /**
     * Clears every key in the file, not only the two this class defines.
     */
    public void unset() {
        editor.clear();
        editor.commit();
        Log.d(TAG, "Session cleared ready session modified!");
    }



}
