package com.lorvario.rythubazar;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
