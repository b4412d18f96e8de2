/*
 * Sends a like action for a picture or another object through the private API and reports the
 * outcome to the calling activity's likeCallBack. The constructor picks how the caller finds the
 * item later: by list position, or by a view tag with position fixed at 0. doInBackground builds
 * the body from action and type and calls call_like_v2 with node and id. onPostExecute reads the
 * response code from the same apiRequest. The "pictures" node gets a callback even on failure,
 * while other nodes get one only when a 200 response was parsed.
 */
package com.melbenia.degusta.android.AsyncTask;

import android.os.AsyncTask;
import android.util.Log;

import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ErrorApiModel;
import com.melbenia.degusta.android.degustaSDK.ParamsLikeModel;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ResponseLikeComment;
import com.melbenia.degusta.android.model.ResponseLikeModel;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonLikeTask extends AsyncTask<String, Integer, String> {
    ApiDegustaPrivate apiRequest;
    Gson gson = new Gson();
    int id_object;
    int position;
    String tag_view;
    String type;
    String action, node;
    WeakReference<DegustaBaseActivity> weakActivity;

    public CommonLikeTask(String node, int id_object, int position, String action, String type, DegustaBaseActivity activity) {
        this.id_object = id_object;
        this.position = position;
        this.node = node;
        this.type = type;
        this.action = action;
        this.weakActivity = new WeakReference<>(activity);
    }

    /**
     * Tag-based form; a non-empty tag_view later routes the comment callback to the tag overload
     * of likeCallBack.
     */
    public CommonLikeTask(String node, int id_object, String tag_view, String action, String type, DegustaBaseActivity activity) {
        this.id_object = id_object;
        this.position = 0;
        this.tag_view = tag_view;
        this.node = node;
        this.type = type;
        this.action = action;
        this.weakActivity = new WeakReference<>(activity);
    }

    public int getId_object() {
        return this.id_object;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        String str = null;
        DegustaBaseActivity a = this.weakActivity.get();
        if (a != null) {
            this.apiRequest = new ApiDegustaPrivate(a);
            this.apiRequest.setDont_show_errors(true);
            ParamsLikeModel params = new ParamsLikeModel();
            params.setAction(this.action);
            params.setType(this.type);
            JSONObject json_params = null;
            try {
                json_params = new JSONObject(this.gson.toJson(params));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A failed body conversion still sends the request, without a body
            JSONObject json_res = this.apiRequest.call_like_v2(this.node, this.id_object, json_params);
            // A null response yields a null result, which makes onPostExecute skip all handling
            // and give no callback, even for pictures.
            if (json_res != null) {
                str = json_res.toString();
            }
        }
        return str;
    }

    @Override
    protected void onPostExecute(String json_res) {
        ResponseLikeComment result_comment = null;
        ResponseLikeModel result = null;
        DegustaBaseActivity a = this.weakActivity.get();
        if (a != null && json_res != null) {
            Log.i("resp_common_like", json_res);
            // Picture likes call likeCallBack with the response code and a null result on failure,
            // then stop here.
            if (this.node.equalsIgnoreCase("pictures")) {
                if (this.apiRequest.getRequest_code() == 200) {
                    result = this.gson.fromJson(json_res, ResponseLikeModel.class);
                } else {
                    ErrorApiModel mError = this.gson.fromJson(json_res, ErrorApiModel.class);
                    // Only error code "0605" with a non-empty user message is shown to the user;
                    // other errors stay silent here.
                    if (mError != null && mError.getError_code().equalsIgnoreCase("0605") && !mError.getUser_msg().isEmpty()) {
                        UtilsDegusta.show_accept_msg(a, mError.getUser_msg());
                    }
                }
                a.likeCallBack(this.apiRequest.getRequest_code(), this.position, result, this.type);
                return;
            }
            if (this.apiRequest.getRequest_code() == 200) {
                result_comment = this.gson.fromJson(json_res, ResponseLikeComment.class);
            } else {
                ErrorApiModel mError2 = this.gson.fromJson(json_res, ErrorApiModel.class);
                if (mError2 != null && mError2.getError_code().equalsIgnoreCase("0605") && !mError2.getUser_msg().isEmpty()) {
                    UtilsDegusta.show_accept_msg(a, mError2.getUser_msg());
                }
            }
            // A failed request leaves result_comment null, so non-picture nodes get no callback.
            if (result_comment != null) {
                // For example, a task built with position 3 has a null tag and reports by position
                // 3; one built with tag "c12" reports by that tag.
                if (this.tag_view == null || this.tag_view.isEmpty()) {
                    a.likeCallBack(this.apiRequest.getRequest_code(), this.position, result_comment, this.type);
                } else {
                    a.likeCallBack(this.apiRequest.getRequest_code(), this.tag_view, result_comment, this.type);
                }
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // apiRequest is null when the activity was gone in doInBackground, and then there is
        // nothing to abort; the abort runs on its own thread so the main thread does not wait for
        // it.
        if (this.apiRequest != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.v("cancel", "true");
                        CommonLikeTask.this.apiRequest.abort();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
