/*
 * Stand-in for LibVLC's Media: it keeps its location and reports a duration of 0, since nothing
 * is decoded.
 */
package org.videolan.libvlc;

import android.net.Uri;

import java.io.File;

public class Media {
    private final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public Media(LibVLC libVLC, String path) {
        this.uri = Uri.fromFile(new File(path));
    }

    public Uri getUri() {
        return uri;
    }

    public long getDuration() {
        return 0;
    }

    /** The caller's reference; nothing native to free here. */
    public void release() {
    }
}
