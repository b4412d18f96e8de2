/*
 * Shows the discount or benefit that applies to a restaurant reservation before the user goes on
 * with booking. onCreate reads the restaurant, the reservation parameters, the discount and an
 * optional reservation being edited from intent extras as Gson JSON strings. It then fills the
 * banner views, shows a super-promo banner from session preferences for affiliated users, and logs
 * an analytics screen on a background thread. The continue button is wired only when parameters
 * arrived; it sends the same data on as JSON to the edit screen or the next booking step and
 * finishes this activity. Fields are set once in onCreate and then read by the click listener and
 * both screen-logging methods.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ParamsReservas2;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.RV2_DiscountBenefit;
import com.melbenia.degusta.android.model.RV2_Reservation;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.SuperPromo;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class ReservaBannerDiscountActivity2 extends SlideBaseActivity
{
    Button btn_continuar;
    TextView tw_discount_percent, tw_discount_subtitle, tw_discount_conditions, tw_no_discount_label, tw_clarification;
    TextView tw_connect_miles_diners;
    ImageView iw_discount;
    Gson gson;
    int id_restaurant;
    Restaurant restaurant;
    /**
     * plan defaults to an empty string when the extra is absent, so forwarding and analytics
     * always get a non-null value for it.
     */
    String name_rest, plan;
    String origen_open;
    /**
     * Stays null when the params extra is missing or empty; the continue button is then never
     * given a listener and the connect_miles totals are not computed.
     */
    ParamsReservas2 paramsReservas;
    /**
     * Stays null when no discount JSON was passed; none of the discount views are then touched and
     * no analytics screen is logged.
     */
    RV2_DiscountBenefit discountBenefit;
    ConstraintLayout holder_super_promo;
    RelativeLayout rl_super_promo;
    ImageView iw_super_promo;
    /**
     * Chooses the continue target: true goes to ReservaEditarActivity with reserva_for_edit, false
     * goes to ReservaTwoActivity2.
     */
    boolean is_editing=false;
    /**
     * Parsed only when the extra is a non-empty string and read only on the editing path, so it
     * may be null when is_editing is false.
     */
    RV2_Reservation reserva_for_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_discount_reserva_2);
        baseCreate(savedInstanceState,"ReservaBannerDiscountActivity");
        if(getSupportActionBar() != null) getSupportActionBar().setTitle("");
        // The restaurant name, when present, replaces this generic title a few lines below.
        setActionbarTitle("Reservar");
        alignTitleStart();
        activeDisplayBack();
        gson = new Gson();

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            id_restaurant = extras.getInt("id_restaurant");
            name_rest = extras.getString("name_rest");
            plan=extras.getString("plan","");
            String json_params = extras.getString("params_reserva",null);
            String json_discount = extras.getString("json_discount",null);
            restaurant = gson.fromJson(extras.getString("json_rest"),Restaurant.class);
            // Falls back to "boton_principal"; it is forwarded only on the new-booking path, never
            // on the edit path.
            origen_open=extras.getString("origen_open","boton_principal");
            // An empty or missing string leaves paramsReservas null instead of handing Gson an
            // empty document.
            if(json_params!=null&&!json_params.isEmpty())
                paramsReservas = gson.fromJson(json_params,ParamsReservas2.class);

            if(json_discount!=null&&!json_discount.isEmpty())
                discountBenefit=gson.fromJson(json_discount,RV2_DiscountBenefit.class);

            is_editing=extras.getBoolean("is_editing",false);

            if(extras.getString("json_reserva_for_edit")!=null&& !extras.getString("json_reserva_for_edit").isEmpty())
                reserva_for_edit=gson.fromJson(extras.getString("json_reserva_for_edit"),RV2_Reservation.class);

        }

        if(name_rest!=null&&!name_rest.isEmpty())
            setActionbarTitle(name_rest);

        tw_discount_percent = (TextView) findViewById(R.id.tw_discount_percent);
        tw_discount_subtitle = (TextView) findViewById(R.id.tw_discount_subtitle);
        tw_discount_conditions = (TextView) findViewById(R.id.tw_discount_conditions);
        tw_no_discount_label = (TextView) findViewById(R.id.tw_no_discount_label);
        tw_connect_miles_diners=(TextView) findViewById(R.id.tw_connect_miles_diners);
        btn_continuar = (Button) findViewById(R.id.btn_continuar);
        iw_discount = (ImageView) findViewById(R.id.iw_discount);
        tw_clarification=(TextView) findViewById(R.id.tw_clarification);
        holder_super_promo=(ConstraintLayout)findViewById(R.id.holder_super_promo);
        rl_super_promo=(RelativeLayout) findViewById(R.id.rl_super_promo);
        iw_super_promo=(ImageView) findViewById(R.id.iw_super_promo);


        // The promo banner shows only when the session flag is on, promo data exists and the user
        // is affiliated; every other case hides the holder with GONE, so it takes no layout space.
        if(sessionCommonPref.is_super_promo() && sessionCommonPref.get_super_promo_data()!=null)
        {
            SuperPromo superPromo=sessionCommonPref.get_super_promo_data();
            if(superPromo.isIs_affiliated())
            {
                holder_super_promo.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams params_super_promo=(ConstraintLayout.LayoutParams) rl_super_promo.getLayoutParams();
                // The promo's banner_ap string becomes the ConstraintLayout dimension ratio, for
                // example "16:9", so the container keeps the banner's proportions before Picasso
                // fills the image.
                params_super_promo.dimensionRatio=superPromo.getBanner_ap();
                rl_super_promo.setLayoutParams(params_super_promo);
                PicassoCache.getPicassoInstance(this).load(superPromo.getBanner()).into(iw_super_promo);
            }
            else
                holder_super_promo.setVisibility(View.GONE);
        }
        else
            holder_super_promo.setVisibility(View.GONE);

        // Exactly one of three layouts is chosen: "no_discount", a percentage discount when
        // getDiscount() is above zero, or a benefit such as miles or a 2x1 offer otherwise.
        if(discountBenefit!=null)
        {
            // The no-discount layout keeps only the conditions text and the fixed label, and logs
            // "Reserva Sin Descuento" instead of "Reserva Condiciones".
            if(discountBenefit.getDiscount_type().equalsIgnoreCase("no_discount"))
            {
                tw_discount_conditions.setText(discountBenefit.getDiscount_conditions());
                tw_no_discount_label.setText("Esta reserva no tiene descuento");
                iw_discount.setVisibility(View.GONE);
                tw_discount_percent.setVisibility(View.GONE);
                tw_discount_subtitle.setVisibility(View.GONE);
                tw_connect_miles_diners.setVisibility(View.GONE);
                tw_clarification.setVisibility(View.GONE);

                tw_discount_conditions.setVisibility(View.VISIBLE);
                tw_no_discount_label.setVisibility(View.VISIBLE);

                screen_reserva_sin_descuento();
            }
            else
            {
                if(discountBenefit.getDiscount()>0)
                {
                    // A discount of 15 shows as "15% OFF"; the subtitle uses the discount title,
                    // not a 2x1 subtitle.
                    tw_discount_percent.setText(discountBenefit.getDiscount()+"% OFF");
                    tw_discount_conditions.setText(discountBenefit.getDiscount_conditions());
                    tw_discount_subtitle.setText(discountBenefit.getDiscount_title());
                    // An empty color string keeps the layout's default headline color.
                    if(!discountBenefit.getDiscount_color().isEmpty()) tw_discount_percent.setTextColor(Color.parseColor(discountBenefit.getDiscount_color()));

                    // The image URL is built from the discount type; this branch forces a 220x220
                    // center crop, while the benefit branch below loads it without resizing.
                    PicassoCache.getPicassoInstance(this).load(UtilsDegusta.getUrlDiscountXXXHDPI(this,discountBenefit.getDiscount_type()))
                            .resize(220, 220)
                            .centerCrop()
                            .into(iw_discount);

                    tw_no_discount_label.setVisibility(View.GONE);
                    iw_discount.setVisibility(View.VISIBLE);
                    tw_discount_percent.setVisibility(View.VISIBLE);
                    tw_discount_subtitle.setVisibility(View.VISIBLE);
                    tw_discount_conditions.setVisibility(View.VISIBLE);
                    tw_connect_miles_diners.setVisibility(View.GONE);
                    tw_clarification.setVisibility(View.GONE);
                }
                else
                {
                    // For connect_miles the headline adds 25 miles per diner to the base benefit:
                    // 4 diners and a benefit of 500 give 100 + 500 = 600, shown as "600 " followed
                    // by the benefit name. Without params the preformatted benefit text is used.
                    if(discountBenefit.getDiscount_type().equalsIgnoreCase("connect_miles")&&paramsReservas!=null)
                    {
                        int millas_comensal=paramsReservas.getDiners()*25;
                        int total_beneficios=millas_comensal+discountBenefit.getBenefit();
                        tw_discount_percent.setText(total_beneficios+" "+discountBenefit.getBenefit_name());
                    }
                    else
                        tw_discount_percent.setText(discountBenefit.getBenefit_formatted());

                    tw_discount_conditions.setText(discountBenefit.getDiscount_conditions());

                    // degusta_2x1 always gets a fixed red subtitle, while branded_2x1 takes the
                    // offer's own color; both show the clarification line.
                    if(discountBenefit.getDiscount_type().equalsIgnoreCase("degusta_2x1"))
                    {
                        tw_discount_subtitle.setText(discountBenefit.getSubtitle2x1());
                        tw_discount_subtitle.setTextColor(Color.parseColor("#BB1634"));

                        tw_clarification.setText(discountBenefit.getClarification2x1());
                        tw_clarification.setVisibility(View.VISIBLE);
                    }
                    else if(discountBenefit.getDiscount_type().equalsIgnoreCase("branded_2x1"))
                    {
                        tw_discount_subtitle.setText(discountBenefit.getSubtitle2x1());
                        // Like the headline, an empty color leaves the layout's default text
                        // color.
                        if(!discountBenefit.getDiscount_color().isEmpty()) tw_discount_subtitle.setTextColor(Color.parseColor(discountBenefit.getDiscount_color()));

                        tw_clarification.setText(discountBenefit.getClarification2x1());
                        tw_clarification.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // Other benefit types set the subtitle back to black and hide the
                        // clarification.
                        tw_discount_subtitle.setText(discountBenefit.getDiscount_title());
                        tw_discount_subtitle.setTextColor(ContextCompat.getColor(ReservaBannerDiscountActivity2.this, R.color.black));
                        tw_clarification.setVisibility(View.GONE);
                    }



                    if(!discountBenefit.getDiscount_color().isEmpty()) tw_discount_percent.setTextColor(Color.parseColor(discountBenefit.getDiscount_color()));

                    // The image key falls back to the discount type itself when a branded offer
                    // has no brand entries.
                    String img_branded=discountBenefit.getDiscount_type();
                    if(discountBenefit.getDiscount_type().equalsIgnoreCase("branded_2x1"))
                    {
                        // branded offers use the first brand's image
                        if(discountBenefit.getBrand()!=null&&discountBenefit.getBrand().length>0)
                            img_branded=discountBenefit.getBrand()[0].getImg_name();
                    }

                    PicassoCache.getPicassoInstance(this).load(UtilsDegusta.getUrlDiscountXXXHDPI(this,img_branded)).into(iw_discount);

                    tw_no_discount_label.setVisibility(View.GONE);
                    iw_discount.setVisibility(View.VISIBLE);

                    tw_discount_subtitle.setVisibility(View.VISIBLE);
                    tw_discount_conditions.setVisibility(View.VISIBLE);
                    tw_discount_percent.setVisibility(View.VISIBLE);

                    // The second line breaks the connect_miles total down: a base benefit of 500
                    // with 4 diners reads "500 millas base + 100 millas(comensales)*". Without
                    // params this line stays hidden, matching the headline's fallback.
                    if(discountBenefit.getDiscount_type().equalsIgnoreCase("connect_miles")&&paramsReservas!=null)
                    {
                        tw_connect_miles_diners.setVisibility(View.VISIBLE);
                        int millas_comensal=paramsReservas.getDiners()*25;
                        tw_connect_miles_diners.setText(discountBenefit.getBenefit()+" millas base + "+millas_comensal+" millas(comensales)*");
                    }
                    else
                        tw_connect_miles_diners.setVisibility(View.GONE);



                }

                // Both the percentage and benefit layouts log the same conditions screen, which
                // reports the raw discount and benefit values.
                screen_reserva_condiciones();
            }
        }

        // Without reservation params there is nothing to hand to the next screen, so the button is
        // left without a listener.
        if(paramsReservas!=null)
        {
            btn_continuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The listener does nothing at all unless UtilsDegusta.isFirstClick() returns
                    // true.
                    if(UtilsDegusta.isFirstClick())
                    {
                        if(is_editing)
                        {
                            // The edit path forwards the reservation being edited and takes the
                            // title name from the restaurant object rather than name_rest;
                            // origen_open is not passed on.
                            Intent intent = new Intent(ReservaBannerDiscountActivity2.this, ReservaEditarActivity.class);
                            intent.putExtra("json_reserva",gson.toJson(reserva_for_edit));
                            intent.putExtra("params_reserva",gson.toJson(paramsReservas));
                            intent.putExtra("json_rest",gson.toJson(restaurant));
                            intent.putExtra("id_restaurant",id_restaurant);
                            intent.putExtra("name_rest",restaurant.getRestaurant_name());
                            intent.putExtra("plan",plan);
                            intent.putExtra("json_discount",gson.toJson(discountBenefit));
                            startActivity(intent);
                        }
                        else
                        {
                            // The new-booking path forwards name_rest as received, together with
                            // origen_open.
                            Intent intent = new Intent(ReservaBannerDiscountActivity2.this, ReservaTwoActivity2.class);
                            intent.putExtra("id_restaurant", id_restaurant);
                            intent.putExtra("name_rest",name_rest);
                            intent.putExtra("plan",plan);
                            intent.putExtra("params_reserva",gson.toJson(paramsReservas));
                            intent.putExtra("json_rest",gson.toJson(restaurant));
                            intent.putExtra("json_discount",gson.toJson(discountBenefit));
                            intent.putExtra("origen_open",origen_open);
                            startActivity(intent);
                        }

                        // Both paths finish this activity after starting the next screen, so going
                        // back from it skips the banner.
                        finish();
                    }
                }
            });
        }
    }


    /**
     * Logs the "Reserva Condiciones" analytics screen on a new thread after calling login_city; it
     * returns without logging when no discount is loaded.
     */
    public void screen_reserva_condiciones()
    {
        if(discountBenefit!=null)
        {
            Thread tr = new Thread(new Runnable() {
                public void run() {
                    login_city();
                    // Logging happens only when a city session with a city instance exists. The
                    // country name, lowercased, prefixes a key, so a country named "Peru" adds
                    // "peru_id_rest" alongside the generic "id_rest".
                    if (getSessionCiudad() != null && getSessionCiudad().getCiudadInstance()!=null) {
                        Analytics.with(ReservaBannerDiscountActivity2.this).screen("Reserva Condiciones", new Properties()
                                .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                .putValue("ciudad_id_ext", "" + getSessionCiudad().getCiudadInstance().getId())
                                .putValue("ciudad_id_int", "" + getSessionCiudad().getCiudadInstance().getId_city_int())
                                .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                .putValue("pais_id", "" + getSessionCiudad().getPaisInstance().getId())
                                .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", "" + id_restaurant)
                                .putValue("nombre_restaurante", name_rest)
                                .putValue("id_rest", "" + id_restaurant)
                                .putValue("plan",plan)

                                .putValue("id_tipo_descuento", discountBenefit.getDiscount_type())
                                .putValue("descuento", "" + discountBenefit.getDiscount())
                                .putValue("beneficio", "" + discountBenefit.getBenefit())
                        );
                    }
                }
            });
            tr.start();
        }
    }

    /**
     * Same thread-and-session flow as the conditions screen, but discount and benefit are sent as
     * fixed "0" strings, so no discount object is read and no null guard on it is needed.
     */
    public void screen_reserva_sin_descuento()
    {
        Thread tr=new Thread(new Runnable()
        {
            public void run()
            {
                login_city();
                if(getSessionCiudad()!=null && getSessionCiudad().getCiudadInstance()!=null)
                {
                    Analytics.with(ReservaBannerDiscountActivity2.this).screen("Reserva Sin Descuento", new Properties()
                            .putValue("ciudad",getSessionCiudad().getCiudadInstance().getName())
                            .putValue("ciudad_id_ext",""+getSessionCiudad().getCiudadInstance().getId())
                            .putValue("ciudad_id_int",""+getSessionCiudad().getCiudadInstance().getId_city_int())
                            .putValue("pais",getSessionCiudad().getPaisInstance().getName())
                            .putValue("pais_id",""+getSessionCiudad().getPaisInstance().getId())
                            .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase()+"_id_rest",""+id_restaurant)
                            .putValue("nombre_restaurante",name_rest)
                            .putValue("id_rest",""+id_restaurant)
                            .putValue("plan",plan)

                            .putValue("descuento","0")
                            .putValue("beneficio","0")
                    );

                }
            }
        });
        tr.start();
    }


}
