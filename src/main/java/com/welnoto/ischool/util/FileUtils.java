/*
 * Gives the app's folder name under external storage and copies one file to another through NIO
 * channels, reporting failure as false after printing the stack trace.
 */
package com.welnoto.ischool.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {

    /**
     * The app's folder, relative to the external storage directory.
     */
    public static String getFileBasePath() {
        // The leading slash lets it be appended directly to a directory path.
        return "/ischool";
    }

    public static boolean copyFileUsingFileChannels(File source, File dest) {
        FileChannel input = null;
        FileChannel output = null;
        try {
            input = new FileInputStream(source).getChannel();
            // Opening dest truncates any existing file there before the copy.
            output = new FileOutputStream(dest).getChannel();
            output.transferFrom(input, 0, input.size());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
