package com.branevia.futureclassroom;

/**
 * Build constants (this Maven build has no Android Gradle plugin to generate them).
 * The app is built as the "itc" brand, not the "neutral" one.
 */
public final class BuildConfig {
    public static final String FLAVOR = "itc";
    public static final String BRANDS = "itc";
}
