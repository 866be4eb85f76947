/*
 * Replacement for the networking library's response listener (not served).
 */
package com.a.f;

import okhttp3.Response;

public interface m {
    void a(Response response);

    void a(com.a.d.a_2 error);
}
