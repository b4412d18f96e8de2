/*
 * Shows the options for a feed photo: share, report as inappropriate, delete, download and block
 * the uploader. onCreate rebuilds the Picture from "json_model" and keeps its list index, and
 * onCreateView wires every button against that model and the hosting DegustaBaseActivity. Delete
 * and download appear only for a logged-in user when the picture's erasable value is above zero.
 * Block appears only for a logged-in user who is not the uploader. Deleting runs
 * DeletePictureTask, which on HTTP 200 tells the host list to drop the entry at the stored
 * position. Downloading loads a square bitmap through Picasso and passes it to the activity to be
 * saved.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.AsyncTask.BlockUserTask;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.FeedFotosActivity;
import com.melbenia.degusta.android.activity.MisFotosActivity;
import com.melbenia.degusta.android.activity.PerfilAjenoActivity;
import com.melbenia.degusta.android.activity.PerfilAjenoFotosActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsBlockUser;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Picture;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class OptionFeedPictureDialog extends DialogFragment {

    Picture model;
    /**
     * Index of the picture in the host's list, 0 when missing. DeletePictureTask passes it back so
     * the host removes the right row.
     */
    int position;
    DegustaBaseActivity activity;

    View main_view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            String json = getArguments().getString("json_model");
            model = new Gson().fromJson(json, Picture.class);
            position = getArguments().getInt("position",0);
        }
        activity = (DegustaBaseActivity) getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        main_view = inflater.inflate(R.layout.dialog_fragment_feed_picture_options, container);
        // Drops the title bar before the dialog window receives its content, as requestFeature
        // requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Button btn_compartir = (Button) main_view.findViewById(R.id.btn_compartir);
        btn_compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(UtilsDegusta.isFirstClick()){
                    // Shares first and then closes this dialog. dismiss is skipped when the click
                    // check fails.
                    general_share(model);
                    dismiss();
                }
            }
        });

        Button btn_inapropiada = (Button) main_view.findViewById(R.id.btn_inapropiada);
        btn_inapropiada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(UtilsDegusta.isFirstClick()){
                    // The report dialog gets only the picture id, under "id_object".
                    InapropiadaDialog dialog = new InapropiadaDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id_object",model.getId());
                    dialog.setArguments(bundle);
                    // The report dialog is added to the activity's fragment manager, and this
                    // dialog stays open. commitAllowingStateLoss does not throw if the activity's
                    // state has already been saved, but the transaction can then be lost on
                    // restore.
                    getActivity().getSupportFragmentManager().beginTransaction().add(dialog,"dialog_inapropiada").commitAllowingStateLoss();
                }
            }
        });

        Button btn_borrar = (Button) main_view.findViewById(R.id.btn_borrar);
        Button btn_descargar = (Button) main_view.findViewById(R.id.btn_descargar);
        Button btn_block = (Button) main_view.findViewById(R.id.btn_block);

        activity.init_session();
        if(activity.getSessionDg().isLoggedIn()){
            // A positive erasable value enables both delete and download. Zero or below hides
            // both.
            if(model.getErasable()>0){
                btn_borrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Asks for confirmation first. The "NO" button has a null listener, so it
                        // just closes the prompt.
                        AlertDialog dialog = new AlertDialog.Builder(activity)
                                .setTitle("Degusta")
                                .setMessage("¿Desea eliminar la imagen?")
                                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(UtilsDegusta.isFirstClick()){
                                            // The task holds the activity, not this fragment, so
                                            // dismissing right after starting it does not cut off
                                            // the result.
                                            new DeletePictureTask(model.getId(), model, position, activity).execute("");
                                            dismiss();
                                        }
                                    }
                                })
                                .setNegativeButton("NO", null)
                                .show();
                    }
                });
                btn_borrar.setVisibility(View.VISIBLE);
            }else{
                btn_borrar.setVisibility(View.GONE);
            }
        }else{
            btn_borrar.setVisibility(View.GONE);
        }

        activity.init_session();
        if(activity.getSessionDg().isLoggedIn()){
            if(model.getErasable()>0){
                btn_descargar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(UtilsDegusta.isFirstClick()){
                            // This dialog closes before the load starts. The loading dialog
                            // belongs to the activity, so it outlives this fragment.
                            dismiss();
                            UtilsDegusta.show_loading_dialog(activity, "Descargando...");
                            Target target = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    // Model and bitmap are stored on the activity before saving,
                                    // so it still has them after this callback returns.
                                    activity.setPicture_model_download(model);
                                    activity.setPicture_to_download(bitmap);
                                    int result = activity.save_image_in_device(bitmap, model, false);
                                    // Result 0 means saved: the loader is hidden and a
                                    // confirmation is shown. Result 1 neither hides the loader nor
                                    // shows a toast here. Any other value hides the loader and
                                    // reports an error.
                                    switch (result){
                                        case 0:
                                            UtilsDegusta.hide_loading_dialog();
                                            // AQUI MUESTRO TOAST DE IMAGEN GUARDADA
                                            UtilsDegusta.showToast(activity, "Foto guardada.");
                                            break;
                                        case 1:
                                            break;
                                        default:
                                            UtilsDegusta.hide_loading_dialog();
                                            UtilsDegusta.showToast(activity, "Error en descarga");
                                            break;
                                    }
                                }
                                @Override
                                public void onBitmapFailed(Exception e, Drawable drawable) {
                                    // On a failed load the toast comes before the loader is
                                    // hidden. The decor view tag keeps pointing at this Target.
                                    UtilsDegusta.showToast(activity, "Error en descarga");
                                    UtilsDegusta.hide_loading_dialog();
                                }
                                @Override
                                public void onPrepareLoad(Drawable drawable) {

                                }
                            };
                            // resize plus centerCrop always yields a 1280x1280 bitmap. At
                            // ARGB_8888 that is 1280 × 1280 × 4 = 6,553,600 bytes.
                            // Picasso keeps only a weak reference to a Target. The tag on the
                            // activity's window keeps this one reachable until the download ends.
                            activity.getWindow().getDecorView().setTag(target);
                            PicassoCache.getPicassoInstance(activity).load(model.getPicture_url_square()).config(Bitmap.Config.ARGB_8888).resize(1280, 1280).centerCrop().noFade().into(target);
                        }
                    }
                });
                btn_descargar.setVisibility(View.VISIBLE);
            }else{
                btn_descargar.setVisibility(View.GONE);
            }
        }else{
            btn_descargar.setVisibility(View.GONE);
        }

        activity.init_session();
        // Block needs a logged-in user whose multi id differs from the picture's uploader id.
        if(activity.getSessionDg().isLoggedIn()&&(activity.getSessionDg().getUserInstance().getUser_data().getId_user_multi()!=model.getId_user_multi())){
            btn_block.setVisibility(View.VISIBLE);
            btn_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UtilsDegusta.isFirstClick()){
                        ParamsBlockUser params = new ParamsBlockUser();
                        params.setState("block");
                        params.setId_user_multi(model.getId_user_multi());

                        // OptionCommentDialog's listener type is reused because BlockUserTask
                        // accepts that interface.
                        OptionCommentDialog.OnCommentBlocked onBlocked = new OptionCommentDialog.OnCommentBlocked() {
                            @Override
                            public void onCommentBlocked() {
                                // Both broadcasts are limited with setPackage, so only receivers
                                // in this app get them. The first one carries the picture id under
                                // "id_object".
                                Intent intent = new Intent("feed_fotos.UPDATE");
                                intent.putExtra("id_object", model.getId());
                                intent.setPackage(activity.getPackageName());
                                activity.sendBroadcast(intent);

                                Intent blocked_intetn = new Intent(PerfilAjenoActivity.ACTION_UPDATE_BLOCKED);
                                blocked_intetn.setPackage(activity.getPackageName());
                                activity.sendBroadcast(blocked_intetn);

                                // An uploader's photo screen is closed after the block. Other
                                // hosts stay open.
                                if (activity instanceof PerfilAjenoFotosActivity){
                                    activity.finish();
                                }
                            }
                        };

                        new BlockUserTask(activity, params, OptionFeedPictureDialog.this, onBlocked,null).execute("");
                    }
                }
            });
        }else{
            btn_block.setVisibility(View.GONE);
        }


        return main_view;
    }

    /**
     * A null picture does nothing. Otherwise a plain-text share is sent with subject "Degusta - "
     * plus the title and the share URL as its text, through a system chooser.
     */
    public void general_share(Picture picture){

        if(picture!=null){
            Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Degusta - " + picture.getTitle());
            sendIntent.putExtra(Intent.EXTRA_TEXT, picture.getUrl_to_share());
            activity.startActivity(Intent.createChooser(sendIntent, "Compartir en"));
        }
    }

    /**
     * Static, and holds the activity only through a WeakReference. It has no hidden link to the
     * dismissed dialog and does not keep a destroyed activity alive.
     */
    public static class DeletePictureTask extends AsyncTask<String, Integer, String> {


        int id_picture, position;
        Gson gson = new Gson();
        WeakReference<DegustaBaseActivity> weakActivity;
        /**
         * Assigned in doInBackground only when the activity still exists. onPostExecute reads it
         * only for a non-null result, which is produced only after it has been assigned.
         */
        ApiDegustaPrivate apiRequest;
        Picture model;

        public DeletePictureTask(int id_picture, Picture model, int position, DegustaBaseActivity degustaBaseActivity) {
            this.id_picture = id_picture;
            this.position = position;
            this.model = model;
            weakActivity = new WeakReference<DegustaBaseActivity>(degustaBaseActivity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // weakActivity.get() may already return null here. The loading dialog helper receives
            // whatever it returns.
            UtilsDegusta.show_loading_dialog(weakActivity.get(),"Borrando..");
        }

        @Override
        protected String doInBackground(String... strings) {

            DegustaBaseActivity activity = weakActivity.get();
            if(activity!=null){
                apiRequest = new ApiDegustaPrivate(activity);
                JSONObject response = apiRequest.delete_picture(id_picture);
                // A null response becomes a null result, and onPostExecute then only hides the
                // loader.
                if(response!=null){
                    return response.toString();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // The loader is hidden before any checks, so it closes even when the activity is gone
            // or the request failed.
            UtilsDegusta.hide_loading_dialog();
            Activity activity = weakActivity.get();
            if(activity!=null&&result!=null){
                Log.v("delete_resp", result);
                // The HTTP code comes from the request object that made the call. 200 updates the
                // host, and any other code shows the server's message from the response body.
                switch (apiRequest.getRequest_code()){
                    case 200:
                        // Only these two activity types remove the deleted picture. Any other host
                        // receives no update.
                        if(activity instanceof FeedFotosActivity){
                            ((FeedFotosActivity)activity).updateDeletePicture(model, position);
                        }else if(activity instanceof MisFotosActivity){
                            ((MisFotosActivity)activity).updateDeletePicture(model, position);
                        }
                        break;
                    default:
                        apiRequest.mostrar_user_msg(activity, result);
                        break;
                }
            }
        }
    }
}
