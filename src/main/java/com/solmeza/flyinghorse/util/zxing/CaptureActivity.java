/*
 * Runs a code-scanning screen. Camera permission is checked or requested when events start, the
 * camera opens on resume and is released on pause, and the preview starts once both the camera and
 * the surface exist, whichever arrives second. Each preview frame is decoded in the camera
 * callback, and the first success closes the camera and finishes with the result.
 */
package com.solmeza.flyinghorse.util.zxing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.app.ActivityCompat;

import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseActivity;
import com.solmeza.flyinghorse.util.CommonTool;
import com.solmeza.flyinghorse.util.ToastTool;

import java.io.IOException;
import java.util.List;

/**
 * 扫码页：用 Camera 预览到 SurfaceView，每个预览帧（NV21）交给 zxing 解码；
 * 解出后以 resultCode 10000 返回 "scan_ret"（内容）和 "s_msgid"（把启动时的 s_msgid 原样带回，字符串）。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * 调用方按 resultCode（不是 requestCode）识别扫码结果
     */
    public static final int RESULT_SCAN = 10000;
    /**
     * Request code for the permission dialog, matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 0;

    private SurfaceHolder surfaceHolder;
    /**
     * Tracks whether the preview surface currently exists; openCamera and surfaceCreated each
     * check the other's state so the preview starts whichever comes last.
     */
    private boolean hasSurface = false;
    private Camera camera;
    /**
     * One reader is reused for every frame and reset after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected int setContentView() {
        return R.layout.activity_capture;
    }

    @Override
    protected void initView() {
        surfaceHolder = ((SurfaceView) findViewById(R.id.surface_view)).getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // 与其它页面一致：没有权限时，未拒绝过（b_camera 为 true）就申请，拒绝过就只提示去系统设置
        if (!CommonTool.selfPermissionGranted(this, Manifest.permission.CAMERA)) {
            if ((Boolean) UltimatePreferenceHelper.get("permission_camera", new String[]{"b_camera"}).get("b_camera")) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            } else {
                ToastTool.showToast(this, "您之前拒绝了打开摄像头权限，请前往系统设置开启");
                // Without permission the screen closes at once, since no frame could ever be
                // scanned.
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A grant stores true and opens the camera here, because the earlier openCamera
                // call returned early while permission was missing.
                UltimatePreferenceHelper.editPreference("permission_camera", new String[]{"b_camera"}, new Object[]{true});
                openCamera();
            } else {
                // A refusal stores false, so the next visit shows the settings hint instead of
                // asking again.
                UltimatePreferenceHelper.editPreference("permission_camera", new String[]{"b_camera"}, new Object[]{false});
                ToastTool.showToast(this, "没有摄像头权限，无法扫码");
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopened on every resume because onPause releases the camera.
        openCamera();
    }

    @Override
    protected void onPause() {
        // Released before super.onPause so the camera, which one client holds at a time, is free
        // while this screen is hidden.
        closeCamera();
        super.onPause();
    }

    /**
     * 有权限且未打开时打开相机并挂上预览回调；预览画面等 Surface 建好后再开始
     */
    private void openCamera() {
        // These guards make repeated calls harmless: an open camera, a finishing activity or a
        // missing permission each end the call with no change.
        if (camera != null || isFinishing() || !CommonTool.selfPermissionGranted(this, Manifest.permission.CAMERA))
            return;
        try {
            // Camera.open can throw when the camera is busy or unavailable, and returns null when
            // there is no back-facing camera; both cases lead to the same toast and exit.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            ToastTool.showToast(this, "无法打开摄像头");
            finish();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous autofocus is set only if the device lists it; otherwise the default focus
        // mode stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // 页面固定竖屏，后置摄像头的传感器是横装的
        camera.setDisplayOrientation(90);
        // The callback is attached before the preview starts, so the first frames are not missed.
        camera.setPreviewCallback(this);
        if (hasSurface) startPreview();
    }

    private void startPreview() {
        try {
            // An IOException from setPreviewDisplay means the surface cannot show the preview, so
            // the screen closes.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            ToastTool.showToast(this, "无法打开摄像头");
            finish();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is detached before stopping, so no frame reaches this activity once the
            // camera is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Clearing the field lets openCamera open the camera again on the next resume.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // If the camera opened before the surface existed, the preview starts here instead.
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // 预览尺寸用相机自己的，Surface 尺寸变化不影响取帧解码
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes a later openCamera wait for surfaceCreated instead of starting a
        // preview with no surface.
        hasSurface = false;
    }

    /**
     * 每个预览帧：NV21 的前 width*height 字节就是亮度平面，整帧交给 zxing 找码
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames can still arrive after finish has been called, and those are ignored.
        if (isFinishing()) return;
        Camera.Size size = cam.getParameters().getPreviewSize();
        // The crop is the whole frame from offset 0,0, and false means the image is not mirrored;
        // with a 1280x720 preview, the first 921600 bytes are read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // A success goes straight to onDecoded; the reset in finally runs whether or not this
            // frame held a code.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            onDecoded(result.getText());
        } catch (NotFoundException e) {
            // 这一帧里没有可识别的码，等下一帧
        } finally {
            reader.reset();
        }
    }

    private void onDecoded(String text) {
        // The camera is released first, so no further frames reach onPreviewFrame after a result.
        closeCamera();
        Bundle extras = getIntent().getExtras();
        Object msgId = extras == null ? null : extras.get("s_msgid");
        Intent intent = new Intent();
        intent.putExtra("scan_ret", text);
        // s_msgid may arrive as any type, so it is returned as text, and a missing one becomes an
        // empty string.
        intent.putExtra("s_msgid", msgId == null ? "" : String.valueOf(msgId));
        setResult(RESULT_SCAN, intent);
        finish();
    }
}
