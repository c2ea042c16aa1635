package net.jalsaza.pro;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
