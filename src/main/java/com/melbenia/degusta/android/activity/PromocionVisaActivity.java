/*
 * Shows a restaurant's Visa promotion, with the restaurant name from the "name_rest" extra and the
 * promotion details parsed by Gson from the "visa_json" extra. The views are filled only when that
 * JSON was present and parsed. The start and stop dates are read as yyyy-MM-dd and shown as "day
 * month year" using month names from a resource array, and the date row is hidden when parsing
 * fails. The button opens the promotion's URL in any app that handles ACTION_VIEW.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Restaurant;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PromocionVisaActivity extends DegustaBaseActivity
{

    String name_rest;
    Restaurant.Visa visaData;

    TextView tw_rest_name, tw_text_discount, tw_discount_date, tw_legal;
    Button btn_web_visa;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promocion_visa);
        baseCreate(savedInstanceState, "PromocionVisaActivity");

        Gson gson = new Gson();
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            name_rest = extras.getString("name_rest", "");
            String visa_json = extras.getString("visa_json", null);

            // A missing or empty JSON string leaves visaData null.
            if (visa_json != null && !visa_json.isEmpty())
            {
                visaData = gson.fromJson(visa_json, Restaurant.Visa.class);
            }
        }

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle("");
        }

        setActionbarTitle("Promociones Visa");
        alignTitleStart();
        activeDisplayBack();

        tw_rest_name = (TextView) findViewById(R.id.tw_rest_name);
        tw_text_discount = (TextView) findViewById(R.id.tw_text_discount);
        tw_discount_date = (TextView) findViewById(R.id.tw_discount_date);
        tw_legal = (TextView) findViewById(R.id.tw_legal);
        btn_web_visa = (Button) findViewById(R.id.btn_web_visa);

        // Without visaData the views keep their layout defaults and the button gets no listener.
        if (visaData != null)
        {
            tw_rest_name.setText(name_rest);
            tw_text_discount.setText(visaData.getText_discount());
            tw_legal.setText(visaData.getLegal());

            Log.v("date_discount_start", visaData.getDate_start());
            Log.v("date_discount_stop", visaData.getDate_stop());

            try
            {
                Calendar date_start = Calendar.getInstance();
                Calendar date_stop = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                date_start.setTime(dateFormat.parse(visaData.getDate_start()));
                date_stop.setTime(dateFormat.parse(visaData.getDate_stop()));

                // Calendar.MONTH is zero-based and indexes this array directly, so a month field
                // of 03 selects the third entry, and the day prints without a leading zero.
                String[] myMonths = getResources().getStringArray(R.array.arr_meses_ini);

                String text_date_start = date_start.get(Calendar.DAY_OF_MONTH) + " " + myMonths[date_start.get(Calendar.MONTH)] + " " + date_start.get(Calendar.YEAR);
                String text_date_stop = date_stop.get(Calendar.DAY_OF_MONTH) + " " + myMonths[date_stop.get(Calendar.MONTH)] + " " + date_stop.get(Calendar.YEAR);

                tw_discount_date.setText(text_date_start + " - " + text_date_stop);
                tw_discount_date.setVisibility(View.VISIBLE);
            } catch (ParseException e)
            {
                e.printStackTrace();
                tw_discount_date.setVisibility(View.GONE);
            }


            btn_web_visa.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Opens the URL only when UtilsDegusta.isFirstClick returns true.
                    if (UtilsDegusta.isFirstClick())
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(visaData.getUrl()));
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
