package com.fenlezo.zhe800campus;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
