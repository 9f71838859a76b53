/*
 * Answers whether the device runs at or above a given Android API level, through one private
 * check. Each public method passes a fixed level to it, and in() gives the same answer as io().
 */
package com.google.android.gms.internal;

import android.os.Build;

public final class ll {
    /**
     * Compares the running platform's Build.VERSION.SDK_INT with the requested level; it is true
     * when they are equal.
     */
    private static boolean a(final int sdkVersion) {
        return Build.VERSION.SDK_INT >= sdkVersion;
    }

    public static boolean ig() {
        return a(11);
    }

    public static boolean ih() {
        return a(12);
    }

    public static boolean ii() {
        return a(13);
    }

    public static boolean ij() {
        return a(14);
    }

    public static boolean ik() {
        return a(16);
    }

    public static boolean il() {
        return a(17);
    }

    public static boolean im() {
        return a(19);
    }

    public static boolean in() {
        return io();
    }

    public static boolean io() {
        return a(21);
    }
}
