/*
 * Collects a host's proposal for an experience and passes it, as JSON, to the confirmation screen.
 * The user picks one of four themes from radio tiles, chooses a city (the session city by default,
 * or one picked in a dialog) and fills in text fields. One ParamsExperienceSerAnfi object is
 * created in onCreate and filled step by step: the theme listener writes the theme, and the Next
 * button writes the city and the text fields. On Next the fields are checked, then the object is
 * serialized and sent to ExperienceSerAnfiConfirmActivity. A broadcast receiver, registered while
 * the activity lives, lets other screens close this form by sending ACTION_CLOSE.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ParamsExperienceSerAnfi;
import com.melbenia.degusta.android.dialogFragment.ChooseCityDialog;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.gson.Gson;

import worker8.com.github.radiogroupplus.RadioGroupPlus;

/**
 * The screen's state lives in fields so the anonymous listeners set up in onCreate can read and
 * change it after onCreate returns.
 */
public class ExperienceSerAnfiFormActivity extends DegustaBaseActivity {

    /************************************************
     //Las variables globales para usar en los métodos
     ************************************************/

    public static final String ACTION_CLOSE = "ExperienceSerAnfiFormActivity.ACTION_CLOSE";
    /**
     * Kept as a field so onDestroy unregisters the same instance that onCreate registered.
     */
    CloseReceiver receiver;

    /**
     * Clickable tiles that wrap each radio button, so a tap anywhere on a tile selects that theme.
     */
    LinearLayout holder_rb_degustaciones;
    LinearLayout holder_rb_tours;
    LinearLayout holder_rb_cursos;
    LinearLayout holder_rb_otras;

    /**
     * Icons inside the tiles. They are tinted azul_chillon2 when their theme is selected and
     * text_gray otherwise.
     */
    ImageView iw_rb_degustaciones;
    ImageView iw_rb_tours;
    ImageView iw_rb_cursos;
    ImageView iw_rb_otras;

    RadioButton rb_degustaciones;
    RadioButton rb_tours;
    RadioButton rb_cursos;
    RadioButton rb_otras;

    Button btn_next;

    RadioGroupPlus radio_group_holder;

    TextView tw_name_city;

    EditText et_anfi_name;
    EditText et_restaurant_description;
    EditText et_experience_name;
    EditText et_experience_description;
    EditText et_attachment;
    EditText et_email;
    EditText et_phone;

    /**
     * Read from the launching intent's extras. It stays null if the intent had no extras at all,
     * and that null then goes into the params.
     */
    String host_type;

    /**
     * The city sent as id_city. It stays at the int default 0, and name_ciudad_anfi stays null,
     * until the session city or update_city sets them.
     */
    int id_ciudad_anfi;
    String name_ciudad_anfi;

