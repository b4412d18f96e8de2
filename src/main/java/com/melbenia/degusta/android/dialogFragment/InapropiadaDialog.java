/*
 * Reports a picture: the user types a cause, and ReportarTask sends it with app and device details
 * for the object id taken from the arguments. Cancel, and a successful report, also close the
 * options dialog tagged "dialog_options_feed_pictures" in the parent fragment manager.
 */
package com.melbenia.degusta.android.dialogFragment;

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
import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsPictureReport;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class InapropiadaDialog extends DialogFragment {
    View main_view;
    /**
     * Stays 0 when no arguments are given.
     */
    int id_object;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments()!=null) {
            id_object = getArguments().getInt("id_object");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        main_view = inflater.inflate(R.layout.dialog_fragment_foto_inapropiada, container);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Button btn_cancelar = main_view.findViewById(R.id.btn_cancelar);
        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the options dialog as well returns the user straight to the feed rather
                // than to the options menu.
                DialogFragment parent_dialog = (DialogFragment) getParentFragmentManager().findFragmentByTag("dialog_options_feed_pictures");
                if (parent_dialog!=null) parent_dialog.dismiss();
                dismiss();
            }
        });
        Button btn_enviar = main_view.findViewById(R.id.btn_enviar);
        EditText et_picture_report = main_view.findViewById(R.id.et_picture_report);
        btn_enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cause = et_picture_report.getText().toString();
                // The cause is sent as typed, including empty. The "" passed to execute is never
                // read by doInBackground.
                new ReportarTask(cause).execute("");
            }
        });
        return main_view;
    }

    class ReportarTask extends AsyncTask<String, Integer,String> {
        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;
        String cause;

        public ReportarTask(String cause) {
            this.cause = cause;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request; onPostExecute hides the loading dialog
            // whatever the outcome.
            UtilsDegusta.show_loading_dialog(getActivity(), "Reportando");
        }

        @Override
        protected String doInBackground(String... strings) {
            String responseJsonString=null;
            apiRequest = new ApiDegustaPrivate((DegustaBaseActivity) getActivity());
            ParamsPictureReport paramsPictureReport = new ParamsPictureReport();
            paramsPictureReport.setApp_version(UtilsDegusta.getVersionName(getActivity()));
            paramsPictureReport.setDevice_name("ANDROID");
            paramsPictureReport.setDevice_string(UtilsDegusta.getDeviceString());
            paramsPictureReport.setDevice_type("mobile");
            paramsPictureReport.setCause(cause);
            // The request body is built by Gson-serializing the params and re-parsing the text
            // into a JSONObject. A JSONException leaves the response null.
            String json_params = gson.toJson(paramsPictureReport);
            try {
                responseJsonString = apiRequest.call_report_picture(new JSONObject(json_params), id_object).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseJsonString;
        }

        @Override
        protected void onPostExecute(String responseJsonString) {
            UtilsDegusta.hide_loading_dialog();
            Log.v("report_resp", responseJsonString);
            // Only a 200 closes both dialogs and shows the server's message; on any other code
            // this dialog stays open so the user can send again.
            if (apiRequest.getRequest_code()==200) {
                DialogFragment parent_dialog = (DialogFragment) getParentFragmentManager().findFragmentByTag("dialog_options_feed_pictures");
                if (parent_dialog!=null) parent_dialog.dismiss();
                dismiss();
                apiRequest.mostrar_user_msg(getActivity(), responseJsonString);
            }
        }
    }
}
