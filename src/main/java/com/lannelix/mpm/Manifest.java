/*
 * Holds the custom permission name strings for this package, ClientAccess and IPC.
 */
package com.lannelix.mpm;

public final class Manifest {
    public static final class permission {
        public static final String ClientAccess = "com.lannelix.mpm.ClientAccess";
        public static final String IPC = "com.lannelix.mpm.permission.IPC";
    }
}
