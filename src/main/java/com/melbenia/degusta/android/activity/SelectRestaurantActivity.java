/*
 * Lets the user type a restaurant name and shows live suggestions, with the current session city
 * shown in the label. Each text change cancels and removes the TraerRestTask instances tracked in
 * colaSuggest and starts a new one for the current text. A task that finishes with HTTP 200
 * rebuilds realresult with one row per returned restaurant. Tapping a row acts on the action
 * extra: rating opens CalificarActivityOne, and photo upload opens RestaurantActivity and then
 * openSubirFoto. A signed-out user gets MainLoginDialog instead. The change-city button opens
 * CambiarCiudadActivity, passing REOPEN and the current action along.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.dialogFragment.MainLoginDialog;
import com.melbenia.degusta.android.lib.DegustaApplication;
import com.melbenia.degusta.android.lib.UtilsDegusta;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectRestaurantActivity extends DegustaBaseActivity
{
    EditText et_suggest;
    LinearLayout realresult;
    View btn_change_city;
    TextView tw_ciudad;
    String name_city;
    /**
     * Holds suggestion tasks that have not yet been cancelled. The copy-on-write list lets the
     * text watcher remove entries while it iterates over them without a
     * ConcurrentModificationException.
     */
    List<TraerRestTask> colaSuggest;
    /**
     * Key of the extra whose value is ACTION_SUBIR_FOTO or ACTION_CALIFICAR; the same key carries
     * the action on to CambiarCiudadActivity.
     */
    public static String ACTION_NEXT = "select_restaurant.action_next";
    public static String ACTION_SUBIR_FOTO = "select_restaurant.subir_foto";
    public static String ACTION_CALIFICAR = "select_restaurant.calificar";
    /**
     * Defaults to ACTION_CALIFICAR when extras exist but lack the key; stays null when the
     * activity starts with no extras.
     */
    String action;
    String utm_campaign;

    @Override
    protected void onResume()
    {
        super.onResume();
        // Requesting focus on each resume fires the focus listener below, which brings up the soft
        // keyboard.
        et_suggest.requestFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_restaurant);
        baseCreate(savedInstanceState, "SelectRestaurantActivity");

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            action = extras.getString(ACTION_NEXT, ACTION_CALIFICAR);
            utm_campaign = extras.getString("utm_campaign", "");
        }

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");

        setActionbarTitle("Seleccione un restaurante");
        alignTitleStart();

        activeDisplayBack();

        colaSuggest = new CopyOnWriteArrayList<>();

        login_city();

        // Falls back to an empty name when there is no city session or no city instance in it.
        name_city = (getSessionCiudad() != null && getSessionCiudad().getCiudadInstance() != null) ? getSessionCiudad().getCiudadInstance().getName() : "";
        String iso_country = "";
        // The country stays empty only when the city session itself is null.
        String country = (getSessionCiudad() != null) ? getSessionCiudad().getPaisInstance().getCountry_display_name() : iso_country;

        tw_ciudad = (TextView) findViewById(R.id.tw_ciudad_label);
        tw_ciudad.setText(name_city + ", " + country);

        et_suggest = (EditText)findViewById(R.id.search_edittext);
        realresult = (LinearLayout) findViewById(R.id.realResult);

        et_suggest.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                // Posted to the view's queue so the keyboard request runs after the focus change
                // has been handled.
                et_suggest.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showSoftKeyboard(et_suggest);
                    }
                });
            }
        });

        btn_change_city = findViewById(R.id.btn_change_city);
        btn_change_city.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (UtilsDegusta.isFirstClick())
                {
                    Intent intent = new Intent(getApplicationContext(), CambiarCiudadActivity.class);
                    intent.putExtra(CambiarCiudadActivity.REOPEN, "select_restaurant");
                    intent.putExtra(ACTION_NEXT, action);
                    startActivity(intent);

                }
            }
        });

        et_suggest.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Reads the whole current text of the field, so the new task searches for the full
                // query, not for the changed span.
                String et_text = "";

                if (et_suggest != null)
                    et_text = et_suggest.getText().toString();

                TraerRestTask task = new TraerRestTask(et_text);

                // Cancel pending suggestion requests before starting a new one
                if (colaSuggest != null && colaSuggest.size() > 0)
                {
                    // Iteration runs over a snapshot of the list, so tasks added by later
                    // keystrokes are not affected by this loop.
                    for (TraerRestTask unaSuggest : colaSuggest)
                    {
                        unaSuggest.cancel(true);
                        colaSuggest.remove(unaSuggest);
                    }
                }

                // The new task joins the list before it starts, so the next keystroke can cancel
                // it; typing "pi" and then "piz" cancels the "pi" task and leaves only "piz"
                // running.
                if (colaSuggest != null)
                    colaSuggest.add(task);

                task.execute("");
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    /**
     * Looks up restaurant suggestions for one input string. A task that is cancelled aborts its
     * request, and a task that completes rebuilds the result list.
     */
    public class TraerRestTask extends AsyncTask<String, Integer, String>
    {
        ApiDegustaPrivate apiRequest;
        String input_suggest;

        public TraerRestTask(String input_suggest)
        {
            super();
            this.input_suggest = input_suggest;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings)
        {
            // Created on the background thread; onCancelled and onPostExecute read this field
            // afterwards.
            apiRequest = new ApiDegustaPrivate(SelectRestaurantActivity.this);
            apiRequest.setDont_show_errors(true);
            JSONObject json = apiRequest.call_suggest(input_suggest);

            String raw_return = null;

            if (json != null)
                raw_return = json.toString();

            return raw_return;
        }

        /**
         * Runs on the UI thread instead of onPostExecute once cancel has been called. apiRequest
         * is null if doInBackground had not started yet, and abort is then skipped.
         */
        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            if (apiRequest != null)
            {
                // The abort runs on its own thread so any network work it does stays off the main
                // thread, and its exceptions are logged.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Log.v("cancel", "true");
                            apiRequest.abort();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }

        @Override
        protected void onPostExecute(String raw_return)
        {
            // A non-200 status or a null body leaves the current rows untouched.
            if (apiRequest.getRequest_code() == HttpURLConnection.HTTP_OK)
            {
                if (raw_return != null)
                {
                    JSONObject json = null;
                    try
                    {
                        json = new JSONObject(raw_return);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        // A body that is not valid JSON returns here before clearing, so the
                        // previous suggestions stay visible.
                        return;
                    }

                    if (realresult != null)
                        realresult.removeAllViews();
                    // An empty query clears and hides the list, so erasing the field removes all
                    // suggestions.
                    if (input_suggest.isEmpty())
                    {
                        if (realresult != null)
                            realresult.setVisibility(View.GONE);
                    }
                    else
                    {
                        LayoutInflater inflater = LayoutInflater.from(SelectRestaurantActivity.this);
                        try
                        {
                            // A missing "restaurant" key throws JSONException, which is caught
                            // below; the list is then left empty but made visible.
                            JSONArray jsonArray = json.getJSONArray("restaurant");
                            if(jsonArray != null)
                            {
                                int len = jsonArray.length();
                                for (int i=0;i<len;i++)
                                {
                                    View result_view = inflater.inflate(R.layout.layout_result_suggest_r,realresult,false);
                                    TextView tw_result_suggest_rest = (TextView)result_view.findViewById(R.id.tw_result_suggest_rest);
                                    // Name and id are final so the click listener can capture
                                    // them; a row without "name" or "id" throws, and the loop
                                    // stops, keeping the rows already added.
                                    final String name_rest = jsonArray.getJSONObject(i).getString("name");
                                    final int id_rest = jsonArray.getJSONObject(i).getInt("id");

                                    tw_result_suggest_rest.setText(name_rest);
                                    if (realresult != null)
                                    {
                                        realresult.addView(result_view);
                                        result_view.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                if (UtilsDegusta.isFirstClick())
                                                {
                                                    init_session();
                                                    // The action is compared ignoring case; any value
                                                    // other than the two known actions makes the tap do
                                                    // nothing.
                                                    if (action.equalsIgnoreCase(ACTION_CALIFICAR))
                                                    {
                                                        if (getSessionDg().isLoggedIn())
                                                        {
                                                            Intent i = new Intent(getApplicationContext(), CalificarActivityOne.class);
                                                            i.putExtra("utm_campaign", utm_campaign);
                                                            i.putExtra("id_restaurant", id_rest);
                                                            i.putExtra("name_rest", name_rest);
                                                            startActivity(i);
                                                        }
                                                        else
                                                        {
                                                            // When signed out, the dialog gets the restaurant id
                                                            // and name together with a "login.action" string
                                                            // naming the rating flow.
                                                            DialogFragment dialog = new MainLoginDialog();
                                                            Bundle extras = new Bundle();
                                                            extras.putString("login.action","degusta.fab_calificar");
                                                            extras.putInt("id_restaurant", id_rest);
                                                            extras.putString("name_rest", name_rest);
                                                            dialog.setArguments(extras);
                                                            getSupportFragmentManager().beginTransaction().add(dialog, "dialog_main_login").commitAllowingStateLoss();
                                                        }
                                                    }
                                                    else if (action.equalsIgnoreCase(ACTION_SUBIR_FOTO))
                                                    {
                                                        // The photo origin is recorded before the login
                                                        // check, so it is set on both branches.
                                                        DegustaApplication.setLast_origen_foto("home_plus");
                                                        if (getSessionDg().isLoggedIn())
                                                        {
                                                            Intent intent_rest = new Intent(SelectRestaurantActivity.this, RestaurantActivity.class);
                                                            intent_rest.putExtra("id_restaurant", id_rest);
                                                            startActivity(intent_rest);
                                                            // The restaurant screen is started first and
                                                            // openSubirFoto is then called with the same
                                                            // restaurant id.
                                                            openSubirFoto(id_rest);
                                                        }
                                                        else
                                                        {
                                                            DialogFragment dialog = new MainLoginDialog();
                                                            Bundle extras = new Bundle();
                                                            extras.putString("login.action","degusta.fab_subirfoto");
                                                            extras.putInt("id_restaurant", id_rest);
                                                            extras.putString("name_rest", name_rest);
                                                            dialog.setArguments(extras);
                                                            getSupportFragmentManager().beginTransaction().add(dialog, "dialog_main_login").commitAllowingStateLoss();
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                        }
                        // Reached after the loop even when parsing stopped partway, so any rows
                        // added before the error are still shown.
                        if (realresult != null)
                            realresult.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
