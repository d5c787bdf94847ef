package com.talnetra.renrenxinli;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
