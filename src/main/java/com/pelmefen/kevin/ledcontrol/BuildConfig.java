package com.pelmefen.kevin.ledcontrol;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
