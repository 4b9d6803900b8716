package com.raltatec.android.CGEN;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
