/*
 * Shows the confirmation screen after an experience purchase and reports the purchase to Segment
 * analytics. onCreate rebuilds the purchase, the experience and the checkout parameters from JSON
 * intent extras with Gson, shows a congratulation line with the experience name, then calls
 * track_compra_confirmada. That method runs on a new thread and reads the fields onCreate filled,
 * together with the city session, the user session and stored marketing tags. So onCreate must set
 * experience, experiencePurchase, paramsExperienceCheckout and subtotal before tracking starts.
 */
package com.melbenia.degusta.android.activity;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ParamsExperienceCheckout;
import com.melbenia.degusta.android.model.Experience;
import com.melbenia.degusta.android.model.ExperiencePurchase;
import com.melbenia.degusta.android.model.User;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ExperienceTicketConfirmationActivity extends DegustaBaseActivity {

    TextView tw_text_1;
    Button btn_share, btn_itinerario, btn_volver;
    /**
     * Parsed from the "json_purchase" extra; its nested purchase supplies the displayed name, the
     * purchase id and the transaction code.
     */
    ExperiencePurchase experiencePurchase;
    /**
     * Parsed from the "json_experience" extra, which carries the whole Experience JSON rather than
     * an id.
     */
    Experience experience;
    /**
     * Parsed from "json_params" and left null when that extra is missing or empty; tracking reads
     * its date, hour and guest packages.
     */
    ParamsExperienceCheckout paramsExperienceCheckout;
    /**
     * Read from the "subtotal" extra, defaulting to 0; it is both monto_total and the base for
     * revenue.
     */
    double subtotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_ticket_confirmation);
        baseCreate(savedInstanceState, "ExperienceTicketConfirmationActivity");
        if (getSupportActionBar() != null) getSupportActionBar().setTitle("");
        setActionbarTitle("");
        alignTitleStart();
        activeDisplayClose();

        String str_checkout = "";
        String experience_id = "";

        //Bundle params
        Bundle extras = getIntent().getExtras();
        Gson gson = new Gson();
        if (extras != null) {
            // The "" default lets the isEmpty check below stand in for a null check.
            str_checkout = extras.getString("json_purchase", "");
            experience_id = extras.getString("json_experience", "");
            subtotal = extras.getDouble("subtotal", 0);
            if (!str_checkout.isEmpty()) {
                experiencePurchase = gson.fromJson(str_checkout, ExperiencePurchase.class);
            } else {
                // finish() does not end this method, so the remaining lines of onCreate still run.
                finish();
            }

            if (experience_id != null && !experience_id.isEmpty()) {
                experience = gson.fromJson(experience_id, Experience.class);
            } else {
                //He llegado aquí por un error
                finish();
            }

            // A null default is used here, so both a missing and an empty value skip parsing.
            String str_params_checkout = extras.getString("json_params", null);
            if (str_params_checkout != null && !str_params_checkout.isEmpty()) {
                paramsExperienceCheckout = gson.fromJson(str_params_checkout, ParamsExperienceCheckout.class);
            }
        }

        tw_text_1 = findViewById(R.id.tw_text_1);
        btn_share = findViewById(R.id.btn_share);
        btn_itinerario = findViewById(R.id.btn_itinerario);
        btn_volver = findViewById(R.id.btn_volver);

        btn_volver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The name comes from the experience nested inside the purchase, not from the separately
        // passed experience extra.
        tw_text_1.setText(Html.fromHtml("¡Felicidades! ya estás listo para tu experiencia " + experiencePurchase.getPurchase().getExperience().getName()));
        // Called last so that all fields and views are already set when the tracking thread reads
        // them.
        track_compra_confirmada();
    }

    /**
     * Método para trackear el evento compra confirmada de la compra que se realiza
     * */
    public void track_compra_confirmada(){
        // onCreate returns without waiting; the event is built and sent on this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ExperienceTicketConfirmationActivity.this != null) {
                    // Runs before the check below, which reads the city session's login state.
                    login_city();

                    // The event is sent only when the city session is logged in, the experience
                    // has at least one extra_info entry and the purchase has at least one
                    // transaction detail; the [0] indexing below relies on these checks.
                    if (getSessionCiudad().isLoggedIn() && experience.getExtra_info() != null && experience.getExtra_info().length > 0 && experiencePurchase.getPurchase().getTransaction_details() != null && experiencePurchase.getPurchase().getTransaction_details().length > 0) {
                        init_session();
                        User.UserData userData = getSessionDg().getUserInstance().getUser_data();
                        String caracteristicas = "";
                        // Joins the tag ids of the first extra_info entry with commas, e.g. ids 3,
                        // 7, 9 give "3,7,9"; an empty tag array gives "".
                        for (int i = 0; i < experience.getExtra_info()[0].getTags().length; i++) {
                            caracteristicas += i == 0 ? experience.getExtra_info()[0].getTags()[i].getId() : "," + experience.getExtra_info()[0].getTags()[i].getId();
                        }
                        // Commission applied to the subtotal, e.g. 15 percent of 200.0 gives 0.15
                        // * 200.0 = 30.0; dividing by 100.0 keeps the division in floating point.
                        double revenue = ((experience.getExtra_info()[0].getCommission_percent() / 100.0) * subtotal);

                        //Formateo la fecha en formato ISO
                        String fecha = "";
                        try {
                            // The checkout date and hour are joined with a space and read as local
                            // time in the city's timezone.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            formatter.setTimeZone(TimeZone.getTimeZone(getSessionCiudad().getCiudadInstance().getTimezone()));
                            Date momentoCompra = formatter.parse(paramsExperienceCheckout.getDate() + " " + paramsExperienceCheckout.getHour());

                            // Writes the same instant with a 'T' separator and a numeric offset
                            // such as -0500, again in the city's timezone.
                            SimpleDateFormat formatterFecha = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                            formatterFecha.setTimeZone(TimeZone.getTimeZone(getSessionCiudad().getCiudadInstance().getTimezone()));
                            fecha = formatterFecha.format(momentoCompra);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Numeric ids are turned into strings by appending "", cantidad is the
                        // number of guest packages, and comision is the percent followed by "%".
                        Properties pro = new Properties()
                                .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                .putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId()+"")
                                .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                .putValue("pais_id", getSessionCiudad().getPaisInstance().getId()+"")
                                .putValue("cantidad", paramsExperienceCheckout.getGuest_packages().length)
                                .putValue("caracteristicas", caracteristicas)
                                .putValue("cliente", userData.getDisplay_name())
                                .putValue("email", userData.getEmail())
                                .putValue("nombre_producto", experience.getName())
                                .putValue("comision", experience.getExtra_info()[0].getCommission_percent()+"%")
                                .putValue("id_compra", experiencePurchase.getPurchase().getId()+"")
                                .putValue("id_producto", experience.getId()+"")
                                .putValue("id_transaccion", experiencePurchase.getPurchase().getTransaction_details()[0].getTransaction_code())
                                .putValue("tipo_producto_codigo", "EXP")
                                .putValue("tipo_producto_nombre", "Experiencia")
                                .putValue("monto_total", subtotal)
                                .putValue("revenue", revenue)
                                .putValue("fecha", fecha);

                        //Parametros de marketing
                        if(sessionCommonPref.get_experiences_tags_analytics() != null && !sessionCommonPref.get_experiences_tags_analytics().is_expire()) {
                            // UTM values are added only when stored tags exist and have not
                            // expired, and each one only when it is non-null.
                            if(sessionCommonPref.get_experiences_tags_analytics().getUtm_source() != null){
                                Log.i("utm_source", sessionCommonPref.get_experiences_tags_analytics().getUtm_source());
                                pro.putValue("utm_source", sessionCommonPref.get_experiences_tags_analytics().getUtm_source());
                            }
                            if(sessionCommonPref.get_experiences_tags_analytics().getUtm_campaign() != null){
                                pro.putValue("utm_campaign",sessionCommonPref.get_experiences_tags_analytics().getUtm_campaign());
                            }
                            if(sessionCommonPref.get_experiences_tags_analytics().getUtm_medium() != null){
                                pro.putValue("utm_medium", sessionCommonPref.get_experiences_tags_analytics().getUtm_medium());
                            }
                        }

                        // Sent under the event name "Compra Confirmada" with this activity as the
                        // context.
                        Analytics.with(ExperienceTicketConfirmationActivity.this).track("Compra Confirmada", pro);
                    }
                }
            }
        }).start();
    }

}
