/*
 * Drives the first reservation step for one restaurant: the diner count, then the date, then the
 * hour, after which it hands the collected ParamsReservas2 as JSON to a discount-selection screen
 * or to ReservaTwoActivity2. onCreate reads the restaurant from the launching intent and starts
 * GetDinersTask. When that task succeeds it builds the people buttons, and only then starts
 * GetDaysTask to fill the date row. Choosing a count rebuilds the dates; choosing a date cancels
 * any pending GetHoursTask held in colaHoras and starts a new one, whose result fills the hour
 * row. Selection state lives in activity fields (personas, fecha, fecha_show and the selected
 * buttons) that the click handlers and the hours task read when they run, and receiving the
 * ACTION_CLOSE broadcast finishes the activity.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import com.melbenia.degusta.android.degustaSDK.ParamsReservas2;
import com.melbenia.degusta.android.dialogFragment.PersonasReservaDialog2;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.RV2_ReservationsDay;
import com.melbenia.degusta.android.model.RV2_ReservationsDays;
import com.melbenia.degusta.android.model.RV2_ReservationsDiners;
import com.melbenia.degusta.android.model.RV2_ReservationsHour;
import com.melbenia.degusta.android.model.RV2_ReservationsHours;
import com.melbenia.degusta.android.model.Restaurant;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONObject;

public class ReservaOneActivity2 extends DegustaBaseActivity {

    /**
     * Action string that CloseReceiver listens for; the receiver is registered as not exported, so
     * other apps cannot deliver it.
     */
    public static final String ACTION_CLOSE = "reserva_one.ACTION_CLOSE";

    /**
     * Optional discount type from the launching intent; when non-empty GetHoursTask passes it to
     * the hours request, otherwise the shorter request overload is used.
     */
    String preferred_discount_type;

    //Views
    View reserva_total_holder, title_date_section, title_hours_section;
    LinearLayout holder_dates_btns, holder_hours_reserva;
    TextView tw_message_hours, tw_info_hours;
    View view_message_hours, view_info_hours, view_loading_hours;
    ProgressBar loading;

    LayoutInflater inflater;

    //Params
    int id_restaurant, personas;
    /**
     * origen_open defaults to "boton_principal" both here and when the extra is absent; it is sent
     * as the reservation origin and as the "origen" analytics property.
     */
    String name_rest, fecha, fecha_show, plan, origen_open = "boton_principal";
    Restaurant restaurant;

    //Entrada de datos
    RV2_ReservationsDiners resultDiners;
    /**
     * Set by GetDaysTask; until then populate_dates_btns builds no date cells.
     */
    RV2_ReservationsDays resultDias;
    /**
     * Device fields are filled once in onCreate; the reservation fields are overwritten on every
     * hour click just before the object is serialized for the next screen.
     */
    ParamsReservas2 paramsReservas;


    //Uso interno
    Gson gson;

    /**
     * btn_persona_plus is the sixth people button, showing "+" or a count chosen above the
     * numbered range; btn_persona_selected is whichever people button is activated, possibly that
     * same plus button.
     */
    Button btn_persona_selected = null, btn_persona_plus = null;

    /**
     * The date cell shown as selected, and whether it is the row's last cell, which
     * unselect_btn_date receives when the selection moves to another cell.
     */
    LinearLayout btn_date_selected = null;
    boolean btn_date_selected_last = false;
    /**
     * Hour requests not yet finished; a copy-on-write list lets the date click handler remove
     * entries while iterating over it, and each task also removes itself in onPostExecute.
     */
    CopyOnWriteArrayList<GetHoursTask> colaHoras;

    int skyblue_c, grisclaro, textgray, gris_suave;
    /**
     * Both come from -1 dp; margin_left is the left margin given to a date cell when it is
     * unselected.
     */
    int margin_left, margin_top;

    private CloseReceiver closeReceiver;

    /**
     * first_preselect_p and first_preselect_f make the automatic people and date clicks happen
     * once; all_blocked starts true and is cleared by the first unblocked date populate_dates_btns
     * sees.
     */
    boolean first_preselect_p = true, first_preselect_f = true, rest_has_discount = false, all_blocked = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserva_one_2);
        baseCreate(savedInstanceState, "ReservaOneActivity2");

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");

        setActionbarTitle("Reservar");
        alignTitleStart();
        activeDisplayBack();


        gson = new Gson();
        inflater = getLayoutInflater();
        colaHoras = new CopyOnWriteArrayList<>();

        // All extras are optional; without a bundle id_restaurant stays 0 and restaurant stays
        // null, which leaves rest_has_discount false.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            id_restaurant = bundle.getInt("id_restaurant");
            this.name_rest = bundle.getString("name_rest");
            this.plan = bundle.getString("plan", "");
            origen_open = bundle.getString("origen_open", "boton_principal");
            preferred_discount_type = bundle.getString("preferred_discount_type", "");

            String json_rest = bundle.getString("json_rest");
            // The restaurant arrives as JSON and is serialized back with the same Gson when the
            // next screen is started.
            restaurant = gson.fromJson(json_rest, Restaurant.class);
        }

        if (name_rest != null && !name_rest.isEmpty())
            setActionbarTitle(name_rest);

        IntentFilter filter = new IntentFilter(ACTION_CLOSE);
        closeReceiver = new CloseReceiver();

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity does.
        ContextCompat.registerReceiver(this, closeReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Only a positive maximum discount benefit marks the restaurant as having discounts; this
        // flag decides both how hour cells show discounts and which screen an hour click opens.
        if ( restaurant != null && restaurant.getServices().getReservation_details().getMax_discount_benefit() > 0 )
            rest_has_discount = true;
        else rest_has_discount = false;

        //Styles
        Resources res = getResources();
        skyblue_c = res.getColor(R.color.skyblue);
        grisclaro = res.getColor(R.color.grisclaro);
        textgray = res.getColor(R.color.text_negrosuave);
        gris_suave = res.getColor(R.color.gris_suave);

        // UtilsDegusta converts dp to pixels for this device's density.
        margin_left = (int) UtilsDegusta.convertDpToPixel(-1, this);
        margin_top = (int) UtilsDegusta.convertDpToPixel(-1, this);

        loading = (ProgressBar) findViewById(R.id.firstTimeLoading);
        reserva_total_holder = findViewById(R.id.reserva_total_holder);
        holder_dates_btns = (LinearLayout) findViewById(R.id.date_holder_btns);

        title_date_section = findViewById(R.id.title_date_section);
        title_hours_section = findViewById(R.id.title_hours_section);


        view_message_hours = findViewById(R.id.view_message_hours);
        tw_message_hours = (TextView) findViewById(R.id.tw_message_hours);

        view_info_hours = findViewById(R.id.view_info_hours);
        tw_info_hours = (TextView) findViewById(R.id.tw_info_hours);


        view_loading_hours = findViewById(R.id.view_loading_hours);

        holder_hours_reserva = (LinearLayout) findViewById(R.id.holder_hours_reserva);

        paramsReservas = new ParamsReservas2();
        paramsReservas.setApp_version(UtilsDegusta.getVersionName(this));
        paramsReservas.setDevice_name("ANDROID");
        paramsReservas.setDevice_string(UtilsDegusta.getDeviceString());
        paramsReservas.setDevice_type("mobile");
        paramsReservas.setOrigin(origen_open);

        // Starts the loading chain: diners first, then days from the diners callback; dates and
        // hours depend on state these tasks set.
        GetDinersTask task = new GetDinersTask();
        task.execute("");

        // Analytics runs on its own thread and does not wait for the tasks.
        screen_reserva_seleccion();
    }


    /**
     * Sends the "Reserva Seleccion" screen event off the main thread after login_city; nothing is
     * sent when the session has no city. The per-country key is the lowercased country name plus
     * "_id_rest", so a country named Peru gives "peru_id_rest".
     */
    public void screen_reserva_seleccion() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                login_city();
                if (getSessionCiudad() != null && getSessionCiudad().getCiudadInstance() != null) {
                    Analytics.with(ReservaOneActivity2.this).screen("Reserva Seleccion", new Properties()
                            .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                            .putValue("ciudad_id_ext", "" + getSessionCiudad().getCiudadInstance().getId())
                            .putValue("ciudad_id_int", "" + getSessionCiudad().getCiudadInstance().getId_city_int())
                            .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                            .putValue("pais_id", "" + getSessionCiudad().getPaisInstance().getId())
                            .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", "" + id_restaurant)
                            .putValue("nombre_restaurante", name_rest)
                            .putValue("id_rest", "" + id_restaurant)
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

        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay one-to-one.
        unregisterReceiver(closeReceiver);

    }

    /**
     * Builds at most six people buttons starting at the minimum diner count, and none when either
     * bound is 0 or diners are not loaded. The first five show their count; when the range holds
     * six or more counts, the sixth becomes a "+" button opening PersonasReservaDialog2 for the
     * rest. With min 1 and max 10 this yields buttons 1 to 5 and a "+" whose dialog gets min 6 and
     * max 10; with min 2 and max 3 only buttons 2 and 3 are made.
     */
    public void bind_btns_events_people() {

        LinearLayout btns_personas_holder = (LinearLayout) findViewById(R.id.holder_btns_personas);

        if (resultDiners != null && resultDiners.getMin_diners() != 0 && resultDiners.getMax_diners() != 0) {
            int min_diners = resultDiners.getMin_diners();
            int max_diners = resultDiners.getMax_diners();
            int btns_added = 1;

            // The loop ends at the maximum count or after six buttons, whichever comes first.
            while (min_diners <= max_diners && btns_added <= 6) {

                final int actual_min = min_diners;
                final int c_ref = actual_min;

                final Button btn_persona = (Button) inflater.inflate(R.layout.layout_reserva_persona_btn, btns_personas_holder, false);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);

                // The last button in the row, either the sixth or the one for the maximum count,
                // gets no end margin so the row ends flush; every other button gets a 6 dp gap.
                if (btns_added == 6 || (actual_min == max_diners && btns_added < 6)) {
                    Log.v("ll", "last_button");
                    // Convert the padding to pixels and set it as margin end
                    layoutParams.setMarginEnd((int) UtilsDegusta.convertDpToPixel(0, this));
                    layoutParams.setMargins(0, 0, 0, 0);

                } else {
                    layoutParams.setMarginEnd((int) UtilsDegusta.convertDpToPixel(6, this));
                    layoutParams.setMargins(0, 0, (int) UtilsDegusta.convertDpToPixel(6, this), 0);
                }

                btn_persona.setLayoutParams(layoutParams);
                // The tag p_btn_<count> is how trigger_people_button finds a button; the "+"
                // button carries the tag of the count it stands in for, e.g. p_btn_6 when min is
                // 1.
                btn_persona.setTag("p_btn_" + actual_min);

                if (btns_added != 6) {
                    btn_persona.setText(actual_min + "");
                    btn_persona.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Selecting a numbered count resets the "+" label, which may still
                            // show a count picked through the dialog.
                            if (btn_persona_plus != null)
                                btn_persona_plus.setText("+");

                            if (btn_persona_selected != null) {
                                btn_persona_selected.setActivated(false);
                                btn_persona_selected = null;
                            }

                            personas = c_ref;
                            btn_persona.setActivated(true);
                            btn_persona_selected = btn_persona;

                            // Hours belong to the old count, so they stay hidden until a date
                            // click fetches new ones.
                            holder_hours_reserva.setVisibility(View.GONE);
                            view_message_hours.setVisibility(View.GONE);

                            title_hours_section.setVisibility(View.GONE);
                            view_loading_hours.setVisibility(View.GONE);

                            // Rebuilding the dates re-clicks the previously chosen date, if any,
                            // which starts a new hours request for this count.
                            populate_dates_btns();
                            title_date_section.setVisibility(View.VISIBLE);
                            holder_dates_btns.setVisibility(View.VISIBLE);

                        }
                    });
                } else {
                    btn_persona.setText("+");
                    btn_persona_plus = btn_persona;

                    btn_persona.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Only opens the dialog when UtilsDegusta.isFirstClick() returns true.
                            if ( UtilsDegusta.isFirstClick() ) {

                                PersonasReservaDialog2 dialog = new PersonasReservaDialog2();

                                Bundle params = new Bundle();
                                params.putInt("min", actual_min);
                                params.putInt("max", max_diners);

                                dialog.setArguments(params);

                                // commitAllowingStateLoss lets the transaction run even after the
                                // activity state has been saved, at the cost that the dialog may
                                // not be restored.
                                getSupportFragmentManager().beginTransaction().add(dialog, "dialog_plus_personas").commitAllowingStateLoss();

                            }
                        }
                    });
                }

                if (btns_personas_holder != null)
                    btns_personas_holder.addView(btn_persona);

                //Pre pulsación de botón
                // The first count above one is preselected (2 when min is 1); 1 only when it is the
                // sole count.
                if (first_preselect_p && (min_diners > 1 || min_diners == max_diners)) {
                    // At this point resultDias is still null, since GetDaysTask starts only after
                    // this method returns, so the click selects the count while the date cells are
                    // built later when the days arrive.
                    trigger_people_button(min_diners);
                    first_preselect_p = false;
                }

                min_diners++;
                btns_added++;
            }
        }
    }

    /**
     * Selects a count as if the user had tapped it: the matching tagged button is clicked, and a
     * count with no button goes to plus_people_dialog_callback. With min 1,
     * trigger_people_button(8) finds no p_btn_8 and shows 8 on the "+" button, while
     * trigger_people_button(6) finds the "+" button itself by its tag and opens the dialog.
     */
    public void trigger_people_button(int personas) {

        LinearLayout btns_personas_holder = (LinearLayout) findViewById(R.id.holder_btns_personas);
        Button btn_persona = null;

        if (btns_personas_holder != null)
            btn_persona = (Button) btns_personas_holder.findViewWithTag("p_btn_" + personas);

        if (btn_persona != null)
            btn_persona.performClick();
        else
            plus_people_dialog_callback(personas);

    }

    /**
     * Takes a count chosen outside the numbered buttons, shows it on the "+" button and makes that
     * button the selection. personas changes only when a "+" button exists; the hours are hidden
     * and the dates rebuilt either way, as after a numbered button click.
     */
    public void plus_people_dialog_callback(int personas) {


        if (btn_persona_selected != null) {
            btn_persona_selected.setActivated(false);
            btn_persona_selected = null;
        }

        if (btn_persona_plus != null) {
            btn_persona_plus.setText(personas + "");
            btn_persona_plus.setActivated(true);

            this.personas = personas;
            btn_persona_selected = btn_persona_plus;
        }

        holder_hours_reserva.setVisibility(View.GONE);
        view_message_hours.setVisibility(View.GONE);

        title_hours_section.setVisibility(View.GONE);
        view_loading_hours.setVisibility(View.GONE);

        populate_dates_btns();

        title_date_section.setVisibility(View.VISIBLE);
        holder_dates_btns.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the whole date row from resultDias, one inflated cell per date, and leaves the row
     * alone while the days are not loaded. Blocked dates are dimmed and get no click listener; a
     * date equal to the current fecha is reselected and clicked, and on the first build the first
     * date is clicked when it is not blocked.
     */
    public void populate_dates_btns() {

        boolean is_last_element = false;

        if (resultDias != null && resultDias.getDates() != null && resultDias.getDates().length > 0) {

            holder_dates_btns.removeAllViews();

            int x = 0;
            while (x < resultDias.getDates().length) {

                // x is advanced before use, so the cell's date sits at index x - 1 and the last
                // cell is the one where x equals the length; with 7 dates the last is index 6 at x
                // == 7.
                x++;

                if (x == resultDias.getDates().length)
                    is_last_element = true;
                else
                    is_last_element = false;

                // Copied into its own variable so the click listener keeps this cell's
                // last-element flag.
                boolean last_element_ref = is_last_element;

                final RV2_ReservationsDay date = resultDias.getDates()[x - 1];
                final LinearLayout layout_date = (LinearLayout) inflater.inflate(R.layout.layout_reserva_date_btn_v2, holder_dates_btns, false);

                View view_generic = layout_date.findViewById(R.id.view_normal);
                View view_today = layout_date.findViewById(R.id.view_today);

                // Only the last cell gets the date shape as its own background.
                if (is_last_element)
                    change_drawable_layout(layout_date, R.drawable.shape_dates_reserva);

                //Views de Normal
                TextView tw_short_day_name = (TextView) view_generic.findViewById(R.id.tw_short_day_name);
                TextView tw_day_number = (TextView) view_generic.findViewById(R.id.tw_day_number);
                TextView tw_month_short_name = (TextView) view_generic.findViewById(R.id.tw_month_short_name);

                //Views de Today
                TextView tw_today_day_number = (TextView) view_today.findViewById(R.id.tw_day_today);
                TextView tw_today_short_day_name = (TextView) view_today.findViewById(R.id.tw_today_short_day_name);

                if (view_generic != null && view_today != null) {

                    // A non-empty today label switches the cell to its today layout, which shows
                    // the label plus day number and month on one line.
                    if (date.getToday() != null && !date.getToday().isEmpty()) {
                        view_today.setVisibility(View.VISIBLE);
                        view_generic.setVisibility(View.GONE);

                        // Lowercasing before WordUtils.capitalize turns a month such as "ENE" into
                        // "Ene".
                        tw_today_day_number.setText(date.getDay_number() + " " + WordUtils.capitalize(date.getMonth_short_name().toLowerCase()));
                        tw_today_short_day_name.setText(date.getToday());

                        change_drawable_layout(view_today, 0);

                    } else {
                        view_today.setVisibility(View.GONE);
                        view_generic.setVisibility(View.VISIBLE);

                        tw_short_day_name.setText(date.getDay_name().toUpperCase());
                        tw_day_number.setText(date.getDay_number() + "");
                        tw_month_short_name.setText(WordUtils.capitalize(date.getMonth_short_name().toLowerCase()));

                        change_drawable_layout(view_generic, 0);
                    }

                    //Bloqueadas
                    if (date.getBlocked() > 0) {

                        // Alpha 55 out of 255 dims every background the cell has, and all its text
                        // turns gris_suave.
                        if (layout_date.getBackground() != null)
                            layout_date.getBackground().setAlpha(55);

                        if (view_generic.getBackground() != null)
                            view_generic.getBackground().setAlpha(55);

                        if (view_today.getBackground() != null)
                            view_today.getBackground().setAlpha(55);

                        tw_today_day_number.setTextColor(gris_suave);
                        tw_today_short_day_name.setTextColor(gris_suave);

                        tw_short_day_name.setTextColor(gris_suave);
                        tw_day_number.setTextColor(gris_suave);
                        tw_month_short_name.setTextColor(gris_suave);

                    } else {

                        layout_date.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // A missing date becomes an empty string, which the hours request
                                // then receives.
                                fecha = date.getDate() != null ? date.getDate() : "";
                                fecha_show = date.getDay_name() + " " + date.getDay_number();

                                // The previous cell is restored using the last-element flag stored
                                // when it was chosen.
                                if (btn_date_selected != null) {
                                    unselect_btn_date(btn_date_selected, btn_date_selected_last);
                                    btn_date_selected = null;
                                }

                                btn_date_selected = layout_date;
                                select_btn_date(btn_date_selected);
                                btn_date_selected_last = last_element_ref;

                                GetHoursTask task = new GetHoursTask();

                                // Every pending hours request is cancelled and dropped; a
                                // cancelled AsyncTask gets onCancelled instead of onPostExecute,
                                // so a late answer for an earlier date never reaches the hour row.
                                if (colaHoras != null && colaHoras.size() > 0) {
                                    for (GetHoursTask th : colaHoras) {
                                        th.cancel(true);
                                        colaHoras.remove(th);
                                    }
                                }

                                if (colaHoras != null)
                                    colaHoras.add(task);

                                // The thread pool lets this request run without waiting behind
                                // other AsyncTasks on the serial executor that execute uses, such
                                // as the diners and days tasks.
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

                            }
                        });

                        // Keeps the current date highlighted across rebuilds; the click further
                        // down then refreshes its hours.
                        if (fecha != null && !fecha.isEmpty() && fecha.equalsIgnoreCase(date.getDate())) {
                            btn_date_selected = layout_date;
                            select_btn_date(layout_date);
                        }
                    }

                }

                holder_dates_btns.addView(layout_date);

                // Clicking the current date again starts an hours request with the current
                // personas and ends the first-date preselection.
                if (date.getBlocked() == 0) {
                    if (fecha != null && fecha.equalsIgnoreCase(date.getDate())) {
                        layout_date.performClick();
                        first_preselect_f = false;
                    }
                }

                // First build only: the first date is clicked if unblocked; if it is blocked, no
                // date is preselected.
                if (x - 1 == 0 && date.getBlocked() == 0 && first_preselect_f) {
                    layout_date.performClick();
                    first_preselect_f = false;
                }

                if (date.getBlocked() == 0)
                    all_blocked = false;

            }
        }

        // all_blocked is only ever cleared, so once one unblocked date has been seen, later
        // rebuilds do not show the message.
        if (all_blocked)
            show_message_hours("El restaurante no esta aceptando reservas online para esta fecha.");
        else
            view_message_hours.setVisibility(View.GONE);

    }

    /**
     * Marks a date cell as chosen: pressed background, no margins, 60 dp height and sky blue text
     * in both the normal and today views. The text views are looked up under the cell, so it must
     * be a cell inflated from layout_reserva_date_btn_v2.
     */
    public void select_btn_date(View layout_date) {
        change_drawable_layout(layout_date, R.drawable.shape_dates_reserva_press);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_date.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.height = (int) UtilsDegusta.convertDpToPixel(60, this);
        layout_date.setLayoutParams(layoutParams);

        //Views
        TextView tw_short_day_name = (TextView) layout_date.findViewById(R.id.tw_short_day_name);
        TextView tw_day_number = (TextView) layout_date.findViewById(R.id.tw_day_number);
        TextView tw_month_short_name = (TextView) layout_date.findViewById(R.id.tw_month_short_name);

        TextView tw_today_day_number = (TextView) layout_date.findViewById(R.id.tw_day_today);
        TextView tw_today_short_day_name = (TextView) layout_date.findViewById(R.id.tw_today_short_day_name);

        tw_short_day_name.setTextColor(skyblue_c);
        tw_day_number.setTextColor(skyblue_c);
        tw_month_short_name.setTextColor(skyblue_c);

        tw_today_day_number.setTextColor(skyblue_c);
        tw_today_short_day_name.setTextColor(skyblue_c);

    }

    /**
     * Reverses select_btn_date: plain date shape, margin_left on the left, the same 60 dp height
     * and gray text in both views.
     */
    public void unselect_btn_date(View layout_date, boolean last_element) {

        if (last_element)
            change_drawable_layout(layout_date, R.drawable.shape_dates_reserva);
        else
            change_drawable_layout(layout_date, R.drawable.shape_dates_reserva);

        //LayoutParams
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_date.getLayoutParams();
        layoutParams.setMargins(margin_left, 0, 0, 0);
        layoutParams.height = (int) UtilsDegusta.convertDpToPixel(60, this);
        layout_date.setLayoutParams(layoutParams);

        //Views
        TextView tw_short_day_name = (TextView) layout_date.findViewById(R.id.tw_short_day_name);
        TextView tw_day_number = (TextView) layout_date.findViewById(R.id.tw_day_number);
        TextView tw_month_short_name = (TextView) layout_date.findViewById(R.id.tw_month_short_name);

        TextView tw_today_day_number = (TextView) layout_date.findViewById(R.id.tw_day_today);
        TextView tw_today_short_day_name = (TextView) layout_date.findViewById(R.id.tw_today_short_day_name);

        tw_short_day_name.setTextColor(textgray);
        tw_day_number.setTextColor(textgray);
        tw_month_short_name.setTextColor(textgray);

        tw_today_day_number.setTextColor(textgray);
        tw_today_short_day_name.setTextColor(textgray);

    }

    /**
     * A drawable id of 0 clears the background instead of loading a resource.
     */
    public void change_drawable_layout(View view_change, int drawable_id) {

        if (drawable_id == 0)
            view_change.setBackground(null);
        else
            view_change.setBackground(getResources().getDrawable(drawable_id));

    }

    /**
     * Replaces the hour row and spinner with a message line; used for the all-blocked notice and
     * for a 400 answer to the hours request.
     */
    public void show_message_hours(String message) {

        holder_hours_reserva.setVisibility(View.GONE);
        view_loading_hours.setVisibility(View.GONE);

        tw_message_hours.setText(message);
        view_message_hours.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one clickable cell per returned hour; with no hours or a null answer the row stays
     * empty and the info line stays as GetHoursTask.onPreExecute left it.
     */
    public void populate_hours_btns(RV2_ReservationsHours hours) {

        // The hour row is cleared, then only rebuilt when at least one hour comes back.
        holder_hours_reserva.removeAllViews();

        if (hours != null && hours.getHours() != null && hours.getHours().length > 0) {
            int x = 0;

            if (hours.getInfo_message() != null && !hours.getInfo_message().isEmpty()) {
                view_info_hours.setVisibility(View.VISIBLE);
                tw_info_hours.setText(hours.getInfo_message());
            } else {
                view_info_hours.setVisibility(View.GONE);
            }

            while (x < hours.getHours().length) {

                // The x++ inside the index moves to the next hour after reading the current one.
                final RV2_ReservationsHour hora = hours.getHours()[x++];

                View view_hora = inflater.inflate(R.layout.layout_reserva_hora_btn, holder_hours_reserva, false);

                TextView show_hour = (TextView) view_hora.findViewById(R.id.tw_hora_show);

                TextView tw_hora_desc = (TextView) view_hora.findViewById(R.id.tw_hora_desc);
                TextView tw_no_desc = (TextView) view_hora.findViewById(R.id.tw_sin_desc);


                if (hora.getUsual_hour() != null)
                    show_hour.setText(hora.getUsual_hour().getHour() + " " + hora.getUsual_hour().getPeriod());

                //Discounts Config



                if (rest_has_discount) {

                    // With discounts on, each hour shows either its discount text or the
                    // no-discount label; the first preferred benefit's description, if any,
                    // replaces the general discount description.
                    if (hora.getHas_discount() > 0) {

                        tw_hora_desc.setText(hora.getDiscount_benefit_description());

                        if (hora.getPreferred_discount_benefit() != null && hora.getPreferred_discount_benefit().length > 0) {
                            tw_hora_desc.setText(hora.getPreferred_discount_benefit()[0].getPref_discount_benefit_description());
                        }


                        tw_hora_desc.setVisibility(View.VISIBLE);

                        tw_no_desc.setVisibility(View.GONE);
                    } else {
                        tw_hora_desc.setVisibility(View.GONE);

                        tw_no_desc.setVisibility(View.VISIBLE);
                    }


                } else {

                    // INVISIBLE keeps the description's space in the cell, while GONE removes the
                    // no-discount label entirely.
                    tw_hora_desc.setVisibility(View.INVISIBLE);
                    tw_no_desc.setVisibility(View.GONE);

                }


                view_hora.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only proceeds when UtilsDegusta.isFirstClick() returns true.
                        if ( UtilsDegusta.isFirstClick() ) {

                            // personas, fecha and fecha_show are read when the hour is clicked, so
                            // they reflect the selection at that moment; the stored hour text
                            // uppercases the period, unlike the cell text.
                            paramsReservas.setId_restaurant(id_restaurant);
                            paramsReservas.setDiners(personas);
                            paramsReservas.setDate(fecha);
                            paramsReservas.setHour(hora.getMilitary_hour());
                            paramsReservas.setId_shift(hora.getId_shift());
                            paramsReservas.setDate_show(fecha_show);
                            paramsReservas.setHora_show(hora.getUsual_hour() != null ? hora.getUsual_hour().getHour() + " " + hora.getUsual_hour().getPeriod().toUpperCase() : "");

                            // Restaurants with a discount first go to discount selection; others
                            // go straight to ReservaTwoActivity2, both with the same restaurant
                            // and parameter JSON.
                            if (rest_has_discount) {

                                Intent intent = new Intent(ReservaOneActivity2.this, ReservaSelectDiscountActivity2.class);

                                intent.putExtra("id_restaurant", id_restaurant);
                                intent.putExtra("name_rest", name_rest);
                                intent.putExtra("json_rest", gson.toJson(restaurant));
                                intent.putExtra("params_reserva", gson.toJson(paramsReservas));
                                intent.putExtra("origen_open", origen_open);
                                intent.putExtra("plan", plan);

                                startActivity(intent);
                            } else {

                                Intent intent = new Intent(ReservaOneActivity2.this, ReservaTwoActivity2.class);
                                intent.putExtra("id_restaurant", id_restaurant);
                                intent.putExtra("name_rest", name_rest);
                                intent.putExtra("plan", plan);
                                intent.putExtra("params_reserva", gson.toJson(paramsReservas));
                                intent.putExtra("json_rest", gson.toJson(restaurant));
                                intent.putExtra("origen_open", origen_open);

                                startActivity(intent);
                            }
                        }
                    }
                });

                holder_hours_reserva.addView(view_hora);
            }
        }

    }

    /**
     * Fetches the diner limits and, on success, builds the people buttons and starts GetDaysTask,
     * so days are requested only once diners have loaded.
     */
    public class GetDinersTask extends AsyncTask<String, Integer, String> {

        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            apiRequest = new ApiDegustaPrivate(ReservaOneActivity2.this);
            // Runs on a worker thread; the body reaches onPostExecute as a string, or as null when
            // the call returned nothing.
            JSONObject jsonResp = apiRequest.get_diners_alternative(id_restaurant);

            if (jsonResp != null)
                return (jsonResp.toString());

            return null;

        }

        @Override
        protected void onPostExecute(final String success) {
            super.onPostExecute(success);

            if (success != null) {

                Log.d("resevations_diners", success);

                // The status code is read from the same ApiDegustaPrivate instance that
                // doInBackground used.
                if (apiRequest.getRequest_code() == 200) {
                    try {
                        resultDiners = gson.fromJson(success, RV2_ReservationsDiners.class);
                    } catch (IllegalArgumentException | JsonParseException e) {
                        // A body that fails to parse is reported to Crashlytics with the raw text
                        // as a custom key, and resultDiners keeps its previous value.
                        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                        crashlytics.recordException(e);
                        crashlytics.setCustomKey("error_parse", success);

                    }

                    // Only parsed diners continue the chain to the days request.
                    if (resultDiners != null) {

                        bind_btns_events_people();

                        GetDaysTask task = new GetDaysTask();
                        task.execute("");
                    }

                } else if (apiRequest.getRequest_code() == 400) {

                    // A 400 answer carrying a user message shows it and closes the screen when the
                    // user accepts; without a message nothing is shown.
                    ErrorApiModel error = gson.fromJson(success, ErrorApiModel.class);

                    if (error != null && error.getUser_msg() != null && !error.getUser_msg().isEmpty()) {

                        UtilsDegusta.show_accept_msg(ReservaOneActivity2.this, error.getUser_msg(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                ReservaOneActivity2.this.finish();

                            }
                        });

                    }

                }

            }
        }

    }


    /**
     * Fetches the reservation days for the restaurant; onPostExecute hides the first-load spinner
     * whatever the result, and on a 200 answer fills the date row and reveals the reservation
     * content.
     */
    public class GetDaysTask extends AsyncTask<String, Integer, String> {

        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // No request is made while actual_activity is null; onPostExecute then receives null.
            if (actual_activity != null) {
                apiRequest = new ApiDegustaPrivate(ReservaOneActivity2.this);
                JSONObject jsonResp = apiRequest.get_reservations_days_v2(id_restaurant);

                if (jsonResp != null)
                    return (jsonResp.toString());
            }
            return null;

        }

        @Override
        protected void onPostExecute(final String success) {
            super.onPostExecute(success);

            // The spinner is hidden even when the request failed.
            if (loading != null)
                loading.setVisibility(View.GONE);

            if (success != null) {

                Log.d("resevations_days", success);

                if (apiRequest.getRequest_code() == 200) {
                    try {
                        resultDias = gson.fromJson(success, RV2_ReservationsDays.class);
                    } catch (IllegalArgumentException | JsonParseException e) {
                        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                        crashlytics.recordException(e);
                        crashlytics.setCustomKey("error_parse", success);

                    }

                    // reserva_total_holder becomes visible only after the date row has been built.
                    if (resultDias != null) {
                        populate_dates_btns();
                        reserva_total_holder.setVisibility(View.VISIBLE);
                    }
                } else if (apiRequest.getRequest_code() == 400) {

                    // Same 400 handling as GetDinersTask: show the message and finish when the
                    // user accepts.
                    ErrorApiModel error = gson.fromJson(success, ErrorApiModel.class);

                    if (error != null && error.getUser_msg() != null && !error.getUser_msg().isEmpty()) {

                        UtilsDegusta.show_accept_msg(ReservaOneActivity2.this, error.getUser_msg(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                ReservaOneActivity2.this.finish();

                            }
                        });
                    }

                }

            }
        }

    }

    /**
     * Fetches the hours for the current restaurant, fecha and personas; onPreExecute swaps the
     * hour row for the spinner, and onPostExecute fills the row or shows the server's message. A
     * cancelled task skips onPostExecute and aborts its request in onCancelled instead.
     */
    public class GetHoursTask extends AsyncTask<String, Integer, String> {

        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            holder_hours_reserva.setVisibility(View.GONE);
            view_message_hours.setVisibility(View.GONE);
            view_info_hours.setVisibility(View.GONE);

            title_hours_section.setVisibility(View.VISIBLE);

            view_loading_hours.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... strings) {

            if (actual_activity != null) {
                apiRequest = new ApiDegustaPrivate(ReservaOneActivity2.this);
                apiRequest.setOwn_error_dialog(true);

                JSONObject jsonResp;

                // The preferred discount type from the intent is sent only when non-empty.
                if( preferred_discount_type != null && !preferred_discount_type.isEmpty() ){

                    jsonResp = apiRequest.get_reservations_hours_v2(id_restaurant, fecha, personas, preferred_discount_type);

                }else {
                    jsonResp = apiRequest.get_reservations_hours_v2(id_restaurant, fecha, personas);
                }

                if (jsonResp != null)
                    return (jsonResp.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(final String success) {
            super.onPostExecute(success);

            // The task leaves the pending list once it completes without being cancelled.
            colaHoras.remove(this);

            if (success != null) {

                Log.d("resevations_hours", success);

                if (apiRequest.getRequest_code() == 200) {
                    RV2_ReservationsHours hours = gson.fromJson(success, RV2_ReservationsHours.class);

                    populate_hours_btns(hours);

                    holder_hours_reserva.setVisibility(View.VISIBLE);

                } else if (apiRequest.getRequest_code() == 400) {

                    ErrorApiModel error = gson.fromJson(success, ErrorApiModel.class);

                    if (error != null && error.getUser_msg() != null && !error.getUser_msg().isEmpty()) {

                        show_message_hours(error.getUser_msg());

                    }

                }

            }

            // The spinner is hidden on every completed result, including failures and unparsed
            // codes.
            view_loading_hours.setVisibility(View.GONE);

        }

        /**
         * AsyncTask calls this on the main thread after cancel(true); apiRequest is null when the
         * task was cancelled before doInBackground created it.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();

            if (apiRequest != null) {

                // abort runs on a separate thread to keep it off the main thread; any exception it
                // throws is only printed.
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
     * Finishes this activity when the ACTION_CLOSE broadcast arrives; any other action is ignored.
     */
    class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() != null && intent.getAction().equals(ACTION_CLOSE)) {

                ReservaOneActivity2.this.finish();

            }
        }
    }


}
