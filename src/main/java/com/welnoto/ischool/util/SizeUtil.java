/*
 * Turns a byte count into a short size label using the largest of G, M or K that the value
 * reaches, with two decimals. Values under 1024 print as whole bytes, and zero or negative values
 * print as "0B".
 */
package com.welnoto.ischool.util;

import java.text.DecimalFormat;

public class SizeUtil {

    public static String getNetFileSizeDescription(long size) {
        StringBuffer bytes = new StringBuffer();
        DecimalFormat format = new DecimalFormat("###.00");
        if (size >= 1024 * 1024 * 1024) {
            double i = (size / (1024.0 * 1024.0 * 1024.0));
            bytes.append(format.format(i)).append("G");
        } else if (size >= 1024 * 1024) {
            double i = (size / (1024.0 * 1024.0));
            bytes.append(format.format(i)).append("M");
        } else if (size >= 1024) {
            // For example, 1536 gives 1.5, which is printed as "1.50K".
            double i = (size / (1024.0));
            bytes.append(format.format(i)).append("K");
        } else if (size <= 0) {
            bytes.append("0B");
        } else {
            bytes.append((int) size).append("B");
        }
        return bytes.toString();
    }
}
