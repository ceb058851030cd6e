package com.velnovo.mp3editor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
