package com.valvorix.zupi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
