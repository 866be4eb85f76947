/*
 * Replacement for the networking library's request priority (not served).
 */
package com.a.b;

public enum e {
    HIGH
}
