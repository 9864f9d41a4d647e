/*
 * Reads a file's length and divides it by 1024 once for each step above bytes. For example,
 * 3145728 bytes with SIZETYPE_MB gives 3.0.
 */
package cn.alvarel.alvarel2cv3.utils;

import java.io.File;

/**
 * File sizes in a chosen unit: 1 bytes, 2 KB, 3 MB, 4 GB.
 */
public class FileSizeUtils {
    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;
    public static final int SIZETYPE_GB = 4;

    public static double getFileSize(String path, int sizeType) {
        // length is 0 for a missing file, so the result is then 0 in any unit.
        double size = new File(path).length();
        for (int i = SIZETYPE_B; i < sizeType; i++) {
            size /= 1024;
        }
        return size;
    }
}
