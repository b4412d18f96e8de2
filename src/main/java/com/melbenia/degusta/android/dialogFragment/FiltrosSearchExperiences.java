/*
 * Shows a full-screen filter dialog for experience searches and re-queries the server whenever a
 * filter changes, so the bottom button can show a live result count. onCreate decodes the search
 * parameters passed as JSON in the arguments. onCreateView builds a price range bar and slot-range
 * checkboxes from the city configuration in session preferences. Every listener edits the one
 * shared ParamsSearchExperiences object and then starts RXSearchExperiences, which hides the
 * button text behind a spinner. The reply re-arms the button to hand the result and parameters to
 * ExperienceResultSearchActivity, by broadcast when that activity hosts the dialog or by starting
 * it otherwise.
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
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;

import com.appyvet.materialrangebar.RangeBar;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.ExperienceResultSearchActivity;
import com.melbenia.degusta.android.customviews.CheckBoxDegusta;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsSearchExperiences;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.model.ConfigExperiencesModel;
import com.melbenia.degusta.android.model.ResultSearchExperiences;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONObject;

public class FiltrosSearchExperiences extends DialogFragment {
    View main_view;
    RelativeLayout btn_show_result;
    TextView tw_show_result;
    ProgressBar loading_show_result;
    DegustaBaseActivity mActivity;
    SessionCommonPref sessionCommonPref;
    SessionCiudad sessionCiudad;
    /**
     * Shared, mutable filter state: the price, slot and tag listeners write into it, and each
     * search serializes whatever it holds at that moment.
     */
    ParamsSearchExperiences paramsSearchExperiences;
    TextView tw_otros_filtros;
    // Number of the latest search started; replies from older searches are ignored.
    int search_seq;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style and options-menu flags are set here because they must be in place before the
        // dialog and its view are created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOGFULL);
        setHasOptionsMenu(true);
        mActivity = (DegustaBaseActivity) getActivity();
        sessionCiudad = new SessionCiudad(mActivity);
        sessionCommonPref = new SessionCommonPref(mActivity);
        if (getArguments() != null) {
            Gson gson = new Gson();
            // If the arguments lack json_params or it is empty, the dialog dismisses itself and
            // the parameters stay null, so onCreateView returns no view.
            String json_params = getArguments().getString("json_params", null);
            if (json_params!=null && !json_params.isEmpty()) {
                paramsSearchExperiences = gson.fromJson(json_params, ParamsSearchExperiences.class);
                // Offset is reset to 0 so counts and results always start from the first page,
                // whatever offset the caller passed.
                paramsSearchExperiences.setOffset(0);
            } else {
                dismissAllowingStateLoss();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (paramsSearchExperiences == null) return null;
        main_view = inflater.inflate(R.layout.dialog_fragment_filtros_search_experiences, container);
        // The title feature is requested here, before the dialog window receives its content view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        crear_toolbar(main_view);
        set_title(main_view, "Filtros de Busqueda");
        tw_otros_filtros = main_view.findViewById(R.id.tw_otros_filtros);
        RangeBar rangeBar = (RangeBar) main_view.findViewById(R.id.range_bar_precio);
        TextView tw_average_price = (TextView) main_view.findViewById(R.id.tw_average_price);
        TextView tw_price_range = (TextView) main_view.findViewById(R.id.tw_price_range);
        LinearLayout ll_range_slots = main_view.findViewById(R.id.ll_range_slots);
        btn_show_result = main_view.findViewById(R.id.btn_show_result);
        tw_show_result = main_view.findViewById(R.id.tw_show_result);
        loading_show_result = main_view.findViewById(R.id.loading_show_result);
        btn_show_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a search reply arrives, the button only closes the dialog; onNext later
                // replaces this listener with one that opens the results.
                dismissAllowingStateLoss();
            }
        });
        loading_show_result.setVisibility(View.GONE);

        tw_otros_filtros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FiltroOtrosExperiencesDialog filtroOtrosExperiencesDialog = new FiltroOtrosExperiencesDialog();
                Gson gson = new Gson();
                Bundle args = new Bundle();
                // The other-filters dialog gets a serialized copy, so its edits do not touch this
                // object unless it is handed back through updateOtrosFiltros.
                args.putString("json_params", gson.toJson(paramsSearchExperiences));
                filtroOtrosExperiencesDialog.setArguments(args);
                mActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .add(filtroOtrosExperiencesDialog, "dialog_filtro_otros_experiencias")
                        .commitAllowingStateLoss();
            }
        });
        //Inicializar valores para min y max ----------------------------------------------------------------------------------------------
        ConfigExperiencesModel.ExperienceCitie current_city = (sessionCommonPref.get_experiences_config()!=null?Arrays.stream(sessionCommonPref.get_experiences_config().getExperience_cities()).filter(experienceCitie -> experienceCitie.getId_city()==sessionCiudad.getCiudadInstance().getId()).findFirst().orElse(null):null);
        if (current_city !=null) {
            rangeBar.setTickStart((float) current_city.getPrice_min_range());
            rangeBar.setTickEnd((float) current_city.getPrice_max_range());
            tw_average_price.setText(current_city.getPrice_average_msg());
            // For example, symbol "$", min 0 and max 200 give "$0 - $200".
            tw_price_range.setText(current_city.getCurrency_symbol()+current_city.getPrice_min_range()+" - "+current_city.getCurrency_symbol()+current_city.getPrice_max_range());
            String currency_symbol = current_city.getCurrency_symbol();
            float price_max = (float) current_city.getPrice_max_range();
            rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                @Override
                public void onRangeChangeListener(RangeBar rangeBar, int i, int i1, String left_pin, String right_pin) {
                    // Pin labels are parsed back to numbers; left pin "40" becomes 40f.
                    float min_seleccted = Float.parseFloat(left_pin);
                    float max_selected = Float.parseFloat(right_pin);
                    // When the right pin sits at the top of the range, the label gets a trailing
                    // "+", e.g. "$40 - $200+", to show the upper end as open.
                    if (max_selected==price_max) {
                        tw_price_range.setText(currency_symbol+left_pin+" - "+currency_symbol+right_pin+"+");
                    } else {
                        tw_price_range.setText(currency_symbol+left_pin+" - "+currency_symbol+right_pin);
                    }
                    // Parameters follow every pin move, but a search fires only on touch release
                    // (onTouchEnded), so dragging does not send one request per tick.
                    paramsSearchExperiences.setPrice_min(min_seleccted);
                    paramsSearchExperiences.setPrice_max(max_selected);
                }

                @Override
                public void onTouchStarted(RangeBar rangeBar) {

                }

                @Override
                public void onTouchEnded(RangeBar rangeBar) {
                    tw_show_result.setVisibility(View.GONE);
                    loading_show_result.setVisibility(View.VISIBLE);
                    // Clearing the listener stops the user from opening results with a stale count
                    // while the new search runs.
                    btn_show_result.setOnClickListener(null);
                    new RXSearchExperiences().executeJob();
                }
            });
            // A max of 0 means no price filter (the clear button resets it to 0), so pins are
            // restored only when an earlier range was saved.
            if (paramsSearchExperiences.getPrice_max()>0) rangeBar.setRangePinsByValue(paramsSearchExperiences.getPrice_min(),  paramsSearchExperiences.getPrice_max());
        }
        //Cargar dinamicamente los slots_ranges -----------------------------------------------------------------------------------------------
        if (sessionCommonPref.get_experiences_config()!=null && sessionCommonPref.get_experiences_config().getSlot_ranges()!=null &&
                sessionCommonPref.get_experiences_config().getSlot_ranges().length>0) {
            // Drops any children the layout already holds before the configured rows are added.
            ll_range_slots.removeAllViews();
            LayoutInflater layoutInflater = mActivity.getLayoutInflater();
            for (ConfigExperiencesModel.ExperienceSlotRangeConfig shift: sessionCommonPref.get_experiences_config().getSlot_ranges()) {
                final View shift_view = layoutInflater.inflate(R.layout.layout_range_shift_experiences,
                        ll_range_slots,
                        false);
                View holder_shift = shift_view.findViewById(R.id.holder_shift);
                TextView tw_title_shift = shift_view.findViewById(R.id.tw_title_shift);
                TextView tw_title_shift_desc = shift_view.findViewById(R.id.tw_title_shift_desc);
                CheckBoxDegusta checkBoxDegusta = shift_view.findViewById(R.id.checkbox_shift);
                tw_title_shift.setText(shift.getName());
                tw_title_shift_desc.setText(shift.getDescription());
                holder_shift.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping anywhere on the row toggles the checkbox through performClick,
                        // so the checked-change listener below handles both paths.
                        checkBoxDegusta.performClick();
                    }
                });
                checkBoxDegusta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        List<String> ranges_selected_list;
                        if (paramsSearchExperiences.getSlot_range()!=null && paramsSearchExperiences.getSlot_range().length>0) {
                            // The list is rebuilt from the current array on every toggle because
                            // the parameters store a plain array.
                            ranges_selected_list = new ArrayList<String>(Arrays.asList(paramsSearchExperiences.getSlot_range()));
                        } else {
                            ranges_selected_list = new ArrayList<>();
                        }
                        if (b) {
                            // Removing before adding keeps each id at most once: with ["a","b"],
                            // checking "b" leaves ["a","b"], and unchecking "a" leaves ["b"]. An
                            // empty list becomes an empty array, not null.
                            ranges_selected_list.remove(shift.getId()); ranges_selected_list.add(shift.getId());
                        } else {
                            ranges_selected_list.remove(shift.getId());
                        }
                        String[] ranges_selected_array = new String[ranges_selected_list.size()];
                        ranges_selected_list.toArray(ranges_selected_array);
                        paramsSearchExperiences.setSlot_range(ranges_selected_array);
                        tw_show_result.setVisibility(View.GONE);
                        loading_show_result.setVisibility(View.VISIBLE);
                        btn_show_result.setOnClickListener(null);
                        new RXSearchExperiences().executeJob();
                    }
                });
                // Saved slot choices are ticked after the listener is attached, so any change
                // notification from setChecked goes through it and re-adds the id without
                // duplicating it.
                if (paramsSearchExperiences.getSlot_range()!=null && paramsSearchExperiences.getSlot_range().length>0) {
                    boolean contains_range = ArrayUtils.contains(paramsSearchExperiences.getSlot_range(), shift.getId());
                    if (contains_range) checkBoxDegusta.setChecked(true);
                }
                ll_range_slots.addView(shift_view);
            }
        }
        // Cargando el valor a otros filtros
        if (paramsSearchExperiences.getTags_display_names()!=null && paramsSearchExperiences.getTags_display_names().length>0) {
            String famous_options = "";
            for (int i = 0; i < paramsSearchExperiences.getTags_display_names().length; i++) {
                // Joins display names with ", ": ["Vino","Cocina"] gives "Vino, Cocina".
                famous_options += (i==0?paramsSearchExperiences.getTags_display_names()[i]:", "+paramsSearchExperiences.getTags_display_names()[i]);
            }
            tw_otros_filtros.setText(famous_options);
            tw_otros_filtros.setTextColor(ContextCompat.getColor(mActivity, R.color.azul_chillon));
        } else {
            tw_otros_filtros.setText("Escoge otros filtros");
            tw_otros_filtros.setTextColor(ContextCompat.getColor(mActivity, R.color.text_gray));
        }
        return main_view;
    }

    /**
     * Replaces the shared parameters wholesale, so price and slot values now come from the given
     * object, not from the widgets. It needs onCreateView to have run, since it writes to the
     * views, and it ends by starting a fresh count search.
     */
    public void updateOtrosFiltros(ParamsSearchExperiences paramsSearchExperiences) {
        this.paramsSearchExperiences = paramsSearchExperiences;
        if (paramsSearchExperiences.getTags_display_names()!=null && paramsSearchExperiences.getTags_display_names().length>0) {
            String famous_options = "";
            for (int i = 0; i < paramsSearchExperiences.getTags_display_names().length; i++) {
                famous_options += (i==0?paramsSearchExperiences.getTags_display_names()[i]:", "+paramsSearchExperiences.getTags_display_names()[i]);
            }
            tw_otros_filtros.setText(famous_options);
            tw_otros_filtros.setTextColor(ContextCompat.getColor(mActivity, R.color.azul_chillon));
        } else {
            tw_otros_filtros.setText("Escoge otros filtros");
            tw_otros_filtros.setTextColor(ContextCompat.getColor(mActivity, R.color.text_gray));
        }
        tw_show_result.setVisibility(View.GONE);
        loading_show_result.setVisibility(View.VISIBLE);
        btn_show_result.setOnClickListener(null);
        new RXSearchExperiences().executeJob();
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no dialog (fragment used embedded), there is no window to size.
        if (getDialog() == null)
            return;
        Dialog dialog = getDialog();
        // Window sizing is done in onStart, once the dialog window exists, to make the dialog fill
        // the screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_slide_up);
    }

    public void set_title(View contextView, String title) {
        TextView tw_title_dialog = (TextView) contextView.findViewById(R.id.toolbar_title_dialog);
        tw_title_dialog.setText(title);
    }

    public void crear_toolbar(View dialogView) {
        try {
            // A ClassCastException from these view lookups is caught below, leaving the toolbar
            // partly set up rather than crashing view creation.
            Toolbar toolbar = (Toolbar) dialogView.findViewById(R.id.toolbar_degusta_dialog);
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.close_popup_icon_black));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            //Crear menu a la derecha del toolbar
            toolbar.inflateMenu(R.menu.menu_filtro_cupos_experience);
            MenuItem menuItem_borrar = toolbar.getMenu().findItem(R.id.btn_menu_borrar);
            MenuItemCompat.setActionView(menuItem_borrar, R.layout.layout_menuitem_borrar_filtros);
            View view = MenuItemCompat.getActionView(menuItem_borrar);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clear resets price to 0 (meaning no price filter), and slot ranges and tags
                    // to null, then sends these parameters on without a new count search.
                    paramsSearchExperiences.setPrice_min(0);
                    paramsSearchExperiences.setPrice_max(0);
                    paramsSearchExperiences.setSlot_range(null);
                    paramsSearchExperiences.setTags(null);
                    Gson gson = new Gson();
                    if (mActivity instanceof ExperienceResultSearchActivity) {
                        Intent ifilter = new Intent("ExperienceResultSearchActivity.ACTION_NEW_PARAMS");
                        ifilter.putExtra("json_search_params", gson.toJson(paramsSearchExperiences));
                        // Limiting the broadcast to this app's package keeps it from reaching
                        // receivers in other apps.
                        ifilter.setPackage(mActivity.getPackageName());
                        mActivity.sendBroadcast(ifilter);
                    } else {
                        Intent intent_result_activity = new Intent(mActivity, ExperienceResultSearchActivity.class);
                        intent_result_activity.putExtra("json_search_params", gson.toJson(paramsSearchExperiences));
                        startActivity(intent_result_activity);
                    }
                    dismissAllowingStateLoss();
                }
            });
        } catch (ClassCastException classCastException) {
            classCastException.printStackTrace();
        }
    }

    /**
     * Each instance runs a single request; every filter change creates a new one.
     */
    public class RXSearchExperiences {
        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;

        public void executeJob() {
            // Each job captures its own number. Three quick changes give 1, 2, 3, and replies for
            // 1 and 2 are dropped in onNext and onError even if they arrive after 3.
            final int seq = ++search_seq;
            Observable.create(new ObservableOnSubscribe<ResultSearchExperiences>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<ResultSearchExperiences> emitter) throws Exception {
                    // Runs on the io scheduler, so the network call in search_experiences blocks a
                    // background thread, not the UI.
                    apiRequest = new ApiDegustaPrivate(mActivity);
                    apiRequest.setShow_retry_banner(true);
                    apiRequest.setRx_java(true);
                    // Parameters are serialized when the background call runs, not when executeJob
                    // was called.
                    String json_search_params = gson.toJson(paramsSearchExperiences);
                    Log.v("search_params", json_search_params);
                    JSONObject jsonObject = apiRequest.search_experiences(new JSONObject(json_search_params));
                    String stringResponse = (jsonObject!=null? jsonObject.toString():null);
                    ResultSearchExperiences resultSearchExperiences = null;
                    if (stringResponse!=null) {
                        Log.v("r_experience_search", stringResponse);
                        // Only a 200 response is parsed; any other code leaves the result null.
                        if (apiRequest.getRequest_code()==200) {
                            resultSearchExperiences = gson.fromJson(stringResponse, ResultSearchExperiences.class);
                        }
                    }
                    // Nothing is emitted once the subscription is disposed.
                    if (!emitter.isDisposed()) {
                        emitter.onNext(resultSearchExperiences);
                    }
                }
            }).subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Observer<ResultSearchExperiences>() {
                  @Override
                  public void onSubscribe(@NonNull Disposable d) {

                  }

                  @Override
                  public void onNext(@NonNull ResultSearchExperiences resultSearchExperiences) {
                      if (seq != search_seq) return;
                      if (resultSearchExperiences!=null) {
                          // With a count of 12 this shows "Mostrar 12 resultados".
                          tw_show_result.setText("Mostrar "+resultSearchExperiences.getCount()+" resultados");
                          btn_show_result.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                  if (mActivity instanceof ExperienceResultSearchActivity) {
                                      Intent ifilter = new Intent("ExperienceResultSearchActivity.ACTION_NEW_RESULT");
                                      ifilter.putExtra("json_result", gson.toJson(resultSearchExperiences));
                                      // Parameters are serialized at click time, so they reflect
                                      // the filters as they stand when the user opens the results.
                                      ifilter.putExtra("json_search_params", gson.toJson(paramsSearchExperiences));
                                      ifilter.setPackage(mActivity.getPackageName());
                                      mActivity.sendBroadcast(ifilter);
                                  } else {
                                      Intent intent_result_activity = new Intent(mActivity, ExperienceResultSearchActivity.class);
                                      intent_result_activity.putExtra("json_result", gson.toJson(resultSearchExperiences));
                                      intent_result_activity.putExtra("json_search_params", gson.toJson(paramsSearchExperiences));
                                      startActivity(intent_result_activity);
                                  }
                                  dismissAllowingStateLoss();
                              }
                          });
                      }
                      // The spinner is hidden after every reply, whether or not the button was
                      // re-armed.
                      tw_show_result.setVisibility(View.VISIBLE);
                      loading_show_result.setVisibility(View.GONE);
                  }

                  @Override
                  public void onError(@NonNull Throwable e) {
                      if (seq != search_seq) return;
                      // A null result is delivered here; stop the loading state
                      tw_show_result.setVisibility(View.VISIBLE);
                      loading_show_result.setVisibility(View.GONE);
                  }

                  @Override
                  public void onComplete() {

                  }
              });
        }
    }
}
