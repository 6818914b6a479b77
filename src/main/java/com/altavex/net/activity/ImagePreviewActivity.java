/*
 * Reads the URL array and builds a pager adapter that makes one ImageView per page only when the
 * pager asks for it, loading each URL through BitmapUtils. A page listener keeps the "page/count"
 * text in step with swipes. The start position and its counter are set once at the end of
 * onCreate.
 */
package com.altavex.net.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.util.Util;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Shows the images at extra_urls one page each, starting at EXTRA_POS, titled extra_nickname
 * (the name of the image tapped); the corner shows "page/count".
 */
@ContentView(R.layout.activity_image_preview)
public class ImagePreviewActivity extends BaseActivity {

    @ViewInject(R.id.tv_public_title)
    private TextView title;
    @ViewInject(R.id.tv_public_send)
    private TextView index;
    @ViewInject(R.id.preview_pager)
    private ViewPager pager;

    private String[] urls;
    private BitmapUtils bitmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        urls = getIntent().getStringArrayExtra("extra_urls");
        String name = getIntent().getStringExtra("extra_nickname");
        title.setText(name == null ? "图片预览" : name);
        // One BitmapUtils instance serves every page of this screen, built with talk_portrait as
        // its drawable argument.
        bitmapUtils = Util.getBitmapUtils(this, R.drawable.talk_portrait);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView itself, so identity is the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePreviewActivity.this);
                bitmapUtils.display(image, urls[position]);
                // The view is added at once; display fills it in when the bitmap is ready.
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The pager keeps only pages near the current one, and the pages it drops are
                // removed from the container here.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are 0-based and shown 1-based: position 2 of 5 images shows "3/5".
                index.setText((position + 1) + "/" + urls.length);
            }
        });
        int pos = getIntent().getIntExtra("EXTRA_POS", 0);
        pager.setCurrentItem(pos);
        // The counter is set by hand because selecting the page already showing, such as position
        // 0 at start, fires no onPageSelected.
        index.setText((pos + 1) + "/" + urls.length);
    }

    @OnClick(R.id.iv_public_back)
    private void onBackClick(View v) {
        finish();
    }
}
