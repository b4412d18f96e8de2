/*
 * Runs the first reservation step for one restaurant. The user picks a party size, then a date,
 * then an hour, and the chosen values are passed to the next screen. onCreate reads the restaurant
 * from the intent extras and starts GetDaysTask. Its parsed result, resultDias, holds the allowed
 * diner range, the dates and the discounts, and every builder method reads it. Choosing a party
 * size rebuilds the date buttons, choosing a date starts a GetHoursTask for that day, and choosing
 * an hour fills paramsReservas and opens either the discount banner screen or ReservaTwoActivity.
 * Pending hour requests are tracked in colaHoras so a new date choice cancels the earlier ones,
 * and an ACTION_CLOSE broadcast finishes the activity.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ErrorApiModel;
import com.melbenia.degusta.android.degustaSDK.ParamsReservas;
import com.melbenia.degusta.android.dialogFragment.PersonasReservaDialog;
import com.melbenia.degusta.android.dialogFragment.ReservaFoodieDialog;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.lib.WordBreakTransformationMethod;
import com.melbenia.degusta.android.model.ReservationsDays;
import com.melbenia.degusta.android.model.ReservationsHours;
import com.melbenia.degusta.android.model.Restaurant;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONObject;

public class ReservaOneActivity extends DegustaBaseActivity {

    /**
     * Restaurant id from the intent. It is sent with both the days and the hours requests and is
     * forwarded to the next screen.
     */
    int id_restaurant;
    View reserva_total_holder;
    LinearLayout holder_hours_reserva;
    ProgressBar loading;
    /**
     * fecha is the API date of the chosen day; a date click sets it (empty when the date has none)
     * and GetHoursTask reads it. fecha_show is its display form.
     */
    String name_rest, fecha, plan;
    /**
     * Party size set by a people button or by plus_people_dialog_callback. The hours request, the
     * discount highlight on dates and the max-diners notice all read it.
     */
    int personas;
    View view_loading_hours, title_hours_section, view_legenda_desc, title_date_section, view_message_hours;
    TextView tw_message_hours, tw_discount_regular, tw_discount_foodie;
    /**
     * Pixel margins and resolved colors are computed once in onCreate, so the select and unselect
     * helpers do not convert them on every click.
     */
    int margin_top, margin_right_desc, margin_left, margin_bottom_desc, white_c, grisclaro, black_dg, gris_suave;
    LayoutInflater inflater;
    LinearLayout holder_dates_btns;
    /**
     * The date view currently highlighted. btn_date_selected_last records whether it was the last
     * in the row, so unselecting restores the matching end-of-row drawable.
     */
    LinearLayout btn_date_selected = null;
    boolean btn_date_selected_last = false;
    /**
     * Parsed days response. It stays null until GetDaysTask parses a 200 response, and every
     * builder method checks it before use.
     */
    ReservationsDays resultDias = null;
    /**
     * Origin label, defaulting to "boton_principal". It is sent as the request origin, in
     * analytics and in every forward intent.
     */
    String origen_open = "boton_principal", fecha_show;
    /**
     * Request parameters filled in across steps: device fields in onCreate, then party size, date
     * and hour on each hour click. They are then serialized to JSON for the next activity.
     */
    ParamsReservas paramsReservas;
    /**
     * btn_persona_plus is the sixth people button, which opens the larger-group dialog. It stays
     * null when the diner range yields five or fewer buttons.
     */
    Button btn_persona_selected = null, btn_persona_plus = null;
    /**
     * all_blocked starts true and is cleared when any unblocked date is built. first_preselect_p
     * and first_preselect_f make the automatic party-size and date picks happen once.
     * rest_has_discount comes from populate_discount_views.
     */
    boolean all_blocked = true, first_preselect_p = true, first_preselect_f = true, rest_has_discount = false;
    View view_descuento_regular, miembro_foodie_btn_dialog, bottom_banner_descuento;
    /**
     * Hour tasks not yet finished. A copy-on-write list lets the cancel loop remove entries while
     * iterating over the same list.
     */
    CopyOnWriteArrayList<GetHoursTask> colaHoras;
    /**
     * Action that CloseReceiver listens for; receiving it finishes this activity.
     */
    public static final String ACTION_CLOSE = "reserva_one.ACTION_CLOSE";
    private CloseReceiver closeReceiver;
    /**
     * Shared parser. It reads the restaurant extra and serializes the restaurant and
     * paramsReservas into the forward intents.
     */
    Gson gson;
    Restaurant restaurant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserva_one);

        baseCreate(savedInstanceState, "ReservaOneActivity");

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Reservar");
        alignTitleStart();

        activeDisplayBack();

        gson = new Gson();

        // Without extras the id stays 0 and restaurant stays null, yet the days request below
        // still runs.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            id_restaurant = extras.getInt("id_restaurant");
            name_rest = extras.getString("name_rest");
            plan = extras.getString("plan", "");
            origen_open = extras.getString("origen_open", "boton_principal");


            // restaurant is kept only to serialize it back into the next screen's intent.
            restaurant = gson.fromJson(extras.getString("json_rest"), Restaurant.class);
        }

        // Without a name the title stays at the plain "Reservar" set above.
        if(name_rest != null && !name_rest.isEmpty()) {
            setActionbarTitle("Reserva en " + name_rest);
        }

        IntentFilter filter = new IntentFilter(ReservaOneActivity.ACTION_CLOSE);

        closeReceiver = new CloseReceiver();
        // With RECEIVER_NOT_EXPORTED only broadcasts from this app reach the receiver. It is
        // unregistered in onDestroy.
        ContextCompat.registerReceiver(this, closeReceiver, filter,  ContextCompat.RECEIVER_NOT_EXPORTED);

        margin_left = (int) UtilsDegusta.convertDpToPixel(-1, this);
        margin_top = (int) UtilsDegusta.convertDpToPixel(-1, this);
        margin_right_desc = (int) UtilsDegusta.convertDpToPixel(-1, this);
        margin_bottom_desc = (int) UtilsDegusta.convertDpToPixel(-2, this);

        Resources resources = getResources();

        white_c = resources.getColor(R.color.white);
        grisclaro = resources.getColor(R.color.grisclaro);
        black_dg = resources.getColor(R.color.black_dg);
        gris_suave = resources.getColor(R.color.gris_suave);

        // Whole-screen spinner. GetDaysTask hides it when it completes, whatever the result.
        loading = (ProgressBar) findViewById(R.id.firstTimeLoading);
        reserva_total_holder = findViewById(R.id.reserva_total_holder);
        view_loading_hours = findViewById(R.id.view_loading_hours);
        holder_hours_reserva = (LinearLayout) findViewById(R.id.holder_hours_reserva);
        holder_dates_btns = (LinearLayout) findViewById(R.id.date_holder_btns);
        view_legenda_desc = findViewById(R.id.view_legenda_desc);
        title_date_section = findViewById(R.id.title_date_section);
        title_hours_section = findViewById(R.id.title_hours_section);
        view_message_hours = findViewById(R.id.view_message_hours);
        tw_message_hours = (TextView) findViewById(R.id.tw_message_hours);
        miembro_foodie_btn_dialog = findViewById(R.id.miembro_foodie_btn_dialog);
        view_descuento_regular = findViewById(R.id.view_descuento_regular);
        tw_discount_foodie = (TextView) findViewById(R.id.tw_discount_foodie);
        tw_discount_regular = (TextView) findViewById(R.id.tw_discount_regular);
        bottom_banner_descuento = findViewById(R.id.bottom_banner_descuento);
        inflater = getLayoutInflater();
        colaHoras = new CopyOnWriteArrayList<>();
        TextView tw_desc_foodie_title = (TextView) findViewById(R.id.tw_desc_foodie_title);
        TextView tw_desc_reg_title = (TextView) findViewById(R.id.tw_desc_reg_title);

        tw_desc_reg_title.setTransformationMethod(WordBreakTransformationMethod.getInstance());
        tw_desc_foodie_title.setTransformationMethod(WordBreakTransformationMethod.getInstance());
        paramsReservas = new ParamsReservas();
        // Only the device and origin fields are known here; the reservation fields are filled in
        // the hour click handler.
        paramsReservas.setApp_version(UtilsDegusta.getVersionName(this));
        paramsReservas.setDevice_name("ANDROID");
        paramsReservas.setDevice_string(UtilsDegusta.getDeviceString());
        paramsReservas.setDevice_type("mobile");
        // This must come after the extras are read above, otherwise the default origin would be
        // sent.
        paramsReservas.setOrigin(origen_open);
        // Runs on AsyncTask's default serial executor. Nothing below the spinner is shown until
        // this response is parsed.
        new GetDaysTask().execute("");

        screen_reserva_seleccion();
    }

    /**
     * Envia en segundo plano el evento de pantalla "Reserva Seleccion" a Analytics.
     * */
    public void screen_reserva_seleccion(){

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                login_city();

                // The event is sent only when a session city is present. One property key is built
                // from the lowercased country name, so a country named Chile yields the key
                // chile_id_rest, with the restaurant id as its value.
                if(getSessionCiudad() != null && getSessionCiudad().getCiudadInstance() != null) {
                    Analytics.with(ReservaOneActivity.this).screen("", "Reserva Seleccion",
                            new Properties()
                            .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                            .putValue("ciudad_id_ext", "" + getSessionCiudad().getCiudadInstance().getId())
                            .putValue("ciudad_id_int", "" + getSessionCiudad().getCiudadInstance().getId_city_int())
                            .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                            .putValue("pais_id", "" + getSessionCiudad().getPaisInstance().getId())
                            .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", id_restaurant + "")
                            .putValue("nombre_restaurante", name_rest)
                                    .putValue("id_rest", id_restaurant + "")
                                    .putValue("plan", plan)
                                    .putValue("origen", origen_open));
                }

            }
        });

        thread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate, so the receiver does not outlive the destroyed
        // activity.
        unregisterReceiver(closeReceiver);

    }

    /**
     * Sets rest_has_discount and the discount banner from resultDias; it does nothing before the
     * days response is parsed.
     */
    public void populate_discount_views(){
        if(resultDias != null) {
            // rest_has_discount is true when either rate is positive. For example, foodie 0 and
            // regular 15 gives true.
            if(resultDias.getFoodie_discount() <= 0 && resultDias.getReservation_discount() <= 0){
                rest_has_discount = false;
            } else{
                rest_has_discount = true;
            }

            // The banner depends on the foodie rate. With foodie 20 and regular 10, "-20%" and
            // "-10%" both show. With foodie 20 and regular 0, the regular view turns INVISIBLE and
            // keeps its space. With foodie 0, the banner is hidden even when the regular rate is
            // positive.
            if (resultDias.getFoodie_discount() > 0) {
                if (resultDias.getReservation_discount() > 0) {
                    tw_discount_regular.setText("-" + resultDias.getReservation_discount() + "%");
                    view_descuento_regular.setVisibility(View.VISIBLE);
                } else {
                    view_descuento_regular.setVisibility(View.INVISIBLE);
                }

                if (resultDias.getFoodie_discount() > 0) {
                    tw_discount_foodie.setText("-" + resultDias.getFoodie_discount() + "%");
                    miembro_foodie_btn_dialog.setVisibility(View.VISIBLE);

                    // Opens the foodie explanation dialog. commitAllowingStateLoss lets the add go
                    // through even after the activity state has been saved.
                    miembro_foodie_btn_dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReservaFoodieDialog foodieDialog = new ReservaFoodieDialog();
                            getSupportFragmentManager().beginTransaction().add(foodieDialog, "dialog_miembro_foodie").commitAllowingStateLoss();
                        }
                    });
                } else {
                    miembro_foodie_btn_dialog.setVisibility(View.GONE);
                }

                bottom_banner_descuento.setVisibility(View.VISIBLE);
            } else {
                bottom_banner_descuento.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the hour list from a GetHoursTask response. A null or empty hours array leaves the
     * existing list as it is.
     */
    public void populate_hours_btns(final ReservationsHours hours){
        if(hours != null && hours.getHours() != null && hours.getHours().length > 0){
            // Clearing first stops buttons from an earlier date or party size from piling up with
            // the new ones.
            holder_hours_reserva.removeAllViews();

            for(int i=0; i < hours.getHours().length; i++){
                final ReservationsHours.Hours hora = hours.getHours()[i];
                // Inflated against the holder for its layout params but not attached; addView at
                // the end of the loop attaches it.
                View hora_view = inflater.inflate(R.layout.layout_reserva_hora_btn, holder_hours_reserva, false);
                TextView tw_hora_show = (TextView) hora_view.findViewById(R.id.tw_hora_show);
                TextView tw_hora_desc = (TextView) hora_view.findViewById(R.id.tw_hora_desc);
                TextView tw_sin_desc = (TextView) hora_view.findViewById(R.id.tw_sin_desc);

                // Without a usual hour the label keeps its layout default text.
                if(hora.getUsual_hour() != null){
                    tw_hora_show.setText(hora.getUsual_hour().getHour() + " " + hora.getUsual_hour().getPeriod());
                }

                // Without any restaurant discount, the badge is INVISIBLE and the no-discount
                // label is GONE, so every row keeps the same spacing. With a discount, a
                // discounted hour shows the user's rate (15 gives "15% OFF") only when
                // current_user_discount is positive. Otherwise the no-discount label shows.
                if(rest_has_discount) {
                    if(hora.getDiscount() > 0 ) {
                        if(resultDias != null && resultDias.getCurrent_user_discount() > 0) {
                            tw_hora_desc.setText(resultDias.getCurrent_user_discount() + "% OFF");
                            tw_hora_desc.setVisibility(View.VISIBLE);
                            tw_sin_desc.setVisibility(View.GONE);
                        } else{
                            tw_hora_desc.setVisibility(View.GONE);
                            tw_sin_desc.setVisibility(View.VISIBLE);
                        }
                    } else{
                        tw_hora_desc.setVisibility(View.GONE);
                        tw_sin_desc.setVisibility(View.VISIBLE);
                    }
                } else{
                    tw_hora_desc.setVisibility(View.INVISIBLE);
                    tw_sin_desc.setVisibility(View.GONE);
                }

                hora_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click is dropped when UtilsDegusta.isFirstClick() returns false.
                        if(UtilsDegusta.isFirstClick()) {
                            // Values are copied at tap time, so they reflect the party size and
                            // date chosen at that moment.
                            paramsReservas.setDiners(personas);
                            paramsReservas.setDate(fecha);
                            paramsReservas.setHour(hora.getMilitary_hour());
                            paramsReservas.setId_shift(hora.getId_shift());
                            paramsReservas.setDate_show(fecha_show);
                            // Display text: hour "8:30" with period "pm" becomes "8:30 PM", while
                            // the button label keeps the period as received. It is empty when
                            // there is no usual hour.
                            paramsReservas.setHora_show(hora.getUsual_hour() != null ? hora.getUsual_hour().getHour() + " " + hora.getUsual_hour().getPeriod().toUpperCase() : "");

                            // Routing example. The restaurant has a discount and the user rate is
                            // 15. A discounted hour opens the banner screen with discount 15. An
                            // hour without discount opens ReservaTwoActivity with discount 0 and
                            // no_discount_banner true. In every other case the else branch opens
                            // ReservaTwoActivity directly.
                            if(resultDias != null && (resultDias.getFoodie_discount() > 0 || resultDias.getReservation_discount() > 0) && resultDias.getCurrent_user_discount() > 0){
                                Intent intent3 = new Intent(getApplicationContext(), ReservaBannerDiscountActivity.class);
                                intent3.putExtra("id_restaurant", id_restaurant);
                                intent3.putExtra("name_rest", name_rest);
                                intent3.putExtra("json_rest", gson.toJson(restaurant));
                                intent3.putExtra("plan", plan);
                                intent3.putExtra("has_discount", hora.getDiscount() > 0);
                                intent3.putExtra("discount_clarification", resultDias.getDiscount_clarification());
                                intent3.putExtra("discount_conditions", resultDias.getDiscount_conditions());
                                intent3.putExtra("message_no_discount", hora.getMessage_no_discount());
                                intent3.putExtra("origen_open", origen_open);

                                if (hora.getDiscount() > 0) {
                                    intent3.putExtra("discount", resultDias.getCurrent_user_discount());
                                    intent3.putExtra("params_reserva", gson.toJson(paramsReservas));
                                    startActivity(intent3);
                                } else{
                                    Intent intent4 = new Intent(getApplicationContext(), ReservaTwoActivity.class);
                                    intent4.putExtra("no_discount_banner", true);
                                    intent4.putExtra("discount", 0);
                                    intent4.putExtra("json_rest", gson.toJson(restaurant));
                                    intent4.putExtra("plan", plan);
                                    intent4.putExtra("id_restaurant", id_restaurant);
                                    intent4.putExtra("name_rest", name_rest);
                                    intent4.putExtra("params_reserva", gson.toJson(paramsReservas));
                                    intent4.putExtra("origen_open", origen_open);
                                    startActivity(intent4);
                                }
                            } else{
                                // A discounted hour forwards current_user_discount as it is; any
                                // other hour forwards 0.
                                Intent intent3 = new Intent(getApplicationContext(), ReservaTwoActivity.class);

                                if (hora.getDiscount() > 0) {
                                    intent3.putExtra("discount", resultDias.getCurrent_user_discount());
                                } else{
                                    intent3.putExtra("discount", 0);
                                }

                                // no_discount_banner is added only when the restaurant has some
                                // discount; otherwise the extra is absent.
                                if(resultDias != null && (resultDias.getFoodie_discount() > 0 || resultDias.getReservation_discount() > 0)){
                                    intent3.putExtra("no_discount_banner", true);
                                }

                                intent3.putExtra("json_rest", gson.toJson(restaurant));
                                intent3.putExtra("plan", plan);
                                intent3.putExtra("id_restaurant", id_restaurant);
                                intent3.putExtra("name_rest", name_rest);
                                intent3.putExtra("params_reserva", gson.toJson(paramsReservas));
                                intent3.putExtra("origen_open", origen_open);
                                startActivity(intent3);
                            }
                        }
                    }
                });

                holder_hours_reserva.addView(hora_view);
            }
        }
    }

    /**
     * Selects party size p programmatically by clicking the button tagged "p_btn_<p>". When no
     * button carries that tag, for example 8 with buttons from 1, the value goes through
     * plus_people_dialog_callback as if it had been chosen in the dialog.
     */
    public void trigger_people_button(int p){
        Button btn_persona_temp = null;

        LinearLayout holder = (LinearLayout) findViewById(R.id.holder_btns_personas);
        if(holder != null) {
            btn_persona_temp = (Button) holder.findViewWithTag("p_btn_" + p);
        }

        if(btn_persona_temp != null){
            btn_persona_temp.performClick();
        } else{
            plus_people_dialog_callback(p);
        }
    }

    /**
     * Shows the limit notice only when the restaurant has a discount. With max_diners_for_discount
     * 4 and personas 6, it names the limit 4. At 4 or fewer, without a discount, or before the
     * days load, it is hidden.
     */
    public void max_discount_people_banner(){
        TextView tw_reserva_personas_desc = (TextView) findViewById(R.id.tw_max_discount_people);

        if(tw_reserva_personas_desc != null) {
            if(resultDias != null && rest_has_discount) {
                if (personas > resultDias.getMax_diners_for_discount()) {
                    tw_reserva_personas_desc.setText("El descuento aplica para máximo de " + resultDias.getMax_diners_for_discount() + " personas.");
                    tw_reserva_personas_desc.setVisibility(View.VISIBLE);
                } else{
                    tw_reserva_personas_desc.setVisibility(View.GONE);
                }
            } else{
                tw_reserva_personas_desc.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the people buttons from min_diners to max_diners. It does nothing when either bound
     * is 0 or before the days load.
     */
    public void bind_btns_events_people(){
        final LinearLayout holder = (LinearLayout) findViewById(R.id.holder_btns_personas);

        if(resultDias != null && resultDias.getMin_diners() != 0 && resultDias.getMax_diners() != 0){
            // With min 2 and max 4, it builds plain buttons 2, 3 and 4. With min 1 and max 10, it
            // builds 1 to 5 plus a sixth "+" button whose dialog offers 6 to 10.
            final int min = resultDias.getMin_diners(), max = resultDias.getMax_diners();

            // at most six buttons; the sixth one opens the dialog for larger groups
            for(int i = 1, j = min; j <= max && i <= 6; j++, i++){
                Button btn_persona = (Button) inflater.inflate(R.layout.layout_reserva_persona_btn, holder, false);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);

                // Each button gets a 6 dp end gap, except the sixth and the one for max, so the
                // row ends flush. With min 1 and max 3, button 3 has no gap.
                if(i != 6 && (j != max || i >= 6)) {
                    params.setMarginEnd((int) UtilsDegusta.convertDpToPixel(6, this));
                    params.setMargins(0, 0, (int) UtilsDegusta.convertDpToPixel(6, this) , 0);
                } else{
                    Log.v("ll","last_button");
                    params.setMarginEnd((int) UtilsDegusta.convertDpToPixel(0, this));
                    params.setMargins(0, 0, 0 , 0);
                }

                btn_persona.setLayoutParams(params);
                // The tag lets trigger_people_button find the button. The "+" button also carries
                // the sixth count's tag (p_btn_6 for min 1), so triggering that count opens the
                // dialog.
                btn_persona.setTag("p_btn_" + j);
                if(i != 6) {
                    btn_persona.setText(j + "");
                    final int c_ref = j;

                    btn_persona.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Resets the plus button label to "+" because a plain count is now
                            // chosen.
                            if (btn_persona_plus != null) {
                                btn_persona_plus.setText("+");
                            }

                            if (btn_persona_selected != null) {
                                btn_persona_selected.setActivated(false);
                                btn_persona_selected = null;
                            }

                            personas = c_ref;
                            btn_persona.setActivated(true);
                            btn_persona_selected = btn_persona;

                            // Hides the hour section, since its hours belong to the old party
                            // size. The date row is rebuilt next and re-clicks the chosen date,
                            // which fetches hours again.
                            holder_hours_reserva.setVisibility(View.GONE);
                            view_message_hours.setVisibility(View.GONE);
                            title_hours_section.setVisibility(View.GONE);
                            view_loading_hours.setVisibility(View.GONE);

                            max_discount_people_banner();

                            populate_dates_btns();

                            title_date_section.setVisibility(View.VISIBLE);
                            holder_dates_btns.setVisibility(View.VISIBLE);
                            // The legend is shown when there is a discount but is never hidden
                            // here.
                            if (resultDias != null && (resultDias.getFoodie_discount() > 0 || resultDias.getReservation_discount() > 0)) {
                                view_legenda_desc.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    btn_persona.setText("+");
                    btn_persona_plus = btn_persona;
                    final int actual_min = j;

                    btn_persona.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(UtilsDegusta.isFirstClick()) {
                                PersonasReservaDialog dialog_personas = new PersonasReservaDialog();

                                Bundle args = new Bundle();
                                // The dialog's minimum is the sixth count in the row, and its
                                // maximum is the real max_diners.
                                args.putInt("min", actual_min);
                                args.putInt("max", max);
                                dialog_personas.setArguments(args);

                                getSupportFragmentManager().beginTransaction().add(dialog_personas, "dialog_plus_personas").commitAllowingStateLoss();
                            }
                        }
                    });
                }
                // When the holder is missing, the button is built but not attached.
                // trigger_people_button then finds no tag and falls back to
                // plus_people_dialog_callback.
                if (holder != null) {
                    holder.addView(btn_persona);
                }

                // preselects the first count above one, once per screen. With min 1 that is 2,
                // with min 3 it is 3, and 1 only when it is the sole count. The button was added
                // just above, so trigger_people_button can find it by tag.
                if (first_preselect_p) {
                    if (j > 1 || j == max) {
                        trigger_people_button(j);
                        first_preselect_p = false;
                    }
                }
            }
        }
    }

    /**
     * Applies a party size from the dialog or from trigger_people_button. The plus button shows
     * the number and becomes the selection, and then the same reset and rebuild as a plain button
     * click follow. Without a plus button, personas is not changed, but the dates are still
     * rebuilt.
     */
    public void plus_people_dialog_callback(int person){
        if (btn_persona_selected != null) {
            btn_persona_selected.setActivated(false);
            btn_persona_selected = null;
        }

        if (btn_persona_plus != null) {
            btn_persona_plus.setText(person + "");
            btn_persona_plus.setActivated(true);
            personas = person;
            btn_persona_selected = btn_persona_plus;
        }

        holder_hours_reserva.setVisibility(View.GONE);
        view_message_hours.setVisibility(View.GONE);
        title_hours_section.setVisibility(View.GONE);
        view_loading_hours.setVisibility(View.GONE);
        max_discount_people_banner();

        populate_dates_btns();

        title_date_section.setVisibility(View.VISIBLE);
        holder_dates_btns.setVisibility(View.VISIBLE);
        if (resultDias != null && (resultDias.getReservation_discount() > 0 || resultDias.getFoodie_discount() > 0)) {
            view_legenda_desc.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the date row from resultDias. It runs after the days load and again after each
     * party-size change, because the discount frames depend on personas.
     */
    public void populate_dates_btns(){
        if(resultDias != null && resultDias.getDates() != null && resultDias.getDates().length > 0) {
            holder_dates_btns.removeAllViews();

            for(int i = 0; i < resultDias.getDates().length; i++){
                boolean is_last = false;

                // The last date gets its own end drawable. last_element_ref carries this into the
                // click handler, so unselecting later restores that drawable.
                if(((i+1) == resultDias.getDates().length)){
                    is_last = true;
                }

                final ReservationsDays.DateReseva date = resultDias.getDates()[i];
                final boolean last_element_ref = is_last;
                final LinearLayout view_date = (LinearLayout) inflater.inflate(R.layout.layout_reserva_date_btn, holder_dates_btns, false);
                View view_normal = view_date.findViewById(R.id.view_normal);
                View view_today = view_date.findViewById(R.id.view_today);

                if(is_last){
                    change_drawable_layout(view_date, R.drawable.shape_dates_reserva_last);
                }

                TextView tw_short_day_name = (TextView) view_normal.findViewById(R.id.tw_short_day_name);
                TextView tw_day_number = (TextView) view_normal.findViewById(R.id.tw_day_number);
                TextView tw_month_short_name = (TextView) view_normal.findViewById(R.id.tw_month_short_name);
                TextView tw_day_today = (TextView) view_today.findViewById(R.id.tw_day_today);
                TextView tw_today_short_day_name = (TextView) view_today.findViewById(R.id.tw_today_short_day_name);

                if(view_normal != null && view_today != null) {
                    // A non-empty today value switches to the today layout, labelled with that
                    // text capitalized, so "TODAY" becomes "Today".
                    if (date.getToday() != null && !date.getToday().isEmpty()) {
                        view_today.setVisibility(View.VISIBLE);
                        view_normal.setVisibility(View.GONE);

                        tw_day_today.setText(WordUtils.capitalize(date.getToday().toLowerCase()));
                        tw_today_short_day_name.setText(date.getDay_name());

                        // The discount frame appears only when the party fits the limit. With a
                        // limit of 4, a discounted date is framed for 4 diners but not for 5.
                        // Passing 0 clears the frame.
                        if(personas <= resultDias.getMax_diners_for_discount() && date.getHas_discount() > 0 ){
                            change_drawable_layout(view_today, R.drawable.shape_desc_date_reserva_today);
                        } else{
                            change_drawable_layout(view_today, 0);
                        }
                    } else {
                        view_today.setVisibility(View.GONE);
                        view_normal.setVisibility(View.VISIBLE);

                        tw_short_day_name.setText(date.getDay_name());
                        tw_day_number.setText(date.getDay_number() + "");
                        tw_month_short_name.setText(WordUtils.capitalize(date.getMonth_short_name().toLowerCase()));

                        if(personas <= resultDias.getMax_diners_for_discount() && date.getHas_discount() > 0 ){
                            change_drawable_layout(view_normal, R.drawable.shape_desc_date_reserva);
                        } else{
                            change_drawable_layout(view_normal, 0);
                        }
                    }

                    // Blocked dates are dimmed (alpha 140 and 60 out of 255), greyed out and given
                    // no click listener, so they can never be chosen or preselected.
                    if (date.getBlocked() > 0) {
                        if (view_date.getBackground() != null) {
                            view_date.getBackground().setAlpha(140);
                        }

                        if (view_normal.getBackground() != null) {
                            view_normal.getBackground().setAlpha(60);
                        }

                        if (view_today.getBackground() != null) {
                            view_today.getBackground().setAlpha(60);
                        }
                        tw_day_today.setTextColor(gris_suave);
                        tw_today_short_day_name.setTextColor(gris_suave);
                        tw_short_day_name.setTextColor(gris_suave);
                        tw_day_number.setTextColor(gris_suave);
                        tw_month_short_name.setTextColor(gris_suave);
                    } else {

                        view_date.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (date.getDate() != null) {
                                    fecha = date.getDate();
                                } else {
                                    fecha = "";
                                }

                                // Display text is "<month short name> <day number>", for example
                                // "Mar 12".
                                fecha_show = date.getMonth_short_name() + " " + date.getDay_number();

                                // Restores the previous date's look before highlighting this one.
                                // A click on the already selected view unselects it and then
                                // selects it again.
                                if (btn_date_selected != null) {
                                    unselect_btn_date(btn_date_selected, date.getHas_discount() > 0, btn_date_selected_last);
                                    btn_date_selected = null;
                                }

                                btn_date_selected = view_date;
                                select_btn_date(btn_date_selected, date.getHas_discount() > 0);
                                btn_date_selected_last = last_element_ref;

                                // Each click creates its own hours request. Earlier requests may
                                // still be running, and the loop below cancels them.
                                final GetHoursTask task = new GetHoursTask();

                                // cancel any pending hours request before starting a new one
                                if(colaHoras != null && colaHoras.size() > 0){
                                    for(GetHoursTask taskCola : colaHoras){
                                        taskCola.cancel(true);
                                        colaHoras.remove(taskCola);
                                    }
                                }

                                if(colaHoras != null){
                                    colaHoras.add(task);
                                }
                                // On THREAD_POOL_EXECUTOR the new request starts without waiting
                                // for earlier tasks, as it would have to on the default serial
                                // executor.
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                            }
                        });

                        // After a rebuild, the date picked earlier keeps its highlight.
                        if (fecha != null && !fecha.isEmpty() && fecha.equalsIgnoreCase(date.getDate())) {
                            btn_date_selected = view_date;
                            select_btn_date(btn_date_selected, date.getHas_discount() > 0);
                        }
                    }
                }

                holder_dates_btns.addView(view_date);

                // A date chosen earlier is clicked again so hours reload for the new party size.
                // Clearing first_preselect_f stops the check below from also clicking the first
                // open date.
                if(date.getBlocked() == 0 && fecha != null && fecha.equalsIgnoreCase(date.getDate())) {
                    Log.v("first_click","true1");
                    view_date.performClick();
                    first_preselect_f = false;
                }

                // On the first build with an open date, the first unblocked date is clicked
                // automatically. If the first two dates are blocked, the third is chosen.
                if(date.getBlocked() == 0 && first_preselect_f){
                    view_date.performClick();
                    Log.v("first_click","true");
                    first_preselect_f = false;
                }

                if(date.getBlocked() == 0) {
                    all_blocked = false;
                }
            }
        }
        // all_blocked is only ever cleared, so the message shows only when no build so far has
        // produced an unblocked date, including when the dates list is null or empty.
        if(all_blocked){
            show_message_hours("El restaurante no esta aceptando reservas online para esta fecha.");
        }
    }

    /**
     * Highlights a date view with the pressed drawable, a top margin and a height of 88 dp instead
     * of 80. It turns all five labels white, whichever of the normal or today layout is visible.
     */
    public void select_btn_date(View view, boolean has_discount){
        change_drawable_layout(view, R.drawable.shape_dates_reserva_press);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(0, margin_top, 0, 0);
        params.height = (int) UtilsDegusta.convertDpToPixel(88, this);
        view.setLayoutParams(params);

        TextView tw_short_day_name = (TextView) view.findViewById(R.id.tw_short_day_name);
        TextView tw_day_number = (TextView) view.findViewById(R.id.tw_day_number);
        TextView tw_month_short_name = (TextView) view.findViewById(R.id.tw_month_short_name);

        TextView tw_day_today = (TextView) view.findViewById(R.id.tw_day_today);
        TextView tw_today_short_day_name = (TextView) view.findViewById(R.id.tw_today_short_day_name);

        tw_short_day_name.setTextColor(white_c);
        tw_day_number.setTextColor(white_c);
        tw_month_short_name.setTextColor(white_c);

        tw_day_today.setTextColor(white_c);
        tw_today_short_day_name.setTextColor(white_c);
    }

    /**
     * Reverses select_btn_date. last_element picks the end-of-row or the regular drawable, and the
     * view gets the left margin instead of the top one, an 80 dp height and dark text.
     */
    public void unselect_btn_date(View view, boolean has_discount, boolean last_element){
        if(last_element) {
            change_drawable_layout(view, R.drawable.shape_dates_reserva_last);
        } else{
            change_drawable_layout(view, R.drawable.shape_dates_reserva);
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(margin_left, 0 , 0, 0);
        params.height = (int) UtilsDegusta.convertDpToPixel(80, this);
        view.setLayoutParams(params);

        TextView tw_short_day_name = (TextView) view.findViewById(R.id.tw_short_day_name);
        TextView tw_day_number = (TextView) view.findViewById(R.id.tw_day_number);
        TextView tw_month_short_name = (TextView) view.findViewById(R.id.tw_month_short_name);

        TextView tw_day_today = (TextView) view.findViewById(R.id.tw_day_today);
        TextView tw_today_short_day_name = (TextView) view.findViewById(R.id.tw_today_short_day_name);

        tw_short_day_name.setTextColor(black_dg);
        tw_day_number.setTextColor(black_dg);
        tw_month_short_name.setTextColor(black_dg);

        tw_day_today.setTextColor(black_dg);
        tw_today_short_day_name.setTextColor(black_dg);
    }

    /**
     * A zero id clears the background; populate_dates_btns uses this to drop the discount frame.
     */
    public void change_drawable_layout(View view, int id_drawable){
        if(id_drawable == 0){
            view.setBackground(null);
        } else{
            view.setBackground( getResources().getDrawable(id_drawable) );
        }
    }

    /**
     * Replaces the hour list and spinner with a message. title_hours_section keeps whatever
     * visibility it had.
     */
    public void show_message_hours(String message){
        holder_hours_reserva.setVisibility(View.GONE);
        view_loading_hours.setVisibility(View.GONE);
        tw_message_hours.setText(message);
        view_message_hours.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the reservable days once, when the screen is created.
     */
    public class GetDaysTask extends AsyncTask<String, Integer, String>
    {
        ApiDegustaPrivate apiRequest;
        Gson gson;

        public GetDaysTask() {
            gson = new Gson();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The request runs only when the inherited actual_activity is non-null. Otherwise null
            // is returned and onPostExecute only hides the spinner.
            if(actual_activity != null) {
                apiRequest = new ApiDegustaPrivate(ReservaOneActivity.this);

                JSONObject result = apiRequest.get_reservations_days(id_restaurant);

                if (result != null) {
                    return result.toString();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result ) {
            super.onPostExecute(result);

            if(loading != null) {
                loading.setVisibility(View.GONE);
            }

            // apiRequest is read only after a non-null result, which means doInBackground created
            // it.
            if(result != null) {
                Log.d("resevations_days", result);

                // Non-200 responses are ignored. The spinner is already gone, and
                // reserva_total_holder stays hidden.
                if (apiRequest.getRequest_code() == 200)
                {
                    try {
                        // A parse failure is sent to Crashlytics with the raw body as a custom
                        // key. resultDias stays null, so the screen stays hidden.
                        resultDias = gson.fromJson(result, ReservationsDays.class);
                    } catch (IllegalArgumentException | JsonParseException e) {
                        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                        crashlytics.recordException(e);

                        crashlytics.setCustomKey("error_parse", result);
                    }

                    if(resultDias != null) {
                        // bind_btns_events_people preselects a count, which already builds the
                        // dates and starts the first hours request. populate_dates_btns then
                        // rebuilds the row and re-clicks that date, cancelling the first request.
                        // rest_has_discount is set last, so calls made before it read its initial
                        // false.
                        bind_btns_events_people();
                        populate_dates_btns();
                        populate_discount_views();
                        reserva_total_holder.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Fetches hours for the current restaurant, party size and date. One instance is created per
     * date click.
     */
    public class GetHoursTask extends AsyncTask<String, Integer, String>
    {
        ApiDegustaPrivate apiRequest;
        Gson gson;

        public GetHoursTask() {
            gson = new Gson();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the hour title and spinner while the list and any old message are hidden.
            holder_hours_reserva.setVisibility(View.GONE);
            view_message_hours.setVisibility(View.GONE);
            title_hours_section.setVisibility(View.VISIBLE);
            view_loading_hours.setVisibility(View.VISIBLE);
            Log.v("first_click","true2");
        }

        @Override
        protected String doInBackground(String... params) {
            if(actual_activity != null) {
                apiRequest = new ApiDegustaPrivate(ReservaOneActivity.this);
                apiRequest.setOwn_error_dialog(true);

                // personas and fecha are read here on the worker thread, so they hold their values
                // at run time rather than at click time.
                JSONObject result = apiRequest.get_reservations_hours(id_restaurant, personas, fecha);

                if (result != null) {
                    return result.toString();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result ) {
            super.onPostExecute(result);

            // Removes itself so colaHoras lists only unfinished tasks.
            colaHoras.remove(this);

            if(result != null) {
                Log.d("resevations_hours", result);

                // A 200 response builds the hour buttons, and a 400 shows the server's user
                // message when it is non-empty. Any other code or a null result leaves the list
                // hidden. The spinner is hidden in every case.
                if (apiRequest.getRequest_code() == 200)
                {
                    ReservationsHours resultHours = gson.fromJson(result, ReservationsHours.class);
                    populate_hours_btns(resultHours);
                    holder_hours_reserva.setVisibility(View.VISIBLE);
                } else if(apiRequest.getRequest_code() == 400){
                    ErrorApiModel errorApiModel = gson.fromJson(result, ErrorApiModel.class);

                    if(errorApiModel != null){
                        if(errorApiModel.getUser_msg() != null && !errorApiModel.getUser_msg().isEmpty()) {
                            show_message_hours(errorApiModel.getUser_msg());
                        }
                    }
                }
            }

            view_loading_hours.setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();

            // A cancelled task gets onCancelled instead of onPostExecute. apiRequest is null when
            // cancellation came before doInBackground created it, and then there is nothing to
            // abort.
            if(apiRequest != null) {
                Log.v("first_click", "cancel");
                // abort the running request off the main thread
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            apiRequest.abort();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                thread.start();
            }
        }
    }

    /**
     * Finishes the activity when an ACTION_CLOSE broadcast arrives. The action check ignores any
     * other intent delivered to the receiver.
     */
    class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_CLOSE)) {
                finish();
            }
        }
    }
}
