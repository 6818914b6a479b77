// Stand-in for lzy's NineGridView (com.lzy.ninegrid): only its image loader is used, and nothing
// sets one, so the stand-in's loader is Glide, the app's image library.
package com.lzy.ninegrid;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class NineGridView {

    public interface ImageLoader {
        void onDisplayImage(Context context, ImageView imageView, String url);
    }

    private static final ImageLoader GLIDE = new ImageLoader() {
        @Override
        public void onDisplayImage(Context context, ImageView imageView, String url) {
            Glide.with(context).load(url).into(imageView);
        }
    };

    public static ImageLoader getImageLoader() {
        return GLIDE;
    }
}
