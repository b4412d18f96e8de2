/*
 * Blocks or unblocks a user through the private API, with params.getState() choosing the
 * direction, while a loading dialog covers the call. The request body is the Gson form of the
 * params, converted to a JSONObject on the worker thread. When the server answers 200 with status
 * "ok", the result step records a block locally and shows the server's message. It then asks
 * comment screens in this package to reload through a broadcast and notifies whichever callback
 * matches the state.
 */
package com.melbenia.degusta.android.AsyncTask;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsBlockUser;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.dialogFragment.OptionCommentDialog;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockUserTask extends AsyncTask<String, Integer, String> {
    ApiDegustaPrivate apiRequest;
    DialogFragment fromDialog;
    Gson gson = new Gson();
    OptionCommentDialog.OnCommentBlocked onCommentBlocked;
    OptionCommentDialog.OnCommentUnlocked onCommentUnlocked;
    ParamsBlockUser params;
    /**
     * Weak so the task does not keep the activity alive; each step reads it again and may get
     * null.
     */
    WeakReference<DegustaBaseActivity> weakActivity;

    public BlockUserTask(DegustaBaseActivity activity, ParamsBlockUser params, DialogFragment dialogFragment, OptionCommentDialog.OnCommentBlocked onCommentBlocked, OptionCommentDialog.OnCommentUnlocked onCommentUnlocked) {
        this.params = params;
        this.weakActivity = new WeakReference<>(activity);
        this.fromDialog = dialogFragment;
        this.onCommentBlocked = onCommentBlocked;
        this.onCommentUnlocked = onCommentUnlocked;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Activity activity = this.weakActivity.get();
        // Any state other than "block" gets the unblocking text, so the dialog text does not
        // depend on the exact "unlocked" value checked later.
        if (this.params.getState().equalsIgnoreCase("block")) {
            UtilsDegusta.show_loading_dialog(activity, "Bloqueando..");
        } else {
            UtilsDegusta.show_loading_dialog(activity, "Desbloqueando..");
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        DegustaBaseActivity a = this.weakActivity.get();
        if (a == null) {
            return null;
        }
        this.apiRequest = new ApiDegustaPrivate(a);
        try {
            Log.v("envio", this.gson.toJson(this.params));
            // A JSONException from re-parsing the Gson output is caught below and ends the task
            // with a null result.
            JSONObject response = this.apiRequest.block_user(new JSONObject(this.gson.toJson(this.params)));
            if (response != null) {
                return response.toString();
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(final String json) {
        super.onPostExecute(json);
        // Hidden before any check, so the dialog closes even when the activity is gone or the call
        // failed.
        UtilsDegusta.hide_loading_dialog();
        final DegustaBaseActivity a = this.weakActivity.get();
        if (a != null && json != null) {
            Log.v("r_block_user", json);
            // apiRequest is set at this point, since a non-null json only comes from
            // doInBackground after it created the request.
            if (this.apiRequest.getRequest_code() == 200) {
                SuccessModel response = this.gson.fromJson(json, SuccessModel.class);
                if (response != null && response.getStatus() != null && response.getStatus().equalsIgnoreCase("ok")) {
                    if (this.params.getState().equalsIgnoreCase("block")) {
                        UtilsDegusta.add_user_blocked(a, this.params.getId_user_multi());
                    }
                    // The OK button closes the message and also the dialog that launched the task;
                    // dismissAllowingStateLoss lets that dismissal go through even after the host
                    // saved its state.
                    this.apiRequest.mostrar_user_msg(a, response.getUser_msg(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            if (BlockUserTask.this.fromDialog != null) {
                                BlockUserTask.this.fromDialog.dismissAllowingStateLoss();
                            }
                        }
                    }, false);
                    Intent reload_intent = new Intent("restaurant.ACTION_UPDATE_COMMENTS");
                    reload_intent.setPackage(a.getPackageName());
                    a.sendBroadcast(reload_intent);
                    // Callbacks match the state case-insensitively; for example, state "unblock"
                    // shows the unblocking dialog but fires neither callback.
                    if (this.onCommentBlocked != null && this.params.getState().equalsIgnoreCase("block")) {
                        this.onCommentBlocked.onCommentBlocked();
                    }
                    if (this.onCommentUnlocked != null && this.params.getState().equalsIgnoreCase("unlocked")) {
                        this.onCommentUnlocked.onCommentUnlocked();
                    }
                }
            }
        }
    }
}
