/*
 * Stand-in for LibVLC's library handle (org.videolan.libvlc): the served aar is a native
 * Android player that cannot load on the JVM. It holds no native state.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    public LibVLC(Context context, List<String> options) {
    }

    public void setUserAgent(String name, String http) {
    }

    public void release() {
    }
}
