package com.welnoto.ischool.util.compresimage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * Copies the file to path and returns path.
     */
    public static String copy2File(File source, String path) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            return write2File(in, path);
        } finally {
            // The source is closed whether the write succeeds or throws.
            in.close();
        }
    }

    /**
     * Writes what is left in the stream to path and returns path. The stream stays open.
     */
    public static String write2File(InputStream in, String path) throws IOException {
        // Creates or truncates the file at path. Its directory must already exist.
        FileOutputStream out = new FileOutputStream(path);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
        return path;
    }
}
