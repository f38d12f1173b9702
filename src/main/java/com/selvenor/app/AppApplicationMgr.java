/*
 * Reads package information from PackageManager. This app's version name and code come from one
 * shared lookup, and isInstalled checks whether another package is present.
 */
package com.selvenor.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Facts about this app and installed apps.
 */
public class AppApplicationMgr {

    /**
     * Returns null instead of throwing when the package is not found; the version getters turn
     * that into "" or 0.
     */
    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** This app's versionName ("" when unknown). */
    public static String getVersionName(Context context) {
        PackageInfo info = info(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** This app's versionCode (0 when unknown). */
    public static int getVersionCode(Context context) {
        PackageInfo info = info(context);
        return info == null ? 0 : info.versionCode;
    }

    /** Whether the package packageName is installed. */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            // The result is discarded; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
