package com.ElriNix.Removeapps;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
