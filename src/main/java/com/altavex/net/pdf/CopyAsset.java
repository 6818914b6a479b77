/*
 * Declares copying a named asset to a destination path, with a listener reporting success or
 * failure.
 */
package com.altavex.net.pdf;

public interface CopyAsset {

    public void copy(String assetName, String destinationPath);

    public static interface Listener {
        public void success(String src, String dest);

        public void failure(Exception e);
    }

}
