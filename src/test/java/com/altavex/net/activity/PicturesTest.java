/*
 * Tests the screens for picking, cropping and previewing pictures. A content provider registered
 * under the media store authority serves as the device's image store. Before each test three
 * 800x600 PNG files are written and inserted in the order a, b, c, and the provider lists them
 * newest first, so grid position 0 shows c.png. The first test picks past the limit, crops the
 * first pick and pages through a preview. The second test checks the refusal on an empty selection
 * and that a second tap removes a pick.
 */
package com.altavex.net.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.StandInTestBase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import static com.altavex.net.activity.ContactsActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PicturesTest extends StandInTestBase {

    /** The device's image store: rows inserted with a path, listed newest first. */
    public static class Images extends ContentProvider {
        /**
         * Paths in insertion order; query walks them backwards, so the newest insert is row 0.
         */
        private final List<String> paths = new ArrayList<String>();

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri, selection, arguments and sort order. Each row holds only the path, so
         * the caller's projection is expected to name a single column. With a, b, c inserted, the
         * rows come out c, b, a.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            for (int i = paths.size() - 1; i >= 0; i--) {
                rows.addRow(new Object[]{paths.get(i)});
            }
            return rows;
        }

        /**
         * Stores the DATA path and returns the uri with the new count appended, so the first
         * insert yields .../1 and the third .../3.
         */
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            return Uri.withAppendedPath(uri, String.valueOf(paths.size()));
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Gives each test a fresh folder for the image files, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Kept in insertion order, so photos.get(2) is c.png, the grid's first cell.
     */
    private final List<String> photos = new ArrayList<String>();

    @Before
    public void takePhotos() throws Exception {
        // Registering under MediaStore.AUTHORITY routes the screens' media queries and the inserts
        // below to Images.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            File file = folder.newFile(name);
            // Real PNG data is needed so BitmapFactory can read the cropped file's bounds later.
            ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", file);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getPath());
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            photos.add(file.getPath());
        }
    }

    @Test
    public void picksUpToTheLimitCropsOneAndPreviewsAList() {
        // as ChangeUserInfoActivity and the forms open it
        SelectPictureActivity pick = open(SelectPictureActivity.class, new Intent().putExtra("intent_max_num", 2));
        GridView grid = (GridView) pick.findViewById(R.id.picture_grid);
        assertEquals(3, grid.getCount());
        shadowOf(grid).performItemClick(0);
        shadowOf(grid).performItemClick(1);
        // The third tap goes past the limit of 2 passed in the intent, so it only shows a toast
        // and the count stays at 2/2.
        shadowOf(grid).performItemClick(2);
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("确定(2/2)", ((TextView) pick.findViewById(R.id.tv_public_send)).getText().toString());
        // The result keeps tap order: positions 0 and 1 are c.png and b.png, that is photos 2 and
        // 1.
        pick.findViewById(R.id.tv_public_send).performClick();
        @SuppressWarnings("unchecked")
        List<String> chosen = (List<String>) shadowOf(pick).getResultIntent().getSerializableExtra("intent_selected_picture");
        assertEquals(Arrays.asList(photos.get(2), photos.get(1)), chosen);

        // Crops the first pick; confirming returns the path of a new file under the same extra
        // key.
        CropImageActivity crop = open(CropImageActivity.class, new Intent().putExtra("image_url", chosen.get(0)));
        crop.findViewById(R.id.tv_public_send).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String cropped = shadowOf(crop).getResultIntent().getStringExtra("image_url");
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Decodes only the header, so the 400x200 size check reads the output's bounds without
        // loading its pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped, size);
        assertEquals(Arrays.asList(400, 200), Arrays.asList(size.outWidth, size.outHeight));

        // as the approval and notice screens open it for an attachment
        ImagePreviewActivity preview = open(ImagePreviewActivity.class, new Intent()
                .putExtra("extra_urls", photos.toArray(new String[0])).putExtra("EXTRA_POS", 1)
                .putExtra("extra_nickname", "b.png").putExtra("extra_uid", "1"));
        assertEquals("b.png", ((TextView) preview.findViewById(R.id.tv_public_title)).getText().toString());
        // The counter is one-based: position 1 of three shows 2/3.
        assertEquals("2/3", ((TextView) preview.findViewById(R.id.tv_public_send)).getText().toString());
        ViewPager pager = (ViewPager) preview.findViewById(R.id.preview_pager);
        assertEquals(1, pager.getCurrentItem());
        // Paging updates the counter, so position 2 shows 3/3.
        pager.setCurrentItem(2);
        assertEquals("3/3", ((TextView) preview.findViewById(R.id.tv_public_send)).getText().toString());
    }

    @Test
    public void refusesToReturnNoPictureAndUnpicksOnSecondTap() {
        SelectPictureActivity pick = open(SelectPictureActivity.class, new Intent().putExtra("intent_max_num", 1));
        // With nothing picked, confirming shows a toast and does not finish.
        pick.findViewById(R.id.tv_public_send).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        GridView grid = (GridView) pick.findViewById(R.id.picture_grid);
        shadowOf(grid).performItemClick(0);
        // The second tap on cell 0 removes that pick, so the tap on cell 1 stays within the limit
        // of 1.
        shadowOf(grid).performItemClick(0);
        shadowOf(grid).performItemClick(1);
        pick.findViewById(R.id.tv_public_send).performClick();
        assertTrue(pick.isFinishing());
        // Cell 1 is b.png, photos.get(1), given newest-first order.
        assertEquals(Collections.singletonList(photos.get(1)),
                shadowOf(pick).getResultIntent().getSerializableExtra("intent_selected_picture"));
    }
}
