/*
 * Gathers the answers that set this build apart. All of them are constants except disablePaxos,
 * which reads a manifest flag once variantHelperInit runs and is false until then.
 */
package com.ralvetor.mobile_performance.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ralvetor.mobile_performance.client.Log;

/**
 * What this build of the agent (the MPM variant, inside the app) differs in.
 */
public class variantHelper {

    /** Manifest meta-data: true starts the service without an election. */
    private static final String DISABLE_PAXOS_KEY = "com.ralvetor.mobile_performance.disablePaxos";

    /**
     * Volatile, so a value written by init is seen by readers on any thread.
     */
    private static volatile boolean sDisablePaxos = false;

    public static void variantHelperInit(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle or key leaves the flag false.
            sDisablePaxos = info.metaData != null && info.metaData.getBoolean(DISABLE_PAXOS_KEY, false);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the flag keeps whatever value it held before.
            Log.d("IQAgent", "No application info: " + e);
        }
    }

    public static boolean disablePaxos() {
        return sDisablePaxos;
    }

    /** The agent runs inside the app, not as part of the system. */
    public static boolean isEmbedded() {
        return false;
    }

    public static String getCIQPackageName() {
        return "com.ralvetor.mobile_performance";
    }

    /** The permission the manifest declares for the agent's own broadcasts. */
    public static String getIPCPermission(Context context) {
        // The context is not used; every caller gets the same constant.
        return com.lannelix.mpm.Manifest.permission.IPC;
    }

    /** The drawable ShowMessage shows. */
    public static String getLogoName() {
        return "mpmlogo_settings";
    }

    public static String getMessageButtonText() {
        return "OK";
    }

    /** Put before the build number in the agent's SS2A version. */
    public static String ss2aPrefix() {
        return "MPM-";
    }
}
