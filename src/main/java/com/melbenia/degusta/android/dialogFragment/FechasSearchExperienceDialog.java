/*
 * Lets the user pick a date range in a full-screen calendar and shows how many experiences match
 * before applying it. Search parameters arrive as JSON under "json_params" and are parsed into
 * paramsSearchExperiences with the offset reset to 0. Every change of selection writes the first
 * and last selected dates into them and starts a new background search through
 * RXSearchExperiences. While a search runs, the result button shows a spinner and has no click
 * listener; once a result arrives, a click sends it with the parameters to
 * ExperienceResultSearchActivity. A toolbar action clears both dates and sends only the parameters
 * the same way.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.ExperienceResultSearchActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsSearchExperiences;
import com.melbenia.degusta.android.model.ResultSearchExperiences;
import com.google.gson.Gson;
import com.savvi.rangedatepicker.CalendarPickerView;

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
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FechasSearchExperienceDialog extends DialogFragment {
    /**
     * Shared search state: filled in onCreate, changed by every date selection and by the clear
     * action, and serialized to JSON for each search and for each hand-off to the results screen.
     */
    ParamsSearchExperiences paramsSearchExperiences;
    View main_view;
    DegustaBaseActivity mActivity;
    RelativeLayout btn_show_result;
    TextView tw_show_result;
    ProgressBar loading_show_result;
    /**
     * Subscription of the most recent search. It is replaced in onSubscribe and disposed in
     * onDestroyView.
     */
    Disposable search_disposable;

    public FechasSearchExperienceDialog() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOGFULL);
        setHasOptionsMenu(true);
        mActivity = (DegustaBaseActivity) getActivity();

        if(getArguments() != null){
            Gson gson = new Gson();
            String json_params_search = getArguments().getString("json_params", null);

            if(json_params_search == null || json_params_search.isEmpty()){
                dismissAllowingStateLoss();
            }
            else{
                paramsSearchExperiences = gson.fromJson(json_params_search, ParamsSearchExperiences.class);
                // Any offset carried by the incoming parameters is replaced with 0 before the
                // first search is built from them.
                paramsSearchExperiences.setOffset(0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        main_view = inflater.inflate(R.layout.dialog_fragment_fechas_search, container);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final CalendarPickerView calendar_view = (CalendarPickerView) main_view.findViewById(R.id.calendar_view);
        btn_show_result = (RelativeLayout) main_view.findViewById(R.id.btn_show_result);
        tw_show_result = (TextView) main_view.findViewById(R.id.tw_show_result);
        loading_show_result = (ProgressBar) main_view.findViewById(R.id.loading_show_result);

        // The selectable window runs from today to the same moment one year later. The end is
        // computed by adding one to the YEAR field of a Calendar set to now.
        final Calendar nextYear = Calendar.getInstance();
        Date today = new Date();
        Calendar lastYear = Calendar.getInstance();
        lastYear.getTime();
        lastYear.add(Calendar.YEAR, 1);
        Date prev_last_year = lastYear.getTime();

        // RANGE mode lets the user pick a start and an end date, with Spanish locale names, and
        // today starts out selected. This happens before the listener is attached, so the initial
        // selection starts no search.
        calendar_view.init(today, prev_last_year, new Locale("es", "ES"))
                .inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSelectedDate(new Date());

        calendar_view.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // In range mode the selected list can hold more than the two tapped dates, and
                // only its first and last entries are used below. With five entries, the start
                // takes entry 0 and the end takes entry 4.
                List<Date> all_selected_dates = calendar_view.getSelectedDates();
                List<String> all_selected_d = new ArrayList<>();

                for(Date dates : all_selected_dates )
                {
                    // Each date is formatted as year-month-day with zero-padded month and day (a
                    // date in March gets month 03), using the device's default time zone.
                    SimpleDateFormat select_date = new SimpleDateFormat("yyyy-MM-dd");
                    all_selected_d.add(select_date.format(dates));

                    Log.v("fecha_s",select_date.format(dates));
                }

                // An empty selection starts no search and leaves the previous dates in the
                // parameters.
                if(all_selected_d.size() > 0){
                    paramsSearchExperiences.setDate_available_start(all_selected_d.get(0));
                    paramsSearchExperiences.setDate_available_end(all_selected_d.get(all_selected_d.size() - 1));

                    // The label is hidden, the spinner shown and the click listener removed. This
                    // way the button cannot hand off a count belonging to the previous dates while
                    // the new search runs.
                    tw_show_result.setVisibility(View.GONE);
                    loading_show_result.setVisibility(View.VISIBLE);
                    btn_show_result.setOnClickListener(null);
                    // Each change builds a new RXSearchExperiences; overlapping searches are
                    // settled in its onSubscribe.
                    new RXSearchExperiences().executeJob();
                }
            }

            @Override
            public void onDateUnselected(Date date) {
                List<Date> all_selected_dates = calendar_view.getSelectedDates();
                List<String> all_selected_d = new ArrayList<>();

                for(Date dates : all_selected_dates )
                {
                    SimpleDateFormat select_date = new SimpleDateFormat("yyyy-MM-dd");
                    all_selected_d.add(select_date.format(dates));

                    Log.v("fecha_s",select_date.format(dates));
                }

                if(all_selected_d.size() > 0){
                    paramsSearchExperiences.setDate_available_start(all_selected_d.get(0));
                    paramsSearchExperiences.setDate_available_end(all_selected_d.get(all_selected_d.size() - 1));

                    tw_show_result.setVisibility(View.GONE);
                    loading_show_result.setVisibility(View.VISIBLE);
                    btn_show_result.setOnClickListener(null);
                    new RXSearchExperiences().executeJob();
                }
            }
        });

        crear_toolbar(main_view);
        set_title(main_view, "Escoge las Fechas");

        return main_view;
    }

    @Override
    public void onDestroyView() {
        if(search_disposable != null)
            search_disposable.dispose();
        super.onDestroyView();
    }

    public void set_title(View view, String title){
        TextView tw_title = (TextView) view.findViewById(R.id.toolbar_title_dialog);
        tw_title.setText(title);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null)
            return;

        Dialog dialog = getDialog();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_slide_up);
    }

    /**
     * Besides the close icon, this inflates the clear menu whose custom action view resets the
     * dates.
     */
    public void crear_toolbar(View view){
        try {
            Toolbar toolbar = view.findViewById(R.id.toolbar_degusta_dialog);
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.close_popup_icon_black));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            toolbar.inflateMenu(R.menu.menu_fechas_search_experience);
            MenuItem settingsMenuItem = toolbar.getMenu().findItem(R.id.btn_menu_borrar);
            // The menu item gets a custom action view, and the click listener is placed on that
            // view itself, which receives the taps for this item.
            MenuItemCompat.setActionView(settingsMenuItem, R.layout.layout_menuitem_borrar_filtros);
            View actionView = MenuItemCompat.getActionView(settingsMenuItem);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both dates are set to null, and Gson omits null fields by default, so the
                    // parameters sent on carry no date range.
                    paramsSearchExperiences.setDate_available_start(null);
                    paramsSearchExperiences.setDate_available_end(null);

                    Gson gson = new Gson();
                    // When the host is already the results activity, the new parameters are
                    // broadcast to it, limited to this app's package, instead of opening a second
                    // copy. Any other host starts that activity with them as an extra.
                    if(mActivity instanceof ExperienceResultSearchActivity) {
                        Intent intent = new Intent("ExperienceResultSearchActivity.ACTION_NEW_PARAMS");
                        intent.putExtra("json_search_params", gson.toJson(paramsSearchExperiences));
                        intent.setPackage(mActivity.getPackageName());
                        mActivity.sendBroadcast(intent);
                    }
                    else{
                        Intent intent = new Intent(mActivity, ExperienceResultSearchActivity.class);
                        intent.putExtra("json_search_params", gson.toJson(paramsSearchExperiences));
                        startActivity(intent);
                    }

                    // The dialog closes in both cases; the state-loss variant avoids an exception
                    // if the host has already saved its state.
                    dismissAllowingStateLoss();
                }
            });
        }catch(ClassCastException e){
            e.printStackTrace();
        }
    }

    /**
     * Runs one search: the request is made on an io thread, and the answer is handled on the main
     * thread, where the views are touched.
     */
    public class RXSearchExperiences {
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();

        public void executeJob() {
            Observable.create(new ObservableOnSubscribe<ResultSearchExperiences>() {
                @Override
                public void subscribe(ObservableEmitter<ResultSearchExperiences> emitter) throws Exception {
                    // The API client is created inside subscribe, so both its construction and the
                    // search call run on the io scheduler.
                    apiRequest = new ApiDegustaPrivate(mActivity);
                    apiRequest.setShow_retry_banner(true);
                    apiRequest.setRx_java(true);

                    // The parameters are serialized when subscribe runs, so they carry the dates
                    // written just before executeJob was called.
                    String experience_search_params = gson.toJson(paramsSearchExperiences);
                    Log.v("search_params", experience_search_params);

                    JSONObject r = apiRequest.search_experiences(new JSONObject(experience_search_params));
                    ResultSearchExperiences resultSearchExperiences = null;
                    String result = null;

                    // A null response leaves result null. Any request code other than 200 also
                    // leaves the parsed result null, even when a body came back.
                    if(r != null)
                        result = r.toString();

                    if(result != null){
                        Log.v("r_experience_search", result);

                        if(apiRequest.getRequest_code() == 200)
                            resultSearchExperiences = gson.fromJson(result, ResultSearchExperiences.class);
                    }

                    // Nothing is emitted once the subscription is disposed, which happens when a
                    // newer search subscribes or the view is destroyed.
                    if(!emitter.isDisposed()) {
                        emitter.onNext(resultSearchExperiences);
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResultSearchExperiences>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Only the search for the latest dates may update the button.
                            if(search_disposable != null)
                                search_disposable.dispose();
                            search_disposable = d;
                        }

                        @Override
                        public void onNext(final ResultSearchExperiences resultSearchExperiences) {
                            // For a parsed result, the label shows its count ("Mostrar 12
                            // resultados" for a count of 12). The button gets a listener that
                            // hands off this result together with the current parameters.
                            if(resultSearchExperiences != null){
                                tw_show_result.setText("Mostrar " + resultSearchExperiences.getCount() + " resultados");
                                btn_show_result.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // As with the clear action, a host that is already the
                                        // results activity receives a package-limited broadcast
                                        // carrying both JSON strings. Any other host starts the
                                        // activity with them as extras, and the dialog then
                                        // closes.
                                        if(mActivity instanceof ExperienceResultSearchActivity) {
                                            Intent intent = new Intent("ExperienceResultSearchActivity.ACTION_NEW_RESULT");
                                            intent.putExtra("json_result", gson.toJson(resultSearchExperiences));
                                            intent.putExtra("json_search_params", gson.toJson(paramsSearchExperiences));
                                            intent.setPackage(mActivity.getPackageName());
                                            mActivity.sendBroadcast(intent);
                                        }
                                        else{
                                            Intent intent = new Intent(mActivity, ExperienceResultSearchActivity.class);
                                            intent.putExtra("json_result", gson.toJson(resultSearchExperiences));
                                            intent.putExtra("json_search_params", gson.toJson(paramsSearchExperiences));
                                            startActivity(intent);
                                        }

                                        dismissAllowingStateLoss();
                                    }
                                });
                            }

                            // The spinner is swapped back for the label in every case, including
                            // when no listener was attached.
                            tw_show_result.setVisibility(View.VISIBLE);
                            loading_show_result.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Any exception thrown inside subscribe ends here. The label returns,
                            // but the button stays without a click listener, since that was
                            // cleared when the search began.
                            tw_show_result.setVisibility(View.VISIBLE);
                            loading_show_result.setVisibility(View.GONE);
                        }

                        @Override
                        public void onComplete() {}
                    });
        }
    }
}
