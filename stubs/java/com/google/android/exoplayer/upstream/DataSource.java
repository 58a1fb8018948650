// Stand-in for ExoPlayer r1, written for this project: a plain player that reads the stream but
// makes no sound. Only the members the app calls.
package com.google.android.exoplayer.upstream;

import java.io.IOException;

/**
 * Reads the bytes of one stream.
 */
public interface DataSource {

    /**
     * Returns the number of bytes that can be read, or DataSpec.LENGTH_UNBOUNDED if unknown.
     */
    long open(DataSpec dataSpec) throws IOException;

    /**
     * Returns the number of bytes read, or -1 at the end of input.
     */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
