/*
 * Runs the account-creation form. Four text fields (email, password, first name and last name)
 * enable the register button only while all of them hold text, and pressing the button starts a
 * background task that posts the data to the registration API. When a "json_param_fb" argument
 * holds Facebook profile JSON, the first and last names are filled in from it. On an HTTP 200
 * reply the task stores the session, tracks the sign-up on a separate thread, starts the city-data
 * and favorites services, closes this dialog and the main login dialog, and then continues the
 * pending login action.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.TerminosActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsRegisterModel;
import com.melbenia.degusta.android.lib.FacebookDg;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.services.UpdateCityDataService;
import com.melbenia.degusta.android.services.UpdateFavoritesService;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrateDialog extends LoginFormsDialog {

    EditText mEditTextEmail, mEditTextPassword, mEditTextNombre, mEditTextApellido;
    TextView tw_terms, tw_politicas;
    Button mButtonRegistrarme;

    FacebookDg.GraphMeModel userFBData;

    /**
     * Set to true only in onCreateView, when the "json_param_fb" argument is present. bind_events
     * reads it to fill in the names from userFBData, so it must be set before bind_events runs.
     */
    boolean reg_fb = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    View main_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String json_fb = null;

        if(getArguments() != null) {
            json_fb = getArguments().getString("json_param_fb");
        }

        if (json_fb != null) {
            Gson gson = new Gson();
            userFBData = gson.fromJson(json_fb, FacebookDg.GraphMeModel.class);
            reg_fb = true;
        }

        main_view = inflater.inflate(R.layout.dialog_fragment_main_registrate, container);

        // The no-title feature has to be requested before the dialog's window gets its content
        // view, which is why it is done here during view creation and not in onStart.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        set_title(main_view, "");
        alignTitleCenter(main_view, 58);

        crear_toolbar(main_view);

        // bind_events looks up every widget through main_view, so it must run after the inflate
        // above has assigned it.
        bind_events();

        return main_view;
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

    public void bind_events(){

        mEditTextEmail = (EditText) main_view.findViewById(R.id.et_form_reg_email);
        mEditTextPassword = (EditText) main_view.findViewById(R.id.et_form_reg_password);
        mEditTextNombre = (EditText) main_view.findViewById(R.id.et_form_reg_nombre);
        mEditTextApellido = (EditText) main_view.findViewById(R.id.et_form_reg_apellido);

        tw_terms = (TextView) main_view.findViewById(R.id.tw_terms);
        tw_politicas = (TextView) main_view.findViewById(R.id.tw_politicas);

        mButtonRegistrarme = (Button) main_view.findViewById(R.id.btn_registrarme);

        // The names are set before the text watchers are attached below, so this fill-in does not
        // run check_fields. The button keeps the enabled state from its layout until the user
        // edits a field.
        if (reg_fb){
            mEditTextApellido.setText(userFBData.get_last_name());
            mEditTextNombre.setText(userFBData.get_first_name());
        }

        // Each field gets its own watcher instance. An edit in any of the four fields re-checks
        // all of them through check_fields.
        mEditTextEmail.addTextChangedListener(get_et_listener());
        mEditTextPassword.addTextChangedListener(get_et_listener());
        mEditTextNombre.addTextChangedListener(get_et_listener());
        mEditTextApellido.addTextChangedListener(get_et_listener());

        mButtonRegistrarme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text_mail = mEditTextEmail.getText().toString();
                String text_password = mEditTextPassword.getText().toString();
                String text_nombre = mEditTextNombre.getText().toString();
                String text_apellido = mEditTextApellido.getText().toString();

                Registrarme registrarme = new Registrarme(text_mail, text_password, text_nombre, text_apellido, "M");
                // doInBackground ignores its varargs, so the empty string passed here carries no
                // data.
                registrarme.execute("");
            }
        });

        View.OnClickListener listener_terminos = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms link and the policy link share this listener. Both open
                // TerminosActivity, and only when UtilsDegusta.isFirstClick() returns true.
                if (UtilsDegusta.isFirstClick()){
                    Intent terminos = new Intent(mActivity, TerminosActivity.class);
                    startActivity(terminos);
                }
            }
        };

        tw_politicas.setOnClickListener(listener_terminos);
        tw_terms.setOnClickListener(listener_terminos);
    }

    public TextWatcher get_et_listener(){

        TextWatcher listener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                check_fields();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        return listener;
    }

    /**
     * Enables the register button only when all four fields are non-empty. isEmpty does not trim,
     * so a field that holds only a space counts as filled; for example, " " in each field enables
     * the button.
     */
    public void check_fields(){
        String text_mail = mEditTextEmail.getText().toString();
        String text_password = mEditTextPassword.getText().toString();
        String text_nombre = mEditTextNombre.getText().toString();
        String text_apellido = mEditTextApellido.getText().toString();

        if (!text_mail.isEmpty() && !text_password.isEmpty() && !text_nombre.isEmpty() && !text_apellido.isEmpty()) {
            mButtonRegistrarme.setEnabled(true);
        }else{
            mButtonRegistrarme.setEnabled(false);
        }
    }

    /**
     * Sends the "Usuario Registrado" event only when the stored session reports a logged-in user,
     * which is why onPostExecute creates the session first. The worker thread calls login_city and
     * tracks the event only if the city session is then logged in.
     */
    public void track_usuario_registrado(){
        SessionManager sessiongDg = new SessionManager(mActivity.getApplicationContext());

        if (sessiongDg.isLoggedIn()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {
                        mActivity.login_city();
                        if (mActivity.getSessionCiudad().isLoggedIn()) {

                            Analytics.with(mActivity).track("Usuario Registrado", new Properties()
                                            .putValue("ciudad", mActivity.getSessionCiudad().getCiudadInstance().getName())
                                            .putValue("ciudad_id_ext", mActivity.getSessionCiudad().getCiudadInstance().getId() + "")
                                            .putValue("ciudad_id_int", mActivity.getSessionCiudad().getCiudadInstance().getId_city_int() + "")
                                            .putValue("pais", mActivity.getSessionCiudad().getPaisInstance().getName())
                                            .putValue("pais_id", mActivity.getSessionCiudad().getPaisInstance().getId() + "")
                                            .putValue("nombre_usuario", sessiongDg.getUserInstance().getUser_data().getFirst_name() + " " + sessiongDg.getUserInstance().getUser_data().getLast_name())
                                            .putValue("email", sessiongDg.getUserInstance().getUser_data().getEmail())
                                            .putValue("sexo", sessiongDg.getUserInstance().getUser_data().getGender())
                                            .putValue("id_user_local", sessiongDg.getUserInstance().getUser_data().getId_user_local() + "")
                                            .putValue("id_user_multi", sessiongDg.getUserInstance().getUser_data().getId_user_multi() + "")
                                            .putValue("tipo_registro", "normal"));
                        }
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Posts the registration on a background thread. The result is the response JSON as a string,
     * or null when call_register returns null or the request JSON cannot be built.
     */
    class Registrarme extends AsyncTask<String, Integer, String>{

        ApiDegustaPrivate apiRequest;

        String text_mail, text_password, text_nombre, text_apellido, text_sex;
        Gson gson = new Gson();

        public Registrarme(String mail, String password, String nombre, String apellido, String sex) {
            text_mail = mail;
            text_password = password;
            text_nombre = nombre;
            text_apellido = apellido;
            text_sex = sex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            UtilsDegusta.show_loading_dialog(mActivity, "Registrando");
        }

        @Override
        protected String doInBackground(String... strings) {
            String res = null;

            apiRequest = new ApiDegustaPrivate(mActivity);

            // The last name comes before the first name, followed by sex, email and password, then
            // fixed values and the device and app-version details. Gson turns the model into JSON
            // text, which is parsed again into a JSONObject for call_register.
            ParamsRegisterModel jsonModel = new ParamsRegisterModel(text_apellido, text_nombre, text_sex, text_mail, text_password, "1", "movil", "ANDROID", UtilsDegusta.getDeviceString(), UtilsDegusta.getVersionName(mActivity));

            String params = gson.toJson(jsonModel);

            try {
                JSONObject json = apiRequest.call_register(new JSONObject(params));

                if (json != null) {
                    res = json.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return res;
        }

        @Override
        protected void onPostExecute(String result) {

            // Success is judged by the HTTP code stored in apiRequest, not by result. For any code
            // other than 200, the only thing that happens here is hiding the loading dialog.
            if (apiRequest.getRequest_code() == 200){
                SessionManager sessionManager_aux = new SessionManager(mActivity.getApplicationContext());
                // The session is created from the response before track_usuario_registrado runs,
                // because that method reads it back through a new SessionManager.
                sessionManager_aux.createLoginSession(result);
                sessionManager_aux.identify(result, mActivity);

                track_usuario_registrado();

                Intent register_city = new Intent(mActivity, UpdateCityDataService.class);
                mActivity.startService(register_city);

                // login_city has to run before the city id is read from getSessionCiudad for the
                // favorites service.
                mActivity.login_city();

                int city_id = mActivity.getSessionCiudad().getCiudadInstance().getId();

                Intent updater_wishlist = new Intent(mActivity, UpdateFavoritesService.class);
                updater_wishlist.putExtra("id_ciudad", city_id);

                mActivity.startService(updater_wishlist);

                // If the main login dialog was shown under the tag "dialog_main_login", it is
                // closed along with this one. Allowing state loss lets both dismissals go through
                // even after state has been saved.
                DialogFragment main_login = (DialogFragment) getParentFragmentManager().findFragmentByTag("dialog_main_login");
                if (main_login != null)
                    main_login.dismissAllowingStateLoss();

                dismissAllowingStateLoss();

                // Continues the action that led to login, using fields inherited from
                // LoginFormsDialog.
                trigger_action_login(mActivity, id_restaurant, action_login, id_object, name_rest);
            }

            // Runs on both the success and the failure paths, matching show_loading_dialog in
            // onPreExecute.
            UtilsDegusta.hide_loading_dialog();
        }
    }
}
