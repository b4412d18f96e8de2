/*
 * Full-screen dialog where the user picks search filters: feature switches, cuisines, zones,
 * establishment types, sort order, a price button and an opening time. It restores the last saved
 * choices and turns the current ones into a ParamsSearchFilters request. After the view is
 * inflated, RXInitPopup reads the fragment arguments and builds the filter-key map on an IO
 * thread. Back on the main thread it wires every widget, fills the price labels, restores cached
 * filters and reveals the switches the current city lists. The filter button runs
 * prepare_filter_model, serializes the result with Gson, and either broadcasts it to the
 * nearby-places screen or replaces the ResultSearchFragment before dismissing. The chosen
 * cuisines, zones and types live in static lists shared by every instance, and most methods read
 * main_view and sessionCiudad, so they depend on onCreateView having run.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.degustaSDK.ParamsFiltersModel;
import com.melbenia.degusta.android.degustaSDK.ParamsLocationModel;
import com.melbenia.degusta.android.degustaSDK.ParamsPriceRange;
import com.melbenia.degusta.android.degustaSDK.ParamsSearchFilters;
import com.melbenia.degusta.android.fragment.CercaFragment2;
import com.melbenia.degusta.android.fragment.ResultSearchFragment;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.GPSTracker;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Paises;
import com.melbenia.degusta.android.model.PredefinedSearch;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class FiltrosSearchDialog extends DialogFragment{

    public static String TAG = "dialog_filtros_search";

    /**
     * One Gson instance parses the incoming search JSON and the predefined search, and serializes
     * the finished request before it is delivered.
     */
    Gson gson = new Gson();


    /**
     * Labels for the open-now row, both assigned in event_time: abierto is shown while the switch
     * means the current moment, abierto_a once a specific hour has been picked in the time picker.
     */
    String abierto,abierto_a;

    /**
     * Chosen opening time as a timestamp; when restored it is multiplied by 1000 to build a Date,
     * so it is held in seconds. Zero means not set yet, and event_time then fills it with the
     * current local time.
     */
    long mActualTimestamp;

    TextView tw_precio_title;
    RadioGroup rgroup_prices_ranges;
    Button btn_filtrar;

    ScrollView sc_main;

    SessionCiudad sessionCiudad;
    /**
     * Text shown on the time button, formatted with the city's timezone and locale;
     * prepare_filter_model stores it in the filter model together with mActualTimestamp when
     * open-now is on.
     */
    String format_hour;
    /**
     * Picker opened by the time button. populate_saved_filters can replace it with one that starts
     * at the saved hour, and the button listener reads this field on every click, so the
     * replacement is the one shown.
     */
    TimePickerDialog mTimePicker;

    /**
     * Static, so the cuisine, zone and type selections are shared by every instance of this dialog
     * and outlive it; the public setters at the end write these same fields. Null and an empty
     * list both mean no restriction and add nothing to the filter count.
     */
    static List<String> cocinas_selected;
    static List<String> zonas_selected;
    static List<String> establecimientos_selected;

    /*
     *  variable que controla el el total del los filtros seleccionados
     * */
    int filter_selected_count = 0;

    /*
     * filters key map
     * */
    HashMap<String,Integer> hashfilters;

    /*
     * Params search filters
     * */
    ParamsSearchFilters paramsSearchFilters;

    /*
    * strings:
    * */
    String json_string;
    /**
     * Copied from the fragment arguments in RXInitPopup. search_type decides how
     * prepare_filter_model reads json_string, and search_title is passed on unchanged to the
     * results screen.
     */
    String search_type;
    String search_title;
    String order_selected;
    /**
     * Raw JSON of a predefined search, or null. When it is non-empty it is parsed into
     * predefinedSearch, the clear action is hidden, and it is forwarded to the results screen with
     * the request.
     */
    String json_predefined_search;

    PredefinedSearch predefinedSearch = null;

    /**
     * Currently checked price button, or null. Clicking the checked radio again clears it;
     * comparisons with buttons use the formatted price text.
     */
    Paises.Countries.Cities.ButtonPrices price_selected;

    View main_view;

    /**
     * Created only when the distance order is picked. latitude and longitude keep the last
     * accepted fix as strings, or empty strings when no fix was obtained.
     */
    GPSTracker gps;
    String latitude, longitude;

    /*
     * Arreglo con los ids de los switch*/
     int[] sc_widget = new int[]{
            R.id.sc_open_now,
            R.id.sc_discount,
            R.id.sc_discount_foodie,
            R.id.sc_parking,
            R.id.sc_executive,
            R.id.sc_dogfriendly,
            R.id.sc_wifi,
            R.id.sc_delivery,
            R.id.sc_wheelchair,
            R.id.sc_kosher,
            R.id.sc_buffet,
            R.id.sc_desayuno,
            R.id.sc_vale,
            R.id.sc_valet
    };

    /**
     * Order radio ids; bind_event_orders gives each one a toggle listener.
     */
    int[] rb_orders = new int[]{
            R.id.radioFood,
            R.id.radioDistance,
            R.id.radioPopular,
            R.id.radioPrice,
    };

    /**
     * Price radio ids in slot order: position i shows and selects entry i of the city's
     * buttons_prices, so this order must match that array.
     */
    int[] rb_prices = new int[]{
            R.id.rb_price_range1,
            R.id.rb_price_range2,
            R.id.rb_price_range3,
            R.id.rb_price_range4,
    };

    /**
     * True when opened from the nearby-places screen. It shows the price section, hides the zones
     * row and sends results by broadcast instead of opening ResultSearchFragment; read from the
     * arguments in RXInitPopup.
     */
    boolean is_cercanos = false;


    /**
     * Host activity, cast in onCreate. It supplies colors, preferences, the package name that
     * limits broadcasts, and the context for predefined-search conversion.
     */
    DegustaBaseActivity mActivity;

    /**
     * Applies the full-screen dialog theme and casts the host activity, which therefore must be a
     * DegustaBaseActivity or a ClassCastException is thrown here.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int style = DialogFragment.STYLE_NORMAL;
        setStyle(style, R.style.MY_DIALOGFULL);
        setHasOptionsMenu(true);
        mActivity = (DegustaBaseActivity) getActivity();

    }
    /**
     * Starts the asynchronous setup. Listeners and restored values are applied only when
     * RXInitPopup emits on the main thread, after which the scroll view and filter button are made
     * visible.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RXInitPopup rxInitPopup = new RXInitPopup();
        rxInitPopup.executeJob();

    }

    /**
     * Inflates the layout and caches the views other methods use. The title feature is removed
     * here because Window.requestFeature must run before the dialog sets its content.
     * sessionCiudad is created here, so every method that reads the city depends on this having
     * run.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        main_view = inflater.inflate(R.layout.dialog_fragment_filtros_search, container);


        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        sessionCiudad = new SessionCiudad(getActivity().getApplicationContext(), getActivity());

        btn_filtrar = (Button) main_view.findViewById(R.id.btn_filtrar);
        sc_main     = (ScrollView) main_view.findViewById(R.id.sc_main);

        tw_precio_title         = (TextView) main_view.findViewById(R.id.tw_precio_title);
        rgroup_prices_ranges    = (RadioGroup) main_view.findViewById(R.id.rgroup_prices_ranges);

        set_title(main_view, "Filtros de Busqueda");


        return main_view;
    }

    /**
     * Shows the row of each switch whose key appears in the city's filter list, by making the
     * switch's parent visible. Keys with no entry in hashfilters, and a null or empty list, reveal
     * nothing. Example: a city listing wifi and kosher gets the sc_wifi and sc_kosher rows shown.
     * hashfilters must already be filled by RXInitPopup.
     */
    public void muestro_filtros() {

        if (sessionCiudad.getCiudadInstance().getFilters() != null && sessionCiudad.getCiudadInstance().getFilters().length > 0) {

            for (int i=0; i<sessionCiudad.getCiudadInstance().getFilters().length; i++) {

                if (hashfilters.get(sessionCiudad.getCiudadInstance().getFilters()[i]) != null) {

                    int id = hashfilters.get(sessionCiudad.getCiudadInstance().getFilters()[i]);
                    SwitchCompat sc = (SwitchCompat) main_view.findViewById(id);

                    if (sc != null && sc.getParent() != null) {
                        View view = (View) sc.getParent();
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }

        }

    }

    /**
     * Makes each price radio a toggle. A click on the radio whose slot text equals price_selected
     * clears the group and sets price_selected to null; any other click selects buttonPrices at
     * that slot. Example: with slot 2 selected, tapping rb_price_range2 again unchecks all, while
     * tapping rb_price_range3 selects buttonPrices[2]. The array is read once here, so slots 0 to
     * 3 must exist when a radio is clicked.
     */
    public void bind_event_buttons_prices() {
        RadioGroup rbGroup = (RadioGroup) main_view.findViewById(R.id.rgroup_prices_ranges);

        final Paises.Countries.Cities.ButtonPrices[] buttonPrices = sessionCiudad.getCiudadInstance().getButtons_prices();

        for (int i=0; i<rb_prices.length; i++) {
            final int id_rb = rb_prices[i];

            RadioButton rb = (RadioButton) main_view.findViewById(id_rb);
            rb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (id_rb) {
                        case R.id.rb_price_range1:
                            if (price_selected != null && price_selected.getPrice_formatted().equals(buttonPrices[0].getPrice_formatted())) {
                                rbGroup.clearCheck();
                                price_selected = null;
                            } else {
                                price_selected = buttonPrices[0];
                            }
                            break;
                        case R.id.rb_price_range2:
                            if (price_selected != null && price_selected.getPrice_formatted().equals(buttonPrices[1].getPrice_formatted())) {
                                rbGroup.clearCheck();
                                price_selected = null;
                            } else {
                                price_selected = buttonPrices[1];
                            }
                            break;
                        case R.id.rb_price_range3:
                            if (price_selected != null && price_selected.getPrice_formatted().equals(buttonPrices[2].getPrice_formatted())) {
                                rbGroup.clearCheck();
                                price_selected = null;
                            } else {
                                price_selected = buttonPrices[2];
                            }
                            break;
                        case R.id.rb_price_range4:
                            if (price_selected != null && price_selected.getPrice_formatted().equals(buttonPrices[3].getPrice_formatted())) {
                                rbGroup.clearCheck();
                                price_selected = null;
                            } else {
                                price_selected = buttonPrices[3];
                            }
                            break;
                    }
                }
            });

        }



    }
    /**
     * Shows the price title and radio group only on the nearby-places screen. For a logged-in
     * session it then writes the formatted price of the first four city price buttons into the
     * four radios, in order; entries past the fourth have no radio and are ignored.
     */
    public void populate_price_radios() {

        if (is_cercanos) {
            tw_precio_title.setVisibility(View.VISIBLE);
            rgroup_prices_ranges.setVisibility(View.VISIBLE);
        } else {
            tw_precio_title.setVisibility(View.GONE);
            rgroup_prices_ranges.setVisibility(View.GONE);

        }


        if (sessionCiudad.isLoggedIn()) {
            Paises.Countries.Cities.ButtonPrices[] buttonPrices = sessionCiudad.getCiudadInstance().getButtons_prices();

            int index = 0;
            for (Paises.Countries.Cities.ButtonPrices buttonPrice : buttonPrices) {

                String text = buttonPrice.getPrice_formatted();
                switch (index) {
                    case 0:
                        RadioButton rb1 = (RadioButton) main_view.findViewById(R.id.rb_price_range1);
                        rb1.setText(text);
                        break;
                    case 1:
                        RadioButton rb2 = (RadioButton) main_view.findViewById(R.id.rb_price_range2);
                        rb2.setText(text);
                        break;
                    case 2:
                        RadioButton rb3 = (RadioButton) main_view.findViewById(R.id.rb_price_range3);
                        rb3.setText(text);
                        break;
                    case 3:
                        RadioButton rb4 = (RadioButton) main_view.findViewById(R.id.rb_price_range4);
                        rb4.setText(text);
                        break;
                }
                index++;
            }
        }
    }
    /**
     * Makes each order radio a toggle, as with prices: tapping the already chosen order clears the
     * group and sets order_selected to null. The stored values are food, distance, popularity and
     * price, the same strings sent as the sort and cached.
     */
    public void bind_event_orders() {

        RadioGroup rbGroup = (RadioGroup) main_view.findViewById(R.id.radioOrder);

        for (int i=0; i<rb_orders.length; i++) {
            final int id_rb = rb_orders[i];

            RadioButton rb = (RadioButton) main_view.findViewById(id_rb);
            rb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (id_rb) {
                        case R.id.radioFood:
                            if (order_selected != null && order_selected.equals("food")) {
                                rbGroup.clearCheck();
                                order_selected = null;
                            } else {
                                order_selected = "food";
                            }
                            break;
                        // Distance needs a location. A fix is accepted only when neither
                        // coordinate prints as 0.0; otherwise the order is cleared and an error
                        // message or the GPS settings prompt is shown. The coordinates stay set if
                        // another order is chosen later, so prepare_filter_model still sends them
                        // as the user location.
                        case R.id.radioDistance:
                            if (order_selected != null && order_selected.equals("distance")) {
                                rbGroup.clearCheck();
                                order_selected = null;
                            } else {
                                gps = new GPSTracker(getActivity().getApplicationContext());
                                if (gps.canGetLocation()) {

                                    String c_latitude = gps.getLatitude() + "";
                                    String c_longitude = gps.getLongitude() + "";

                                    if (!c_latitude.equals("0.0") && !c_longitude.equals("0.0")) {
                                        latitude = c_latitude;
                                        longitude = c_longitude;
                                        order_selected = "distance";
                                    } else {
                                        latitude = "";
                                        longitude = "";
                                        rbGroup.clearCheck();
                                        order_selected = null;
                                        UtilsDegusta.show_accept_msg(getActivity(), "Hubo un error al obtener tu posici\u00f3n actual por favor int\u00e9ntalo mas tarde.");
                                    }

                                } else {
                                    latitude = "";
                                    longitude = "";
                                    rbGroup.clearCheck();
                                    order_selected = null;
                                    gps.showSettingsAlert();
                                }
                            }
                            break;
                        case R.id.radioPopular:
                            if (order_selected != null && order_selected.equals("popularity")) {
                                rbGroup.clearCheck();
                                order_selected = null;
                            } else {
                                order_selected = "popularity";
                            }
                            break;
                        case R.id.radioPrice:
                            if (order_selected != null && order_selected.equals("price")) {
                                rbGroup.clearCheck();
                                order_selected = null;
                            } else {
                                order_selected = "price";
                            }
                            break;
                    }
                }
            });


        }

    }

    /**
     * Restores the last cached order, price and filter model into the widgets and fields. Each
     * part has its own try, so a failure in one still lets the others load. It must run after
     * populate_price_radios, because the saved price is matched against the radio texts.
     */
    public void populate_saved_filters() {

        try {

            if (Reservoir.contains(CacheKeys.FILTERS_ORDER)) {

                String saved_order = Reservoir.get(CacheKeys.FILTERS_ORDER, String.class);
                if (saved_order != null) {
                    order_selected = saved_order;

                    // Maps the saved sort string to a radio: distance 0, food 1, price 2,
                    // popularity 3. Any other string keeps -1 and reaches the default, which drops
                    // order_selected so no radio is checked.
                    int case_int = -1;
                    switch (saved_order) {
                        case "food":
                            case_int = 1;
                            break;
                        case "distance":
                            case_int = 0;
                            break;
                        case "popularity":
                            case_int = 3;
                            break;
                        case "price":
                            case_int = 2;
                            break;
                    }

                    switch (case_int) {
                        case 0:
                            RadioButton rbDistance = (RadioButton) main_view.findViewById(R.id.radioDistance);
                            rbDistance.setChecked(true);
                            break;
                        case 1:
                            RadioButton rbFood = (RadioButton) main_view.findViewById(R.id.radioFood);
                            rbFood.setChecked(true);
                            break;
                        case 2:
                            RadioButton rbPrice = (RadioButton) main_view.findViewById(R.id.radioPrice);
                            rbPrice.setChecked(true);
                            break;
                        case 3:
                            RadioButton rbPopular = (RadioButton) main_view.findViewById(R.id.radioPopular);
                            rbPopular.setChecked(true);
                            break;
                        default:
                            order_selected = null;
                            break;
                    }
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (Reservoir.contains(CacheKeys.FIlTERS_PRICE)) {

                Paises.Countries.Cities.ButtonPrices saved_price = Reservoir.get(CacheKeys.FIlTERS_PRICE, Paises.Countries.Cities.ButtonPrices.class);
                if (saved_price != null) {
                    price_selected = saved_price;

                    // The first radio whose text equals the saved formatted price is checked. If
                    // the city's prices no longer match any radio, price_selected is still kept
                    // but no radio shows it.
                    for (int i=0; i<rb_prices.length; i++) {
                        RadioButton rb = (RadioButton) main_view.findViewById(rb_prices[i]);

                        if (rb.getText().equals(price_selected.getPrice_formatted())) {
                            rb.setChecked(true);
                            break;
                        }

                    }

                }

            }




        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (Reservoir.contains(CacheKeys.FILTERS_SEARCH)) {

                ParamsFiltersModel paramsFiltersModel = Reservoir.get(CacheKeys.FILTERS_SEARCH, ParamsFiltersModel.class);
                if (paramsFiltersModel != null) {

                    //cocinas
                    String[] cocinas = paramsFiltersModel.getCuisine();
                    // Rebuilds the static cuisine list and a comma-joined label, so sushi and
                    // pizza give sushi, pizza. An empty array leaves an empty list and the gray
                    // all-cuisines text; a null array sets the list to null.
                    if (cocinas != null) {

                        //agrego las cocinas a nuestra var
                        cocinas_selected = new ArrayList<String>();

                        String text = "";
                        int indek = 0;
                        for (String co: cocinas) {

                            cocinas_selected.add(co);

                            if (indek != 0) {
                                co = ", " + co;
                            }
                            text = text + co;

                            indek++;
                        }

                        TextView tw_cocinas_selected = (TextView) main_view.findViewById(R.id.tw_cocinas_selected);
                        if (cocinas.length > 0) {
                            tw_cocinas_selected.setText(text);
                            tw_cocinas_selected.setTextColor(getResources().getColor(R.color.foodieblue));

                        } else {
                            tw_cocinas_selected.setText("Todos los tipos de cocina");
                            tw_cocinas_selected.setTextColor(getResources().getColor(R.color.text_gray));
                        }


                    } else {
                        setCocinas_selected(null);
                    }


                    //zonas
                    String[] zonas = paramsFiltersModel.getNeighborhood();
                    // Same pattern for zones: an empty array shows the all-zones text in gray, and
                    // a null array clears the static list.
                    if (zonas != null) {

                        //agrego las zonas a nuestra var
                        zonas_selected = new ArrayList<String>();

                        String text = "";
                        int indek = 0;
                        for (String zo: zonas) {

                            zonas_selected.add(zo);

                            if (indek != 0) {
                                zo = ", " + zo;
                            }
                            text = text + zo;
                            indek++;
                        }

                        TextView tw_zonas_selected = (TextView) main_view.findViewById(R.id.tw_zonas_selected);
                        if (zonas.length > 0) {
                            tw_zonas_selected.setText(text);
                            tw_zonas_selected.setTextColor(getResources().getColor(R.color.foodieblue));

                        } else {
                            tw_zonas_selected.setText("Todas las zonas");
                            tw_zonas_selected.setTextColor(getResources().getColor(R.color.text_gray));
                        }


                    } else {
                        setZonas_selected(null);
                    }

                    //restaurants
                    String[] restaurants = paramsFiltersModel.getType();
                    // Establishment types are capitalized with WordUtils before being stored and
                    // shown, so bar de tapas becomes Bar De Tapas in both the list and the label.
                    if (restaurants != null) {

                        //agrego los establecimientos a nuestra var
                        establecimientos_selected = new ArrayList<String>();

                        String text = "";
                        int indek = 0;
                        for (String re: restaurants) {
                            re = WordUtils.capitalize(re);

                            establecimientos_selected.add(re);

                            if (indek != 0) {
                                re = ", " + re;
                            }
                            text = text + re;

                            indek++;
                        }

                        TextView tw_establecimiento_selected = (TextView) main_view.findViewById(R.id.tw_establecimiento_selected);

                        if (restaurants.length > 0) {
                            tw_establecimiento_selected.setText(text);
                            tw_establecimiento_selected.setTextColor(getResources().getColor(R.color.foodieblue));

                        } else {
                            tw_establecimiento_selected.setText("Todos los Lugares");
                            tw_establecimiento_selected.setTextColor(getResources().getColor(R.color.text_gray));
                        }


                    } else {
                        setEstablecimientos_selected (null);
                    }

                    // Restores each switch from the model. For open-now, the saved seconds set the
                    // picker's starting hour in the city timezone and the button shows the saved
                    // formatted hour. A new picker replaces the one built in event_time. A
                    // non-numeric open value makes Long.parseLong throw into the outer catch.
                    for (int i=0; i<sc_widget.length; i++) {

                        int id_switch = sc_widget[i];
                        SwitchCompat switchCompat = (SwitchCompat) main_view.findViewById(id_switch);

                        switch (id_switch) {
                            case R.id.sc_open_now:

                                if (paramsFiltersModel.getOpen() != null) {
                                    Button time_button      = (Button) main_view.findViewById(R.id.time_button_filtro);

                                    TextView time_label     = (TextView) main_view.findViewById(R.id.time_label_btn);

                                    time_button.setText(paramsFiltersModel.getFormat_hour());

                                    format_hour = paramsFiltersModel.getFormat_hour();
                                    mActualTimestamp = Long.parseLong(paramsFiltersModel.getOpen());

                                    Calendar mcurrentTime = UtilsDegusta.get_local_calendar(sessionCiudad.getCiudadInstance().getTimezone());
                                    // A zero timestamp leaves the calendar at the current local
                                    // time, so the picker starts at now.
                                    if (mActualTimestamp != 0) {
                                        Date local_date = new Date(mActualTimestamp * 1000);
                                        mcurrentTime.setTime(local_date);
                                    }
                                    final int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                                    final int minute = mcurrentTime.get(Calendar.MINUTE);

                                    // Same handler as in event_time: a picked time is stored in
                                    // format_hour and mActualTimestamp, open-now is switched on,
                                    // and the row is relabeled with abierto_a.
                                    mTimePicker = new TimePickerDialog(getActivity(), TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {

                                        @Override
                                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                                            Calendar calendar = UtilsDegusta.get_local_calendar(sessionCiudad.getCiudadInstance().getTimezone());
                                            calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                                            calendar.set(Calendar.MINUTE, selectedMinute);

                                            SimpleDateFormat stf24 = UtilsDegusta.get_local_date_format(sessionCiudad.getCiudadInstance().getTimezone(), sessionCiudad.getCiudadInstance().getLocale());
                                            format_hour                 = stf24.format(calendar.getTime());

                                            mActualTimestamp = UtilsDegusta.date_to_timestamp(calendar.getTime());

                                            time_button.setText(format_hour);

                                            SwitchCompat switch_open_now = (SwitchCompat) main_view.findViewById(R.id.sc_open_now);
                                            if (!switch_open_now.isChecked()) {
                                                switch_open_now.setChecked(true);
                                            }
                                            time_label.setText(abierto_a);
                                        }
                                    }, hour, minute, false);//No 24 hour time

                                    mTimePicker.setTitle("Selecciona");

                                    switchCompat.setChecked(true);

                                }
                                break;
                            case R.id.sc_discount:
                                switchCompat.setChecked(paramsFiltersModel.isReservation_discount());
                                break;
                            case R.id.sc_discount_foodie:
                                switchCompat.setChecked(paramsFiltersModel.isFoodie_discount());
                                break;
                            case R.id.sc_parking:
                                switchCompat.setChecked(paramsFiltersModel.isParking());
                                break;
                            case R.id.sc_wifi:
                                switchCompat.setChecked(paramsFiltersModel.isWifi());
                                break;
                            case R.id.sc_wheelchair:
                                switchCompat.setChecked(paramsFiltersModel.isWheelchair());
                                break;
                            case R.id.sc_dogfriendly:
                                switchCompat.setChecked(paramsFiltersModel.isDogfriendly());
                                break;
                            case R.id.sc_delivery:
                                switchCompat.setChecked(paramsFiltersModel.isDelivery());
                                break;
                            case R.id.sc_valet:
                                switchCompat.setChecked(paramsFiltersModel.isValet());
                                break;
                            case R.id.sc_vale:
                                switchCompat.setChecked(paramsFiltersModel.isVale());
                                break;
                            case R.id.sc_buffet:
                                switchCompat.setChecked(paramsFiltersModel.isBuffet());
                                break;
                            case R.id.sc_kosher:
                                switchCompat.setChecked(paramsFiltersModel.isKosher());
                                break;
                            case R.id.sc_executive:
                                switchCompat.setChecked(paramsFiltersModel.isExecutive());
                                break;
                            case R.id.sc_desayuno:
                                switchCompat.setChecked(paramsFiltersModel.isBreakfast());
                                break;
                        }
                    }

                }


            } else {
                // No cached model, or any failure while reading it below, leaves all three static
                // lists null, so no earlier selection carries into the next request.
                setCocinas_selected(null);
                setZonas_selected(null);
                setEstablecimientos_selected (null);
            }


        } catch (Exception e) {
            e.printStackTrace();

            setCocinas_selected(null);
            setZonas_selected(null);
            setEstablecimientos_selected (null);
        }

    }

    /**
     * Builds paramsSearchFilters from the incoming search plus the widget state, counts the active
     * filters and caches the choices. First it takes the base query values by search_type. Then
     * checked switches and non-empty lists go into a cached ParamsFiltersModel, followed by the
     * location, the sort and the price range.
     */
    public void prepare_filter_model() {

        filter_selected_count = 0;

        paramsSearchFilters = new ParamsSearchFilters();

        //declaro variables esto es necesario para el geographic
        String params_q;
        String params_sort;
        String params_search_type;
        int params_limit;
        ParamsPriceRange price_range = null;

        // filter_search and geographic keep the incoming user location, the target circle and,
        // when it matches no city price button, the incoming price range. The relevance types keep
        // only query, sort, type and limit; any other type starts from empty values.
        switch (search_type) {

            case "filter_search":
            case "geographic":

                // This local shadows the field, so the field keeps the new object created above
                // and only the selected values are copied across.
                ParamsSearchFilters paramsSearchFilters = gson.fromJson(json_string, ParamsSearchFilters.class);

                //seteo llos valores que vienen en ese modelo
                params_q = (paramsSearchFilters.getQ() != null) ? paramsSearchFilters.getQ() : "";
                params_sort = paramsSearchFilters.getSort();
                params_search_type = paramsSearchFilters.getSearch_type();
                params_limit = paramsSearchFilters.getLimit();

                //setters:
                if (paramsSearchFilters.getUser_location() != null) {
                    this.paramsSearchFilters.setUser_location(paramsSearchFilters.getUser_location());
                }
                if (paramsSearchFilters.getTarget_circle() != null) {
                    this.paramsSearchFilters.setTarget_circle(paramsSearchFilters.getTarget_circle());
                }

                // An incoming range whose min and max equal a city price button is dropped here.
                // Unless a price radio is checked now, no range is sent. A custom range matching
                // no button survives and is used below when no price radio is checked.
                if (paramsSearchFilters.getPrice_range() != null) {

                    price_range = paramsSearchFilters.getPrice_range();
                    boolean found = false;
                    //compruebo si coincide con algun boton de precio de la ciudad
                    if (sessionCiudad.isLoggedIn()) {

                        Paises.Countries.Cities.ButtonPrices[] buttonPrices = sessionCiudad.getCiudadInstance().getButtons_prices();
                        for (Paises.Countries.Cities.ButtonPrices buttonPrice : buttonPrices) {

                            if (buttonPrice.getMax() == price_range.getMax() && buttonPrice.getMin() == price_range.getMin()) {
                                found = true;
                                break;
                            }
                        }

                    }

                    if (found) {
                        //si coincide con un boton de precio no se conserva el rango recibido
                        price_range = null;
                    }

                }

                break;
            case "comments_relevance":
            case "restaurants_relevance":

                // A switch block is one scope, so this name refers to the local declared in the
                // case above, not the field. The field still holds the new object and receives the
                // four values after the switch.
                paramsSearchFilters = gson.fromJson(json_string, ParamsSearchFilters.class);
                //seteo llos valores que vienen en ese modelo

                params_q = paramsSearchFilters.getQ();
                params_sort = paramsSearchFilters.getSort();
                params_search_type = paramsSearchFilters.getSearch_type();
                params_limit = paramsSearchFilters.getLimit();

                break;
            default:
                params_q = "";
                params_sort = "";
                params_search_type = "";
                params_limit = 0;
                break;
        }

        // The sort set here is always replaced further down, either by order_selected or by
        // relevance.
        paramsSearchFilters.setQ(params_q);
        paramsSearchFilters.setSort(params_sort);
        paramsSearchFilters.setSearch_type(params_search_type);
        paramsSearchFilters.setLimit(params_limit);

        ParamsFiltersModel paramsFiltersModel = new ParamsFiltersModel();

        // estoy haciendo un set switch
        for (int i=0; i<sc_widget.length; i++) {

            //consigo el objeto del switch widget
            int id_switch = sc_widget[i];
            SwitchCompat switchCompat = (SwitchCompat) main_view.findViewById(id_switch);

            // Each checked switch adds one to the count; unchecked switches leave their field
            // unset on the new model.
            if (switchCompat.isChecked()) {

                filter_selected_count++;

                switch (id_switch) {
                    case R.id.sc_open_now:
                        paramsFiltersModel.setOpen("" + mActualTimestamp);
                        paramsFiltersModel.setFormat_hour(format_hour);
                        break;
                    case R.id.sc_discount:
                        paramsFiltersModel.setReservation_discount(true);
                        break;
                    case R.id.sc_discount_foodie:
                        paramsFiltersModel.setFoodie_discount(true);
                        break;
                    case R.id.sc_parking:
                        paramsFiltersModel.setParking(true);
                        break;
                    case R.id.sc_wifi:
                        paramsFiltersModel.setWifi(true);
                        break;
                    case R.id.sc_wheelchair:
                        paramsFiltersModel.setWheelchair(true);
                        break;
                    case R.id.sc_dogfriendly:
                        paramsFiltersModel.setDogfriendly(true);
                        break;
                    case R.id.sc_delivery:
                        paramsFiltersModel.setDelivery(true);
                        break;
                    case R.id.sc_valet:
                        paramsFiltersModel.setValet(true);
                        break;
                    case R.id.sc_vale:
                        paramsFiltersModel.setVale(true);
                        break;
                    case R.id.sc_buffet:
                        paramsFiltersModel.setBuffet(true);
                        break;
                    case R.id.sc_kosher:
                        paramsFiltersModel.setKosher(true);
                        break;
                    case R.id.sc_executive:
                        paramsFiltersModel.setExecutive(true);
                        break;
                    case R.id.sc_desayuno:
                        paramsFiltersModel.setBreakfast(true);
                        break;
                }
            }

        }

        // Each non-empty list adds one to the count, whatever its size. Example: open-now and wifi
        // on, three cuisines, no zones or types, and a price button selected gives 2 + 1 + 1 = 4.
        if (cocinas_selected != null && cocinas_selected.size() > 0) {
            paramsFiltersModel.setCuisine(cocinas_selected.toArray(new String[cocinas_selected.size()]));
            filter_selected_count++;
        }

        if (zonas_selected != null && zonas_selected.size() > 0) {
            paramsFiltersModel.setNeighborhood(zonas_selected.toArray(new String[zonas_selected.size()]));
            filter_selected_count++;
        }

        if (establecimientos_selected != null && establecimientos_selected.size() > 0) {
            paramsFiltersModel.setType(establecimientos_selected.toArray(new String[establecimientos_selected.size()]));
            filter_selected_count++;
        }

        // Cached before location, sort and price are applied; populate_saved_filters reads this
        // model the next time the dialog opens.
        ParamsFiltersModel.save_cache_filter(paramsFiltersModel);

        paramsSearchFilters.setParamsFiltersModel(paramsFiltersModel);

        // Non-empty coordinates from the distance order replace any user location copied from the
        // incoming search.
        if (latitude != null && longitude != null && !latitude.isEmpty() && !longitude.isEmpty()) {
            ParamsLocationModel paramsLocationModel = new ParamsLocationModel(latitude, longitude);
            paramsSearchFilters.setUser_location(paramsLocationModel);
        }

        // A chosen order is cached and sent; with no choice the sort becomes relevance and the
        // cached sort is removed.
        if (order_selected != null && !order_selected.isEmpty()) {
            ParamsSearchFilters.save_sort(order_selected);
            paramsSearchFilters.setSort(order_selected);
        } else {
            paramsSearchFilters.setSort("relevance");
            ParamsSearchFilters.delete_sort();
        }


        // Priority: a price button picked in the dialog, which is cached and counted. Then a
        // custom incoming range, which is neither cached nor counted. Otherwise no range, with the
        // cached price removed.
        if (price_selected != null) {
            ParamsPriceRange paramsPriceRange = new ParamsPriceRange(price_selected.getMin(), price_selected.getMax());
            paramsSearchFilters.setPrice_range(paramsPriceRange);
            ParamsSearchFilters.save_price_range(price_selected);
            filter_selected_count++;
            Log.v("filter_c", filter_selected_count + "");
        } else if (price_range != null) {
            paramsSearchFilters.setPrice_range(price_range);
        } else {
            paramsSearchFilters.setPrice_range(null);
            ParamsSearchFilters.delete_price_range();
        }


    }

    /**
     * Clears every filter. prepare_filter_model runs first to fill the base query values, and the
     * model it caches is then overwritten by an empty one. Price, sort and location are removed
     * and the count is zeroed. For a predefined search, the request and count are rebuilt from
     * that search instead, so its own filters remain.
     */
    public void delete_all_filters() {

        prepare_filter_model();

        ParamsFiltersModel paramsFiltersModel = new ParamsFiltersModel();
        paramsSearchFilters.setFilters(paramsFiltersModel);
        ParamsFiltersModel.save_cache_filter(paramsFiltersModel);

        paramsSearchFilters.setPrice_range(null);
        ParamsSearchFilters.delete_price_range();

        paramsSearchFilters.setSort("relevance");
        ParamsSearchFilters.delete_sort();

        paramsSearchFilters.setUser_location(null);

        filter_selected_count = 0;

        //en caso de se una busquda previa reseteamos a valores que son de la busqueda previa:
        if (predefinedSearch != null) {
            paramsSearchFilters = UtilsDegusta.predefined_search_to_search_params(predefinedSearch, mActivity);
            filter_selected_count = UtilsDegusta.predefined_search_to_search_filters_count(predefinedSearch, mActivity);
        }

    }

    /**
     * Sizes the dialog window to full screen, centered, with the slide-up animation, and applies
     * the default status bar style; it returns early when there is no dialog.
     */
    @Override
    public void onStart() {
        try {
            super.onStart();

            if (getDialog() == null) {
                return;
            }

            Dialog dialog = getDialog();

            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setGravity(Gravity.CENTER);

            dialog.getWindow().setWindowAnimations(R.style.dialog_animation_slide_up);

            set_status_bar_color(0);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A positive argument is a color resource id: system UI flags are reset and the bar takes that
     * color. Zero selects the default: on API 23 and later, dark status icons and a white bar, or
     * a yellow bar when the stored environment equals one fixed value. Below API 23 only the
     * window flags change.
     */
    public void set_status_bar_color(int text_status_bar) {
        if (getDialog() == null) {
            return;
        }

        Dialog dialog = getDialog();

        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (text_status_bar > 0) {
            /*
             * cambiar el color de la letras de la barra*/
            dialog.getWindow().getDecorView().setSystemUiVisibility(0);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, text_status_bar));

        } else {
            SessionCommonPref sessionCommonPref = new SessionCommonPref(mActivity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                if (sessionCommonPref.get_environment().equalsIgnoreCase("https://sandbox.example/")) {
                    dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.tuscany_yellow));
                } else {
                    dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.white));
                }
            }
        }
    }

    /**
     * Slides the activity's main view back to translationY 0 over 200 ms as the dialog leaves; the
     * listener adds nothing beyond the base behavior.
     */
    @Override
    public void onDetach() {

        getActivity().findViewById(R.id.main).animate()
                .translationY(0f).setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }
                });
        super.onDetach();

    }

    /**
     * Writes the given text into the dialog toolbar's title view.
     */
    public void set_title(View view, String title) {
        TextView toolbar_title_dialog = (TextView) view.findViewById(R.id.toolbar_title_dialog);
        toolbar_title_dialog.setText(title);
    }

    /**
     * Shows the dialog toolbar with a close icon that dismisses. Its clear-filters action runs
     * delete_all_filters and delivers the emptied request the same way as the filter button. The
     * action is hidden for predefined searches, and only a ClassCastException is caught.
     */
    public void crear_toolbar(View root) {

        try {
            Toolbar toolbar = root.findViewById(R.id.toolbar_degusta_dialog);
            toolbar.setVisibility(View.VISIBLE);

            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.close_popup_icon_black));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            toolbar.inflateMenu(R.menu.borrar_filtros);
            MenuItem btn_borrar = toolbar.getMenu().findItem(R.id.btn_menu_borrar);

            MenuItemCompat.setActionView(btn_borrar, R.layout.layout_menuitem_borrar_filtros);
            MenuItemCompat.getActionView(btn_borrar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    delete_all_filters();

                    String json_filters = gson.toJson(paramsSearchFilters);
                    Log.v("params_f", json_filters);

                    // On the nearby screen the request goes out as a broadcast limited to this
                    // app's package. Otherwise any existing ResultSearchFragment is removed and
                    // popped before a new one replaces content_frame.
                    if (is_cercanos) {
                        Intent broadIntent = new Intent(CercaFragment2.ACTION_SEARCH_RESULT);
                        broadIntent.putExtra("search_json", json_filters);
                        broadIntent.putExtra("selected_filter_count", filter_selected_count);
                        broadIntent.setPackage(mActivity.getPackageName());
                        mActivity.sendBroadcast(broadIntent);

                    } else {
                        Bundle bundlep = new Bundle();
                        bundlep.putString("search_json", json_filters);
                        bundlep.putString("search_type", "filter_search");
                        bundlep.putString("search_title", search_title);
                        bundlep.putInt("selected_filter_count", filter_selected_count);
                        if (json_predefined_search != null && !json_predefined_search.isEmpty()) {
                            bundlep.putString("json_predefined_search", json_predefined_search);
                        }

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                        ResultSearchFragment fragmentr = (ResultSearchFragment) fragmentManager.findFragmentByTag(ResultSearchFragment.TAG);
                        if (fragmentr != null) {
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            ft.remove(fragmentr);
                            ft.commitAllowingStateLoss();
                            fragmentManager.popBackStack();
                        }

                        fragmentr = new ResultSearchFragment();
                        fragmentr.setArguments(bundlep);

                        fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .replace(R.id.content_frame,fragmentr,ResultSearchFragment.TAG)
                                .addToBackStack(ResultSearchFragment.TAG)
                                .commitAllowingStateLoss();

                    }

                    dismissAllowingStateLoss();
                }
            });

            if (json_predefined_search != null && !json_predefined_search.isEmpty()) {
                //en busquedas predefinidas no se muestra el boton borrar
                btn_borrar.setVisible(false);
            } else {
                btn_borrar.setVisible(true);
            }

        } catch (ClassCastException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the cuisine picker dialog, but only when UtilsDegusta.isFirstClick returns true for
     * the tap.
     */
    public void event_cocinas(View root) {

        root.findViewById(R.id.btn_tipos_cocina).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (UtilsDegusta.isFirstClick()) {

                    CocinasFiltrosSearchDialog cocinasFiltrosSearchDialog = new CocinasFiltrosSearchDialog();
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .add(cocinasFiltrosSearchDialog,"dialog_cocinas_filtros_search")
                            .commitAllowingStateLoss();
                }

            }
        });

    }
    /**
     * Opens the zone picker under the same click gate; it is bound only when the dialog is not on
     * the nearby screen.
     */
    public void event_zonas(View root) {

        root.findViewById(R.id.btn_total_zonas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (UtilsDegusta.isFirstClick()) {

                    ZonasFiltrosSearchDialog zonasFiltrosSearchDialog= new ZonasFiltrosSearchDialog();
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .add(zonasFiltrosSearchDialog,"dialog_zonas_filtros_search")
                            .commitAllowingStateLoss();
                }
            }
        });

    }
    /**
     * Opens the establishment type picker under the same click gate as the other pickers.
     */
    public void event_tipos_establecimiento(View root) {

        root.findViewById(R.id.btn_establecimiento).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (UtilsDegusta.isFirstClick()) {

                    EstablecimientoFiltrosSearchDialog tipoLugarSearch = new EstablecimientoFiltrosSearchDialog();
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .add(tipoLugarSearch,"dialog_establecimiento_filtros_search")
                            .commitAllowingStateLoss();
                }
            }
        });

    }

    /**
     * Sets up the open-now row: the button shows the current city time, the labels are set, and
     * mActualTimestamp is set to now only while it is still zero. The switch listener runs after
     * the switch has toggled, so turning it off resets the label to Abierto Ahora and the time to
     * the current moment. The picker uses a 12-hour clock.
     */
    public void event_time(View root) {

        final Button time_button         = (Button) root.findViewById(R.id.time_button_filtro);

        final TextView time_label       = (TextView) root.findViewById(R.id.time_label_btn);

        Calendar mcurrentTime = UtilsDegusta.get_local_calendar(sessionCiudad.getCiudadInstance().getTimezone());
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        SimpleDateFormat stf24 = UtilsDegusta.get_local_date_format(sessionCiudad.getCiudadInstance().getTimezone(), sessionCiudad.getCiudadInstance().getLocale());
        format_hour         = stf24.format(mcurrentTime.getTime());
        abierto             = "Abierto Ahora";
        abierto_a           = "Abierto a las";

        time_button.setText(format_hour);

        // Zero means no time yet. A time restored by populate_saved_filters replaces this value
        // anyway, since that method runs later.
        if (mActualTimestamp == 0) {
            mActualTimestamp    = UtilsDegusta.date_to_timestamp(mcurrentTime.getTime());
        }
        final SwitchCompat sc_open_now  = (SwitchCompat) root.findViewById(R.id.sc_open_now);

        sc_open_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sc_open_now.isChecked()) {
                    time_label.setText(abierto);

                    Calendar calendar = UtilsDegusta.get_local_calendar(sessionCiudad.getCiudadInstance().getTimezone());
                    SimpleDateFormat stf24 = UtilsDegusta.get_local_date_format(sessionCiudad.getCiudadInstance().getTimezone(), sessionCiudad.getCiudadInstance().getLocale());
                    format_hour = stf24.format(calendar.getTime());
                    time_button.setText(format_hour);

                    mActualTimestamp = UtilsDegusta.date_to_timestamp(calendar.getTime());

                }
            }
        });

        // The calendar starts from the current local date and only hour and minute change, so the
        // timestamp is taken for that time today in the city timezone.
        mTimePicker = new TimePickerDialog(getActivity(), TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                Calendar calendar = UtilsDegusta.get_local_calendar(sessionCiudad.getCiudadInstance().getTimezone());
                calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                calendar.set(Calendar.MINUTE, selectedMinute);

                SimpleDateFormat stf24 = UtilsDegusta.get_local_date_format(sessionCiudad.getCiudadInstance().getTimezone(), sessionCiudad.getCiudadInstance().getLocale());
                format_hour                 = stf24.format(calendar.getTime());

                mActualTimestamp = UtilsDegusta.date_to_timestamp(calendar.getTime());

                time_button.setText(format_hour);

                SwitchCompat switch_open_now = (SwitchCompat) main_view.findViewById(R.id.sc_open_now);
                if (!switch_open_now.isChecked()) {
                    switch_open_now.setChecked(true);
                }
                time_label.setText(abierto_a);
            }
        }, hour, minute, false);//No 24 hour time

        mTimePicker.setTitle("Selecciona");

        time_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimePicker.show();
            }
        });

    }


    /**
     * Runs setup in two stages. On an IO thread it builds hashfilters, reads the fragment
     * arguments and parses any predefined search, then waits 100 ms. The true it emits, unless the
     * emitter is disposed, is observed on the main thread, where the widgets are wired and filled.
     */
    public class RXInitPopup {

        public void executeJob() {

            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> e) throws Exception {

                    // Keys are the city filter names read by muestro_filtros, each mapped to the
                    // switch that shows it. A city key with no entry here never reveals a row.
                    hashfilters = new HashMap<>();

                    hashfilters.put("reservation_discount", R.id.sc_discount);
                    hashfilters.put("foodie_discount", R.id.sc_discount_foodie);
                    hashfilters.put("open_now", R.id.sc_open_now);
                    hashfilters.put("wheelchair", R.id.sc_wheelchair);
                    hashfilters.put("executive", R.id.sc_executive);
                    hashfilters.put("parking", R.id.sc_parking);
                    hashfilters.put("kosher", R.id.sc_kosher);
                    hashfilters.put("wifi", R.id.sc_wifi);
                    hashfilters.put("delivery", R.id.sc_delivery);
                    hashfilters.put("dogfriendly", R.id.sc_dogfriendly);
                    hashfilters.put("buffet", R.id.sc_buffet);
                    hashfilters.put("breakfast", R.id.sc_desayuno);
                    hashfilters.put("vale", R.id.sc_vale);
                    hashfilters.put("valet", R.id.sc_valet);

                    // getArguments must be non-null here; is_cercanos defaults to false and
                    // json_predefined_search to null when absent.
                    json_string = getArguments().getString("search_json");
                    search_type = getArguments().getString("search_type");
                    search_title = getArguments().getString("search_title");
                    is_cercanos = getArguments().getBoolean("is_cercanos");
                    json_predefined_search = getArguments().getString("json_predefined_search", null);
                    if (json_predefined_search != null && !json_predefined_search.isEmpty()) {
                        predefinedSearch = gson.fromJson(json_predefined_search, PredefinedSearch.class);
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ee) {
                        ee.printStackTrace();
                    }

                    if (!e.isDisposed()) {
                        e.onNext(true);
                    }

                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Boolean value) {
                            // Order matters. Price texts are written before saved filters are
                            // restored, so the saved price can be matched to a radio. event_time
                            // runs before populate_saved_filters, so a saved opening time replaces
                            // the default. muestro_filtros relies on hashfilters, filled before
                            // the emit.
                            if (value) {
                                crear_toolbar(main_view);
                                event_time(main_view);
                                event_cocinas(main_view);
                                // The nearby screen hides the zones row and never binds its
                                // listener.
                                if (is_cercanos) {

                                    TextView tw_title_zonas = (TextView) main_view.findViewById(R.id.tw_title_zonas);
                                    View btn_total_zonas = main_view.findViewById(R.id.btn_total_zonas);

                                    tw_title_zonas.setVisibility(View.GONE);
                                    btn_total_zonas.setVisibility(View.GONE);
                                } else {
                                    event_zonas(main_view);
                                }

                                event_tipos_establecimiento(main_view);
                                bind_event_orders();
                                bind_event_buttons_prices();
                                populate_price_radios();
                                populate_saved_filters();
                                muestro_filtros();

                                // Builds the request from the current widget state, logs its JSON,
                                // delivers it as the clear action does and dismisses the dialog.
                                btn_filtrar.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        prepare_filter_model();

                                        String json_filters = gson.toJson(paramsSearchFilters);
                                        Log.v("params_f", json_filters);

                                        if (is_cercanos) {
                                            Intent broadIntent = new Intent(CercaFragment2.ACTION_SEARCH_RESULT);
                                            broadIntent.putExtra("search_json", json_filters);
                                            broadIntent.putExtra("selected_filter_count", filter_selected_count);
                                            broadIntent.setPackage(mActivity.getPackageName());
                                            mActivity.sendBroadcast(broadIntent);

                                        } else {
                                            Bundle bundlep = new Bundle();
                                            bundlep.putString("search_json", json_filters);
                                            bundlep.putString("search_type", "filter_search");
                                            bundlep.putString("search_title", search_title);
                                            bundlep.putInt("selected_filter_count", filter_selected_count);
                                            if (json_predefined_search != null && !json_predefined_search.isEmpty()) {
                                                bundlep.putString("json_predefined_search", json_predefined_search);
                                            }

                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                                            ResultSearchFragment fragmentr = (ResultSearchFragment) fragmentManager.findFragmentByTag(ResultSearchFragment.TAG);
                                            // Removing and popping the existing results screen
                                            // before adding the new one keeps a single results
                                            // entry on the back stack.
                                            if (fragmentr != null) {
                                                FragmentTransaction ft = fragmentManager.beginTransaction();
                                                ft.remove(fragmentr);
                                                ft.commitAllowingStateLoss();
                                                fragmentManager.popBackStack();
                                            }

                                            fragmentr = new ResultSearchFragment();
                                            fragmentr.setArguments(bundlep);

                                            fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                                    .replace(R.id.content_frame,fragmentr,ResultSearchFragment.TAG)
                                                    .addToBackStack(ResultSearchFragment.TAG)
                                                    .commitAllowingStateLoss();

                                        }

                                        dismissAllowingStateLoss();

                                    }
                                });

                                // The form is revealed only now, once every listener and restored
                                // value is in place.
                                sc_main.setVisibility(View.VISIBLE);
                                btn_filtrar.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });


        }

    }


    /**
     * These setters write the static selection fields, so a value set through any instance is seen
     * by all of them; null means no selection.
     */
    public void setCocinas_selected(List<String> cocinas_selected) {
        this.cocinas_selected = cocinas_selected;
    }

    public void setZonas_selected(List<String> zonas_selected) {
        this.zonas_selected = zonas_selected;
    }

    public void setEstablecimientos_selected(List<String> establecimientos_selected) {
        this.establecimientos_selected = establecimientos_selected;
    }

}
