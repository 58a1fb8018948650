// Stand-in for ExoPlayer r1, written for this project: a plain player that reads the stream but
// makes no sound. Only the members the app calls.
package com.google.android.exoplayer;

/**
 * Renders the media of one source. The player reads that source.
 */
public abstract class TrackRenderer {

    final SampleSource source;

    TrackRenderer(SampleSource source) {
        this.source = source;
    }
}
