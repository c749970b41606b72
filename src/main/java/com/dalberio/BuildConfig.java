package com.dalberio;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
