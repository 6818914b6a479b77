/*
 * A lazily created singleton that wraps Glide to load a URL into an ImageView with full disk
 * caching. The plain loaders use defaultpic while loading and on failure, and the Radius loaders
 * crop the image to a circle with user_img as the fallback. The overloads differ in what they pass
 * to Glide.with, which decides which lifecycle the request follows: a Fragment, the given Context,
 * or the application context when an Activity is passed.
 */
package com.github.lorsavan.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalmevex.commons.R;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class XutilsImageLoader {
    private static XutilsImageLoader instance;

    public static XutilsImageLoader getInstance() {
        if (instance == null) {
            synchronized (XutilsImageLoader.class) {
                if (instance == null) {
                    instance = new XutilsImageLoader();
                }
            }
        }
        return instance;
    }

    public void setIamageLoader(Context context, ImageView imageView, String urlPic) {
        // The same drawable is shown while loading and on failure, so a failed load leaves the
        // placeholder in place.
        Glide.with(context).load(urlPic).error(R.drawable.defaultpic).placeholder(R.drawable.defaultpic)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * The request is tied to the application context rather than the activity, so it is not
     * stopped with the activity's lifecycle.
     */
    public void setIamageLoader(Activity context, ImageView imageView, String urlPic) {
        Glide.with(context.getApplicationContext())
                .load(urlPic)
                .error(R.drawable.defaultpic)
                .placeholder(R.drawable.defaultpic)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    public void setIamageLoader(Fragment context, ImageView imageView, String urlPic) {
        Glide.with(context)
                .load(urlPic)
                .error(R.drawable.defaultpic)
                .placeholder(R.drawable.defaultpic)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Glide.with gets the application context, while CropCircleTransformation gets the activity
     * itself.
     */
    public void setRadiusIamageLoader(Activity context, ImageView imageView, String urlPic) {
        Glide.with(context.getApplicationContext())
                .load(urlPic)
                .bitmapTransform(new CropCircleTransformation(context))
                .error(R.drawable.user_img).placeholder(R.drawable.user_img)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Overload resolution uses the argument's static type: an argument typed as Activity picks the
     * overload above, and one typed as Context picks this one.
     */
    public void setRadiusIamageLoader(Context context, ImageView imageView, String urlPic) {
        Glide.with(context)
                .load(urlPic)
                .bitmapTransform(new CropCircleTransformation(context))
                .error(R.drawable.user_img).placeholder(R.drawable.user_img)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }
}
