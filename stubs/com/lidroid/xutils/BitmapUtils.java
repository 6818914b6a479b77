// Stands in for xUtils 2's com.lidroid.xutils.BitmapUtils, loading through Glide.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

public class BitmapUtils {

    private final Context context;
    private int loadingImage;
    private int loadFailedImage;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    /** The cache path is not used: Glide keeps its own cache. */
    public BitmapUtils(Context context, String diskCachePath) {
        this(context);
    }

    /** Glide keeps its own disk cache, so this changes nothing. */
    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        return this;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        return this;
    }

    public void display(ImageView view, String url) {
        DrawableRequestBuilder<String> request = Glide.with(context).load(url);
        if (loadingImage != 0) {
            request = request.placeholder(loadingImage);
        }
        if (loadFailedImage != 0) {
            request = request.error(loadFailedImage);
        }
        request.into(view);
    }
}
