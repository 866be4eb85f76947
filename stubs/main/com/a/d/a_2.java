/*
 * Replacement for the networking library's request error (not served): b() tells what failed.
 */
package com.a.d;

public class a_2 {
    private final String detail;

    public a_2(String detail) {
        this.detail = detail;
    }

    public String b() {
        return detail;
    }
}
