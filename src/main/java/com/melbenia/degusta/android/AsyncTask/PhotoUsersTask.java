/*
 * Loads a page of user photos for a restaurant starting at offset and updates the photo section of
 * main_view. On a 200 reply it sets the title with the total count and switches between a
 * first-photo button, used when the first page is empty, and the photo list. It then passes the
 * parsed Pictures to the activity's updateListPhotosUser. The first-photo button opens the upload
 * screen for a logged-in user or shows a login dialog that carries the upload action and
 * restaurant id. Views are looked up in onPostExecute, and each is null-checked before use.
 */
package com.melbenia.degusta.android.AsyncTask;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.dialogFragment.MainLoginDialog;
import com.melbenia.degusta.android.lib.DegustaApplication;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Pictures;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class PhotoUsersTask extends DgAsyncRX {

    Gson gson = new Gson();
    /**
     * The paging start passed to the API; 0 marks the first page, the only page that can switch to
     * the empty state.
     */
    int offset;
    int id_restaurant;
    WeakReference<RestaurantActivity> weakActivty;
    View main_view;

    public PhotoUsersTask(int offset, int id_restaurant, RestaurantActivity activity,View main_view){
        this.offset = offset;
        this.id_restaurant = id_restaurant;
        this.weakActivty = new WeakReference<>(activity);
        this.main_view = main_view;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        RestaurantActivity activity = weakActivty.get();
        if(activity != null){
            // apiRequest is the field inherited from DgAsyncRX; onPostExecute reads its status
            // code.
            apiRequest = new ApiDegustaPrivate(activity);
            apiRequest.setRx_java(true);
            JSONObject json = apiRequest.get_restaurant_pictures(id_restaurant, true, offset);
            if(json != null){
                return json.toString();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        RestaurantActivity mActivity = weakActivty.get();
        if (result != null && mActivity != null) {
            Log.v("resp_fotos", result);
            // The loading indicator is hidden once any body arrives, before the status is checked,
            // so it also goes away on a non-200 reply.
            View loading_photos_user = main_view.findViewById(R.id.loading_photos_user);
            if(loading_photos_user != null){
              loading_photos_user.setVisibility(View.GONE);
            }

            if(apiRequest.getRequest_code() == 200){
                Pictures pictures = gson.fromJson(result, Pictures.class);

                if(pictures != null) {
                    View btn_first_photo = main_view.findViewById(R.id.btn_first_photo);
                    View holder_hay_fotos = main_view.findViewById(R.id.holder_hay_fotos);
                    View listPictureEndless = main_view.findViewById(R.id.listPictureEndless);
                    View btn_mas_fotos = main_view.findViewById(R.id.btn_mas_fotos);
                    TextView tw_title_fotos_usuarios = (TextView) main_view.findViewById(R.id.tw_title_fotos_usuarios);

                    if (tw_title_fotos_usuarios != null) {

                        // For example, a count of 12 gives "Fotos de usuarios (12)"; a count of 0
                        // or less gives the title without a number.
                        if (pictures.getCount() > 0) {
                            tw_title_fotos_usuarios.setText("Fotos de usuarios (" + pictures.getCount() + ")");
                        } else {
                            tw_title_fotos_usuarios.setText("Fotos de usuarios");
                        }
                    }

                    // An empty page with offset 0 shows the first-photo button. An empty later
                    // page, say offset 40, takes the else branch and keeps the list visible.
                    if (offset == 0 &&  pictures.getPictures().length <= 0) {
                        // All four views must exist; if any is missing, none of them changes and
                        // no listener is set.
                        if (btn_first_photo != null && listPictureEndless != null && holder_hay_fotos != null && btn_mas_fotos != null) {
                            btn_first_photo.setVisibility(View.VISIBLE);
                            listPictureEndless.setVisibility(View.GONE);
                            holder_hay_fotos.setVisibility(View.GONE);
                            btn_mas_fotos.setVisibility(View.GONE);
                            btn_first_photo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (UtilsDegusta.isFirstClick()) {
                                        // The origin is recorded before the login check, so it is
                                        // set on both the upload path and the login path.
                                        DegustaApplication.setLast_origen_foto("restaurant_button");
                                        // init_session runs before getSessionDg() is read, so the
                                        // login check uses the session as refreshed here.
                                        mActivity.init_session();
                                        if (mActivity.getSessionDg().isLoggedIn()) {
                                            mActivity.openSubirFoto(id_restaurant);
                                        } else {
                                            MainLoginDialog loginDialogFragment = new MainLoginDialog();
                                            Bundle arguments = new Bundle();
                                            // The dialog receives the action and restaurant id as
                                            // arguments. commitAllowingStateLoss lets the
                                            // transaction commit even after the activity saved its
                                            // state.
                                            arguments.putString("login.action", "degusta.subirfoto");
                                            arguments.putInt("id_restaurant", id_restaurant);
                                            loginDialogFragment.setArguments(arguments);
                                            mActivity.getSupportFragmentManager().beginTransaction().add(loginDialogFragment, "dialog_main_login").commitAllowingStateLoss();
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        // This branch needs only three views; holder_hay_fotos keeps whatever
                        // visibility it had.
                        if (btn_first_photo != null && listPictureEndless != null && btn_mas_fotos != null) {
                            btn_first_photo.setVisibility(View.GONE);
                            listPictureEndless.setVisibility(View.VISIBLE);
                            btn_mas_fotos.setVisibility(View.VISIBLE);


                        }
                    }
                }
                // Called on every 200 reply, whether or not the view switching above ran, so the
                // activity's list receives each loaded page.
                mActivity.updateListPhotosUser(pictures);

            }
        }
    }
}
