/*
 * Sends a report about a comment and, when the server answers with status "ok", shows the server's
 * user message. onPreExecute shows a "Reportando.." loading dialog. doInBackground serialises the
 * ParamsReportComment with Gson and sends it through ApiDegustaPrivate.report_user. onPostExecute
 * hides the dialog and checks the result. Tapping the message button closes both the message and
 * the OptionCommentDialog the report was made from.
 */
package com.melbenia.degusta.android.AsyncTask;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsReportComment;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.dialogFragment.OptionCommentDialog;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportCommentTask extends AsyncTask<String, Integer, String> {

    /**
     * Held weakly; doInBackground and onPostExecute both skip their work once the activity is
     * gone.
     */
    WeakReference<DegustaBaseActivity> weakActivity;
    Gson gson = new Gson();
    /**
     * Created in doInBackground and read in onPostExecute for the request code.
     */
    ApiDegustaPrivate apiRequest;
    ParamsReportComment params;
    /**
     * The comment options dialog, closed only after a successful report.
     */
    OptionCommentDialog commentDialog;

    public ReportCommentTask(DegustaBaseActivity activity, ParamsReportComment params, OptionCommentDialog commentDialog){
        this.params = params;
        this.weakActivity = new WeakReference(activity);
        this.commentDialog = commentDialog;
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
                // Gson output is parsed into a JSONObject for the call. A JSONException is only
                // logged, and result stays null.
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
            // A null result, from a collected activity, an empty response or a JSON error, shows
            // nothing beyond hiding the dialog.
            if (json!=null) {
                Log.v("r_report_comment", json);
                if (apiRequest.getRequest_code() == 200) {
                    SuccessModel successModel = gson.fromJson(json, SuccessModel.class);
                    // The status comparison ignores case, so "OK" and "ok" both count as success.
                    if (successModel != null && successModel.getStatus() != null && successModel.getStatus().equalsIgnoreCase("ok")) {
                        apiRequest.mostrar_user_msg(mActivity, successModel.getUser_msg(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // dismissAllowingStateLoss lets the fragment close even if the
                                // activity has already saved its state.
                                commentDialog.dismissAllowingStateLoss();
                            }
                        }, false);
                    }
                }
            }
        }
    }
}
