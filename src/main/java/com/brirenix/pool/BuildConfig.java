package com.brirenix.pool;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
