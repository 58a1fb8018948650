/*
 * Int codes for the two shuffle modes, plus a marker annotation for them.
 */
package br.com.zenrarel.radiodow.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Constants {

    /**
     * SOURCE retention means the annotation is dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShuffleMode {}

    public static final int SHUFFLE_MODE_RANDOM = 1;
    public static final int SHUFFLE_MODE_CHRONOLOGICAL = 2;

}
