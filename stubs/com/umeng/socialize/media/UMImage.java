// Stands in for Umeng Social's com.umeng.socialize.media.UMImage: an image to share (the stand-in's
// share leaves it out).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public UMImage(Context context, Bitmap bitmap) {
    }
}
