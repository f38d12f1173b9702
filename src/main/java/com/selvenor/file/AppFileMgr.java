package com.selvenor.file;

import android.os.Environment;

import java.io.File;

/**
 * File helpers.
 */
public class AppFileMgr {

    /** Root of the external storage, ending with a separator. */
    public static String getSdCardAbsolutePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
}