    /**
     * Created once per activity and changed on every Next tap. Values from an earlier tap remain
     * unless overwritten, which is why the attachment is reset explicitly below.
     */
    ParamsExperienceSerAnfi paramsExperienceSerAnfi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_experience_ser_anfi_form);

        baseCreate(savedInstanceState, "ExperienceSerAnfiFormActivity");

        //Start: BarTitle
        if (getSupportActionBar() != null) getSupportActionBar().setTitle("");
        setActionbarTitle("");
        alignTitleStart();
        activeDisplayBack();
        //Finish: BarTitle

        //Start: Signal to Close Activity
        IntentFilter i = new IntentFilter();
        i.addAction(ACTION_CLOSE);
        receiver = new CloseReceiver();
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering broadcasts to this receiver, so
        // only this app can trigger the close.
        ContextCompat.registerReceiver(this, receiver, i, ContextCompat.RECEIVER_NOT_EXPORTED);
        //Finish: Signal to Close Activity

        //Start: Bundle incomming data (typically extras)
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The "" default applies only when the key is absent. A key stored with a null value
            // still yields null.
            host_type  = extras.getString("host_type", "");
        }
        //Finish: Bundle incomming data (typically extras)

        //Start: Define Components

        holder_rb_degustaciones = findViewById(R.id.holder_rb_degustaciones);
        holder_rb_tours = findViewById(R.id.holder_rb_tours);
        holder_rb_cursos = findViewById(R.id.holder_rb_cursos);
        holder_rb_otras = findViewById(R.id.holder_rb_otras);

        iw_rb_degustaciones = findViewById(R.id.iw_rb_degustaciones);
        iw_rb_tours = findViewById(R.id.iw_rb_tours);
        iw_rb_cursos = findViewById(R.id.iw_rb_cursos);
        iw_rb_otras = findViewById(R.id.iw_rb_otras);

        rb_degustaciones = findViewById(R.id.rb_degustaciones);
        rb_tours = findViewById(R.id.rb_tours);
        rb_cursos = findViewById(R.id.rb_cursos);
        rb_otras = findViewById(R.id.rb_otras);

        btn_next = findViewById(R.id.btn_next);
        radio_group_holder = findViewById(R.id.radio_group_holder);
        tw_name_city = findViewById(R.id.tw_name_city);

        et_anfi_name = findViewById(R.id.et_anfi_name);
        et_restaurant_description = findViewById(R.id.et_restaurant_description);
        et_experience_name = findViewById(R.id.et_experience_name);
        et_experience_description = findViewById(R.id.et_experience_description);
        et_attachment = findViewById(R.id.et_attachment);
        et_email = findViewById(R.id.et_email);
        et_phone = findViewById(R.id.et_phone);

        //Finish: Define Components

        //Start: Handle Events

        paramsExperienceSerAnfi = new ParamsExperienceSerAnfi();
        // Set once, before any click, so every JSON sent from this screen carries the host type.
        paramsExperienceSerAnfi.setHost_type(host_type);

        holder_rb_degustaciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RadioButton.toggle only checks a button that is unchecked. Tapping the tile that
                // is already selected therefore leaves it selected instead of clearing the theme.
                rb_degustaciones.toggle();
            }
        });
        holder_rb_tours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb_tours.toggle();
            }
        });
        holder_rb_cursos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb_cursos.toggle();
            }
        });
        holder_rb_otras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb_otras.toggle();
            }
        });

        // Receives the id of the newly checked button. Each case sets the theme key and its
        // display name, then restyles all four tiles. An id that matches no case changes neither
        // the params nor the styling.
        radio_group_holder.setOnCheckedChangeListener(new RadioGroupPlus.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroupPlus radioGroup, int i) {
                switch (i) {
                    case R.id.rb_degustaciones:
                        // For example, checking rb_tours instead takes the next case and stores
                        // theme "tour_gastronomico" with display name "Tours Gastronomicos".
                        paramsExperienceSerAnfi.setExperience_theme("degustacion");
                        paramsExperienceSerAnfi.setExp_theme_display_name("Degustaciones");

                        // The chosen tile gets the active background and blue tint. The other
                        // three are reset to the plain background and gray, so only one tile looks
                        // highlighted whichever tile was active before.
                        holder_rb_degustaciones.setBackground(ContextCompat.getDrawable(ExperienceSerAnfiFormActivity.this,R.drawable.category_buttom_home_experiences_active));
                        rb_degustaciones.setTextColor(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.azul_chillon2));
                        iw_rb_degustaciones.setColorFilter(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.azul_chillon2));

                        holder_rb_tours.setBackground(ContextCompat.getDrawable(ExperienceSerAnfiFormActivity.this,R.drawable.category_buttom_home_experiences));
                        rb_tours.setTextColor(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.text_gray));
                        iw_rb_tours.setColorFilter(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.text_gray));

                        holder_rb_cursos.setBackground(ContextCompat.getDrawable(ExperienceSerAnfiFormActivity.this,R.drawable.category_buttom_home_experiences));
                        rb_cursos.setTextColor(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.text_gray));
                        iw_rb_cursos.setColorFilter(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.text_gray));

                        holder_rb_otras.setBackground(ContextCompat.getDrawable(ExperienceSerAnfiFormActivity.this,R.drawable.category_buttom_home_experiences));
                        rb_otras.setTextColor(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.text_gray));
                        iw_rb_otras.setColorFilter(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.text_gray));
                        break;
                    case R.id.rb_tours:
                        paramsExperienceSerAnfi.setExperience_theme("tour_gastronomico");
                        paramsExperienceSerAnfi.setExp_theme_display_name("Tours Gastronomicos");

                        holder_rb_tours.setBackground(ContextCompat.getDrawable(ExperienceSerAnfiFormActivity.this,R.drawable.category_buttom_home_experiences_active));
                        rb_tours.setTextColor(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.azul_chillon2));
                        iw_rb_tours.setColorFilter(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.azul_chillon2));

                        holder_rb_degustaciones.setBackground(ContextCompat.getDrawable(ExperienceSerAnfiFormActivity.this,R.drawable.category_buttom_home_experiences));
                        rb_degustaciones.setTextColor(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.text_gray));
                        iw_rb_degustaciones.setColorFilter(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.text_gray));

                        holder_rb_cursos.setBackground(ContextCompat.getDrawable(ExperienceSerAnfiFormActivity.this,R.drawable.category_buttom_home_experiences));
                        rb_cursos.setTextColor(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.text_gray));
                        iw_rb_cursos.setColorFilter(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.text_gray));

                        holder_rb_otras.setBackground(ContextCompat.getDrawable(ExperienceSerAnfiFormActivity.this,R.drawable.category_buttom_home_experiences));
                        rb_otras.setTextColor(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.text_gray));
                        iw_rb_otras.setColorFilter(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.text_gray));
                        break;
                    case R.id.rb_cursos:
                        paramsExperienceSerAnfi.setExperience_theme("cursos");
                        paramsExperienceSerAnfi.setExp_theme_display_name("Cursos y Aprendizaje");

                        holder_rb_cursos.setBackground(ContextCompat.getDrawable(ExperienceSerAnfiFormActivity.this,R.drawable.category_buttom_home_experiences_active));
                        rb_cursos.setTextColor(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.azul_chillon2));
                        iw_rb_cursos.setColorFilter(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.azul_chillon2));

                        holder_rb_degustaciones.setBackground(ContextCompat.getDrawable(ExperienceSerAnfiFormActivity.this,R.drawable.category_buttom_home_experiences));
                        rb_degustaciones.setTextColor(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.text_gray));
                        iw_rb_degustaciones.setColorFilter(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.text_gray));

                        holder_rb_tours.setBackground(ContextCompat.getDrawable(ExperienceSerAnfiFormActivity.this,R.drawable.category_buttom_home_experiences));
                        rb_tours.setTextColor(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.text_gray));
                        iw_rb_tours.setColorFilter(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.text_gray));

                        holder_rb_otras.setBackground(ContextCompat.getDrawable(ExperienceSerAnfiFormActivity.this,R.drawable.category_buttom_home_experiences));
                        rb_otras.setTextColor(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.text_gray));
                        iw_rb_otras.setColorFilter(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.text_gray));
                        break;
                    case R.id.rb_otras:
                        paramsExperienceSerAnfi.setExperience_theme("otros");
                        paramsExperienceSerAnfi.setExp_theme_display_name("Otras Experiencias");

                        holder_rb_otras.setBackground(ContextCompat.getDrawable(ExperienceSerAnfiFormActivity.this,R.drawable.category_buttom_home_experiences_active));
                        rb_otras.setTextColor(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.azul_chillon2));
                        iw_rb_otras.setColorFilter(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.azul_chillon2));

                        holder_rb_degustaciones.setBackground(ContextCompat.getDrawable(ExperienceSerAnfiFormActivity.this,R.drawable.category_buttom_home_experiences));
                        rb_degustaciones.setTextColor(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.text_gray));
                        iw_rb_degustaciones.setColorFilter(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.text_gray));

                        holder_rb_tours.setBackground(ContextCompat.getDrawable(ExperienceSerAnfiFormActivity.this,R.drawable.category_buttom_home_experiences));
                        rb_tours.setTextColor(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.text_gray));
                        iw_rb_tours.setColorFilter(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.text_gray));

                        holder_rb_cursos.setBackground(ContextCompat.getDrawable(ExperienceSerAnfiFormActivity.this,R.drawable.category_buttom_home_experiences));
                        rb_cursos.setTextColor(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.text_gray));
                        iw_rb_cursos.setColorFilter(ContextCompat.getColor(ExperienceSerAnfiFormActivity.this, R.color.text_gray));
                        break;
                }
            }
        });

        login_city();

        // All three session parts are checked before they are used. If any is missing, the label
        // keeps its layout text, and the id stays 0 and the name null unless update_city sets them
        // later.
        if (getSessionCiudad() != null && getSessionCiudad().getCiudadInstance() != null && getSessionCiudad().getPaisInstance() != null) {
            String preparedPaisName = getSessionCiudad().getPaisInstance().getCountry_display_name();
            // Label and stored name share one format: city display name, comma, space, country
            // display name, e.g. "Lima" and "Perú" give "Lima, Perú".
            tw_name_city.setText(getSessionCiudad().getCiudadInstance().getCity_display_name() + ", " + preparedPaisName);
            id_ciudad_anfi = getSessionCiudad().getCiudadInstance().getId();
            name_ciudad_anfi = getSessionCiudad().getCiudadInstance().getCity_display_name() + ", " + preparedPaisName;
        }

        tw_name_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Prevent quick clicks
                if (UtilsDegusta.isFirstClick()) {
                    // The current city id goes to the dialog as "id_ciudad_next".
                    // commitAllowingStateLoss lets the dialog be added even after the activity's
                    // state has been saved, instead of throwing.
                    DialogFragment newFragment = new ChooseCityDialog();
                    Bundle mArgs = new Bundle();
                    mArgs.putInt("id_ciudad_next", id_ciudad_anfi);
                    newFragment.setArguments(mArgs);
                    getSupportFragmentManager().beginTransaction().add(newFragment, "dialog_choose_ciudad").commitAllowingStateLoss();
                }
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text is taken exactly as typed, with no trimming. A field holding only spaces
                // counts as filled in the check below.
                String anfi_name_f = et_anfi_name.getText().toString();
                String restaurant_description_f = et_restaurant_description.getText().toString();
                String experience_name_f = et_experience_name.getText().toString();
                String experience_description_f = et_experience_description.getText().toString();
                String attachment_f = et_attachment.getText().toString();
                String email_f = et_email.getText().toString();
                String phone_f = et_phone.getText().toString();

                // The city is copied in before validation, so even a rejected attempt updates it.
                // With no city chosen it is id 0 with a null name.
                paramsExperienceSerAnfi.setId_city(id_ciudad_anfi);
                paramsExperienceSerAnfi.setName_ciudad_anfi(name_ciudad_anfi);

                // The theme stays null until a tile has been checked, so this stops a submission
                // that has no theme.
                if (paramsExperienceSerAnfi.getExperience_theme() == null || paramsExperienceSerAnfi.getExperience_theme().isEmpty()) {
                    UtilsDegusta.show_accept_msg(ExperienceSerAnfiFormActivity.this, "Debes llenar todos los campos");
                    return;
                }

                // Every text field except the attachment is required. Email and phone are only
                // checked for being non-empty, not for their format.
                if (anfi_name_f.isEmpty() || restaurant_description_f.isEmpty() || experience_name_f.isEmpty() || experience_description_f.isEmpty() || email_f.isEmpty() || phone_f.isEmpty()) {
                    UtilsDegusta.show_accept_msg(ExperienceSerAnfiFormActivity.this, "Debes llenar todos los campos");
                    return;
                }

                paramsExperienceSerAnfi.setHost_name(anfi_name_f);
                paramsExperienceSerAnfi.setRestaurant_description(restaurant_description_f);
                paramsExperienceSerAnfi.setExperience_name(experience_name_f);
                paramsExperienceSerAnfi.setExperience_description(experience_description_f);

                paramsExperienceSerAnfi.setEmail(email_f);
                paramsExperienceSerAnfi.setPhone(phone_f);

                // Only set when non-empty. Because the params object is reused, a cleared field
                // resets the attachment so an earlier one is not sent again.
                if (!attachment_f.isEmpty()) {
                    paramsExperienceSerAnfi.setAttachment(attachment_f);
                } else {
                    paramsExperienceSerAnfi.setAttachment(null);
                }

                // Gson omits null fields by default, so a cleared attachment is left out of the
                // JSON rather than sent as null.
                Gson gson = new Gson();
                // Logs the same JSON that is about to be sent, at verbose level.
                Log.v("json_f", gson.toJson(paramsExperienceSerAnfi));

                Intent intent = new Intent(ExperienceSerAnfiFormActivity.this, ExperienceSerAnfiConfirmActivity.class);
                // The confirmation screen gets the whole params object as a JSON string under
                // "json_params". This activity is not finished here, so going back returns to the
                // filled form with the same params object.
                intent.putExtra("json_params", gson.toJson(paramsExperienceSerAnfi));
                startActivity(intent);
            }
        });

        //Finish: Handle Events
    }

    /**
     * Replaces the selected city with the given id and name; its callers are not in this file. The
     * country part always comes from the session, not from the arguments. With no session country
     * the label ends in a bare separator, e.g. "Cusco" gives "Cusco, ".
     */
    public void update_city(int id_ciudad, String name_ciudad) {
        String preparedPaisName = "";
        if (getSessionCiudad() != null && getSessionCiudad().getPaisInstance() != null) {
            preparedPaisName = getSessionCiudad().getPaisInstance().getCountry_display_name();
        }

        tw_name_city.setText(name_ciudad + ", " + preparedPaisName);

        id_ciudad_anfi = id_ciudad;
        // Kept in the same format as the label so the confirmation screen gets the same text the
        // user saw.
        name_ciudad_anfi = name_ciudad + ", " + preparedPaisName;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy. The receiver is registered only in onCreate, so each
        // registration is matched by this one call.
        unregisterReceiver(receiver);
    }

    //Start: Close Activity Receiver
    class CloseReceiver extends BroadcastReceiver {

        /**
         * The filter holds only ACTION_CLOSE. The null check guards the equals call, and finish
         * closes only this activity, not the rest of the task.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //signal for exit
            if (intent.getAction() != null) {
                if (intent.getAction().equals(ACTION_CLOSE)) {
                    finish();
                }
            }
        }

    }
    //Finish: Close Activity Receiver

}
