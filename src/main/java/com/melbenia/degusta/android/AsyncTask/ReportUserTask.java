/*
 * Sends a report about a user and, when the server answers with status "ok", shows the server's
 * user message. onPreExecute shows a "Reportando.." loading dialog. doInBackground serialises the
 * ParamsReportUser with Gson and posts it through ApiDegustaPrivate.report_user. onPostExecute
 * hides the dialog and shows the message only when the request code is 200, a response body exists
 * and its status is "ok". Its message button only dismisses the message.
 */
package com.melbenia.degusta.android.AsyncTask;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsReportUser;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportUserTask extends AsyncTask<String, Integer, String> {

    /**
     * Held weakly; the request is skipped and no message is shown once the activity is gone.
     */
    WeakReference<DegustaBaseActivity> weakActivity;
    Gson gson = new Gson();
    /**
     * Created in doInBackground and read in onPostExecute for the request code.
     */
    ApiDegustaPrivate apiRequest;
    ParamsReportUser params;

    public ReportUserTask(DegustaBaseActivity activity, ParamsReportUser params){
        this.params = params;
        this.weakActivity = new WeakReference(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        UtilsDegusta.show_loading_dialog(weakActivity.get(),"Reportando..");
    }

    @Override
    protected String doInBackground(String... params) {

        String result = null;
        DegustaBaseActivity mActivity = weakActivity.get();
        if (mActivity!=null){
            apiRequest = new ApiDegustaPrivate(mActivity);
            try {
                // Logs the outgoing JSON under the tag "envio".
                Log.v("envio",gson.toJson(this.params));
                // The Gson string is parsed into a JSONObject. A JSONException is only logged, and
                // result stays null.
                JSONObject responseJson = apiRequest.report_user(new JSONObject(gson.toJson(this.params)));
                if (responseJson!=null){
                    result = responseJson.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(String json) {
        super.onPostExecute(json);
        UtilsDegusta.hide_loading_dialog();
        Activity mActivity = weakActivity.get();
        if (mActivity!=null){
            // A null result ends here, after the loading dialog has been hidden.
            if (json!=null) {
                Log.v("r_report_user", json);
                if (apiRequest.getRequest_code() == 200) {
                    SuccessModel successModel = gson.fromJson(json, SuccessModel.class);
                    // The status comparison ignores case, so "OK" and "ok" both count as success.
                    if (successModel != null && successModel.getStatus() != null && successModel.getStatus().equalsIgnoreCase("ok")) {
                        apiRequest.mostrar_user_msg(mActivity, successModel.getUser_msg(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closes only the message; the reporting screen stays open.
                                dialog.dismiss();
                            }
                        }, false);
                    }
                }
            }
        }
    }
}
