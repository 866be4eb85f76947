/*
 * Runs one lineup request on its own thread when started, sending the activation's code id. The
 * status check, the database replacement and the callback all happen inside OsdRequester's reply.
 * Every failure path returns right after calling onError, so onSuccess is reached only after
 * replaceLineup finishes.
 */
package com.jalroza.dragonlive;

import com.dalriza.dragonlive.ActivationInfo;
import com.dalriza.dragonlive.DragonLiveApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the portal for the lineup (mode channels) and replaces the stored categories and channels
 * with it. The callback runs off the main thread.
 */
public class DatabaseUpdater extends Thread {

    public interface UpdateCallback {
        void onSuccess();

        void onError(String errorString);
    }

    private UpdateCallback callback;

    public DatabaseUpdater(UpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("mode", "channels");
            // A JSONException here only prints a trace, and the request still goes out with
            // whatever fields were put.
            requestObject.put("code_id", ActivationInfo.getInstance().codeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OsdRequester.get().request(requestObject, new OsdRequester.OsdCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // 100 is the only status accepted; any other value is reported with the
                    // portal's message, which optString turns into "" when it is absent.
                    if (response.getInt("status") != 100) {
                        callback.onError("status " + response.getInt("status") + ": " + response.optString("message"));
                        return;
                    }
                    // Both arrays are read as arguments before the call, so a reply missing either
                    // key is reported as malformed and replaceLineup never runs.
                    DragonLiveApp.database.replaceLineup(response.getJSONArray("categories"),
                            response.getJSONArray("channels"));
                } catch (JSONException e) {
                    callback.onError("malformed lineup: " + e.getMessage());
                    return;
                }
                callback.onSuccess();
            }

            @Override
            public void onError(com.a.d.a_2 anError) {
                callback.onError(anError.b());
            }
        });
    }
}
