/*
 * Loads map tile images from a local file cache or a URL and turns them into GL texture uploads
 * off the UI thread. Two worker threads, each with its own Looper, decode and flip images: one
 * handles batches of slices and posts each tile as it is ready, the other draws the undermost
 * tiles into one square bitmap. Both pass a pixel buffer to mainThreadHandler, which calls
 * createSliceTexture and redraws when it returns 0. Subclasses supply the URL and cache path for
 * each level and tile position.
 */
package com.zalmevex.mapview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapGLView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public abstract class MapBackgroundTexture {

    public abstract String getImageURL(int level, int xnum, int ynum);

    public abstract String getImageFilePath(int level, int xnum, int ynum);

    /**
     * A field initializer, so it binds to the Looper of the thread that builds this object;
     * construction must happen on a thread with a Looper, and every upload runs there. The payload
     * is [MapGLView, ImageInfo].
     */
    private Handler mainThreadHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            ArrayList<Object> objs = (ArrayList<Object>) msg.obj;
            MapGLView mapGLView = (MapGLView) objs.get(0);
            ImageInfo ii = (ImageInfo) objs.get(1);
            int result = mapGLView.createSliceTexture(ii.type,
                    ii.imageInfo.info,
                    GLES20.GL_TEXTURE_2D,
                    0,
                    GLES20.GL_RGBA,
                    ii.width,
                    ii.hetight,
                    0,
                    GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE,
                    ii.imageBuffer);
            if (result == 0) {
                mapGLView.drawFrame();
            }
            return false;
        }
    });

    /**
     * Set on the worker thread once its Looper is prepared; volatile so the polling loop in
     * refreshMainThread sees it.
     */
    private volatile Handler imageThreadHandler;

    /**
     * Both handlers may still be null when the constructor returns, which is why callers poll for
     * them.
     */
    public MapBackgroundTexture() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                imageThreadHandler = new Handler(new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        // Payload is [MapGLView, list of ImageMessage]. Tiles that cannot be read
                        // are skipped, and each loaded tile gets its own message.
                        ArrayList<Object> objs = (ArrayList<Object>) msg.obj;
                        MapGLView mapGLView = (MapGLView) objs.get(0);
                        ArrayList<ImageMessage> ims = (ArrayList<ImageMessage>) objs.get(1);
                        if (ims == null || ims.size() == 0)
                            return false;
                        for (int i = 0; i < ims.size(); i++) {
                            ImageMessage im = ims.get(i);
                            ImageInfo result = new ImageInfo();
                            result.imageInfo = im;
                            Bitmap bmp = getBitmap(im);
                            if (bmp != null) {
                                // Slice tiles go up as type 2, rescaled to a sliceImageSize
                                // square, so a 512x512 file becomes 256x256.
                                result.type = 2;
                                bmp = bitmapUpsideDonw(bmp, sliceImageSize);
                                result.imageBuffer = getImageTextureBuffer(bmp);
                                result.width = bmp.getWidth();
                                result.hetight = bmp.getHeight();
                                ArrayList<Object> obs = new ArrayList<Object>();
                                obs.add(mapGLView);
                                obs.add(result);
                                mainThreadHandler.sendMessage(mainThreadHandler.obtainMessage(
                                        0,
                                        obs));
                            }
                        }
                        return false;
                    }
                });
                Looper.loop();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                createUnderMostHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Payload is [MapGLView, needs, messages, size]; needs and messages share
                        // indexes because createUnderMostTexture adds them in pairs.
                        ArrayList<Object> objs = (ArrayList<Object>) msg.obj;
                        MapGLView mapGLView = (MapGLView) objs.get(0);
                        ArrayList<MapController.UndermostImageNeed> uins =
                                (ArrayList<MapController.UndermostImageNeed>) objs.get(1);
                        ArrayList<ImageMessage> ims = (ArrayList<ImageMessage>) objs.get(2);
                        int size = (int) objs.get(3);
                        float fsize = (float) size;
                        ImageInfo ii = new ImageInfo();
                        ii.type = 0;
                        // Starts transparent; tiles that fail to load leave their area empty, and
                        // the composite is posted even if none loaded.
                        Bitmap membmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                        ii.imageInfo = new ImageMessage();
                        Canvas ca = new Canvas(membmp);

                        for (int i = 0; i < ims.size(); i++) {
                            ImageMessage im = ims.get(i);
                            MapController.UndermostImageNeed uin = uins.get(i);
                            Bitmap bmp = getBitmap(im);
                            if (bmp != null) {
                                bmp = bitmapUpsideDonw(bmp, bmp.getWidth());
                                // Each tile fills the fraction of the canvas set by its
                                // coordinates: with size 512, fromXCoord 0.5 and toXCoord 1.0 span
                                // x 256 to 512.
                                ca.drawBitmap(bmp,
                                        null,
                                        new RectF(uin.fromXCoord * fsize,
                                                uin.fromYCoord * fsize,
                                                uin.toXCoord * fsize,
                                                uin.toYCoord * fsize),
                                        null);
                            }
                        }
                        ii.imageBuffer = getImageTextureBuffer(membmp);
                        ii.width = membmp.getWidth();
                        ii.hetight = membmp.getHeight();

                        ArrayList<Object> obs = new ArrayList<Object>();
                        obs.add(mapGLView);
                        obs.add(ii);
                        mainThreadHandler.sendMessage(mainThreadHandler.obtainMessage(
                                0,
                                obs));
                        return false;
                    }
                });
                Looper.loop();
            }
        }).start();

    }

    private volatile Handler createUnderMostHandler;

    /**
     * Quits both worker Loopers so their threads can end.
     */
    @Override
    protected void finalize() throws Throwable {
        imageThreadHandler.getLooper().quit();
        createUnderMostHandler.getLooper().quit();
        super.finalize();
    }

    boolean createUnderMostTexture(final MapGLView mapGLView,
                                   final MapController mapController,
                                   int size) {
        boolean result = false;
        // Polls in 10 ms steps until the worker has made its handler; this wait comes before the
        // argument checks.
        while (createUnderMostHandler == null) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        MapController.MapCalculator map = mapController.map;
        if (map.underMostImages.size() == 0 || map.underMostVertext == null) {
            return false;
        }
        if (size <= 0) {
            return false;
        }
        ArrayList<MapController.UndermostImageNeed> undermostneeds =
                new ArrayList<MapController.UndermostImageNeed>();
        ArrayList<ImageMessage> imgms = new ArrayList<ImageMessage>();
        for (int i = 0; i < map.underMostImages.size(); i++) {
            MapController.UndermostImageNeed uin = map.underMostImages.get(i);
            ImageMessage im = new ImageMessage();
            im.imageURL = getImageURL(uin.level, uin.x, uin.y);
            im.imagePath = getImageFilePath(uin.level, uin.x, uin.y);
            // Tiles lacking either a URL or a cache path are left out of the composite.
            if (im.imageURL != null && im.imagePath != null) {
                undermostneeds.add(uin);
                imgms.add(im);
            }
        }
        if (imgms.size() == 0) {
            return false;
        }
        ArrayList<Object> objs = new ArrayList<Object>();
        objs.add(mapGLView);
        objs.add(undermostneeds);
        objs.add(imgms);
        objs.add(size);
        // Drops a request still waiting in the queue, so only the newest tile set is drawn; one
        // already running still completes.
        createUnderMostHandler.removeMessages(0);
        createUnderMostHandler.sendMessage(createUnderMostHandler.obtainMessage(
                0,
                objs));

        // True means the request was queued; the texture is created later on mainThreadHandler's
        // thread.
        result = true;

        return result;
    }

    /**
     * Uploads synchronously on the calling thread as type 1 with no slice info. The flip recycles
     * bmp, so the caller must not use it afterwards. Returns true only when createSliceTexture
     * returns 0.
     */
    boolean createUnknowImage(final MapGLView mapGLView, final Bitmap bmp) {
        boolean result = false;
        if (bmp == null) {
            return result;
        }
        int rs = mapGLView.createSliceTexture(1,
                null,
                GLES20.GL_TEXTURE_2D,
                0,
                GLES20.GL_RGBA,
                sliceImageSize,
                sliceImageSize,
                0,
                GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE,
                getImageTextureBuffer(bitmapUpsideDonw(bmp, sliceImageSize)));
        if (rs == 0) {
            mapGLView.drawFrame();
            result = true;
        }
        return result;
    }

    /**
     * Waits for the slice worker's handler, then sends every slice from refreshMapTexture as one
     * batch; an empty list sends nothing.
     */
    void refreshMainThread(final MapGLView mapGLView) {
        while (imageThreadHandler == null) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        ArrayList<MapGLView.SliceImageInfo> infos =
                mapGLView.refreshMapTexture();

        if (infos.size() == 0) {
            return;
        } else {
            ArrayList<ImageMessage> ims = new ArrayList<ImageMessage>();
            for (int i = 0; i < infos.size(); i++) {
                MapGLView.SliceImageInfo info = infos.get(i);
                ImageMessage im = new ImageMessage();
                im.info = info;
                im.imagePath = getImageFilePath(info.level, info.x, info.y);
                im.imageURL = getImageURL(info.level, info.x, info.y);
                ims.add(im);
            }
            ArrayList<Object> objs = new ArrayList<Object>();
            objs.add(mapGLView);
            objs.add(ims);
            imageThreadHandler.sendMessage(imageThreadHandler.obtainMessage(
                    0,
                    objs));
        }
    }

    private Bitmap getBitmap(ImageMessage im) {
        Bitmap bmp = null;
        try {
            // A decodable file at imagePath is used as is; otherwise the URL is streamed into that
            // path in 1 KB chunks and the file is decoded again. Any exception is printed and null
            // comes back.
            bmp = BitmapFactory.decodeFile(im.imagePath);
            if (bmp == null) {
                OutputStream os = new FileOutputStream(new File(im.imagePath));
                try {
                    InputStream is = new URL(im.imageURL).openStream();
                    try {
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = is.read(buf)) > 0) {
                            os.write(buf, 0, len);
                        }
                    } finally {
                        is.close();
                    }
                } finally {
                    os.close();
                }
                bmp = BitmapFactory.decodeFile(im.imagePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Edge length in pixels of each slice texture and of the unknown image.
     */
    private static final int sliceImageSize = 256;

    /**
     * Returns a new size x size ARGB_8888 bitmap with bmp scaled to fit and mirrored top to
     * bottom, and recycles bmp. scale(1, -1) flips the y axis, so the rectangle from y -size to 0
     * lands on rows size to 0; at size 256, source row 0 ends on row 255.
     */
    private Bitmap bitmapUpsideDonw(Bitmap bmp, int size) {
        Bitmap bmpt = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas ca = new Canvas(bmpt);
        ca.scale(1, -1);
        ca.drawBitmap(bmp, null, new Rect(0, -size, size, 0), null);
        bmp.recycle();
        return bmpt;
    }

    /**
     * Only ARGB_8888 bitmaps give a buffer; other configs return null. The direct buffer uses
     * native byte order and goes back to position 0 after the copy, so the upload reads from the
     * first pixel. Its capacity is width x height x 32 bytes, 2,097,152 for a 256 x 256 tile.
     */
    private ByteBuffer getImageTextureBuffer(Bitmap bmp) {
        ByteBuffer bb = null;
        if (bmp != null) {
            Bitmap.Config cg = bmp.getConfig();
            if (cg == Bitmap.Config.ARGB_8888) {
                int i = bmp.getWidth() * bmp.getHeight() * 32;
                bb = ByteBuffer.allocateDirect(i);
                bb.order(ByteOrder.nativeOrder());
                bb.position(0);
                bmp.copyPixelsToBuffer(bb);
                bb.position(0);

            }
        }
        return bb;
    }

    /**
     * One image request: download URL, cache path, and for slices the tile it fills; info stays
     * null for the composite.
     */
    private static class ImageMessage {
        String imageURL;
        String imagePath;
        MapGLView.SliceImageInfo info;
    }

    /**
     * Upload sent to the main thread; type is passed to createSliceTexture as given, 0 for the
     * composite and 2 for slices.
     */
    private static class ImageInfo {
        int type;
        int width;
        int hetight;
        ByteBuffer imageBuffer;
        ImageMessage imageInfo;
    }

}
