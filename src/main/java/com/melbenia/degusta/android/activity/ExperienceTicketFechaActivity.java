/*
 * Shows a twelve-month calendar on which the user picks a date for an experience booking, then
 * routes to the next booking screen. onCreate reads the intent extras, sets up the calendar with a
 * day binder and a month header binder, and starts RXExperienceCalendar. That fetch runs on an IO
 * thread and hands the parsed availability to populate_calendar on the main thread, which stores
 * it and forces every cell to rebind. The day binder styles each cell from three pieces of shared
 * state: is_private_group, experienceCalendar and fecha_selected. A broadcast receiver registered
 * in onCreate and unregistered in onDestroy lets an ACTION_CLOSE broadcast finish the screen.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.customviews.TextViewProxima;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.model.ConfigExperiencesModel;
import com.melbenia.degusta.android.model.Experience;
import com.melbenia.degusta.android.model.ExperienceCalendar;
import com.melbenia.degusta.android.model.FlowTicketExperienceExtraData;
import com.google.gson.Gson;
import com.kizitonwose.calendarview.CalendarView;
import com.kizitonwose.calendarview.model.CalendarDay;
import com.kizitonwose.calendarview.model.CalendarMonth;
import com.kizitonwose.calendarview.model.DayOwner;
import com.kizitonwose.calendarview.ui.DayBinder;
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder;
import com.kizitonwose.calendarview.ui.ViewContainer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.time.DayOfWeek;
import java.time.YearMonth;
import java.time.temporal.WeekFields;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Date-picking step of the experience ticket flow; the fields below are written in onCreate or by
 * callbacks and read by the calendar binders.
 */
public class ExperienceTicketFechaActivity extends DegustaBaseActivity {
    /**
     * Broadcast action that CloseReceiver answers by finishing this activity.
     */
    public static final String ACTION_CLOSE ="ExperienceTicketFechaActivity.ACTION_CLOSE";

