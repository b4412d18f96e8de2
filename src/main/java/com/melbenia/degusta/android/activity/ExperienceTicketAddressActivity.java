/*
 * Runs the delivery-address step of the experience checkout and forwards the collected choices to
 * ExperienceTicketCheckoutActivity. onCreate decodes the experience and checkout params from the
 * launching intent's JSON extras. It sets is_degusta_box from a "degusta box" category and
 * is_in_your_home from a "your-home" location, and these flags decide which buttons show. The
 * address and hour pickers are started as separate activities, and picked values arrive back as
 * in-app broadcasts handled by AddressReceiver. The receiver stores each choice, swaps the button
 * for a summary row, and calls check_enabled_continue. The receiver is registered in onCreate and
 * unregistered in onDestroy, and an ACTION_CLOSE broadcast finishes this screen.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ParamsExperienceCheckout;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.DeliveryAddress;
import com.melbenia.degusta.android.model.DeliveryHour;
import com.melbenia.degusta.android.model.Experience;
import com.google.gson.Gson;

public class ExperienceTicketAddressActivity extends DegustaBaseActivity {

    int id_experience;
    /**
     * Both default to "" when missing and are passed through unchanged to the checkout screen.
     */
    String json_experience, json_flow_data;
    /**
     * Set once in onCreate; when both stay false, neither button's visibility is changed and
     * check_enabled_continue leaves btn_continuar as it is.
     */
    boolean is_degusta_box = false, is_in_your_home = false;

    Experience experience;

    /**
     * Stays null when the "json_params" extra is absent or empty; its getHour() value is forwarded
     * as "military_hour" to the hour picker.
     */
    ParamsExperienceCheckout paramsExperienceCheckout;

    Button btn_direccion, btn_horario, btn_continuar;
    LinearLayout ll_selected_dir, ll_selected_hour;
    TextView tw_address_alias, tw_address, tw_edit_address, tw_hour_range, tw_edit_hour;

    /**
     * Plain action strings matched in AddressReceiver.onReceive; the senders must use exactly
     * these values.
     */
    public static final String ACTION_CLOSE = "ExperienceTicketAddressActivity.ACTION_CLOSE";
    public static final String ACTION_SELECTED_ADDRESS = "ExperienceTicketAddressActivity.ACTION_SELECTED_ADDRESS";
    public static final String ACTION_SELECTED_HOUR = "ExperienceTicketAddressActivity.ACTION_SELECTED_HOUR";

    /**
     * Both are null until a matching broadcast arrives; check_enabled_continue reads them to gate
     * the continue button.
     */
    DeliveryAddress selected_addr;
    DeliveryHour selected_hour;

    AddressReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_ticket_address);
        baseCreate(savedInstanceState, "ExperienceTicketAddressActivity");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Dirección de Entrega");
        alignTitleStart();
        activeDisplayBack();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CLOSE);
        intentFilter.addAction(ACTION_SELECTED_ADDRESS);
        intentFilter.addAction(ACTION_SELECTED_HOUR);
        receiver = new AddressReceiver();
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to it; the unregisterReceiver
        // call in onDestroy pairs with this registration.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        Bundle extras = getIntent().getExtras();
        Gson gson = new Gson();
        if (extras != null) {
            id_experience = extras.getInt("id_experience", 0);
            json_experience = extras.getString("json_experience","");
            json_flow_data = extras.getString("json_flow_data", "");

            String json_params_checkout = extras.getString("json_params", null);
            if (json_params_checkout != null && !json_params_checkout.isEmpty()) {
                paramsExperienceCheckout = gson.fromJson(json_params_checkout, ParamsExperienceCheckout.class);
            }

            // With an empty experience JSON, experience stays null and both flags stay false.
            if (!json_experience.isEmpty()) {
                experience = gson.fromJson(json_experience, Experience.class);

                //  Verificar que sea degusta box
                if (experience.getCategories() != null && experience.getCategories().length > 0) {
                    String[] categories = experience.getCategories();
                    for (String category : categories) {
                        if (category.equalsIgnoreCase("degusta box")) {
                            is_degusta_box = true;
                            break;
                        }
                    }
                }

                //  Verificar que sea your-home
                if (experience.getExtra_info() != null && experience.getExtra_info().length > 0 && experience.getExtra_info()[0].getLocations().length > 0 && experience.getExtra_info()[0].getLocations()[0].getType().equalsIgnoreCase("your-home")) {
                    is_in_your_home = true;
                    setActionbarTitle("Dirección");
                }

            }

        }

        btn_direccion = (Button) findViewById(R.id.btn_direccion);
        btn_horario = (Button) findViewById(R.id.btn_horario);
        ll_selected_dir = (LinearLayout) findViewById(R.id.ll_selected_dir);
        tw_address_alias = (TextView) findViewById(R.id.tw_address_alias);
        tw_address = (TextView) findViewById(R.id.tw_address);
        tw_edit_address = (TextView) findViewById(R.id.tw_edit_address);
        ll_selected_hour = (LinearLayout) findViewById(R.id.ll_selected_hour);
        tw_hour_range = (TextView) findViewById(R.id.tw_hour_range);
        tw_edit_hour = (TextView) findViewById(R.id.tw_edit_hour);

        btn_continuar = (Button) findViewById(R.id.btn_continuar);

        btn_direccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each picker is started only when UtilsDegusta.isFirstClick() returns true.
                if (UtilsDegusta.isFirstClick()) {
                    Intent intent = new Intent(ExperienceTicketAddressActivity.this, ExperienceTicketSelectAddressActivity.class);
                    startActivity(intent);
                }
            }
        });

        btn_horario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {
                    Intent intent = new Intent(ExperienceTicketAddressActivity.this, ExperienceTicketSelectDeliveryHourActivity.class);
                    intent.putExtra("id_experience", id_experience);
                    intent.putExtra("military_hour", paramsExperienceCheckout.getHour());
                    startActivity(intent);
                }
            }
        });

        // When both flags are true, the degusta-box layout wins and the hour button is shown too.
        if (is_degusta_box) {
            btn_direccion.setVisibility(View.VISIBLE);
            btn_horario.setVisibility(View.VISIBLE);
        } else if (is_in_your_home) {
            btn_direccion.setVisibility(View.VISIBLE);
            btn_horario.setVisibility(View.GONE);
        }

        btn_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {
                    // The enabled state comes from check_enabled_continue, so a disabled button
                    // does nothing even if the click passes isFirstClick.
                    if (btn_continuar.isEnabled()) {
                        Intent intent = new Intent(ExperienceTicketAddressActivity.this, ExperienceTicketCheckoutActivity.class);
                        intent.putExtra("id_experience", id_experience);
                        intent.putExtra("json_experience", json_experience);
                        intent.putExtra("json_flow_data", json_flow_data);
                        intent.putExtra("json_params", gson.toJson(paramsExperienceCheckout));
                        intent.putExtra("json_address", gson.toJson(selected_addr));
                        // The hour extra is left out when no hour was picked, as in the your-home
                        // flow where the hour button is hidden.
                        if (selected_hour != null) {
                            intent.putExtra("json_delivery_hour", gson.toJson(selected_hour));
                        }
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.receiver);
    }

    class AddressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final Gson gson = new Gson();
            // The action checks are separate ifs, but an intent carries one action, so at most one
            // branch runs.
            if (intent.getAction() != null && intent.getAction().equals(ACTION_CLOSE)) {
                finish();
            }

            if (intent.getAction() != null && intent.getAction().equals(ACTION_SELECTED_ADDRESS)) {
                if (intent.getExtras() != null) {
                    // A missing or empty "json_address" extra is ignored, leaving any earlier
                    // selection in place.
                    String json_address = intent.getExtras().getString("json_address", "");
                    if (!json_address.isEmpty()) {
                        DeliveryAddress deliveryAddress = gson.fromJson(json_address, DeliveryAddress.class);
                        selected_addr = deliveryAddress;
                        tw_address_alias.setText(selected_addr.getAddress_alias());
                        tw_address.setText(selected_addr.getAddress_line_1());
                        // The listener is replaced on each selection, and it hands the current
                        // address to the picker as "json_selected_address" so that picker can
                        // start from it.
                        tw_edit_address.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (UtilsDegusta.isFirstClick()) {
                                    Intent intent = new Intent(ExperienceTicketAddressActivity.this, ExperienceTicketSelectAddressActivity.class);
                                    intent.putExtra("json_selected_address", gson.toJson(selected_addr));
                                    startActivity(intent);
                                }
                            }
                        });

                        // The button is hidden and the summary row shown; nothing here reverses
                        // this, so later changes go through the edit link.
                        btn_direccion.setVisibility(View.GONE);
                        ll_selected_dir.setVisibility(View.VISIBLE);
                        check_enabled_continue();
                    }
                }
            }

            if (intent.getAction() != null && intent.getAction().equals(ACTION_SELECTED_HOUR)) {
                if (intent.getExtras() != null) {
                    String json_hour = intent.getExtras().getString("json_hour", "");
                    if (!json_hour.isEmpty()) {
                        DeliveryHour deliveryHour = gson.fromJson(json_hour, DeliveryHour.class);
                        selected_hour = deliveryHour;
                        // The label joins the two formatted hours, for example "9:00 - 13:00" from
                        // a start of "9:00" and an end of "13:00".
                        tw_hour_range.setText(selected_hour.getStart_hour_formatted() + " - " + selected_hour.getEnd_hour_formatted());
                        tw_edit_hour.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (UtilsDegusta.isFirstClick()) {
                                    Intent intent = new Intent(ExperienceTicketAddressActivity.this, ExperienceTicketSelectDeliveryHourActivity.class);
                                    intent.putExtra("id_experience", id_experience);
                                    intent.putExtra("military_hour", paramsExperienceCheckout.getHour());
                                    // The current hour is passed back as "json_selected_hour"
                                    // along with the same experience id and military hour as the
                                    // first pick.
                                    intent.putExtra("json_selected_hour", gson.toJson(selected_hour));
                                    startActivity(intent);
                                }
                            }
                        });

                        // Mirrors the address branch: the button is hidden and the summary row
                        // shown, then the continue gate is checked again.
                        btn_horario.setVisibility(View.GONE);
                        ll_selected_hour.setVisibility(View.VISIBLE);
                        check_enabled_continue();
                    }
                }
            }
        }
    }

    /**
     * A degusta box needs both an address and an hour, so after an address alone the button stays
     * disabled and the later hour enables it. Your-home needs only the address, and with neither
     * flag set nothing changes.
     */
    public void check_enabled_continue() {
        if (is_degusta_box) {
            if (selected_addr != null && selected_hour != null) {
                btn_continuar.setEnabled(true);
            } else {
                btn_continuar.setEnabled(false);
            }
        } else if (is_in_your_home) {
            if (selected_addr != null) {
                btn_continuar.setEnabled(true);
            } else {
                btn_continuar.setEnabled(false);
            }
        }
    }
}
