package com.drarolix.mm;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
