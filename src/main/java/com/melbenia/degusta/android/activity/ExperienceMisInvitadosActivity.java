/*
 * Shows the signed-in user's saved guests for experiences and keeps that list in step with guest
 * changes broadcast by other screens. On start it registers a non-exported broadcast receiver and
 * runs MisInvitadosTask, whose JSON reply is parsed into ExperienceGuests and passed to
 * populate_invitados. That method stores the list in experienceGuests. If any guest is flagged as
 * the main guest, it draws one row per active guest; otherwise it shows a form prefilled from the
 * session user, whose save button runs AddInvitadoTask, which reloads the list on an "ok" reply.
 * The receiver patches experienceGuests from JSON extras for the edit and remove actions and
 * redraws it through populate_invitados.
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

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsAddInvitadoExperiencia;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ExperienceGuest;
import com.melbenia.degusta.android.model.ExperienceGuests;
import com.melbenia.degusta.android.model.ResultAddPutGuest;
import com.melbenia.degusta.android.model.User;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceMisInvitadosActivity extends DegustaBaseActivity{

    /**
     * Broadcast action this screen listens for to merge an edited or newly saved guest, read from
     * the json_guest_updated or json_result_guests extras.
     */
    public static final String ACTION_EDIT_GUEST = "ExperienceMisInvitadosActivity.ACTION_EDIT_GUEST";
    /**
     * Broadcast action for dropping a guest, read from the json_guest_removed extra.
     */
    public static final String ACTION_REMOVE_GUEST = "ExperienceMisInvitadosActivity.ACTION_REMOVE_GUEST";
    LinearLayout ll_invitados;
    EditText et_nombre,et_apellido,et_email, et_alergias;
    CardLoading loading;
    RelativeLayout main_view,form_first_time;
    TextView btn_add;
    Button btn_guardar_datos;
    /**
     * Last list passed to populate_invitados; the receiver rebuilds its myguests array from this
     * field, so it has to be set before a broadcast is handled.
     */
    ExperienceGuests experienceGuests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_mis_invitados);
        baseCreate(savedInstanceState,"ExperienceMisInvitadosActivity");

        if(getSupportActionBar()!=null){
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Invitados guardados");
        alignTitleStart();
        activeDisplayBack();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ExperienceMisInvitadosActivity.ACTION_EDIT_GUEST);
        filter.addAction(ExperienceMisInvitadosActivity.ACTION_REMOVE_GUEST);
        receiver =  new InvitadosReceiver();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app; the registration
        // is undone in onDestroy.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        loading = findViewById(R.id.loading);
        main_view = findViewById(R.id.main_view);
        ll_invitados = findViewById(R.id.ll_invitados);
        btn_add = findViewById(R.id.btn_add);

        form_first_time = findViewById(R.id.form_first_time);
        btn_guardar_datos = findViewById(R.id.btn_guardar_datos);
        et_nombre = findViewById(R.id.et_nombre);
        et_apellido = findViewById(R.id.et_apellido);
        et_email = findViewById(R.id.et_email);
        et_alergias = findViewById(R.id.et_alergias);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the edit screen without a json_guest extra, unlike the per-row edit
                // buttons, which pass the row's guest.
                Intent intent = new Intent(ExperienceMisInvitadosActivity.this, ExperienceMisInvitadosEditActivity.class);
                startActivity(intent);
            }
        });

        // The list or the first-time form is shown only once the task's onPostExecute calls
        // populate_invitados with a 200 reply.
        new MisInvitadosTask().execute("");
    }

    InvitadosReceiver receiver;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(receiver);
    }

    /**
     * Redraws the whole screen from a guest list and keeps it as the current list; it is called
     * both after a fetch and after each broadcast-driven change.
     */
    public void populate_invitados(ExperienceGuests experience_guests){
        experienceGuests = experience_guests;
        LayoutInflater inflater = getLayoutInflater();
        // Set when at least one guest has is_main_guest above zero; a null holder, null array or
        // empty array leaves it false and selects the first-time form.
        boolean is_main_guest=false;
        if(experience_guests!=null){
            if(experience_guests.getMyguests()!=null){
                if(experience_guests.getMyguests().length>0){
                    for(final ExperienceGuest guest_aux:experience_guests.getMyguests()){
                        if(guest_aux.getIs_main_guest()>0){
                            is_main_guest=true;
                        }
                    }
                }
            }
        }
        if(is_main_guest){
            // Old rows are cleared first because every call rebuilds the full list from scratch.
            ll_invitados.removeAllViews();
            if(experience_guests!=null){
                if(experience_guests.getMyguests()!=null){
                    if(experience_guests.getMyguests().length>0){
                        for(final ExperienceGuest guest:experience_guests.getMyguests()){

                            // Guests whose status is "baja" in any letter case stay in the data
                            // but get no row.
                            if(!guest.getStatus().equalsIgnoreCase("baja")) {


                                View v = inflater.inflate(R.layout.layout_added_invitado_exp, ll_invitados, false);

                                TextView tw_guest_name = (TextView) v.findViewById(R.id.tw_guest_name);
                                TextView btn_edit = (TextView) v.findViewById(R.id.btn_edit);

                                // The main guest gets a "(Yo) " prefix; for example, first name A
                                // and last name B render as "(Yo) A B", and other guests as "A B".
                                if (guest.getIs_main_guest() > 0) {
                                    tw_guest_name.setText("(Yo) " + guest.getFirst_name() + " " + guest.getLast_name());
                                } else {
                                    tw_guest_name.setText(guest.getFirst_name() + " " + guest.getLast_name());
                                }

                                btn_edit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Gson gson = new Gson();
                                        Intent intent = new Intent(ExperienceMisInvitadosActivity.this, ExperienceMisInvitadosEditActivity.class);
                                        // Each listener captures its own row's guest and
                                        // serializes it whole with Gson, so the edit screen
                                        // receives that guest as JSON in json_guest.
                                        intent.putExtra("json_guest", gson.toJson(guest));
                                        startActivity(intent);
                                    }
                                });

                                ll_invitados.addView(v);
                            }
                        }
                    }
                }
            }
            main_view.setVisibility(View.VISIBLE);
            form_first_time.setVisibility(View.GONE);
        }else{
            main_view.setVisibility(View.GONE);
            form_first_time.setVisibility(View.VISIBLE);

            //Autorellenar con los datos del usuario
            init_session();

            // init_session runs first so the session user is available; name, last name and email
            // are prefilled, while the allergies field keeps whatever it holds.
            User.UserData user_data = getSessionDg().getUserInstance().getUser_data();
            et_nombre.setText(user_data.getFirst_name());
            et_apellido.setText(user_data.getLast_name());
            et_email.setText(user_data.getEmail());

            //Agragar a invitados guardados
            btn_guardar_datos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String nombre = et_nombre.getText().toString();
                    String apellido = et_apellido.getText().toString();
                    String email = et_email.getText().toString();
                    String alergias = et_alergias.getText().toString();

                    // Only first name and email are required; an empty last name or allergies text
                    // is left unset on the params rather than sent as an empty string.
                    if(!nombre.isEmpty() && !email.isEmpty()){
                        //Invitado completo, listo para guardar

                        ParamsAddInvitadoExperiencia paramsAddInvitadoExperiencia = new ParamsAddInvitadoExperiencia();
                        paramsAddInvitadoExperiencia.setFirst_name(nombre);
                        if(!apellido.isEmpty()){
                            paramsAddInvitadoExperiencia.setLast_name(apellido);
                        }
                        paramsAddInvitadoExperiencia.setEmail(email);
                        if(!alergias.isEmpty()){
                            paramsAddInvitadoExperiencia.setGuest_request(alergias);
                        }
                        paramsAddInvitadoExperiencia.setSave_guest(1);

                        new AddInvitadoTask(paramsAddInvitadoExperiencia).execute("");

                    }else{
                        UtilsDegusta.show_accept_msg(ExperienceMisInvitadosActivity.this,"Debes escribir un nombre y email");
                    }


                }
            });
        }
    }

    /**
     * Applies guest changes broadcast by other screens to experienceGuests and redraws. Both edit
     * blocks can run for one intent, and the second one works on the array left by the first.
     */
    class InvitadosReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            Gson gson = new Gson();
            if(intent.getAction()!=null){
                if(intent.getAction().equals(ExperienceMisInvitadosActivity.ACTION_EDIT_GUEST)){
                    if(intent.getExtras()!=null){
                        // Missing extras default to "", which the isEmpty checks below treat as
                        // absent.
                        String json_guest_updated = intent.getExtras().getString("json_guest_updated","");
                        String json_result_guests = intent.getExtras().getString("json_result_guests","");
                        if(json_guest_updated!=null && !json_guest_updated.isEmpty()){
                            ExperienceGuest experienceGuest = gson.fromJson(json_guest_updated,ExperienceGuest.class);
                            // The copy has the same length because an update only replaces entries
                            // and never adds or removes one.
                            ExperienceGuest[] myguests = new ExperienceGuest[experienceGuests.getMyguests().length];

                            //Actualizar la lista de invitados con el actualizado
                            int count_add=0;
                            for(ExperienceGuest guest:experienceGuests.getMyguests()){
                                myguests[count_add]=guest;
                                // Guests with a positive id and pos_key 0 are matched by id; all
                                // others are matched by pos_key. For example, an update with id 7
                                // and pos_key 0 replaces the entry with id 7, while one with id 0
                                // and pos_key 3 replaces the entry with pos_key 3. Every matching
                                // entry is replaced, not only the first.
                                if(experienceGuest.getId_guest()>0 && experienceGuest.getPos_key()==0) {
                                    if (guest.getId_guest() == experienceGuest.getId_guest()) {
                                        myguests[count_add] = experienceGuest;
                                    }
                                }else{
                                    if (guest.getPos_key() == experienceGuest.getPos_key()) {
                                        myguests[count_add] = experienceGuest;
                                    }
                                }
                                count_add++;
                            }
                            experienceGuests.setMyguests(myguests);
                            populate_invitados(experienceGuests);
                        }
                        if(json_result_guests!=null && !json_result_guests.isEmpty()){
                            // Only the first guest in the server result is merged. It replaces
                            // each entry with the same id, or is appended when none matches; a
                            // null or empty result array leaves the list unchanged but it is still
                            // redrawn.
                            ResultAddPutGuest resultAddPutGuest = gson.fromJson(json_result_guests,ResultAddPutGuest.class);
                            // A list is used here because the merged result can be one entry
                            // longer than the current array.
                            CopyOnWriteArrayList<ExperienceGuest> experienceGuestList = new CopyOnWriteArrayList<>(Arrays.asList(experienceGuests.getMyguests()));


                            //Actualizar la lista de invitados con el actualizado
                            boolean is_found=false;
                            if(resultAddPutGuest.getMyguests()!=null) {
                                if (resultAddPutGuest.getMyguests().length > 0) {
                                    int count_guest = 0;
                                    for (ExperienceGuest guest : experienceGuests.getMyguests()) {
                                        if (guest.getId_guest() == resultAddPutGuest.getMyguests()[0].getId_guest()) {
                                            // count_guest walks the original array, and the list
                                            // is a copy of it with nothing added yet, so the index
                                            // points at the same guest in both.
                                            experienceGuestList.set(count_guest, resultAddPutGuest.getMyguests()[0]);
                                            is_found=true;
                                        }
                                        count_guest++;
                                    }
                                    if(!is_found){
                                        experienceGuestList.add(resultAddPutGuest.getMyguests()[0]);
                                    }
                                }
                            }
                            ExperienceGuest[] myguests = new ExperienceGuest[experienceGuestList.size()];
                            experienceGuestList.toArray(myguests);

                            experienceGuests.setMyguests(myguests);
                            populate_invitados(experienceGuests);
                        }
                    }
                }
            }
            if(intent.getAction()!=null){
                if(intent.getAction().equals(ExperienceMisInvitadosActivity.ACTION_REMOVE_GUEST)){
                    if(intent.getExtras()!=null){
                        String json_guest_removed = intent.getExtras().getString("json_guest_removed","");
                        if(json_guest_removed!=null && !json_guest_removed.isEmpty()){
                            ExperienceGuest experienceGuest = gson.fromJson(json_guest_removed,ExperienceGuest.class);
                            // CopyOnWriteArrayList iterators walk a snapshot, so removing from the
                            // list inside the for-each below does not throw
                            // ConcurrentModificationException.
                            CopyOnWriteArrayList<ExperienceGuest> experienceGuestList = new CopyOnWriteArrayList<>(Arrays.asList(experienceGuests.getMyguests()));

                            Log.v("id_guest", experienceGuest.getId_guest()+"");
                            Log.v("id_guest_pos_key", experienceGuest.getPos_key()+"");

                            //Removemos el invitado
                            boolean is_remove=false;
                            if(experienceGuestList!=null) {
                                if (experienceGuestList.size() > 0) {
                                    for (ExperienceGuest guest : experienceGuestList) {
                                        // Reset for each guest so only entries whose id equals a
                                        // positive removed id are dropped. A removed guest with id
                                        // 0 or less removes nothing, though the list is still
                                        // redrawn.
                                        is_remove=false;
                                        if(experienceGuest.getId_guest()>0) {
                                            if(guest.getId_guest() == experienceGuest.getId_guest() ) {
                                                is_remove = true;
                                            }
                                        }

                                        if(is_remove) {
                                            experienceGuestList.remove(guest);
                                        }
                                    }
                                }
                            }
                            ExperienceGuest[] myguests = new ExperienceGuest[experienceGuestList.size()];
                            experienceGuestList.toArray(myguests);

                            experienceGuests.setMyguests(myguests);
                            populate_invitados(experienceGuests);
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves one guest entered in the first-time form, showing a "Guardando.." dialog while it runs
     * and reloading the guest list on success.
     */
    public class AddInvitadoTask extends AsyncTask<String, Integer, String>
    {

        ApiDegustaPrivate apiRequest;
        Gson gson;
        ParamsAddInvitadoExperiencia params;

        public AddInvitadoTask(ParamsAddInvitadoExperiencia params_add_guest)
        {
            gson = new Gson();
            params = params_add_guest;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(ExperienceMisInvitadosActivity.this,"Guardando..");
        }

        protected String doInBackground(String... arg) {

            if (actual_activity != null) {

                apiRequest = new ApiDegustaPrivate(ExperienceMisInvitadosActivity.this);
                JSONObject result;
                try {
                    // The params go through Gson to JSON text and back into a JSONObject for
                    // save_guest; a JSONException is printed and the method falls through to null.
                    result = apiRequest.save_guest(new JSONObject(gson.toJson(params)));
                    if(result!=null){
                        return result.toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Null means no request was made, the conversion failed, or save_guest returned null;
            // onPostExecute then only hides the dialog.
            return null;
        }

        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
            // The dialog is hidden on every outcome, including failures, before the reply is
            // checked.
            UtilsDegusta.hide_loading_dialog();
            if (r != null) {
                Log.v("r_save_guest",r);
                // r is non-null only when doInBackground created apiRequest, so reading its
                // request code here follows a completed call. Only a 200 code with status "ok" in
                // any letter case triggers the reload.
                if(apiRequest.getRequest_code()==200){
                    ResultAddPutGuest result = gson.fromJson(r,ResultAddPutGuest.class);
                    if(result!=null){
                        if(result.getStatus()!=null){
                            if(result.getStatus().equalsIgnoreCase("ok")){
                                // Shows the loading card that MisInvitadosTask hides in its
                                // onPostExecute, then refetches so the screen is rebuilt from the
                                // server's list.
                                loading.setVisibility(View.VISIBLE);
                                new MisInvitadosTask().execute("");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the user's saved guests through get_my_guest_experiences and hands the parsed result
     * to populate_invitados.
     */
    public class MisInvitadosTask extends AsyncTask<String, Integer, String>
    {

        ApiDegustaPrivate apiRequest;
        Gson gson;

        public MisInvitadosTask()
        {
            gson = new Gson();
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        protected String doInBackground(String... arg) {

            // actual_activity must be non-null for the request to run; otherwise null is returned
            // and nothing is redrawn.
            if (actual_activity != null) {

                apiRequest = new ApiDegustaPrivate(ExperienceMisInvitadosActivity.this);
                JSONObject result = apiRequest.get_my_guest_experiences();
                if(result!=null){
                    return result.toString();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
            // The loading card is hidden whatever the outcome; on a null or non-200 reply the
            // screen keeps its current content.
            loading.setVisibility(View.GONE);
            if (r != null) {
                Log.v("r_my_guest",r);
                if(apiRequest.getRequest_code()==200){
                    // The raw reply is mapped straight onto ExperienceGuests with Gson before
                    // redrawing.
                    ExperienceGuests experience_guests = gson.fromJson(r,ExperienceGuests.class);
                    populate_invitados(experience_guests);
                }
            }
        }
    }
}
