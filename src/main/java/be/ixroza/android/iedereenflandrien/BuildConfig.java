package be.ixroza.android.iedereenflandrien;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
