/*
 * Runs a camera capture screen on the legacy Camera API. onResume starts an AsyncTask whose
 * background step opens the camera on a dedicated HandlerThread and blocks until the open
 * finishes. Its main-thread step then attaches the CameraPreview, marks the preview running and
 * reapplies the flash setting. Accelerometer and magnetometer readings pick portrait or landscape,
 * which sets the JPEG rotation. A capture is saved under the public Pictures/Degusta folder and
 * handed to PreviewPlatoActivity, while the gallery button opens GalleryChooseActivity. mCamera,
 * mPreview and mPaused are shared across threads under the activity's monitor, and onPause
 * releases what onResume reopens.
 */
package com.melbenia.degusta.android.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.customviews.CameraPreview;
import com.melbenia.degusta.android.lib.DrawingView;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SubirFotoActivity extends DegustaBaseActivity {

    /**
     * Action listened for by the non-exported receiver registered in onCreate; receiving it
     * finishes this screen.
     */
    public static final String ACTION_CLOSE = "subir_foto.ACTION_CLOSE";
    private CloseReceiver closeReceiver;
    private Camera mCamera;
    private CameraPreview mPreview;
    private FrameLayout mPreviewParent;
    /**
     * True only from setPreviewRunning until releaseCameraAndPreview; take_picture and
     * set_picture_orientation do nothing while it is false.
     */
    boolean mPreviewRunning;
    /**
     * Written under the activity monitor in onPause and onResume; a camera open already queued on
     * the handler thread reads it under the same monitor and skips opening while paused.
     */
    private boolean mPaused;
    private View mCameraView;
    /**
     * Full path of the latest output file, set by getOutputMediaFile and passed on as the
     * file_name extra.
     */
    private String fileName;

    /**
     * Request codes let onRequestPermissionsResult resume either the capture or the gallery
     * action.
     */
    public final static int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 6;

    public final static int MY_PERMISSIONS_REQUEST_READ_STORAGE = 7;

    private CameraHandlerThread mThread = null;  //thread responsible for opening the camera
    AsyncCamera asyncCamera;

    /**
     * Flash mode last accepted by the camera; setPreviewRunning reapplies it to each newly opened
     * camera.
     */
    private boolean flash_status = false;

    DrawingView drawingView;

    /**
     * Created once in onCreate and reused; safeCameraOpenInView overwrites its height and top
     * margin every time the preview is attached.
     */
    FrameLayout.LayoutParams param_for_preview;

    /**
     * Holds either Portrait or Landscape; it selects the JPEG rotation and is sent on as the
     * orientation extra.
     */
    private String mCurrentOrientation = "Portrait";

    SensorManager sensorManager;

    Sensor accelerometer;
    Sensor magnetometer;

    SensorEventListener sensorEventListener;

    /**
     * Stays 0 when the intent has no extras or no such key.
     */
    int id_restaurant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subir_foto);

        baseCreate(savedInstanceState, "SubirFotoActivity");

        Bundle b = getIntent().getExtras();
        if (b != null) {
            id_restaurant = b.getInt("id_restaurant");
        }

        IntentFilter filter = new IntentFilter(ACTION_CLOSE);

        closeReceiver = new CloseReceiver();

        // Not exported, so only broadcasts from this app can close the screen; onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(this, closeReceiver,filter,ContextCompat.RECEIVER_NOT_EXPORTED);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        activeDisplayBack();

        crear_toolbar();

        set_status_bar_color(R.color.black_dg, true);

        // Sensors are only looked up here; the listener is registered in onResume and removed in
        // onPause and on back.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Buffers captured by the listener and reused on every event rather than reallocated.
        final float[] R_S = new float[9];
        final float[] I_S = new float[9];

        final float[] mGravity = new float[3];
        final float[] mGeomagnetic = new float[3];

        final float[] orientation = new float[3];

        sensorEventListener = new SensorEventListener() {

            // Becomes true once the other sensor's buffer holds a non-zero sample and then stays
            // true, so no rotation matrix is built from an all-zero start vector.
            boolean ready;

            public void onSensorChanged(SensorEvent event) {

                switch (event.sensor.getType()) {
                    case Sensor.TYPE_ACCELEROMETER:

                        for (int i = 0; i < 3; i++) {
                            mGravity[i] = event.values[i];
                        }

                        if (mGeomagnetic[0] != 0) {
                            ready = true;
                        }
                        break;

                    case Sensor.TYPE_MAGNETIC_FIELD:

                        for (int i = 0; i < 3; i++) {
                            mGeomagnetic[i] = event.values[i];
                        }

                        if (mGravity[2]!= 0) {
                            ready = true;
                        }
                        break;
                }

                if (!ready) {
                    return;
                }

                if (mGravity == null || mGeomagnetic == null) {
                    return;
                }

                // getRotationMatrix returns false when the readings give no usable rotation, for
                // example near free fall; the orientation is then left as it was.
                if (android.hardware.SensorManager.getRotationMatrix(R_S, I_S, mGravity, mGeomagnetic)) {

                    SensorManager.getOrientation(R_S, orientation);

                    float azimuth = (float) Math.toDegrees(orientation[0]);

                    float pitch = (float) Math.toDegrees(orientation[1]);

                    float roll = (float) Math.toDegrees(orientation[2]);

                    // Landscape when pitch is in [-45, 45) and roll is past 45 degrees either way.
                    // Example: pitch 10, roll 80 gives Landscape; pitch 10, roll 20 gives
                    // Portrait; pitch 60 gives Portrait whatever the roll.
                    if ((pitch >= -45 && pitch < 45 && roll >= 45) || (pitch >= -45 && pitch < 45 && roll < -45)) {
                        //landscape mode
                        if (!mCurrentOrientation.equals("Landscape")) {
                            mCurrentOrientation = "Landscape";
                        }
                    } else {
                        if (!mCurrentOrientation.equals("Portrait")) {
                            mCurrentOrientation = "Portrait";
                        }
                    }

                    // Runs on every usable event; it does nothing unless a camera preview is
                    // running.
                    set_picture_orientation();
                }
            }

            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };

        Button captureButton = findViewById(R.id.button_capture);

        captureButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acts only when UtilsDegusta.isFirstClick() returns true. From API 23
                        // storage is a runtime permission: capture runs now if granted, otherwise
                        // after onRequestPermissionsResult reports a grant; older versions capture
                        // directly.
                        if (UtilsDegusta.isFirstClick()) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                if (ContextCompat.checkSelfPermission(
                                        SubirFotoActivity.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        == PackageManager.PERMISSION_GRANTED) {

                                    take_picture();

                                } else {

                                    ActivityCompat.requestPermissions(SubirFotoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                                }
                            } else {

                                take_picture();
                            }
                        }
                    }
                }
        );

        View flash_btn = findViewById(R.id.button_flash);
        final ImageView flash_icon = findViewById(R.id.button_flash_icon);

        flash_btn.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {

                                             // Requests the opposite of flash_status; the icon
                                             // changes only when toggle_flash reports the camera
                                             // accepted the mode, so with no camera or no ON/OFF
                                             // support both icon and state stay unchanged.
                                             boolean flash_set = false;

                                             Bitmap bitmap = null;

                                             if (flash_status) {

                                                 flash_set = toggle_flash(false);

                                                 bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flash_off_btn);

                                             } else {

                                                 flash_set = toggle_flash(true);

                                                 bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flash_active_btn);

                                             }

                                             if (flash_set) {
                                                 flash_icon.setImageBitmap(bitmap);
                                             }

                                         }
                                     }
        );

        View gallery_button = findViewById(R.id.button_gallery);

        gallery_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same gate and permission flow as capture, but for read access and the gallery
                // screen.
                if (UtilsDegusta.isFirstClick()) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(
                                SubirFotoActivity.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {

                            open_gallery();

                        } else {

                            ActivityCompat.requestPermissions(SubirFotoActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_STORAGE);
                        }
                    } else {

                        open_gallery();
                    }
                }
            }
        });

        mFakePreview = findViewById(R.id.fake_preview);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // Height is set to the display width in pixels, e.g. 1080 on a 1080-pixel-wide display,
        // giving a view as tall as the screen is wide.
        mFakePreview.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width));

        mPreviewParent = findViewById(R.id.camera_preview);
        drawingView = findViewById(R.id.drawing_surface);

        mCameraView = findViewById(R.id.camera_preview);

        int preview_width = mCameraView.getWidth();

        // Height from the view's width at this point; the real value is recomputed when the
        // preview is attached.
        int width_aux = preview_width * 4 / 3;

        param_for_preview = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width_aux);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the first result is checked because each request asks for one permission; a denial
        // or a cancelled dialog with empty arrays does nothing.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    take_picture();
                }
                break;
            }

            case MY_PERMISSIONS_REQUEST_READ_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    open_gallery();

                }
                break;
            }
        }
    }

    public void crear_toolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar_degusta);

        Drawable drawable_close = getResources().getDrawable(R.drawable.close_popup_icon);
        mToolbar.setNavigationIcon(drawable_close);

        // The close icon behaves as back, which also stops the camera task and sensor listening.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Runs on an AsyncTask pool thread, never the main thread, because it blocks until the handler
     * thread has finished opening the camera. The handler thread is created once and reused across
     * resumes.
     */
    private void init_thread() {

        if (mThread == null) {
            mThread = new CameraHandlerThread();
        }

        // Holding mThread's monitor is what lets openCamera call wait(); any old camera is
        // released under the activity monitor first so the handler thread never opens a second one
        // on top of it.
        synchronized (mThread) {
            synchronized (this) {
                releaseCameraAndPreview();
            }
            mThread.openCamera();
        }

        // Short fixed pause on the pool thread before onPostExecute attaches the preview on the
        // main thread.
        SystemClock.sleep(100);
    }

    /**
     * Interrupts the handler thread so an open still queued there sees the flag and skips opening
     * the camera.
     */
    private void cancel_thread() {
        if (mThread != null) {
            mThread.interrupt();
        }
    }


    /**
     * Called on the main thread by AsyncCamera.onPostExecute; flash_status is reapplied because a
     * freshly opened camera starts from its own default parameters.
     */
    private void setPreviewRunning(){

        safeCameraOpenInView();

        mPreviewRunning = true;

        toggle_flash(flash_status);
    };

    /**
     * Attaches the camera preview to its parent view.
     */
    public boolean safeCameraOpenInView() {

        // Returns false and changes nothing when the camera or preview was not created, such as
        // when the open was skipped while paused or Camera.open failed.
        boolean qOpened = false;

        if(mCamera != null && mPreview != null) {
            qOpened = true;
        }

        if(qOpened){

            try{
                // A view can have only one parent, so it is detached before being re-added; an
                // IllegalStateException from the view calls is recorded instead of crashing.
                if(mPreview.getParent() != null){
                    ((ViewGroup) mPreview.getParent()).removeView(mPreview);
                }

                mPreviewParent.addView(mPreview);

                if(mPreview != null){

                    int preview_width = mCameraView.getWidth();
                    int preview_height = preview_width * 4 / 3; // aspect ratio 4:3
                    param_for_preview.height = preview_height;
                    // Centres the 4:3 preview vertically. Example: width 1080 gives height 1440
                    // and margin |720 - 540| = 180, so the preview is shifted up 180 pixels and
                    // its middle 1080 rows start at the parent's top.
                    int margin = Math.abs(preview_height/2 - preview_width/2);

                    param_for_preview.setMargins(0,-margin,0,0);

                    mPreview.setLayoutParams(param_for_preview);

                }

                Toolbar toolbar = findViewById(R.id.toolbar_degusta);

                // Keeps the toolbar drawn above the preview just added.
                toolbar.bringToFront();

            }catch(IllegalStateException e){

                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }

        }

        return qOpened;
    }

    public void open_gallery(){

        Intent intent = new Intent(actual_activity.getApplicationContext(), GalleryChooseActivity.class);

        intent.putExtra("id_restaurant", id_restaurant);

        startActivity(intent);
    }

    /**
     * Returns true only when a camera exists, it supports both OFF and ON flash modes, and
     * setParameters accepts the change; flash_status is updated only in that case.
     */
    public boolean toggle_flash(boolean on_off){

        boolean result = false;

        if( mCamera != null ) {

            Parameters params = mCamera.getParameters();

            List<String> supported_flash_modes = params.getSupportedFlashModes();

            //Preferred flash mode is present
            if (supported_flash_modes != null && supported_flash_modes.contains(Parameters.FLASH_MODE_OFF) && supported_flash_modes.contains(Parameters.FLASH_MODE_ON)) {

                params = mCamera.getParameters();

                boolean previous_flash_status = flash_status;

                if (on_off) { //on

                    params.setFlashMode(Parameters.FLASH_MODE_ON);
                    flash_status = true;

                } else {

                    params.setFlashMode(Parameters.FLASH_MODE_OFF);
                    flash_status = false;
                }

                try {
                    mCamera.setParameters(params);
                    result = true;
                } catch (Exception e) {
                    // A rejected setParameters rolls flash_status back so the stored state still
                    // matches the camera.
                    flash_status = previous_flash_status;
                    result = false;
                }
            }
        }

        return result;

    }

    /**
     * setRotation sets the rotation applied to the saved JPEG: 90 for portrait, 0 for landscape.
     * RuntimeExceptions from parameter calls are logged and recorded instead of crashing.
     */
    public void set_picture_orientation() {

        try {
            if(mCamera!=null && mPreviewRunning) {

                Camera.Parameters parameters = mCamera.getParameters();

                if (mCurrentOrientation.equals("Portrait")) {
                    parameters.setRotation(90);
                } else {
                    parameters.setRotation(0);
                }

                mCamera.setParameters(parameters);
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void take_picture(){

        // Ignored until the preview is running, so a tap while the camera is opening or after
        // pause does nothing.
        if(mCamera==null || mPreviewRunning == false){
            return;
        }

        try{
            // The shutter callback is empty and no raw callback is passed; only the JPEG data
            // reaches mPicture.
            mCamera.takePicture(shutterCallback, null, mPicture);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private View mFakePreview;

    /**
     * Camera.open() opens the first back-facing camera and returns null when there is none; open
     * failures are logged and recorded, so callers must handle a null result.
     */
    public static Camera getCameraInstance(){

        Camera c = null;

        try {

            c = Camera.open();

        } catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return c;
    }

    private ShutterCallback shutterCallback = new ShutterCallback() {
        public void onShutter() {

        }
    };

    private PictureCallback mPicture = new PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            // A null file means the Degusta folder could not be created; the user gets a toast and
            // stays on this screen.
            File pictureFile = getOutputMediaFile();
            if (pictureFile == null) {
                Toast.makeText(actual_activity, "No se pudo guardar la imagen", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                // The stream is closed in finally so a failed write still releases the file; any
                // IOException then shows the same toast and skips navigation.
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }

                // The saved file is registered through UtilsDegusta.addImageToGallery before the
                // next screen opens.
                UtilsDegusta.addImageToGallery(pictureFile, actual_activity);

                // fileName was set by the getOutputMediaFile call above, so it names this
                // capture's file.
                Intent intent = new Intent(actual_activity.getApplicationContext(), PreviewPlatoActivity.class);
                intent.putExtra("id_restaurant", id_restaurant);
                intent.putExtra("file_name", fileName);

                intent.putExtra("orientation", mCurrentOrientation);

                startActivity(intent);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(actual_activity, "No se pudo guardar la imagen", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(actual_activity, "No se pudo guardar la imagen", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();

        // Listening stops first so no orientation update touches the camera while it is being
        // released.
        sensorManager.unregisterListener(sensorEventListener);

        // mPaused is set inside the same monitor the handler thread uses, so a queued open either
        // finishes before this release or sees the flag and skips.
        synchronized (this) {
            mPaused = true;
            releaseCameraAndPreview();
            mPreviewParent.removeView(mPreview);
            mPreview = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        synchronized (this) {
            mPaused = false;
        }

        // The camera is reopened on every resume because onPause released it; the pool executor
        // keeps the blocking open off the main thread.
        asyncCamera = new AsyncCamera(SubirFotoActivity.this);
        asyncCamera.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");

        sensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(sensorEventListener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (asyncCamera!=null){

            // Cancelling with interrupt triggers onCancelled, which interrupts the handler thread;
            // the camera is then released and the handler thread quit.
            asyncCamera.cancel(true);
            asyncCamera = null;

        }

        releaseCameraAndPreview();

        if (mThread != null) {
            mThread.quit();
        }

        unregisterReceiver(closeReceiver);

    }

    @Override
    public void onBackPressed() {

        // Sensor listening and the camera task are stopped here only while a task is still
        // referenced.
        super.onBackPressed();

        if (asyncCamera != null) {

            sensorManager.unregisterListener(sensorEventListener);
            asyncCamera.cancel(true);
            asyncCamera = null;
        }
    }

    /**
     * Safe to call repeatedly: each step is guarded by a null check and mCamera is nulled after
     * release.
     */
    private void releaseCameraAndPreview() {
        if (mCamera != null) {
            Log.v("camera", "release");
            // Cleared first so capture and orientation updates stop before the camera is stopped
            // and released.
            mPreviewRunning = false;
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);

            if (mPreview != null) {
                SurfaceHolder mHolder = mPreview.getHolder();
                // Detaches CameraPreview as the surface holder's callback before release, so
                // surface events no longer reach this camera.
                mHolder.removeCallback(mPreview);
            }
            mCamera.release();
            mCamera = null;
        }

        if (mPreview != null) {
            mPreview.destroyDrawingCache();
            // The preview view may still be attached, so its own camera reference is cleared too.
            mPreview.mCamera = null;
        }
    }

    /**
     * Creates Pictures and then Pictures/Degusta when missing, returning null only if the Degusta
     * folder cannot be made.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        File mediaStorageDir2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Degusta");

        if (!mediaStorageDir2.exists()) {
            if (!mediaStorageDir2.mkdirs()) {
                Log.d("Camera Guide", "Required media storage does not exist");
                return null;
            }
        }

        // Names have one-second resolution as IMG_ plus date, underscore and time, so two captures
        // in the same second share a path and FileOutputStream overwrites the first.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        fileName = mediaStorageDir2.getPath() + File.separator + "IMG_" + timeStamp + ".jpg";
        return new File(fileName);

    }

    class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only ACTION_CLOSE is in the filter, so this check finishes the activity for that
            // action alone.
            if (action.equals(ACTION_CLOSE)) finish();

        }
    }

    /**
     * Single background Looper thread on which the camera is opened. Its constructor starts the
     * thread before building the Handler, because getLooper waits for a started thread.
     */
    class CameraHandlerThread extends HandlerThread {

        Handler mHandler = null;

        CameraHandlerThread() {
            super("CameraHandlerThread");
            start();
            mHandler = new Handler(getLooper());
        }

        /**
         * synchronized because notify() requires this object's monitor, which the waiting caller
         * releases inside wait().
         */
        synchronized void notifyCameraOpened() {
            notify();
        }

        /**
         * The caller must already hold this thread object's monitor, as init_thread does. The
         * posted runnable calls notifyCameraOpened whether or not a camera was opened, so the
         * waiting caller is always woken.
         */
        void openCamera() {

            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    // Thread.interrupted() also clears the flag set by cancel_thread, so only the
                    // pending open is skipped and later opens proceed.
                    if(!Thread.interrupted()) {

                        synchronized (SubirFotoActivity.this) {
                            if (!mPaused) {

                                mCamera = getCameraInstance();

                                if(mCamera!=null) {

                                    mPreview = new CameraPreview(actual_activity, mCamera, mCameraView); //Create your preview view

                                    mPreview.setListener(mPreview);
                                    mPreview.setDrawingView(drawingView);
                                    mPreview.startCameraPreview();
                                }
                            }
                        }
                    }
                    notifyCameraOpened();
                }
            });

            try {
                wait();
            }


            catch (InterruptedException e) {
                Log.w("camera_thread", "wait was interrupted");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Holds the activity weakly so the task does not keep a destroyed activity alive; each step
     * does nothing when the reference has been cleared.
     */
    static class AsyncCamera extends AsyncTask<String, Integer, String> {

        WeakReference<SubirFotoActivity> weakactivity;

        AsyncCamera(SubirFotoActivity instance) {

            weakactivity = new WeakReference<>(instance);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a pool thread and blocks in init_thread until the camera open has been
         * attempted.
         */
        @Override
        protected String doInBackground(String... args) {

            SubirFotoActivity activity = weakactivity.get();

            if (activity != null) {

                activity.init_thread();

            }

            return null;
        }

        /**
         * Runs on the main thread after a successful background step, so the preview view is
         * attached from the UI thread.
         */
        @Override
        protected void onPostExecute(String result) {
            SubirFotoActivity activity = weakactivity.get();

            if (activity != null) {
                activity.setPreviewRunning();
            }
        }

        /**
         * Runs instead of onPostExecute after cancel, so the preview is not attached and the
         * pending open is interrupted.
         */
        @Override
        protected void onCancelled() {

            SubirFotoActivity activity = weakactivity.get();

            if (activity != null) {
                activity.cancel_thread();
            }
        }

    }
}
