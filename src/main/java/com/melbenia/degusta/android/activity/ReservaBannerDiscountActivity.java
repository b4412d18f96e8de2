/*
 * Shows, before the reservation flow starts, whether a restaurant's reservation carries a
 * discount, then hands over to ReservaTwoActivity. onCreate reads the intent extras into fields,
 * decodes the restaurant and the reservation parameters from JSON with Gson, and chooses which
 * views to show from has_discount. It then sends one analytics screen event on a background
 * thread. The continue button serializes the same objects again and forwards them with the ids,
 * name, plan and origin. The fields carry the extras from onCreate to the click listener and to
 * the analytics threads.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ParamsReservas;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Restaurant;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

/**
 * Muestra el descuento antes de iniciar el flujo de reserva
 */
public class ReservaBannerDiscountActivity extends SlideBaseActivity {

    String name_rest;
    int id_restaurant;
    String plan;

    TextView tw_discount_percent, tw_discount_subtitle, tw_discount_conditions_title,
            tw_discount_conditions, tw_no_discount_label;

    /**
     * Percentage shown in the banner and forwarded unchanged to the next screen; it stays 0 when
     * the extra is absent.
     */
    int discount;
    String discount_conditions;
    String message_no_discount;
    /**
     * Chooses between the discount layout and the no-discount layout; false when there are no
     * extras at all.
     */
    boolean hasDiscount;
    String origen_open;
    String discount_clarification;
    /**
     * Non-null only when the params_reserva extra was a non-empty string, and this is what enables
     * the continue button.
     */
    ParamsReservas paramsReservas;

    Restaurant restaurant;
    Gson gson;

