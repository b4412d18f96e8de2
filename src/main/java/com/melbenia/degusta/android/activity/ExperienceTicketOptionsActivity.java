/*
 * Lets the user pick a ticket package for each guest of an experience booking, then passes the
 * choice on to the address or checkout screen. onCreate reads the experience, flow data, guests,
 * date and hour from the intent extras. It then decides whether the experience is delivered to the
 * guest's home and whether one package covers all guests. When only one package exists it skips
 * ahead at once; otherwise it inflates radio groups of packages. The continue button reads the
 * checked radio buttons back out of those rows, builds a ParamsExperienceCheckout and forwards it
 * as JSON with the original extras, while a CloseReceiver finishes the screen on an ACTION_CLOSE
 * broadcast.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ParamGuestPackage;
import com.melbenia.degusta.android.degustaSDK.ParamsExperienceCheckout;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ConfigExperiencesModel;
import com.melbenia.degusta.android.model.Experience;
import com.melbenia.degusta.android.model.ExperienceExtraInfo;
import com.melbenia.degusta.android.model.ExperienceGuest;
import com.melbenia.degusta.android.model.ExperienceGuests;
import com.melbenia.degusta.android.model.FlowTicketExperienceExtraData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import worker8.com.github.radiogroupplus.RadioGroupPlus;

/**
 * Step of the ticket flow between guest selection and the address or checkout screen; its state is
 * filled once in onCreate and read later by the continue button's listener.
 */
public class ExperienceTicketOptionsActivity extends DegustaBaseActivity {

    /**
     * Broadcast action matched by CloseReceiver; the receiver is registered as not exported, so
     * other apps cannot deliver it.
     */
    public static final String ACTION_CLOSE = "ExperienceTicketOptionsActivity.ACTION_CLOSE";

    CloseReceiver receiver;
    LayoutInflater inflater;
    LinearLayout ll_options_guest;
    Button btn_continuar;

