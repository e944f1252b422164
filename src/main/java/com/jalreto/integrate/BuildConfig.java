package com.jalreto.integrate;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
