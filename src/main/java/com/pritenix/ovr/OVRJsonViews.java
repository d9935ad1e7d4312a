/*
 * Empty marker classes naming the two Jackson views used for filtering.
 */
package com.pritenix.ovr;

public final class OVRJsonViews {
    public static final class Public {
    }

    public static final class Internal {
    }
}