    Button btn_continuar;
    ImageView iw_discount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_baner_discount_reserva);
        baseCreate(savedInstanceState, "ReservaBannerDiscountActivity");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        setActionbarTitle("Reservar");
        alignTitleStart();
        activeDisplayBack();
        gson = new Gson();

        // When the intent has no extras, every field keeps its Java default, so origen_open is
        // null rather than "boton_principal" and the no-discount branch runs.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            id_restaurant = bundle.getInt("id_restaurant");
            name_rest = bundle.getString("name_rest");
            plan = bundle.getString("plan", "");

            hasDiscount = bundle.getBoolean("has_discount", false);
            discount_clarification = bundle.getString("discount_clarification", "");
            discount_conditions = bundle.getString("discount_conditions", "");
            message_no_discount = bundle.getString("message_no_discount", "");
            discount = bundle.getInt("discount", 0);
            //para enviar el origen del open
            origen_open = bundle.getString("origen_open", "boton_principal");

            // Read separately so an absent or empty value can be skipped before Gson parses it.
            String param_reserva_element = bundle.getString("params_reserva", null);
            restaurant = gson.fromJson(bundle.getString("json_rest"),
                    Restaurant.class);
            if (param_reserva_element != null && !param_reserva_element.isEmpty()) {
                paramsReservas = gson.fromJson(param_reserva_element, ParamsReservas.class);
            }
        }

        // The generic "Reservar" title is replaced only for a non-empty name, e.g. "Central" gives
        // "Reserva en Central".
        if (name_rest != null && !name_rest.isEmpty()) {
            setActionbarTitle("Reserva en " + name_rest);
        }

        tw_discount_percent = (TextView) this.findViewById(R.id.tw_discount_percent);
        tw_discount_subtitle = (TextView) this.findViewById(R.id.tw_discount_subtitle);
        tw_discount_conditions_title = (TextView) this.findViewById(R.id.tw_discount_conditions_title);
        tw_discount_conditions = (TextView) this.findViewById(R.id.tw_discount_conditions);
        tw_no_discount_label = (TextView) this.findViewById(R.id.tw_no_discount_label);
        btn_continuar = (Button) this.findViewById(R.id.btn_continuar);
        iw_discount = (ImageView) this.findViewById(R.id.iw_discount);

        // Each branch sets the visibility of every view it depends on, so the screen does not rely
        // on the layout's default visibility.
        if (hasDiscount) {
            // For discount 15 the banner reads "15%".
            tw_discount_percent.setText(discount + "%");
            tw_discount_conditions.setText(discount_conditions);
            tw_no_discount_label.setVisibility(View.GONE);
            iw_discount.setVisibility(View.VISIBLE);
            tw_discount_percent.setVisibility(View.VISIBLE);
            tw_discount_subtitle.setVisibility(View.VISIBLE);
            tw_discount_conditions_title.setVisibility(View.VISIBLE);
            tw_discount_conditions.setVisibility(View.VISIBLE);
            screen_reserva_condiciones();
        } else {
            // Without a discount, the conditions view is reused to show message_no_discount, with
            // a fixed label above it.
            tw_discount_conditions.setText(message_no_discount);
            tw_no_discount_label.setText("Esta reserva no tiene descuento");
            iw_discount.setVisibility(View.GONE);
            tw_discount_percent.setVisibility(View.GONE);
            tw_discount_subtitle.setVisibility(View.GONE);
            tw_discount_conditions_title.setVisibility(View.GONE);
            tw_discount_conditions.setVisibility(View.VISIBLE);
            tw_no_discount_label.setVisibility(View.VISIBLE);
            screen_reserva_sin_descuento();
        }

        // The listener is attached only when reservation parameters were decoded, so without them
        // tapping the button does nothing.
        if (paramsReservas != null) {
            btn_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The intent is built and started only when UtilsDegusta.isFirstClick()
                    // returns true; otherwise the tap is ignored.
                    if (UtilsDegusta.isFirstClick()) {

                        Intent myIntent = new Intent(getApplicationContext(), ReservaTwoActivity.class);
                        // Only these values are forwarded: the discount flags, conditions and
                        // messages read in onCreate are not passed on.
                        myIntent.putExtra("discount", discount);
                        myIntent.putExtra("id_restaurant", id_restaurant);
                        myIntent.putExtra("name_rest", name_rest);
                        myIntent.putExtra("plan", plan);
                        // The decoded objects are converted back to JSON strings, because the
                        // extras carry them as text under the same keys this screen reads.
                        myIntent.putExtra("params_reserva", gson.toJson(paramsReservas));
                        myIntent.putExtra("origen_open", origen_open);
                        myIntent.putExtra("json_rest", gson.toJson(restaurant));
                        startActivity(myIntent);

                        // Finishing after starting the next screen removes this banner from the
                        // back stack, so going back skips it.
                        finish();
                    }
                }
            });
        }

    }


    /**
     * Sends the "Reserva Condiciones" screen event with city, country, restaurant, plan and
     * discount properties; it is called from onCreate only when there is a discount.
     */
    public void screen_reserva_condiciones() {

        Thread amplitudeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // login_city() runs on the new thread before the session is read, so that work
                // stays off the main thread.
                login_city();
                // No event is sent when the session city or its city instance is null.
                if (
                        (getSessionCiudad() != null) &&
                                (getSessionCiudad().getCiudadInstance() != null)
                        ) {
                    Analytics.with(ReservaBannerDiscountActivity.this).screen("",
                            "Reserva Condiciones",
                            new Properties()
                                    .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                    .putValue("ciudad_id_ext", "" + getSessionCiudad().getCiudadInstance().getId())
                                    .putValue("ciudad_id_int", "" + getSessionCiudad().getCiudadInstance().getId_city_int())
                                    .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                    .putValue("pais_id", "" + getSessionCiudad().getPaisInstance().getId())
                                    .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", "" + id_restaurant)
                                    .putValue("nombre_restaurante", name_rest)
                                    .putValue("id_rest", "" + id_restaurant)
                                    .putValue("plan", plan)
                                    .putValue("descuento", discount + ""));
                }
            }
        });
        // The thread is started and never joined, so onCreate does not wait for the event to be
        // sent.
        amplitudeThread.start();

    }

    /**
     * Same property set and null checks as screen_reserva_condiciones, but it reports the "Reserva
     * Sin Descuento" screen and is called from the no-discount branch.
     */
    public void screen_reserva_sin_descuento() {

        Thread amplitudeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                login_city();
                if (
                        (getSessionCiudad() != null) &&
                                (getSessionCiudad().getCiudadInstance() != null)
                        ) {
                    Analytics.with(ReservaBannerDiscountActivity.this).screen("",
                            "Reserva Sin Descuento",
                            new Properties()
                                    .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                    .putValue("ciudad_id_ext", "" + getSessionCiudad().getCiudadInstance().getId())
                                    .putValue("ciudad_id_int", "" + getSessionCiudad().getCiudadInstance().getId_city_int())
                                    .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                    .putValue("pais_id", "" + getSessionCiudad().getPaisInstance().getId())
                                    .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", "" + id_restaurant)
                                    .putValue("nombre_restaurante", name_rest)
                                    .putValue("id_rest", "" + id_restaurant)
                                    .putValue("plan", plan)
                                    .putValue("descuento", discount + ""));
                }
            }
        });
        // This thread is likewise started without being joined, so onCreate returns while the
        // event is still being sent.
        amplitudeThread.start();

    }

}