    int id_experience;
    /**
     * The raw JSON extras are kept beside their parsed objects because json_experience and
     * json_flow_data are forwarded unchanged to the next screen.
     */
    String json_experience;
    String json_flow_data;
    String json_selected_guests;
    Experience experience;
    FlowTicketExperienceExtraData flowData;
    String date;
    String hour;
    /**
     * Starts as an empty object so it is not null when the guests extra is missing or empty; it is
     * replaced only when that extra has content.
     */
    ExperienceGuests selectedGuests = new ExperienceGuests();
    /**
     * True when the extra info requires a private group or the flow data marks one; then a single
     * package choice is shown and applied to every guest.
     */
    boolean guests_join = false;
    /**
     * Packages of the first extra info entry; stays null when the experience has no extra info, in
     * which case no package rows are built.
     */
    ExperienceExtraInfo.Package[] paquetes = null;
    /**
     * Set when the experience is delivered to the guest's home, which sends the flow to the
     * address screen instead of checkout.
     */
    boolean is_degusta_box = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_ticket_options);
        baseCreate(savedInstanceState, "ExperienceTicketOptionsActivity");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Opciones de la experiencia");
        alignTitleStart();
        activeDisplayBack();

        // Registered near the start of onCreate so a close broadcast is heard for the screen's
        // whole life; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CLOSE);
        receiver = new CloseReceiver();
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The defaults keep each field defined when a key is absent: empty strings skip the
            // JSON parsing below, and 14 is used as the id both here and when there are no extras
            // at all.
            id_experience = extras.getInt("id_experience", 14);
            json_experience = extras.getString("json_experience", "");
            json_flow_data = extras.getString("json_flow_data", "");
            json_selected_guests = extras.getString("json_selected_guests", "");
            date = extras.getString("date", "");
            hour = extras.getString("hour", "");
        } else {
            id_experience = 14;
        }

        Gson gson = new Gson();

        if (json_experience != null && !json_experience.isEmpty()) {
            experience = gson.fromJson(json_experience, Experience.class);
        }

        if (json_selected_guests != null && !json_selected_guests.isEmpty()) {
            selectedGuests = gson.fromJson(json_selected_guests, ExperienceGuests.class);
        }

        if (json_flow_data != null && !json_flow_data.isEmpty()) {
            flowData = gson.fromJson(json_flow_data, FlowTicketExperienceExtraData.class);
        }

        ll_options_guest = findViewById(R.id.ll_options_guest);
        inflater = getLayoutInflater();

        btn_continuar = findViewById(R.id.btn_continuar);

        // Finds the experiences config entry whose city id matches the session's current city;
        // prices are only shown when such an entry exists, so a city without config gets package
        // rows without prices.
        ConfigExperiencesModel.ExperienceCitie citie = null;
        if (sessionCommonPref.get_experiences_config() != null) {
            ConfigExperiencesModel.ExperienceCitie[] cities = sessionCommonPref.get_experiences_config().getExperience_cities();
            for (ConfigExperiencesModel.ExperienceCitie ca : cities) {
                if (ca.getId_city() == sessionCiudad.getCiudadInstance().getId()) {
                    citie = ca;
                    break;
                }
            }
        }

        // A category named "degusta box", in any letter case, marks the experience as delivered.
        if (experience.getCategories() != null && experience.getCategories().length > 0) {
            for (String cat : experience.getCategories()) {
                if (cat.equalsIgnoreCase("degusta box")) {
                    is_degusta_box = true;
                    break;
                }
            }
        }

        // Also counts as delivered when the first location of the first extra info entry has type
        // "your-home", in any case, even without the category.
        if (experience.getExtra_info() != null && experience.getExtra_info().length > 0) {
            if (experience.getExtra_info()[0].getLocations().length > 0
                && experience.getExtra_info()[0].getLocations()[0].getType().equalsIgnoreCase("your-home")) {
                is_degusta_box = true;
            }
        }

        if (experience.getExtra_info() != null && experience.getExtra_info().length > 0) {
            String private_group = experience.getExtra_info()[0].getPrivate_group();
            paquetes = experience.getExtra_info()[0].getPackages();

            // The private group value is compared case-insensitively, so "Required" and "required"
            // both force one package for all guests.
            if (private_group.equalsIgnoreCase("required") || flowData.isIs_private_group()) {
                guests_join = true; // un único paquete para todos los invitados
            }

            // Must run after paquetes and is_degusta_box are set, since it reads both to decide
            // whether to skip this screen.
            check_packages_to_go();
        }


        // Rows are only built when there are both guests and packages; otherwise the layout stays
        // empty and the continue button finds no checked radio.
        if (selectedGuests.getMyguests() != null && selectedGuests.getMyguests().length > 0) {
            if (paquetes != null && paquetes.length > 0) {
                if (guests_join) {
                    // Joined mode builds one row for the whole party, e.g. 4 guests gives the
                    // label "4 invitados", and makes the price-per-person label visible.
                    View guestlyn = inflater.inflate(R.layout.layout_options_experience_guest, ll_options_guest, false);
                    TextView tw_guest_name = guestlyn.findViewById(R.id.tw_guest_name);
                    TextView tw_price_per_person = guestlyn.findViewById(R.id.tw_price_per_person);
                    RadioGroupPlus radio_group_holder = guestlyn.findViewById(R.id.radio_group_holder);

                    tw_guest_name.setText(selectedGuests.getMyguests().length + " invitados");
                    tw_price_per_person.setVisibility(View.VISIBLE);

                    for (ExperienceExtraInfo.Package pack : paquetes) {
                        View guest_paquetelyn = inflater.inflate(R.layout.layout_package_experience_guest, radio_group_holder, false);
                        final RadioButton rb_package = guest_paquetelyn.findViewById(R.id.rb_package);
                        TextView tw_package_name = guest_paquetelyn.findViewById(R.id.tw_package_name);
                        TextView tw_package_desc = guest_paquetelyn.findViewById(R.id.tw_package_desc);
                        TextView tw_package_price = guest_paquetelyn.findViewById(R.id.tw_package_price);

                        tw_package_name.setText(pack.getName());
                        tw_package_desc.setText(pack.getDescription());
                        // The package id is stored in the tag so the continue button can recover
                        // it from whichever radio button is checked.
                        rb_package.setTag(pack.getId());
                        // Every inflated package layout carries the same rb_package id, so each
                        // button gets a freshly generated id to keep the ids in one group distinct
                        // for getCheckedRadioButtonId.
                        rb_package.setId(View.generateViewId());
    
                        if (citie != null) {
                            tw_package_price.setText("" + pack.getFormatted_price());
                            tw_package_price.setVisibility(View.VISIBLE);
                        } else {
                            tw_package_price.setVisibility(View.GONE);
                        }
    
                        // Tapping anywhere on the package row toggles its radio button, not only a
                        // tap on the button itself.
                        guest_paquetelyn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                rb_package.toggle();
                            }
                        });
    
                        radio_group_holder.addView(guest_paquetelyn);
                    }
    
                    ll_options_guest.addView(guestlyn);

                } else {
                    
                    // Per-guest mode builds one row per guest, added in the same order as
                    // getMyguests, which the continue button relies on when it maps child i of
                    // ll_options_guest to guest i.
                    for (ExperienceGuest guest : selectedGuests.getMyguests()) {
                        View guestlyn = inflater.inflate(R.layout.layout_options_experience_guest, ll_options_guest, false);
                        TextView tw_guest_name = guestlyn.findViewById(R.id.tw_guest_name);
                        TextView tw_price_per_person = guestlyn.findViewById(R.id.tw_price_per_person);
                        RadioGroupPlus radio_group_holder = guestlyn.findViewById(R.id.radio_group_holder);
    
                        tw_guest_name.setText(guest.getFirst_name() + " " + guest.getLast_name());
                        // The price-per-person label is hidden here, since each row already stands
                        // for one person.
                        tw_price_per_person.setVisibility(View.GONE);

                        for (ExperienceExtraInfo.Package pack : paquetes) {
                            View guest_paquetelyn = inflater.inflate(R.layout.layout_package_experience_guest, radio_group_holder, false);
                            final RadioButton rb_package = guest_paquetelyn.findViewById(R.id.rb_package);
                            TextView tw_package_name = guest_paquetelyn.findViewById(R.id.tw_package_name);
                            TextView tw_package_desc = guest_paquetelyn.findViewById(R.id.tw_package_desc);
                            TextView tw_package_price = guest_paquetelyn.findViewById(R.id.tw_package_price);

                            tw_package_name.setText(pack.getName());
                            tw_package_desc.setText(pack.getDescription());
                            rb_package.setTag(pack.getId());
                            rb_package.setId(View.generateViewId());
    
                            if (citie != null) {
                                tw_package_price.setText("" + pack.getFormatted_price());
                                tw_package_price.setVisibility(View.VISIBLE);
                            } else {
                                tw_package_price.setVisibility(View.GONE);
                            }
        
                            guest_paquetelyn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    rb_package.toggle();
                                }
                            });
        
                            radio_group_holder.addView(guest_paquetelyn);
                        }
        
                        ll_options_guest.addView(guestlyn);
                    }
                }
            }
        }

        btn_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ParamsExperienceCheckout paramcheckout = new ParamsExperienceCheckout();
                paramcheckout.setDate(date);
                paramcheckout.setHour(hour);

                // In joined mode the first and only row holds the choice, and its package is
                // copied to every guest.
                if (guests_join) {
                    // COGER EL RADIO DE LA PRIMERA
                    View lyn = ll_options_guest.getChildAt(0);
                    RadioGroupPlus radio_group_holder = lyn != null ? (RadioGroupPlus) lyn.findViewById(R.id.radio_group_holder) : null;
                    if (radio_group_holder != null && radio_group_holder.getCheckedRadioButtonId() != -1) {
                        RadioButton rb = radio_group_holder.findViewById(radio_group_holder.getCheckedRadioButtonId());
                        // Reverses the tag set when the row was built: the tag holds the package
                        // id, whose string form is parsed back to an int.
                        int idpack = Integer.parseInt(rb.getTag().toString());
                        // Only an id above zero is accepted as a selection; otherwise the same
                        // message as for no selection is shown.
                        if (idpack > 0) {

                            ParamGuestPackage[] guest_packages = new ParamGuestPackage[selectedGuests.getMyguests().length];
                            for (int h = 0; h < selectedGuests.getMyguests().length; h++) {
                                ParamGuestPackage ptg = new ParamGuestPackage();
                                ExperienceGuest guest = selectedGuests.getMyguests()[h];

                                ptg.setId(guest.getId_guest());
                                ptg.setPackage_id(idpack);
                                ptg.setFirst_name(guest.getFirst_name());
                                ptg.setLast_name(guest.getLast_name());
                                ptg.setEmail(guest.getEmail());
                                // A guest request is copied only when it has text, so empty
                                // requests are left unset in the parameters.
                                if (guest.getGuest_request() != null && !guest.getGuest_request().isEmpty()) {
                                    ptg.setGuest_request(guest.getGuest_request());
                                }
                                guest_packages[h] = ptg;
                            }
    
                            paramcheckout.setGuest_packages(guest_packages);

                            // Delivered experiences go to the address screen first and others go
                            // straight to checkout; both receive the same four extras.
                            if (is_degusta_box) {
                                Intent intent = new Intent(ExperienceTicketOptionsActivity.this, ExperienceTicketAddressActivity.class);
                                intent.putExtra("id_experience", id_experience);
                                intent.putExtra("json_experience", json_experience);
                                intent.putExtra("json_flow_data", json_flow_data);
                                intent.putExtra("json_params", gson.toJson(paramcheckout));
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(ExperienceTicketOptionsActivity.this, ExperienceTicketCheckoutActivity.class);
                                intent.putExtra("id_experience", id_experience);
                                intent.putExtra("json_experience", json_experience);
                                intent.putExtra("json_flow_data", json_flow_data);
                                intent.putExtra("json_params", gson.toJson(paramcheckout));
                                startActivity(intent);
                            }

                        } else {
                            UtilsDegusta.show_accept_msg(ExperienceTicketOptionsActivity.this, "Debes elegir un paquete para la experiencia");
                        }
                    } else {
                        UtilsDegusta.show_accept_msg(ExperienceTicketOptionsActivity.this, "Debes elegir un paquete para la experiencia");
                    }
                } else {
                    // RECORRER TODOS LOS GUESTS
                    List<ParamGuestPackage> list_paquetesguests = new ArrayList<>();
                    for (int i = 0; i < selectedGuests.getMyguests().length; i++) {
                        View lyn = ll_options_guest.getChildAt(i);
                        // A missing row for an index is skipped, which leaves that guest without
                        // an entry and makes the count check below fail.
                        if (lyn == null) continue;
                        RadioGroupPlus radio_group_holder = lyn.findViewById(R.id.radio_group_holder);
                        ExperienceGuest guest = selectedGuests.getMyguests()[i]; //guest actual
                        if (radio_group_holder.getCheckedRadioButtonId() != -1) {
                            RadioButton rb = radio_group_holder.findViewById(radio_group_holder.getCheckedRadioButtonId());
                            int idpack = Integer.parseInt(rb.getTag().toString());

                            ParamGuestPackage ptg = new ParamGuestPackage();

                            // Looks up the checked id in paquetes; if no package matches, ptg
                            // keeps its initial package id and is not added by the check below.
                            for (ExperienceExtraInfo.Package pack : paquetes) {
                                if (pack.getId() == idpack) {
                                    ptg.setId(guest.getId_guest());
                                    ptg.setPackage_id(pack.getId());
                                    ptg.setFirst_name(guest.getFirst_name());
                                    ptg.setLast_name(guest.getLast_name());
                                    ptg.setEmail(guest.getEmail());
                                    if (guest.getGuest_request() != null && !guest.getGuest_request().isEmpty()) {
                                        ptg.setGuest_request(guest.getGuest_request());
                                    }
                                    break;
                                }
                            }

                            if (ptg.getPackage_id() > 0)
                                list_paquetesguests.add(ptg);
                        }
                    }

                    // Continues only when every guest has a package: e.g. with 3 guests and 2 rows
                    // checked, the list has 2 entries and the message is shown instead.
                    if (list_paquetesguests.size() == selectedGuests.getMyguests().length) {
                        ParamGuestPackage[] guest_packages = new ParamGuestPackage[selectedGuests.getMyguests().length];
                        // The array is sized to the guest count, which equals the list size here,
                        // so toArray fills it in guest order.
                        list_paquetesguests.toArray(guest_packages);
                        paramcheckout.setGuest_packages(guest_packages);

                        if (is_degusta_box) {
                            Intent intent = new Intent(ExperienceTicketOptionsActivity.this, ExperienceTicketAddressActivity.class);
                            intent.putExtra("id_experience", id_experience);
                            intent.putExtra("json_experience", json_experience);
                            intent.putExtra("json_flow_data", json_flow_data);
                            intent.putExtra("json_params", gson.toJson(paramcheckout));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ExperienceTicketOptionsActivity.this, ExperienceTicketCheckoutActivity.class);
                            intent.putExtra("id_experience", id_experience);
                            intent.putExtra("json_experience", json_experience);
                            intent.putExtra("json_flow_data", json_flow_data);
                            intent.putExtra("json_params", gson.toJson(paramcheckout));
                            startActivity(intent);
                        }
                    } else {
                        UtilsDegusta.show_accept_msg(ExperienceTicketOptionsActivity.this, "Debes elegir los paquetes para la experiencia");
                    }
                    
                }
            }
        });
    }

    class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Guards against a null action before comparing it with ACTION_CLOSE.
            if (intent.getAction() != null) {
                if (intent.getAction().equals(ACTION_CLOSE)) {
                    ExperienceTicketOptionsActivity.this.finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(receiver);
    }

    /**
     * With exactly one package there is nothing to choose: every guest gets it, the next screen
     * starts with the built parameters and this screen finishes. With zero or several packages it
     * does nothing and the choice UI is shown. It reads selectedGuests, date, hour and
     * is_degusta_box, so these must be set before it is called.
     */
    public void check_packages_to_go() {
        if (paquetes != null && paquetes.length == 1) {
            ParamsExperienceCheckout paramcheckout = new ParamsExperienceCheckout();
            paramcheckout.setDate(date);
            paramcheckout.setHour(hour);

            int idpack = paquetes[0].getId();

            ParamGuestPackage[] guest_packages = new ParamGuestPackage[selectedGuests.getMyguests().length];
            for (int h = 0; h < selectedGuests.getMyguests().length; h++) {
                ParamGuestPackage ptg = new ParamGuestPackage();
                ExperienceGuest guest = selectedGuests.getMyguests()[h];

                ptg.setId(guest.getId_guest());
                ptg.setPackage_id(idpack);
                ptg.setFirst_name(guest.getFirst_name());
                ptg.setLast_name(guest.getLast_name());
                ptg.setEmail(guest.getEmail());
                if (guest.getGuest_request() != null && !guest.getGuest_request().isEmpty()) {
                    ptg.setGuest_request(guest.getGuest_request());
                }
                guest_packages[h] = ptg;
            }

            paramcheckout.setGuest_packages(guest_packages);

            Gson gson = new Gson();
            if (is_degusta_box) {
                // Clears a stored temporary experience address before opening the address screen.
                sessionCommonPref.remove_temp_exp_address();
                Intent intent = new Intent(this, ExperienceTicketAddressActivity.class);
                intent.putExtra("id_experience", id_experience);
                intent.putExtra("json_experience", json_experience);
                intent.putExtra("json_flow_data", json_flow_data);
                intent.putExtra("json_params", gson.toJson(paramcheckout));
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, ExperienceTicketCheckoutActivity.class);
                intent.putExtra("id_experience", id_experience);
                intent.putExtra("json_experience", json_experience);
                intent.putExtra("json_flow_data", json_flow_data);
                intent.putExtra("json_params", gson.toJson(paramcheckout));
                startActivity(intent);
            }

            // Finishing removes this screen from the back stack, so going back from the next
            // screen skips it, since it offered no choice.
            finish();
        }
    }
}
