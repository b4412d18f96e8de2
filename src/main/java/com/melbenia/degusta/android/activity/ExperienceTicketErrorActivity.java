/*
 * Shows why an experience purchase failed, using the purchase JSON and the API error JSON passed
 * as intent extras. When the purchase status is "error", it builds an HTML message from the
 * purchase's user message, or a default Spanish text. For the cybersource gateway it adds the
 * first transaction detail's message. An API error with a non-empty user message is applied
 * afterwards and replaces whatever text was set.
 */
package com.melbenia.degusta.android.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ErrorApiModel;
import com.melbenia.degusta.android.model.ExperiencePurchase;
import com.google.gson.Gson;

public class ExperienceTicketErrorActivity extends DegustaBaseActivity {

    TextView tw_error_message;
    ExperiencePurchase experiencePurchase;
    ErrorApiModel errorApiModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_ticket_error);
        baseCreate(savedInstanceState, "ExperienceTicketErrorActivity");
        if (getSupportActionBar() != null) getSupportActionBar().setTitle("");

        setActionbarTitle("");
        alignTitleStart();
        activeDisplayClose();

        String str_checkout = "";
        String str_err_api = "";

        //Bundle params
        Bundle extras = getIntent().getExtras();
        Gson gson = new Gson();
        if (extras != null) {
            // The "" defaults mean a missing extra leaves the matching model null, as does having
            // no extras at all.
            str_checkout = extras.getString("json_purchase", "");
            str_err_api = extras.getString("json_error", "");
            if (!str_checkout.isEmpty()) {
                experiencePurchase = gson.fromJson(str_checkout, ExperiencePurchase.class);
            }

            if (!str_err_api.isEmpty()) {
                errorApiModel = gson.fromJson(str_err_api, ErrorApiModel.class);
            }
        }


        tw_error_message = findViewById(R.id.tw_error_message);

        // The status is matched case-insensitively.
        if (experiencePurchase != null && experiencePurchase.getStatus().equalsIgnoreCase("error")) {
            String error_message = "";
            // The gateway name is taken from the first transaction detail only.
            String gateway = experiencePurchase.getPurchase().getTransaction_details()[0].getGateway();

            // Used when the purchase's own user message is null or empty.
            String user_msg = "Lo sentimos la transacción no ha podido ser completada.";
            if (experiencePurchase.getUser_msg() != null && !experiencePurchase.getUser_msg().isEmpty()) {
                user_msg = experiencePurchase.getUser_msg();
            }
            // For cybersource the gateway's message is added on a new line through an HTML <br>;
            // any other gateway shows only user_msg.
            switch (gateway){
                case "cybersource":{
                    error_message = user_msg + "<br>"+experiencePurchase.getPurchase().getTransaction_details()[0].getUser_msg();
                    break;
                }
                default:{
                    error_message = user_msg;
                    break;
                }
            }
            tw_error_message.setText(Html.fromHtml(error_message));
        }

        // Because it runs after the purchase branch, this message overrides the one above and is
        // set as plain text, not HTML.
        if (errorApiModel != null &&  !errorApiModel.getUser_msg().isEmpty()) {
            tw_error_message.setText(errorApiModel.getUser_msg());
        }
    }

}
