/*
 * Collects a certificate amount and the buyer's details for one restaurant, then hands them to
 * CertificatePayActivity. The amount list is fetched lazily. The first tap on the amount selector
 * finds valores empty and runs ValuesTask, whose onPostExecute stores the parsed values and calls
 * show_monto_popup again to show the choice dialog. A chosen entry fills the three selected_*
 * fields, which the pay button checks and forwards as extras. Separately, a scroll listener fades
 * the toolbar, title and back-arrow tint in as the content scrolls.
 */
package com.melbenia.degusta.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.CertificatesValues;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class CertificateBuyActivity extends DegustaBaseActivity {

    Toolbar toolbar_degusta;
    ScrollView sc_main;
    TextView tw_conditions, btn_select_monto;
    Button btn_pay;
    /**
     * certificates_percentage_increase and id_restaurant come from the launching intent and stay 0
     * without extras. mToolbarBackgroundColor is the color the toolbar fades toward while
     * scrolling.
     */
    int certificates_percentage_increase, id_ciudad, id_restaurant, mToolbarBackgroundColor;
    /**
     * Tracks the back arrow's current tint, so changeBackButtonColor is called only when the tint
     * has to flip.
     */
    String current_color_icons = "white";
    /**
     * Filled by ValuesTask and null until the first successful fetch. show_monto_popup uses this
     * to choose between fetching and showing the dialog.
     */
    CertificatesValues.CertificateValue valores[];
    /**
     * selected_amount holds the chosen entry's getAmount and selected_certificate_value its
     * getFinal_amount. Both stay 0 until a value is picked.
     */
    double selected_amount, selected_certificate_value;
    /**
     * Set only by a choice in the amount dialog; the pay button treats null or empty as no amount
     * chosen.
     */
    String selected_value_text;
    EditText et_nombre, et_apellido, et_email, et_message;
    CheckBox checkbox_accept;

    /**
     * Reads the extras, binds the views and sets the toolbar's transparent starting state before
     * attaching the selector, scroll and pay listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_buy);
        baseCreate(savedInstanceState, "CertificateBuyActivity");

        Bundle intent_vars = getIntent().getExtras();
        if (intent_vars != null) {
            certificates_percentage_increase = intent_vars.getInt("certificates_percentage_increase");
            id_restaurant = intent_vars.getInt("id_restaurant");
        }

        SessionCommonPref sessionCommon = new SessionCommonPref(this);

        // Picks the toolbar fade color from the stored environment: the sandbox base address gets
        // tuscany_yellow, and any other environment gets white.
        if (sessionCommon.get_environment().equalsIgnoreCase("https://sandbox.tasting-guide.example/")) {
            mToolbarBackgroundColor = getResources().getColor(R.color.tuscany_yellow);
        } else {
            mToolbarBackgroundColor = getResources().getColor(R.color.white);
        }

        toolbar_degusta = (Toolbar) findViewById(R.id.toolbar_degusta);
        sc_main = (ScrollView) findViewById(R.id.sc_main);
        tw_conditions = (TextView) findViewById(R.id.tw_conditions);
        btn_select_monto = (TextView) findViewById(R.id.btn_select_monto);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        et_nombre = (EditText) findViewById(R.id.et_nombre);
        et_apellido = (EditText) findViewById(R.id.et_apellido);
        et_email = (EditText) findViewById(R.id.et_email);
        et_message = (EditText) findViewById(R.id.et_message);
        checkbox_accept = (CheckBox) findViewById(R.id.checkbox_accept);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        setActionbarTitle("Rescatemos nuestros restaurantes");
        // The title starts fully transparent and the back arrow white; the scroll listener below
        // raises both as the page scrolls.
        setAlphaToolbarTitle(0.0f);
        alignTitleStart();
        activeDisplayBack();
        changeBackButtonColor(R.color.white);

        // login_city runs before getSessionCiudad so the city session is loaded; id_ciudad stays 0
        // when no city is logged in.
        login_city();
        sessionCiudad = getSessionCiudad();
        if (sessionCiudad != null && sessionCiudad.isLoggedIn()) {
            id_ciudad = sessionCiudad.getCiudadInstance().getId();
        }

        // A positive percentage increase from the caller selects the benefit variant of the
        // country's conditions text.
        if (certificates_percentage_increase > 0) {
            tw_conditions.setText(sessionCiudad.getPaisInstance().getCertificate_conditions_benefit());
        } else {
            tw_conditions.setText(sessionCiudad.getPaisInstance().getCertificate_conditions());
        }

        // certificate value selector
        btn_select_monto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_monto_popup();
            }
        });

        if (sc_main != null) {
            // 160 dp converted to pixels is the scroll distance over which the toolbar goes from
            // transparent to opaque.
            final int top_riv = (int) UtilsDegusta.convertDpToPixel(160, this);
            ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int scrollY = sc_main.getScrollY();
                    // At or past the threshold the toolbar and title are fully opaque and the
                    // arrow black.
                    if (scrollY >= top_riv) {
                        UtilsDegusta.setBackgroundAlpha(toolbar_degusta, 1, mToolbarBackgroundColor);
                        setAlphaToolbarTitle(1.0f);
                        if (!current_color_icons.equalsIgnoreCase("black")) {
                            changeBackButtonColor(R.color.black);
                            current_color_icons = "black";
                        }
                    } else {
                        // Alpha is the fraction of the threshold scrolled, since the *100 and /100
                        // cancel out. Example: with top_riv 480 px and scrollY 240, alpha is 0.5,
                        // which is not above 0.5, so the arrow stays white; at 241 it turns black.
                        float alpha = scrollY * 100.0f / top_riv / 100.0f;
                        if (alpha > 0) {
                            UtilsDegusta.setBackgroundAlpha(toolbar_degusta, alpha, mToolbarBackgroundColor);
                            setAlphaToolbarTitle(alpha);
                            if (alpha > 0.5) {
                                if (!current_color_icons.equalsIgnoreCase("black")) {
                                    changeBackButtonColor(R.color.black);
                                    current_color_icons = "black";
                                }
                            } else {
                                if (!current_color_icons.equalsIgnoreCase("white")) {
                                    changeBackButtonColor(R.color.white);
                                    current_color_icons = "white";
                                }
                            }
                        } else {
                            // At scrollY 0 the toolbar and title become fully transparent and the
                            // arrow white again.
                            UtilsDegusta.setBackgroundAlpha(toolbar_degusta, 0, mToolbarBackgroundColor);
                            setAlphaToolbarTitle(0.0f);
                            if (!current_color_icons.equalsIgnoreCase("white")) {
                                changeBackButtonColor(R.color.white);
                                current_color_icons = "white";
                            }
                        }
                    }
                }

            };

            sc_main.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }

        // Only attaches the pay button's listener; nothing is validated or sent until it is
        // tapped.
        pay_event();
    }

    /**
     * Validation runs in order: first an amount must be chosen and name, surname and email filled,
     * then the email format is checked, then the terms checkbox. The first failure shows its
     * message and stops. The message field is optional and may be empty.
     */
    private void pay_event() {
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nombre = et_nombre.getText().toString();
                String apellido = et_apellido.getText().toString();
                String email = et_email.getText().toString();
                String mensaje = et_message.getText().toString();

                if (selected_value_text != null && !selected_value_text.isEmpty() && !nombre.isEmpty() && !apellido.isEmpty() && !email.isEmpty()) {
                    if (UtilsDegusta.isEmailValid(email)) {
                        if (checkbox_accept.isChecked()) {
                            // On success the buyer data, restaurant id and both amounts go to
                            // CertificatePayActivity. This screen then finishes, so back does not
                            // return to the form.
                            Intent cb_intent = new Intent(CertificateBuyActivity.this, CertificatePayActivity.class);
                            cb_intent.putExtra("id_restaurant", id_restaurant);
                            cb_intent.putExtra("nombre", nombre);
                            cb_intent.putExtra("apellido", apellido);
                            cb_intent.putExtra("email", email);
                            cb_intent.putExtra("mensaje", mensaje);
                            cb_intent.putExtra("amount", selected_amount);
                            cb_intent.putExtra("certificate_value", selected_certificate_value);
                            startActivity(cb_intent);
                            finish();
                        } else {
                            UtilsDegusta.show_accept_msg(CertificateBuyActivity.this, "Debes aceptar los terminos y condiciones");
                        }
                    } else {
                        UtilsDegusta.show_accept_msg(CertificateBuyActivity.this, "Introduzca un correo electronico valido");
                    }
                } else {
                    UtilsDegusta.show_accept_msg(CertificateBuyActivity.this, "Debes llenar todos los campos");
                }
            }
        });
    }

    /**
     * Shows a dialog of the fetched amounts when valores has entries; otherwise it starts a fetch
     * whose success calls this method again. A failed or empty fetch shows nothing, and the next
     * tap fetches again.
     */
    private void show_monto_popup() {
        if (valores != null && valores.length > 0) {
            final ArrayList monto_list = new ArrayList<String>();

            for (CertificatesValues.CertificateValue detail : valores) {
                monto_list.add(detail.getText());
            }

            // Dialog positions match valores indexes because the labels were added in array order,
            // which the click handler below relies on.
            final String[] monto_list_data = (String[]) monto_list.toArray(new String[monto_list.size()]);

            AlertDialog.Builder build = new AlertDialog.Builder(this);

            build.setTitle("Selecciona un monto");

            build.setItems(monto_list_data, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // item indexes valores directly. Both amounts and the label are stored
                    // together from the same entry, so the pay button forwards a matching set.
                    selected_amount = valores[item].getAmount();
                    selected_certificate_value = valores[item].getFinal_amount();
                    selected_value_text = valores[item].getText();
                    btn_select_monto.setText(selected_value_text);
                }
            });

            build.show();
        } else {
            ValuesTask task = new ValuesTask();
            task.execute("");
        }
    }

    /**
     * Fetches the certificate values for id_restaurant off the main thread behind a loading
     * dialog. A null result or a non-200 code leaves valores as it was.
     */
    public class ValuesTask extends AsyncTask<String, Integer, String> {
        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(CertificateBuyActivity.this, "Cargando..");
        }

        @Override
        protected String doInBackground(String... strings) {
            apiRequest = new ApiDegustaPrivate(CertificateBuyActivity.this);
            JSONObject response = apiRequest.get_certificate_values(id_restaurant);

            String json = null;
            if (response != null) {
                json = response.toString();
            }
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            // The loading dialog is hidden before any checks, so it also closes on failures.
            UtilsDegusta.hide_loading_dialog();
            if (json != null) {
                Log.v("cert_values", json);
                if (apiRequest.getRequest_code() == 200) {
                    CertificatesValues certificateValues = gson.fromJson(json, CertificatesValues.class);
                    valores = certificateValues.getCertificate_values();
                    // Reopens the selector only when values arrived, so an empty list does not
                    // start another fetch by itself.
                    if (valores != null && valores.length > 0) {
                        show_monto_popup();
                    }
                }
            }
        }
    }
}
