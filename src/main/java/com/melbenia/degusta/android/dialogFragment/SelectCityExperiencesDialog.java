/*
 * Shows one button per city from the stored experiences configuration and, when one is tapped,
 * makes that city the app's current city and returns to the home screen on its experiences tab.
 * onCreate keeps the host activity and builds the two session helpers that onCreateView reads. The
 * city list comes from the common preferences, and a tapped city is matched by id against the
 * cities of the country held in the city session. Once a match is found, the click handler
 * rewrites the city session and clears the cached nearby restaurants. It then starts home,
 * broadcasts a full refresh and, 300 ms later, a tab switch. Finally it re-inits the activity
 * session, refreshes favorites for a logged-in user and closes the dialog.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.lib.DegustaApplication;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ConfigExperiencesModel;
import com.melbenia.degusta.android.model.Paises;
import com.melbenia.degusta.android.services.UpdateFavoritesService;

public class SelectCityExperiencesDialog extends DialogFragment {

    View main_view;
    LinearLayout ll_main;
    DegustaBaseActivity mActivity;
    SessionCiudad sessionCiudad;
    SessionCommonPref sessionCommonPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a DegustaBaseActivity; any other host throws
        // ClassCastException when the dialog is created.
        mActivity = (DegustaBaseActivity) getActivity();
        sessionCiudad = new SessionCiudad(getActivity());
        sessionCommonPref = new SessionCommonPref(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        main_view = inflater.inflate(R.layout.dialog_fragment_select_city_experiences, container);
        // The title bar is removed here, before the fragment's view is placed in the dialog
        // window, because a window feature can only be requested before the window's content is
        // set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        ll_main = (LinearLayout) main_view.findViewById(R.id.ll_main);

        // The number of buttons equals the number of entries in getExperience_cities(); an empty
        // list leaves ll_main with no buttons.
        ConfigExperiencesModel configExperiencesModel = sessionCommonPref.get_experiences_config();

        //CREANDO LOS BOTONES DE LAS CIUDADES DESDE LA CONFIGURACION DE EXPERIENCIAS
        for (final ConfigExperiencesModel.ExperienceCitie _experience_city : configExperiencesModel.getExperience_cities()) {

            // Inflated with attachToRoot false so ll_main only supplies layout params; the button
            // is configured first and added at the end of the loop.
            TextView btn_city = (TextView) inflater.inflate(R.layout.city_select_experience, ll_main, false);
            btn_city.setText(_experience_city.getCity_friendly_name());

            btn_city.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only a tap accepted by UtilsDegusta.isFirstClick goes on, so a quick double
                    // tap does not run the city switch twice.
                    if (UtilsDegusta.isFirstClick()) {

                        //BUSCO LA CIUDAD SELECCIONADA Y SU POSICION EN EL PAIS ACTUAL
                        Paises.Countries.Cities ciudadInstance = null;
                        // The position counts the cities passed before the match; for example, if
                        // the matching city is third in the country's list, the position stored is
                        // 2.
                        int position_ciudad_instance = 0;
                        for (Paises.Countries.Cities cityLoop : sessionCiudad.getPaisInstance().getCities()) {
                            if (cityLoop.getId() == _experience_city.getId_city()) {
                                ciudadInstance = cityLoop;
                                break;
                            }
                            position_ciudad_instance++;
                        }

                        //redireccionar a la pantalla correspondiente
                        Paises.Countries paisInstance = sessionCiudad.getPaisInstance();

                        // A configured city that is not in the current country leaves
                        // ciudadInstance null, so nothing changes and the dialog stays open.
                        if (ciudadInstance != null) {

                            // Stores the new city id, its country id, its index in the country's
                            // city list and the same country instance read above.
                            sessionCiudad.createCiudadSession(ciudadInstance.getId(), ciudadInstance.getId_country(), position_ciudad_instance, paisInstance);

                            //QUERYS EN HOME TENGO QUE LIMPIAR LOS RESTAURANTES QUE HAY EN MEMORIA PARA QUE DE ACUERDO A LA NUEVA CIUDAD ME RESUELVA OTRA LISTA DE RESTAURANTES
                            ((DegustaApplication) mActivity.getApplication()).setRestaurantesCercanos(null);

                            //LLAMAR AL HOME
                            Intent intent = new Intent(mActivity, HomeActivity2.class);
                            // With CLEAR_TOP, if the home activity is already in the task, the
                            // activities above it are finished and the user returns to that
                            // instance.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                            //REFRESCAR EL HOME
                            Intent intent_refresh = new Intent("home.ACTION_TOTAL_REFRESH");
                            // setPackage limits delivery of the refresh broadcast to receivers
                            // inside this app.
                            intent_refresh.setPackage(mActivity.getPackageName());
                            mActivity.sendBroadcast(intent_refresh);

                            Handler handlerIntent = new Handler();
                            // The Handler is bound to the current thread's looper, here the UI
                            // thread. The 300 ms delay lets the freshly started home screen come
                            // up before the tab-switch broadcast is sent.
                            handlerIntent.postDelayed(new Runnable() {
                                public void run() {
                                    Intent ii = new Intent("HomeFragment.ACTION_MOVE_TAB");
                                    // id_item carries the view id of the experiences tab button,
                                    // which tells the receiver which tab to select.
                                    ii.putExtra("id_item", R.id.btn_experiencias);
                                    ii.setPackage(mActivity.getPackageName());
                                    mActivity.sendBroadcast(ii);
                                }
                            }, 300);

                            //iniciar la session para que no siga instanciando la ciudad anterior
                            mActivity.init_session();

                            //actualizar favoritos
                            if (mActivity.getSessionDg().isLoggedIn()) {
                                //FORCE TO UPDATE LIKES AND FAVORITES FOR ALL RESTAURANTS
                                mActivity.getSessionDg().updateFavorites(null, false);

                                //START SERVICE TO GET LIKES AND FAVORITES
                                Intent intent_favorites = new Intent(mActivity, UpdateFavoritesService.class);
                                // The favorites service is started for the new city, with the
                                // profile-tab update turned off and its errors suppressed.
                                intent_favorites.putExtra("id_ciudad", ciudadInstance.getId());
                                intent_favorites.putExtra("updateTabPerfil", false);
                                intent_favorites.putExtra("dont_show_errors", true);
                                mActivity.startService(intent_favorites);
                            }

                            UtilsDegusta.destroySessionDialog();
                            // dismissAllowingStateLoss is used because, after startActivity, the
                            // host may already have saved its state, and a plain dismiss would
                            // throw in that case.
                            dismissAllowingStateLoss();
                        }
                    }
                }
            });
            ll_main.addView(btn_city);
        }

        return main_view;
    }

}
