/*
 * Lets the user crop an image and hands the cropped copy back to the calling screen. The source
 * path comes from the "image_url" intent extra. The image is decoded, turned upright by its EXIF
 * orientation, and shown in the crop view. Tapping the send text saves the crop to a file and
 * returns that file's path under the same "image_url" key with RESULT_OK.
 */
package com.altavex.net.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.util.DensityUtils;
import com.altavex.net.util.Util;
import com.altavex.net.widget.cropimage.CropImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;

@ContentView(R.layout.activity_cropimage)
public class CropImageActivity2 extends BaseActivity {

    @ViewInject(R.id.iv_public_back)
    private ImageView mBack;        // 返回
    @ViewInject(R.id.tv_public_title)
    private TextView mTitle;        // 标题
    @ViewInject(R.id.tv_public_send)
    private TextView mSend;         // 完成
    @ViewInject(R.id.cropimage)
    private CropImageView mCropImageView;
    
    /**
     * Decodes the file and, when its EXIF orientation asks for a quarter, half or three-quarter
     * turn, returns a rotated copy so the image appears upright. Any other orientation value
     * leaves the bitmap as decoded.
     */
    private Bitmap loadBitmap(String imgpath) {  
        ExifInterface exif = null;  
          
        // If the EXIF header cannot be read, exif stays null and the image is returned unrotated
        // rather than failing.
        try {  
            exif = new ExifInterface(imgpath);  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
          
        Bitmap bitmap = BitmapFactory.decodeFile(imgpath);  
          
        int degree = 0;
        if(exif != null) {  
            // 读取图片中相机方向信息  
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);  
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				degree = 0;
				break;
			}
        }
  
        if (degree != 0) {  
            // 旋转图片  
              
            Matrix m = new Matrix();  
            m.postRotate(degree);  
            // A 90 or 270 degree turn swaps the sides, so a 4000x3000 photo tagged ROTATE_90
            // becomes 3000x4000.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), m, true);// 创建新的图片  
        }  
        return bitmap;  
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the injected views are touched below, or those fields are still null.
        ViewUtils.inject(this);
        
        mSend.setVisibility(View.VISIBLE);
        mSend.setText("完成");
        mTitle.setText("裁剪");
        
        initData();
    }
    
    @SuppressWarnings("deprecation")
	private void initData() {
    	String url = getIntent().getStringExtra("image_url");
    	String imagePath = url;
    	Bitmap bmp = loadBitmap(imagePath);
		Drawable d = new BitmapDrawable(bmp);
		
		int w = DensityUtils.dp2px(this, 100);
		int h = DensityUtils.dp2px(this, 200);
			mCropImageView.setDrawable(d, 400, 200);
    }

    @OnClick(R.id.iv_public_back)
    private void onBackClick(View v) {
        // Finishing without setResult leaves the caller with Android's default RESULT_CANCELED.
        finish();
    }
    
    @OnClick(R.id.tv_public_send)
    private void onSendClick(View v) {
    	Bitmap bitmap = mCropImageView.getCropImage();
		// The caller receives a file path, not the bitmap, because the result travels through an
		// Intent extra.
		String imagePath = Util.bitmapToFile(this, bitmap);
		Intent intent = new Intent();
		intent.putExtra("image_url", imagePath);
		setResult(RESULT_OK, intent);
		finish();
    }
}
