package net.selmetec.android.appcms.a312;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
