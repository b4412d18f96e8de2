/*
 * Runs a three-step reservation picker (date, then hour, then diners) as a tab strip over a
 * ViewPager, with one shared ParamsReservas2 holding the choices. onCreate reads the restaurant
 * and edit context from the intent extras and seeds the params with device data. When an existing
 * reservation is being edited, it restores its date (and for the third step its hour) before
 * opening the matching tab. Each tab switch first repaints all three headers through one of the
 * draw_step methods, then moves the pager without smooth scrolling. Other code reads and replaces
 * the shared params through the public getters and setParamsReservas, and can finish the screen by
 * broadcasting ACTION_CLOSE.
 */
package com.melbenia.degusta.android.activity;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.ReservasStepsAdapter;
import com.melbenia.degusta.android.degustaSDK.ParamsReservas2;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.RV2_Reservation;
import com.melbenia.degusta.android.model.Restaurant;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReservaOneActivity3 extends DegustaBaseActivity {
    /**
     * Pager with three pages: 0 is date, 1 is hour, 2 is diners; tab indexes everywhere in this
     * class use the same numbering.
     */
    ViewPager view_pager_steps;
    RelativeLayout btn_tab_fecha, btn_tab_hora, btn_tab_personas;
    LinearLayout tab_fecha_title_holder, tab_hora_title_holder, tab_personas_title_holder;
    ImageView tab_fecha_arrow, tab_hora_arrow;
    TextView tw_tab_fecha_title, tw_tab_hora_title, tw_tab_personas_title;

    Gson gson;
    ReservasStepsAdapter adapter;

    /**
     * Restaurant context copied from the intent extras; it is exposed through the getters below
     * and not changed after onCreate.
     */
    int id_restaurant;
    Restaurant restaurant;
    String name_rest, plan;
    String origen_open="boton_principal";

    // filtros de busqueda
    ParamsReservas2 paramsReservas;

    /**
     * True only when the parsed restaurant reports a max discount benefit above zero.
     */
    boolean rest_has_discount=false;
    String preferred_discount_type;

    /**
     * Edit mode: tab_for_edit picks which step to reopen (1 or 2; any other value opens at the
     * date step) and reserva_for_edit supplies the stored values.
     */
    boolean is_editing = false;
    int tab_for_edit = 0;
    RV2_Reservation reserva_for_edit;

    /**
     * Action for a local broadcast that finishes this activity; the receiver is registered in
     * onCreate and unregistered in onDestroy.
     */
    public static final String ACTION_CLOSE = "reserva_one.ACTION_CLOSE";
    private CloseReceiver closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserva_one_3);

        baseCreate(savedInstanceState, "ReservaOneActivity2");

        //barra superior
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Reservar");
        alignTitleStart();
        activeDisplayBack();
        // Registered as not exported, so only broadcasts sent from inside this app reach
        // CloseReceiver.
        IntentFilter filter = new IntentFilter(ACTION_CLOSE);
        ContextCompat.registerReceiver(this, closeReceiver = new ReservaOneActivity3.CloseReceiver(), filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        gson = new Gson();
        Bundle extras = getIntent().getExtras();
        if(extras!=null) {
            id_restaurant = extras.getInt("id_restaurant");
            restaurant = gson.fromJson(extras.getString("json_rest"), Restaurant.class);
            name_rest = extras.getString("name_rest");
            plan = extras.getString("plan","");
            origen_open = extras.getString("origen_open","boton_principal");
            preferred_discount_type = extras.getString("preferred_discount_type","");
            is_editing = extras.getBoolean("is_editing",false);
            tab_for_edit = extras.getInt("tab_for_edit",0);
            // The reservation JSON is parsed only when the extra is present and non-empty;
            // otherwise reserva_for_edit stays null.
            if( extras.getString("json_reserva_for_edit") != null && !extras.getString("json_reserva_for_edit").isEmpty() ) {
                reserva_for_edit = gson.fromJson(extras.getString("json_reserva_for_edit"), RV2_Reservation.class);
            }
        }

        // Evaluated after the extras, so a missing json_rest extra leaves restaurant null and the
        // flag false.
        if(this.restaurant!=null && this.restaurant.getServices().getReservation_details().getMax_discount_benefit()>0){
            rest_has_discount = true;
        }else{
            rest_has_discount = false;
        }

        if(name_rest!=null && !name_rest.isEmpty()){
            setActionbarTitle(name_rest);
        }

        //Render Elements
        paramsReservas = new ParamsReservas2();
        paramsReservas.setApp_version(UtilsDegusta.getVersionName(this));
        paramsReservas.setDevice_name("ANDROID");
        paramsReservas.setDevice_string(UtilsDegusta.getDeviceString());
        paramsReservas.setDevice_type("mobile");
        paramsReservas.setOrigin("");
        paramsReservas.setId_restaurant( id_restaurant );

        btn_tab_fecha = (RelativeLayout)findViewById(R.id.btn_tab_fecha);
        btn_tab_hora = (RelativeLayout)findViewById(R.id.btn_tab_hora);
        btn_tab_personas = (RelativeLayout)findViewById(R.id.btn_tab_personas);

        tab_fecha_title_holder = (LinearLayout)findViewById(R.id.tab_fecha_title_holder);
        tab_hora_title_holder = (LinearLayout)findViewById(R.id.tab_hora_title_holder);
        tab_personas_title_holder = (LinearLayout)findViewById(R.id.tab_personas_title_holder);

        tab_fecha_arrow = (ImageView)findViewById(R.id.tab_fecha_arrow);
        tab_hora_arrow = (ImageView)findViewById(R.id.tab_hora_arrow);

        tw_tab_fecha_title = (TextView)findViewById(R.id.tw_tab_fecha_title);
        tw_tab_hora_title = (TextView)findViewById(R.id.tw_tab_hora_title);
        tw_tab_personas_title = (TextView)findViewById(R.id.tw_tab_personas_title);

        view_pager_steps = (ViewPager)findViewById(R.id.view_pager_steps);

        // Listeneres
        btn_tab_fecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                draw_step_fecha();
                view_pager_steps.setCurrentItem(0,false);
            }
        });
        // The hour tab opens only after a date has been chosen; tapping it earlier does nothing.
        btn_tab_hora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(paramsReservas!=null && paramsReservas.getDate()!= null && !paramsReservas.getDate().isEmpty()){
                    draw_step_hora();
                    view_pager_steps.setCurrentItem(1,false);
                }
            }
        });
        // The diners tab opens only after an hour has been chosen.
        btn_tab_personas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(paramsReservas!=null && paramsReservas.getHour()!= null && !paramsReservas.getHour().isEmpty()){
                    draw_step_personas();
                    view_pager_steps.setCurrentItem(2,false);
                }
            }
        });


        // The adapter is set before load_edit_data so that setCurrentTab can move the pager to
        // page 1 or 2.
        this.adapter = new ReservasStepsAdapter(getSupportFragmentManager());
        view_pager_steps.setAdapter(adapter);

        //solo si estamos editando
        load_edit_data();
    }

    public RV2_Reservation getReserva_for_edit() {
        return reserva_for_edit;
    }

    public boolean isIs_editing() {
        return is_editing;
    }


    /**
     * Rebuilds the params from reserva_for_edit for the step being edited; requires
     * reserva_for_edit to be non-null whenever tab_for_edit is 1 or 2.
     */
    public void load_edit_data(){
        String[] arr_dias = getResources().getStringArray(R.array.arr_dias);

        if(tab_for_edit==1){
            // Editing the hour discards any hour, shift and diner count, so the later steps must
            // be chosen again.
            paramsReservas.setHour(null);//limpiamos horas previamente seteadas (si habian horas...)
            paramsReservas.setHora_show(null);
            paramsReservas.setId_shift(null);
            paramsReservas.setDiners(0);

            //cargamos la fecha de la reserva
            paramsReservas.setDate(reserva_for_edit.getMilitary_date() );
            // The day label is built from the stored yyyy-MM-dd date, for example a Sunday the
            // 15th: DAY_OF_WEEK gives 1, so arr_dias[0] is used and the label is that name
            // followed by " 15".
            Date fecha_armada = null;
            try{
                fecha_armada = new SimpleDateFormat("yyyy-MM-dd").parse( reserva_for_edit.getMilitary_date());
                //pintamos la fecha (si es posible)
                Calendar myCal =  Calendar.getInstance();
                myCal.setTime(fecha_armada);
                int dia = myCal.get(Calendar.DAY_OF_WEEK);
                int num_mes = myCal.get(Calendar.DATE);

                // DAY_OF_WEEK runs 1 to 7, so dia-1 indexes arr_dias 0 to 6; the array is expected
                // to hold seven entries starting with Sunday.
                paramsReservas.setDate_show( arr_dias[dia-1]+" "+num_mes );
            } catch (ParseException e) {
                e.printStackTrace();
            }
            refreshTabTitles();
            //Luego selecionamos el tab (que se encarga de pintar el contenido)
            setCurrentTab(1);
        }

        // Editing the diner count keeps the date and also restores the stored hour, shift and hour
        // label, so the hour step shows them as already selected.
        if(tab_for_edit==2){
            paramsReservas.setHour(null);//limpiamos horas previamente seteadas (si habian horas...)
            paramsReservas.setHora_show(null);
            paramsReservas.setId_shift(null);
            paramsReservas.setDiners(0);

            //cargamos la fecha de la reserva
            paramsReservas.setDate(reserva_for_edit.getMilitary_date() );
            Date fecha_armada = null;
            try{
                fecha_armada = new SimpleDateFormat("yyyy-MM-dd").parse( reserva_for_edit.getMilitary_date());
                //pintamos la fecha (si es posible)
                Calendar myCal =  Calendar.getInstance();
                myCal.setTime(fecha_armada);
                int dia = myCal.get(Calendar.DAY_OF_WEEK);
                int num_mes = myCal.get(Calendar.DATE);

                paramsReservas.setDate_show( arr_dias[dia-1]+" "+num_mes );
            } catch (ParseException e) {
                e.printStackTrace();
            }

            //aca llega alguna posible hora (aparecera como objeto seleccionado en el selector de horas)
            //debemos cargarla en el params para que aprezca alli al renderizar
            paramsReservas.setHour( reserva_for_edit.getMilitary_hour() );
            paramsReservas.setId_shift( reserva_for_edit.getId_shift() );
            paramsReservas.setHora_show( reserva_for_edit.getUsual_hour() );

            // Titles are refreshed before the tab switch so the header shows the restored date and
            // hour.
            refreshTabTitles();
            //Luego selecionamos el tab (que se encarga de pintar el contenido)
            setCurrentTab(2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(closeReceiver);
    }

    public String getPreferred_discount_type() { return preferred_discount_type; }
    public Restaurant getRestaurant() { return restaurant; }

    public String getName_rest() {
        return name_rest;
    }

    public String getOrigen_open() {
        return origen_open;
    }

    public String getPlan() {
        return plan;
    }

    public boolean isRest_has_discount() {
        return rest_has_discount;
    }

    /**
     * Shows the chosen date and hour labels on their tabs, or the default words when none is set;
     * the diners tab title is never changed here.
     */
    private void refreshTabTitles() {
        if(paramsReservas.getDate_show()!=null && !paramsReservas.getDate_show().isEmpty())
            tw_tab_fecha_title.setText(paramsReservas.getDate_show());
        else
            tw_tab_fecha_title.setText("Fecha");
        if(paramsReservas.getHora_show()!=null && !paramsReservas.getHora_show().isEmpty())
            tw_tab_hora_title.setText(paramsReservas.getHora_show());
        else
            tw_tab_hora_title.setText("Hora");

        //no hay cantidad de personas aqui
    }

    /**
     * Replaces the shared params object entirely, so any earlier reference to the old object no
     * longer affects this screen.
     */
    public void setParamsReservas(ParamsReservas2 paramsReservas){
        this.paramsReservas = paramsReservas;
        refreshTabTitles();
    }

    public ParamsReservas2 getParamsReservas(){
        return paramsReservas;
    }

    /**
     * Repaints the headers before switching page so the header colors match the page; values other
     * than 0, 1 and 2 are ignored.
     */
    public void setCurrentTab(int tab){
        switch (tab){
            case 0:
                draw_step_fecha();
                view_pager_steps.setCurrentItem(0,false);
                break;
            case 1:
                draw_step_hora();
                view_pager_steps.setCurrentItem(1,false);
                break;
            case 2:
                draw_step_personas();
                view_pager_steps.setCurrentItem(2,false);
                break;
            default:

                break;
        }
    }

    public int getId_restaurant() {
        return id_restaurant;
    }




    /**
     * Animates from initialColor to endColor over 400 ms by interpolating each ARGB channel; each
     * frame colors the title holder and, when one is given, tints the arrow too.
     */
    private void tabBackgroundColorTransition(final LinearLayout  tab_holder_title, final ImageView tab_arrow, int initialColor, int endColor) {
        ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), initialColor, endColor);
        colorAnim.setDuration(400);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                tab_holder_title.setBackgroundColor((int)animation.getAnimatedValue());
                if(tab_arrow!=null)
                    tab_arrow.setColorFilter((int)animation.getAnimatedValue());
            }
        });
        colorAnim.start();
    }

    /**
     * Date step: the date tab gets #1a6fe5 with white text; the hour and diners tabs go back to
     * #f4f5f5 with black text and black icons.
     */
    private void draw_step_fecha() {

        // tab fecha - n
        tab_fecha_title_holder.setBackgroundColor( Color.parseColor("#1a6fe5"));
        tab_fecha_arrow.setColorFilter( Color.parseColor("#1a6fe5"));
        tw_tab_fecha_title.setTextColor( Color.parseColor("#ffffff"));

        // tab hora - r
        tab_hora_title_holder.setBackgroundColor( Color.parseColor("#f4f5f5"));
        tab_hora_arrow.setColorFilter( Color.parseColor("#f4f5f5"));
        tw_tab_hora_title.setTextColor( Color.parseColor("#000000"));

        Drawable dw_tab_hora_title_icono = ContextCompat.getDrawable( this ,  R.drawable.ic_relojito_reservation_black_2);
        tw_tab_hora_title.setCompoundDrawablesWithIntrinsicBounds( null, dw_tab_hora_title_icono, null, null);

        // tab personas - r
        tab_personas_title_holder.setBackgroundColor( Color.parseColor("#f4f5f5"));
        tw_tab_personas_title.setTextColor( Color.parseColor("#000000"));

        Drawable dw_tab_personas_title_icono = ContextCompat.getDrawable( this ,  R.drawable.ic_personas_reservation_black_2);
        tw_tab_personas_title.setCompoundDrawablesWithIntrinsicBounds( null, dw_tab_personas_title_icono, null, null);
    }

    /**
     * Hour step: the date tab turns #6da3ee, and the hour tab becomes #1a6fe5 with white text and
     * a white icon.
     */
    private void draw_step_hora() {

        // tab fecha - r
        tab_fecha_title_holder.setBackgroundColor( Color.parseColor("#6da3ee"));
        tab_fecha_arrow.setColorFilter( Color.parseColor("#6da3ee"));
        tw_tab_fecha_title.setTextColor( Color.parseColor("#ffffff"));

        // tab hora - n
        if(paramsReservas.getHora_show() !=null && ! paramsReservas.getHora_show().isEmpty()){//no se seleccione de nuevo una hora
            tab_hora_title_holder.setBackgroundColor( Color.parseColor("#1a6fe5"));
            tab_hora_arrow.setColorFilter( Color.parseColor("#1a6fe5"));
        } else{ //animacion al seleccionar de nuevo una hora
            tabBackgroundColorTransition(tab_hora_title_holder, tab_hora_arrow, Color.parseColor("#f4f5f5"), Color.parseColor("#1a6fe5") );
        }

        tw_tab_hora_title.setTextColor( Color.parseColor("#ffffff"));

        Drawable dw_tab_hora_title_icono = ContextCompat.getDrawable( this ,  R.drawable.ic_relojito_reservation_white_2);
        tw_tab_hora_title.setCompoundDrawablesWithIntrinsicBounds( null, dw_tab_hora_title_icono, null, null);

        // tab personas - r
        tab_personas_title_holder.setBackgroundColor( Color.parseColor("#f4f5f5"));
        tw_tab_personas_title.setTextColor( Color.parseColor("#000000"));

        Drawable dw_tab_personas_title_icono = ContextCompat.getDrawable( this ,  R.drawable.ic_personas_reservation_black_2);
        tw_tab_personas_title.setCompoundDrawablesWithIntrinsicBounds( null, dw_tab_personas_title_icono, null, null);
    }

    /**
     * Diners step: both earlier tabs are shown as #6da3ee and the diners tab becomes #1a6fe5.
     */
    private void draw_step_personas() {

        // tab fecha - r
        tab_fecha_title_holder.setBackgroundColor( Color.parseColor("#6da3ee"));
        tab_fecha_arrow.setColorFilter( Color.parseColor("#6da3ee"));
        tw_tab_fecha_title.setTextColor( Color.parseColor("#ffffff"));

        // tab hora - r
        tab_hora_title_holder.setBackgroundColor( Color.parseColor("#6da3ee"));
        tab_hora_arrow.setColorFilter( Color.parseColor("#6da3ee"));
        tw_tab_hora_title.setTextColor( Color.parseColor("#ffffff"));

        Drawable dw_tab_hora_title_icono = ContextCompat.getDrawable( this ,  R.drawable.ic_relojito_reservation_white_2);
        tw_tab_hora_title.setCompoundDrawablesWithIntrinsicBounds( null, dw_tab_hora_title_icono, null, null);

        // tab personas - n
        if(paramsReservas.getDiners()> 0){//no tiene que afrezcar animacion
            tab_personas_title_holder.setBackgroundColor( Color.parseColor("#1a6fe5"));
        }else{//aqui si tiene que afrezcar animacion de color de fondo
            tabBackgroundColorTransition(tab_personas_title_holder, null, Color.parseColor("#f4f5f5"), Color.parseColor("#1a6fe5") );
        }

        tw_tab_personas_title.setTextColor( Color.parseColor("#ffffff"));

        Drawable dw_tab_personas_title_icono = ContextCompat.getDrawable( this ,  R.drawable.ic_personas_reservation_white_2);
        tw_tab_personas_title.setCompoundDrawablesWithIntrinsicBounds( null, dw_tab_personas_title_icono, null, null);
    }

    /**
     * Back moves one step left, for example from diners (2) to hour (1); only on the date tab does
     * it close the activity. Going back skips the date and hour checks in the tab click listeners.
     */
    @Override
    public void onBackPressed() {
        if(view_pager_steps.getCurrentItem()==0){
            super.onBackPressed();
        }else{
            setCurrentTab( view_pager_steps.getCurrentItem()-1);
        }
    }

    /**
     * Finishes the activity only when the received intent carries ACTION_CLOSE.
     */
    class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(ReservaOneActivity3.ACTION_CLOSE)) {
                finish();
            }
        }
    }
}
