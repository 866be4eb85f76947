/*
 * Replacement for the networking library's form-post request (not served): a(url) starts it,
 * a(name, value) adds a form field, a(priority) and a() build it, and a(listener) sends it through
 * okhttp3, handing the listener the response or an error telling what failed.
 */
package com.a;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class a_2 {
    private static final OkHttpClient client = new OkHttpClient();
    private final String url;
    private final FormBody.Builder form = new FormBody.Builder();

    private a_2(String url) {
        this.url = url;
    }

    public static a_2 a(String url) {
        return new a_2(url);
    }

    public a_2 a(String name, String value) {
        form.add(name, value);
        return this;
    }

    public a_2 a(com.a.b.e priority) {
        return this;
    }

    public a_2 a() {
        return this;
    }

    public void a(final com.a.f.m listener) {
        Request request;
        try {
            request = new Request.Builder().url(url).post(form.build()).build();
        } catch (RuntimeException e) {
            listener.a(new com.a.d.a_2("bad address " + url + ": " + e.getMessage()));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.a(new com.a.d.a_2(e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                listener.a(response);
            }
        });
    }
}
