/*
 * Runs the final summary-and-pay screen of an experience ticket booking: it shows the price
 * breakdown, lets the user pick a card, apply a coupon and use account credits, then submits the
 * purchase. onCreate parses the JSON extras and starts a chain of background jobs: RXPayMethods
 * loads saved payment methods, process_pay_methods picks a default card and starts
 * RXExperienceCheckout, and populate_checkout draws and wires that result. The submit buttons
 * build a request from paramsExperienceCheckout, flowData, selectedMethod and the credits checkbox
 * and run RXMakePurchase, which routes to a confirmation, chat or error screen. A package-local
 * broadcast receiver swaps the card or reruns the chain with a new coupon.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.customviews.CheckBoxDegusta;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ErrorApiModel;
import com.melbenia.degusta.android.degustaSDK.ParamsExperienceCheckout;
import com.melbenia.degusta.android.degustaSDK.ParamsExperiencePurchase;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ConfigExperiencesModel;
import com.melbenia.degusta.android.model.DeliveryAddress;
import com.melbenia.degusta.android.model.DeliveryHour;
import com.melbenia.degusta.android.model.Experience;
import com.melbenia.degusta.android.model.ExperienceCheckout;
import com.melbenia.degusta.android.model.ExperienceCheckoutCoupon;
import com.melbenia.degusta.android.model.ExperiencePurchase;
import com.melbenia.degusta.android.model.ExperienciasInfluencerData;
import com.melbenia.degusta.android.model.FlowTicketExperienceExtraData;
import com.melbenia.degusta.android.model.GuestPackage;
import com.melbenia.degusta.android.model.MyPaymentMethods;
import com.melbenia.degusta.android.model.PaymentMethodModel;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The background jobs below read and write the activity's fields directly. The checkout request
 * therefore always carries the latest coupon code held in paramsExperienceCheckout. A reload
 * simply reruns the chain from RXPayMethods and redraws the whole summary.
 */
public class ExperienceTicketCheckoutActivity extends DegustaBaseActivity {

    /**
     * Parsed from the json_experience extra. Its name and square thumbnail fill the header, and it
     * is serialised again into the confirmation intent after a successful purchase.
     */
    Experience experience;
    /**
     * First city entry in the stored experiences config whose id equals the current city's id. It
     * stays null when the config is missing or no city matches, and then every policy link in the
     * footer texts does nothing when tapped.
     */
    ConfigExperiencesModel.ExperienceCitie actualCityConfig;
    /**
     * Parsed from json_flow_data. Its private-request and create-slot flags decide which sections
     * and buttons show, and its date and formatted hours are displayed as they come.
     */
    FlowTicketExperienceExtraData flowData;
    /**
     * Replaced on every populate_checkout call; the post-purchase code reads its subtotal for the
     * confirmation intent.
     */
    ExperienceCheckout experienceCheckout;
    //DeliveryHour
    DeliveryHour deliveryHour;
    //DeliveryAddress
    DeliveryAddress deliveryAddress;
    // params
    ParamsExperienceCheckout paramsExperienceCheckout;
    /**
     * Read from the extras with 0 as fallback. It is the path id of the checkout request, is set
     * on the purchase request, and is forwarded to the coupon and chat screens.
     */
    int id_experience;
    String json_experience;
    String json_flow_data;
    //payment methods
    MyPaymentMethods myPaymentMethods;
    /**
     * Card the purchase is charged to. It is set either by process_pay_methods from a qualifying
     * default method or by an ACTION_CHANGE_SELECTED_METHOD broadcast. A non-empty payment id on
     * it is one of the three conditions that let the submit buttons proceed.
     */
    PaymentMethodModel selectedMethod;
    //views
    RelativeLayout checkout_holder;
    CardLoading loading;
    CheckBoxDegusta checkbox_credits;
    TextView tw_credits, tw_my_credits, tw_detalles;
    /**
     * Registered in onCreate and unregistered in onDestroy. The pair must stay balanced, since
     * unregisterReceiver throws for a receiver that is not registered.
     */
    CheckoutReceiver receiver;
    LinearLayout ll_breakdown, ll_pay_credits, ll_cupon, holder_solicitud_details, ll_fecha_sol, ll_hora_sol, ll_inv_sol, ll_enviar_solicitud,ll_subtotal,ll_preautorizacion;
    View border_after_breakdown;
    LinearLayout holder_itbms, holder_experience_details;
    Button btn_add_pay_method, btn_purchase, btn_add_cupon, btn_enviar_solicitud;
    //selected method
    LinearLayout ll_selected_method;
    ImageView iw_credit_type;
    TextView tw_credit_num, tw_expire_date;
    //selected coupon
    TextView tw_coupon_code, tw_amount_used, tw_amount_available, tw_delete_coupon,tw_coupon_msg;
    //top details
    TextView tw_experience_name, tw_experience_date, tw_experience_hour,
            tw_experience_guests;
    ImageView riv_experience;
    //details
    TextView tw_subtotal, tw_ibms, tw_total, tw_bottom_text_1, tw_bottom_text_2,tw_title_politicas_cancelacion;
    //solcitud details
    TextView tw_fecha_sol, tw_hora_sol, tw_inv_sol, tw_total_sol,tw_preautorizacion;
    // broadcast actions
    public static final String ACTION_CHANGE_SELECTED_METHOD = "ExperienceTicketCheckoutActivity.ACTION_CHANGE_SELECTED_METHOD";
    /**
     * The receiver is registered as not exported, so it only takes these actions from within the
     * app. The coupon action needs a non-empty coupon_code extra and the method action a non-empty
     * json_selected_method extra; otherwise the receiver ignores them.
     */
    public static final String ACTION_SELECTED_COUPON = "ExperienceTicketCheckoutActivity.ACTION_SELECTED_COUPON";

