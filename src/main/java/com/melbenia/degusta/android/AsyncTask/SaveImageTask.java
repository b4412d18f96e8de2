/*
 * Turns a captured camera Image into a rotated JPEG file in the background, then tells the app by
 * broadcast that the photo is ready. The Image is decoded either as raw RGBA pixels or as JPEG
 * bytes, rotated by the given angle, compressed into the target file and closed once writing ends.
 * onPostExecute broadcasts only when the write returned its success marker.
 */
package com.melbenia.degusta.android.AsyncTask;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.util.Log;

import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class SaveImageTask extends DgAsyncRX {
    private Image mImage;
    private final File mFile;
    /**
     * Chooses the decoding: true treats plane 0 as raw pixels, false as encoded JPEG bytes.
     */
    private boolean weird_format;
    int mCurrentOrientationDegree;
    Context context;

    public SaveImageTask(Context context, Image image, File file, boolean weird_format, int mCurrentOrientationDegree) {
        mImage = image;
        mFile = file;
        this.weird_format = weird_format;
        this.mCurrentOrientationDegree = mCurrentOrientationDegree;
        this.context = context;
    }

    private Bitmap toBitmapRGBA2(Image mImage) {
        ByteBuffer buffer = mImage.getPlanes()[0].getBuffer();

        Bitmap bitmap = Bitmap.createBitmap(mImage.getWidth(), mImage.getHeight(), Bitmap.Config.ARGB_8888);
        // copyPixelsFromBuffer reads from the buffer's current position, so rewinding makes the
        // copy start at byte 0.
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    private Bitmap toBitmapJPEG(Image image) {
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        // Uses the buffer's full capacity, so every byte of plane 0 is handed to the decoder.
        int size = buffer.capacity();
        byte[] bytes = new byte[size];
        buffer.get(bytes);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            Bitmap myBitmap;
            if (weird_format)
                myBitmap = UtilsDegusta.rotateBitmapAngle(toBitmapRGBA2(mImage), mCurrentOrientationDegree);
            else
                myBitmap = UtilsDegusta.rotateBitmapAngle(toBitmapJPEG(mImage), mCurrentOrientationDegree);

            FileOutputStream output = null;
            try {
                output = new FileOutputStream(mFile);

                // Quality 90 on the 0 to 100 scale; the returned "true" only serves as a non-null
                // success marker.
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);

                return "true";
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                // Runs after the return above as well, so the Image is released whether the write
                // succeeded or threw.
                mImage.close();
                if (null != output) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result != null) {
            Log.v("foto_guardada", "true");
            Intent media_scanner_intent = new Intent("PreviewPlatoActivity.ACTION_SHOW_IMAGE");
            // Limits delivery to receivers in this app's own package.
            media_scanner_intent.setPackage(context.getPackageName());
            context.sendBroadcast(media_scanner_intent);
        } else {
            Log.v("foto_guardada", "false");
        }
    }
}
