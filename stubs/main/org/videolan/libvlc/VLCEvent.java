/*
 * Stand-in for LibVLC's VLCEvent: an event with its type.
 */
package org.videolan.libvlc;

public class VLCEvent {
    public final int type;

    protected VLCEvent(int type) {
        this.type = type;
    }
}
