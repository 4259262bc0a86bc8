package com.wellalin.bettervideos;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
