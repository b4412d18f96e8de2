/*
 * Shows the second step of account deletion: a full-screen dialog where the user types a reason
 * and confirms. For a logged-in user with a non-empty reason, confirming starts BorrarCuentaTask,
 * which sends the reason and user id through ApiDegustaPrivate off the main thread while a loading
 * dialog shows. On a 200 response with status "ok" and a user message, the message is shown, and
 * its button logs the user out, returns to HomeActivity2 and closes this dialog and the profile
 * update dialog.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsDeleteCurrentUser;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class BorrarCuentaTwoDialog extends DialogFragment
{
    DegustaBaseActivity mActivity;
    View main_view;
    EditText et_motivo;
    SessionManager sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The host activity must be a DegustaBaseActivity, or the cast throws; mActivity and
        // sessionManager are later used by the click handler and the task.
        mActivity = (DegustaBaseActivity) getActivity();
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOGFULL);
        sessionManager = mActivity.getSessionDg();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Passing 0 takes the default branch of set_status_bar_color, which picks the color from
        // the stored environment.
        set_status_bar_color(0);
    }

    /**
     * mColor is a color resource id. A positive id is applied directly, with all UI flags cleared
     * so the icons draw light. Zero or below gives dark icons on API 23 and up, on a yellow bar
     * when the saved environment matches the sandbox address and on a white bar otherwise; below
     * API 23 only the window flags change.
     */
    public void set_status_bar_color(int mColor)
    {
        if (getDialog() == null)
        {
            return;
        }
        Dialog dialog = getDialog();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (mColor > 0)
        {
            dialog.getWindow().getDecorView().setSystemUiVisibility(0);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, mColor));
        }
        else
        {
            SessionCommonPref sessionCommonPref =
                    new SessionCommonPref(mActivity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                if (sessionCommonPref.get_environment().equalsIgnoreCase("https://sandbox.foodguide.example/"))
                {
                    dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.tuscany_yellow));
                }
                else
                {
                    dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.white));
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        main_view = inflater.inflate(R.layout.dialog_fragment_borrar_cuenta_2, container);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout draw its own background, including the
        // outer holder view that closes the dialog on tap.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View holder = main_view.findViewById(R.id.holder);
        Button btn_confirmar = (Button) main_view.findViewById(R.id.btn_confirmar);
        et_motivo = (EditText) main_view.findViewById(R.id.et_motivo);

        holder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissAllowingStateLoss();
            }
        });
        btn_confirmar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String motivo = et_motivo.getText().toString();
                // A logged-out user gets no response. An empty reason shows a message instead of
                // calling the server, while a reason made only of spaces still passes.
                if (sessionManager.isLoggedIn())
                {
                    int id_user_multi = sessionManager.getUserInstance().getUser_data().getId_user_multi();
                    if (!motivo.isEmpty())
                    {
                        // The "" argument is ignored by doInBackground.
                        new BorrarCuentaTask(motivo, id_user_multi).execute("");
                    }
                    else
                    {
                        UtilsDegusta.show_accept_msg(mActivity, "Debe escribir un motivo");
                    }
                }
            }
        });

        return main_view;
    }

    /**
     * apiRequest is created in doInBackground and read in onPostExecute; AsyncTask runs these in
     * that order, so the request code is read only after the call has finished.
     */
    class BorrarCuentaTask extends AsyncTask<String, Integer, String>
    {
        Gson gson;
        String motivo;
        int id_user_multi;
        ApiDegustaPrivate apiRequest;

        public BorrarCuentaTask(String motivo, int id_user_multi)
        {
            this.motivo = motivo;
            this.id_user_multi = id_user_multi;
            gson = new Gson();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(getActivity(), "Borrando..");
        }

        protected String doInBackground(String... args)
        {
            apiRequest = new ApiDegustaPrivate((DegustaBaseActivity) getActivity());
            ParamsDeleteCurrentUser paramsDeleteCurrentUser = new ParamsDeleteCurrentUser();
            paramsDeleteCurrentUser.setReason(motivo);
            // The reason is wrapped in ParamsDeleteCurrentUser, turned into JSON text by Gson and
            // then parsed into the JSONObject the API call takes.
            String gson_input = gson.toJson(paramsDeleteCurrentUser);
            String response = null;
            try
            {
                response = apiRequest.delete_my_current_user(new JSONObject(gson_input), id_user_multi).toString();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return response;
        }

        protected void onPostExecute(String output)
        {
            UtilsDegusta.hide_loading_dialog();
            Log.v("delete_resp", output);
            // Only a 200 request code goes further; any other code just closes the loading dialog.
            if (apiRequest.getRequest_code() == 200)
            {
                SuccessModel successModel = gson.fromJson(output, SuccessModel.class);
                if (successModel.getStatus() != null && successModel.getStatus().equalsIgnoreCase("ok"))
                {
                    // Without a user message nothing more happens, and this dialog stays open.
                    if (successModel.getUser_msg() != null)
                    {
                        apiRequest.mostrar_user_msg(mActivity, successModel.getUser_msg(), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // On accept, login_city runs first, then the session is logged out
                                // for the current city's id. HomeActivity2 then starts with
                                // FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above an
                                // existing instance.
                                mActivity.login_city();
                                mActivity.getSessionDg().logoutUser(mActivity.getSessionCiudad().getCiudadInstance().getId());
                                Intent intent = new Intent(mActivity, HomeActivity2.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                Intent broadcastIntent = new Intent("home.ACTION_PANEL_REFRESH");
                                // setPackage limits the refresh broadcast to receivers inside this
                                // app.
                                broadcastIntent.setPackage(mActivity.getPackageName());
                                mActivity.sendBroadcast(broadcastIntent);
                                // The profile update dialog, tagged "dialog_actualizar_perfil", is
                                // looked up in the parent manager and closed if it is present,
                                // before this dialog closes.
                                DialogFragment dialogFragment_actualizar = (DialogFragment) getParentFragmentManager().findFragmentByTag("dialog_actualizar_perfil");
                                if(dialogFragment_actualizar != null){
                                    dialogFragment_actualizar.dismissAllowingStateLoss();
                                }
                                dismissAllowingStateLoss();
                            }
                        }, false);
                    }
                }
            }
        }
    }
}
