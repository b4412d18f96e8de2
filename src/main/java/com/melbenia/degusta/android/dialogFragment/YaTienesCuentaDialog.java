/*
 * Asks a user who signed in with Facebook whether they are new to the service or already have an
 * account. paramsFB is parsed from the "json_model_params" argument when present. "Soy nuevo" runs
 * SoyNuevoTask, which resends the Facebook login with registration forced. On code 200 with a
 * body, the task creates the login session, records the registration, loads the city session,
 * starts UpdateFavoritesService and closes the login dialogs before trigger_action_login runs. "Ya
 * tengo" opens ValidarCorreoDialogInLogin with the same arguments, and this dialog stays open
 * underneath it.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsFacebookLoginModel;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.services.UpdateFavoritesService;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class YaTienesCuentaDialog extends LoginFormsDialog {

    View main_view;
    /**
     * Remains null when there are no arguments or no "json_model_params" entry.
     */
    ParamsFacebookLoginModel paramsFB;

    public YaTienesCuentaDialog(){
        //Empty constructor is required for DialogFragment
        //Make sure not to add arguments to the constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Gson gson = new Gson();
        String json_model_param = null;
        if(getArguments() != null) {
            json_model_param = getArguments().getString("json_model_params", null);
        }
        if(json_model_param != null){
            paramsFB = gson.fromJson(json_model_param, ParamsFacebookLoginModel.class);
        }

        main_view =  inflater.inflate(R.layout.dialog_fragment_login_ask_tienes_acc, container);

        //Hide the title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //Set the title for the toolbar inside dialog
        set_title(main_view, "");

        //Align the title text to center
        alignTitleCenter(main_view, 58);
        //crear nuestra toolbar
        crear_toolbar(main_view);

        bind_event();

        return main_view;
    }

    public void bind_event(){
        Button btn_soynuevo = main_view.findViewById(R.id.btn_soynuevo);
        Button btn_yatengo = main_view.findViewById(R.id.btn_yatengo);

        btn_soynuevo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A registration task starts only when UtilsDegusta.isFirstClick() returns true.
                if(UtilsDegusta.isFirstClick()){
                    new SoyNuevoTask().execute("");
                }
            }
        });

        btn_yatengo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UtilsDegusta.isFirstClick()){
                    DialogFragment dialog = new ValidarCorreoDialogInLogin();
                    // The same arguments are passed on, so the next dialog parses the same
                    // "json_model_params" JSON.
                    if(getArguments() != null){
                        dialog.setArguments(getArguments());
                    }
                    // The dialog is added through the activity's fragment manager with the tag
                    // "dialog_validar_correo". The commit allows state loss so it also works after
                    // the activity has saved its state.
                    mActivity.getSupportFragmentManager()
                            .beginTransaction().add(dialog, "dialog_validar_correo")
                            .commitAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UtilsDegusta.unbindDrawables(main_view);
    }

    /**
     * Reads the stored session through a new SessionManager, so it must run after
     * createLoginSession has saved the login. If nobody is logged in, nothing is tracked.
     */
    public void track_usuario_registrado(){
        final SessionManager session = new SessionManager(mActivity.getApplicationContext());

        //Hacer track del usuario registrado
        if(session.isLoggedIn()){
            // The city session is loaded on a separate thread, and the event is sent only if a
            // city session exists. The numeric ids are turned into strings, for example 12 becomes
            // "12", and "tipo_registro" is always "facebook".
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if(mActivity != null){
                        mActivity.login_city();//Validar si hay sesion de ciudad, para obtener los valores de ciudad y pais
                        if(mActivity.getSessionCiudad().isLoggedIn()){
                            Analytics.with(mActivity)
                                    .track("Usuario Registrado", new Properties()
                                            .putValue("ciudad", mActivity.getSessionCiudad().getCiudadInstance().getName())
                                            .putValue("ciudad_id_ext", mActivity.getSessionCiudad().getCiudadInstance().getId() + "")
                                            .putValue("ciudad_id_int", mActivity.getSessionCiudad().getCiudadInstance().getId_city_int() + "")
                                            .putValue("pais", mActivity.getSessionCiudad().getPaisInstance().getName())
                                            .putValue("pais_id", mActivity.getSessionCiudad().getPaisInstance().getId() + "")
                                            .putValue("nombre_usuario", session.getUserInstance().getUser_data().getFirst_name() + " " + session.getUserInstance().getUser_data().getLast_name())
                                            .putValue("email", session.getUserInstance().getUser_data().getEmail())
                                            .putValue("sexo",session.getUserInstance().getUser_data().getGender())
                                            .putValue("id_user_local",  session.getUserInstance().getUser_data().getId_user_local()+"")
                                            .putValue("id_user_multi",  session.getUserInstance().getUser_data().getId_user_multi()+"")
                                            .putValue("tipo_registro", "facebook")
                                    );
                        }
                    }
                }
            });
            thread.start();
        }
    }

    class SoyNuevoTask extends AsyncTask<String, Integer, String>{

        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(mActivity, "Conectando a Degusta");
        }

        @Override
        protected String doInBackground(String... params) {
            // The instance is kept in a field so onPostExecute can read its request code.
            apiRequest = new ApiDegustaPrivate(mActivity);
            JSONObject response = null;
            // Setting force_registration to 1 asks the Facebook login to create a new account
            // rather than look for an existing one.
            paramsFB.setForce_registration(1);
            try{
                response = apiRequest.call_login_fb(new JSONObject(gson.toJson(paramsFB)));
            }catch (JSONException jsonE){
                jsonE.printStackTrace();
            }

            // A null or unparsable response is passed on as null, which onPostExecute treats as
            // failure.
            return response != null ? response.toString() : null;
        }

        @Override
        protected void onPostExecute(final String r) {
            //Manejar el logeo de facebook con Degusta
            if(apiRequest.getRequest_code() == 200 && r != null){
                // The session is built from the raw response string; identify then receives the
                // same string along with the activity.
                SessionManager sessionManager = new SessionManager(mActivity.getApplicationContext());
                sessionManager.createLoginSession(r);
                sessionManager.identify(r, mActivity);
                // Called after createLoginSession, because it only tracks when the session reports
                // a logged-in user.
                track_usuario_registrado();

                // Must run before getSessionCiudad on the next line, whose city id is passed to
                // UpdateFavoritesService.
                mActivity.login_city();

                int id_ciudad = mActivity.getSessionCiudad().getCiudadInstance().getId();
                Intent intent = new Intent(mActivity, UpdateFavoritesService.class);
                intent.putExtra("id_ciudad", id_ciudad);
                mActivity.startService(intent);

                // Dismissing with state loss allowed lets the task finish even if the activity has
                // already saved its state. The main login dialog is then closed by tag if it
                // exists.
                dismissAllowingStateLoss();
                DialogFragment d = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("dialog_main_login");
                if(d != null){
                    d.dismissAllowingStateLoss();
                }
                trigger_action_login(mActivity, id_restaurant, action_login, id_object, name_rest);
            }

            // Runs for every outcome, so the loading box closes even when the request code is not
            // 200 or the body is null.
            UtilsDegusta.hide_loading_dialog();
        }
    }
}
