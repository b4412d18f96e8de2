/*
 * Shows the private-group hour slots for one experience on a chosen date, and sends the picked
 * slot on to ExperienceTicketInvitadosPrivadoActivity. onCreate reads the experience id, the
 * experience JSON and a "yyyy-MM-dd" date from the intent extras, then wires the next button. It
 * then starts an RxJava job that fetches the slots on an IO thread and hands them to
 * populate_slots on the main thread. The adapter stays null until that job delivers a non-empty
 * slot array, so the button moves on only after a load and a user selection. An ACTION_CLOSE
 * broadcast finishes the screen, and onDestroy unregisters the receiver and disposes the pending
 * request.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.PrivateHourSlotsAdapter;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Experience;
import com.melbenia.degusta.android.model.ExperienceTicketPrivateHoursSlots;
import com.melbenia.degusta.android.model.FlowTicketExperienceExtraData;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class ExperienceTicketPrivateHoursSlotsActivity extends DegustaBaseActivity {

    CardLoading loading;
    Experience experience;
    CloseReceiver receiver;
    ListView lw_hours;
    PrivateHourSlotsAdapter adapter;

    String json_experience;
    int id_experience;
    String price_per_person;
    String fecha_selected;

    /**
     * Parsed from fecha_selected in onCreate; used only to build the readable date text for the
     * next step.
     */
    Calendar cal_fecha;

    Button btn_next;

    /**
     * Set in onSubscribe and disposed in onDestroy, so the emitter's isDisposed check skips
     * delivery once the screen is gone.
     */
    Disposable slotsDisposable;

    /**
     * Other screens of the flow broadcast this action to close this screen; the receiver is
     * registered not exported, so broadcasts from other apps never reach it.
     */
    public static final String ACTION_CLOSE = "ExperienceTicketPrivateHoursSlotsActivity.ACTION_CLOSE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_ticket_private_hours_slots);

        baseCreate(savedInstanceState, "ExperienceTicketPrivateHoursSlots");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Horario");
        alignTitleStart();
        activeDisplayBack();

        IntentFilter intentFilter_exclude = new IntentFilter();
        intentFilter_exclude.addAction(ACTION_CLOSE);
        receiver = new CloseReceiver();
        // Must stay paired with the unregisterReceiver call in onDestroy.
        ContextCompat.registerReceiver(this, receiver, intentFilter_exclude, ContextCompat.RECEIVER_NOT_EXPORTED);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing keys fall back to id 0 and empty strings.
            id_experience = extras.getInt("id_experience", 0);
            price_per_person = extras.getString("price_per_person", "");
            json_experience = extras.getString("json_experience", "");
            fecha_selected = extras.getString("fecha_selected", "");
        }

        Gson gson = new Gson();
        if (json_experience != null && !json_experience.isEmpty()) {
            experience = gson.fromJson(json_experience, Experience.class);
        }

        try {
            // The calendar is created before parsing, so a ParseException leaves it holding the
            // current time and the readable date shows today instead.
            cal_fecha = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            cal_fecha.setTime(sdf.parse(fecha_selected));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        loading = (CardLoading) findViewById(R.id.loading);
        lw_hours = (ListView) findViewById(R.id.lw_hours);
        btn_next = (Button) findViewById(R.id.btn_next);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Proceeds only after slots loaded (adapter non-null) and the user picked one;
                // otherwise an accept-only message asks for an hour.
                if (adapter != null && adapter.getSelectedHour() != null){
                    ExperienceTicketPrivateHoursSlots.PrivateHourSlot pHourSlot = adapter.getSelectedHour();
                    FlowTicketExperienceExtraData ticket_data = new FlowTicketExperienceExtraData();
                    ticket_data.setStart_hour(pHourSlot.getStart_hour());
                    ticket_data.setStart_hour_formatted(pHourSlot.getStart_hour_formatted());
                    ticket_data.setEnd_hour(pHourSlot.getEnd_hour());
                    ticket_data.setEnd_hour_formatted(pHourSlot.getEnd_hour_formatted());
                    // Marks the ticket data as a private-group request.
                    ticket_data.setIs_private_group(true);
                    ticket_data.setCreate_slot(pHourSlot.isCreate_slot());
                    ticket_data.setSolicitud_privado(true);

                    // Builds the readable date as month name, day and year. Calendar.MONTH is
                    // zero-based and indexes arr_meses_ini directly. For day 7 of the third month,
                    // index 2 is used, lowercased, then its first letter upper-cased, followed by
                    // " 7, " and the year.
                    ticket_data.setUsual_date(
                            UtilsDegusta.ucFirst(getResources().getStringArray(R.array.arr_meses_ini)[cal_fecha.get(Calendar.MONTH)].toLowerCase())+
                                    " "+
                                    cal_fecha.get(Calendar.DAY_OF_MONTH) +
                                    ", "+
                                    cal_fecha.get(Calendar.YEAR)
                    );

                    // The serialized flow data travels as a string extra, together with the raw
                    // experience JSON and date.
                    String json_flow_data = gson.toJson(ticket_data);

                    Intent intentI = new Intent(ExperienceTicketPrivateHoursSlotsActivity.this, ExperienceTicketInvitadosPrivadoActivity.class);
                    intentI.putExtra("id_experience", id_experience);
                    intentI.putExtra("json_experience", json_experience);
                    intentI.putExtra("json_flow_data", json_flow_data);
                    intentI.putExtra("date", fecha_selected);
                    // "hour" carries the slot's start hour, the same value stored in the flow
                    // data.
                    intentI.putExtra("hour", pHourSlot.getStart_hour());
                    ExperienceTicketPrivateHoursSlotsActivity.this.startActivity(intentI);
                } else {
                    UtilsDegusta.show_accept_msg(ExperienceTicketPrivateHoursSlotsActivity.this, "Debes seleccionar una hora");
                }
            }
        });

        new RXPrivateHoursSlots().executeJob();
    }

    /**
     * Replaces the adapter only for a non-empty slot array; a null or empty result leaves the list
     * and adapter as they were, so the button keeps asking for a selection.
     */
    public void populate_slots(ExperienceTicketPrivateHoursSlots data){
        if (data != null && data.getPrivate_hour_slots() != null && data.getPrivate_hour_slots().length > 0){
            adapter = new PrivateHourSlotsAdapter(this, data.getPrivate_hour_slots());
            lw_hours.setAdapter(adapter);
        }
    }

    /**
     * Wraps the blocking slot request in an Observable so it runs off the main thread.
     */
    public class RXPrivateHoursSlots {

        Gson gson;
        ApiDegustaPrivate apiRequest;

        public RXPrivateHoursSlots() {
            this.gson = new Gson();
        }

        public void executeJob() {

            Observable<ExperienceTicketPrivateHoursSlots> observable = Observable.create(new ObservableOnSubscribe<ExperienceTicketPrivateHoursSlots>() {
                @Override
                public void subscribe(ObservableEmitter<ExperienceTicketPrivateHoursSlots> emitter) throws Exception {
                    // Created inside subscribe, so the request itself runs on the IO scheduler
                    // thread.
                    apiRequest = new ApiDegustaPrivate(ExperienceTicketPrivateHoursSlotsActivity.this);
                    apiRequest.setShow_retry_banner(true);
                    apiRequest.setRx_java(true);
                    JSONObject result_obj = apiRequest.get_private_group_hour_slots(
                            id_experience,
                            fecha_selected
                    );

                    String r_experience_p_hours = result_obj != null ? result_obj.toString() : null;
                    ExperienceTicketPrivateHoursSlots data = null;
                    // The body is parsed only when present and the request code is 200; any other
                    // outcome leaves data null.
                    if (r_experience_p_hours != null) {
                        Log.v("r_experience_p_hours", r_experience_p_hours);
                        if (apiRequest.getRequest_code() == 200) {
                            data = gson.fromJson(r_experience_p_hours, ExperienceTicketPrivateHoursSlots.class);
                        }
                    }

                    if (!emitter.isDisposed()) {
                        // RxJava 2 rejects null items, so a null data here reaches the observer as
                        // onError rather than onNext; that path still hides the loader.
                        emitter.onNext(data);
                    }
                }
            });
            // Work runs on the IO scheduler; results return to the main thread because the
            // callbacks touch views.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ExperienceTicketPrivateHoursSlots>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            slotsDisposable = d;
                        }

                        @Override
                        public void onNext(ExperienceTicketPrivateHoursSlots data) {
                            if (data != null) {
                                populate_slots(data);
                            }
                            // The loader is hidden on both success and error, so a failed load
                            // leaves an empty list instead of an endless spinner.
                            loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }

    }


    class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() != null && intent.getAction().equals(ACTION_CLOSE)) {
                // Finishes this screen when another step of the flow sends ACTION_CLOSE.
                ExperienceTicketPrivateHoursSlotsActivity.this.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(receiver);
        if (slotsDisposable != null) {
            // Disposing cuts off a request still in flight, so its result never reaches views that
            // have been destroyed.
            slotsDisposable.dispose();
        }
    }
}
