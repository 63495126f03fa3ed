package com.welnoto.ischool.start;

import android.content.Context;
import android.os.Environment;

import com.welnoto.ischool.App;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * App, with its private storage kept in target/start-data between starts, as a device keeps it,
 * and the device's shared storage (Pictures, DCIM, ...) in target/start-storage.
 */
public class StartApp extends App {
    static final File SAVED = new File("target/start-data");
    static final File STORAGE = new File("target/start-storage");

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // As on a device, Pictures, DCIM and the app's external folder lie in the external storage
        // (Robolectric puts that elsewhere, out of the reach of a FileProvider's external-path).
        ShadowEnvironment.setExternalStorageDirectory(storage().toPath());
        try {
            copy(SAVED, getDataDir());
            // storage() resolves under the directory set just above, so this copy must come after
            // that call; otherwise the files land in Robolectric's own location.
            copy(STORAGE, storage());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes before copying, because copy() only adds and overwrites; without it, files the app
     * removed would come back at the next start.
     */
    void save() throws IOException {
        delete(SAVED);
        copy(getDataDir(), SAVED);
        delete(STORAGE);
        copy(storage(), STORAGE);
    }

    private static File storage() {
        // The parent of Pictures is the external storage root.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile();
    }

    /**
     * A source that does not exist or cannot be listed copies nothing. Files already at the target
     * are overwritten, and others there are kept.
     */
    private static void copy(File from, File to) throws IOException {
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        to.mkdirs();
        for (File file : files) {
            if (file.isDirectory()) {
                copy(file, new File(to, file.getName()));
            } else {
                Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Children go first, since File.delete() refuses a non-empty directory; a failed delete is
     * ignored.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }
}
