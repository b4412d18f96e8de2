/*
 * Shows experience search results in a two-column grid that loads further pages as the user
 * scrolls, with filter buttons and a row of category toggles above it. The current search lives in
 * paramsSearchExperiences: filter buttons pass it as JSON to dialog fragments, category taps edit
 * its categories, and broadcasts carrying new params or a ready result replace it. Starting a new
 * search clears list_result, rebinds the endless-scroll listener and runs RXSearchExperiences,
 * which fetches on an IO thread and appends the page to list_result on the main thread.
 * next_page_offset and last_request_count_exp are set from each response; they decide whether
 * scrolling fetches again and are passed on to the list adapter.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.ResultSearchExperienceFlatAdapter;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.customviews.GridSpacingItemDecoration;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsSearchExperiences;
import com.melbenia.degusta.android.dialogFragment.FechasSearchExperienceDialog;
import com.melbenia.degusta.android.dialogFragment.FiltroCupoExperiencesDialog;
import com.melbenia.degusta.android.dialogFragment.FiltroZonasExperiencesDialog;
import com.melbenia.degusta.android.dialogFragment.FiltrosSearchExperiences;
import com.melbenia.degusta.android.lib.EndlessRecyclerOnScrollListener;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ConfigExperiencesModel;
import com.melbenia.degusta.android.model.Experience;
import com.melbenia.degusta.android.model.ResultSearchExperiences;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONObject;

/**
 * sessionCommonPref and sessionCiudad, read below for the CDN base, the experiences config and the
 * current city, are inherited from the base activity and are not set in this class.
 */
public class ExperienceResultSearchActivity extends DegustaBaseActivity {

    /**
     * Broadcast action carrying a new search params JSON in the extra json_search_params; it
     * starts a fresh search through process_new_params.
     */
    public final static String ACTION_NEW_PARAMS = "ExperienceResultSearchActivity.ACTION_NEW_PARAMS";
    /**
     * Broadcast action carrying an already fetched result in json_result along with its
     * json_search_params; it replaces the list without making a request.
     */
    public final static String ACTION_NEW_RESULT = "ExperienceResultSearchActivity.ACTION_NEW_RESULT";

    /**
     * Loading card shown while a reset search runs, and hidden when any response or error arrives.
     */
    CardLoading main_loading;

    TextView btn_option_filter_date;
    TextView btn_option_filter_cupo;
    TextView btn_option_filter_zonas;
    TextView btn_option_filter_filtros;

    LinearLayout ll_categories;
    TextView btn_category_all;

    /**
     * The one search state shared by the filter dialogs, the category buttons and every request;
     * received JSON replaces the whole object, not single fields.
     */
    ParamsSearchExperiences paramsSearchExperiences;
    Gson gson = new Gson();
    RecyclerView lw_result;
    GridLayoutManager layoutManager;
    HeaderFooterRecyclerViewAdapter adapter;
    /**
     * Number of items in the latest page, handed to the flat adapter; set back to 0 once the
     * server reports no further page.
     */
    int last_request_count_exp = 0;

    /**
     * Offset the server gave for the next page; 0 means there is no further page, so reaching the
     * end of the grid does not request again.
     */
    int next_page_offset;
    /**
     * Accumulated results for the current search; the adapter is given this same list, so it is
     * cleared on each new search and appended to by each page.
     */
    ArrayList<Experience> list_result = new ArrayList<>();

    /**
     * Icon targets of the category buttons, held here so they stay reachable until their load ends.
     */
    ArrayList<Target> category_targets = new ArrayList<>();

