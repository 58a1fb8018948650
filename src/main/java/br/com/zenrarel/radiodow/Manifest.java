/*
 * Holds the app-specific C2D_MESSAGE permission name as a compile-time string constant.
 */
package br.com.zenrarel.radiodow;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="br.com.zenrarel.radiodow.permission.C2D_MESSAGE";
    }
}
