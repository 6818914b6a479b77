// Stands in for the FileDownloader library's FileUtil (org.heng.filedownloader.util).
package org.heng.filedownloader.util;

public class FileUtil {

    /** The part of a file name after its last dot ("" when it has none). */
    public static String getFileSuffix(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
