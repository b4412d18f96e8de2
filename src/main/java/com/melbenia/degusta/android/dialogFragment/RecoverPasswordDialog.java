/*
 * Password recovery form built on LoginFormsDialog, from which it takes mActivity and the header
 * and toolbar helpers. The user types an email and taps send. A non-empty address is wrapped in
 * ParamsRecoverPassword, turned into JSON through Gson and posted by RecoverPasswordTask off the
 * main thread. When the server answers 200 with status "ok" and a user message, that message is
 * shown, and acknowledging it closes this dialog.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsRecoverPassword;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoverPasswordDialog extends LoginFormsDialog {

    View main_view;
    Button btn_enviar;
    EditText et_email;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        main_view = inflater.inflate(R.layout.dialog_fragment_recover_password, container);
        // Must precede the window receiving content, as requestFeature demands.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        set_title(main_view, "");
        alignTitleCenter(main_view, 58);
        crear_toolbar(main_view);

        et_email = (EditText) main_view.findViewById(R.id.et_email);
        btn_enviar = (Button) main_view.findViewById(R.id.btn_enviar);

        btn_enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UtilsDegusta.isFirstClick()){
                    // Only emptiness is checked. A whitespace-only or malformed address is still
                    // sent.
                    if (!et_email.getText().toString().isEmpty()){
                        ParamsRecoverPassword params = new ParamsRecoverPassword();
                        params.setEmail(et_email.getText().toString());
                        new RecoverPasswordTask(params).execute();
                    }else{
                        UtilsDegusta.show_accept_msg(mActivity, "Debes completar tu email");
                    }
                }
            }
        });

        return main_view;
    }

    /**
     * Inner, not static, so it can reach mActivity and call the enclosing dialog's dismiss after a
     * successful request.
     */
    public class RecoverPasswordTask extends AsyncTask<String, Integer, String> {

        ParamsRecoverPassword params;
        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;

        public RecoverPasswordTask(ParamsRecoverPassword params) {
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(mActivity, "Enviando..");
        }

        @Override
        protected String doInBackground(String... strings) {
            if (mActivity!=null){
                apiRequest = new ApiDegustaPrivate(mActivity);
                try {
                    // The params are serialized with Gson and re-parsed into a JSONObject. A
                    // JSONException is printed and leads to a null result.
                    JSONObject response = apiRequest.recover_password(new JSONObject(gson.toJson(params)));
                    if (response!=null){
                        return response.toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String resp) {
            super.onPostExecute(resp);
            UtilsDegusta.hide_loading_dialog();
            // A null response or a missing host only hides the loader.
            if (mActivity!=null&&resp!=null){
                Log.v("r_recover_pass",resp);
                // Only 200 is acted on. Any other code leaves the dialog open and shows nothing.
                switch (apiRequest.getRequest_code()){
                    case 200:
                        SuccessModel success = gson.fromJson(resp, SuccessModel.class);
                        // All of these must hold: a parsed model, a status equal to "ok" in any
                        // letter case, and a non-null user message. Otherwise a 200 reply does
                        // nothing visible.
                        if (success!=null&&success.getStatus()!=null&&success.getStatus().equalsIgnoreCase("ok")&&success.getUser_msg()!=null){
                            apiRequest.mostrar_user_msg(mActivity, success.getUser_msg(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dismiss();
                                }
                            },false);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
