package com.dorrara.sdk.fullhouse_casino;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
