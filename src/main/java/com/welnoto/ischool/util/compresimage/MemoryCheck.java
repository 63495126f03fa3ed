package com.welnoto.ischool.util.compresimage;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

/**
 * Compares the heap still free to the work of decoding an image file of a given size. A decoded
 * photo takes about ten times its JPEG size: below that is low memory, below half of it little
 * memory, and below the file size itself none.
 */
public class MemoryCheck {

    private final ActivityManager mActivityManager;

    public MemoryCheck(Activity context) {
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public boolean isLowMemory(long fileSize) {
        // For example, a 3 MB file needs 30 MB free not to count as low memory.
        return getFreeMemory() < fileSize * 10;
    }

    public boolean isLittleMemory(long fileSize) {
        return getFreeMemory() < fileSize * 5;
    }

    public boolean isNoMemory(long fileSize) {
        return getFreeMemory() < fileSize;
    }

    /**
     * A phone the system counts as low on RAM.
     */
    public boolean isBadPhone() {
        return mActivityManager.isLowRamDevice();
    }

    private long getFreeMemory() {
        Runtime runtime = Runtime.getRuntime();
        // maxMemory is the heap limit and totalMemory - freeMemory is in use, so the difference
        // can still be allocated. For example, max 256, total 100 and free 20 (MB) leave 176 MB.
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }
}
