/*
 * Runs an email and password sign-in dialog. Text watchers enable the enter button only while both
 * fields hold text, and a click starts the IniciarSesion task, which sends the credentials and
 * device details to the login call off the UI thread. On a 200 response it stores the session,
 * starts the city, favorites and user-data update services, closes itself and the
 * "dialog_main_login" dialog, then passes the pending action to trigger_action_login. A separate
 * link opens RecoverPasswordDialog on top. Every widget lookup goes through main_view, so
 * bind_events must run after inflation.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsSessionModel;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.services.UpdateCityDataService;
import com.melbenia.degusta.android.services.UpdateFavoritesService;
import com.melbenia.degusta.android.services.UpdateUserDataService;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class IniciaSesionDialog extends LoginFormsDialog {

    EditText mEditTextEmail;
    EditText mEditTextPassword;
    Button mButtonEntrar;
    TextView tw_recover_password;
    View main_view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        main_view = inflater.inflate(R.layout.dialog_fragment_main_iniciar_sesion, container);
        // The no-title feature has to be requested before the dialog's content is shown, so it is
        // set here while the view is still being built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        set_title(main_view, "");

        alignTitleCenter(main_view, 58);

        crear_toolbar(main_view);

        bind_events();

        return main_view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // main_view still points at the inflated tree at this point, so its drawables are released
        // before the base class tears the view down.
        UtilsDegusta.unbindDrawables(main_view);
        super.onDestroyView();
    }

    /**
     * Sets the widget fields that check_fields and both click handlers read, so it must finish
     * before the user can type or tap.
     */
    public void bind_events(){

        mEditTextEmail = (EditText) main_view.findViewById(R.id.et_user_email);
        mEditTextPassword = (EditText) main_view.findViewById(R.id.et_user_password);
        mButtonEntrar = (Button) main_view.findViewById(R.id.btn_entrar);
        tw_recover_password = (TextView) main_view.findViewById(R.id.tw_recover_password);

        mEditTextEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both watchers recheck both fields on every change, so clearing either one
                // disables the button again.
                check_fields();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        mEditTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                check_fields();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        mButtonEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current strings are captured at click time, so edits made while the request
                // is running do not change what is sent.
                if( UtilsDegusta.isFirstClick() == true ) {
                    String email = mEditTextEmail.getText().toString();
                    String password = mEditTextPassword.getText().toString();
                    // The "" argument is never read by doInBackground; the credentials travel
                    // through the constructor instead.
                    new IniciarSesion(email,password).execute("");
                }
            }
        });

        tw_recover_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UtilsDegusta.isFirstClick()) {
                    RecoverPasswordDialog recoverPasswordDialog = new RecoverPasswordDialog();
                    // commitAllowingStateLoss lets the recover dialog be added even if the
                    // activity has already saved its state.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(recoverPasswordDialog, "dialog_recover_password")
                            .commitAllowingStateLoss();
                }
            }
        });

    }

    /**
     * isEmpty only checks length, so a whitespace-only field counts as filled. For example, "a@b"
     * with an empty password disables the button, and any two non-empty strings enable it.
     */
    public void check_fields(){

        String email = mEditTextEmail.getText().toString();
        String password = mEditTextPassword.getText().toString();

        if(email.isEmpty()==false && password.isEmpty()==false)
            mButtonEntrar.setEnabled(true);
        else
            mButtonEntrar.setEnabled(false);

    }

    public void track_login_event(){

        SessionManager session = new SessionManager(mActivity.getApplicationContext());
        // The session is only checked here; the city refresh itself runs on a new thread, and the
        // null check skips it if mActivity is already gone when the thread starts.
        if(session.isLoggedIn()) {

            new Thread(new Runnable() {
                public void run() {
                    if(mActivity != null) {

                        mActivity.login_city();

                        if (mActivity.getSessionCiudad().isLoggedIn()) {

                        }
                    }
                }
            }).start();

        }


    }


    /**
     * Performs the login request and returns the response JSON as a string, or null when there is
     * no response or the parameters fail to parse.
     */
    class IniciarSesion extends AsyncTask<String,Integer,String> {

        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        String text_mail;
        String text_password;

        IniciarSesion(String text_mail, String text_password){
            super();
            this.text_mail = text_mail;
            this.text_password = text_password;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(mActivity,"Iniciando Sesión");
        }

        @Override
        protected String  doInBackground(String... params) {

            // apiRequest is kept in a field because onPostExecute reads its request code after the
            // background work ends.
            apiRequest = new ApiDegustaPrivate(mActivity);

            // The model is serialized with Gson and then parsed back into a JSONObject, which is
            // the form call_login takes. Platform and device type are fixed strings.
            ParamsSessionModel paramsSessionModel  = new ParamsSessionModel(text_mail,text_password,"ANDROID","movil",
                    UtilsDegusta.getDeviceString(),UtilsDegusta.getVersionName(mActivity));

            String params_json = gson.toJson(paramsSessionModel);

            String resp = null;

            try {
                JSONObject resp_ = apiRequest.call_login(new JSONObject(params_json));
                if(resp_!=null)
                    resp = resp_.toString();

            }catch (JSONException e){
                e.printStackTrace();
            }

            return resp;
        }

        @Override
        protected void onPostExecute(String resp) {

            if(resp!=null)
                Log.v("iniciar_sesion_resp",resp);


            // Success depends only on the request code being 200, not on resp. Any other code
            // skips straight to hiding the loader, so the dialog stays open with the typed values.
            if(apiRequest.getRequest_code()==200) {

                SessionManager session = new SessionManager(mActivity.getApplicationContext());
                // The session is created before track_login_event, which only acts when isLoggedIn
                // already reports true.
                session.createLoginSession(resp);

                session.identify(resp, mActivity);

                track_login_event();

                Intent serviceIntent = new Intent(mActivity, UpdateCityDataService.class);
                mActivity.startService(serviceIntent);

                mActivity.login_city();

                // Favorites and user data are keyed by city id, so those two services start only
                // when login_city has produced a city instance.
                if (mActivity.getSessionCiudad()!=null && mActivity.getSessionCiudad().getCiudadInstance() != null) {
                    int id = mActivity.getSessionCiudad().getCiudadInstance().getId();
                    Intent serviceIntent_2 = new Intent(mActivity, UpdateFavoritesService.class);
                    serviceIntent_2.putExtra("id_ciudad", id);
                    mActivity.startService(serviceIntent_2);

                    Intent serviceIntent_3 = new Intent(mActivity, UpdateUserDataService.class);
                    serviceIntent_3.putExtra("id_ciudad", id);
                    mActivity.startService(serviceIntent_3);

                }

                IniciaSesionDialog.this.dismissAllowingStateLoss();

                // The chooser dialog that opened this one is found by tag and closed too, so the
                // user returns straight to the underlying screen.
                DialogFragment modalIniciarSesion = (DialogFragment)
                        getParentFragmentManager().findFragmentByTag("dialog_main_login");
                if(modalIniciarSesion!=null)
                    modalIniciarSesion.dismissAllowingStateLoss();

                trigger_action_login(mActivity, id_restaurant, action_login, id_object, name_rest);

            }


            // Runs on both branches, so the loader shown in onPreExecute is always hidden.
            UtilsDegusta.hide_loading_dialog();

        }

    }


}
