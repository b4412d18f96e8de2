/*
 * A dialog that changes the user's password. A tap on the save button checks that the current and
 * new passwords are filled and that the new one matches its confirmation, then starts
 * ChangePasswordTask. The task shows a loading dialog, sends both passwords from a background
 * thread and, on a 200 response, shows the server's user message and closes the dialog once it is
 * accepted. With no message it closes straight away; on any other outcome it stays open.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog for changing the password, opened from ActualizarPerfilDialog. The current password and
 * the new one (typed twice) go to PUT users/change-password; the server's message is shown and
 * the dialog closes once it is accepted.
 */
public class CambiarPassDialog extends LoginFormsDialog {

    View main_view;
    EditText et_password_actual, et_password_nueva, et_password_confirmar;
    Button btn_guardar;

    /**
     * Empty public constructor, which Android needs to recreate the fragment.
     */
    public CambiarPassDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        main_view = inflater.inflate(R.layout.dialog_fragment_cambiar_pass, container);

        // Asked before the dialog's content is set, which requestFeature requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        set_title(main_view, "Cambiar Contraseña");
        alignTitleCenter(main_view, 58);
        crear_toolbar(main_view);

        et_password_actual = main_view.findViewById(R.id.et_password_actual);
        et_password_nueva = main_view.findViewById(R.id.et_password_nueva);
        et_password_confirmar = main_view.findViewById(R.id.et_password_confirmar);
        btn_guardar = main_view.findViewById(R.id.btn_guardar);

        btn_guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops here when UtilsDegusta.isFirstClick() returns false, so nothing is checked
                // or sent.
                if (!UtilsDegusta.isFirstClick()) return;

                String actual = et_password_actual.getText().toString();
                String nueva = et_password_nueva.getText().toString();
                String confirmar = et_password_confirmar.getText().toString();

                // Passwords are not trimmed, so spaces count as text. The confirmation is not
                // tested for emptiness here: with current "a", new "b" and confirmation "", the
                // code reaches the mismatch message below.
                if (actual.isEmpty() || nueva.isEmpty()) {
                    UtilsDegusta.show_accept_msg(mActivity, "Debe escribir su contraseña actual y la nueva");
                } else if (!nueva.equals(confirmar)) {
                    UtilsDegusta.show_accept_msg(mActivity, "Las contraseñas nuevas no coinciden");
                } else {
                    // The string passed to execute is never read by doInBackground.
                    new ChangePasswordTask(actual, nueva).execute("");
                }
            }
        });

        return main_view;
    }

    @Override
    public void onDestroyView() {
        // Drawables are released before the parent tears the view down.
        UtilsDegusta.unbindDrawables(main_view);
        super.onDestroyView();
    }

    /**
     * Inner task, so it reads mActivity from the dialog. apiRequest is built in the background and
     * read again in onPostExecute for its status code.
     */
    public class ChangePasswordTask extends AsyncTask<String, Integer, String> {

        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;
        String old_password, new_password;

        public ChangePasswordTask(String old_password, String new_password) {
            this.old_password = old_password;
            this.new_password = new_password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(mActivity, "Enviando..");
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null when the activity is gone, when building the JSON throws, or when the API
            // returns no response.
            String r = null;
            if (mActivity != null) {
                // Created only when mActivity exists; r can be non-null only after this line runs,
                // so onPostExecute's r != null check also guarantees apiRequest is set.
                apiRequest = new ApiDegustaPrivate(mActivity);
                try {
                    JSONObject json = new JSONObject();
                    json.put("old_password", old_password);
                    json.put("new_password", new_password);
                    JSONObject response = apiRequest.change_user_password(json);
                    if (response != null) {
                        r = response.toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return r;
        }

        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
            // Always hidden first, whatever the outcome, so the loading dialog never stays up
            // after a failure.
            UtilsDegusta.hide_loading_dialog();
            // Errors were already shown by the API layer with the server's message.
            if (mActivity != null && r != null && apiRequest.getRequest_code() == 200) {
                // Reached only with a response body and a 200 code; any other code leaves the
                // dialog open for another try.
                SuccessModel s_model = gson.fromJson(r, SuccessModel.class);
                if (s_model != null && s_model.getUser_msg() != null) {
                    // The dialog closes only from the message's button, so the user sees the
                    // result before it goes away.
                    apiRequest.mostrar_user_msg(mActivity, s_model.getUser_msg(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Unlike dismiss(), this does not throw if the fragment's state was
                            // already saved when the button is pressed.
                            dismissAllowingStateLoss();
                        }
                    }, false);
                } else {
                    // A successful response without a user message closes the dialog at once.
                    dismissAllowingStateLoss();
                }
            }
        }
    }
}
