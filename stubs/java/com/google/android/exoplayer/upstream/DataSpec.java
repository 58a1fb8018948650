// Stand-in for ExoPlayer r1, written for this project: a plain player that reads the stream but
// makes no sound. Only the members the app calls.
package com.google.android.exoplayer.upstream;

import android.net.Uri;

/**
 * The part of a stream to read: from position, length bytes or up to the end.
 */
public class DataSpec {

    public static final long LENGTH_UNBOUNDED = -1;

    public final Uri uri;
    public final long position;
    public final long length;

    /**
     * The whole stream.
     */
    public DataSpec(Uri uri) {
        this(uri, 0, LENGTH_UNBOUNDED);
    }

    public DataSpec(Uri uri, long position, long length) {
        this.uri = uri;
        this.position = position;
        this.length = length;
    }
}
