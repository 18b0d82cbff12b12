/*
 * Exposes the release version number and name as compile-time constants.
 */
package com.obtatec.sdk;

public final class Build {
    /**
     * Code compiled against these constants keeps inlined copies of their values.
     */
    public static final int    RELEASE_VERSION_CODE = 20403161;
    public static final String RELEASE_VERSION_NAME = "2.4.3.fe";
}
