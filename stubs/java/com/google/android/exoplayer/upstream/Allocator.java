// Stand-in for ExoPlayer r1, written for this project: a plain player that reads the stream but
// makes no sound. Only the members the app calls.
package com.google.android.exoplayer.upstream;

/**
 * Gives the size of the buffers a source reads into.
 */
public interface Allocator {

    int getSegmentSize();
}
