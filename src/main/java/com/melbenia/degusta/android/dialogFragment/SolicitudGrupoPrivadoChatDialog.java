/*
 * Shows a pending private group-experience purchase from a chat and lets the user accept or
 * decline it. onCreate decodes the purchase from the "json_model" argument with Gson and reads
 * "id_experience"; onCreateView then fills the card from that model. Accept and decline each run
 * StatusTask with the status "confirmada" or "rechazada". StatusTask sends the status to the
 * private API off the UI thread. On HTTP 200 with an "ok" status, it broadcasts the result to
 * ChatActivity.ACTION_HIDE_CONFIRM receivers and shows the server message, and the dialog closes
 * once that message is acknowledged.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsConfirmationPrivateExperience;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ChatThread;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"ALL", "deprecation", "MissingPermission", "ConstantConditions"})
public class SolicitudGrupoPrivadoChatDialog extends DialogFragment {

    View main_view;
    DegustaBaseActivity activity;

    // COMPRA DEL CHAT
    ChatThread.ChatExperiencePurchase model;

    //id_experience
    int id_experience;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the full-screen dialog style defined in MY_DIALOGFULL.
        setStyle(STYLE_NORMAL, R.style.MY_DIALOGFULL);

        // The dialog must be given arguments; with none, model stays null and onCreateView fails
        // on its first model call.
        if (getArguments() != null) {

            Gson gson = new Gson();
            String json_model = getArguments().getString("json_model");

            //id_experience
            id_experience = getArguments().getInt("id_experience");

            // Gson returns null for a null JSON string, so a missing "json_model" key also leaves
            // model null.
            model = gson.fromJson(json_model, ChatThread.ChatExperiencePurchase.class);
        }

        activity = (DegustaBaseActivity) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        main_view = inflater.inflate(R.layout.dialog_fragment_solicitud_gprivado_chat, container);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the layout's own drawn shape show around the
        // card.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //FORM
        ImageView iw_close = (ImageView) main_view.findViewById(R.id.iw_close);
        TextView tw_confirmation_msg = (TextView) main_view.findViewById(R.id.tw_confirmation_msg);
        ImageView riv_experience = (ImageView) main_view.findViewById(R.id.riv_experience);
        TextView tw_experience_name = (TextView) main_view.findViewById(R.id.tw_experience_name);
        TextView tw_experience_date = (TextView) main_view.findViewById(R.id.tw_experience_date);
        TextView tw_experience_hour = (TextView) main_view.findViewById(R.id.tw_experience_hour);
        TextView tw_experience_guests = (TextView) main_view.findViewById(R.id.tw_experience_guests);
        TextView tw_price = (TextView) main_view.findViewById(R.id.tw_price);
        RelativeLayout btn_decline = (RelativeLayout) main_view.findViewById(R.id.btn_decline);
        RelativeLayout btn_aceptar = (RelativeLayout) main_view.findViewById(R.id.btn_aceptar);

        //SETEANDO VALORES
        tw_confirmation_msg.setText(model.getConfirmation_status_message());
        tw_experience_name.setText(model.getExperience_name());
        tw_experience_date.setText(model.getDate_formatted());
        tw_experience_hour.setText(model.getDuration_formatted());
        // The guest count is written as a number followed by " personas", for example "4
        // personas".
        tw_experience_guests.setText(model.getGuests_count() + " personas");
        tw_price.setText(model.getTotal_amount_formatted());

        // The experience picture loads asynchronously through the shared Picasso instance into
        // riv_experience.
        PicassoCache.getPicassoInstance(activity)
                .load(model.getExperience_picture())
                .into(riv_experience);

        // A tap that lands on the root view, outside any clickable child, closes the dialog.
        main_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        iw_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {
                    // The task carries the experience id from the arguments, the purchase id from
                    // the model and the status text sent to the server.
                    new StatusTask(id_experience, model.getId(), "confirmada").execute("");
                }
            }
        });

        btn_decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {
                    new StatusTask(id_experience, model.getId(), "rechazada").execute("");
                }
            }
        });

        return main_view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, and in that case there is
        // no window to animate.
        if (getDialog() == null)
            return;

        // The window animation is set in onStart because the dialog and its window exist by then.
        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_expand_f);
    }


    //ASYNTASK STATUS
    public class StatusTask extends AsyncTask<String, Integer, String> {

        Gson gson = new Gson();
        /**
         * Created in doInBackground and read again in onPostExecute for the HTTP status code of
         * the same request.
         */
        ApiDegustaPrivate apiRequest;

        int id_experience;
        int id_purchase;
        String status;

        public StatusTask(int id_experience, int id_purchase, String status) {
            this.id_experience = id_experience;
            this.id_purchase = id_purchase;
            this.status = status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request starts; onPostExecute hides the loading
            // dialog whatever the result.
            UtilsDegusta.show_loading_dialog(activity, " ");
        }

        @Override
        protected String doInBackground(String... strings) {

            String r = null;

            // Without an activity no request is made and null is returned, so onPostExecute only
            // hides the loading dialog.
            if (activity != null) {

                //API REQUEST
                apiRequest = new ApiDegustaPrivate(activity);

                ParamsConfirmationPrivateExperience params = new ParamsConfirmationPrivateExperience();
                params.setStatus(status);
                params.setId_experience(id_experience);

                try {
                    // The params object is serialized with Gson and wrapped as a JSONObject body;
                    // a JSONException is printed and leaves r null.
                    JSONObject response = apiRequest.set_purchase_confirmation_status(id_purchase, new JSONObject(gson.toJson(params)));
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
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            UtilsDegusta.hide_loading_dialog();

            if (response != null) {
                Log.v("r_solicitud", response);

                // A non-null response means doInBackground created apiRequest, so its code can be
                // read here. A non-200 code, a missing status or any status other than "ok" only
                // hides the loading dialog.
                if (apiRequest.getRequest_code() == 200) {
                    SuccessModel r = gson.fromJson(response, SuccessModel.class);
                    if (r != null && r.getStatus() != null) {
                        if (r.getStatus().equalsIgnoreCase("ok")) {
                            // Sends the chosen status and the server's user message to receivers
                            // of ChatActivity.ACTION_HIDE_CONFIRM in this package.
                            Intent ii = new Intent("ChatActivity.ACTION_HIDE_CONFIRM");
                            ii.putExtra("status", status);
                            ii.putExtra("status_msg", r.getUser_msg());
                            ii.setPackage(activity.getPackageName());
                            activity.sendBroadcast(ii);

                            //MENSAJE
                            UtilsDegusta.show_accept_msg(activity, r.getUser_msg(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog stays open until the user accepts the server
                                    // message.
                                    dismissAllowingStateLoss();
                                }
                            });
                        }
                    }
                }
            }
        }
    }
}
