// Stand-in for ExoPlayer r1, written for this project: a plain player that reads the stream but
// makes no sound. Only the members the app calls.
package com.google.android.exoplayer.upstream;

public class DefaultAllocator implements Allocator {

    private final int segmentSize;

    public DefaultAllocator(int segmentSize) {
        this.segmentSize = segmentSize;
    }

    @Override
    public int getSegmentSize() {
        return segmentSize;
    }
}
