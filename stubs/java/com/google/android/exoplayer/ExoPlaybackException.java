// Stand-in for ExoPlayer r1, written for this project: a plain player that reads the stream but
// makes no sound. Only the members the app calls.
package com.google.android.exoplayer;

/**
 * A playback failure; its cause is what went wrong, such as a failed read or a stream that is
 * not audio.
 */
public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
