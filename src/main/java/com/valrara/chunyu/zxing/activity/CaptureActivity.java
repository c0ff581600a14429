/*
 * Opens the back camera in onResume and releases it in onPause. The preview starts only once both
 * the camera and a sized surface exist; whichever arrives last calls startPreview. Each one-shot
 * preview frame is wrapped as luminance data for a QRCodeReader. A failed read re-arms the
 * one-shot callback, and a successful one finishes the activity.
 */
package com.valrara.chunyu.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.support.libs.utils.ToastUtils;
import com.valrara.chunyu.R;

import java.io.IOException;

/**
 * 二维码扫描: camera preview frames (NV21) are decoded one at a time; the first QR code read is
 * returned as the String extra "result" with RESULT_OK.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private Camera.Size previewSize;
    private SurfaceHolder surfaceHolder;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_capture_layout);
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open returns null on a device without a back-facing camera and throws if the
            // camera is in use. Both cases end the screen.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            ToastUtils.show(this, "无法打开相机");
            finish();
            return;
        }
        // Turns the sensor image upright for the portrait lock. The frames passed to
        // onPreviewFrame keep the sensor's orientation.
        camera.setDisplayOrientation(90);
        // Frames arrive at this size, which onPreviewFrame needs to read them.
        previewSize = camera.getParameters().getPreviewSize();
        // The frame callback is asked for here; frames flow once the preview has a surface.
        camera.setOneShotPreviewCallback(this);
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The camera is released on every pause so that other apps can open it; onResume opens
            // it again.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            // Stopping first lets surfaceChanged restart the preview on a resized surface.
            camera.stopPreview();
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Reads only the first width×height bytes, the Y plane of NV21, with the full frame as the
        // crop and no mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width,
                previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
        } catch (ReaderException e) {
            // No readable code in this frame: ask for the next one.
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Kept for onResume, which may run after the surface already exists.
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that a later onResume does not start a preview on a destroyed surface.
        surfaceHolder = null;
    }
}
