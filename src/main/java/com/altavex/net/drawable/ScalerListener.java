/*
 * Single callback that receives a new scale value whenever one is reported.
 */
package com.altavex.net.drawable;

public interface ScalerListener {
    public void onScaleChange(float scale);
}
