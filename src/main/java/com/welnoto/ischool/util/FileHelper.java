package com.welnoto.ischool.util;

import android.os.Environment;
import android.os.StatFs;

public class FileHelper {

    /**
     * 0: no external storage, 1: mounted read-only, 2: mounted and writable.
     */
    public static int hasExternalStorage() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return 2;
        }
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) ? 1 : 0;
    }

    /**
     * Free bytes on the external storage, or 0 when it is not mounted.
     */
    public static long getAvailableExternalStorageSize() {
        // Read-only storage still counts, so its free space is reported.
        if (hasExternalStorage() == 0) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The product is a long, so large storage does not overflow: 1,000,000 blocks of 4096
        // bytes give 4,096,000,000.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
