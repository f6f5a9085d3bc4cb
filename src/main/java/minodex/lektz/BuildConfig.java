package minodex.lektz;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
