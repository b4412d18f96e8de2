/*
 * Shows the final reservation step: a summary of the chosen restaurant, date, hour, diners and any
 * discount or benefit, plus contact fields to fill in. onCreate reads the restaurant, the
 * reservation parameters and the optional discount from Intent extras as JSON, then fills the
 * views and prefills the contact fields from stored session values or the logged-in user. The
 * shared paramsReservas object is changed first by the discount block and then by the button
 * handler, which copies the form into it and hands it to ReservarTask. ReservarTask posts the
 * parameters on a background thread and, based on the response code, opens the confirmation
 * screen, offers to replace a reservation at a similar hour, offers to edit an existing one, or
 * shows the server message.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.AsyncTask.GetOwnReservationTask;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsReservas2;
import com.melbenia.degusta.android.dialogFragment.ReservaSimilarHourDialog;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ErrorModelRsvSimilarHour;
import com.melbenia.degusta.android.model.RV2_DiscountBenefit;
import com.melbenia.degusta.android.model.RV2_Reservation;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.SuccessModelReservas2;
import com.melbenia.degusta.android.model.SuperPromo;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservaTwoActivity2 extends SlideBaseActivity {

    View btn_reservar;
    EditText et_nombre, et_apellido, et_email, et_phone, et_comentarios,et_connect_miles;
    TextInputLayout holder_et_comment;
    String name_rest;
    TextView tw_name_rest, tw_zona, tw_diners, tw_date, tw_hour, tw_discount_benefit;
    Restaurant restaurant;
    /**
     * Reservation request built from the "params_reserva" extra; onCreate reads it without a null
     * check, so the extra must be present, and later steps add discount, contact and comment
     * fields to this same object before it is submitted.
     */
    ParamsReservas2 paramsReservas;
    int id_restaurant;
    Gson gson;
    ImageView iw_rest, iw_super_promo;
    /**
     * Plan value from the extras (empty string by default), sent only as an analytics property.
     */
    String plan;

    Toolbar toolbar_degusta;
    ScrollView sw_main;
    /**
     * Solid toolbar colour that the scroll listener fades in: tuscany yellow in the sandbox
     * environment, white otherwise.
     */
    int mToolbarBackgroundColor;
    /**
     * Optional discount or benefit parsed from "json_discount"; it stays null when that extra is
     * missing or empty, and every later use checks for null first.
     */
    RV2_DiscountBenefit discountBenefit;
    View et_layout_connect_miles;
    /**
     * Where the reservation flow started, "boton_principal" by default; it is passed on unchanged
     * to the confirmation screen.
     */
    String origen_open;
    ConstraintLayout holder_super_promo;
    RelativeLayout rl_super_promo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reserva_two_2);
        baseCreate(savedInstanceState,"ReservaTwoActivity2");

        SessionCommonPref session = new SessionCommonPref(ReservaTwoActivity2.this);
        String current_environment = session.get_environment();
        // The environment string from the session is compared, ignoring case, with the sandbox
        // base URL, so test builds get a yellow toolbar.
        if (current_environment.equalsIgnoreCase("https://sandbox.reservas.example/")) {
            mToolbarBackgroundColor = getResources().getColor(R.color.tuscany_yellow);
        }else {
            mToolbarBackgroundColor = getResources().getColor(R.color.white);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().setTitle("");
        }

        setActionbarTitle("Confirma tus datos");
        alignTitleStart();
        activeDisplayBack();
        // The toolbar starts transparent with white icons and title over the header image; the
        // scroll listener below switches them as the page scrolls.
        set_toolbar_color(android.R.color.transparent);
        changeBackButtonColor(R.color.white);
        setActionBarTitleColor(R.color.white);

        sw_main = (ScrollView) findViewById(R.id.sw_main);
        toolbar_degusta = (Toolbar) findViewById(R.id.toolbar_degusta);

        iw_rest = (ImageView) findViewById(R.id.iw_rest);
        tw_name_rest = (TextView) findViewById(R.id.tw_name_rest);
        tw_zona = (TextView) findViewById(R.id.tw_zona);
        tw_diners = (TextView) findViewById(R.id.tw_diners);
        tw_date = (TextView) findViewById(R.id.tw_date);
        tw_hour = (TextView) findViewById(R.id.tw_hour);
        tw_discount_benefit = (TextView) findViewById(R.id.tw_discount_benefit);
        btn_reservar = findViewById(R.id.btn_reservar);
        et_nombre = (EditText) findViewById(R.id.et_nombre);
        et_apellido = (EditText) findViewById(R.id.et_apellido);
        et_email = (EditText) findViewById(R.id.et_email);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_comentarios = (EditText) findViewById(R.id.et_comentarios);
        et_connect_miles = (EditText) findViewById(R.id.et_connect_miles);
        et_layout_connect_miles = findViewById(R.id.et_layout_connect_miles);
        holder_et_comment = (TextInputLayout) findViewById(R.id.holder_et_comment);
        holder_super_promo = (ConstraintLayout) findViewById(R.id.holder_super_promo);
        rl_super_promo = (RelativeLayout) findViewById(R.id.rl_super_promo);
        iw_super_promo = (ImageView) findViewById(R.id.iw_super_promo);

        gson = new Gson();

        // Each payload arrives as a JSON string and is parsed with Gson. Empty or missing params
        // and discount strings are skipped, so those fields stay null rather than being parsed
        // from "".
        Bundle b = getIntent().getExtras();
        if (b != null) {
            id_restaurant = b.getInt("id_restaurant");
            name_rest = b.getString("name_rest");
            plan = b.getString("plan","");
            String json_params = b.getString("params_reserva",null);
            String json_discount = b.getString("json_discount",null);
            String json_rest = b.getString("json_rest");
            restaurant = gson.fromJson(json_rest,Restaurant.class);
            origen_open = b.getString("origen_open","boton_principal");

            if (json_params != null && !json_params.isEmpty()) {
                paramsReservas = gson.fromJson(json_params, ParamsReservas2.class);
            }
            if (json_discount != null && !json_discount.isEmpty()) {
                discountBenefit = gson.fromJson(json_discount, RV2_DiscountBenefit.class);
            }

        }

        // Scroll distance, 160dp turned into pixels, at which the toolbar becomes fully opaque.
        final int scrollThreshold = (int) UtilsDegusta.convertDpToPixel(160, ReservaTwoActivity2.this);

        ViewTreeObserver.OnScrollChangedListener onScrollListener = new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {

                int scrollY = sw_main.getScrollY();

                if (scrollY >= scrollThreshold) {

                    UtilsDegusta.setBackgroundAlpha(toolbar_degusta, 1.0f, mToolbarBackgroundColor);

                    changeBackButtonColor(R.color.black);
                    setActionBarTitleColor(R.color.black);

                }else {

                    // Linear fade from transparent to opaque across the threshold. Example: with a
                    // 480px threshold and scrollY 120, alpha = (12000 / 480) / 100 = 0.25. Any
                    // positive alpha already turns the icons and title black, and only scrollY 0
                    // gives alpha 0 and brings back white.
                    float alpha = ((float) (scrollY * 100) / (float) scrollThreshold) / (float) 100;

                    if(alpha > 0){

                        UtilsDegusta.setBackgroundAlpha(toolbar_degusta, alpha, mToolbarBackgroundColor);

                        changeBackButtonColor(R.color.black);
                        setActionBarTitleColor(R.color.black);

                    } else {

                        UtilsDegusta.setBackgroundAlpha(toolbar_degusta, 0f, mToolbarBackgroundColor);

                        changeBackButtonColor(R.color.white);
                        setActionBarTitleColor(R.color.white);
                    }

                }

            }
        };

        // Registered on the ScrollView's ViewTreeObserver, so the listener runs on every scroll
        // change of sw_main.
        sw_main.getViewTreeObserver().addOnScrollChangedListener(onScrollListener);


        /* Super promo */

        if(session.is_super_promo() && session.get_super_promo_data() != null){

            // The promo banner is shown only when the session has super-promo data and that data
            // says the user is affiliated; every other case hides the holder.
            SuperPromo superPromo = session.get_super_promo_data();

            if(superPromo.isIs_affiliated()){

                holder_super_promo.setVisibility(View.VISIBLE);

                ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) rl_super_promo.getLayoutParams();
                // The banner's aspect-ratio string is used as the ConstraintLayout dimension
                // ratio, so the container gets the banner's proportions before Picasso has loaded
                // the image.
                param.dimensionRatio = superPromo.getBanner_ap();
                rl_super_promo.setLayoutParams(param);

                PicassoCache.getPicassoInstance(ReservaTwoActivity2.this)
                        .load(superPromo.getBanner())
                        .into(iw_super_promo);

            }else {

                holder_super_promo.setVisibility(View.GONE);

            }

        }else {

            holder_super_promo.setVisibility(View.GONE);
        }

        /* Seteo imagen de restaurante */

        String rest_url_foto = "";
        // Only the first picture is used. A null restaurant or an empty picture array leaves the
        // URL empty.
        if(restaurant != null){
            if((restaurant.getPictures() != null) && restaurant.getPictures().length > 0){
                rest_url_foto = restaurant.getPictures()[0];
            }
        }

        // An empty URL becomes null because Picasso rejects an empty path, while a null path makes
        // no request and just shows the placeholder.
        PicassoCache.getPicassoInstance(this)
                .load(rest_url_foto.isEmpty() ? null : rest_url_foto)
                .placeholder(R.drawable.placeholder_no_rest_picture)
                .error(R.drawable.error_no_rest_picture)
                .resize(720,540)
                .centerCrop()
                .into(iw_rest);

        tw_name_rest.setText(name_rest);

        if(restaurant != null){
            // Neighborhood comes from the restaurant's contact info. The zone text is cleared when
            // the restaurant JSON was missing.
            tw_zona.setText(restaurant.getContact_info().getNeighborhood());
        }else {
            tw_zona.setText("");
        }

        tw_date.setText(paramsReservas.getDate_show());
        tw_diners.setText(String.valueOf(paramsReservas.getDiners())+ " Personas");
        tw_hour.setText(paramsReservas.getHora_show());

        // A phone number saved by an earlier submission is prefilled. First name, last name and
        // email are handled separately below.
        if(session.get_phone() != null && !session.get_phone().isEmpty()){
            et_phone.setText(session.get_phone());
        }

        // Seteo variables si no puede comentar
        init_session();
        // Any value above zero for disable_user_comment hides the comment field. The click handler
        // then finds it empty and sends a null comment.
        if(paramsReservas.getDisable_user_comment() > 0){
            holder_et_comment.setVisibility(View.GONE);
        }else {
            holder_et_comment.setVisibility(View.VISIBLE);
        }

        // The ConnectMiles number field is shown only for a connect_miles discount, prefilled with
        // the number saved by an earlier submission.
        if(discountBenefit != null && discountBenefit.getDiscount_type().equalsIgnoreCase("connect_miles")  ){
            if(session.get_rv2_connect_miles() != null && !session.get_rv2_connect_miles().isEmpty()){
                et_connect_miles.setText(session.get_rv2_connect_miles());
            }
            et_layout_connect_miles.setVisibility(View.VISIBLE);
            et_connect_miles.setVisibility(View.VISIBLE);
        }else {
            et_layout_connect_miles.setVisibility(View.GONE);
            et_connect_miles.setVisibility(View.GONE);
        }

        // Saved form values take priority. Only when the saved first name, last name and email are
        // all empty does the form fall back to the logged-in user's profile, and a guest then gets
        // empty fields. The cursor is moved to the end of the first name.
        if(session.get_rv2_first_name().isEmpty() && session.get_rv2_last_name().isEmpty() && session.get_rv2_email().isEmpty()){

            if(getSessionDg().isLoggedIn()){
                et_nombre.setText(getSessionDg().getUserInstance().getUser_data().getFirst_name());
                et_apellido.setText(getSessionDg().getUserInstance().getUser_data().getLast_name());
                et_email.setText(getSessionDg().getUserInstance().getUser_data().getEmail());
                et_nombre.setSelection(et_nombre.getText().length());
            }

        }else {
            et_nombre.setText(session.get_rv2_first_name());
            et_apellido.setText(session.get_rv2_last_name());
            et_email.setText(session.get_rv2_email());
            et_nombre.setSelection(et_nombre.getText().length());
        }

        /* Seteo discount/benefit */

        if(discountBenefit != null){

            // The colour is parsed by dropping the first character and putting back "#", so
            // "#1A73E8" parses as #1A73E8. An unparseable value falls back to black, as does an
            // empty one.
            String color_text_hex = discountBenefit.getDiscount_color();
            int color_text;
            if(!color_text_hex.isEmpty()){
                String color_text_hex_without_hashtag = color_text_hex.substring(1,color_text_hex.length());
                try{
                    color_text = Color.parseColor("#" + color_text_hex_without_hashtag);
                }catch (java.lang.IllegalArgumentException e){
                    e.printStackTrace();
                    color_text = Color.parseColor("#000000");
                }
            }else {
                color_text = Color.parseColor("#000000");
            }


            // A percentage discount takes precedence over a benefit. Whichever one applies, its id
            // and amount are copied into paramsReservas, so the submitted request carries it.
            if(discountBenefit.getDiscount() > 0){

                paramsReservas.setId_discount_rest(discountBenefit.getId());
                paramsReservas.setDiscount(discountBenefit.getDiscount());

                tw_discount_benefit.setText(discountBenefit.getDiscount() + "% OFF " + discountBenefit.getDiscount_title());

                // For the banistmo type the colour is applied to the text on a white background.
                // All other discounts use it as the background colour.
                if(discountBenefit.getDiscount_type().equalsIgnoreCase("banistmo")){

                    tw_discount_benefit.setTextColor(color_text);
                    tw_discount_benefit.setBackgroundColor(ContextCompat.getColor(this,R.color.white));

                }else {

                    tw_discount_benefit.setBackgroundColor(color_text);

                }

                tw_discount_benefit.setVisibility(View.VISIBLE);

            }else if(discountBenefit.getBenefit() > 0){

                // Benefit path, reached only when the discount is 0 or less. The text depends on
                // discount_type, and all variants share the colour as background.
                paramsReservas.setId_discount_rest(discountBenefit.getId());
                paramsReservas.setBenefit(discountBenefit.getBenefit());

                if(discountBenefit.getDiscount_type().equalsIgnoreCase("connect_miles")){

                    int diners = paramsReservas.getDiners();
                    // The shown miles add 25 per diner to the benefit. Example: 4 diners with a
                    // benefit of 500 give 25 × 4 + 500 = 600.
                    int miles_from_diners = 25 * diners;
                    int miles_total = miles_from_diners + discountBenefit.getBenefit();
                    tw_discount_benefit.setText(miles_total + " " + discountBenefit.getBenefit_name() + " " + discountBenefit.getDiscount_title());

                }else if(discountBenefit.getDiscount_type().equalsIgnoreCase("degusta_2x1")){

                    // For degusta_2x1 only the formatted benefit is shown, in upper case, without
                    // the discount title.
                    tw_discount_benefit.setText(discountBenefit.getBenefit_formatted().toUpperCase());

                }else if(discountBenefit.getDiscount_type().equalsIgnoreCase("branded_2x1")){
                    String brand_name = "";
                    if(discountBenefit.getBrand() != null && discountBenefit.getBrand().length > 0){
                        brand_name = "con " +  discountBenefit.getBrand()[0].getName();
                    }
                    tw_discount_benefit.setText(discountBenefit.getBenefit_formatted().toUpperCase() + " " + brand_name.toUpperCase());
                }else {
                    tw_discount_benefit.setText(discountBenefit.getBenefit_formatted() + " " + discountBenefit.getDiscount_title());
                }

                tw_discount_benefit.setBackgroundColor(color_text);
                tw_discount_benefit.setVisibility(View.VISIBLE);


            }else {
                // A discount object with neither a positive discount nor a positive benefit shows
                // no label and changes nothing in paramsReservas.
                tw_discount_benefit.setVisibility(View.GONE);
            }

        }else {
            tw_discount_benefit.setVisibility(View.GONE);
        }

        btn_reservar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The submission runs only when UtilsDegusta.isFirstClick() returns true, so taps
                // it rejects do nothing.
                if(UtilsDegusta.isFirstClick()){

                    if(paramsReservas != null){

                        SessionCommonPref session = new SessionCommonPref(ReservaTwoActivity2.this);
                        // Nombre, apellido, email y telefono son obligatorios
                        boolean proceed = true;

                        // Each of the four required fields is checked on its own, so all of them
                        // are evaluated and any empty one clears proceed. Non-empty values are
                        // written to paramsReservas and the session before the outcome is known,
                        // so they are saved even when the form is rejected.
                        if(et_nombre != null && !et_nombre.getText().toString().isEmpty()){
                            paramsReservas.setFirst_name(et_nombre.getText().toString());
                            session.create_reserva_first_name(et_nombre.getText().toString());
                        }
                        else proceed = false;

                        if(et_apellido != null && !et_apellido.getText().toString().isEmpty()){
                            paramsReservas.setLast_name(et_apellido.getText().toString());
                            session.create_reserva_last_name(et_apellido.getText().toString());
                        }
                        else proceed = false;

                        paramsReservas.setGender("M");

                        if(et_email != null && !et_email.getText().toString().isEmpty()){
                            paramsReservas.setEmail(et_email.getText().toString());
                            session.create_reserva_email(et_email.getText().toString());
                        }
                        else proceed = false;

                        if(et_phone != null && !et_phone.getText().toString().isEmpty()){
                            paramsReservas.setPhone(et_phone.getText().toString());
                            session.create_reserva_phone(et_phone.getText().toString());
                        }
                        else proceed = false;

                        // Empty optional fields are set to null rather than left unchanged, so a
                        // value from an earlier tap does not stay on the reused paramsReservas
                        // object. With Gson's default settings null fields are left out of the
                        // JSON that is sent.
                        if(et_comentarios != null && !et_comentarios.getText().toString().isEmpty()){
                            paramsReservas.setComment(et_comentarios.getText().toString());
                        }else {
                            paramsReservas.setComment(null);
                        }

                        if(et_connect_miles != null && !et_connect_miles.getText().toString().isEmpty()) {
                            paramsReservas.setCopa_connectmiles(et_connect_miles.getText().toString());
                            session.create_reserva_connect_miles(et_connect_miles.getText().toString());
                        }else {
                            paramsReservas.setCopa_connectmiles(null);
                        }

                        // Only a fully filled form starts ReservarTask. Otherwise a message asks
                        // the user to fill in every field and nothing is sent.
                        if(proceed){

                            new ReservarTask(paramsReservas).execute("");

                        }else {
                            UtilsDegusta.show_accept_msg(ReservaTwoActivity2.this, "Debe llenar todos los campos");
                        }
                    }
                }

            }
        });

        // Analytics reporting starts last, after the fields and paramsReservas have been read from
        // the extras.
        screen_reserva_datos();

    }

    public void screen_reserva_datos(){
        // Runs login_city() and the Segment screen and track calls on a separate thread. The
        // events are sent only when a city instance is available.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                login_city();
                if(getSessionCiudad() != null && getSessionCiudad().getCiudadInstance() != null){
                    Analytics.with(ReservaTwoActivity2.this).screen("Reserva Datos",
                            new Properties().putValue("ciudad",getSessionCiudad().getCiudadInstance().getName())
                                    .putValue("ciudad_id_ext",""+getSessionCiudad().getCiudadInstance().getId())
                                    .putValue("ciudad_id_int",""+getSessionCiudad().getCiudadInstance().getId_city_int())
                                    .putValue("pais",getSessionCiudad().getPaisInstance().getName())
                                    .putValue("pais_id",""+getSessionCiudad().getPaisInstance().getId())
                                    .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest",id_restaurant+"")
                                    .putValue("nombre_restaurante",name_rest)
                                    .putValue("id_rest",""+id_restaurant)
                                    .putValue("plan",plan)
                    );

                    if(paramsReservas != null){
                        Analytics.with(ReservaTwoActivity2.this).track("Product Added",
                                new Properties()
                                        .putValue("name", name_rest)
                                        .putValue("quantity", ""+paramsReservas.getDiners())
                                        .putCategory("product")
                                        .putValue("product_id", getSessionCiudad().getCiudadInstance().getId() + "_" + id_restaurant)
                                        .putProductId(getSessionCiudad().getCiudadInstance().getId() + "_" + id_restaurant)
                        );
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Sends one reservation request. The loading dialog opens in onPreExecute, the API call runs
     * in doInBackground, and onPostExecute closes the dialog and branches on the HTTP status
     * stored in api_reservar.
     */
    public class ReservarTask extends AsyncTask<String, Integer, String> {

        /**
         * The same parameter object is reused when the similar-hour dialog retries, so changes
         * made there carry into the new request.
         */
        ParamsReservas2 param;
        Gson gson = new Gson();
        ApiDegustaPrivate api_reservar;

        public ReservarTask(ParamsReservas2 param_reserva) {
            this.param = param_reserva;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(ReservaTwoActivity2.this,"Reservando..");
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null when actual_activity is null, when the parameters can't be turned into a
            // JSONObject, or when the API returns null. onPostExecute then only hides the loading
            // dialog.
            String result = null;
            if (actual_activity != null) {
                api_reservar = new ApiDegustaPrivate(ReservaTwoActivity2.this);
                // The task shows its own error handling for the status codes below instead of
                // relying on the API class.
                api_reservar.setOwn_error_dialog(true);
                try {
                    Log.v("params_reserva",gson.toJson(param));
                    // The parameters go through Gson and then org.json, so the request body has
                    // the same fields as the Gson serialization.
                    JSONObject result_obj = api_reservar.make_reservation_v2(new JSONObject(gson.toJson(param)));
                    if(result_obj != null){
                        result = result_obj.toString();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            UtilsDegusta.hide_loading_dialog();

            // api_reservar is read only when result is non-null, and result can be non-null only
            // after api_reservar was created in doInBackground.
            if (result != null) {
                Log.v("r_reservar",result);

                if (api_reservar.getRequest_code() == 200) {

                    SuccessModelReservas2 res = gson.fromJson(result, SuccessModelReservas2.class);

                    // Success needs status "ok" and at least one reservation detail. Only the
                    // first detail is used, and any other status or an empty detail list leaves
                    // the user on this screen with no message.
                    if (res.getStatus().equalsIgnoreCase("ok")) {

                        if(res.getReservation_details().length > 0 ){
                            Intent intent = new Intent(getApplicationContext(), ReservaConfirmadaActivity2.class);
                            // The discount is passed on unless its type is "no_discount", so the
                            // confirmation screen can show it.
                            if(discountBenefit != null && !discountBenefit.getDiscount_type().equalsIgnoreCase("no_discount")){
                                intent.putExtra("json_discount",gson.toJson(discountBenefit));
                            }
                            intent.putExtra("id_restaurant",id_restaurant);
                            intent.putExtra("name_rest",name_rest);
                            intent.putExtra("usual_date",res.getReservation_details()[0].getUsual_date());
                            intent.putExtra("usual_hour",res.getReservation_details()[0].getUsual_hour());
                            // The final parameters are forwarded, including the contact fields and
                            // discount id set on this screen.
                            intent.putExtra("params_reserva",gson.toJson(param));
                            intent.putExtra("military_hour",res.getReservation_details()[0].getMilitary_hour());
                            intent.putExtra("id_reservation",res.getReservation_details()[0].getId());
                            intent.putExtra("validation_hash",res.getReservation_details()[0].getValidation_hash());
                            intent.putExtra("branch_desktop_url",res.getReservation_details()[0].getBranch_desktop_url());
                            intent.putExtra("json_rest",gson.toJson(restaurant));
                            intent.putExtra("origen_open",origen_open);
                            intent.putExtra("event_title","");

                            // Revenue, affiliate revenue and unit price come from the first stats
                            // entry of the first extra_info entry. They are added only when both
                            // arrays are present and not empty.
                            if(res.getReservation_details()[0].getExtra_info() != null && res.getReservation_details()[0].getExtra_info().length > 0){
                                if(res.getReservation_details()[0].getExtra_info()[0].getStats() != null && res.getReservation_details()[0].getExtra_info()[0].getStats().length > 0 ){

                                    intent.putExtra("revenue",res.getReservation_details()[0].getExtra_info()[0].getStats()[0].getRevenue());
                                    intent.putExtra("revenue_af",res.getReservation_details()[0].getExtra_info()[0].getStats()[0].getRevenue_af());
                                    intent.putExtra("unit_price",res.getReservation_details()[0].getExtra_info()[0].getStats()[0].getUnit_price());
                                }
                            }

                            if(res.getReservation_details()[0].getClient_detail() != null  && res.getReservation_details()[0].getClient_detail().length > 0 ){
                                intent.putExtra("first_name",res.getReservation_details()[0].getClient_detail()[0].getFirst_name());
                                intent.putExtra("last_name",res.getReservation_details()[0].getClient_detail()[0].getLast_name());
                            }

                            if(res.getReservation_details()[0].getRestaurant() != null  && res.getReservation_details()[0].getRestaurant().length > 0 ){
                                if(res.getReservation_details()[0].getRestaurant()[0] != null){
                                    intent.putExtra("plan",res.getReservation_details()[0].getRestaurant()[0].getPlan_letter());
                                }
                            }

                            // After the confirmation screen starts, close actions for the earlier
                            // reservation screens are broadcast, limited to this app's package by
                            // setPackage, and then this activity finishes.
                            startActivity(intent);
                            Intent l_intent = new Intent("reserva_one.ACTION_CLOSE");
                            l_intent.setPackage(getPackageName());
                            sendBroadcast(l_intent);

                            Intent select_discount_intent = new Intent("reserva_select_discount.ACTION_CLOSE");
                            select_discount_intent.setPackage(getPackageName());
                            sendBroadcast(select_discount_intent);

                            // notify the restaurant screen to refresh its recent reservations
                            Intent update_reservations = new Intent("restaurant.ACTION_UPDATE_RECENT_RESERVATIONS");
                            update_reservations.setPackage(getPackageName());
                            sendBroadcast(update_reservations);

                            finish();
                        }

                    }

                } else if (api_reservar.getRequest_code() == 449) {

                    // Status 449: if the body has a user message, the similar-hour dialog opens
                    // with need_edit false. Yes resends the same parameters with
                    // cancel_prev_reservation set to 1 in a new task. No sets the flag back to 0
                    // and closes the dialog.
                    Gson gson = new Gson();
                    final ErrorModelRsvSimilarHour error = gson.fromJson(result, ErrorModelRsvSimilarHour.class);
                    if(error != null && error.getUser_msg() != null && !error.getUser_msg().isEmpty()){
                        final ReservaSimilarHourDialog dialog = new ReservaSimilarHourDialog();
                        Bundle args = new Bundle();
                        args.putString("json_error",gson.toJson(error));
                        args.putBoolean("need_edit",false);
                        dialog.setArguments(args);
                        dialog.setOnYes(new ReservaSimilarHourDialog.OnYes() {
                            @Override
                            public void onYes() {
                                param.setCancel_prev_reservation(1);
                                dialog.dismissAllowingStateLoss();
                                new ReservarTask(param).execute("");
                            }
                        });
                        dialog.setOnNo(new ReservaSimilarHourDialog.OnNo() {
                            @Override
                            public void onNo() {
                                param.setCancel_prev_reservation(0);
                                dialog.dismissAllowingStateLoss();
                            }
                        });
                        // The dialog is added with commitAllowingStateLoss because this callback
                        // can run after the activity has saved its state, when a normal commit
                        // would throw.
                        getSupportFragmentManager().beginTransaction().add(dialog,"dialog_rsv_similar_hour").commitAllowingStateLoss();
                    }

                } else if (api_reservar.getRequest_code() == 409) {

                    // Status 409: the same dialog opens with need_edit true. Yes loads the user's
                    // existing reservation by the id in the error's extra_data and opens the edit
                    // screen, and No only closes the dialog.
                    Gson gson = new Gson();
                    final ErrorModelRsvSimilarHour error = gson.fromJson(result, ErrorModelRsvSimilarHour.class);
                    if(error != null && error.getUser_msg() != null && !error.getUser_msg().isEmpty()){
                        final ReservaSimilarHourDialog dialog = new ReservaSimilarHourDialog();
                        Bundle args = new Bundle();
                        args.putString("json_error",gson.toJson(error));
                        args.putBoolean("need_edit",true);
                        dialog.setArguments(args);
                        dialog.setOnYes(new ReservaSimilarHourDialog.OnYes() {
                            @Override
                            public void onYes() {

                                GetOwnReservationTask get_own_reservation_task = new GetOwnReservationTask(id_restaurant, error.getExtra_data().getId_reservation(), ReservaTwoActivity2.this, new GetOwnReservationTask.OnComplete() {
                                    @Override
                                    public void completed(RV2_Reservation rv2_reservation) {

                                        Gson gson = new Gson();
                                        Intent intent = new Intent(ReservaTwoActivity2.this,ReservaEditarActivity.class);
                                        intent.putExtra("json_reserva",gson.toJson(rv2_reservation));
                                        // The edit screen receives the first restaurant of the
                                        // loaded reservation as its restaurant JSON, name and
                                        // plan.
                                        intent.putExtra("json_rest",gson.toJson(rv2_reservation.getRestaurant()[0]));
                                        intent.putExtra("id_restaurant",rv2_reservation.getId_restaurant());
                                        intent.putExtra("name_rest",rv2_reservation.getRestaurant()[0].getRestaurant_name());
                                        intent.putExtra("plan",rv2_reservation.getRestaurant()[0].getPlan_letter());
                                        startActivity(intent);

                                        // Like the success path, this closes the earlier
                                        // reservation screens and asks the restaurant screen to
                                        // refresh before this activity finishes.
                                        Intent l_intent = new Intent("reserva_one.ACTION_CLOSE");
                                        l_intent.setPackage(getPackageName());
                                        sendBroadcast(l_intent);

                                        Intent select_discount_intent = new Intent("reserva_select_discount.ACTION_CLOSE");
                                        select_discount_intent.setPackage(getPackageName());
                                        sendBroadcast(select_discount_intent);

                                        // notify the restaurant screen to refresh its recent reservations
                                        Intent update_reservations = new Intent("restaurant.ACTION_UPDATE_RECENT_RESERVATIONS");
                                        update_reservations.setPackage(getPackageName());
                                        sendBroadcast(update_reservations);

                                        dialog.dismissAllowingStateLoss();

                                        finish();
                                    }
                                });
                                get_own_reservation_task.execute();

                            }
                        });
                        dialog.setOnNo(new ReservaSimilarHourDialog.OnNo() {
                            @Override
                            public void onNo() {
                                dialog.dismissAllowingStateLoss();
                            }
                        });
                        getSupportFragmentManager().beginTransaction().add(dialog,"dialog_rsv_similar_edit").commitAllowingStateLoss();
                    }

                } else {
                    // Any other status, including a 200 response, is handed with the raw body to
                    // mostrar_user_msg to show to the user.
                    api_reservar.mostrar_user_msg(ReservaTwoActivity2.this,result);
                }

            }

        }
    }



}
