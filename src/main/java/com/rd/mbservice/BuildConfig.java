package com.rd.mbservice;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
