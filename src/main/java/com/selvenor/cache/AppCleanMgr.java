package com.selvenor.cache;

import android.content.Context;

import java.io.File;

/**
 * "Clear cache": empties the app's internal and external cache folders, plus any given paths.
 * Settings (login state) and databases are kept.
 */
public class AppCleanMgr {

    public static void cleanApplicationData(Context context, String... filePaths) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
        if (filePaths != null) {
            for (String path : filePaths) {
                if (path != null) {
                    deleteContents(new File(path));
                }
            }
        }
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }
}
