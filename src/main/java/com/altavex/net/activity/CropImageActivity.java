package com.altavex.net.activity;

import com.altavex.net.R;
import com.lidroid.xutils.view.annotation.ContentView;

/**
 * The crop screen under the name its callers start (ChangeUserInfoActivity): image_url in, the
 * cropped file's path out under image_url. The work is CropImageActivity2's, which has that contract.
 */
@ContentView(R.layout.activity_cropimage)
public class CropImageActivity extends CropImageActivity2 {
}
