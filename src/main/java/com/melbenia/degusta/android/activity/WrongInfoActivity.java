/*
 * Lets the user correct a restaurant's listed name, phone, address and hours and send the
 * correction as a "data" problem report. onCreate rebuilds the restaurant from the JSON text in
 * the "json_rest" extra, looks up the four fields and prefills them from its contact info. The
 * send menu item uses a custom action view whose click is forwarded to onOptionsItemSelected. That
 * method requires at least one non-empty field, copies the non-empty ones into a
 * ParamsReportProblem, and hands it with the restaurant id to ReportProblemTask. The fields are
 * only looked up when a restaurant was parsed, so sending depends on onCreate having reached that
 * branch.
 */
package com.melbenia.degusta.android.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.MenuItemCompat;

import com.melbenia.degusta.android.AsyncTask.ReportProblemTask;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ParamsReportProblem;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Restaurant;
import com.google.gson.Gson;

public class WrongInfoActivity extends DegustaBaseActivity {

    /**
     * Set only from the "json_rest" extra; stays null when the activity is started without extras.
     */
    Restaurant restaurant;

    /**
     * Assigned in onCreate only inside the non-null restaurant branch and read again on every
     * send.
     */
    EditText et_phone, et_name_rest, et_direccion, et_horario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_info);

        baseCreate(savedInstanceState, "WrongInfoActivity");

        Bundle extras = getIntent().getExtras();

        if(extras != null){

            Gson gson = new Gson();
            String json = extras.getString("json_rest");
            // The restaurant reaches this screen as JSON text, so Gson rebuilds a new Restaurant
            // object here.
            restaurant = gson.fromJson(json, Restaurant.class);

        }
        if(restaurant != null){

            // Blanks the stock action bar title before the base activity's own title helpers run.
            if(getSupportActionBar() != null)
                getSupportActionBar().setTitle("");

            setActionbarTitle("Escribe la información");
            alignTitleStart();
            activeDisplayBack();


            et_name_rest = (EditText) findViewById(R.id.et_name_rest);
            et_phone = (EditText) findViewById(R.id.et_phone);
            et_direccion = (EditText) findViewById(R.id.et_direccion);
            et_horario = (EditText) findViewById(R.id.et_horario);

            et_name_rest.setText(restaurant.getRestaurant_name());

            // Both numbers are shown only when an alternate phone exists, joined by " / "; for
            // example, main "555-1" and alt "555-2" give "555-1 / 555-2". Without an alternate,
            // the main phone is shown alone, and the field stays empty if that is missing too.
            if(restaurant.getContact_info().getAlt_phone() != null && !restaurant.getContact_info().getAlt_phone().isEmpty()){
                String phone = restaurant.getContact_info().getMain_phone() + " / "+
                        restaurant.getContact_info().getAlt_phone();
                et_phone.setText(phone);
            }else{
                if(restaurant.getContact_info().getMain_phone() != null && !restaurant.getContact_info().getMain_phone().isEmpty()){
                    et_phone.setText(restaurant.getContact_info().getMain_phone());
                }
            }

            // Address and neighborhood are always joined with " - "; string concatenation turns a
            // null part into the text "null". The hours field is never prefilled.
            String address = restaurant.getContact_info().getAddress() + " - " + restaurant.getContact_info().getNeighborhood();
            et_direccion.setText(address);

        }



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wrong_info_rest, menu);
        final MenuItem btn_menu_enviar = menu.findItem(R.id.btn_menu_enviar);
        // An item with a custom action view does not deliver its own clicks to
        // onOptionsItemSelected. The listener below forwards them, but only when
        // UtilsDegusta.isFirstClick() returns true.
        MenuItemCompat.setActionView(btn_menu_enviar, R.layout.layout_menuitem_wrong_info);
        MenuItemCompat.getActionView(btn_menu_enviar).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        if(UtilsDegusta.isFirstClick())
                            onOptionsItemSelected(btn_menu_enviar);
                    }
                }
        );

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        if(item.getItemId() == R.id.btn_menu_enviar){

            // The send is refused only when all four fields are empty; filling any one of them is
            // enough.
            if (et_phone.getText().toString().isEmpty() && et_name_rest.getText().toString().isEmpty() &&
                    et_direccion.getText().toString().isEmpty() && et_horario.getText().toString().isEmpty()){
                UtilsDegusta.show_accept_msg(this, "Debe llenar al menos un campo.");
            }else{

                // The fixed values mark the report as a "data" case and describe the device. Blank
                // user fields are skipped below, so they keep whatever ParamsReportProblem holds
                // by default.
                ParamsReportProblem paramsReportProblem = new ParamsReportProblem();
                paramsReportProblem.setCase_problem("data");
                paramsReportProblem.setApp_version(UtilsDegusta.getVersionName(this));
                paramsReportProblem.setDevice_name("ANDROID");
                paramsReportProblem.setDevice_string(UtilsDegusta.getDeviceString());
                paramsReportProblem.setDevice_type("mobile");

                if (!et_name_rest.getText().toString().isEmpty())
                    paramsReportProblem.setName(et_name_rest.getText().toString());

                if (!et_direccion.getText().toString().isEmpty())
                    paramsReportProblem.setAddress(et_direccion.getText().toString());

                if (!et_phone.getText().toString().isEmpty())
                    paramsReportProblem.setPhone(et_phone.getText().toString());

                if (!et_horario.getText().toString().isEmpty())
                    paramsReportProblem.setHours(et_horario.getText().toString());

                ReportProblemTask reportProblemTask = new ReportProblemTask(this, paramsReportProblem, restaurant.getId());
                // The report content travels through the constructor; execute only receives an
                // empty string.
                reportProblemTask.execute("");

            }

            return true;

        }
        // All other menu items fall through to the superclass handling.
        return super.onOptionsItemSelected(item);
    }


}
