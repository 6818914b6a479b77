/*
 * Runs the camera preview into a SurfaceHolder and feeds its frames to a ZXing QR reader. start
 * opens the camera and begins the preview, with this object as the frame callback. A frame that
 * arrives while no decode is running goes to a background AsyncTask, and frames that arrive during
 * a decode are dropped. The first successful decode calls stop and then the callback, so the text
 * is delivered once.
 */
package com.altavex.net.zxing;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.view.SurfaceHolder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the camera's preview and decodes its frames as QR codes, one frame at a time off the main
 * thread, until one reads; then the camera is released and the callback gets the text.
 */
public class QRScanner implements Camera.PreviewCallback {

    public interface Callback {
        void onDecoded(String text);
    }

    private final OpenCameraInterface opener = new DefaultOpenCameraInterface();
    /**
     * THREAD_POOL_EXECUTOR instead of the default serial executor; the decoding flag still keeps
     * one decode running at a time.
     */
    private final AsyncTaskExecInterface exec = new AsyncTaskExecInterface() {
        @Override
        public <T> void execute(AsyncTask<T, ?, ?> task, T... args) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
        }
    };
    private final Callback callback;
    private Camera camera;
    private boolean decoding;

    public QRScanner(Callback callback) {
        this.callback = callback;
    }

    public void start(SurfaceHolder holder) throws IOException {
        camera = opener.open();
        camera.setPreviewDisplay(holder);
        // The callback is set before startPreview so the first frames already reach
        // onPreviewFrame.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    public void stop() {
        if (camera != null) {
            // Clearing the callback before release stops frames arriving for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (decoding) {
            return;
        }
        decoding = true;
        final Camera.Size size = cam.getParameters().getPreviewSize();
        exec.execute(new AsyncTask<byte[], Void, String>() {
            @Override
            protected String doInBackground(byte[]... frame) {
                return decode(frame[0], size.width, size.height);
            }

            @Override
            protected void onPostExecute(String text) {
                decoding = false;
                // camera is null once stop has run, so a decode that finishes after that does not
                // call back.
                if (text != null && camera != null) {
                    stop();
                    callback.onDecoded(text);
                }
            }
        }, data);
    }

    /** The text of the QR code in a preview frame (its luminance plane comes first), or null. */
    private static String decode(byte[] frame, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
