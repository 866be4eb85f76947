/*
 * Runs a repeating poll. onStartCommand schedules pollRunnable after one interval, and each run
 * sends an "osd" request carrying the activation code id through OsdRequester and then reschedules
 * itself. A status of 100 turns the response's message into an "OSD_MESSAGE" broadcast, which
 * MoviesMainActivity shows in a dialog. onDestroy removes the pending callback and nulls handler.
 */
package com.jalroza.dragonlive;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.dalriza.dragonlive.ActivationInfo;
import com.dalriza.dragonlive.AppConfig;
import com.dalriza.dragonlive.VolleyManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Polls for an on-screen message every pollIntervalMs and broadcasts "OSD_MESSAGE" with the
 * text at most once per process.
 */
public class OSDMessageService extends Service {

    /**
     * 1,800,000 ms; the first request also waits this long, since onStartCommand only posts a
     * delayed run.
     */
    private long pollIntervalMs = 30 * 60 * 1000; // poll every 30 min

    private VolleyManager volleyManager = VolleyManager.getInstance();
    private RequestQueue requestQueue = volleyManager.getRequestQueue();

    AppConfig appConfig = new AppConfig();
    Handler handler = new Handler();
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("OSD Service", "Runnable");
            requestOsdMessage();
            // After onDestroy nulls handler, a run already in progress finishes its request but
            // does not reschedule.
            if (handler != null) handler.postDelayed(this, pollIntervalMs);
        }
    };

    private void requestOsdMessage() {

        // A failed put is only logged, and the request is sent with whatever fields were added.
        JSONObject requestObject= new JSONObject();
        try {
            requestObject.put("mode", "osd");
            requestObject.put("code_id", ActivationInfo.getInstance().codeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OsdRequester.get().request(requestObject, new OsdRequester.OsdCallback() {
            @Override
            public void onError(com.a.d.a_2 anError) {
                Log.i("OSD Error: ", "" + anError.b());
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A missing status throws and is caught below; any status other than 100 is
                    // ignored.
                    int status = response.getInt("status");
                    if (status == 100) {
                        // show the message only once
                        if (MyApplication.osdMessageShown) return;
                        MyApplication.osdMessageShown = true;
                        Intent intent = new Intent("OSD_MESSAGE");
                        intent.putExtra("message", response.getString("message"));
                        OSDMessageService.this.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        Log.i("OSD Service", "Stop");
        handler.removeCallbacks(pollRunnable);
        // Clearing the field also makes the null checks in pollRunnable and onStartCommand skip
        // scheduling from then on.
        handler = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i("OSD Service", "Running");
        // Each call posts its own delayed run, and each run reschedules itself, so two start
        // commands to a live service give two repeating chains.
        if (handler != null) {
            Log.i("OSD Service", "Enter");
            handler.postDelayed(pollRunnable, pollIntervalMs);
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
