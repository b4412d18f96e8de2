/*
 * Shows a three-option layout (camera, gallery, cancel) and turns the chosen picture into a file
 * path for the profile dialog. A camera tap first checks the CAMERA permission and asks for it if
 * needed, and both sources go through launch, which starts the other app and hides this dialog.
 * onActivityResult takes the camera's bitmap from the extras or decodes the gallery image
 * downsampled by read_scaled. It writes the bitmap with save_jpeg, passes the path to the fragment
 * tagged dialog_actualizar_perfil, and then dismisses itself whatever the outcome.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.lib.UtilsDegusta;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user take a new profile photo or pick one from the gallery. The picture is saved as a
 * JPEG of at most 1024 px in the cache and handed to the open ActualizarPerfilDialog, which
 * uploads it.
 */
public class ChoosePhotoPickerDialog extends DialogFragment {

    /**
     * The request codes must differ from each other, because onActivityResult and
     * onRequestPermissionsResult tell the answers apart by them alone.
     */
    private static final int REQUEST_CAMERA = 31;
    private static final int REQUEST_GALLERY = 32;
    private static final int REQUEST_CAMERA_PERMISSION = 33;
    /**
     * Only the gallery decode is bounded by this; the camera bitmap is saved at whatever size the
     * camera app returns.
     */
    private static final int MAX_SIDE = 1024;

    View main_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        main_view = inflater.inflate(R.layout.dialog_fragment_choose_photo_picker, container);
        // Removes the dialog's title bar so only the inflated layout shows.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        main_view.findViewById(R.id.tw_tomar_foto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        open_camera();
                    } else {
                        // Asking through the fragment sends the answer to this fragment's
                        // onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                }
            }
        });

        main_view.findViewById(R.id.tw_elegir_galeria).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {
                    // Any app that serves images can answer; it returns a content Uri that
                    // read_scaled opens twice.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    launch(intent, REQUEST_GALLERY);
                }
            }
        });

        main_view.findViewById(R.id.tw_cancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        return main_view;
    }

    private void open_camera() {
        // No EXTRA_OUTPUT is given, so the camera app returns its picture as a bitmap in the
        // "data" extra, which onActivityResult reads.
        launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    /**
     * The dialog is hidden, not closed, while the other app is open, so the result comes back
     * here.
     */
    private void launch(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
            // The dialog is hidden only after the start succeeded, so on failure it stays visible
            // behind the message.
            if (getDialog() != null) getDialog().hide();
        } catch (ActivityNotFoundException e) {
            UtilsDegusta.show_accept_msg(getActivity(), "No hay una aplicación para esta acción.");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or cancelled request (empty grantResults) does nothing, and the user can tap
        // again.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            open_camera();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // path stays null on cancel, on missing data, and when decoding or saving fails.
        String path = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            Bitmap bitmap = null;
            if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
                bitmap = (Bitmap) data.getExtras().get("data");
            } else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
                bitmap = read_scaled(data.getData());
            }
            if (bitmap != null) path = save_jpeg(bitmap);
        }

        if (path != null) {
            // The path is delivered only if the profile dialog is still registered under this tag
            // in the same fragment manager; otherwise the file is written and left unused.
            Fragment fragment = getParentFragmentManager().findFragmentByTag("dialog_actualizar_perfil");
            if (fragment instanceof ActualizarPerfilDialog) {
                ((ActualizarPerfilDialog) fragment).subir_perfil_photo(path);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // Reached only when the picker returned OK but nothing usable came of it; a cancel
            // closes silently.
            UtilsDegusta.show_accept_msg(getActivity(), "No se pudo procesar la foto seleccionada.");
        }
        // The dialog was only hidden by launch, so it must be closed here on every path.
        dismissAllowingStateLoss();
    }

    private Bitmap read_scaled(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // This pass reads only the image size without allocating pixels; it uses up the
            // stream, so the stream is opened again below.
            bounds.inJustDecodeBounds = true;
            InputStream in = getActivity().getContentResolver().openInputStream(uri);
            if (in == null) return null;
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            // Halves the size until the longer side fits in MAX_SIDE.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Example: for 4000x3000, 4000/1 and 4000/2 exceed 1024 but 4000/4 = 1000 does not, so
            // inSampleSize is 4 and the decode gives about 1000x750. If the bounds could not be
            // read, outWidth is -1 and the loop does not run.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            in = getActivity().getContentResolver().openInputStream(uri);
            if (in == null) return null;
            // Returns null for data that cannot be decoded, which leads to the failure message.
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String save_jpeg(Bitmap bitmap) {
        // The fixed name means each new photo overwrites the previous one in the cache directory.
        File file = new File(getActivity().getCacheDir(), "foto_perfil.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; a failed compress gives null, so no partial file is handed on.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The stream is already closed by try-with-resources here, so the file is complete when
        // its path is returned.
        return file.getAbsolutePath();
    }
}
