/*
 * Holds the app-specific cloud-to-device messaging permission name as a constant.
 */
package com.jaltetix;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.jaltetix.archidom.permission.C2D_MESSAGE";
    }
}
