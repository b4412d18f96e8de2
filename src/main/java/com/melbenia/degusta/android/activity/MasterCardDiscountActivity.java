/*
 * Shows the details of a card discount passed as a JSON extra: percentage, description, legal
 * conditions and an optional validity range. A close icon and a continue button both leave the
 * screen. When the extra is missing or empty, the activity finishes straight away. Dates arrive as
 * yyyy-MM-dd and are shown as day, month name and year.
 */
package com.melbenia.degusta.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Restaurant;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MasterCardDiscountActivity extends SlideBaseActivity{

    TextView tw_discount_percent;
    TextView tw_discount_text;
    TextView tw_discount_date;
    TextView tw_discount_conditions;
    Button btn_continuar;
    /**
     * Decoded from mastercard_json; it stays null without that extra, which makes onCreate finish.
     */
    Restaurant.Mastercard restMastercard;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mastercard_discount);
        baseCreate(savedInstanceState, "MasterCardDiscountActivity");

        if (getSupportActionBar()!=null){
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Recuerda...");
        //Linea a cambiar estilos
        alignTitleStart();

        activeDisplayBack();
        crear_close_toolbar();
        Bundle extras = getIntent().getExtras();
        String mastercardJson = null;
        if (extras != null){
            Gson gson = new Gson();
            mastercardJson = extras.getString("mastercard_json", null);
            title = extras.getString("title",null);

            if(mastercardJson != null && !mastercardJson.isEmpty()){
                restMastercard = gson.fromJson(mastercardJson, Restaurant.Mastercard.class);
            }
        }

        tw_discount_percent = (TextView) findViewById(R.id.tw_discount_percent);
        tw_discount_text = (TextView) findViewById(R.id.tw_discount_text);
        tw_discount_date = (TextView) findViewById(R.id.tw_discount_date);
        tw_discount_conditions = (TextView) findViewById(R.id.tw_discount_conditions);
        btn_continuar = (Button) findViewById(R.id.btn_continuar);

        // A non-empty title extra replaces the default "Recuerda..." action bar title.
        if (title != null && !title.isEmpty()){
            setActionbarTitle(title);
        }
        if (restMastercard != null){
            // The discount number is shown with a percent sign appended, so 15 becomes "15%".
            tw_discount_percent.setText(restMastercard.getDiscount() + "%");
            tw_discount_text.setText(restMastercard.getText_discount());
            tw_discount_conditions.setText(restMastercard.getLegal());
            SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyyy-MM-dd");
            // Month names are picked by the zero-based Calendar.MONTH index, so the array needs
            // twelve entries in calendar order; a date in March reads index 2.
            String[] arrayMonths = getResources().getStringArray(R.array.arr_meses_ini);

            // A stop date alone gives "Hasta el" followed by that date; both dates give "start -
            // stop"; any other combination, such as a start date alone, hides the date view.
            if (restMastercard.getDate_start().isEmpty() && !restMastercard.getDate_stop().isEmpty()){
                try {
                    Calendar calendarStop = Calendar.getInstance();
                    calendarStop.setTime(simpleFormatter.parse(restMastercard.getDate_stop()));
                    String dayStop = calendarStop.get(Calendar.DAY_OF_MONTH) + " " + arrayMonths[calendarStop.get(Calendar.MONTH)] + " " + calendarStop.get(Calendar.YEAR);
                    tw_discount_date.setText("Hasta el " + dayStop);
                    tw_discount_date.setVisibility(View.VISIBLE);
                } catch (ParseException e) {
                    e.printStackTrace();
                    tw_discount_date.setVisibility(View.GONE);
                }
            }else if (!restMastercard.getDate_start().isEmpty() && !restMastercard.getDate_stop().isEmpty()){
                Calendar calendarStart = Calendar.getInstance();
                Calendar calendarStop = Calendar.getInstance();
                try {
                    calendarStart.setTime(simpleFormatter.parse(restMastercard.getDate_start()));
                    calendarStop.setTime(simpleFormatter.parse(restMastercard.getDate_stop()));
                    String dayStart = calendarStart.get(Calendar.DAY_OF_MONTH) + " " + arrayMonths[calendarStart.get(Calendar.MONTH)] + " " + calendarStart.get(Calendar.YEAR);
                    String dayStop = calendarStop.get(Calendar.DAY_OF_MONTH) + " " + arrayMonths[calendarStop.get(Calendar.MONTH)] + " " + calendarStop.get(Calendar.YEAR);
                    tw_discount_date.setText(dayStart + " - " + dayStop);
                    tw_discount_date.setVisibility(View.VISIBLE);
                } catch (ParseException e) {
                    // If either date fails to parse, the whole range is hidden rather than showing
                    // one side.
                    e.printStackTrace();
                    tw_discount_date.setVisibility(View.GONE);
                }
            }else{
                tw_discount_date.setVisibility(View.GONE);
            }

            btn_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }else{
            finish();
        }

    }

    /**
     * Puts a close icon on the toolbar and makes it act as the back action; onBackPressed runs
     * only when UtilsDegusta.isFirstClick returns true.
     */
    public void crear_close_toolbar(){
        Toolbar toolbarDegusta = (Toolbar) findViewById(R.id.toolbar_degusta);
        toolbarDegusta.setNavigationIcon(getResources().getDrawable(R.drawable.close_popup_icon));
        toolbarDegusta.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /// Evita el doble click
                if (UtilsDegusta.isFirstClick()) {
                    onBackPressed();
                }
            }
        });
    }

}
