package com.altavex.net.pdf;

import android.graphics.Bitmap;

public interface BitmapContainer {

    /**
     * Clears the Bitmap container, removing all PDF page thumbnails
     */
    public void clear();


    /**
     * Remove the Bitmap from the container at position
     *
     * @param position
     */
    public void remove(int position);

    /**
     * Returns the Bitmap at the specified position
     *
     * @param position the index of the PDF page
     * @return Bitmap
     */
    public Bitmap get(int position);

}
