package com.LanveZo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
