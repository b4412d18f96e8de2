package com.melbenia.degusta.android.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.melbenia.degusta.android.lib.DrawingView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Live camera picture of SubirFotoActivity, in portrait at 4:3. A tap focuses on that spot; the
 * drawing view marks it until the focus settles.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {

    /**
     * Set to null by the activity when it releases the camera.
     */
    public Camera mCamera;
    private final View mCameraView;
    private final SurfaceHolder mHolder;
    private DrawingView drawingView;
    private boolean surfaceReady = false;
    private boolean previewRequested = false;

    public CameraPreview(Context context, Camera camera, View cameraView) {
        super(context);
        mCamera = camera;
        mCameraView = cameraView;
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    public void setListener(View.OnTouchListener listener) {
        setOnTouchListener(listener);
    }

    public void setDrawingView(DrawingView drawingView) {
        this.drawingView = drawingView;
    }

    /**
     * Sets up the camera and starts the picture as soon as the surface exists.
     */
    public void startCameraPreview() {
        if (mCamera == null) return;
        previewRequested = true;
        try {
            mCamera.setDisplayOrientation(90);
            Camera.Parameters params = mCamera.getParameters();
            Camera.Size size = pick_preview_size(params.getSupportedPreviewSizes());
            if (size != null) params.setPreviewSize(size.width, size.height);
            if (params.getSupportedFocusModes() != null
                    && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCamera.setParameters(params);
        } catch (RuntimeException e) {
            Log.w("camera_preview", "parameters", e);
        }
        if (surfaceReady) start_preview();
    }

    /**
     * The 4:3 size closest to the width of the camera area, or the first size.
     */
    private Camera.Size pick_preview_size(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) return null;
        int target = mCameraView != null && mCameraView.getWidth() > 0 ? mCameraView.getWidth() : 1080;
        Camera.Size best = null;
        for (Camera.Size s : sizes) {
            // Sizes are landscape; the picture shows rotated, so the short side spans the width.
            if (s.width * 3 != s.height * 4) continue;
            if (best == null || Math.abs(s.height - target) < Math.abs(best.height - target)) best = s;
        }
        return best != null ? best : sizes.get(0);
    }

    private void start_preview() {
        if (mCamera == null) return;
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.w("camera_preview", "start", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (previewRequested) start_preview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mHolder.getSurface() == null || mCamera == null) return;
        try {
            mCamera.stopPreview();
        } catch (RuntimeException e) {
            // preview was not running
        }
        start_preview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    /**
     * Focuses on the touched spot: a 100 px square mapped to the camera's -1000..1000 area.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN || mCamera == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        Rect touchRect = new Rect((int) (x - 50), (int) (y - 50), (int) (x + 50), (int) (y + 50));

        // The picture is turned 90 degrees: screen x runs along the camera's y axis and screen y
        // along its x axis.
        int camX = clamp((int) (y / getHeight() * 2000 - 1000));
        int camY = clamp((int) ((getWidth() - x) / getWidth() * 2000 - 1000));
        Rect focusRect = new Rect(clamp(camX - 100), clamp(camY - 100), clamp(camX + 100), clamp(camY + 100));

        try {
            Camera.Parameters params = mCamera.getParameters();
            if (params.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> areas = new ArrayList<>();
                areas.add(new Camera.Area(focusRect, 1000));
                params.setFocusAreas(areas);
                if (params.getSupportedFocusModes() != null
                        && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                mCamera.setParameters(params);
            }
            if (drawingView != null) {
                drawingView.setHaveTouch(true, touchRect);
            }
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // Camera callbacks come on the camera thread; the view is changed on its own.
                    if (drawingView != null) {
                        drawingView.post(new Runnable() {
                            @Override
                            public void run() {
                                drawingView.setHaveTouch(false, new Rect(0, 0, 0, 0));
                            }
                        });
                    }
                }
            });
        } catch (RuntimeException e) {
            Log.w("camera_preview", "focus", e);
        }
        return true;
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }
}
