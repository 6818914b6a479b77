/*
 * Copies a file from the app's assets to a path on disk in 8 KB chunks.
 */
package com.altavex.net.pdf;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /** Copies the app asset assetName to the file destinationPath. */
    public static void copyAsset(Context context, String assetName, String destinationPath) throws IOException {
        // try-with-resources closes both streams even when a read or write throws, and the
        // destination file is overwritten.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(destinationPath)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        }
    }
}
