package com.raltedex.o2o.cqcsdz;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
