/*
 * Lets the user change their account email address and send it to the server. onCreate reads
 * "valid_email" and "email_user" from the arguments, and onCreateView uses them to prefill the
 * field and pick which labels and button to show. The validate button starts UpdateEmailTask,
 * which calls change_user_email off the main thread. On code 200 with status "ok" and a user
 * message, the task saves the new email in the session, starts UpdateUserDataService and shows the
 * message. Accepting that message closes this dialog and the one tagged
 * "dialog_actualizar_perfil".
 */
package com.melbenia.degusta.android.dialogFragment;

import android.content.DialogInterface;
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
import com.melbenia.degusta.android.degustaSDK.ParamsChangeEmail;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.User;
import com.melbenia.degusta.android.services.UpdateUserDataService;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidarCorreoDialog extends LoginFormsDialog {

    /**
     * Comes from the arguments and defaults to false, so a dialog with no arguments opens in the
     * not-valid state with the button visible.
     */
    boolean valid_email;
    /**
     * Starts as the empty string so the prefill step is skipped when no "email_user" argument was
     * given.
     */
    String email = "";
    View main_view;
    EditText et_email;
    TextView tw_email_is_valid, tw_email_no_valid;
    Button btn_validar;

    public ValidarCorreoDialog(){
        //Empty constructor is required for DialogFragment
        //Make sure not to add arguments to the constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        Bundle bundle = getArguments();

        // Without arguments both fields keep their defaults; getBoolean and getString also fall
        // back to false and "" when a key is absent.
        if(bundle != null) {
            valid_email = bundle.getBoolean("valid_email", false);
            email = bundle.getString("email_user", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        main_view =  inflater.inflate(R.layout.dialog_fragment_validar_correo, container);

        //Hide the title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //Set the title for the toolbar inside dialog
        set_title(main_view, "Cambiar Dirección de Correo");

        //Align the title text to center
        alignTitleCenter(main_view, 58);
        //crear nuestra toolbar
        crear_toolbar(main_view);

        et_email = main_view.findViewById(R.id.et_email);
        tw_email_is_valid = main_view.findViewById(R.id.tw_email_is_valid);
        tw_email_no_valid = main_view.findViewById(R.id.tw_email_no_valid);
        btn_validar = main_view.findViewById(R.id.btn_validar);

        // setText runs before any TextWatcher is added, so the prefill does not hide the valid
        // label.
        if(email != null && !email.isEmpty()){
            et_email.setText(email);
            // Moving the selection to the text length puts the cursor at the end of the prefilled
            // address.
            et_email.setSelection(et_email.getText().length());
        }

        if(valid_email){
            //Email already valid: show the valid label and hide the button
            tw_email_is_valid.setVisibility(View.VISIBLE);
            btn_validar.setVisibility(View.GONE);
            tw_email_no_valid.setVisibility(View.GONE);
            // Added only in the valid state; any edit hides the valid label and shows the button,
            // while the not-valid label stays hidden.
            et_email.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //Habilitar el boton de validar, cuando se cambie el correo
                    tw_email_is_valid.setVisibility(View.GONE);
                    btn_validar.setVisibility(View.VISIBLE);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }else{
            // In the not-valid state the button is visible from the start and no watcher is
            // needed.
            tw_email_is_valid.setVisibility(View.GONE);
            btn_validar.setVisibility(View.VISIBLE);
            tw_email_no_valid.setVisibility(View.VISIBLE);
        }

        btn_validar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Enviar el nuevo correo al servidor
                ParamsChangeEmail paramsEmail = new ParamsChangeEmail();
                // Only an empty string is rejected; other text, including spaces, is sent exactly
                // as typed.
                if(!et_email.getText().toString().isEmpty()){
                    paramsEmail.setNew_email(et_email.getText().toString());
                    // The string passed to execute is never read, because doInBackground sends
                    // this.params.
                    new UpdateEmailTask(paramsEmail).execute("");
                }else{
                    UtilsDegusta.show_accept_msg(mActivity, "Debe escribir un correo");
                }
            }
        });

        return main_view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }



    @Override
    public void onDestroyView() {
        // Drawables are released while the view tree is still attached, before the superclass
        // tears down the view.
        UtilsDegusta.unbindDrawables(main_view);
        super.onDestroyView();
    }

    /**
     * A non-static inner class, so it can use mActivity and the dialog's dismiss and fragment
     * manager.
     */
    public class UpdateEmailTask extends AsyncTask<String, Integer, String>{

        Gson gson = new Gson();
        /**
         * Created in doInBackground and read again in onPostExecute. That read happens only when r
         * is non-null, which can only occur after this field was assigned.
         */
        ApiDegustaPrivate apiRequest;
        ParamsChangeEmail params;

        public UpdateEmailTask(ParamsChangeEmail params){
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(mActivity, "Enviando..");
        }

        @Override
        protected String doInBackground(String... params) {
            // r stays null if mActivity is null, if building the JSON throws, or if the call
            // returns null. onPostExecute then only hides the loading dialog.
            String r = null;
            JSONObject response = null;

            if(mActivity != null){
                apiRequest = new ApiDegustaPrivate(mActivity);
                try{
                    // The params are serialized with Gson and reparsed into a JSONObject; a
                    // JSONException skips the call's result and leaves r null.
                    response = apiRequest.change_user_email(new JSONObject(gson.toJson(this.params)));
                    Log.v("json_param", gson.toJson(this.params));
                    if(response != null){
                        r = response.toString();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            return r;
        }

        @Override
        protected void onPostExecute(final String r) {
            super.onPostExecute(r);
            UtilsDegusta.hide_loading_dialog();
            if(mActivity != null && r != null){//Si no hubo excepcion
                Log.v("r_user_email", r);
                // The status code is taken from the same ApiDegustaPrivate instance that made the
                // request.
                if(apiRequest.getRequest_code() == 200){

                    SuccessModel s_model = gson.fromJson(r, SuccessModel.class);
                    // Both conditions must hold; any other status, or a missing message, leaves
                    // the dialog open with no message shown.
                    if(s_model.getStatus().equalsIgnoreCase("ok") && s_model.getUser_msg() != null){
                        //Actualizar el email del usuario en sharedPreferences
                        mActivity.init_session();
                        // The session is initialized first so that isLoggedIn and getUserInstance
                        // read the current stored user.
                        if(mActivity.getSessionDg().isLoggedIn()){
                            //Guardar el nuevo email con el estado en pendiente
                            User.UserData userData = mActivity.getSessionDg().getUserInstance().getUser_data();
                            // The address saved locally is the one sent in params, not a value
                            // from the response, and it is written back as JSON through
                            // updateUserData.
                            userData.setEmail(params.getNew_email());
                            userData.setStatus("pendiente");
                            mActivity.getSessionDg().updateUserData(gson.toJson(userData));

                            // Must run before getSessionCiudad on the next lines, whose city id is
                            // sent to UpdateUserDataService.
                            mActivity.login_city();//Inicializar la sesion de ciudad

                            Intent intent = new Intent(mActivity, UpdateUserDataService.class);
                            intent.putExtra("id_ciudad", mActivity.getSessionCiudad().getCiudadInstance().getId());
                            mActivity.startService(intent);
                        }

                        // Shown whether or not a session exists, so a logged-out user still sees
                        // the server message.
                        apiRequest.mostrar_user_msg(mActivity, s_model.getUser_msg(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The parent profile dialog is closed first, then this dialog; if
                                // no fragment has that tag, only this dialog closes.
                                DialogFragment fragment = (DialogFragment) getParentFragmentManager().findFragmentByTag("dialog_actualizar_perfil");
                                if(fragment != null){
                                    fragment.dismiss();
                                }
                                dismiss();
                            }
                        }, false);
                    }
                }
            }
        }
    }
}