    /**
     * Sets up the screen and starts loading. The extras are parsed before the views are bound
     * because the visibility rules read flowData. The city config is looked up before the first
     * job, whose result later builds the policy links.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_ticket_checkout);
        baseCreate(savedInstanceState, "ExperienceTicketCheckoutActivity");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Resumen de compra");
        alignTitleStart();
        activeDisplayBack();
        // Cards and coupons chosen on the child screens come back through these two actions while
        // this screen stays open below them.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CHANGE_SELECTED_METHOD);
        intentFilter.addAction(ACTION_SELECTED_COUPON);
        receiver = new CheckoutReceiver();
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Each extra is optional here. Strings default to empty, and the address, delivery hour
        // and params objects stay null unless their JSON is present and non-empty.
        Bundle extra_bundle = getIntent().getExtras();
        Gson gson = new Gson();
        if (extra_bundle != null) {
            id_experience = extra_bundle.getInt("id_experience", 0);
            json_experience = extra_bundle.getString("json_experience", "");
            json_flow_data = extra_bundle.getString("json_flow_data", "");
            String json_address = extra_bundle.getString("json_address", "");
            String json_delivery_hour = extra_bundle.getString("json_delivery_hour", "");
            // json_params defaults to null rather than empty, hence the extra null check before
            // parsing.
            String json_params = extra_bundle.getString("json_params", null);
            if (json_params != null && !json_params.isEmpty()) {
                paramsExperienceCheckout = gson.fromJson(json_params, ParamsExperienceCheckout.class);
            }
            if (!json_address.isEmpty()) {
                deliveryAddress = gson.fromJson(json_address, DeliveryAddress.class);
            }
            if (!json_delivery_hour.isEmpty()) {
                deliveryHour = gson.fromJson(json_delivery_hour, DeliveryHour.class);
            }
        }
        if (json_experience != null && !json_experience.isEmpty()) {
            experience = gson.fromJson(json_experience, Experience.class);
        } else {
            // no deberia de poder entrear aca
            finish();
        }
        // The private-group and create-slot flags are copied from the flow data into the checkout
        // params, so the checkout request carries them as well as the purchase request.
        if (json_flow_data != null && !json_flow_data.isEmpty()) {
            flowData = gson.fromJson(json_flow_data, FlowTicketExperienceExtraData.class);
            paramsExperienceCheckout.setIs_private_group(flowData.isIs_private_group());
            paramsExperienceCheckout.setCreate_slot(flowData.isCreate_slot());
        } else {
            // no deberia de poder entrear aca
            finish();
        }
        //////// VIEWS
        //top
        tw_experience_name = (TextView) findViewById(R.id.tw_experience_name);
        tw_experience_date = (TextView) findViewById(R.id.tw_experience_date);
        tw_experience_hour = (TextView) findViewById(R.id.tw_experience_hour);
        tw_experience_guests = (TextView) findViewById(R.id.tw_experience_guests);
        riv_experience = (ImageView) findViewById(R.id.riv_experience);
        btn_add_pay_method = (Button) findViewById(R.id.btn_add_pay_method);
        loading = (CardLoading) findViewById(R.id.loading);
        checkout_holder = (RelativeLayout) findViewById(R.id.checkout_holder);
        ll_selected_method = (LinearLayout) findViewById(R.id.ll_selected_method);
        iw_credit_type = (ImageView) findViewById(R.id.iw_credit_type);
        tw_credit_num = (TextView) findViewById(R.id.tw_credit_num);
        tw_expire_date = (TextView) findViewById(R.id.tw_expire_date);
        //details
        holder_itbms = (LinearLayout) findViewById(R.id.holder_itbms);
        tw_ibms = (TextView) findViewById(R.id.tw_ibms);
        tw_subtotal = (TextView) findViewById(R.id.tw_subtotal);
        tw_total = (TextView) findViewById(R.id.tw_total);
        ll_breakdown = (LinearLayout) findViewById(R.id.ll_breakdown);
        border_after_breakdown = findViewById(R.id.border_after_breakdown);
        tw_bottom_text_1 = (TextView) findViewById(R.id.tw_bottom_text_1);
        tw_bottom_text_2 = (TextView) findViewById(R.id.tw_bottom_text_2);
        ll_pay_credits = (LinearLayout) findViewById(R.id.ll_pay_credits);
        checkbox_credits = (CheckBoxDegusta) findViewById(R.id.checkbox_credits);
        tw_credits = (TextView) findViewById(R.id.tw_credits);
        tw_my_credits = (TextView) findViewById(R.id.tw_my_credits);
        btn_purchase = (Button) findViewById(R.id.btn_purchase);
        btn_add_cupon = (Button) findViewById(R.id.btn_add_cupon);
        ll_cupon = (LinearLayout) findViewById(R.id.ll_cupon);
        tw_coupon_code = (TextView) findViewById(R.id.tw_coupon_code);
        tw_amount_used = (TextView) findViewById(R.id.tw_amount_used);
        tw_amount_available = (TextView) findViewById(R.id.tw_amount_available);
        tw_delete_coupon = (TextView) findViewById(R.id.tw_delete_coupon);
        tw_coupon_msg = (TextView) findViewById(R.id.tw_coupon_msg);
        //solicitud privado
        holder_experience_details = (LinearLayout) findViewById(R.id.holder_experience_details);
        ll_preautorizacion=(LinearLayout)findViewById(R.id.ll_preautorizacion);
        tw_preautorizacion=(TextView)findViewById(R.id.tw_preautorizacion);
        holder_solicitud_details = (LinearLayout) findViewById(R.id.holder_solicitud_details);
        ll_fecha_sol = (LinearLayout) findViewById(R.id.ll_fecha_sol);
        tw_fecha_sol = (TextView) findViewById(R.id.tw_fecha_sol);
        ll_hora_sol = (LinearLayout) findViewById(R.id.ll_hora_sol);
        tw_hora_sol = (TextView) findViewById(R.id.tw_hora_sol);
        ll_inv_sol = (LinearLayout) findViewById(R.id.ll_inv_sol);
        tw_inv_sol = (TextView) findViewById(R.id.tw_inv_sol);
        tw_detalles = (TextView) findViewById(R.id.tw_detalles);
        ll_enviar_solicitud = (LinearLayout) findViewById(R.id.ll_enviar_solicitud);
        tw_total_sol = (TextView) findViewById(R.id.tw_total_sol);
        btn_enviar_solicitud = (Button) findViewById(R.id.btn_enviar_solicitud);
        ll_subtotal=(LinearLayout)findViewById(R.id.ll_subtotal);
        tw_title_politicas_cancelacion=(TextView)findViewById(R.id.tw_title_politicas_cancelacion);
        // The private-request flow shows a request details block. With create_slot the user
        // submits through the send-request row and the preauthorisation row is shown; otherwise
        // the normal purchase button is used. Outside that flow the request block and the
        // preauthorisation row are hidden.
        if (flowData.isSolicitud_privado()) {
            setActionbarTitle("Resumen de solicitud");
            holder_experience_details.setVisibility(View.VISIBLE);
            tw_detalles.setVisibility(View.GONE);
            btn_purchase.setVisibility(View.GONE);
            if (flowData.isCreate_slot()) {
                tw_bottom_text_1.setVisibility(View.VISIBLE);
                tw_bottom_text_2.setVisibility(View.VISIBLE);
                tw_title_politicas_cancelacion.setVisibility(View.VISIBLE);
                ll_enviar_solicitud.setVisibility(View.VISIBLE);
                ll_preautorizacion.setVisibility(View.VISIBLE);
            } else {
                tw_title_politicas_cancelacion.setVisibility(View.VISIBLE);
                tw_bottom_text_1.setVisibility(View.VISIBLE);
                tw_bottom_text_2.setVisibility(View.VISIBLE);
                btn_purchase.setVisibility(View.VISIBLE);
                ll_preautorizacion.setVisibility(View.GONE);
            }
            holder_solicitud_details.setVisibility(View.VISIBLE);
            tw_fecha_sol.setText(flowData.getUsual_date());
            tw_hora_sol.setText("" + flowData.getStart_hour_formatted() + " - " + flowData.getEnd_hour_formatted());
            // The guest count is the number of guest package entries. For example, three entries
            // show 3 here and "3 personas" in the header.
            tw_inv_sol.setText("" + paramsExperienceCheckout.getGuest_packages().length);
            ll_fecha_sol.setVisibility(View.GONE);
            ll_hora_sol.setVisibility(View.GONE);
            ll_inv_sol.setVisibility(View.GONE);
            // Each row goes back to the step that set its value. The date row broadcasts the close
            // actions named for three screens and then finishes, the hour row closes one, and the
            // guests row only finishes this screen. Every broadcast is limited to this app's
            // package.
            ll_fecha_sol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("ExperienceTicketHorarioActivity.ACTION_CLOSE");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    Intent intent_2 = new Intent("ExperienceTicketInvitadosPrivadoActivity.ACTION_CLOSE");
                    intent_2.setPackage(getPackageName());
                    sendBroadcast(intent_2);
                    Intent intent_3 = new Intent("ExperienceTicketPrivateHoursSlotsActivity.ACTION_CLOSE");
                    intent_3.setPackage(getPackageName());
                    sendBroadcast(intent_3);
                    finish();
                }
            });
            ll_hora_sol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent_2 = new Intent("ExperienceTicketInvitadosPrivadoActivity.ACTION_CLOSE");
                    intent_2.setPackage(getPackageName());
                    sendBroadcast(intent_2);
                    finish();
                }
            });
            ll_inv_sol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            holder_solicitud_details.setVisibility(View.GONE);
            ll_preautorizacion.setVisibility(View.GONE);
        }
        //config
        if (sessionCommonPref.get_experiences_config() != null) {
            for (ConfigExperiencesModel.ExperienceCitie experienceCitie : sessionCommonPref.get_experiences_config().getExperience_cities()) {
                if (experienceCitie.getId_city() == sessionCiudad.getCiudadInstance().getId()) {
                    actualCityConfig = experienceCitie;
                    break;
                }
            }
        }
        // Starts the load chain. populate_checkout makes checkout_holder visible at its end, and
        // the reload paths hide it and show the loading card before restarting here.
        new RXPayMethods().executeJob();
    }

    /**
     * Releases the receiver registered in onCreate, so the broadcasts stop reaching an activity
     * that is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Draws one checkout result and rewires every control against it. It runs again after each
     * coupon change, so it clears the breakdown container first and replaces, rather than adds to,
     * every listener. Inside the listeners the final parameter shadows the field, so each listener
     * reads the result it was created with.
     */
    public void populate_checkout(final ExperienceCheckout experienceCheckout) {
        this.experienceCheckout = experienceCheckout;
        LayoutInflater inflater = getLayoutInflater();
        tw_experience_name.setText(experience.getName());
        tw_experience_date.setText(flowData.getUsual_date());
        tw_experience_hour.setText(flowData.getStart_hour_formatted() + " - " + flowData.getEnd_hour_formatted());
        tw_experience_guests.setText(paramsExperienceCheckout.getGuest_packages().length + " personas");

        // The thumbnail loads only when its URL is non-empty; otherwise the image view keeps
        // whatever it showed before.
        if (!experience.getThumbnails().getThumbnail_1x1().isEmpty()) {
            PicassoCache.getPicassoInstance(this).load(experience.getThumbnails().getThumbnail_1x1()).into(riv_experience);
        }
        // breakdown
        ll_breakdown.removeAllViews();
        if (experienceCheckout.getBreakdown() != null && experienceCheckout.getBreakdown().length > 0) {
            for (GuestPackage gp : experienceCheckout.getBreakdown()) {
                View view_checkout = inflater.inflate(R.layout.layout_breakdown_checkout, ll_breakdown, false);
                TextView desc = (TextView) view_checkout.findViewById(R.id.tw_desc);
                TextView price = (TextView) view_checkout.findViewById(R.id.tw_price_total);
                TextView package_name = (TextView) view_checkout.findViewById(R.id.tw_package_name);
                desc.setText(gp.getPackage_info());
                price.setText(gp.getPackage_price_total_formatted());
                if (!gp.getPackage_name().isEmpty()) {
                    package_name.setText("(" + gp.getPackage_name() + ")");
                    package_name.setVisibility(View.VISIBLE);
                } else {
                    package_name.setVisibility(View.GONE);
                }
                // The divider after the breakdown hides for a single row and shows for two or
                // more. With a null or empty breakdown the loop never runs and the divider keeps
                // its previous state.
                if (experienceCheckout.getBreakdown().length == 1) {
                    border_after_breakdown.setVisibility(View.GONE);
                } else {
                    border_after_breakdown.setVisibility(View.VISIBLE);
                }
                ll_breakdown.addView(view_checkout);
            }
        }
        // tax
        if (experienceCheckout.getTax_included() > 0) {
            // impuestos incluidos
            holder_itbms.setVisibility(View.GONE);
        } else {
            // Reached only when tax_included is zero or below. The tax row then appears with the
            // formatted amount only if tax_amount is positive; with tax included the row is hidden
            // whatever the amount.
            if (experienceCheckout.getTax_amount() > 0) {
                tw_ibms.setText(experienceCheckout.getTax_amount_formatted());
                holder_itbms.setVisibility(View.VISIBLE);
            } else {
                //esto no deberia de poder ocurrir
                holder_itbms.setVisibility(View.GONE);
            }
        }

        // The preauthorisation note appears only in the private-request flow and only when the
        // server sent non-empty text. This overrides the visibility set in onCreate.
        if (flowData.isSolicitud_privado()){
            if (!experienceCheckout.getPreauthorization_text().isEmpty()) {
                tw_preautorizacion.setText(experienceCheckout.getPreauthorization_text());
                ll_preautorizacion.setVisibility(View.VISIBLE);
            } else {
                ll_preautorizacion.setVisibility(View.GONE);
            }
        } else {
            ll_preautorizacion.setVisibility(View.GONE);
        }

        // The subtotal line is dropped only when all of these hold: no tax of either kind, no
        // credits, no coupon and exactly one breakdown row. For example, a single package with no
        // tax, credits or coupon hides it, while adding a coupon or a second package shows it.
        if (experienceCheckout.getTax_included() == 0 && experienceCheckout.getTax_amount() == 0
                && experienceCheckout.getCredits_available() == 0 && experienceCheckout.getCoupon().length == 0
                && experienceCheckout.getBreakdown().length == 1) {
            ll_subtotal.setVisibility(View.GONE);
        } else {
            ll_subtotal.setVisibility(View.VISIBLE);
            tw_subtotal.setText(experienceCheckout.getSubtotal_formatted());
            tw_subtotal.setVisibility(View.VISIBLE);
        }
        if (flowData.isSolicitud_privado()) {
            tw_total_sol.setText("Total · "+experienceCheckout.getTotal_using_credits_formatted());
        }
        // These start with the credits-adjusted total. The coupon block below overwrites them when
        // a coupon is present, and the checkbox listener overwrites them whenever the box is
        // toggled.
        tw_total.setText(experienceCheckout.getTotal_using_credits_formatted());
        btn_purchase.setText("Confirmar reserva · " + experienceCheckout.getTotal_using_credits_formatted());
        //credits
        if (experienceCheckout.getCredits_available() > 0) {
            tw_my_credits.setText("Tienes " + experienceCheckout.getCredits_available_formatted() + " en tu cuenta");
            tw_credits.setText(experienceCheckout.getCredits_for_purchase_formatted());
            checkbox_credits.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    // Checked shows the credits-adjusted total and the credits line. Unchecked
                    // shows the plain total, hides the credits line and switches the coupon's used
                    // amount to the figure without credits. The display then matches the amount a
                    // submit would send.
                    if (isChecked) {
                        tw_total.setText(experienceCheckout.getTotal_using_credits_formatted());
                        btn_purchase.setText("Confirmar reserva · " + experienceCheckout.getTotal_using_credits_formatted());
                        tw_credits.setVisibility(View.VISIBLE);
                        if (experienceCheckout.getCoupon() != null && experienceCheckout.getCoupon().length > 0) {
                            ExperienceCheckoutCoupon coupon = experienceCheckout.getCoupon()[0];
                            tw_amount_used.setText(coupon.getAmount_used_with_credits_formatted());
                        }

                    } else {
                        tw_total.setText(experienceCheckout.getTotal_formatted());
                        btn_purchase.setText("Confirmar reserva · " + experienceCheckout.getTotal_formatted());
                        tw_credits.setVisibility(View.GONE);
                        if (experienceCheckout.getCoupon() != null && experienceCheckout.getCoupon().length > 0) {
                            ExperienceCheckoutCoupon coupon = experienceCheckout.getCoupon()[0];
                            tw_amount_used.setText(coupon.getAmount_used_formatted());
                        }
                    }
                }
            });
            ll_pay_credits.setVisibility(View.VISIBLE);
        } else {
            ll_pay_credits.setVisibility(View.GONE);
        }
        btn_add_pay_method.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-card screen only when UtilsDegusta.isFirstClick allows the tap. A
                // chosen card returns through ACTION_CHANGE_SELECTED_METHOD.
                if (UtilsDegusta.isFirstClick()) {
                    Intent intent = new Intent(ExperienceTicketCheckoutActivity.this, ExperienceAddPayMethodActivity.class);
                    startActivity(intent);
                }
            }
        });
        btn_add_cupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coupon screen receives the experience id. An accepted code returns through
                // ACTION_SELECTED_COUPON, which triggers a full reload.
                if (UtilsDegusta.isFirstClick()) {
                    Intent intent = new Intent(ExperienceTicketCheckoutActivity.this, ExperienceTicketAddCouponActivity.class);
                    intent.putExtra("id_experience", id_experience);
                    startActivity(intent);
                }
            }
        });
        //coupon
        if (experienceCheckout.getCoupon() != null && experienceCheckout.getCoupon().length > 0) {
            ExperienceCheckoutCoupon coupon = experienceCheckout.getCoupon()[0];
            tw_coupon_code.setText(coupon.getCode());
            tw_amount_available.setText(coupon.getDescription());
            if (checkbox_credits.isChecked()) {
                tw_amount_used.setText(coupon.getAmount_used_with_credits_formatted());
                tw_total.setText(experienceCheckout.getTotal_using_credits_formatted());
                btn_purchase.setText("Confirmar reserva · " + experienceCheckout.getTotal_using_credits_formatted());
            } else {
                tw_amount_used.setText(coupon.getAmount_used_formatted());
                tw_total.setText(experienceCheckout.getTotal_formatted());
                btn_purchase.setText("Confirmar reserva · " + experienceCheckout.getTotal_formatted());
            }
            if (!coupon.getMessage().isEmpty()){
                tw_coupon_msg.setText(coupon.getMessage());
                tw_coupon_msg.setVisibility(View.VISIBLE);
            } else {
                tw_coupon_msg.setVisibility(View.GONE);
            }
            // Removing the coupon clears the code in the shared params and reruns the whole chain.
            // The next checkout request is then sent without a coupon and the screen is redrawn
            // from the fresh result.
            tw_delete_coupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    paramsExperienceCheckout.setCoupon_code(null);
                    checkout_holder.setVisibility(View.GONE);
                    loading.setVisibility(View.VISIBLE);
                    new RXPayMethods().executeJob();
                }
            });
            ll_cupon.setVisibility(View.VISIBLE);
            btn_add_cupon.setVisibility(View.GONE);
        } else {
            ll_cupon.setVisibility(View.GONE);
            btn_add_cupon.setVisibility(View.VISIBLE);
        }
        //cancelacion
        Spanned spanned = Html.fromHtml(experienceCheckout.getCancellation_policy_text() + "<br><b><u>Ver más</u></b>");
        final SpannableStringBuilder txt_terminos = new SpannableStringBuilder(spanned);
        UnderlineSpan[] urls = txt_terminos.getSpans(0, spanned.length(), UnderlineSpan.class);
        for (UnderlineSpan span : urls) {
            int start = txt_terminos.getSpanStart(span);
            int end = txt_terminos.getSpanEnd(span);
            int flags = txt_terminos.getSpanFlags(span);
            // The run's text is captured once here so the click handler can tell which underlined
            // phrase was tapped.
            final String clicked_string = txt_terminos.subSequence(start, end).toString();
            ClickableSpan myActivityLauncher = new ClickableSpan() {
                public void onClick(View view) {
                    if (clicked_string.equalsIgnoreCase("Ver más") && actualCityConfig != null) {
                        Intent intent = new Intent(ExperienceTicketCheckoutActivity.this, ExperienceConditionsActivity.class);
                        intent.putExtra("title", "Póliticas de cancelación");
                        intent.putExtra("url", actualCityConfig.getCancellation_policies());
                        startActivity(intent);
                    }
                }
            };
            int white_color = Color.parseColor("#828282");
            // The clickable span reuses the underline span's flags and range, so it covers exactly
            // the underlined text.
            txt_terminos.setSpan(myActivityLauncher, start, end, flags);
            txt_terminos.setSpan(new ForegroundColorSpan(white_color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tw_bottom_text_1.setText(txt_terminos);
        // LinkMovementMethod makes the TextView dispatch taps to its ClickableSpans; without it
        // the spans would not respond.
        tw_bottom_text_1.setMovementMethod(LinkMovementMethod.getInstance());
        //terminos
        Spanned spanned2 = Html.fromHtml("Al pulsar el botón inferior, aceptas los <b><u>Terminos y Condiciones de Degusta</u></b> y las <b><u>Politicas de Reembolso.</u></b>");
        final SpannableStringBuilder txt_terminos2 = new SpannableStringBuilder(spanned2);
        UnderlineSpan[] urls2 = txt_terminos2.getSpans(0, spanned2.length(), UnderlineSpan.class);
        for (UnderlineSpan span : urls2) {
            int start = txt_terminos2.getSpanStart(span);
            int end = txt_terminos2.getSpanEnd(span);
            int flags = txt_terminos2.getSpanFlags(span);
            final String clicked_string = txt_terminos2.subSequence(start, end).toString();
            ClickableSpan myActivityLauncher = new ClickableSpan() {
                public void onClick(View view) {
                    if (clicked_string.equalsIgnoreCase("Terminos y Condiciones de Degusta") && actualCityConfig != null) {
                        Intent intent = new Intent(ExperienceTicketCheckoutActivity.this, ExperienceConditionsActivity.class);
                        intent.putExtra("title", "Terminos y Condiciones de Degusta");
                        intent.putExtra("url", actualCityConfig.getCoupon_policies());
                        startActivity(intent);
                    }
                    if (clicked_string.equalsIgnoreCase("Politicas de Reembolso.") && actualCityConfig != null) {
                        Intent intent = new Intent(ExperienceTicketCheckoutActivity.this, ExperienceConditionsActivity.class);
                        intent.putExtra("title", "Politicas de Reembolso");
                        intent.putExtra("url", actualCityConfig.getRefund_policies());
                        startActivity(intent);
                    }
                }
            };
            int white_color = Color.parseColor("#828282");
            txt_terminos2.setSpan(myActivityLauncher, start, end, flags);
            txt_terminos2.setSpan(new ForegroundColorSpan(white_color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tw_bottom_text_2.setText(txt_terminos2);
        tw_bottom_text_2.setMovementMethod(LinkMovementMethod.getInstance());
        // The purchase button and the send-request button build the same request. The total is the
        // credits figure when the box is checked and the plain total otherwise. Submitting needs
        // one of three things: a selected card with a payment id, credits on and a zero credits
        // total, or a coupon code with a coupon in the result and a zero chosen total. For
        // example, a 20.00 order fully covered by a coupon needs no card. If none holds, a message
        // asks for a payment method.
        btn_purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {
                    double total_to_pay = 0;
                    if (checkbox_credits.isChecked()) {
                        total_to_pay = experienceCheckout.getTotal_using_credits();
                    } else {
                        total_to_pay = experienceCheckout.getTotal();
                    }
                    if ((selectedMethod != null && !selectedMethod.getPayment_id().isEmpty()) ||
                            ((checkbox_credits.isChecked() && experienceCheckout.getTotal_using_credits() == 0)) ||
                            (paramsExperienceCheckout.getCoupon_code() != null && !paramsExperienceCheckout.getCoupon_code().isEmpty() &&
                                    experienceCheckout.getCoupon() != null && experienceCheckout.getCoupon().length > 0 && total_to_pay == 0)) {
                        UtilsDegusta.show_loading_dialog(ExperienceTicketCheckoutActivity.this, "Procesando..");
                        // Date, hour and guest packages come from the params that produced the
                        // checkout, so the purchase repeats exactly what was priced.
                        ParamsExperiencePurchase paramsExperiencePurchase = new ParamsExperiencePurchase();
                        paramsExperiencePurchase.setDate(paramsExperienceCheckout.getDate());
                        paramsExperiencePurchase.setHour(paramsExperienceCheckout.getHour());
                        paramsExperiencePurchase.setGuest_packages(paramsExperienceCheckout.getGuest_packages());
                        paramsExperiencePurchase.setId_experience(id_experience);
                        paramsExperiencePurchase.setIs_private_group(flowData.isIs_private_group());
                        // Without a card, the payment id and validation hash are sent as empty
                        // strings rather than left unset.
                        if (selectedMethod != null && !selectedMethod.getPayment_id().isEmpty()) {
                            paramsExperiencePurchase.setId_payment(selectedMethod.getPayment_id());
                            paramsExperiencePurchase.setValidation_hash(selectedMethod.getValidation_hash());
                        } else {
                            paramsExperiencePurchase.setId_payment("");
                            paramsExperiencePurchase.setValidation_hash("");
                        }
                        paramsExperiencePurchase.setCreate_slot(flowData.isCreate_slot());
                        // The coupon code is added only when non-empty, so a deleted coupon, whose
                        // code is null, is left out of the request.
                        if (paramsExperienceCheckout.getCoupon_code() != null && !paramsExperienceCheckout.getCoupon_code().isEmpty()) {
                            paramsExperiencePurchase.setCoupon_code(paramsExperienceCheckout.getCoupon_code());
                        }
                        // The amount sent is the total the screen showed for the current checkbox
                        // state, and use_credits tells the server which of the two totals it is.
                        if (checkbox_credits.isChecked()) {
                            paramsExperiencePurchase.setUse_credits(true);
                            paramsExperiencePurchase.setTotal_amount(experienceCheckout.getTotal_using_credits());
                        } else {
                            paramsExperiencePurchase.setUse_credits(false);
                            paramsExperiencePurchase.setTotal_amount(experienceCheckout.getTotal());
                        }
                        // An address with a positive id is sent by id only. One with id zero or
                        // below is sent whole inside a one-element array.
                        if (deliveryAddress != null) {
                            if (deliveryAddress.getId() > 0) {
                                paramsExperiencePurchase.setId_user_delivery_address(deliveryAddress.getId());
                            } else {
                                DeliveryAddress[] da = {deliveryAddress};
                                paramsExperiencePurchase.setUser_delivery_address(da);
                            }
                        }
                        if (deliveryHour != null) {
                            paramsExperiencePurchase.setDelivery_hour_start(deliveryHour.getStart_hour());
                            paramsExperiencePurchase.setDelivery_hour_end(deliveryHour.getEnd_hour());
                        }
                        //influencer
                        if (sessionCommonPref.get_experiences_influencer() != null && !sessionCommonPref.get_experiences_influencer().is_expire()) {
                            paramsExperiencePurchase.setId_influencer(sessionCommonPref.get_experiences_influencer().getDgt_source());
                            paramsExperiencePurchase.setTime_influencer((sessionCommonPref.get_experiences_influencer().getTime_influencer() + "").substring(0, 10));
                        } else {
                            sessionCommonPref.save_experiences_influencer(null);
                        }
                        // The loading dialog shown above is hidden by RXMakePurchase in both its
                        // onNext and its onError.
                        new RXMakePurchase(paramsExperiencePurchase).executeJob();
                    } else {
                        UtilsDegusta.show_accept_msg(ExperienceTicketCheckoutActivity.this, "Debe agregar un metodo de pago");
                    }
                }
            }
        });
        // Runs the same checks and builds the same request as the purchase button. onCreate shows
        // this row only in the private-request flow with create_slot, where it replaces the
        // purchase button.
        btn_enviar_solicitud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {
                    double total_to_pay = 0;
                    if (checkbox_credits.isChecked()) {
                        total_to_pay = experienceCheckout.getTotal_using_credits();
                    } else {
                        total_to_pay = experienceCheckout.getTotal();
                    }
                    if ((selectedMethod != null && !selectedMethod.getPayment_id().isEmpty()) ||
                            ((checkbox_credits.isChecked() && experienceCheckout.getTotal_using_credits() == 0)) ||
                            (paramsExperienceCheckout.getCoupon_code() != null && !paramsExperienceCheckout.getCoupon_code().isEmpty() &&
                                    experienceCheckout.getCoupon() != null && experienceCheckout.getCoupon().length > 0 && total_to_pay == 0)) {
                        UtilsDegusta.show_loading_dialog(ExperienceTicketCheckoutActivity.this, "Procesando..");
                        ParamsExperiencePurchase paramsExperiencePurchase = new ParamsExperiencePurchase();
                        paramsExperiencePurchase.setDate(paramsExperienceCheckout.getDate());
                        paramsExperiencePurchase.setHour(paramsExperienceCheckout.getHour());
                        paramsExperiencePurchase.setGuest_packages(paramsExperienceCheckout.getGuest_packages());
                        paramsExperiencePurchase.setId_experience(id_experience);
                        paramsExperiencePurchase.setIs_private_group(flowData.isIs_private_group());
                        if (selectedMethod != null && !selectedMethod.getPayment_id().isEmpty()) {
                            paramsExperiencePurchase.setId_payment(selectedMethod.getPayment_id());
                            paramsExperiencePurchase.setValidation_hash(selectedMethod.getValidation_hash());
                        } else {
                            paramsExperiencePurchase.setId_payment("");
                            paramsExperiencePurchase.setValidation_hash("");
                        }
                        paramsExperiencePurchase.setCreate_slot(flowData.isCreate_slot());
                        if (paramsExperienceCheckout.getCoupon_code() != null && !paramsExperienceCheckout.getCoupon_code().isEmpty()) {
                            paramsExperiencePurchase.setCoupon_code(paramsExperienceCheckout.getCoupon_code());
                        }
                        if (checkbox_credits.isChecked()) {
                            paramsExperiencePurchase.setUse_credits(true);
                            paramsExperiencePurchase.setTotal_amount(experienceCheckout.getTotal_using_credits());
                        } else {
                            paramsExperiencePurchase.setUse_credits(false);
                            paramsExperiencePurchase.setTotal_amount(experienceCheckout.getTotal());
                        }
                        if (deliveryAddress != null) {
                            if (deliveryAddress.getId() > 0) {
                                paramsExperiencePurchase.setId_user_delivery_address(deliveryAddress.getId());
                            } else {
                                DeliveryAddress[] da = {deliveryAddress};
                                paramsExperiencePurchase.setUser_delivery_address(da);
                            }
                        }
                        if (deliveryHour != null) {
                            paramsExperiencePurchase.setDelivery_hour_start(deliveryHour.getStart_hour());
                            paramsExperiencePurchase.setDelivery_hour_end(deliveryHour.getEnd_hour());
                        }
                        //influencer
                        if (sessionCommonPref.get_experiences_influencer() != null && !sessionCommonPref.get_experiences_influencer().is_expire()) {
                            paramsExperiencePurchase.setId_influencer(sessionCommonPref.get_experiences_influencer().getDgt_source());
                            paramsExperiencePurchase.setTime_influencer((sessionCommonPref.get_experiences_influencer().getTime_influencer() + "").substring(0, 10));
                        } else {
                            sessionCommonPref.save_experiences_influencer(null);
                        }
                        new RXMakePurchase(paramsExperiencePurchase).executeJob();
                    } else {
                        UtilsDegusta.show_accept_msg(ExperienceTicketCheckoutActivity.this, "Debe agregar un metodo de pago");
                    }
                }
            }
        });
        // The content is shown last, after every text and listener is in place.
        checkout_holder.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the methods, picks a default card, and then starts the checkout request in every
     * case, including a null or empty list. Only the first method that is default, enabled and on
     * the gateway tested here is considered. If its first card is not expired it becomes
     * selectedMethod and is drawn; either way the loop stops at that method. When nothing
     * qualifies, selectedMethod keeps its earlier value, so a reload keeps a card the user chose
     * unless a qualifying default replaces it.
     */
    public void process_pay_methods(MyPaymentMethods myPaymentMethods) {
        this.myPaymentMethods = myPaymentMethods;
        //default
        if (myPaymentMethods != null && myPaymentMethods.getPayment_methods() != null && myPaymentMethods.getPayment_methods().length > 0) {
            for (PaymentMethodModel pmm : myPaymentMethods.getPayment_methods()) {
                // es default, pero hay que checkar de que sea cybersource
                if (pmm.isIs_default() && pmm.getGateway().equalsIgnoreCase("cybersource") && pmm.getStatus().equalsIgnoreCase("enabled")) {
                    if (pmm.getCredit_card().length > 0) {
                        PaymentMethodModel.CreditCard cc = pmm.getCredit_card()[0];
                        if (!cc.isIs_expired()) {
                            selectedMethod = pmm;
                            populate_selected_method();
                            break;
                        }
                    }
                    break;
                }
            }
        }
        new RXExperienceCheckout().executeJob();
    }

    /**
     * Shows the method's first card: a generic icon, swapped for a brand icon when the brand id
     * matches one of the two compared strings, plus the last digits and the expiry. Tapping the
     * row reopens the card screen with the current method as JSON. A method with no card entries
     * leaves the views untouched, and a null method shows the add button instead.
     */
    public void populate_selected_method() {
        if (selectedMethod != null) {
            if (selectedMethod.getCredit_card().length > 0) {
                PaymentMethodModel.CreditCard cc = selectedMethod.getCredit_card()[0];
                Drawable drawable = ContextCompat.getDrawable(ExperienceTicketCheckoutActivity.this, R.drawable.ic_credit_card_gray);
                if (cc.getBrand_id().equalsIgnoreCase("visa")) {
                    drawable = ContextCompat.getDrawable(ExperienceTicketCheckoutActivity.this, R.drawable.ic_credit_card_visa);
                }
                if (cc.getBrand_id().equalsIgnoreCase("mastercard")) {
                    drawable = ContextCompat.getDrawable(ExperienceTicketCheckoutActivity.this, R.drawable.ic_credit_card_mastercard);
                }
                iw_credit_type.setImageDrawable(drawable);
                tw_credit_num.setText("···· " + cc.getNumber_suffix());
                tw_expire_date.setText("Expiración " + cc.getExpiration_formatted());
                ll_selected_method.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Gson gson = new Gson();
                        Intent intent = new Intent(ExperienceTicketCheckoutActivity.this, ExperienceAddPayMethodActivity.class);
                        intent.putExtra("json_selected_method", gson.toJson(selectedMethod));
                        startActivity(intent);
                    }
                });
                ll_selected_method.setVisibility(View.VISIBLE);
                btn_add_pay_method.setVisibility(View.GONE);
            }
        } else {
            ll_selected_method.setVisibility(View.GONE);
            btn_add_pay_method.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the two return paths from the child screens. A new card only redraws the card row,
     * since no total here depends on it. A new coupon code is stored in the params, the content is
     * hidden behind the loading card, and the whole chain reruns to price it.
     */
    class CheckoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Gson gson = new Gson();
            if (intent.getAction() != null && intent.getAction().equals(ACTION_CHANGE_SELECTED_METHOD)) {
                if (intent.getExtras() != null) {
                    String json_selected_method = intent.getExtras().getString("json_selected_method", "");
                    if (!json_selected_method.isEmpty()) {
                        selectedMethod = gson.fromJson(json_selected_method, PaymentMethodModel.class);
                        populate_selected_method();
                    }
                }
            }
            if (intent.getAction() != null && intent.getAction().equals(ACTION_SELECTED_COUPON)) {
                if (intent.getExtras() != null) {
                    String coupon_code = intent.getExtras().getString("coupon_code", "");
                    if (!coupon_code.isEmpty()) {
                        paramsExperienceCheckout.setCoupon_code(coupon_code);
                        checkout_holder.setVisibility(View.GONE);
                        loading.setVisibility(View.VISIBLE);
                        new RXPayMethods().executeJob();
                    }
                }
            }
        }
    }

    /**
     * Fetches the saved payment methods on the IO scheduler and hands them to process_pay_methods
     * on the main thread. A null response or any code other than 200 yields a null model. RxJava 2
     * does not deliver null items, so the emitter turns that null into onError.
     */
    public class RXPayMethods {

        ApiDegustaPrivate apiRequest;
        Gson gson;

        public RXPayMethods() {
            gson = new Gson();
        }

        public void executeJob() {
            Observable.create(new ObservableOnSubscribe<MyPaymentMethods>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<MyPaymentMethods> emitter) throws Exception {
                    String request_response = null;

                    apiRequest = new ApiDegustaPrivate(ExperienceTicketCheckoutActivity.this);
                    apiRequest.setShow_retry_banner(true);
                    apiRequest.setRx_java(true);
                    JSONObject response = apiRequest.get_my_payment_methods();
                    if (response != null) {
                        request_response = response.toString();
                    }
                    MyPaymentMethods model = null;
                    if (request_response != null) {
                        if (apiRequest.getRequest_code() == 200) {
                            model = gson.fromJson(request_response, MyPaymentMethods.class);
                        }
                    }
                    // Each job here emits a single item or error and never calls onComplete.
                    if (!emitter.isDisposed()) {
                        emitter.onNext(model);
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Observer<MyPaymentMethods>() {

                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(MyPaymentMethods value) {
                                    process_pay_methods(value);
                                }

                                // On error the chain continues with no payment methods, so the
                                // checkout request that normally follows still starts.
                                @Override
                                public void onError(Throwable e) {
                                    process_pay_methods(null);
                                }

                                @Override
                                public void onComplete() {
                                }
                            }
                    );
        }
    }

    /**
     * Posts the current paramsExperienceCheckout as JSON to the checkout call for id_experience
     * and draws the result. The params are serialised at subscribe time on the IO thread, so a
     * coupon code stored just before executeJob is included. A JSON conversion error, a null
     * response or a non-200 code gives a null model, which reaches onError. Both end paths hide
     * the loading card, but only a result redraws the content.
     */
    public class RXExperienceCheckout {

        ApiDegustaPrivate apiRequest;
        Gson gson;

        public RXExperienceCheckout() {
            gson = new Gson();
        }

        public void executeJob() {
            Observable.create(new ObservableOnSubscribe<ExperienceCheckout>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<ExperienceCheckout> emitter) throws Exception {
                    String request_response = null;
                    apiRequest = new ApiDegustaPrivate(ExperienceTicketCheckoutActivity.this);
                    apiRequest.setShow_retry_banner(true);
                    apiRequest.setRx_java(true);
                    try {
                        Log.v("send_checkout", gson.toJson(paramsExperienceCheckout));
                        // The params go through Gson and then org.json because the API call takes
                        // a JSONObject. A JSONException from that conversion is printed and leaves
                        // the model null.
                        JSONObject response = apiRequest.experience_checkout(new JSONObject(gson.toJson(paramsExperienceCheckout)), id_experience);
                        if (response != null) {
                            request_response = response.toString();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ExperienceCheckout model = null;
                    if (request_response != null) {
                        Log.v("r_experience_chekout", request_response);
                        if (apiRequest.getRequest_code() == 200) {
                            model = gson.fromJson(request_response, ExperienceCheckout.class);
                        }
                    }
                    if (!emitter.isDisposed()) {
                        emitter.onNext(model);
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Observer<ExperienceCheckout>() {

                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(ExperienceCheckout value) {
                                    if (value != null) {
                                        populate_checkout(value);
                                    }
                                    loading.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    loading.setVisibility(View.GONE);
                                }

                                @Override
                                public void onComplete() {
                                }
                            }
                    );
        }
    }

    /**
     * Sends one purchase request and routes the user by the outcome. A 200 body becomes an
     * ExperiencePurchase. Any other code with a body is parsed into errorApiModel, and the 418
     * branch does the same as the rest. A null response with no error model also ends in onError,
     * through the null item; errorApiModel is then null, and Gson writes it as the text null.
     */
    public class RXMakePurchase {

        ApiDegustaPrivate apiRequest;
        Gson gson;
        ParamsExperiencePurchase paramsExperiencePurchase;
        /**
         * Set on the IO thread and read in onError on the main thread. Each purchase creates a new
         * RXMakePurchase, so no error from an earlier attempt carries over.
         */
        ErrorApiModel errorApiModel;

        RXMakePurchase(ParamsExperiencePurchase paramsExperiencePurchase) {
            gson = new Gson();
            this.paramsExperiencePurchase = paramsExperiencePurchase;
        }

        public void executeJob() {
            Observable.create(new ObservableOnSubscribe<ExperiencePurchase>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<ExperiencePurchase> emitter) throws Exception {
                    String request_response = null;
                    apiRequest = new ApiDegustaPrivate(ExperienceTicketCheckoutActivity.this);
                    apiRequest.setShow_retry_banner(true);
                    apiRequest.setRx_java(true);
                    try {
                        JSONObject response = apiRequest.make_experience_purchase(new JSONObject(gson.toJson(paramsExperiencePurchase)));
                        if (response != null) {
                            request_response = response.toString();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ExperiencePurchase model = null;
                    if (request_response != null) {
                        Log.v("r_experience_purchase", request_response);
                        if (apiRequest.getRequest_code() == 200) {
                            model = gson.fromJson(request_response, ExperiencePurchase.class);
                        } else if (apiRequest.getRequest_code() == 418) {
                            errorApiModel = gson.fromJson(request_response, ErrorApiModel.class);
                        } else {
                            errorApiModel = gson.fromJson(request_response, ErrorApiModel.class);
                        }
                    }
                    // An error response is emitted only as onError, without a preceding onNext.
                    if (errorApiModel != null) {
                        emitter.onError(new Throwable("error"));
                    } else if (!emitter.isDisposed()) {
                        emitter.onNext(model);
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Observer<ExperiencePurchase>() {

                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(final ExperiencePurchase value) {
                                    UtilsDegusta.hide_loading_dialog();
                                    // A status of ok, compared without case, counts as success.
                                    // Any other status opens the error screen with the purchase
                                    // JSON, and this screen stays open.
                                    if (value.getStatus().equalsIgnoreCase("ok")) {
                                        //influencer
                                        if (paramsExperiencePurchase.getId_influencer() != null && !paramsExperiencePurchase.getId_influencer().isEmpty()) {
                                            ExperienciasInfluencerData data = sessionCommonPref.get_experiences_influencer();
                                            if (data != null) {
                                                data.setId_purchase(value.getPurchase().getId());
                                                data.setDays_expire(365);
                                                sessionCommonPref.save_experiences_influencer(data);
                                            }
                                        }
                                        // Eight close broadcasts, one per screen named in the
                                        // actions, ask the earlier booking screens to close. Each
                                        // broadcast is limited to this app's package.
                                        Intent intent5 = new Intent("ExperienceTicketFechaActivity.ACTION_CLOSE");
                                        intent5.setPackage(getPackageName());
                                        sendBroadcast(intent5);
                                        Intent intent4 = new Intent("ExperienceTicketRequirementsActivity.ACTION_CLOSE");
                                        intent4.setPackage(getPackageName());
                                        sendBroadcast(intent4);
                                        Intent intent3 = new Intent("ExperienceTicketInvitadosActivity.ACTION_CLOSE");
                                        intent3.setPackage(getPackageName());
                                        sendBroadcast(intent3);
                                        Intent intent2 = new Intent("ExperienceTicketOptionsActivity.ACTION_CLOSE");
                                        intent2.setPackage(getPackageName());
                                        sendBroadcast(intent2);
                                        Intent intent1 = new Intent("ExperienceTicketAddressActivity.ACTION_CLOSE");
                                        intent1.setPackage(getPackageName());
                                        sendBroadcast(intent1);
                                        Intent intent6 = new Intent("ExperienceTicketHorarioActivity.ACTION_CLOSE");
                                        intent6.setPackage(getPackageName());
                                        sendBroadcast(intent6);
                                        Intent intent_2 = new Intent("ExperienceTicketInvitadosPrivadoActivity.ACTION_CLOSE");
                                        intent_2.setPackage(getPackageName());
                                        sendBroadcast(intent_2);
                                        Intent intent_3 = new Intent("ExperienceTicketPrivateHoursSlotsActivity.ACTION_CLOSE");
                                        intent_3.setPackage(getPackageName());
                                        sendBroadcast(intent_3);
                                        // A private request that creates a slot ends with the
                                        // server's user message. Accepting it opens the chat inbox
                                        // on the thread for this experience and purchase, and only
                                        // then finishes this screen.
                                        if (flowData.isSolicitud_privado() && flowData.isCreate_slot()) {
                                            UtilsDegusta.show_accept_msg(ExperienceTicketCheckoutActivity.this, value.getUser_msg(), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(getApplicationContext(), ChatInboxActivity.class);
                                                    intent.putExtra("open_thread", true);
                                                    intent.putExtra("id_experience", id_experience);
                                                    intent.putExtra("id_purchase", value.getPurchase().getId());
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            });
                                        } else {
                                            // Otherwise the confirmation screen depends on the
                                            // selected card's brand id. One compared brand gets
                                            // its own confirmation activity; every other case,
                                            // including purchases with no card, gets the standard
                                            // one. Both receive the purchase, experience, subtotal
                                            // and checkout params, and this screen finishes.
                                            if (selectedMethod != null && selectedMethod.getCredit_card().length > 0 &&
                                                    selectedMethod.getCredit_card()[0].getBrand_id().equalsIgnoreCase("mastercard")) {
                                                Intent intent = new Intent(ExperienceTicketCheckoutActivity.this, ExpTicketConfirmMastercardActivity.class);
                                                intent.putExtra("json_purchase", gson.toJson(value));
                                                intent.putExtra("json_experience", gson.toJson(experience));
                                                intent.putExtra("subtotal", experienceCheckout.getSubtotal());
                                                intent.putExtra("json_params", gson.toJson(paramsExperienceCheckout));
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(ExperienceTicketCheckoutActivity.this, ExperienceTicketConfirmationActivity.class);
                                                intent.putExtra("json_purchase", gson.toJson(value));
                                                intent.putExtra("json_experience", gson.toJson(experience));
                                                intent.putExtra("subtotal", experienceCheckout.getSubtotal());
                                                intent.putExtra("json_params", gson.toJson(paramsExperienceCheckout));
                                                startActivity(intent);
                                            }
                                            finish();
                                        }
                                    } else { // error
                                        Intent intent = new Intent(ExperienceTicketCheckoutActivity.this, ExperienceTicketErrorActivity.class);
                                        intent.putExtra("json_purchase", gson.toJson(value));
                                        startActivity(intent);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Every failure path ends here, whether or not the server sent
                                    // an error body. The error screen receives errorApiModel as
                                    // JSON, and this screen stays open.
                                    UtilsDegusta.hide_loading_dialog();
                                    Intent intent = new Intent(ExperienceTicketCheckoutActivity.this, ExperienceTicketErrorActivity.class);
                                    intent.putExtra("json_error", gson.toJson(errorApiModel));
                                    startActivity(intent);
                                }

                                @Override
                                public void onComplete() {
                                }
                            }
                    );
        }
    }
}
