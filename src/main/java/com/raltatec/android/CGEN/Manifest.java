/*
 * Holds the full names of two custom permissions as string constants for use in code.
 */
package com.raltatec.android.CGEN;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.raltatec.android.CGEN.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE="com.raltatec.android.CGEN.permission.MIPUSH_RECEIVE";
    }
}
