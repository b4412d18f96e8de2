/*
 * Shows an existing restaurant reservation for editing, lets the user change phone, comment and
 * miles number, and sends the result to the private API. It can also cancel the reservation.
 * onCreate reads JSON extras into reserva, new_params_reserva and discountBenefit.
 * populate_reserva then fills the views from the stored reservation, wires the listeners and
 * starts GetDinersTask. populate_reserva_from_params overwrites the date, hour, diners and
 * discount with the newly chosen values. Taps on date, hour or diners open ReservaOneActivity3
 * with the reservation as JSON. A new intent delivered to this running screen restarts it with
 * is_prev_intent set. update_reserva merges reserva with the form fields and runs
 * UpdateReservaTask.
 */
package com.melbenia.degusta.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ErrorApiModel;
import com.melbenia.degusta.android.degustaSDK.ParamsCancelReservation2;
import com.melbenia.degusta.android.degustaSDK.ParamsReservas2;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.RV2_DiscountBenefit;
import com.melbenia.degusta.android.model.RV2_Reservation;
import com.melbenia.degusta.android.model.RV2_ReservationClient;
import com.melbenia.degusta.android.model.RV2_ReservationsDiners;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.SuccessModelReservas2;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservaEditarActivity extends DegustaBaseActivity {
    Gson gson;
    /**
     * Working copy of the reservation, parsed from json_reserva. populate_reserva_from_params
     * overwrites its slot and discount fields. update_reserva, the API tasks and the edit intents
     * all read it, so any change made here reaches each of them.
     */
    RV2_Reservation reserva;
    TextView tw_title_rest_reservar, tw_fecha, tw_hora, tw_personas, tw_discount_benefit,
        tw_zona, tw_user_name;
    /**
     * Filled by populate_reserva, which splits the military date on "-" and the hour on ":". For
     * example, an hour of "20:30" gives ["20", "30"].
     */
    String[] date_parts, hours_parts;
    /**
     * True when the screen was restarted through onNewIntent or when a watched text field changed.
     * While true, closing the screen asks for confirmation before discarding changes.
     */
    boolean is_prev_intent = false;
    Button btn_cancelar_reserva;
    EditText et_phone, et_comment, et_connect_miles;
    View ib_close, holder_et_comment;
    ImageView btn_edit_date, btn_edit_hour, btn_edit_diners, btn_edit_phone, btn_edit_comment,
            btn_edit_miles;
    RelativeLayout btn_actualizar_rsv;
    /**
     * New date, hour, shift, diners and preformatted display strings taken from the params_reserva
     * extra. When present, they replace the matching values in reserva.
     */
    ParamsReservas2 new_params_reserva;
    LinearLayout ll_connect_miles;
    Restaurant restaurant;
    /**
     * Discount or benefit chosen together with the new params. Only populate_reserva_from_params
     * reads it.
     */
    RV2_DiscountBenefit discountBenefit;

    /**
     * Passed through unchanged into every ReservaOneActivity3 intent. id_restaurant is also sent
     * in the update request and in the diners query, and it is 0 when the extra is missing.
     */
    int id_restaurant;
    String name_rest, plan;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
        overridePendingTransition(0, 0);
        // The flag must be in the extras before startActivity, so that the restarted onCreate
        // treats the new values as unsaved and confirms on close.
        intent.putExtra("is_prev_intent", true);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserva_editar);
        baseCreate(savedInstanceState, "ReservaEditarActivity");

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");
        setActionbarTitle("Editar reserva");
        activeDisplayBack();

        gson = new Gson();

        // Each JSON extra is parsed only when it is present and non-empty; a missing extra leaves
        // its field null. Without any extras, reserva stays null and neither populate method runs.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String json_reserva = extras.getString("json_reserva", null);
            if (json_reserva != null && !json_reserva.isEmpty()) {
                reserva = gson.fromJson(json_reserva, RV2_Reservation.class);
            }
            String params_reserva = extras.getString("params_reserva", null);
            if (params_reserva != null && !params_reserva.isEmpty()) {
                new_params_reserva = gson.fromJson(params_reserva, ParamsReservas2.class);
            }


            String json_discount = extras.getString("json_discount", null);
            if (json_discount != null && !json_discount.isEmpty()) {
                discountBenefit = gson.fromJson(json_discount, RV2_DiscountBenefit.class);
            }

            id_restaurant = extras.getInt("id_restaurant");
            // restaurant is kept only so it can be serialized back into the edit intents.
            restaurant = gson.fromJson(extras.getString("json_rest"), Restaurant.class);
            name_rest = extras.getString("name_rest");
            plan = extras.getString("plan", "");
            is_prev_intent = extras.getBoolean("is_prev_intent", false);

        }

        tw_title_rest_reservar = findViewById(R.id.tw_title_rest_reservar);
        tw_fecha = findViewById(R.id.tw_fecha);
        tw_hora = findViewById(R.id.tw_hora);
        tw_personas = findViewById(R.id.tw_personas);
        tw_discount_benefit = findViewById(R.id.tw_discount_benefit);
        tw_zona = findViewById(R.id.tw_zona);
        tw_user_name = findViewById(R.id.tw_user_name);
        ib_close = findViewById(R.id.ib_close);
        et_phone = findViewById(R.id.et_phone);
        btn_edit_phone = findViewById(R.id.btn_edit_phone);
        et_comment = findViewById(R.id.et_comment);
        holder_et_comment = findViewById(R.id.holder_et_comment);
        btn_edit_comment = findViewById(R.id.btn_edit_comment);
        btn_edit_diners = findViewById(R.id.btn_edit_diners);
        btn_edit_date = findViewById(R.id.btn_edit_date);
        btn_edit_hour = findViewById(R.id.btn_edit_hour);
        btn_cancelar_reserva = findViewById(R.id.btn_cancelar_reserva);
        ll_connect_miles = findViewById(R.id.ll_connect_miles);
        et_connect_miles = findViewById(R.id.et_connect_miles);
        btn_edit_miles = findViewById(R.id.btn_edit_miles);
        btn_actualizar_rsv = findViewById(R.id.btn_actualizar_rsv);

        ib_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks before leaving only when there are unsaved changes. isFirstClick keeps a
                // double tap on "SI" from calling finish twice.
                if (is_prev_intent) {
                    new AlertDialog.Builder(ReservaEditarActivity.this)
                            .setTitle("Editar reserva")
                            .setMessage("¿Desea salir sin actualizar la información de la reserva?")
                            .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (UtilsDegusta.isFirstClick()) {
                                        finish();
                                    }
                                }
                            }).setNegativeButton("NO", null).show();
                } else {
                    finish();
                }
            }
        });

        // Order matters here. populate_reserva first fills every view from the stored reservation.
        // populate_reserva_from_params then overrides date, hour, diners and discount, and writes
        // them into reserva so that update_reserva sends the new slot. The second call also
        // dereferences reserva, so it needs json_reserva as well.
        if (reserva != null) {
            populate_reserva();
        }

        if (new_params_reserva != null) {
            populate_reserva_from_params();
        }

        btn_actualizar_rsv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {
                    update_reserva();
                }
            }
        });

        // The watcher is attached only after populate_reserva has set the phone, comment and miles
        // texts. As a result, the initial fill does not mark the form as changed; only user edits
        // do.
        TextWatcher textWatch_editar_rsv = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                is_prev_intent = true;
            }
        };
        et_comment.addTextChangedListener(textWatch_editar_rsv);
        et_connect_miles.addTextChangedListener(textWatch_editar_rsv);
        et_phone.addTextChangedListener(textWatch_editar_rsv);

    }

    /**
     * Builds a fresh ParamsReservas2 from reserva, which already holds any merged new slot or
     * discount, plus the current text fields. The request is sent only when the phone is non-empty
     * and, for connect_miles reservations, the miles number is also non-empty. For example, an
     * empty phone leaves is_editable false, so no request is made and the user sees an error
     * message.
     */
    public void update_reserva() {

        SessionCommonPref session = new SessionCommonPref(ReservaEditarActivity.this);

        ParamsReservas2 params_reserva2 = new ParamsReservas2();

        params_reserva2.setApp_version(UtilsDegusta.getVersionName(ReservaEditarActivity.this));
        // Fixed device and origin values are sent with every update.
        params_reserva2.setDevice_name("ANDROID");
        params_reserva2.setDevice_string(UtilsDegusta.getDeviceString());
        params_reserva2.setDevice_type("mobile");
        params_reserva2.setOrigin("");

        params_reserva2.setId_restaurant(id_restaurant);
        params_reserva2.setDate(reserva.getMilitary_date());
        params_reserva2.setHour(reserva.getMilitary_hour());
        params_reserva2.setId_shift(reserva.getId_shift());
        params_reserva2.setDiners(reserva.getDiners());
        params_reserva2.setGender("M");
        params_reserva2.setFirst_name(reserva.getFirst_name());
        params_reserva2.setLast_name(reserva.getLast_name());
        // The email is taken from the first client_detail entry, so at least one entry is
        // required.
        params_reserva2.setEmail(reserva.getClient_detail()[0].getEmail());

        // Only a non-empty phone sets this to true. An empty connect_miles number sets it back to
        // false.
        boolean is_editable = false;

        if (et_phone != null && !et_phone.getText().toString().isEmpty()) {
            params_reserva2.setPhone(et_phone.getText().toString());
            is_editable = true;
        }

        // An empty comment is sent as an empty string rather than left unset.
        if (et_comment != null && !et_comment.getText().toString().isEmpty()) {
            params_reserva2.setComment(et_comment.getText().toString());
        } else {
            params_reserva2.setComment("");
        }

        // connect_miles reservations also require the miles number
        if (reserva.getDiscount_type().equalsIgnoreCase("connect_miles")) {
            if (et_connect_miles != null && !et_connect_miles.getText().toString().isEmpty()) {
                params_reserva2.setCopa_connectmiles(et_connect_miles.getText().toString());
                // The entered miles number is also passed to the session preferences, as well as
                // into the request.
                session.create_reserva_connect_miles(et_connect_miles.getText().toString());
            } else {
                params_reserva2.setCopa_connectmiles(null);
                is_editable = false;
            }
        }

        // A discount takes precedence over a benefit. For example, with discount 20 and benefit 1,
        // only the discount id and the 20 are sent. When both are 0, neither an id nor an amount
        // is sent.
        if (reserva.getDiscount() > 0) {
            params_reserva2.setId_discount_rest(reserva.getId_discount());
            params_reserva2.setDiscount(reserva.getDiscount());
        }else if (reserva.getBenefit() > 0){
            params_reserva2.setId_discount_rest(reserva.getId_discount());
            params_reserva2.setBenefit(reserva.getBenefit());
        }

        if (is_editable) {
            // The reservation id travels separately from the body and is used by
            // update_reservation_v2 alongside the params.
            UpdateReservaTask updateReservaTask = new UpdateReservaTask(params_reserva2, reserva.getId());
            updateReservaTask.execute("");
        }else{
            UtilsDegusta.show_accept_msg(this, "Debe llenar todos los campos");
        }
    }

    /**
     * Shows the newly chosen slot using the params' preformatted date_show and hora_show strings.
     * It then copies the chosen discount into reserva, or clears reserva's discount and benefit to
     * zero and empty strings, so that update_reserva and later edit intents reflect the selection.
     */
    public void populate_reserva_from_params() {
        tw_personas.setText(new_params_reserva.getDiners() + " personas");
        tw_fecha.setText(new_params_reserva.getDate_show());
        tw_hora.setText(new_params_reserva.getHora_show());

        if (discountBenefit != null && (discountBenefit.getDiscount() > 0 || discountBenefit.getBenefit() > 0)) {

            String discount_color = discountBenefit.getDiscount_color();
            // Black is the fallback when discount_color is empty or unparsable. Color.parseColor
            // throws IllegalArgumentException for unknown color strings, which is caught and
            // logged here.
            int backgroundColor = Color.parseColor("#000000");

            if (!discount_color.isEmpty()) {
                try {
                    backgroundColor = Color.parseColor(discount_color);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            // A discount wins over a benefit. For a benefit, the default text is "<benefit> <name>
            // <title>". The degusta_2x1 type replaces it with the uppercased benefit_formatted,
            // and branded_2x1 appends an uppercased "con <first brand name>" when there is a
            // brand.
            if (discountBenefit.getDiscount() > 0) {
                tw_discount_benefit.setText(discountBenefit.getDiscount() + "% OFF " + discountBenefit.getDiscount_title());
                tw_discount_benefit.setBackgroundColor(backgroundColor);
                tw_discount_benefit.setVisibility(View.VISIBLE);
                ll_connect_miles.setVisibility(View.GONE);

            } else if (discountBenefit.getBenefit() > 0) {
                tw_discount_benefit.setText(discountBenefit.getBenefit() + " " + discountBenefit.getBenefit_name() + " " + discountBenefit.getDiscount_title());
                tw_discount_benefit.setBackgroundColor(backgroundColor);
                tw_discount_benefit.setVisibility(View.VISIBLE);

                if (discountBenefit.getDiscount_type().equalsIgnoreCase("degusta_2x1")) {
                    tw_discount_benefit.setText(discountBenefit.getBenefit_formatted().toUpperCase());
                }

                if (discountBenefit.getDiscount_type().equalsIgnoreCase("branded_2x1")) {
                    String brand_name = "";

                    if (discountBenefit.getBrand() != null && discountBenefit.getBrand().length > 0) {
                        brand_name = "con " + discountBenefit.getBrand()[0].getName();
                    }

                    tw_discount_benefit.setText(discountBenefit.getBenefit_formatted().toUpperCase() + " " + brand_name.toUpperCase());
                }

                // Only connect_miles benefits show the miles field, and it is re-enabled here. The
                // discount branch above always hides it.
                if (discountBenefit.getDiscount_type().equalsIgnoreCase("connect_miles")){
                    ll_connect_miles.setVisibility(View.VISIBLE);
                    et_connect_miles.setEnabled(true);
                }else{
                    ll_connect_miles.setVisibility(View.GONE);
                }

            } else {
                tw_discount_benefit.setVisibility(View.GONE);
            }

            // Copied into reserva so that update_reserva chooses the discount-versus-benefit
            // branch from the new selection, and edit intents carry it forward.
            reserva.setId_discount(discountBenefit.getId());
            reserva.setDiscount( discountBenefit.getDiscount());
            reserva.setDiscount_type(discountBenefit.getDiscount_type());
            reserva.setDiscount_type_name(discountBenefit.getDiscount_type_name());
            reserva.setDiscount_color(discountBenefit.getDiscount_color());
            reserva.setDiscount_conditions(discountBenefit.getDiscount_conditions());
            reserva.setDiscount_title(discountBenefit.getDiscount_title());

            reserva.setBenefit(discountBenefit.getBenefit());
            reserva.setBenefit_formatted(discountBenefit.getBenefit_formatted());
            reserva.setBenefit_name(discountBenefit.getBenefit_name());
        }else{
            tw_discount_benefit.setVisibility(View.GONE);
            ll_connect_miles.setVisibility(View.GONE);
            reserva.setDiscount(0);
            reserva.setId_discount(0);
            // Clearing discount_type to an empty string means update_reserva's connect_miles check
            // cannot match, so no miles number is required.
            reserva.setDiscount_type("");
            reserva.setDiscount_type_name("");
            reserva.setBenefit(0);
            reserva.setBenefit_formatted("");
            reserva.setBenefit_name("");
        }

        // The new shift, military hour, display hour, date and diners replace the old slot. The
        // update request and any further edit intent are built from these values.
        reserva.setId_shift(new_params_reserva.getId_shift());
        reserva.setMilitary_hour(new_params_reserva.getHour());
        reserva.setUsual_hour(new_params_reserva.getHora_show());
        reserva.setMilitary_date(new_params_reserva.getDate());
        reserva.setDiners(new_params_reserva.getDiners());
    }

    public void populate_reserva() {

        // The military date and hour must be non-null, because split is called on them directly.
        date_parts = reserva.getMilitary_date().split("-");
        hours_parts = reserva.getMilitary_hour().split(":");

        // The title and neighborhood come from the first restaurant entry, and only when there is
        // one.
        if (reserva.getRestaurant() != null && reserva.getRestaurant().length > 0) {
            tw_title_rest_reservar.setText(reserva.getRestaurant()[0].getRestaurant_name());
            tw_zona.setText(reserva.getRestaurant()[0].getContact_info().getNeighborhood());
        }

        tw_personas.setText(reserva.getDiners() + " personas");
        // The date is shown as the day plus the short month name from the first extra_info entry.
        // The hour uses the display form usual_hour, not the military one.
        tw_fecha.setText(reserva.getExtra_info()[0].getDate_parts().getDay() + " "
                + reserva.getExtra_info()[0].getDate_parts().getMonth_short_name());
        tw_hora.setText(reserva.getUsual_hour());

        // Uses the same display rules as populate_reserva_from_params, but reads the stored
        // reservation. For connect_miles, the miles field is prefilled with the saved miles id.
        if (reserva.getDiscount() <= 0 && reserva.getBenefit() <= 0) {
            tw_discount_benefit.setVisibility(View.GONE);
            ll_connect_miles.setVisibility(View.GONE);
        } else {
            String discount_color = reserva.getDiscount_color();
            int backgroundColor = Color.parseColor("#000000");

            if (!discount_color.isEmpty()) {
                try {
                    backgroundColor = Color.parseColor(discount_color);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            if (reserva.getDiscount() > 0) {
                tw_discount_benefit.setText(reserva.getDiscount() + "% OFF " + reserva.getDiscount_title());
                tw_discount_benefit.setBackgroundColor(backgroundColor);
                tw_discount_benefit.setVisibility(View.VISIBLE);
                ll_connect_miles.setVisibility(View.GONE);

            } else if (reserva.getBenefit() > 0) {
                tw_discount_benefit.setText(reserva.getBenefit() + " " + reserva.getBenefit_name() + " " + reserva.getDiscount_title());
                tw_discount_benefit.setBackgroundColor(backgroundColor);
                tw_discount_benefit.setVisibility(View.VISIBLE);

                if (reserva.getDiscount_type().equalsIgnoreCase("degusta_2x1")) {
                    tw_discount_benefit.setText(reserva.getBenefit_formatted().toUpperCase());
                }

                if (reserva.getDiscount_type().equalsIgnoreCase("branded_2x1")) {
                    String brand_name = "";

                    if (reserva.getBrand() != null && reserva.getBrand().length > 0) {
                        brand_name = "con " + reserva.getBrand()[0].getName();
                    }

                    tw_discount_benefit.setText(reserva.getBenefit_formatted().toUpperCase() + " " + brand_name.toUpperCase());
                }

                if (reserva.getDiscount_type().equalsIgnoreCase("connect_miles")){
                    ll_connect_miles.setVisibility(View.VISIBLE);
                    et_connect_miles.setText(reserva.getId_connect_miles());
                }else{
                    ll_connect_miles.setVisibility(View.GONE);
                }

            } else {
                tw_discount_benefit.setVisibility(View.GONE);
            }
        }

        // The client's full name is wrapped in a bold tag and rendered as HTML.
        tw_user_name.setText(Html.fromHtml("Reserva a nombre de <b>" + reserva.getFirst_name() + " " + reserva.getLast_name() + "</b>"));

        // The phone comes from the first client_detail entry. Setting it here does not trigger the
        // change watcher, because the watcher is attached later in onCreate.
        et_phone.setText(reserva.getClient_detail()[0].getPhone());
        et_comment.setText(reserva.getComment());

        btn_edit_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btn_edit_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btn_edit_miles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Cancelling goes through a confirmation dialog. Only "SI" starts CancelarReservaTask;
        // both buttons dismiss the dialog.
        btn_cancelar_reserva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (UtilsDegusta.isFirstClick()) {
                    new AlertDialog.Builder(ReservaEditarActivity.this)
                            .setTitle("Cancelar Reserva")
                            .setMessage("¿Desea cancelar esta reserva?")
                            .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    CancelarReservaTask cancelarReservaTask = new CancelarReservaTask();
                                    cancelarReservaTask.execute("");
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("NO", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });

        // The three edit listeners send the same extras to ReservaOneActivity3, with is_editing
        // set and reserva serialized at click time. They differ only in tab_for_edit: absent for
        // date, 1 for hour and 2 for diners. Both the pencil icon and the value text open each
        // one.
        View.OnClickListener editar_click_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {
                    Intent intent1 = new Intent(ReservaEditarActivity.this, ReservaOneActivity3.class);

                    intent1.putExtra("id_restaurant", id_restaurant);
                    intent1.putExtra("name_rest", name_rest);
                    intent1.putExtra("plan", plan);
                    intent1.putExtra("json_rest", gson.toJson(restaurant));
                    intent1.putExtra("is_editing", true);
                    intent1.putExtra("json_reserva_for_edit", gson.toJson(reserva));
                    startActivity(intent1);
                }
            }
        };
        btn_edit_date.setOnClickListener(editar_click_listener);
        tw_fecha.setOnClickListener(editar_click_listener);

        View.OnClickListener editar_click_listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {
                    Intent intent1 = new Intent(ReservaEditarActivity.this, ReservaOneActivity3.class);

                    intent1.putExtra("id_restaurant", id_restaurant);
                    intent1.putExtra("name_rest", name_rest);
                    intent1.putExtra("plan", plan);
                    intent1.putExtra("json_rest", gson.toJson(restaurant));
                    intent1.putExtra("is_editing", true);
                    intent1.putExtra("json_reserva_for_edit", gson.toJson(reserva));

                    intent1.putExtra("tab_for_edit", 1);
                    startActivity(intent1);
                }
            }
        };
        btn_edit_hour.setOnClickListener(editar_click_listener1);
        tw_hora.setOnClickListener(editar_click_listener1);

        View.OnClickListener editar_click_listener_diner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {
                    Intent intent1 = new Intent(ReservaEditarActivity.this, ReservaOneActivity3.class);

                    intent1.putExtra("id_restaurant", id_restaurant);
                    intent1.putExtra("name_rest", name_rest);
                    intent1.putExtra("plan", plan);
                    intent1.putExtra("json_rest", gson.toJson(restaurant));
                    intent1.putExtra("is_editing", true);
                    intent1.putExtra("json_reserva_for_edit", gson.toJson(reserva));

                    intent1.putExtra("tab_for_edit", 2);
                    startActivity(intent1);
                }
            }
        };
        btn_edit_diners.setOnClickListener(editar_click_listener_diner);
        tw_personas.setOnClickListener(editar_click_listener_diner);

        // Runs last, after every listener is wired, and queries the diners endpoint for the
        // reservation's current date and hour.
        GetDinersTask getDinersTask = new GetDinersTask();
        getDinersTask.execute();
    }

    /**
     * Fetches diner settings for the restaurant, date and hour. The only effect on the screen is
     * that a positive disable_user_comment disables and hides the comment field. Any other
     * response leaves the screen unchanged.
     */
    public class GetDinersTask extends AsyncTask<String, Integer, String> {

        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            if (ReservaEditarActivity.this != null) {
                apiRequest = new ApiDegustaPrivate(ReservaEditarActivity.this);
                // Runs on a background thread and reads id_restaurant and reserva's military date
                // and hour directly from the activity.
                JSONObject jsonObject = apiRequest.get_diners_v2(id_restaurant, reserva.getMilitary_date(), reserva.getMilitary_hour());
                if (jsonObject != null) {
                    result = jsonObject.toString();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null) {
                Log.d("resevations_diners", s);

                // A non-null s implies that doInBackground created apiRequest, so reading its
                // request code here is reached only after the request was made.
                if (apiRequest.getRequest_code() == 200) {
                    try {
                        RV2_ReservationsDiners rv2_reservationsDiners
                                = gson.fromJson(s, RV2_ReservationsDiners.class);
                        if (rv2_reservationsDiners.getDisable_user_comment() > 0) {
                            et_comment.setEnabled(false);
                            holder_et_comment.setVisibility(View.GONE);
                        }

                    } catch (IllegalArgumentException | JsonParseException ex) {
                        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
                        firebaseCrashlytics.recordException(ex);
                        firebaseCrashlytics.setCustomKey("error_parse", s);
                    }
                }

            }
        }
    }

    /**
     * Cancels the reservation using a fixed body (cancel_status "cancelada", cancel_by "client"),
     * together with the reservation id and its validation hash. A loading dialog covers the
     * request.
     */
    public class CancelarReservaTask extends AsyncTask<String, Integer, String> {

        ParamsCancelReservation2 params;
        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;

        public CancelarReservaTask() {
            params = new ParamsCancelReservation2();
            params.setCancel_status("cancelada");
            params.setCancel_by("client");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(ReservaEditarActivity.this, "Cancelando..");
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;

            // When the base activity's actual_activity is null, no request is made. onPostExecute
            // then only hides the loading dialog.
            if (ReservaEditarActivity.this.actual_activity != null) {
                apiRequest = new ApiDegustaPrivate(ReservaEditarActivity.this);
                try {
                    JSONObject jsonObject = apiRequest.cancel_reservation_v2(
                            new JSONObject(gson.toJson(params)), reserva.getId(), reserva.getValidation_hash());
                    if (jsonObject != null) {
                        result = jsonObject.toString();
                    }
                } catch (JSONException e) {
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            UtilsDegusta.hide_loading_dialog();

            if (s != null) {
                Log.v("r_cancel_rese", s);
                if (apiRequest.getRequest_code() == 200) {
                    SuccessModel successModel = gson.fromJson(s, SuccessModel.class);
                    // The screen closes only after an "ok" status that carries a non-empty user
                    // message, once the user dismisses that message. Any other response just
                    // removes the loading dialog.
                    if (successModel.getStatus().equalsIgnoreCase("ok") && successModel.getUser_msg() != null && !successModel.getUser_msg().isEmpty()) {
                        apiRequest.mostrar_user_msg(ReservaEditarActivity.this, successModel.getUser_msg(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        },false);
                    }
                }
            }
        }
    }

    /**
     * Sends the merged reservation parameters to update_reservation_v2 for the given reservation
     * id. It then handles three outcomes by HTTP code: 200 for success, 409 for a conflict with a
     * server message, and anything else.
     */
    public class UpdateReservaTask extends AsyncTask<String, Integer, String> {

        ParamsReservas2 params;
        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;
        int id_reservation;

        public UpdateReservaTask(ParamsReservas2 params, int id_reservation) {
            this.params = params;
            this.id_reservation = id_reservation;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(ReservaEditarActivity.this, "Actualizando..");
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;

            if (ReservaEditarActivity.this.actual_activity != null) {
                apiRequest = new ApiDegustaPrivate(ReservaEditarActivity.this);
                // Set before the request so that the API helper is configured for this task's own
                // error handling in onPostExecute.
                apiRequest.setOwn_error_dialog(true);

                try {
                    Log.v("params_reserva", gson.toJson(params));
                    JSONObject jsonObject = apiRequest.update_reservation_v2(new JSONObject(gson.toJson(params)), id_reservation);
                    if (jsonObject != null) {
                        result = jsonObject.toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            UtilsDegusta.hide_loading_dialog();

            if (s != null) {
                Log.v("r_editar_rsv", s);

                if (apiRequest.getRequest_code() == 200) {
                    SuccessModelReservas2 reservas2 = gson.fromJson(s, SuccessModelReservas2.class);
                    // Success requires both an "ok" status and at least one reservation detail.
                    // The broadcast is limited to this app's package, then the user confirms and
                    // the screen finishes.
                    if (reservas2.getStatus().equalsIgnoreCase("ok") && reservas2.getReservation_details().length > 0) {
                        Intent intent = new Intent("restaurant.ACTION_UPDATE_RECENT_RESERVATIONS");
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);

                        UtilsDegusta.show_accept_msg(ReservaEditarActivity.this, "La reserva ha sido actualizada",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                    }

                } else if (apiRequest.getRequest_code() == 409) {
                    ErrorApiModel error_model = new Gson().fromJson(s, ErrorApiModel.class);
                    if (error_model != null && error_model.getUser_msg() != null && !error_model.getUser_msg().isEmpty()) {
                        apiRequest.mostrar_user_msg(ReservaEditarActivity.this, s, false);
                    }
                } else {
                    // Every other status code, including error responses, is handed to
                    // mostrar_user_msg with the raw body.
                    apiRequest.mostrar_user_msg(ReservaEditarActivity.this, s);
                }
            }
        }
    }

}
