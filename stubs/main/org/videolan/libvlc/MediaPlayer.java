/*
 * Stand-in for LibVLC's MediaPlayer: no decoding or drawing. It keeps its media, time and
 * position, reports Playing, Paused, Stopped and TimeChanged to its listener as they happen, and
 * tells whether it has been released.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

public class MediaPlayer {

    public static class Event extends VLCEvent {
        public static final int Playing = 1;
        public static final int Paused = 2;
        public static final int Stopped = 3;
        /**
         * EndReached is never reported by this stub, while LibVLC reports it when playback reaches
         * the end of the media.
         */
        public static final int EndReached = 4;
        public static final int TimeChanged = 5;

        Event(int type) {
            super(type);
        }
    }

    public interface EventListener {
        void onEvent(VLCEvent event);
    }

    private Media media;
    /**
     * The time here changes only through setTime and stays put while playing, unlike LibVLC, where
     * it advances during playback.
     */
    private long time;
    private float position;
    private boolean playing;
    private boolean released;
    private EventListener listener;
    private final IVLCVout vout = new IVLCVout() {
        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public void attachViews() {
        }

        @Override
        public void detachViews() {
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    private void report(int type) {
        if (listener != null)
            listener.onEvent(new Event(type));
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }

    public void play() {
        playing = true;
        report(Event.Playing);
    }

    public void pause() {
        playing = false;
        report(Event.Paused);
    }

    public void stop() {
        playing = false;
        report(Event.Stopped);
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
        report(Event.TimeChanged);
    }

    public float getPosition() {
        return position;
    }

    /**
     * Setting the position here neither seeks nor changes the time, unlike LibVLC, which seeks to
     * that fraction of the media.
     */
    public void setPosition(float position) {
        this.position = position;
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
