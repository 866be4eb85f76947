/*
 * Application subclass that holds process-wide statics: its own instance, the shared
 * DatabaseHelper and a few mutable flags. onCreate starts Crashlytics, records the instance and
 * opens the helper, so getAppContext, database and isNetworkAvailable depend on it having run.
 */
package com.dalriza.dragonlive;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class DragonLiveApp extends Application {

    private static DragonLiveApp instance;
    public static int counter=0;
    public static boolean debugMode= false;
    public static int currentCategory = 1;
    public static DatabaseHelper database;

    public static DragonLiveApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Throws NullPointerException if called before onCreate has set instance.
        return instance.getApplicationContext();
    }

    /**
     * Returns true only for a connected active network; any exception, including one from an unset
     * instance, gives false.
     */
    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) DragonLiveApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        instance = this;
        database = new DatabaseHelper(getApplicationContext());
    }
}
