// Stand-in for ExoPlayer r1, written for this project: a plain player that reads the stream but
// makes no sound. Only the members the app calls.
package com.google.android.exoplayer;

/**
 * Plays the stream of one renderer. Listener calls arrive on the looper of the thread that built
 * the player (the main looper if that thread has none).
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    /**
     * Returned by getDuration() when the length of the stream is not known.
     */
    long UNKNOWN_TIME = -1;

    final class Factory {

        private Factory() {
        }

        /**
         * The counts and buffer times are taken for the real player's sake; the stand-in has no
         * use for them.
         */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new ExoPlayerImpl();
        }
    }

    interface Listener {

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    void addListener(Listener listener);

    /**
     * Starts reading the stream of the first renderer on a worker thread.
     */
    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    /**
     * In milliseconds, or UNKNOWN_TIME.
     */
    long getDuration();

    void seekTo(long positionMs);

    /**
     * Cancels the reading; the player is idle until the next prepare.
     */
    void stop();

    /**
     * Stops the player for good.
     */
    void release();
}