    CardLoading loading;
    CalendarView calendarView;
    TextViewProxima tw_selected_date;
    LinearLayout ll_hours;
    LinearLayout holder_hours;
    LinearLayout ll_days_names;
    /**
     * Defaults to 14 both when there are no extras and when the key is missing.
     */
    int id_experience;
    String price_per_person;
    /**
     * Selected day as a yyyy-MM-dd string, null until the first tap; each cell compares its own
     * formatted date against it to decide whether to draw the pressed circle.
     */
    String fecha_selected = null;
    /**
     * Null until the fetch succeeds; while null, the day binder applies only its default styling.
     */
    ExperienceCalendar experienceCalendar;
    String json_experience;
    /**
     * Parsed from json_experience only when that string is non-empty, so it can stay null, which
     * the slot button treats as having no requirements.
     */
    Experience experience;
    boolean is_private_group;
    CloseReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_ticket_fecha);

        baseCreate(savedInstanceState,"ExperienceTicketFechaActivity");

        if(getSupportActionBar()!=null){
            getSupportActionBar().setTitle("");
        }

        setActionbarTitle("¿Cuando quieres ir?");
        alignTitleStart();
        activeDisplayBack();

        // The receiver is registered as not exported, so other apps cannot send ACTION_CLOSE to
        // it; it stays registered until onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CLOSE);

        receiver = new CloseReceiver();
        ContextCompat.registerReceiver(
                this,
                receiver,
                filter,
                ContextCompat.RECEIVER_NOT_EXPORTED
        );

        // Each extra has its own fallback, so a bundle missing some keys still leaves usable
        // values.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id_experience = bundle.getInt("id_experience", 14);
            price_per_person = bundle.getString("price_per_person", "");
            json_experience = bundle.getString("json_experience", "");
            is_private_group = bundle.getBoolean("is_private_group", false);
        } else {
            id_experience = 14;
        }

        // This Gson instance is captured by the click handlers below, which use it to serialise
        // the chosen date slot and the flow data.
        final Gson gson = new Gson();
        if(json_experience!=null && !json_experience.isEmpty()){
            experience = gson.fromJson(json_experience, Experience.class);
        }

        calendarView = findViewById(R.id.calendarView);
        loading = findViewById(R.id.loading);
        tw_selected_date = findViewById(R.id.tw_selected_date);
        holder_hours = findViewById(R.id.holder_hours);
        ll_hours = findViewById(R.id.ll_hours);
        ll_days_names = findViewById(R.id.ll_days_names);

        // The week fields of the Spanish (Spain) locale fix the first weekday, which sets the
        // column order of the calendar grid.
        final Locale locale = new Locale("es", "ES");

        // Month names indexed 0 to 11; the header and the selected-date label both subtract one
        // from the 1-based month value before indexing.
        final String[] arr_meses_ini = getResources().getStringArray(R.array.arr_meses);
        final YearMonth currentMonth = YearMonth.now();


        // The calendar range runs from the current month through this one, so the user can scroll
        // across twelve months in all.
        final YearMonth nextMonth = currentMonth.plusMonths(11);

        final DayOfWeek firstDayOfWeek = WeekFields.of(locale).getFirstDayOfWeek();
        calendarView.setup(
                currentMonth,
                nextMonth,
                firstDayOfWeek
        );

        // Opens the view on the current month, the first month of the range.
        calendarView.scrollToMonth(currentMonth);

        final LayoutInflater inflater = getLayoutInflater();

        // Cells are reused across binds, so every branch below resets the paint flags, background,
        // text color and click listener rather than relying on what an earlier bind left behind.
        calendarView.setDayBinder(new DayBinder<DayViewContainer>() {
            @NotNull
            @Override
            public DayViewContainer create(@NotNull View view) {
                return new DayViewContainer(view);
            }

            @Override
            public void bind(@NotNull final DayViewContainer viewContainer, @NotNull final CalendarDay calendarDay) {
                // Concatenating with an empty string turns the day number into text.
                viewContainer.tw_day.setText(""+calendarDay.getDate().getDayOfMonth());
                viewContainer.tw_day.setTextColor(ContextCompat.getColor(ExperienceTicketFechaActivity.this, R.color.text_gray));

                // Both the cell date and the cutoff are formatted with this pattern, and the same
                // pattern must match the military dates in the fetched calendar for the matching
                // below to work.
                SimpleDateFormat sdf_fecha_selected = new SimpleDateFormat("yyyy-MM-dd");
                final Calendar cal_fecha_celda = Calendar.getInstance();
                // Calendar months are zero-based, so a LocalDate month value of 3 is set as index
                // 2 and formats back as "03"; the time of day left in the instance is dropped by
                // the format.
                cal_fecha_celda.set(calendarDay.getDate().getYear(), calendarDay.getDate().getMonthValue() - 1, calendarDay.getDate().getDayOfMonth());
                final String fecha_celda_format = sdf_fecha_selected.format(cal_fecha_celda.getTime());

                if(is_private_group){ //Solo se activan los dias a partir de mañana
                    // Today plus one day, formatted to a bare date, so the first selectable day is
                    // tomorrow whatever the current hour.
                    final Calendar cal_max_fecha_permitida = Calendar.getInstance();
                    cal_max_fecha_permitida.add(Calendar.DAY_OF_MONTH, 1);

                    // Both sides are compared as yyyy-MM-dd strings, so this compares bare dates,
                    // not instants. Cells before the cutoff are struck through and get no click
                    // listener.
                    if(fecha_celda_format.compareTo(sdf_fecha_selected.format(cal_max_fecha_permitida.getTime()))>=0){
                        viewContainer.tw_day.setPaintFlags(0);
                        viewContainer.tw_day.setFontName("bold");

                        // Draws the pressed circle in white text only on the cell whose date
                        // equals the current selection.
                        if(fecha_selected!=null && fecha_selected.equalsIgnoreCase(fecha_celda_format)){
                            viewContainer.tw_day.setBackground(ContextCompat.getDrawable(ExperienceTicketFechaActivity.this,R.drawable.circle_active_date_experience_pressed));
                            viewContainer.tw_day.setTextColor(ContextCompat.getColor(ExperienceTicketFechaActivity.this, R.color.white));
                        }else{
                            viewContainer.tw_day.setBackground(ContextCompat.getDrawable(ExperienceTicketFechaActivity.this,R.drawable.circle_active_date_experience));
                            viewContainer.tw_day.setTextColor(ContextCompat.getColor(ExperienceTicketFechaActivity.this, R.color.text_gray2));
                        }

                        viewContainer.tw_day.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // In the private flow the tap records the date and moves straight
                                // on; no hour list is built on this screen.
                                fecha_selected = fecha_celda_format;

                                viewContainer.tw_day.setBackground(ContextCompat.getDrawable(ExperienceTicketFechaActivity.this,R.drawable.circle_active_date_experience_pressed));
                                viewContainer.tw_day.setTextColor(ContextCompat.getColor(ExperienceTicketFechaActivity.this, R.color.white));

                                // Rebinding every cell removes the pressed circle from the
                                // previously selected day.
                                calendarView.notifyCalendarChanged();
                                // Clears and hides any hour list left over, since for private
                                // groups the hour is chosen on the next screen.
                                ll_hours.removeAllViews();
                                holder_hours.setVisibility(View.GONE);

                                // This route carries no json_fecha_slot extra, unlike the route
                                // taken when the fetched calendar has an entry for the date.
                                Intent intent = new Intent(ExperienceTicketFechaActivity.this, ExperienceTicketHorarioActivity.class);
                                intent.putExtra("fecha_selected",fecha_selected);
                                intent.putExtra("id_experience",id_experience);
                                intent.putExtra("price_per_person",price_per_person);
                                intent.putExtra("json_experience",json_experience);
                                startActivity(intent);
                            }
                        });
                    }else{
                        // Days before tomorrow are struck through with no background and no
                        // listener, so they cannot be tapped unless the fetched calendar
                        // re-enables them below.
                        viewContainer.tw_day.setPaintFlags(viewContainer.tw_day.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//Texto tachado
                        viewContainer.tw_day.setBackground(null);
                        viewContainer.tw_day.setOnClickListener(null);
                    }
                }else{
                    // For normal experiences every day starts struck through and inactive; a day
                    // becomes selectable only if the fetched calendar lists it.
                    viewContainer.tw_day.setPaintFlags(viewContainer.tw_day.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//Texto tachado
                    viewContainer.tw_day.setBackground(null);
                    viewContainer.tw_day.setOnClickListener(null);
                }

                // Days that belong to the adjacent months, shown to fill the first and last week
                // rows, are hidden.
                if (calendarDay.getOwner() == DayOwner.THIS_MONTH) {
                    viewContainer.tw_day.setVisibility(View.VISIBLE);
                } else {
                    viewContainer.tw_day.setVisibility(View.GONE);
                }

                // Runs after the default styling, so a matching calendar entry overrides it for
                // that cell.
                if(experienceCalendar!=null && experienceCalendar.getMonths()!=null && experienceCalendar.getMonths().length>0){
                    for (ExperienceCalendar.ExperienceCalendarMonth experienceCalendarMonth : experienceCalendar.getMonths()) {
                        // Each bound cell scans every date of every month; if one date string
                        // matched twice, the later entry would set the final styling and listener.
                        for (final ExperienceCalendar.ExperienceCalendarDate fecha : experienceCalendarMonth.getDates()) {
                            if(is_private_group){//Experiencia Privada
                                // This match does not check the tomorrow cutoff, so an unblocked
                                // entry activates its cell whatever the default styling decided.
                                if(fecha.getMilitary_date().equalsIgnoreCase(fecha_celda_format)){
                                    // Both calls clear the background so no circle from an earlier
                                    // bind of this reused view remains.
                                    if(fecha.isIs_blocked()){//Fecha bloqueada
                                        viewContainer.tw_day.setPaintFlags(viewContainer.tw_day.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//Texto tachado
                                        viewContainer.tw_day.setBackground(null);
                                        viewContainer.tw_day.setBackgroundResource(0);
                                        viewContainer.tw_day.setTextColor(ContextCompat.getColor(ExperienceTicketFechaActivity.this, R.color.text_gray));
                                        viewContainer.tw_day.setOnClickListener(null);
                                    }else{//Fecha NO bloqueada
                                        viewContainer.tw_day.setPaintFlags(0);
                                        viewContainer.tw_day.setFontName("bold");

                                        if(fecha_selected!=null && fecha_selected.equalsIgnoreCase(fecha.getMilitary_date())){
                                            viewContainer.tw_day.setBackground(ContextCompat.getDrawable(ExperienceTicketFechaActivity.this,R.drawable.circle_active_date_experience_pressed));
                                            viewContainer.tw_day.setTextColor(ContextCompat.getColor(ExperienceTicketFechaActivity.this, R.color.white));
                                        }else{
                                            viewContainer.tw_day.setBackground(ContextCompat.getDrawable(ExperienceTicketFechaActivity.this,R.drawable.circle_active_date_experience));
                                            viewContainer.tw_day.setTextColor(ContextCompat.getColor(ExperienceTicketFechaActivity.this, R.color.text_gray2));
                                        }

                                        viewContainer.tw_day.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The selection is taken from the calendar entry's
                                                // own date string rather than the cell's formatted
                                                // date.
                                                fecha_selected = fecha.getMilitary_date();

                                                viewContainer.tw_day.setBackground(ContextCompat.getDrawable(ExperienceTicketFechaActivity.this,R.drawable.circle_active_date_experience_pressed));
                                                viewContainer.tw_day.setTextColor(ContextCompat.getColor(ExperienceTicketFechaActivity.this, R.color.white));

                                                calendarView.notifyCalendarChanged();
                                                ll_hours.removeAllViews();
                                                holder_hours.setVisibility(View.GONE);

                                                Intent intent = new Intent(ExperienceTicketFechaActivity.this, ExperienceTicketHorarioActivity.class);
                                                intent.putExtra("fecha_selected",fecha_selected);
                                                intent.putExtra("id_experience",id_experience);
                                                intent.putExtra("price_per_person",price_per_person);
                                                intent.putExtra("json_experience",json_experience);
                                                // Passes the whole matched date entry, serialised
                                                // with Gson, so the next screen receives the slot
                                                // data for this day.
                                                intent.putExtra("json_fecha_slot",gson.toJson(fecha));
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                }
                            }else{ //Experiencia Normal
                                // Normal experiences only activate dates present in the calendar;
                                // the slot list for the date is built on this screen when tapped.
                                if(fecha.getMilitary_date().equalsIgnoreCase(fecha_celda_format)){
                                    viewContainer.tw_day.setPaintFlags(0);
                                    viewContainer.tw_day.setFontName("bold");

                                    if(fecha_selected!=null && fecha_selected.equalsIgnoreCase(fecha.getMilitary_date())){
                                        viewContainer.tw_day.setBackground(ContextCompat.getDrawable(ExperienceTicketFechaActivity.this,R.drawable.circle_active_date_experience_pressed));
                                        viewContainer.tw_day.setTextColor(ContextCompat.getColor(ExperienceTicketFechaActivity.this, R.color.white));
                                    }else{
                                        viewContainer.tw_day.setBackground(ContextCompat.getDrawable(ExperienceTicketFechaActivity.this,R.drawable.circle_active_date_experience));
                                        viewContainer.tw_day.setTextColor(ContextCompat.getColor(ExperienceTicketFechaActivity.this, R.color.text_gray2));
                                    }

                                    viewContainer.tw_day.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Stores the selection, highlights this cell at once,
                                            // then rebinds the calendar so the old highlight
                                            // clears.
                                            fecha_selected = fecha.getMilitary_date();

                                            viewContainer.tw_day.setBackground(ContextCompat.getDrawable(ExperienceTicketFechaActivity.this,R.drawable.circle_active_date_experience_pressed));
                                            viewContainer.tw_day.setTextColor(ContextCompat.getColor(ExperienceTicketFechaActivity.this, R.color.white));

                                            calendarView.notifyCalendarChanged();

                                            // Builds a label of day, month name and year; for
                                            // month value 3 the name comes from arr_meses_ini[2].
                                            tw_selected_date.setText(calendarDay.getDate().getDayOfMonth()+" de "+arr_meses_ini[calendarDay.getDate().getMonthValue()-1]+" "+calendarDay.getDate().getYear());
                                            // Old rows are removed first, so switching days
                                            // replaces the list instead of appending to it.
                                            ll_hours.removeAllViews();
                                            for (ExperienceCalendar.ExperienceCalendarHour hora : fecha.getHour_slots()) {
                                                // Inflated with the parent for layout params but not
                                                // attached, because the row is added explicitly at
                                                // the end of the loop.
                                                final View hour_view = inflater.inflate(R.layout.layout_experience_hour_for_select, ll_hours, false);
                                                TextView tw_hour_range = hour_view.findViewById(R.id.tw_hour_range);
                                                TextView tw_price_per_person = hour_view.findViewById(R.id.tw_price_per_person);
                                                TextView tw_available_tickets = hour_view.findViewById(R.id.tw_available_tickets);
                                                Button button = hour_view.findViewById(R.id.btn_escoger);

                                                tw_hour_range.setText(hora.getStart_hour_formatted()+" - "+hora.getEnd_hour_formatted());

                                                // A slot with more than zero tickets shows its count
                                                // and the active button look; zero or fewer shows
                                                // "Agotado" with the inactive look.
                                                if(hora.getAvailable_tickets()>0){
                                                    tw_available_tickets.setText(hora.getAvailable_tickets()+" cupos disponibles");
                                                    button.setBackground(ContextCompat.getDrawable(ExperienceTicketFechaActivity.this,R.drawable.btn_escoger_fecha_experiencia));
                                                }else{
                                                    tw_available_tickets.setText("Agotado");
                                                    button.setBackground(ContextCompat.getDrawable(ExperienceTicketFechaActivity.this,R.drawable.btn_escoger_fecha_experiencia_off));
                                                }

                                                // Finds the first configured city whose id equals
                                                // the current city's id; this lookup is repeated for
                                                // every slot row.
                                                ConfigExperiencesModel.ExperienceCitie cityConfig = null;
                                                if(sessionCommonPref.get_experiences_config()!=null){
                                                    for (ConfigExperiencesModel.ExperienceCitie city : sessionCommonPref.get_experiences_config().getExperience_cities()) {
                                                        if(city.getId_city()==sessionCiudad.getCiudadInstance().getId()){
                                                            cityConfig = city;
                                                            break;
                                                        }
                                                    }
                                                }

                                                // The price line appears only when a city config was
                                                // found and a non-empty price came in the extras;
                                                // otherwise the row hides it.
                                                if(cityConfig!=null && price_per_person!=null && !price_per_person.isEmpty()){
                                                    tw_price_per_person.setText(cityConfig.getCurrency_symbol()+price_per_person+ " por persona");
                                                    tw_price_per_person.setVisibility(View.VISIBLE);
                                                }else{
                                                    tw_price_per_person.setVisibility(View.GONE);
                                                }

                                                // Sold-out rows keep their button but get no
                                                // listener, so tapping it does nothing.
                                                if(hora.getAvailable_tickets()>0){
                                                    button.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            // Collects the chosen slot's hours, tickets and the
                                                            // date's usual form, then serialises them as
                                                            // json_flow_data for the next screen.
                                                            final FlowTicketExperienceExtraData extra_data = new FlowTicketExperienceExtraData();
                                                            extra_data.setStart_hour(hora.getStart_hour());
                                                            extra_data.setStart_hour_formatted(hora.getStart_hour_formatted());
                                                            extra_data.setEnd_hour(hora.getEnd_hour());
                                                            extra_data.setEnd_hour_formatted(hora.getEnd_hour_formatted());
                                                            extra_data.setUsual_date(fecha.getUsual_date());
                                                            extra_data.setSold_tickets(hora.getSold_tickets());
                                                            extra_data.setAvailable_tickets(hora.getAvailable_tickets());

                                                            String json_experience_selected = gson.toJson(extra_data);
                                                            // Only the first extra_info entry is checked; a
                                                            // non-empty requirements array there sends the user
                                                            // to the requirements screen, anything else to the
                                                            // guests screen, with the same extras either way.
                                                            if(experience!=null && experience.getExtra_info()!=null && experience.getExtra_info().length>0 && experience.getExtra_info()[0].getRequirements()!=null && experience.getExtra_info()[0].getRequirements().length>0){//Si tiene requerimientos
                                                                Intent intent = new Intent(ExperienceTicketFechaActivity.this, ExperienceTicketRequirementsActivity.class);
                                                                intent.putExtra("id_experience",id_experience);
                                                                intent.putExtra("json_experience",json_experience);
                                                                intent.putExtra("json_flow_data", json_experience_selected);
                                                                intent.putExtra("date", fecha.getMilitary_date());
                                                                intent.putExtra("hour", hora.getStart_hour());
                                                                startActivity(intent);
                                                            }else{//No tiene requerimientos
                                                                Intent intent = new Intent(ExperienceTicketFechaActivity.this, ExperienceTicketInvitadosActivity.class);
                                                                intent.putExtra("id_experience",id_experience);
                                                                intent.putExtra("json_experience",json_experience);
                                                                intent.putExtra("json_flow_data", json_experience_selected);
                                                                intent.putExtra("date", fecha.getMilitary_date());
                                                                intent.putExtra("hour", hora.getStart_hour());
                                                                startActivity(intent);
                                                            }
                                                        }
                                                    });
                                                }
                                                // Every slot row is added, whether bookable or sold
                                                // out.
                                                ll_hours.addView(hour_view);
                                            }
                                            // The hour section is shown only after all rows for
                                            // the tapped day are in place.
                                            holder_hours.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        });

        calendarView.setMonthHeaderBinder(new MonthHeaderFooterBinder<MonthViewContainer>() {
            @NotNull
            @Override
            public MonthViewContainer create(@NotNull View view) {
                return new MonthViewContainer(view);
            }

            @Override
            public void bind(@NotNull MonthViewContainer monthViewContainer, @NotNull CalendarMonth calendarMonth) {
                // calendarMonth's month is 1-based, so one is subtracted to index the names array,
                // and the first letter is capitalised.
                monthViewContainer.tw_month.setText(StringUtils.capitalize(arr_meses_ini[calendarMonth.getMonth()-1]));
                monthViewContainer.tw_year.setText(""+calendarMonth.getYear());
            }
        });

        // Starts the availability fetch after both binders are set, so the rebind triggered by the
        // result uses them.
        RXExperienceCalendar rx = new RXExperienceCalendar();
        rx.executeJob();
    }

    /**
     * Must run on the main thread; the Rx observer calls it there. Storing the calendar and
     * notifying the view makes every visible cell rebind against the new data.
     */
    public void populate_calendar(ExperienceCalendar experience_calendar){
        experienceCalendar = experience_calendar;
        calendarView.notifyCalendarChanged();
        // The calendar and the weekday-name row are made visible only here, after data has
        // arrived.
        calendarView.setVisibility(View.VISIBLE);
        ll_days_names.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the experience calendar off the main thread and reports the parsed result back to
     * the activity.
     */
    public class RXExperienceCalendar {
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();

        /**
         * The blocking request runs on an IO scheduler and results are observed on the Android
         * main thread, so the observer callbacks can touch views.
         */
        public void executeJob(){
            Observable.create(new ObservableOnSubscribe<ExperienceCalendar>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<ExperienceCalendar> emitter) throws Exception {
                    apiRequest = new ApiDegustaPrivate(ExperienceTicketFechaActivity.this);
                    apiRequest.setShow_retry_banner(true);
                    apiRequest.setRx_java(true);

                    // Sends the experience id and the private-group flag, which together select
                    // which calendar the service returns.
                    final JSONObject response_service = apiRequest.get_experience_calendar(id_experience,is_private_group);

                    String responseString = null;
                    if(response_service!=null){
                        responseString = response_service.toString();
                    }

                    ExperienceCalendar experience_calendar = null;

                    // A raw response that fails to parse as ExperienceCalendar would throw here,
                    // which the Observable reports through onError.
                    if(responseString!=null){//Si hay respuesta
                        Log.v("r_experience_cal",""+responseString);
                        // Only a response with code 200 is parsed. Any other code, or no response
                        // at all, leaves the calendar null, and only completion is signalled.
                        if(apiRequest.getRequest_code()==200){//Se proceso correctamente la solicitud y devolvio el json
                            experience_calendar = gson.fromJson(responseString, ExperienceCalendar.class);
                        }
                    }

                    // Nothing is emitted once the subscription is disposed; otherwise a parsed
                    // calendar is followed by completion, and a missing one by completion alone.
                    if (!emitter.isDisposed()) {
                        if (experience_calendar != null) {
                            emitter.onNext(experience_calendar);
                        }
                        emitter.onComplete();
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ExperienceCalendar>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        // Receives the parsed calendar on the main thread, fills the calendar view
                        // and hides the loading card.
                        @Override
                        public void onNext(@NonNull ExperienceCalendar experience_calendar) {
                            if(experience_calendar!=null){
                                populate_calendar(experience_calendar);
                            }
                            loading.setVisibility(View.GONE);
                        }

                        // Any failure in the subscribe block ends here; the error is logged and
                        // loading is hidden, leaving the calendar as the layout defines it.
                        @Override
                        public void onError(@NonNull Throwable e) {
                            Log.e("r_experience_cal", "Error loading experience calendar", e);
                            loading.setVisibility(View.GONE);
                        }

                        // Also hides loading when no calendar was emitted, so the spinner never
                        // stays up after the request ends.
                        @Override
                        public void onComplete() {
                            loading.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Holds the day text view, found once when the cell view is created and reused on every bind.
     */
    class DayViewContainer extends ViewContainer {
        TextViewProxima tw_day;
        public DayViewContainer(View view) {
            super(view);
            tw_day = view.findViewById(R.id.tw_day);
        }
    }

    /**
     * Holds the month and year text views of a month header, found once and reused on every bind.
     */
    class MonthViewContainer extends ViewContainer {
        TextView tw_month;
        TextView tw_year;
        public MonthViewContainer(View view) {
            super(view);
            tw_month = view.findViewById(R.id.tw_month);
            tw_year = view.findViewById(R.id.tw_year);
        }
    }

    /**
     * Undoes the registration made in onCreate so the receiver is not left attached to a finished
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Finishes the activity when it receives a broadcast whose action is ACTION_CLOSE; intents
     * with any other or no action are ignored.
     */
    class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction()!=null && intent.getAction().equals(ACTION_CLOSE)){
                finish();
            }
        }
    }
}
