/*
 * Shows the signed-in user's latest photos in a profile tab, along with a rank message and a photo
 * count for the current city. onCreateView inflates the layout once and starts MisFotosTask. The
 * task fetches pictures off the main thread, parses the JSON into Pictures with Gson and passes it
 * to updateFotos, which appends to listPictures and shows either the list or an empty state. An
 * ACTION_REFRESH broadcast, received from the first onResume until onDestroy, clears listPictures
 * and runs the fetch again, so the new results replace the old ones instead of being added to
 * them.
 */
package com.melbenia.degusta.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.CambiarCiudadActivity;
import com.melbenia.degusta.android.activity.MisFotosActivity;
import com.melbenia.degusta.android.activity.RankingUsersActivity;
import com.melbenia.degusta.android.activity.SelectRestaurantActivity;
import com.melbenia.degusta.android.adapter.FeedPerfilTabFotosAdapter;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Picture;
import com.melbenia.degusta.android.model.Pictures;
import com.melbenia.degusta.android.model.User;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PerfilTabPhotos extends FragmentDegusta {

    /**
     * Created in onCreateView and used there only to read the stored user once.
     */
    SessionManager sessionDg;

    private View main_view;
    private LinearLayout holder_photos_btns;
    private RecyclerView recyclerViewMisFotos;
    private Button btn_more_photos;
    private CardLoading loadingPhotos;
    private TextView tw_top_fotografos, tw_count_photos_country, tw_empty_photos;
    private LinearLayout ll_empty_photos;
    private Button btn_empty_photos;
    /**
     * Snapshot of the session user, taken when the view is first built; a refresh broadcast does
     * not read it again.
     */
    private User actualUser;
    /**
     * Accumulates pictures across updateFotos calls. get_photos alone does not clear it; only
     * RefreshFotosReceiver resets it before refetching.
     */
    List<Picture> listPictures;

    private IntentFilter filter;
    private RefreshFotosReceiver refreshFotos;
    /**
     * Stops a second registration on repeated onResume calls; it is never set back to false, so
     * each fragment instance registers at most once.
     */
    private boolean refreshFotosRegistered;
    /**
     * Action that RefreshFotosReceiver matches; broadcasting an intent with it makes this tab
     * reload its photos.
     */
    public static String ACTION_REFRESH = "perfilTabPhotos.ACTION_REFRESH";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter and receiver are built in onCreate so they already exist when onResume
        // registers them.
        filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH);
        refreshFotos = new RefreshFotosReceiver();
    }

    @Override
    public void onResume() {

        super.onResume();
        if (!refreshFotosRegistered) {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; there is no
            // matching unregister in onPause, so refreshes still arrive while the fragment is
            // paused.
            ContextCompat.registerReceiver(mActivity, refreshFotos, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            refreshFotosRegistered = true;
        }
    }


    @Override
    public void onDestroy() {
        try {
            // Throws IllegalArgumentException when the receiver was never registered, for example
            // if the fragment is destroyed before onResume; the exception is caught and only
            // printed.
            mActivity.unregisterReceiver(refreshFotos);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // main_view is cached, so views are bound and the fetch starts only on the first call;
        // later calls return the same view tree.
        if (main_view == null) {


            main_view = inflater.inflate(R.layout.fragment_perfil_tab_photos, container, false);

            loadingPhotos = main_view.findViewById(R.id.loadingPhotos);
            recyclerViewMisFotos = main_view.findViewById(R.id.recyclerViewMisFotos);
            holder_photos_btns = main_view.findViewById(R.id.holder_photos_btns);
            btn_more_photos = main_view.findViewById(R.id.btn_more_photos);
            tw_top_fotografos = main_view.findViewById(R.id.tw_top_fotografos);
            ll_empty_photos = main_view.findViewById(R.id.ll_empty_photos);
            btn_empty_photos = main_view.findViewById(R.id.btn_empty_photos);
            tw_empty_photos = main_view.findViewById(R.id.tw_empty_photos);
            tw_count_photos_country = main_view.findViewById(R.id.tw_count_photos_country);

            sessionDg = new SessionManager(mActivity);
            actualUser = sessionDg.getUserInstance();

            LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(
                    mActivity, LinearLayoutManager.VERTICAL, false);
            recyclerViewMisFotos.setLayoutManager(mLayoutManager2);

            // Scroll gestures go to the enclosing container rather than to the list itself.
            recyclerViewMisFotos.setNestedScrollingEnabled(false);

            get_photos();


        }


        return main_view;
    }


    /**
     * Creates a new task on every call because an AsyncTask instance can execute only once.
     */
    public void get_photos() {
        MisFotosTask task = new MisFotosTask();
        task.execute();
    }




    /**
     * A null or empty picture array adds nothing, but the branch below depends on the total list
     * size, so pictures loaded earlier keep the list visible.
     */
    public void updateFotos(Pictures pictures) {

        if (listPictures == null) {
            listPictures = new ArrayList<>();
        }

        if (pictures.getPictures() != null && pictures.getPictures().length > 0) {
            for (int i = 0; i < pictures.getPictures().length; i++) {
                listPictures.add(pictures.getPictures()[i]);
            }
        }

        if (listPictures.size() > 0) {
            // Called before the city session is read below for the count text and the ranking
            // click check.
            mActivity.login_city();
            if (ll_empty_photos != null)
                ll_empty_photos.setVisibility(View.GONE);

            // Looks the views up again when any reference is null but the inflated view exists.
            if (loadingPhotos == null || recyclerViewMisFotos == null || holder_photos_btns == null || btn_more_photos == null || tw_top_fotografos == null) {

                if (main_view != null) {
                    loadingPhotos = main_view.findViewById(R.id.loadingPhotos);
                    recyclerViewMisFotos = main_view.findViewById(R.id.recyclerViewMisFotos);
                    holder_photos_btns = main_view.findViewById(R.id.holder_photos_btns);
                    btn_more_photos = main_view.findViewById(R.id.btn_more_photos);
                    tw_top_fotografos = main_view.findViewById(R.id.tw_top_fotografos);

                }
            }

            // Each link of the chain down to rank_main_country[0].getPictures() is null-checked;
            // only the first country entry is ever used.
            if (actualUser != null && actualUser.getUser_data() != null && actualUser.getUser_data().getRank_main_country() != null && actualUser.getUser_data().getRank_main_country().length > 0 && actualUser.getUser_data().getRank_main_country()[0].getPictures() != null) {

                Drawable img = ContextCompat.getDrawable(mActivity, R.drawable.ic_camera_blue_bubble);

                String message = "";

                // Example: message "Top !#rank#! en !#country#!" with rank 5 and country "Peru"
                // becomes "Top <font color=#ffb71c>5<strong></strong></font> en Peru", which
                // Html.fromHtml renders with the rank in color.
                message = actualUser.getUser_data().getRank_main_country()[0].getPictures().getMessage().replace("!#rank#!", "<font color=#ffb71c>" + actualUser.getUser_data().getRank_main_country()[0].getPictures().getRank() + "<strong></strong></font>")
                        .replace("!#country#!", actualUser.getUser_data().getRank_main_country()[0].getPictures().getCountry());

                if (tw_top_fotografos != null) {

                    tw_top_fotografos.setText(Html.fromHtml(message));
                    tw_top_fotografos.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                    tw_top_fotografos.setVisibility(View.VISIBLE);
                    tw_top_fotografos.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            mActivity.login_city();
                            // Opens the ranking only when the current city's display name equals
                            // the rank country, ignoring case; otherwise the click does nothing.
                            if (mActivity.getSessionCiudad().getCiudadInstance().getCity_display_name().equalsIgnoreCase(actualUser.getUser_data().getRank_main_country()[0].getPictures().getCountry())) {
                                Intent i = new Intent(mActivity, RankingUsersActivity.class);
                                mActivity.startActivity(i);
                            }
                        }
                    });
                }
            }

            if (tw_count_photos_country != null) {

                // Uses the response's count, not the list size; for example, count 12 in city
                // "Lima" shows "12 fotos en Lima".
                tw_count_photos_country.setText(pictures.getCount() + " fotos en " + mActivity.getSessionCiudad().getCiudadInstance().getCity_display_name());
                tw_count_photos_country.setVisibility(View.VISIBLE);
                tw_count_photos_country.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the city picker only when UtilsDegusta.isFirstClick() returns
                        // true.
                        if (UtilsDegusta.isFirstClick()) {
                            Intent i = new Intent(mActivity, CambiarCiudadActivity.class);
                            startActivity(i);
                        }
                    }
                });
            }


            // The screen width in pixels goes to the adapter, and a new adapter is built over the
            // shared list on every update.
            Display display = mActivity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;

            FeedPerfilTabFotosAdapter mf = new FeedPerfilTabFotosAdapter(mActivity, listPictures, width);
            recyclerViewMisFotos.setAdapter(mf);

            if (holder_photos_btns != null) {

                // The "more" button appears only with more than 2 pictures, so 3 shows it and 2
                // hides it; its label uses the server count, e.g. "Ver todas las fotos (12)".
                if (listPictures.size() > 2) {
                    holder_photos_btns.setVisibility(View.VISIBLE);
                    btn_more_photos.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (UtilsDegusta.isFirstClick()) {
                                Intent intent = new Intent(mActivity.getApplicationContext(), MisFotosActivity.class);
                                mActivity.startActivity(intent);

                            }
                        }
                    });


                    if (actualUser != null && actualUser.getUser_data() != null) {
                        btn_more_photos.setText("Ver todas las fotos (" + pictures.getCount() + ")");
                    }

                } else {
                    holder_photos_btns.setVisibility(View.GONE);
                }
            }

        } else {
            // Empty state: removing the adapter clears any items left from before a refresh that
            // returned nothing.
            Log.v("tab_foto", "yes");
            if (ll_empty_photos != null)
                ll_empty_photos.setVisibility(View.VISIBLE);
            if (recyclerViewMisFotos != null)
                recyclerViewMisFotos.setAdapter(null);
            if (holder_photos_btns != null)
                holder_photos_btns.setVisibility(View.GONE);

            if (btn_empty_photos != null) {
                btn_empty_photos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UtilsDegusta.isFirstClick()) {

                            Intent intent = new Intent(mActivity, SelectRestaurantActivity.class);
                            intent.putExtra(SelectRestaurantActivity.ACTION_NEXT, SelectRestaurantActivity.ACTION_SUBIR_FOTO);
                            startActivity(intent);
                        }
                    }
                });
            }

            if (tw_empty_photos != null) {

                tw_empty_photos.setText("No has subido ninguna foto todavía.");
            }

            if (tw_count_photos_country != null) {

                tw_count_photos_country.setText("Aún no tienes fotos en " + mActivity.getSessionCiudad().getCiudadInstance().getCity_display_name());
                tw_count_photos_country.setVisibility(View.VISIBLE);
                tw_count_photos_country.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (UtilsDegusta.isFirstClick()) {
                            Intent i = new Intent(mActivity, CambiarCiudadActivity.class);
                            startActivity(i);
                        }
                    }
                });
            }
        }
    }

    /**
     * doInBackground returns the raw JSON string, or null when the activity is gone or the API
     * returns null; onPostExecute does the parsing and UI work on the main thread.
     */
    public class MisFotosTask extends AsyncTask<String, Integer, String> {

        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {


            if (mActivity != null) {
                apiRequest = new ApiDegustaPrivate(mActivity);

                // Requests the logged-in user's pictures with arguments 0 and 3.
                JSONObject json_result = apiRequest.get_user_logget_pictures(0, 3);

                if (json_result != null) {

                    return json_result.toString();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Hides the loader whatever the outcome; on a null result or a non-200 code nothing
            // else changes and no retry happens.
            if (loadingPhotos != null) {
                loadingPhotos.setVisibility(View.GONE);
            }


            if (result != null) {
                Log.d("r_user_pictures", result);
                // A non-null result means doInBackground assigned apiRequest, so it is not null
                // here.
                if (apiRequest.getRequest_code() == 200) {


                    Pictures resultParseado = gson.fromJson(result, Pictures.class);

                    updateFotos(resultParseado);


                }

            }

        }

    }







    /**
     * Registered in onResume; each matching broadcast discards the current list and starts a fresh
     * fetch.
     */
    class RefreshFotosReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


            if (intent.getAction() != null &&
                    intent.getAction().equals(ACTION_REFRESH)) {

                listPictures = new ArrayList<>();
                get_photos();

            }

        }

    }




}
