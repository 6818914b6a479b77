/*
 * Scans QR codes with the camera. The preview starts once the surface exists, either from
 * surfaceCreated or from onResume when the surface survived a pause. It stops in onPause and in
 * surfaceDestroyed. A decoded text in UUID form opens CaptureLoginActivity with that text; any
 * other text goes back to the caller as "result". Both cases close the scanner.
 */
package com.altavex.net.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.util.Const;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.zxing.QRScanner;

import java.io.IOException;

/**
 * 扫一扫: reads a QR code with the camera. A web-login code (a UUID) opens CaptureLoginActivity;
 * any other text goes back to the caller as "result".
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, QRScanner.Callback {

    /**
     * Matches the 8-4-4-4-12 hex-digit UUID form in either case. matches() needs the whole text to
     * fit, so a longer text that merely contains a UUID is not a login code.
     */
    private static final String LOGIN_CODE = "[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}";

    private final QRScanner scanner = new QRScanner(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((TextView) findViewById(R.id.tv_public_title)).setText("扫一扫");
        findViewById(R.id.tv_public_send).setVisibility(View.GONE);
        findViewById(R.id.iv_public_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            scanner.start(holder);
        } catch (IOException | RuntimeException e) {
            ToastUtils.show(this, "无法打开相机");
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        scanner.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        // When the surface is kept across a pause, surfaceCreated is not called again, so the
        // scanner is restarted here.
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            surfaceCreated(holder);
        }
    }

    @Override
    protected void onPause() {
        scanner.stop();
        super.onPause();
    }

    @Override
    public void onDecoded(String text) {
        if (text.matches(LOGIN_CODE)) {
            // No result is set on this path, so the caller receives RESULT_CANCELED.
            startActivity(new Intent(this, CaptureLoginActivity.class).putExtra(Const.USER_UUID, text));
        } else {
            setResult(RESULT_OK, new Intent().putExtra("result", text));
        }
        finish();
    }
}
