// Stands in for the FileDownloader library's DownloadFileInfo (org.heng.filedownloader): one
// downloaded file.
package org.heng.filedownloader;

import java.io.File;

public class DownloadFileInfo {

    private final File file;

    DownloadFileInfo(File file) {
        this.file = file;
    }

    public String getFileDir() {
        return file.getParent();
    }

    public String getFileName() {
        return file.getName();
    }

    public String getFilePath() {
        return file.getPath();
    }
}
