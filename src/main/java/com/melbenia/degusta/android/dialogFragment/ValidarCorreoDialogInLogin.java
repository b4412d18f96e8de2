/*
 * Asks a user who signed in with Facebook for the email of their existing account during login.
 * onCreateView parses a ParamsFacebookLoginModel from the "json_model_params" argument, and
 * bind_events wires the email field and the validate button. ValidarCorreo resends the Facebook
 * login with the typed email, with validated_email and force_registration set to 0. Code 202 shows
 * the server message, and accepting it closes this dialog and the main login dialogs before
 * trigger_action_login runs. Code 449 shows the message and rewrites the "no pertenece" text with
 * the typed email.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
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
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsFacebookLoginModel;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidarCorreoDialogInLogin extends LoginFormsDialog {

    View main_view;
    Button mButtonValidar;
    EditText mEditTextEmail;
    /**
     * Parsed in onCreateView and changed in place by ValidarCorreo, so each attempt overwrites its
     * email and flags.
     */
    ParamsFacebookLoginModel paramsFB;

    public ValidarCorreoDialogInLogin(){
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
        // Parsed again each time the view is created, so a new view starts from the argument JSON
        // and not from values changed by an earlier attempt.
        paramsFB = gson.fromJson(getArguments().getString("json_model_params"), ParamsFacebookLoginModel.class);

        main_view =  inflater.inflate(R.layout.dialog_fragment_valida_correo_in_login, container);

        //Hide the title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //Set the title for the toolbar inside dialog
        set_title(main_view, "");

        //Align the title text to center
        alignTitleCenter(main_view, 58);
        //crear nuestra toolbar
        crear_toolbar(main_view);
        // Must run after inflation because it looks up its views inside main_view.
        bind_events();

        return main_view;
    }

    public void bind_events(){
        mEditTextEmail = main_view.findViewById(R.id.et_user_email);
        mButtonValidar = main_view.findViewById(R.id.btn_validar);

        // check_fields runs only on text changes, so until the first edit the button keeps the
        // enabled state set by the layout.
        mEditTextEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Check if the email has data, so we enable or disable the button
                check_fields();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mButtonValidar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A task starts only when UtilsDegusta.isFirstClick() returns true; otherwise the
                // tap is ignored.
                if(UtilsDegusta.isFirstClick()){
                    String text_mail = mEditTextEmail.getText().toString();
                    // No emptiness check is made here; the text watcher disables the button while
                    // the field is empty.
                    new ValidarCorreo(text_mail).execute("");
                }
            }
        });

        TextView tw_correo_no_pertenece = main_view.findViewById(R.id.tw_correo_no_pertenece);
        // The bolded email comes from the Facebook parameters; with no parameters or an empty
        // email, the text view is hidden.
        if(paramsFB != null && !paramsFB.getEmail().isEmpty()){
            tw_correo_no_pertenece.setText(Html.fromHtml("El correo <b>"+paramsFB.getEmail()+"</b> no pertenece a ninguna cuenta en Degusta "));
        }else{
            tw_correo_no_pertenece.setVisibility(View.GONE);
        }
    }

    public void check_fields(){
        if(!mEditTextEmail.getText().toString().isEmpty()){
            //Enable
            mButtonValidar.setEnabled(true);
        }else{
            //Disable
            mButtonValidar.setEnabled(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }



    @Override
    public void onDestroyView() {
        UtilsDegusta.unbindDrawables(main_view);
        super.onDestroyView();
    }

    class ValidarCorreo extends AsyncTask<String, Integer, String>{

        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;
        String text_mail;

        public ValidarCorreo(String text_mail){
            this.text_mail = text_mail;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Show a loading box while we check if the email is in Degusta
            UtilsDegusta.show_loading_dialog(mActivity, "Validando cuenta");
        }

        @Override
        protected String doInBackground(String... params) {
            apiRequest = new ApiDegustaPrivate(mActivity);
            String r;
            // These writes run on the background thread and change the shared paramsFB that later
            // attempts reuse.
            paramsFB.setEmail(text_mail);
            paramsFB.setValidated_email(0);
            paramsFB.setForce_registration(0);

            String json = gson.toJson(paramsFB);
            try{
                // A JSONException while building the request body leaves r null instead of failing
                // the task.
                r = apiRequest.call_login_fb(new JSONObject(json)).toString();
            }catch (JSONException e){
                e.printStackTrace();
                r = null;
            }

            return r;
        }

        @Override
        protected void onPostExecute(final String r) {
            // The code is read whether or not r is null, and only 202 and 449 lead to further
            // action.
            int code_error = apiRequest.getRequest_code();

            if(code_error == 202){
                // Accepting the message first closes this dialog and the alert, then any dialogs
                // tagged "dialog_main_login" and "dialog_ya_tienes_acc". Only after that does it
                // run the pending login action with the stored restaurant and action fields.
                apiRequest.mostrar_user_msg_accept(mActivity, r, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        dialog.dismiss();
                        DialogFragment d = (DialogFragment) getParentFragmentManager().findFragmentByTag("dialog_main_login");
                        if(d != null) {
                            d.dismiss();
                        }

                        DialogFragment dTiene = (DialogFragment) getParentFragmentManager().findFragmentByTag("dialog_ya_tienes_acc");
                        if(dTiene != null) {
                            dTiene.dismiss();
                        }

                        trigger_action_login(mActivity, id_restaurant, action_login, id_object, name_rest);
                    }
                });
            }else if(code_error == 449){
                // On 449 the dialog stays open, and the label is rewritten with the email just
                // typed, which may differ from the Facebook one.
                apiRequest.mostrar_user_msg_accept(mActivity, r, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TextView tw_correo_no_pertenece = main_view.findViewById(R.id.tw_correo_no_pertenece);
                        tw_correo_no_pertenece.setText(Html.fromHtml("El correo <b>"+mEditTextEmail.getText().toString()+"</b> no pertenece a ninguna cuenta en Degusta "));
                        dialog.dismiss();
                    }
                });
            }

            // Runs after either message is shown and for every other code, so the loading box
            // always closes once the task ends.
            UtilsDegusta.hide_loading_dialog();
        }
    }
}