    /**
     * The search request currently running, if any.
     */
    Disposable search_disposable;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    ResultReceiver resultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_result_search);
        baseCreate(savedInstanceState, "ExperienceResultSearchActivity");

        this.main_loading = findViewById(R.id.main_loading);
        this.btn_option_filter_date = findViewById(R.id.btn_option_filter_date);
        this.btn_option_filter_cupo = findViewById(R.id.btn_option_filter_cupo);
        this.btn_option_filter_zonas = findViewById(R.id.btn_option_filter_zonas);
        this.btn_option_filter_filtros = findViewById(R.id.btn_option_filter_filtros);
        this.ll_categories = findViewById(R.id.ll_categories);
        this.btn_category_all = findViewById(R.id.btn_category_all);
        this.lw_result = findViewById(R.id.lw_result);
        // Two columns, with 20dp between items; the spacing decoration is given the same column
        // count as the layout manager, so the two must change together.
        this.layoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        this.lw_result.addItemDecoration(new GridSpacingItemDecoration(2, (int) UtilsDegusta.convertDpToPixel(20.0F, this), false));
        this.lw_result.setLayoutManager(layoutManager);

        this.bind_endless_scroll();
        IntentFilter filterReceiver = new IntentFilter();
        filterReceiver.addAction(ACTION_NEW_RESULT);
        filterReceiver.addAction(ACTION_NEW_PARAMS);
        resultReceiver = new ResultReceiver();
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions, so only broadcasts
        // from within the app reach the receiver.
        ContextCompat.registerReceiver(this, resultReceiver, filterReceiver, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Each filter button hands its dialog a serialised copy of the current params under
        // json_params, so edits made inside the dialog do not touch paramsSearchExperiences
        // directly.
        this.btn_option_filter_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FechasSearchExperienceDialog dialogFragment = new FechasSearchExperienceDialog();
                Bundle bundle = new Bundle();
                bundle.putString("json_params", gson.toJson(paramsSearchExperiences));
                dialogFragment.setArguments(bundle);
                // commitAllowingStateLoss lets the dialog be added even after the activity state
                // was saved, at the cost of the dialog being lost if that state is later restored.
                getSupportFragmentManager().beginTransaction().add(dialogFragment, "dialog_filtro_fecha_experiencias").commitAllowingStateLoss();
            }
        });

        this.btn_option_filter_cupo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FiltroCupoExperiencesDialog dialogFragment = new FiltroCupoExperiencesDialog();
                Bundle bundle = new Bundle();
                bundle.putString("json_params", gson.toJson(paramsSearchExperiences));
                dialogFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(dialogFragment, "dialog_filtro_cupo_experiencias").commitAllowingStateLoss();
            }
        });

        this.btn_option_filter_zonas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FiltroZonasExperiencesDialog dialogFragment = new FiltroZonasExperiencesDialog();
                Bundle bundle = new Bundle();
                bundle.putString("json_params", gson.toJson(paramsSearchExperiences));
                dialogFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(dialogFragment, "dialog_filtro_zonas_experiencias").commitAllowingStateLoss();
            }
        });

        this.btn_option_filter_filtros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FiltrosSearchExperiences dialogFragment = new FiltrosSearchExperiences();
                Bundle bundle = new Bundle();
                bundle.putString("json_params", gson.toJson(paramsSearchExperiences));
                dialogFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(dialogFragment, "dialog_filtro_filtros_experiencias").commitAllowingStateLoss();
            }
        });

        this.btn_category_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty array is stored rather than null; parse_categories and the tap handlers
                // treat both as no category chosen.
                String[] cats = {};
                paramsSearchExperiences.setCategories(cats);

                // Clearing drops the targets of earlier icon loads, which may then be garbage
                // collected before their icons arrive; every category icon is reloaded below
                // anyway.
                category_targets.clear();
                final int cant = ll_categories.getChildCount();
                for (int i = 0; i < cant; i++)
                    if(ll_categories.getChildAt(i) instanceof TextView) {
                        final TextView cat_f = (TextView) ll_categories.getChildAt(i);
                        final String tag = (String) cat_f.getTag();
                        // Unlike marcar_cat, the inactive text colour and background are applied
                        // only when the icon arrives, so if the load fails the button keeps its
                        // previous look.
                        Target target = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                Drawable d = new BitmapDrawable(getResources(), bitmap);
                                cat_f.setBackground(ContextCompat.getDrawable(ExperienceResultSearchActivity.this, R.drawable.btn_category_search_experiences));
                                cat_f.setTextColor(ContextCompat.getColor(ExperienceResultSearchActivity.this, R.color.text_gray));
                                cat_f.setCompoundDrawablesWithIntrinsicBounds(d, null, null,null);
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }
                        };
                        // The URL is the CDN base plus a fixed path, the tag and a state suffix;
                        // for tag 7 it ends in icon-btn-filter-cat-7-inactive.png.
                        String url_img = sessionCommonPref.get_degusta_global_config().getCore_cdn() + "custom/img/experiencias/categorias/icon-btn-filter-cat-" + tag + "-inactive.png";
                        category_targets.add(target);
                        PicassoCache.getPicassoInstance(ExperienceResultSearchActivity.this).load(url_img).into(target);
                    }

                btn_category_all.setBackground(ContextCompat.getDrawable(ExperienceResultSearchActivity.this, R.drawable.btn_category_search_experiences_active));
                btn_category_all.setTextColor(ContextCompat.getColor(ExperienceResultSearchActivity.this, R.color.white));

                // Reset order: empty the list, detach the old scroll listener, hide the grid, flag
                // the adapter as resetting and redraw it, then zero the offset in both the field
                // and the params before binding a fresh listener, so the request below asks for
                // the first page.
                list_result.clear();
                lw_result.setOnScrollListener(null);
                lw_result.setVisibility(View.GONE);
                if(adapter != null) {
                    ((ResultSearchExperienceFlatAdapter) adapter.getAdaptee()).setNew_result_reseting(true);
                    adapter.notifyDataSetChanged();
                }

                next_page_offset = 0;
                // executeJob only writes the offset when it is above 0, so it must be set to 0
                // here or the previous page offset would stay in the params.
                paramsSearchExperiences.setOffset(next_page_offset);
                bind_endless_scroll();

                // The grid stays hidden and the loader visible until onNext or onError of the
                // request runs.
                main_loading.setVisibility(View.VISIBLE);
                RXSearchExperiences rxSearch = new RXSearchExperiences();
                rxSearch.executeJob();
            }
        });

        // Default search with a page size of 20; a params JSON from the intent replaces the whole
        // object, limit included.
        paramsSearchExperiences = new ParamsSearchExperiences();
        paramsSearchExperiences.setLimit(20);

        Bundle bundle = this.getIntent().getExtras();
        // With neither extra present, nothing is fetched until a category tap or a broadcast
        // arrives.
        if(bundle != null) {
            String json_result = bundle.getString("json_result", null);
            String json_search_params = bundle.getString("json_search_params", null);

            // A ready result wins over params: it is shown without a request, and the params start
            // a search only when no result was sent.
            if(json_result != null) {
                this.process_result_received(json_result, json_search_params);
            } else {
                if (json_search_params != null && !json_search_params.isEmpty())
                    this.process_new_params(json_search_params);
            }


        }

        // Runs after the intent is handled, so the category buttons start from the categories of
        // the received params.
        this.parse_categories();

    }

    /**
     * Styles one category button as selected or not and loads the matching icon into it. The
     * background and text colour change at once; the icon, along with the same style again, is
     * applied only when the bitmap arrives, and a failed load keeps the earlier icon. Each call
     * adds a Target to category_targets, which only the all button clears.
     */
    public void marcar_cat(String id, boolean add, TextView layout_cat) {
        String url_img = sessionCommonPref.get_degusta_global_config().getCore_cdn();
        if(add) {
            // For id 7 with add true the URL ends in icon-btn-filter-cat-7-active.png; the false
            // branch below uses the -inactive suffix instead.
            url_img += "custom/img/experiencias/categorias/icon-btn-filter-cat-" + id + "-active.png";

            layout_cat.setBackground(ContextCompat.getDrawable(ExperienceResultSearchActivity.this, R.drawable.btn_category_search_experiences_active));
            layout_cat.setTextColor(ContextCompat.getColor(ExperienceResultSearchActivity.this, R.color.white));

            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    Drawable d = new BitmapDrawable(getResources(), bitmap);
                    layout_cat.setBackground(ContextCompat.getDrawable(ExperienceResultSearchActivity.this, R.drawable.btn_category_search_experiences_active));
                    layout_cat.setTextColor(ContextCompat.getColor(ExperienceResultSearchActivity.this, R.color.white));
                    layout_cat.setCompoundDrawablesWithIntrinsicBounds(d, null, null,null);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            category_targets.add(target);
            PicassoCache.getPicassoInstance(ExperienceResultSearchActivity.this).load(url_img).into(target);

        } else {
            url_img += "custom/img/experiencias/categorias/icon-btn-filter-cat-" + id + "-inactive.png";

            layout_cat.setBackground(ContextCompat.getDrawable(ExperienceResultSearchActivity.this, R.drawable.btn_category_search_experiences));
            layout_cat.setTextColor(ContextCompat.getColor(ExperienceResultSearchActivity.this, R.color.text_gray));

            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    Drawable d = new BitmapDrawable(getResources(), bitmap);
                    layout_cat.setBackground(ContextCompat.getDrawable(ExperienceResultSearchActivity.this, R.drawable.btn_category_search_experiences));
                    layout_cat.setTextColor(ContextCompat.getColor(ExperienceResultSearchActivity.this, R.color.text_gray));
                    layout_cat.setCompoundDrawablesWithIntrinsicBounds(d, null, null,null);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            category_targets.add(target);
            PicassoCache.getPicassoInstance(ExperienceResultSearchActivity.this).load(url_img).into(target);
        }


    }

    /**
     * Builds one toggle button per category configured for the current city and adds them to
     * ll_categories. The city is picked by matching getId_city() against the current city's id;
     * without an experiences config or a match, no button is added and the row's visibility is
     * left as the layout set it.
     */
    public void parse_categories() {
        ConfigExperiencesModel.ExperienceCitie cityConfig = null;
        if(sessionCommonPref.get_experiences_config() != null) {
            for(ConfigExperiencesModel.ExperienceCitie ec : sessionCommonPref.get_experiences_config().getExperience_cities()) {
                if(ec.getId_city() == sessionCiudad.getCiudadInstance().getId()) {
                    cityConfig = ec;
                    break;
                }
            }
        }

        if(cityConfig != null) {
            final LayoutInflater inflater = getLayoutInflater();
            boolean category_found = false;
            // The row is shown only with two or more categories; with exactly one it is hidden and
            // no button is built.
            if(cityConfig.getCategories() != null && cityConfig.getCategories().length > 1) {
                for (final ConfigExperiencesModel.ConfigCat configCat : cityConfig.getCategories()) {
                    TextView layout_cat = (TextView) inflater.inflate(R.layout.layout_category_search_experience, ll_categories, false);
                    layout_cat.setText(configCat.getName());
                    layout_cat.setTag(configCat.getId());

                    // A button starts selected when its id is in the current params' categories,
                    // so the buttons reflect params read from the intent.
                    boolean category_search = paramsSearchExperiences.getCategories() != null && paramsSearchExperiences.getCategories().length > 0 &&
                                                ArrayUtils.contains(paramsSearchExperiences.getCategories(), configCat.getId());

                    if(category_search) {
                        category_found = true;
                        marcar_cat(configCat.getId(), true, layout_cat);
                    } else {
                        marcar_cat(configCat.getId(), false, layout_cat);
                    }

                    // Tapping toggles this id in the categories and starts a new search, using the
                    // same reset steps as the all button.
                    layout_cat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ArrayList<String> list_categories = new ArrayList<>();
                            boolean incluye = false;
                            // A null or empty categories array leaves the list empty, so the first
                            // tap simply adds this id.
                            if(paramsSearchExperiences.getCategories() != null && paramsSearchExperiences.getCategories().length > 0) {
                                list_categories = new ArrayList<>(Arrays.asList(paramsSearchExperiences.getCategories()));
                                incluye = ArrayUtils.contains(paramsSearchExperiences.getCategories(), configCat.getId());
                            }

                            // Removing before adding keeps each id in the list at most once; with
                            // [a, b], tapping b gives [a] and tapping c gives [a, b, c].
                            if(incluye) {
                                marcar_cat(configCat.getId(), false, layout_cat);
                                list_categories.remove(configCat.getId());
                            } else {
                                marcar_cat(configCat.getId(), true, layout_cat);
                                list_categories.remove(configCat.getId());
                                list_categories.add(configCat.getId());
                            }

                            // The all button is shown inactive after every tap, including one that
                            // leaves no category chosen.
                            ExperienceResultSearchActivity.this.btn_category_all.setBackground(ContextCompat.getDrawable(ExperienceResultSearchActivity.this, R.drawable.btn_category_search_experiences));
                            ExperienceResultSearchActivity.this.btn_category_all.setTextColor(ContextCompat.getColor(ExperienceResultSearchActivity.this, R.color.text_gray));

                            // The list is copied back into a new String array because the params
                            // hold categories as an array.
                            String[] arr_cats = new String[list_categories.size()];
                            list_categories.toArray(arr_cats);
                            paramsSearchExperiences.setCategories(arr_cats);

                            list_result.clear();
                            lw_result.setOnScrollListener(null);
                            lw_result.setVisibility(View.GONE);
                            if(adapter != null) {
                                ((ResultSearchExperienceFlatAdapter) adapter.getAdaptee()).setNew_result_reseting(true);
                                adapter.notifyDataSetChanged();
                            }

                            next_page_offset = 0;
                            paramsSearchExperiences.setOffset(next_page_offset);
                            bind_endless_scroll();

                            main_loading.setVisibility(View.VISIBLE);
                            RXSearchExperiences rxSearch = new RXSearchExperiences();
                            rxSearch.executeJob();
                        }
                    });

                    ll_categories.addView(layout_cat);
                }
                ll_categories.setVisibility(View.VISIBLE);
            } else {
                ll_categories.setVisibility(View.GONE);
            }

            // When any category started out selected, the all button gets its inactive style;
            // otherwise it keeps the style from the layout.
            if(category_found) {
                btn_category_all.setBackground(ContextCompat.getDrawable(ExperienceResultSearchActivity.this, R.drawable.btn_category_search_experiences));
                btn_category_all.setTextColor(ContextCompat.getColor(ExperienceResultSearchActivity.this, R.color.text_gray));
            }
        }

    }

    /**
     * Attaches a new EndlessRecyclerOnScrollListener built on the grid's layout manager. When the
     * listener asks for more, a positive next_page_offset fetches the next page; otherwise
     * last_request_count_exp is zeroed and the adapter is redrawn.
     */
    void bind_endless_scroll() {
        lw_result.setOnScrollListener(
            new EndlessRecyclerOnScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int current_page, int totalItemsCount) {
                    if(next_page_offset > 0) {
                        new RXSearchExperiences().executeJob();
                    } else {
                        last_request_count_exp = 0;
                        if(adapter != null) {
                            // The redraw is posted so it runs after the scroll callback returns,
                            // because RecyclerView rejects adapter change notifications made while
                            // it is computing a layout or scrolling.
                            lw_result.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}
            }
        );
    }

    /**
     * Adopts params from a JSON string and starts a search from an empty list; null or empty input
     * is ignored. Unlike the category handlers, it leaves the grid visible, does not show the
     * loader and does not write offset 0 into the params, so the request uses whatever offset the
     * JSON carries, because executeJob only overrides it when next_page_offset is positive.
     */
    public void process_new_params(String json_search_params) {
        if(json_search_params != null && !json_search_params.isEmpty()) {
            paramsSearchExperiences = gson.fromJson(json_search_params, ParamsSearchExperiences.class);
            // Relabels the filter buttons from the same JSON before the request starts.
            this.update_views_filters(json_search_params);

            last_request_count_exp = 0;
            next_page_offset = 0;

            list_result.clear();
            lw_result.setOnScrollListener(null);
            if(adapter != null) {
                ((ResultSearchExperienceFlatAdapter) adapter.getAdaptee()).setNew_result_reseting(true);
                adapter.notifyDataSetChanged();
            }
            bind_endless_scroll();

            new RXSearchExperiences().executeJob();
        }
    }

    /**
     * Parses the JSON into paramsSearchExperiences and relabels the four filter buttons. A set
     * filter gets the active style and a summary; an unset one gets its plain label and style.
     * Null or empty input changes nothing.
     */
    public void update_views_filters(String json_search_params) {
        if(json_search_params != null && !json_search_params.isEmpty()) {
            paramsSearchExperiences = gson.fromJson(json_search_params, ParamsSearchExperiences.class);

            int cant_default_filtros = 0;
            // A guest quantity of 1 gives "1 persona" and 3 gives "3 personas"; 0 or less shows
            // "Cupo".
            if (paramsSearchExperiences.getGuest_quantity() > 0) {
                String name_cupo = "persona";
                if(paramsSearchExperiences.getGuest_quantity() > 1)
                    name_cupo = "personas";

                btn_option_filter_cupo.setText(paramsSearchExperiences.getGuest_quantity() + " " + name_cupo);
                btn_option_filter_cupo.setTextColor(ContextCompat.getColor(this, R.color.summerred));
                btn_option_filter_cupo.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_option_filter_experiences_active));
            } else {
                btn_option_filter_cupo.setText("Cupo");
                btn_option_filter_cupo.setTextColor(ContextCompat.getColor(this, R.color.text_gray2));
                btn_option_filter_cupo.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_option_filter_experiences));
            }

            // Shows the number of chosen regions, so two regions give "Zonas • 2".
            if (paramsSearchExperiences.getRegions() != null && paramsSearchExperiences.getRegions().length > 0) {
                btn_option_filter_zonas.setText("Zonas • " + paramsSearchExperiences.getRegions().length);
                btn_option_filter_zonas.setTextColor(ContextCompat.getColor(this, R.color.summerred));
                btn_option_filter_zonas.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_option_filter_experiences_active));
            } else {
                btn_option_filter_zonas.setText("Zona");
                btn_option_filter_zonas.setTextColor(ContextCompat.getColor(this, R.color.text_gray2));
                btn_option_filter_zonas.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_option_filter_experiences));
            }

            // The Filtros count adds 1 for any price bound above 0, 1 per slot range entry and 1
            // for any tags; price_min 100 with two slot ranges and three tags gives "Filtros • 4".
            if(paramsSearchExperiences.getPrice_max() > 0 || paramsSearchExperiences.getPrice_min() > 0)
                cant_default_filtros++;

            if(paramsSearchExperiences.getSlot_range() != null && paramsSearchExperiences.getSlot_range().length > 0)
                cant_default_filtros += paramsSearchExperiences.getSlot_range().length;

            if(paramsSearchExperiences.getTags() != null && paramsSearchExperiences.getTags().length > 0)
                cant_default_filtros++;

            if(cant_default_filtros > 0) {
                btn_option_filter_filtros.setText("Filtros • " + cant_default_filtros);
                btn_option_filter_filtros.setTextColor(ContextCompat.getColor(this, R.color.summerred));
                btn_option_filter_filtros.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_option_filter_experiences_active));
            } else {
                btn_option_filter_filtros.setText("Filtros");
                btn_option_filter_filtros.setTextColor(ContextCompat.getColor(this, R.color.text_gray2));
                btn_option_filter_filtros.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_option_filter_experiences));
            }

            // Dates are parsed as yyyy-MM-dd. The label is the day of month followed by the entry
            // of arr_meses_ini at the zero-based Calendar month, so that array needs twelve
            // entries and a January date uses its first one.
            if(paramsSearchExperiences.getDate_available_start() != null && !paramsSearchExperiences.getDate_available_start().isEmpty()) {
                // If a date does not parse, the exception is swallowed and the date button keeps
                // whatever it showed before.
                try {
                    Calendar calendar_start = Calendar.getInstance();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale("es"));
                    calendar_start.setTime(dateFormat.parse(paramsSearchExperiences.getDate_available_start()));
                    String[] arr_meses = getResources().getStringArray(R.array.arr_meses_ini);
                    // A range label is shown only when the end date is set and differs from the
                    // start, compared ignoring case; otherwise only the start day is shown.
                    if (paramsSearchExperiences.getDate_available_end() != null && !paramsSearchExperiences.getDate_available_end().isEmpty() &&
                            !paramsSearchExperiences.getDate_available_end().equalsIgnoreCase(paramsSearchExperiences.getDate_available_start())) {
                        Calendar calendar_end = Calendar.getInstance();
                        calendar_end.setTime(dateFormat.parse(paramsSearchExperiences.getDate_available_end()));
                        btn_option_filter_date.setText(calendar_start.get(Calendar.DAY_OF_MONTH) + " " + arr_meses[calendar_start.get(Calendar.MONTH)] +
                                                    " - " + calendar_end.get(Calendar.DAY_OF_MONTH) + " " + arr_meses[calendar_end.get(Calendar.MONTH)]);
                    } else {
                        btn_option_filter_date.setText(calendar_start.get(Calendar.DAY_OF_MONTH) + " " + arr_meses[calendar_start.get(Calendar.MONTH)]);
                    }
                    btn_option_filter_date.setTextColor(ContextCompat.getColor(this, R.color.summerred));
                    btn_option_filter_date.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_option_filter_experiences_active));
                } catch (ParseException ex) {}
            } else {
                btn_option_filter_date.setText("Fechas");
                btn_option_filter_date.setTextColor(ContextCompat.getColor(this, R.color.text_gray2));
                btn_option_filter_date.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_option_filter_experiences));
            }
        }
    }

    /**
     * Unregisters the receiver and disposes any running search, so a late response does not reach
     * onNext and touch the views of this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(resultReceiver);
        if(search_disposable != null)
            search_disposable.dispose();
    }

    /**
     * Shows a result that was fetched elsewhere, without a request. The filter buttons are
     * relabelled from the params first; the list is replaced only when json_result is non-empty.
     * The results replace list_result, next_page_offset comes from the result, and the adapter is
     * created on first use or otherwise given the refilled list and page count.
     */
    private void process_result_received(String json_result, String json_search_params) {
        this.update_views_filters(json_search_params);

        if(json_result != null && !json_result.isEmpty()) {
            Log.v("result_broad", json_result);

            list_result.clear();
            lw_result.setOnScrollListener(null);
            if(adapter != null) {
                ((ResultSearchExperienceFlatAdapter) adapter.getAdaptee()).setNew_result_reseting(true);
                adapter.notifyDataSetChanged();
            }
            bind_endless_scroll();

            ResultSearchExperiences result = gson.fromJson(json_result, ResultSearchExperiences.class);
            // last_request_count_exp is the size of this page; with 20 results and a next offset
            // of 20, reaching the end of the grid fetches the next page from offset 20.
            last_request_count_exp = result.getResults().length;
            next_page_offset = result.getNext_page_offset();
            if(result.getResults().length > 0) {
                for(Experience exp : result.getResults()) {
                    list_result.add(exp);
                }
            }

            // HeaderFooterRecyclerViewAdapter wraps the flat adapter, which is reached through
            // getAdaptee() everywhere else; every such cast relies on that wrapped type.
            if(adapter == null) {
                adapter = new HeaderFooterRecyclerViewAdapter(new ResultSearchExperienceFlatAdapter(this, list_result, last_request_count_exp));
                lw_result.setAdapter(adapter);
            } else {
                ((ResultSearchExperienceFlatAdapter) adapter.getAdaptee()).setLast_request_count_exp(last_request_count_exp);
                ((ResultSearchExperienceFlatAdapter) adapter.getAdaptee()).setResults(list_result);
                adapter.notifyDataSetChanged();
            }

            // A next offset of 0 means this was the last page, so the count is zeroed and the
            // adapter's resetting flag is turned off.
            if(next_page_offset == 0 && adapter != null) {
                last_request_count_exp = 0;
                ((ResultSearchExperienceFlatAdapter) adapter.getAdaptee()).setNew_result_reseting(false);
                ((ResultSearchExperienceFlatAdapter) adapter.getAdaptee()).setLast_request_count_exp(last_request_count_exp);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Routes the two actions by name; an intent has a single action, so at most one branch runs.
     * Missing extras arrive as null, which process_new_params ignores and process_result_received
     * treats as nothing to show.
     */
    class ResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction() != null && intent.getAction().equals(ACTION_NEW_RESULT)) {
                String json_result = intent.getStringExtra("json_result");
                String json_search_params = intent.getStringExtra("json_search_params");
                process_result_received(json_result, json_search_params);
            }

            if(intent.getAction() != null && intent.getAction().equals(ACTION_NEW_PARAMS)) {
                String json_search_params = intent.getStringExtra("json_search_params");
                process_new_params(json_search_params);
            }
        }
    }

    /**
     * Runs one search request per executeJob call. The params are sent as JSON on an IO thread,
     * the reply is parsed only when the request code is 200, and the page is appended to
     * list_result on the main thread, so callers starting a new search must clear the list first.
     */
    public class RXSearchExperiences {
        ApiDegustaPrivate apiRequest;

        Gson gson = new Gson();

        public void executeJob() {
            // A search still in flight is dropped so its response cannot land on a newer list.
            if(search_disposable != null)
                search_disposable.dispose();
            // Only a positive offset is written, so paging continues where the last response
            // pointed; a reset search depends on its caller having stored 0.
            if(next_page_offset > 0)
                paramsSearchExperiences.setOffset(next_page_offset);
            // The params are serialised on the main thread before the request starts, so they
            // include any offset set just above.
            final String json = gson.toJson(paramsSearchExperiences);
            Observable.create(new ObservableOnSubscribe<ResultSearchExperiences>() {
                @Override
                public void subscribe(ObservableEmitter<ResultSearchExperiences> emitter) throws Exception {
                    // The API client is created inside subscribe, on the IO thread, with the retry
                    // banner and Rx mode turned on; search_experiences returns its JSON directly
                    // on that thread.
                    apiRequest = new ApiDegustaPrivate(ExperienceResultSearchActivity.this);
                    apiRequest.setShow_retry_banner(true);
                    apiRequest.setRx_java(true);
                    Log.v("search_params", json);
                    // A JSONException from rebuilding the params, or any other exception thrown in
                    // subscribe, is delivered to onError by Observable.create.
                    JSONObject j_result = apiRequest.search_experiences(new JSONObject(json));
                    String json_result = (j_result != null) ? j_result.toString() : null;

                    ResultSearchExperiences result = null;
                    if (json_result != null) {
                        Log.v("r_experience_search", json_result);
                        // Any code other than 200 leaves the result null, even when a body came
                        // back.
                        if (apiRequest.getRequest_code() == 200)
                            result = gson.fromJson(json_result, ResultSearchExperiences.class);
                    }

                    // Nothing is emitted once the request is disposed, so a superseded or
                    // destroyed search delivers no page; onComplete is never emitted.
                    if (!emitter.isDisposed())
                        emitter.onNext(result);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResultSearchExperiences>() {
                        // Called on the subscribing thread before the IO work is scheduled, so
                        // search_disposable refers to this request by the time executeJob returns.
                        @Override
                        public void onSubscribe(Disposable d) {
                            search_disposable = d;
                        }

                        @Override
                        public void onNext(ResultSearchExperiences result) {
                            // Hides the loader on every reply; paging requests do not show it, so
                            // this only has an effect after a reset.
                            main_loading.setVisibility(View.GONE);
                            if(result != null) {

                                // The resetting flag is turned off before the new items reach the
                                // adapter.
                                if(adapter != null)
                                    ((ResultSearchExperienceFlatAdapter) adapter.getAdaptee()).setNew_result_reseting(false);

                                last_request_count_exp = result.getResults().length;
                                next_page_offset = result.getNext_page_offset();

                                // Pages are appended, so with a page size of 20 the second page
                                // leaves list_result holding 40 items.
                                if(result.getResults().length > 0) {
                                    for(Experience exp : result.getResults()) {
                                        list_result.add(exp);
                                    }
                                }

                                if(adapter == null) {
                                    adapter = new HeaderFooterRecyclerViewAdapter(new ResultSearchExperienceFlatAdapter(ExperienceResultSearchActivity.this, list_result, last_request_count_exp));
                                    lw_result.setAdapter(adapter);
                                } else {
                                    ((ResultSearchExperienceFlatAdapter) adapter.getAdaptee()).setLast_request_count_exp(last_request_count_exp);
                                    ((ResultSearchExperienceFlatAdapter) adapter.getAdaptee()).setResults(list_result);
                                    adapter.notifyDataSetChanged();
                                }

                                // A next offset of 0 marks the last page, and the adapter is given
                                // a count of 0.
                                if(next_page_offset == 0 && adapter != null) {
                                    last_request_count_exp = 0;
                                    ((ResultSearchExperienceFlatAdapter) adapter.getAdaptee()).setLast_request_count_exp(last_request_count_exp);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            // The grid is made visible again after any reply, including one with
                            // no result.
                            lw_result.setVisibility(View.VISIBLE);
                        }

                        // Hides the loader and shows the grid so a failed search does not leave
                        // the screen stuck on loading; list_result keeps the items it already had.
                        @Override
                        public void onError(Throwable e) {
                            main_loading.setVisibility(View.GONE);
                            lw_result.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onComplete() {}
                    });
        }
    }



}
