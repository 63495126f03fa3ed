/*
 * Tells a JPEG file from other files by its first three bytes.
 */
package com.welnoto.ischool.util.compresimage;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileTypeCheck {

    /**
     * True when the file starts with the JPEG marker FF D8 FF.
     */
    public static boolean isJpgFile(String path) {
        byte[] head = new byte[3];
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // A file shorter than three bytes fails the length test, and masking with 0xFF
            // compares the signed bytes as 0 to 255.
            return in.read(head) == 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF;
        } catch (IOException e) {
            // A missing or unreadable file counts as not JPEG instead of throwing.
            return false;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
