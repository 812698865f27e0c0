package com.norrilio.goban;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
