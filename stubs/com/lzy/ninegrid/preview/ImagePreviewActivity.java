// Stand-in for lzy's NineGridView preview screen (com.lzy.ninegrid.preview.ImagePreviewActivity):
// shows the big picture of the item it is opened at (extras IMAGE_INFO, CURRENT_ITEM).
package com.lzy.ninegrid.preview;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;

import java.util.List;

public class ImagePreviewActivity extends Activity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        setContentView(image);
        List<ImageInfo> infos = (List<ImageInfo>) getIntent().getSerializableExtra("IMAGE_INFO");
        String url = infos.get(getIntent().getIntExtra("CURRENT_ITEM", 0)).getBigImageUrl();
        NineGridView.getImageLoader().onDisplayImage(this, image, url);
    }
}
