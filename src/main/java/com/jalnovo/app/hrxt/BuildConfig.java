package com.jalnovo.app.hrxt;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
