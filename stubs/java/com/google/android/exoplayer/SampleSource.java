// Stand-in for ExoPlayer r1, written for this project: a plain player that reads the stream but
// makes no sound. Only the members the app calls.
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * The media of a renderer. The player calls it from its worker thread only.
 */
public interface SampleSource {

    /**
     * Opens the stream and checks that it starts with audio.
     */
    void open() throws IOException;

    /**
     * Reads the next piece of the stream. Returns its length in bytes, or -1 at the end of input.
     */
    int read() throws IOException;

    /**
     * Closes the stream. Does nothing if it is not open.
     */
    void close();
}
