/*
 * Lets the user choose who attends an experience booking and passes that choice on to the next
 * step of the ticket flow. onCreate parses the experience and flow data from JSON extras, wires
 * the buttons and starts MisInvitadosTask to fetch the user's saved guests. That result is stored
 * in savedGuests and handed to logic_first_time, which shows either the guest lists (when a main
 * guest exists) or a form to create the main guest. The form saves through AddInvitadoTask, whose
 * success comes back as an ACTION_FIRST_GUEST broadcast to InvitadosReceiver, which also handles
 * edit, remove and close. selectedGuests is the shared selection that the click handlers,
 * refresh_selected_guests and the receiver all replace and redraw.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsAddInvitadoExperiencia;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ConfigExperiencesModel;
import com.melbenia.degusta.android.model.Experience;
import com.melbenia.degusta.android.model.ExperienceGuest;
import com.melbenia.degusta.android.model.ExperienceGuests;
import com.melbenia.degusta.android.model.FlowTicketExperienceExtraData;
import com.melbenia.degusta.android.model.ResultAddPutGuest;
import com.melbenia.degusta.android.model.User;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceTicketInvitadosActivity  extends DegustaBaseActivity {
    /**
     * Broadcast actions handled by InvitadosReceiver. Of these, this class only sends
     * ACTION_FIRST_GUEST, and it sets the package because the receiver is registered as not
     * exported.
     */
    public static final String ACTION_CLOSE = "ExperienceTicketInvitadosActivity.ACTION_CLOSE";
    public static final String ACTION_EDIT_GUEST = "ExperienceTicketInvitadosActivity.ACTION_EDIT_GUEST";
    public static final String ACTION_FIRST_GUEST = "ExperienceTicketInvitadosActivity.ACTION_FIRST_GUEST";
    public static final String ACTION_REMOVE_GUEST = "ExperienceTicketInvitadosActivity.ACTION_REMOVE_GUEST";

    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts reach this screen only
     * while it exists.
     */
    InvitadosReceiver receiver;
    LayoutInflater inflater;
    CardLoading loading;
    TextView tw_price_per_person;
    Button btn_aceptar;
    TextView btn_add;
    RelativeLayout form_normal;
    RelativeLayout form_first_time;
    Button btn_guardar_datos;
    EditText et_nombre;
    EditText et_apellido;
    EditText et_phone;
    EditText et_email;
    EditText et_alergias;
    LinearLayout ll_invitados;
    LinearLayout ll_invitados_for_add;
    SwitchCompat sc_private;
    TextView tw_private_desc;
    LinearLayout ll_private_group;


    //extras
    int id_experience;
    /**
     * json_experience is forwarded unchanged to the options screen. json_flow_data is parsed into
     * flowData and re-serialized after the private-group flag is set.
     */
    String json_experience;
    String json_flow_data;
    String date;
    String hour;

    /**
     * The current selection. It is never edited in place: each change builds a new array and
     * passes it to setMyguests, then the lists are redrawn.
     */
    ExperienceGuests selectedGuests = new ExperienceGuests();
    /**
     * Set only when MisInvitadosTask gets a 200 response. refresh_selected_guests and the
     * receiver's edit branch read it, so they rely on that fetch having finished.
     */
    ExperienceGuests savedGuests;
    FlowTicketExperienceExtraData flowData;
    Experience experience;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_ticket_invitados);
        baseCreate(savedInstanceState, "ExperienceTicketInvitadosActivity");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        setActionbarTitle("Invitados");
        alignTitleStart();
        activeDisplayBack();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_EDIT_GUEST);
        filter.addAction(ACTION_FIRST_GUEST);
        filter.addAction(ACTION_REMOVE_GUEST);
        filter.addAction(ACTION_CLOSE);
        receiver = new InvitadosReceiver();
        // Registered before the fetch starts, so the receiver is ready for any broadcast the fetch
        // path triggers. Not exported means only broadcasts from inside this app are delivered.
        ContextCompat.registerReceiver(this, receiver,
                filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        //Get extras
        Bundle bundle = getIntent().getExtras();
        // Without extras, the fields keep their defaults (0 and null). With extras, missing keys
        // become 0 or an empty string.
        if(bundle != null){
            id_experience = bundle.getInt("id_experience", 0);
            json_experience = bundle.getString("json_experience", "");
            json_flow_data = bundle.getString("json_flow_data", "");
            date = bundle.getString("date", "");
            hour = bundle.getString("hour", "");
        }

        Gson gson = new Gson();
        // Parsed only when the extra is non-empty. Later steps such as the price text, the add
        // button and the private-group check read experience and flowData, so both extras are
        // expected.
        if(json_experience != null && !json_experience.isEmpty()){
            experience = gson.fromJson(json_experience, Experience.class);
        }

        if(json_flow_data != null && !json_flow_data.isEmpty()){
            flowData = gson.fromJson(json_flow_data, FlowTicketExperienceExtraData.class);
        }

        inflater = getLayoutInflater();
        loading = findViewById(R.id.loading);
        tw_price_per_person = findViewById(R.id.tw_price_per_person);
        btn_aceptar = findViewById(R.id.btn_aceptar);
        btn_add = findViewById(R.id.btn_add);

        form_normal = findViewById(R.id.form_normal);
        form_first_time = findViewById(R.id.form_first_time);
        btn_guardar_datos = findViewById(R.id.btn_guardar_datos);
        et_nombre = findViewById(R.id.et_nombre);
        et_apellido = findViewById(R.id.et_apellido);
        et_phone = findViewById(R.id.et_phone);
        et_email = findViewById(R.id.et_email);
        et_alergias = findViewById(R.id.et_alergias);
        ll_invitados = findViewById(R.id.ll_invitados);
        ll_invitados_for_add = findViewById(R.id.ll_invitados_for_add);
        ll_private_group = findViewById(R.id.ll_private_group);
        sc_private = findViewById(R.id.sc_private);
        tw_private_desc = findViewById(R.id.tw_private_desc);


        //Load Config
        ConfigExperiencesModel.ExperienceCitie dataCity = null;
        // Looks for the config entry whose city id equals the session city, and the first match
        // wins. With no config or no match, the price line is hidden. With symbol "$" and price
        // 25, the text reads "$25 / por persona".
        if(sessionCommonPref.get_experiences_config() != null) {
            ConfigExperiencesModel.ExperienceCitie[] citiesData = sessionCommonPref.get_experiences_config().getExperience_cities();
            for (ConfigExperiencesModel.ExperienceCitie cityData : citiesData) {
                if (cityData.getId_city() == sessionCiudad.getCiudadInstance().getId()) {
                    dataCity = cityData;
                    break;
                }
            }
        }
        if(dataCity != null){
            tw_price_per_person.setText(dataCity.getCurrency_symbol()+experience.getPrice_per_person()+" / por persona");
            tw_price_per_person.setVisibility(View.VISIBLE);
        } else {
            tw_price_per_person.setVisibility(View.GONE);
        }

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two limits apply: the tickets still available for the chosen date and the
                // experience's maximum group size. The length counts every entry in the array,
                // including ones with status "baja" that are not drawn.
                if(selectedGuests.getMyguests().length < flowData.getAvailable_tickets() && selectedGuests.getMyguests().length < experience.getGroup_size_max()){
                    List listGuests = new ArrayList<>(Arrays.asList(selectedGuests.getMyguests()));
                    // The key is the current count plus one, raised above any pos_key already
                    // in use. With 2 selected, the new guest is usually "Invitado 3" with pos_key
                    // 3. id_guest 0 marks a guest not saved on the server, and pos_key lets edit
                    // and remove find it.
                    int key = selectedGuests.getMyguests().length+1;
                    // A single pass is enough because key only grows. With two selected guests
                    // whose pos_keys are 1 and 3, key starts at 3, meets 3, and becomes 4, so the
                    // new guest is "Invitado 4".
                    for(ExperienceGuest g : selectedGuests.getMyguests()){
                        if(g.getPos_key() >= key){
                            key = g.getPos_key()+1;
                        }
                    }
                    ExperienceGuest nGuest = new ExperienceGuest();
                    nGuest.setFirst_name("Invitado "+key);
                    // Status "alta" keeps the row visible, since refresh_selected_guests skips
                    // only "baja". is_main_guest 0 keeps the "(Yo)" prefix off.
                    nGuest.setIs_main_guest(0);
                    nGuest.setStatus("alta");
                    nGuest.setLast_name("");
                    nGuest.setGuest_request("");
                    nGuest.setPos_key(key);
                    nGuest.setId_guest(0);
                    nGuest.setEmail("");
                    listGuests.add(nGuest);

                    ExperienceGuest[] array = new ExperienceGuest[listGuests.size()];
                    listGuests.toArray(array);
                    selectedGuests.setMyguests(array);

                    refresh_selected_guests();
                } else {
                    // Picks the message by which limit was hit. For example, with 4 tickets left,
                    // a group maximum of 6 and 4 selected, 4 < 6, so the date-specific message is
                    // shown.
                    if(selectedGuests.getMyguests().length >= experience.getGroup_size_max()) {
                        UtilsDegusta.show_accept_msg(ExperienceTicketInvitadosActivity.this, "No hay más cupos disponibles.");
                    } else {
                        UtilsDegusta.show_accept_msg(ExperienceTicketInvitadosActivity.this, "No hay más cupos disponibles para esta fecha.");
                    }
                }
            }
        });

        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least one entry must be in the selection. Entries marked "baja" still count
                // toward this.
                if(selectedGuests != null && selectedGuests.getMyguests() != null && selectedGuests.getMyguests().length > 0){
                    // The switch state is copied into flowData before serialization, so the next
                    // screen gets the private-group choice inside json_flow_data.
                    if(sc_private.isChecked()){
                        flowData.setIs_private_group(true);
                    } else {
                        flowData.setIs_private_group(false);
                    }

                    Gson gson = new Gson();
                    Intent intent = new Intent(ExperienceTicketInvitadosActivity.this, ExperienceTicketOptionsActivity.class);
                    intent.putExtra("id_experience", id_experience);
                    intent.putExtra("json_experience", json_experience);
                    intent.putExtra("json_flow_data", gson.toJson(flowData));
                    intent.putExtra("json_selected_guests", gson.toJson(selectedGuests));
                    intent.putExtra("date", date);
                    intent.putExtra("hour", hour);
                    startActivity(intent);
                } else {
                    UtilsDegusta.show_accept_msg(ExperienceTicketInvitadosActivity.this, "Debe agregar al menos un invitado.");
                }
            }
        });

        // The private-group option is evaluated only when extra_info has entries and no tickets
        // have been sold yet, and only the first entry is read. "allowed" shows the switch
        // unchecked. "required" checks it but keeps the row hidden, so the user can't change it
        // and accepting always marks the group private. Any other value hides the row and leaves
        // it unchecked.
        if(experience.getExtra_info() != null && experience.getExtra_info().length > 0 && flowData.getSold_tickets() == 0){
            String private_group = experience.getExtra_info()[0].getPrivate_group();
            if(private_group.equalsIgnoreCase("allowed")){
                ll_private_group.setVisibility(View.VISIBLE);
            } else {
                ll_private_group.setVisibility(View.GONE);
            }

            if(private_group.equalsIgnoreCase("required")){
                sc_private.setChecked(true);
            } else {
                sc_private.setChecked(false);
            }
            tw_private_desc.setText("Se puede reservar como experiencia privada a partir de "+experience.getExtra_info()[0].getPrivate_group_min_price_formatted());
        } else {
            sc_private.setChecked(false);
            ll_private_group.setVisibility(View.GONE);
        }
        // The fetch starts last, after all listeners are set. The loading view stays until
        // onPostExecute hides it.
        new MisInvitadosTask().execute("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Rebuilds both lists from scratch from selectedGuests and savedGuests. Every add, remove and
     * edit in the selection ends by calling this.
     */
    public void refresh_selected_guests(){
        ll_invitados.removeAllViews();
        ll_invitados_for_add.removeAllViews();

        //selected guests view
        List ignore_guests_can_add = new ArrayList<>();
        if(selectedGuests.getMyguests() != null && selectedGuests.getMyguests().length > 0) {
            for (ExperienceGuest guest : selectedGuests.getMyguests()) {
                // Entries marked "baja" stay in the array but are neither drawn nor added to the
                // skip list.
                if (!guest.getStatus().equalsIgnoreCase("baja")) {
                    View row = inflater.inflate(R.layout.layout_added_invitado_exp, ll_invitados, false);
                    TextView tw_guest_name = row.findViewById(R.id.tw_guest_name);
                    TextView btn_edit = row.findViewById(R.id.btn_edit);

                    if (guest.getIs_main_guest() > 0) {
                        tw_guest_name.setText("(Yo) " + guest.getFirst_name() + " " + guest.getLast_name());
                    } else {
                        tw_guest_name.setText(guest.getFirst_name() + " " + guest.getLast_name());
                    }

                    // The guest is sent as JSON, including id_guest and pos_key. These are the
                    // fields the receiver's edit and remove branches use to find the entry again.
                    btn_edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Gson gson = new Gson();
                            Intent intent = new Intent(ExperienceTicketInvitadosActivity.this, ExperienceEditInvitadoActivity.class);
                            intent.putExtra("json_guest", gson.toJson(guest));
                            startActivity(intent);
                        }
                    });
                    ll_invitados.addView(row);

                    ignore_guests_can_add.add(guest.getId_guest());
                }
            }
        }

        //Flows for saved guests
        if(savedGuests.getMyguests() != null && savedGuests.getMyguests().length > 0){
            for(ExperienceGuest guest : savedGuests.getMyguests()){
                if(!ignore_guests_can_add.contains(guest.getId_guest())){

                    if(!guest.getStatus().equalsIgnoreCase("baja")){
                        View row = inflater.inflate(R.layout.layout_mayadd_invitado_exp, ll_invitados_for_add, false);
                        TextView tw_guest_name = row.findViewById(R.id.tw_guest_name);
                        TextView btn_add = row.findViewById(R.id.btn_add);

                        tw_guest_name.setText(guest.getFirst_name() + " " + guest.getLast_name());

                        btn_add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Applies the same two limits as the main add button, then appends
                                // the saved guest object itself rather than a copy built here.
                                if(selectedGuests.getMyguests().length < flowData.getAvailable_tickets() && selectedGuests.getMyguests().length < experience.getGroup_size_max()){
                                    //continuar
                                    List listGuests = new ArrayList<>(Arrays.asList(selectedGuests.getMyguests()));
                                    listGuests.add(guest);
                                    ExperienceGuest[] array = new ExperienceGuest[listGuests.size()];
                                    listGuests.toArray(array);
                                    selectedGuests.setMyguests(array);

                                    refresh_selected_guests();
                                } else {
                                    if(selectedGuests.getMyguests().length >= experience.getGroup_size_max()) {
                                        UtilsDegusta.show_accept_msg(ExperienceTicketInvitadosActivity.this, "No hay más cupos disponibles.");
                                    } else {
                                        UtilsDegusta.show_accept_msg(ExperienceTicketInvitadosActivity.this, "No hay más cupos disponibles para esta fecha.");
                                    }
                                }
                            }
                        });

                        ll_invitados_for_add.addView(row);
                    }

                }
            }
        }
    }

    /**
     * Chooses between the first-time form and the normal lists from the fetched guests. A main
     * guest is any entry with is_main_guest > 0, whatever its status. Null, a null array or an
     * empty array all lead to the form.
     */
    public void logic_first_time(ExperienceGuests myGuest){
        boolean has_main_guest = false;
        if(myGuest == null || myGuest.getMyguests() == null || myGuest.getMyguests().length <= 0){

            form_normal.setVisibility(View.GONE);
            form_first_time.setVisibility(View.VISIBLE);

        } else {
            for(ExperienceGuest guest : myGuest.getMyguests()){
                if(guest.getIs_main_guest() > 0) {
                    has_main_guest = true;
                    break;
                }
            }

            if(has_main_guest){
                form_normal.setVisibility(View.VISIBLE);
                form_first_time.setVisibility(View.GONE);
            } else {
                form_normal.setVisibility(View.GONE);
                form_first_time.setVisibility(View.VISIBLE);
            }
        }

        // With a main guest, both lists are built here directly instead of through
        // refresh_selected_guests, because the selection is being reset at the same time.
        if(has_main_guest){
            //build layouts

            //selected guests view
            ll_invitados.removeAllViews();
            ll_invitados_for_add.removeAllViews();
            if(myGuest.getMyguests() != null && myGuest.getMyguests().length > 0) {
                for (ExperienceGuest guest : myGuest.getMyguests()) {
                    if(!guest.getStatus().equalsIgnoreCase("baja")){
                        if (guest.getIs_main_guest() > 0) {
                            //this is main guest
                            View row = inflater.inflate(R.layout.layout_added_invitado_exp, ll_invitados, false);
                            TextView tw_guest_name = row.findViewById(R.id.tw_guest_name);
                            TextView btn_edit = row.findViewById(R.id.btn_edit);
                            tw_guest_name.setText("(Yo) " + guest.getFirst_name() + " " + guest.getLast_name());

                            btn_edit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Gson gson = new Gson();
                                    Intent intent = new Intent(ExperienceTicketInvitadosActivity.this, ExperienceEditInvitadoActivity.class);
                                    intent.putExtra("json_guest", gson.toJson(guest));
                                    startActivity(intent);
                                }
                            });
                            // Replaces the whole selection with this one guest. If several main
                            // guests were returned, each gets a row but only the last one stays
                            // selected.
                            ExperienceGuest[] array = new ExperienceGuest[1];
                            array[0] = guest;
                            selectedGuests.setMyguests(array);
                            ll_invitados.addView(row);
                        } else {
                            //show for add
                            View row = inflater.inflate(R.layout.layout_mayadd_invitado_exp, ll_invitados_for_add, false);
                            TextView tw_guest_name = row.findViewById(R.id.tw_guest_name);
                            TextView btn_add = row.findViewById(R.id.btn_add);
                            tw_guest_name.setText(guest.getFirst_name()+ " " + guest.getLast_name());

                            btn_add.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(selectedGuests.getMyguests().length < flowData.getAvailable_tickets() && selectedGuests.getMyguests().length < experience.getGroup_size_max()){
                                        //continuar
                                        List listGuests = new ArrayList<>(Arrays.asList(selectedGuests.getMyguests()));
                                        listGuests.add(guest);
                                        ExperienceGuest[] array = new ExperienceGuest[listGuests.size()];
                                        listGuests.toArray(array);
                                        selectedGuests.setMyguests(array);

                                        refresh_selected_guests();
                                    } else {
                                        if(selectedGuests.getMyguests().length >= experience.getGroup_size_max()) {
                                            UtilsDegusta.show_accept_msg(ExperienceTicketInvitadosActivity.this, "No hay más cupos disponibles.");
                                        } else {
                                            UtilsDegusta.show_accept_msg(ExperienceTicketInvitadosActivity.this, "No hay más cupos disponibles para esta fecha.");
                                        }
                                    }
                                }
                            });
                            ll_invitados_for_add.addView(row);
                        }
                    }
                }
            }
        } else {
            //build main guest form
            init_session();
            User.UserData u = getSessionDg().getUserInstance().getUser_data();
            // Prefills the form from the session user's data. Phone and requests start as they are
            // in the layout.
            et_nombre.setText(u.getFirst_name());
            et_apellido.setText(u.getLast_name());
            et_email.setText(u.getEmail());

            btn_guardar_datos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String name = et_nombre.getText().toString();
                    String lastname = et_apellido.getText().toString();
                    String email = et_email.getText().toString();
                    String request = et_alergias.getText().toString();
                    String phone = et_phone.getText().toString();

                    // Name, email and phone are required. Last name and requests are optional and
                    // only set when non-empty.
                    if(!name.isEmpty() && !email.isEmpty() && !phone.isEmpty()){
                        //submit guest
                        ParamsAddInvitadoExperiencia params = new ParamsAddInvitadoExperiencia();
                        params.setPhone(phone);
                        params.setFirst_name(name);
                        if(!lastname.isEmpty()){
                            params.setLast_name(lastname);
                        }
                        params.setEmail(email);
                        if(!request.isEmpty()){
                            params.setGuest_request(request);
                        }
                        params.setSave_guest(1);

                        //enviar
                        new AddInvitadoTask(params).execute("");
                    } else {
                        UtilsDegusta.show_accept_msg(ExperienceTicketInvitadosActivity.this, "Debes escribir un nombre,email y teléfono");
                    }
                }
            });
        }
    }

    /**
     * Fetches the user's saved guests once, from onCreate. Network work runs in doInBackground and
     * the UI updates in onPostExecute.
     */
    public class MisInvitadosTask extends AsyncTask<String, Integer,String> {
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            JSONObject json_response = null;
            // If actual_activity is null or the API returns nothing, the result is null.
            // onPostExecute then only hides the loading view, which leaves savedGuests null and
            // neither form shown by this code.
            if (actual_activity != null) {
                apiRequest = new ApiDegustaPrivate(ExperienceTicketInvitadosActivity.this);
                json_response = apiRequest.get_my_guest_experiences();
                if (json_response != null) {
                    return json_response.toString();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String r_my_guest) {
            super.onPostExecute(r_my_guest);
            loading.setVisibility(View.GONE);
            if (r_my_guest != null) {
                Log.v("r_my_guest", r_my_guest);
                // On any other request code nothing beyond hiding the loading view happens. A 200
                // response is parsed, stored as savedGuests and passed to logic_first_time, in
                // that order.
                if (apiRequest.getRequest_code() == 200) {
                    ExperienceGuests myguest = gson.fromJson(r_my_guest, ExperienceGuests.class);
                    savedGuests = myguest;
                    logic_first_time(myguest);
                }
            }
        }
    }

    /**
     * Task para guardar invitado
     */
    public class AddInvitadoTask extends AsyncTask<String, Integer,String> {
        /**
         * Holds the form values. They are serialized with Gson into the request body.
         */
        ParamsAddInvitadoExperiencia params;
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();

        public AddInvitadoTask(ParamsAddInvitadoExperiencia params){
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown here and hidden at the start of onPostExecute on every path,
            // including failures.
            UtilsDegusta.show_loading_dialog(ExperienceTicketInvitadosActivity.this, "Guardando..");
        }

        @Override
        protected String doInBackground(String... strings) {
            JSONObject json_response = null;
            if (actual_activity != null) {
                apiRequest = new ApiDegustaPrivate(ExperienceTicketInvitadosActivity.this);
                try {
                    // Converts the params to a JSONObject by serializing them with Gson and
                    // parsing the result. If parsing throws, the response stays null and the task
                    // returns null.
                    json_response = apiRequest.save_guest(new JSONObject(gson.toJson(params)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (json_response != null) {
                    return json_response.toString();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String r_saved_guest) {
            super.onPostExecute(r_saved_guest);
            UtilsDegusta.hide_loading_dialog();
            if (r_saved_guest != null) {
                Log.v("r_save_guest", r_saved_guest);
                if (apiRequest.getRequest_code() == 200) {
                    ResultAddPutGuest guest = gson.fromJson(r_saved_guest, ResultAddPutGuest.class);
                    // Only a status of "ok", compared without case, leads on. The whole result is
                    // re-serialized and broadcast, and the package is set so the non-exported
                    // receiver accepts it.
                    if(guest != null && guest.getStatus() != null && guest.getStatus().equalsIgnoreCase("ok")){
                        Intent intent = new Intent(ACTION_FIRST_GUEST);
                        intent.putExtra("json_result_guests", gson.toJson(guest));
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }
                }
            }
        }
    }

    // Recibir los broadcasts
    class InvitadosReceiver extends BroadcastReceiver {
        /**
         * Each action is tested on its own. One intent triggers only the branch whose action it
         * carries.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Gson gson = new Gson();
            if (intent.getAction() != null && intent.getAction().equals(ACTION_CLOSE)) {
                //Close Activity
                finish();
            }

            if (intent.getAction() != null && intent.getAction().equals(ACTION_REMOVE_GUEST)) {
                //remover invitado seleccionado
                if(intent.getExtras() != null){
                    String json_guest_to_remove = intent.getExtras().getString("json_guest_removed", "");
                    if(json_guest_to_remove != null && !json_guest_to_remove.isEmpty()){
                        ExperienceGuest guestToRemove = gson.fromJson(json_guest_to_remove, ExperienceGuest.class);
                        // A CopyOnWriteArrayList lets entries be removed inside the for-each,
                        // because its iterator walks a snapshot and throws no
                        // concurrent-modification error.
                        List guestsList = new CopyOnWriteArrayList<>(Arrays.asList(selectedGuests.getMyguests()));
                        Log.v("id_guest", guestToRemove.getId_guest()+"");
                        Log.v("id_guest_pos_key", guestToRemove.getPos_key()+"");

                        for(Object iObjectGuest: guestsList){
                            ExperienceGuest giGuest = (ExperienceGuest) iObjectGuest;
                            // Match rule shared with the edit branch. A guest with a server id and
                            // pos_key 0 is matched by id_guest, and any other guest by pos_key.
                            // For example, placeholder "Invitado 3" (id 0, pos_key 3) matches by
                            // pos_key 3, and saved guest id 42 with pos_key 0 matches by id 42.
                            // Every entry that matches is removed.
                            if(guestToRemove.getId_guest() > 0 && guestToRemove.getPos_key() == 0){
                                if(giGuest.getId_guest() == guestToRemove.getId_guest()){
                                    guestsList.remove(iObjectGuest);
                                }
                            } else {
                                if(giGuest.getPos_key() == guestToRemove.getPos_key()){
                                    guestsList.remove(iObjectGuest);
                                }
                            }


                        }

                        ExperienceGuest[] array = new ExperienceGuest[guestsList.size()];
                        guestsList.toArray(array);
                        selectedGuests.setMyguests(array);

                        refresh_selected_guests();
                    }
                }
            }

            if (intent.getAction() != null && intent.getAction().equals(ACTION_EDIT_GUEST)) {
                //editar invitado seleccionado
                if(intent.getExtras() != null){
                    String json_guest_updated = intent.getExtras().getString("json_guest_updated", "");
                    String json_result_guests = intent.getExtras().getString("json_result_guests", "");
                    if(json_guest_updated != null && !json_guest_updated.isEmpty()){
                        ExperienceGuest guestUpdated = gson.fromJson(json_guest_updated, ExperienceGuest.class);

                        // The new array has the same size and order. Matching entries (same rule
                        // as removal) are swapped for the updated guest, and all others are copied
                        // as they are.
                        ExperienceGuest[] newList = new ExperienceGuest[selectedGuests.getMyguests().length];
                        int i = 0;
                        for(ExperienceGuest giGuest: selectedGuests.getMyguests()){
                            newList[i] = giGuest;
                            if(guestUpdated.getId_guest() > 0 && guestUpdated.getPos_key() == 0) {
                                if (giGuest.getId_guest() == guestUpdated.getId_guest()) {
                                    newList[i] = guestUpdated;
                                }
                            } else {
                                if (giGuest.getPos_key() == guestUpdated.getPos_key()) {
                                    newList[i] = guestUpdated;
                                }
                            }
                            i++;
                        }
                        selectedGuests.setMyguests(newList);

                        refresh_selected_guests();
                    }
                    // Updates savedGuests from the server result, so the offer list shows the
                    // edited data. Only the first returned guest is used: it replaces each saved
                    // entry with the same id_guest, or is appended when none matches.
                    if(json_result_guests != null && !json_result_guests.isEmpty()){
                        //id_guest editado
                        ResultAddPutGuest resultStatus = gson.fromJson(json_result_guests, ResultAddPutGuest.class);

                        List guestsSavedList = new CopyOnWriteArrayList<>(Arrays.asList(savedGuests.getMyguests()));

                        if(resultStatus.getMyguests() != null && resultStatus.getMyguests().length > 0){
                            boolean exist = false;
                            // i tracks the position in savedGuests. This works as an index into
                            // guestsSavedList because the list was copied from that same array in
                            // the same order.
                            int i = 0;
                            for(ExperienceGuest gitter: savedGuests.getMyguests()){
                                if(gitter.getId_guest() == resultStatus.getMyguests()[0].getId_guest()){
                                    guestsSavedList.set(i, resultStatus.getMyguests()[0]);
                                    exist = true;
                                }
                                i++;
                            }
                            if(!exist){
                                guestsSavedList.add(resultStatus.getMyguests()[0]);
                            }
                        }

                        ExperienceGuest[] array = new ExperienceGuest[guestsSavedList.size()];
                        guestsSavedList.toArray(array);
                        savedGuests.setMyguests(array);
                    }
                }
            }

            // Handles a main guest just created by AddInvitadoTask. It redraws only the selected
            // list, leaves the offer list and savedGuests as they were, and switches from the form
            // to the normal layout.
            if (intent.getAction() != null && intent.getAction().equals(ACTION_FIRST_GUEST)) {
                if(intent.getExtras() != null){
                    String json_result_guests = intent.getExtras().getString("json_result_guests", "");
                    if(!json_result_guests.isEmpty()){
                        ResultAddPutGuest resultStatus = gson.fromJson(json_result_guests, ResultAddPutGuest.class);
                        ll_invitados.removeAllViews();
                        if(resultStatus.getMyguests() != null && resultStatus.getMyguests().length > 0){
                            for(ExperienceGuest guest: resultStatus.getMyguests()){
                                View row = inflater.inflate(R.layout.layout_added_invitado_exp, ll_invitados, false);
                                TextView tw_guest_name = row.findViewById(R.id.tw_guest_name);
                                TextView btn_edit = row.findViewById(R.id.btn_edit);

                                if (guest.getIs_main_guest() > 0) {
                                    tw_guest_name.setText("(Yo) " + guest.getFirst_name() + " " + guest.getLast_name());
                                } else {
                                    tw_guest_name.setText(guest.getFirst_name() + " " + guest.getLast_name());
                                }

                                btn_edit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Gson gson = new Gson();
                                        Intent intent = new Intent(ExperienceTicketInvitadosActivity.this, ExperienceEditInvitadoActivity.class);
                                        intent.putExtra("json_guest", gson.toJson(guest));
                                        startActivity(intent);
                                    }
                                });

                                // The selection is reset to one guest on each pass, so with
                                // several returned guests the last one is selected, although every
                                // one gets a row.
                                ExperienceGuest[] array = new ExperienceGuest[1];
                                array[0] = guest;
                                selectedGuests.setMyguests(array);

                                ll_invitados.addView(row);
                            }
                        }
                        form_first_time.setVisibility(View.GONE);
                        form_normal.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
