// Stand-in for ExoPlayer r1, written for this project: a plain player that reads the stream but
// makes no sound. Only the members the app calls.
package com.google.android.exoplayer.util;

/**
 * A yes-or-no test on a value.
 */
public interface Predicate<T> {

    boolean evaluate(T input);
}
