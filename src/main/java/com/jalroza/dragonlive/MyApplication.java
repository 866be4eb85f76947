/*
 * Holds process-wide static state: the application instance, preferences, the current context and
 * the OSD shown flag, plus device-identity helpers. onCreate sets instance and preferences, so any
 * static helper using getInstance or getAppContext needs it to have run first. The MAC and serial
 * helpers keep their first result in the "sp" preferences under "MAC" and "SN" and return that
 * cached value afterwards, so whichever MAC helper stores first fixes the MAC all of them report.
 */
package com.jalroza.dragonlive;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.dalriza.dragonlive.DragonLiveApp;

import io.fabric.sdk.android.Fabric;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class MyApplication extends DragonLiveApp {

    private static MyApplication instance;
    public static int counter;
    /**
     * Set by MoviesMainActivity in onCreate and cleared in its onDestroy only while it still
     * points to that activity.
     */
    public static Context currentContext;
    public static int appMode = 1;
    public static AppPreferences preferences;
    /**
     * Static, so it resets only when the process restarts; OSDMessageService sets it the first
     * time it broadcasts a message.
     */
    public static boolean osdMessageShown;

    public static MoviesMainActivity mainActivity;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Scans interfaces in order and takes the first whose name matches sourceName ignoring case,
     * or the first of all when sourceName is null. Bytes become uppercase hex pairs joined by
     * colons, so two bytes 0x0A and 0x1B give 0A:1B. A matching interface with no hardware address
     * returns "" without trying later ones; no match or any exception also gives "".
     */
    public static String getMacAddress(String sourceName) {
        try {
            List<NetworkInterface> ns = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface i : ns) {
                if (sourceName != null && !i.getName().equalsIgnoreCase(sourceName)) continue;

                byte[] macByte = i.getHardwareAddress();
                if (macByte == null) return "";

                StringBuilder builder = new StringBuilder();
                for (byte b : macByte) {
                    builder.append(String.format("%02X:", b));
                }
                // Drops the trailing colon; the length check guards an empty address array.
                if (builder.length() > 0) builder.deleteCharAt(builder.length() - 1);
                return builder.toString();
            }
        } catch (Exception ignoredException) {
            return "";
        }
        return "";
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * Same scan as getMacAddress, but the cached "MAC" wins and a newly read address is stored. A
     * match without a hardware address returns the NU:LL string unstored; an exception or no match
     * returns "" unstored.
     */
    public static String getStoredMacAddress(String sourceName) {
        try {
            SharedPreferences sp = getInstance().getSharedPreferences("sp", MODE_APPEND);
            String MAC = sp.getString("MAC", null);
            if (MAC != null) {
                Log.i("MAC From SP", MAC);
                return MAC;
            }
            List<NetworkInterface> ns = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface i : ns) {
                if (sourceName != null && !i.getName().equalsIgnoreCase(sourceName)) continue;
                byte[] macByte = i.getHardwareAddress();
                if (macByte == null) return "NU:LL:00:00:00:00";
                StringBuilder builder = new StringBuilder();
                for (byte b : macByte) {
                    builder.append(String.format("%02X:", b));
                }
                if (builder.length() > 0) builder.deleteCharAt(builder.length() - 1);
                if (builder.toString() != null) MAC = builder.toString();
                else MAC = "NU:LL:00:00:00:00";
                Log.i("MAC From Device", MAC);
                getInstance().getSharedPreferences("sp", MODE_APPEND).edit().putString("MAC", MAC).apply();
                return MAC;
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static boolean isNetworkConnected() {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Any exception, such as a missing service, is reported as not connected.
            return activeNetwork != null &&
                    activeNetwork.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads eth0 unless it is empty or equals the fixed address below, in which case it reads
     * wlan0. The interfaces are read even when a "MAC" is already cached, and the cached value is
     * still returned. Only a non-empty fresh read is stored.
     */
    public static String getDeviceMacAddress() {

        String ifaceName = "wlan0";
        String MAC;

        // fall back to wlan0 when eth0 has no address or the placeholder one
        if (getMacAddress("eth0").isEmpty() || getMacAddress("eth0").equals("02:03:05:07:34:2A")) {
            ifaceName = "wlan0";
        } else {
            ifaceName = "eth0";
        }

        MAC = getMacAddress(ifaceName);

        SharedPreferences sp = getInstance().getSharedPreferences("sp", MODE_APPEND);
        String androidMAC = sp.getString("MAC", null);
        if (androidMAC != null) {
            Log.i("MAC From SP", androidMAC);
            return androidMAC;
        } else if (!MAC.isEmpty()) {
            getInstance().getSharedPreferences("sp", MODE_APPEND).edit().putString("MAC", MAC).apply();
        }

        return MAC;
    }

    /**
     * Returns the cached "MAC" first; otherwise takes WifiManager's address, uses the NU:LL string
     * for null, and stores whichever value results.
     */
    public static String getWifiMacAddress() {

        String MAC;
        SharedPreferences sp = getInstance().getSharedPreferences("sp", MODE_APPEND);
        String androidMAC = sp.getString("MAC", null);
        if (androidMAC != null) {
            Log.i("MAC From SP", androidMAC);
            return androidMAC;
        }

        WifiManager wifiManager = (WifiManager) getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        MAC = wifiInfo.getMacAddress();
        if (MAC == null) MAC = "NU:LL:00:00:00:00";

        Log.i("MAC From Device", MAC);

        getInstance().getSharedPreferences("sp", MODE_APPEND).edit().putString("MAC", MAC).apply();

        return MAC;
    }

    public static String getDefaultIpAddress() {
        return "000.000.000.000";
    }

    /**
     * Gives a 15-character string: "35" and then the last digit of the length of each of 13 Build
     * fields. Because the string comes first, + joins the digits instead of adding them, so a
     * BRAND of length 12 adds the character 2.
     */
    public static String buildDeviceId() {
        return "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +

                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10);
    }

    /**
     * Returns the cached "SN" first. On Android O and later it uses ANDROID_ID, or buildDeviceId
     * when that is null. Earlier versions use Build.SERIAL unless it equals "unknown", in which
     * case they fall back to buildDeviceId. Each new value is stored.
     */
    public static String getSerialNumber() {
        SharedPreferences sp = getInstance().getSharedPreferences("sp", MODE_APPEND);
        String SN = sp.getString("SN", null);
        if (SN != null) {
            Log.i("SN From SP", SN);
            return SN;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SN = Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            if ((SN != null)) {
                getInstance().getSharedPreferences("sp", MODE_APPEND).edit().putString("SN", SN).apply();
                Log.i("SN frm secure", SN);
            } else {
                SN = buildDeviceId();
                getInstance().getSharedPreferences("sp", MODE_APPEND).edit().putString("SN", SN).apply();
                Log.i("SN frm getDeviceIDshort", SN);
            }

            return SN;
        } else {
            SN = Build.SERIAL;
            if (!SN.equals("unknown")) {
                if (SN == null) return "NULL00000";
                getInstance().getSharedPreferences("sp", MODE_APPEND).edit().putString("SN", SN).apply();
                Log.i("SN frm Build.SERIAL", SN);
                return SN;
            } else {
                SN = buildDeviceId();
                getInstance().getSharedPreferences("sp", MODE_APPEND).edit().putString("SN", SN).apply();
                Log.i("SN frm getDeviceIDshort", SN);
                return SN;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // Assigned before preferences is built; every static helper that reaches the instance
        // depends on this line.
        instance = this;

        preferences = new AppPreferences(getApplicationContext());

    }
}
