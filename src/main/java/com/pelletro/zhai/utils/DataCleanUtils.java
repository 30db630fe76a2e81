package com.pelletro.zhai.utils;

import java.util.Locale;

/**
 * 缓存大小的显示文字
 */
public class DataCleanUtils {

    /**
     * Bytes as kilobytes with one decimal, e.g. 1536 gives "1.5KB".
     */
    public static String getFormatKBSize(long size) {
        return String.format(Locale.US, "%.1fKB", size / 1024.0);
    }

    /**
     * Bytes in the largest unit that keeps the number at 1 or more, with two decimals, e.g.
     * "2.50MB".
     */
    public static String getFormatSize(long size) {
        String[] units = {"KB", "MB", "GB", "TB"};
        // Sizes under 1024 bytes stay in KB, e.g. 512 gives "0.50KB".
        double value = size / 1024.0;
        int i = 0;
        // Stops at TB, so anything larger shows as more than 1024TB. E.g. 2621440 gives 2560 KB,
        // then "2.50MB".
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[i]);
    }
}
