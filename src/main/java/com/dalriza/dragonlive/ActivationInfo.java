/*
 * Holds activation and connection settings as one process-wide instance that is built on first
 * use. The first getInstance() call reads every field from the private "ActivationInfo"
 * preferences through the application object. Later calls return that same object, so preference
 * changes made after the first call are not seen.
 */
package com.dalriza.dragonlive;

import android.content.Context;
import android.content.SharedPreferences;

public class ActivationInfo {
    private static ActivationInfo instance;
    public String codeId;
    public String username;
    public String expire;
    public String password;
    public String host;
    public String key="11112222";
    public String userAgent;
    public String apkPage;

    public static ActivationInfo getInstance() {
        if(instance == null) {
            SharedPreferences prefs = DragonLiveApp.getInstance().getSharedPreferences(
                    "ActivationInfo", Context.MODE_PRIVATE);
            instance = new ActivationInfo();
            // The stored value replaces the field's initializer, and a missing "key" entry leaves
            // it null.
            instance.key = prefs.getString("key",null);
            instance.expire = prefs.getString("expire",null);
            instance.username = prefs.getString("username",null);
            instance.password = prefs.getString("password",null);
            instance.codeId = prefs.getString("code_id",null);
            instance.host = prefs.getString("host",null);
            instance.apkPage = prefs.getString("apk_page",null);
            instance.userAgent = prefs.getString("user_agent",null);
        }

        return instance;
    }
}
