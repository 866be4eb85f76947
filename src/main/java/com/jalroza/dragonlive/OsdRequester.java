/*
 * One instance is shared by all callers and created on the first get() call. request passes every
 * field of the given JSONObject as a key and string pair, then receives the reply in the listener
 * below, the only place where callbacks are made. A readable JSON body reaches onSuccess; a body
 * that cannot be read or parsed becomes an error naming the HTTP status code and the parse
 * message.
 */
package com.jalroza.dragonlive;

import com.dalriza.dragonlive.ActivationInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Response;

/**
 * Posts a request's fields as a form to the portal (the activation's host) and hands its JSON
 * answer back. Callbacks arrive off the main thread.
 */
public class OsdRequester {
    private static OsdRequester instance;

    public interface OsdCallback {
        void onSuccess(JSONObject response);

        void onError(com.a.d.a_2 anError);
    }

    public static OsdRequester get() {
        if (instance == null)
            instance = new OsdRequester();
        return instance;
    }

    public void request(JSONObject requestObject, final OsdCallback callback) {
        com.a.a_2 request = com.a.a_2.a(ActivationInfo.getInstance().host);
        Iterator<String> keys = requestObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns numbers and booleans into text, so a numeric code id goes out as its
            // decimal string.
            request.a(key, requestObject.optString(key));
        }
        request.a(com.a.b.e.HIGH)
                .a()
                .a(new com.a.f.m() {
                    @Override
                    public void a(Response okHttpResponse) {
                        JSONObject response;
                        try {
                            // The whole body is read as one string and parsed; a body that is not
                            // a JSON object lands in the catch.
                            response = new JSONObject(okHttpResponse.body().string());
                        } catch (IOException | JSONException e) {
                            // Example: a 500 reply with a plain-text body gives an error beginning
                            // "HTTP 500: ".
                            callback.onError(new com.a.d.a_2("HTTP " + okHttpResponse.code() + ": " + e.getMessage()));
                            return;
                        }
                        callback.onSuccess(response);
                    }

                    @Override
                    public void a(com.a.d.a_2 anError) {
                        callback.onError(anError);
                    }
                });
    }
}
