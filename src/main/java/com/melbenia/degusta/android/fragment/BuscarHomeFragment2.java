/*
 * Builds the home screen as a vertical stack of section views inside ll_main. On the first view
 * creation it fetches the section list from the API on an I/O thread, and populate_home clears
 * ll_main and adds one view per entry in server order, choosing the view type from section_type.
 * Sections that can refresh return an expiry timestamp from init_populate. These are kept in
 * static fields and maps, so they outlive any single fragment instance, and onResume compares them
 * with the current time to call refresh on stale sections. An ACTION_REFRESH broadcast can also
 * deliver a new section list as JSON, which rebuilds the whole home when it matches the logged-in
 * city.
 */
package com.melbenia.degusta.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.transition.TransitionInflater;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.customviews.HomeSectionBannerExperiencia;
import com.melbenia.degusta.android.customviews.HomeSectionClosedCollection;
import com.melbenia.degusta.android.customviews.HomeSectionCocinas;
import com.melbenia.degusta.android.customviews.HomeSectionCollections;
import com.melbenia.degusta.android.customviews.HomeSectionDestacados;
import com.melbenia.degusta.android.customviews.HomeSectionExperiencias;
import com.melbenia.degusta.android.customviews.HomeSectionExplora;
import com.melbenia.degusta.android.customviews.HomeSectionFoodies;
import com.melbenia.degusta.android.customviews.HomeSectionHotDeals;
import com.melbenia.degusta.android.customviews.HomeSectionLandingBranded;
import com.melbenia.degusta.android.customviews.HomeSectionNuevos;
import com.melbenia.degusta.android.customviews.HomeSectionOpenCollection;
import com.melbenia.degusta.android.customviews.HomeSectionOpenCollectionVertical;
import com.melbenia.degusta.android.customviews.HomeSectionPopulares;
import com.melbenia.degusta.android.customviews.HomeSectionRestaurantTour;
import com.melbenia.degusta.android.customviews.HomeSectionSuperPromo;
import com.melbenia.degusta.android.customviews.HomeSectionVistosReciente;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.HomeSection;
import com.melbenia.degusta.android.model.HomeSections;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class BuscarHomeFragment2 extends FragmentDegusta {

    public static String TAG = "buscarHomeFragment2";
    /**
     * Action handled by RefreshFakeOpenListReceiver; the sender must supply a home_section_json
     * string extra and an id_ciudad int extra.
     */
    public static String ACTION_REFRESH = "buscarHomeFragment.ACTION_REFRESH";


    /**
     * Inflated once and kept for the fragment's lifetime, so coming back from the back stack
     * reuses the same view tree instead of rebuilding it.
     */
    private View layout_buscar_home;
    EditText search_edittext;

    //loading
    CardLoading main_loading;

    // LinearLayout donde van las secciones
    LinearLayout ll_main;

    //arrays de secciones dinamicas que pueden refrescar su contenido si son configuradas
    private static HashMap<Integer, Long> expire_in_open_collections = new HashMap<Integer, Long>();
    /**
     * Both maps are static, so all instances share them. The key is the HomeSection id and the
     * value is the timestamp returned by init_populate or refresh; only values above 0 are ever
     * compared against the clock.
     */
    private static HashMap<Integer, Long> expire_in_open_vertical = new HashMap<Integer, Long>();
    /**
     * Expiry timestamps for the single-instance sections, using the same rule: a value above 0
     * that is earlier than the current timestamp makes check_sections_refresh call refresh.
     */
    private static long expire_in_hot_deals = 0;
    private static long expire_in_destacados = 0;
    private static long expire_in_nuevos = 0;
    private static long expire_in_populares = 0;
    private static long expire_in_experiencias = 0;

    /**
     * Last built view of each refreshable single section, replaced each time populate_home builds
     * that section type again.
     */
    private HomeSectionDestacados homeSectionDestacados;
    private HomeSectionNuevos homeSectionNuevos;
    private HomeSectionPopulares homeSectionPopulares;
    private HomeSectionExperiencias homeSectionExperiencias;
    private HomeSectionHotDeals homeSectionHotDeals;
    /**
     * CopyOnWriteArrayList iterates over a snapshot, so clearing or adding entries while
     * check_sections_refresh loops does not throw ConcurrentModificationException.
     */
    private List<HomeSectionOpenCollection> homeSectionOpenCollection_arr = new CopyOnWriteArrayList<HomeSectionOpenCollection>();
    private List<HomeSectionOpenCollectionVertical> homeSectionOpenVertical_arr = new CopyOnWriteArrayList<HomeSectionOpenCollectionVertical>();

    /**
     * A new receiver is created in each onResume; the field holds only the latest one for the
     * unregister calls.
     */
    private RefreshFakeOpenListReceiver refreshFakeOpenList;

    public BuscarHomeFragment2() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This id is passed to ApiDegustaPrivate when RXHomeSection makes its request.
        super.setFragment_id("BuscarHomeFragment2");
        setHasOptionsMenu(false);
        // internet_banner_position exists only on HomeActivity2, so other host activities skip
        // this call.
        if (mActivity instanceof HomeActivity2){
            ((HomeActivity2)mActivity).internet_banner_position(true);
        }

    }


    /**
     * Becomes false once the cached root view is reused. onViewCreated then skips view lookup,
     * search wiring and the download, and the sections already in ll_main stay as they were.
     */
    boolean first_populate = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        if (layout_buscar_home == null) {
            layout_buscar_home = inflater.inflate(R.layout.fragment_home_buscar_2, container,
                    false);

        } else {
            // A View can have only one parent, and returning it while still attached would make
            // the container's addView throw IllegalStateException.
            ViewGroup parent = (ViewGroup) layout_buscar_home.getParent();

            if (parent != null) {
                parent.removeView(layout_buscar_home);
            }
            first_populate = false;
        }

        return layout_buscar_home;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (first_populate) {
            main_loading = (CardLoading) view.findViewById(R.id.main_loading);

            ll_main = (LinearLayout) view.findViewById(R.id.ll_main);

            search_edittext = (EditText) view.findViewById(R.id.search_edittext);
            // The field acts only as a button that opens SearchFragment, so the soft keyboard is
            // kept from opening on focus.
            search_edittext.setShowSoftInputOnFocus(false);
            search_edittext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens on a tap for which UtilsDegusta.isFirstClick returns false.
                    if (UtilsDegusta.isFirstClick()){
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        SearchFragment search_fragment = new SearchFragment();
                        // On API 26 (Android O) no shared-element transition is used at all. Every
                        // other version sets the enter transition and maps search_edittext onto
                        // the name search_input_shared in SearchFragment.
                        if (android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                            search_fragment.setSharedElementEnterTransition(TransitionInflater.from(getActivity()).inflateTransition(R.transition.basic));
                        }
                        if (android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                            // The replace is added to the back stack under SearchFragment.TAG so
                            // that back returns here. commitAllowingStateLoss lets it go through
                            // even after the activity has saved its state.
                            fm.beginTransaction().replace(R.id.content_frame, search_fragment).addToBackStack(SearchFragment.TAG).addSharedElement(search_edittext, "search_input_shared").commitAllowingStateLoss();
                        } else {
                            fm.beginTransaction().replace(R.id.content_frame, search_fragment).addToBackStack(SearchFragment.TAG).commitAllowingStateLoss();
                        }
                    }
                }
            });

            //Observable bajada de home
            RXHomeSection rxc = new RXHomeSection();
            // Runs the download; its result reaches populate_home on the main thread.
            rxc.executeJob();

            screen_inicio(mActivity);

        }
    }

    /**
     * Starts a new thread on each call. It calls login_city first, then sends an Inicio screen
     * event with city and country names and ids, but only when a city instance exists. A null
     * activity does nothing.
     */
    public static void screen_inicio(final DegustaBaseActivity mActivity){
        if (mActivity!=null) {
            Thread screen_inicio_thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mActivity.login_city();

                    if (mActivity.getSessionCiudad() != null && mActivity.getSessionCiudad().getCiudadInstance() != null) {
                        //Screen Api Analytics
                        Analytics.with(mActivity).screen(
                                "",
                                "Inicio",
                                new Properties()
                                        .putValue("ciudad", mActivity.getSessionCiudad().getCiudadInstance().getName())
                                        .putValue("ciudad_id_ext", "" + mActivity.getSessionCiudad().getCiudadInstance().getId())
                                        .putValue("ciudad_id_int", "" + mActivity.getSessionCiudad().getCiudadInstance().getId_city_int())
                                        .putValue("pais", mActivity.getSessionCiudad().getPaisInstance().getName())
                                        .putValue("pais_id", "" + mActivity.getSessionCiudad().getPaisInstance().getId())
                        );
                    }
                }
            });
            screen_inicio_thread.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible()){
            mActivity.showActionBar();
        }
        // Registering here pairs with the unregister in onPause, so broadcasts are handled only
        // while the fragment is resumed.
        register_actions();
        // Stale sections are refreshed each time the fragment returns to the foreground.
        check_sections_refresh();
    }
    private void register_actions() {


        //registro de receivers
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH);

        refreshFakeOpenList = new RefreshFakeOpenListReceiver();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. ContextCompat applies
        // the flag only on platform versions that support it.
        ContextCompat.registerReceiver(mActivity, refreshFakeOpenList, filter, ContextCompat.RECEIVER_NOT_EXPORTED);


    }

    /**
     * Does nothing while a broadcast rebuild is running. Otherwise, each tracked section whose
     * stored expiry is positive and earlier than now gets refresh, and the value it returns
     * replaces the stored one. Example: an open collection stored at 1000 with the current
     * timestamp at 1200 is refreshed; if refresh returns 0, it is not checked again until
     * populate_home stores a new value.
     */
    private void check_sections_refresh(){
        if (!updating) {
            long actual_timestamp = UtilsDegusta.get_actual_timestamp();

            if (expire_in_open_collections != null && expire_in_open_collections.size() > 0) {
                if (homeSectionOpenCollection_arr != null && homeSectionOpenCollection_arr.size() > 0) {
                    for (HomeSectionOpenCollection item :
                            homeSectionOpenCollection_arr
                    ) {
                        // Sections whose id has no stored expiry are skipped. get returns null for
                        // a missing key, and unboxing that null into long would throw
                        // NullPointerException.
                        if (item != null && item.getHomeSection() != null && expire_in_open_collections.get(item.getHomeSection().getId()) != null) {
                            long expire_in = expire_in_open_collections.get(item.getHomeSection().getId());
                            if (expire_in > 0 && expire_in < actual_timestamp) {
                                long new_expire_in = item.refresh();
                                expire_in_open_collections.put(item.getHomeSection().getId(), new_expire_in);
                            }
                        }
                    }
                }
            }

            if (expire_in_open_vertical != null && expire_in_open_vertical.size() > 0) {
                if (homeSectionOpenVertical_arr != null && homeSectionOpenVertical_arr.size() > 0) {
                    for (HomeSectionOpenCollectionVertical item :
                            homeSectionOpenVertical_arr
                    ) {
                        // Same per-id check and refresh as the horizontal open collections, using
                        // the vertical map.
                        if (item != null && item.getHomeSection() != null && expire_in_open_vertical.get(item.getHomeSection().getId()) != null) {
                            long expire_in = expire_in_open_vertical.get(item.getHomeSection().getId());
                            if (expire_in > 0 && expire_in < actual_timestamp) {
                                long new_expire_in = item.refresh();
                                expire_in_open_vertical.put(item.getHomeSection().getId(), new_expire_in);
                            }
                        }
                    }
                }
            }

            //check expire_in_hot_deals
            if (expire_in_hot_deals > 0 && expire_in_hot_deals < actual_timestamp) {
                // A new fragment instance can see a past static expiry while its own section field
                // is still null; nothing happens until populate_home builds that section again.
                if (homeSectionHotDeals != null) {
                    expire_in_hot_deals = homeSectionHotDeals.refresh();
                }
            }
            //check expire_in_destacados
            if (expire_in_destacados > 0 && expire_in_destacados < actual_timestamp) {
                if (homeSectionDestacados != null) {
                    expire_in_destacados = homeSectionDestacados.refresh();
                }
            }
            //check expire_in_nuevos
            if (expire_in_nuevos > 0 && expire_in_nuevos < actual_timestamp) {
                if (homeSectionNuevos != null) {
                    expire_in_nuevos = homeSectionNuevos.refresh();
                }
            }
            //check expire_in_populares
            if (expire_in_populares > 0 && expire_in_populares < actual_timestamp) {
                if (homeSectionPopulares != null) {
                    expire_in_populares = homeSectionPopulares.refresh();
                }
            }
            //check expire_in_experiencias
            if (expire_in_experiencias > 0 && expire_in_experiencias < actual_timestamp) {
                if (homeSectionExperiencias != null) {
                    expire_in_experiencias = homeSectionExperiencias.refresh();
                }
            }
        }
    }

    /**
     * Set while onReceive rebuilds the home. Both onReceive and check_sections_refresh skip their
     * work while it is true.
     */
    private boolean updating = false;
    /**
     * Accepts a section list only when the JSON is non-empty, id_ciudad is positive (a missing
     * extra yields 0 and is rejected), the session is logged in, and the current city id equals
     * id_ciudad. It then parses HomeSections with Gson and rebuilds the home, but only if the root
     * view exists.
     */
    class RefreshFakeOpenListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_REFRESH) && !updating) {
                updating = true;
                String home_section_json = intent.getStringExtra("home_section_json");
                int id_ciudad = intent.getIntExtra("id_ciudad", 0);
                if (home_section_json != null && !home_section_json.isEmpty() && id_ciudad > 0 && mActivity.getSessionCiudad().isLoggedIn() && mActivity.getSessionCiudad().getCiudadInstance().getId() == id_ciudad) {

                    HomeSections homeSections = new Gson().fromJson(home_section_json, HomeSections.class);
                    if (homeSections != null) {
                        if (layout_buscar_home != null) {
                            populate_home(homeSections);
                        }
                    }
                }
                // Cleared once the handling ends, whether the broadcast was accepted or rejected,
                // so later broadcasts and resume checks can run.
                updating = false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onPause() {
        if (refreshFakeOpenList != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered. Ignoring it makes the repeated unregister in onDestroy harmless.
                mActivity.unregisterReceiver(refreshFakeOpenList);
            } catch (IllegalArgumentException e) {
            }
        }
        super.onPause();
    }


    @Override
    public void onDestroy() {
        if (refreshFakeOpenList != null) {
            try {
                // After onPause has already unregistered the receiver, this call throws and the
                // exception is ignored.
                mActivity.unregisterReceiver(refreshFakeOpenList);
            } catch (IllegalArgumentException e) {
            }
        }
        super.onDestroy();
    }

    public static BuscarHomeFragment2 newInstance() {
        BuscarHomeFragment2 newFragment = new BuscarHomeFragment2();
        return newFragment;
    }


    /**
     * Keeps the ApiDegustaPrivate request in a field so onNext can read its request code after the
     * body has been fetched; each executeJob call builds a new request.
     */
    public class RXHomeSection {

        ApiDegustaPrivate apiRequest;
        Gson gson;

        public RXHomeSection() {
            gson = new Gson();
        }

        public void executeJob() {
            Observable
                    .create(new ObservableOnSubscribe<String>() {
                        public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                            // Created on the I/O thread and read later on the main thread in
                            // onNext.
                            apiRequest = new ApiDegustaPrivate(mActivity, fragment_id);
                            apiRequest.setShow_retry_banner(true);
                            //login para asegurarnos de que este siempre loggeado en una ciudad
                            mActivity.login_city();
                            // A blocking network call. It runs off the main thread because
                            // subscribeOn(Schedulers.io()) moves this whole body there.
                            JSONObject j_response = apiRequest.get_home_sections();
                            // A null response is emitted as null, which RxJava delivers to
                            // onError; otherwise the request code check in onNext decides whether
                            // it is parsed.
                            String json_string = null;
                            if (j_response != null) {
                                json_string = j_response.toString();
                            }
                            // The emitter never calls onComplete, so the observer's onComplete is
                            // never reached.
                            if (!emitter.isDisposed()) {
                                emitter.onNext(json_string);
                            }

                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String json_string) {
                            // The loading card and shimmer are hidden on both success and error.
                            // The cast requires HomeActivity2 as the host activity.
                            main_loading.setVisibility(View.GONE);
                            ((HomeActivity2)mActivity).hide_shimmer_effect();
                            // Handler() binds to the current looper, which observeOn makes the
                            // main one. Parsing and populate_home run 100 ms later on that thread.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Only HTTP 200 responses are parsed; any other code leaves
                                    // ll_main empty, with the loading card already hidden.
                                    if (apiRequest.getRequest_code() == HttpURLConnection.HTTP_OK) {
                                        HomeSections homeSections = gson.fromJson(json_string, HomeSections.class);

                                        populate_home(homeSections);
                                    }
                                }
                            }, 100);

                        }

                        @Override
                        public void onError(Throwable e) {
                            main_loading.setVisibility(View.GONE);
                            ((HomeActivity2)mActivity).hide_shimmer_effect();
                        }

                        @Override
                        public void onComplete() {
                        }

                    });

        }
    }


    /**
     * Rebuilds the home from scratch: it unbinds drawables, empties ll_main and both open
     * collection lists, then adds sections in array order. Single-section references and static
     * expiries are not reset, only overwritten when their type appears again. If the list is null
     * or empty, ll_main stays empty and neither the hash version nor the super promo flag is
     * saved.
     */
    public void populate_home(HomeSections homeSections) {
        //first limpiamos contenido anterior
        unbindDrawables(ll_main);

        //habria que limpiar ahora los intentfilter de las secciones que registran acciones - TODO
        ll_main.removeAllViews();
        homeSectionOpenCollection_arr.clear();
        homeSectionOpenVertical_arr.clear();
        // cada item debe llenar la sección correspondiente en el orden indicado en el array de secciones

        if (homeSections.getSections() != null && homeSections.getSections().length > 0) {
            SessionCommonPref sp = new SessionCommonPref(mActivity);
            // The hash version is saved only when at least one section exists.
            sp.save_home_hash_version(homeSections.getHash_version());
            HomeSection[] sections = homeSections.getSections();
            int index_section = 0;
            boolean show_super_promo = false;
            // index_section counts every entry, including skipped or unknown types. The index
            // passed to sections is therefore the position in the server array, not among the
            // views shown.
            for (HomeSection item : sections) {

                Log.v("homesection", new Gson().toJson(item));
                // section_type must not be null, because a switch on a null String throws
                // NullPointerException. Unknown values fall through with no view added.
                switch (item.getSection_type()) {

                    case "explora":
                        populate_explora(item);
                        break;
                    case "nuevos":
                        populate_nuevos(item);
                        break;
                    case "populares":
                        populate_populares(item);
                        break;
                    case "rest_destacados":
                        populate_rest_destacados(item, index_section);
                        break;
                    case "superpromo":
                        // The flag becomes true if any superpromo entry appears and is saved once
                        // after the loop.
                        show_super_promo = true;
                        populate_superpromo(item, index_section);
                        break;
                    case "closed_collection":
                        populate_closed_collection(item, index_section);
                        break;
                    case "restaurant_tour_app":
                        populate_restaurant_tour(item, index_section);
                        break;
                    case "landing_branded":
                        populate_landing_branded(item, index_section);
                        break;
                    case "seccion_foodie":
                        populate_seccion_foodies(item);
                        break;
                    case "hot_deals":
                        populate_hot_deals(item);
                        break;
                    case "experiencias":
                        // login_city runs before the check so that the city instance is current.
                        // The section is built only when both the global config and that city
                        // report experiences above 0.
                        mActivity.login_city();
                        if (sp.get_degusta_global_config() != null && sp.get_degusta_global_config().getExperiences_enabled() > 0 && mActivity.getSessionCiudad() != null && mActivity.getSessionCiudad().getCiudadInstance() != null && mActivity.getSessionCiudad().getCiudadInstance().getExperiences() > 0) {
                            populate_experiencias(item);
                        }
                        break;
                    case "open_collection":
                        populate_open_collection(item);
                        break;
                    case "open_vertical":
                        populate_open_vertical(item);
                        break;
                    case "colecciones":
                        populate_collections(item);
                        break;
                    case "tipo_cocinas":
                        populate_tipo_cocinas(item);
                        break;
                    case "banner_experiencia":
                        // Only entries whose section_string equals experiencias-priceless,
                        // ignoring case, are shown. section_string must be non-null here.
                        if (item.getSection_string().equalsIgnoreCase("experiencias-priceless")) {
                            populate_banner_experiencias(item);
                        }
                        break;

                }

                index_section++;
            }
            sp.set_super_promo(show_super_promo);
        }

    }


    /**
     * Non-refreshing section: it is built into ll_main and no reference or expiry is kept, so it
     * changes only on a full rebuild.
     */
    public void populate_tipo_cocinas(HomeSection item) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        HomeSectionCocinas section = new HomeSectionCocinas(inflater, ll_main, mActivity, this, item);
        section.init_populate();
    }

    public void populate_recientes(HomeSection item) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        HomeSectionVistosReciente section = new HomeSectionVistosReciente(inflater, ll_main, mActivity, this, item);
        section.init_populate();
    }

    /**
     * The view and its expiry are kept so that check_sections_refresh can refresh this section
     * later.
     */
    public void populate_hot_deals(HomeSection item) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        homeSectionHotDeals = new HomeSectionHotDeals(inflater, ll_main, mActivity, this, item);
        expire_in_hot_deals = homeSectionHotDeals.init_populate();//obtenemos el expire in
    }

    public void populate_collections(HomeSection item) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        HomeSectionCollections section = new HomeSectionCollections(inflater, ll_main, mActivity, this, item);
        section.init_populate();
    }

    /**
     * The view goes into the list and its expiry is stored under the section id. If two entries
     * share an id, the later expiry overwrites the earlier one, while both views stay in the list
     * and both are checked against that one value.
     */
    public void populate_open_collection(HomeSection item) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        HomeSectionOpenCollection section = new HomeSectionOpenCollection(inflater, ll_main, mActivity, this, item);
        long expire_in = section.init_populate();//obtenemos el expire in
        homeSectionOpenCollection_arr.add(section);
        expire_in_open_collections.put(item.getId(), expire_in);
    }

    /**
     * Same tracking as populate_open_collection, using the vertical list and map.
     */
    public void populate_open_vertical(HomeSection item) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        HomeSectionOpenCollectionVertical section = new HomeSectionOpenCollectionVertical(inflater, ll_main, mActivity, this, item);
        long expire_in = section.init_populate();//obtenemos el expire in
        homeSectionOpenVertical_arr.add(section);
        expire_in_open_vertical.put(item.getId(), expire_in);
    }

    public void populate_seccion_foodies(HomeSection item) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        HomeSectionFoodies section = new HomeSectionFoodies(inflater, ll_main, mActivity, this, item);
        section.init_populate();
    }

    public void populate_nuevos(HomeSection item) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        homeSectionNuevos = new HomeSectionNuevos(inflater, ll_main, mActivity, this, item);
        expire_in_nuevos = homeSectionNuevos.init_populate();//obtenemos el expire in
    }

    public void populate_populares(HomeSection item) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        homeSectionPopulares = new HomeSectionPopulares(inflater, ll_main, mActivity, this, item);
        expire_in_populares = homeSectionPopulares.init_populate();//obtenemos el expire in
    }

    public void populate_experiencias(HomeSection item) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        homeSectionExperiencias = new HomeSectionExperiencias(inflater, ll_main, mActivity, this, item);
        expire_in_experiencias = homeSectionExperiencias.init_populate();//obtenemos el expire in
    }

    public void populate_explora(HomeSection item) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        HomeSectionExplora section = new HomeSectionExplora(inflater, ll_main, mActivity, this, item);
        section.init_populate();
    }

    /**
     * Unlike the other refreshable sections, init_populate here receives the entry's position in
     * the server array.
     */
    public void populate_rest_destacados(HomeSection item, int index_section) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        homeSectionDestacados = new HomeSectionDestacados(inflater, ll_main, mActivity, this, item);
        expire_in_destacados = homeSectionDestacados.init_populate(index_section);//obtenemos el expire in
    }

    public void populate_restaurant_tour(HomeSection item, int index_section) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        HomeSectionRestaurantTour section = new HomeSectionRestaurantTour(inflater, ll_main, mActivity, this, item);
        section.init_populate();
    }

    public void populate_closed_collection(HomeSection item, int index_section) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        HomeSectionClosedCollection section = new HomeSectionClosedCollection(inflater, ll_main, mActivity, this, item);
        section.init_populate();
    }

    public void populate_superpromo(HomeSection item, int index_section) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        HomeSectionSuperPromo section = new HomeSectionSuperPromo(inflater, ll_main, mActivity, this, item);
        section.init_populate();
    }

    public void populate_banner_experiencias(HomeSection item) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        HomeSectionBannerExperiencia section = new HomeSectionBannerExperiencia(inflater, ll_main, mActivity, this, item);
        section.init_populate();
    }

    public void populate_landing_branded(HomeSection item, int index_section) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        HomeSectionLandingBranded section = new HomeSectionLandingBranded(inflater, ll_main, mActivity, this, item);
        section.init_populate();
    }


}
