/*
 * Builds the experiences home: a vertical stack of sections loaded for the current city, plus four
 * buttons that open filter dialogs. onCreate starts a background job that downloads the
 * experiences config and saves it in SessionCommonPref. onCreateView starts a second job that
 * reads that saved config to choose the city id and then loads the home sections. Both jobs make
 * their request on an io thread and deliver on the main thread; only the sections job is disposed
 * in onDestroyView. populate_home renders the result by sending each section, by its type, to a
 * section view added to ll_content.
 */
package com.melbenia.degusta.android.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.customviews.ExpHomeSectionBranded;
import com.melbenia.degusta.android.customviews.ExpHomeSectionList;
import com.melbenia.degusta.android.customviews.ExpHomeSectionSearch;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsSearchExperiences;
import com.melbenia.degusta.android.dialogFragment.FechasSearchExperienceDialog;
import com.melbenia.degusta.android.dialogFragment.FiltroCupoExperiencesDialog;
import com.melbenia.degusta.android.dialogFragment.FiltroZonasExperiencesDialog;
import com.melbenia.degusta.android.dialogFragment.FiltrosSearchExperiences;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ConfigExperiencesModel;
import com.melbenia.degusta.android.model.HomeSectionExperience;
import com.melbenia.degusta.android.model.HomeSectionsExperiences;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class ExperienciasHomeFragment extends FragmentDegusta {
    public static String TAG = "experienciasHomeFragment";
    private View main_view;

    ScrollView sc_content;
    LinearLayout ll_content;
    CardLoading main_loading;

    SessionCommonPref sessionCommonPref;
    SessionCiudad sessionCiudad;

    ParamsSearchExperiences paramsSearchExperiences;
    /**
     * One Gson instance is shared by the four button handlers to serialize
     * paramsSearchExperiences.
     */
    Gson gson = new Gson();

    /**
     * Set in onSubscribe of the sections job, so onDestroyView can cancel a pending delivery that
     * would touch views already gone.
     */
    Disposable homeSectionsDisposable;

    public static ExperienciasHomeFragment newInstance() {
        ExperienciasHomeFragment fragment = new ExperienciasHomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setFragment_id("ExperienciasHomeFragment");
        setHasOptionsMenu(false);

        // The banner position is set only when the host is HomeActivity2; other hosts skip the
        // call.
        if (mActivity instanceof HomeActivity2) {
            ((HomeActivity2)mActivity).internet_banner_position(true);
        }


        sessionCommonPref = new SessionCommonPref(mActivity);
        sessionCiudad = new SessionCiudad(mActivity);
        // Started before any view exists, and its Disposable is not kept; its result only goes to
        // preferences, so it never touches views.
        new RXConfigExperiences().executeJob();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        main_view = inflater.inflate(R.layout.fragment_home_experiencias, container, false);

        sc_content = main_view.findViewById(R.id.sc_content);
        main_loading = main_view.findViewById(R.id.main_loading);
        ll_content = main_view.findViewById(R.id.ll_content);

        View btn_option_filter_date = main_view.findViewById(R.id.btn_option_filter_date);
        View btn_option_filter_cupo = main_view.findViewById(R.id.btn_option_filter_cupo);
        View btn_option_filter_zonas = main_view.findViewById(R.id.btn_option_filter_zonas);
        View btn_option_filter_filtros = main_view.findViewById(R.id.btn_option_filter_filtros);

        //parámetros de búsqueda de experiencias compartidos por los filtros
        paramsSearchExperiences = new ParamsSearchExperiences();
        // A new params object is created with each view, so filter values do not carry over when
        // the view is recreated. The result limit is fixed at 20 here.
        paramsSearchExperiences.setLimit(20);


        btn_option_filter_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the date filter is gated on UtilsDegusta.isFirstClick(); the other three
                // dialogs open on every tap.
                if(UtilsDegusta.isFirstClick()) {
                    //abrimos filtros de fecha de experiencias con la info de filtros previos de experiencias cargadas y generadas
                    //hasta el momento
                    FechasSearchExperienceDialog fechas = new FechasSearchExperienceDialog();
                    Bundle bundle = new Bundle();
                    // The params are serialized at click time, so each dialog gets a JSON snapshot
                    // of the current values under the "json_params" key.
                    String json_params = gson.toJson(paramsSearchExperiences);
                    bundle.putString("json_params", json_params);
                    fechas.setArguments(bundle);

                    // commitAllowingStateLoss lets the dialog be added even after the activity has
                    // saved its state, and the transaction may then be lost on restore. Each
                    // dialog uses its own tag.
                    mActivity.getSupportFragmentManager().beginTransaction()
                            .add(fechas, "dialog_filtro_fecha_experiencias")
                            .commitAllowingStateLoss();
                }
            }
        });

        btn_option_filter_cupo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FiltroCupoExperiencesDialog dialogFragment = new FiltroCupoExperiencesDialog();
                Bundle bundle = new Bundle();
                String json_params = gson.toJson(paramsSearchExperiences);
                bundle.putString("json_params", json_params);
                dialogFragment.setArguments(bundle);
                mActivity.getSupportFragmentManager().beginTransaction()
                        .add(dialogFragment, "dialog_filtro_cupo_experiencias")
                        .commitAllowingStateLoss();
            }
        });

        btn_option_filter_zonas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FiltroZonasExperiencesDialog dialogFragment = new FiltroZonasExperiencesDialog();
                Bundle bundle = new Bundle();
                String json_params = gson.toJson(paramsSearchExperiences);
                bundle.putString("json_params", json_params);
                dialogFragment.setArguments(bundle);
                mActivity.getSupportFragmentManager().beginTransaction()
                        .add(dialogFragment, "dialog_filtro_zonas_experiencias")
                        .commitAllowingStateLoss();
            }
        });

        btn_option_filter_filtros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FiltrosSearchExperiences dialogFragment = new FiltrosSearchExperiences();
                Bundle bundle = new Bundle();
                String json_params = gson.toJson(paramsSearchExperiences);
                bundle.putString("json_params", json_params);
                dialogFragment.setArguments(bundle);
                mActivity.getSupportFragmentManager().beginTransaction()
                        .add(dialogFragment, "dialog_filtro_filtros_experiencias")
                        .commitAllowingStateLoss();
            }
        });
        // Started only after all views are looked up, because its observer hides main_loading and
        // shows sc_content.
        new RXHomeSectionsExperiences().executeJob();
        return main_view;
    }

    @Override
    public void onDestroyView() {
        // Disposing stops delivery to onNext or onError, which would otherwise reach views of a
        // destroyed layout.
        if (homeSectionsDisposable != null) {
            homeSectionsDisposable.dispose();
        }
        super.onDestroyView();
    }

    /**
     * This method and the two after it differ only in the helper class. Each builds it with the
     * activity's inflater, the ll_content container, this fragment, the section and its position,
     * and lets init_populate render it.
     */
    public void populate_list(HomeSectionExperience section, int id){
        LayoutInflater inflater = mActivity.getLayoutInflater();
        ExpHomeSectionList list = new ExpHomeSectionList(inflater, ll_content, mActivity, this, section, id);
        list.init_populate();
    }

    public void populate_branded(HomeSectionExperience section, int id){
        LayoutInflater inflater = mActivity.getLayoutInflater();
        ExpHomeSectionBranded list = new ExpHomeSectionBranded(inflater, ll_content, mActivity, this, section, id);
        list.init_populate();
    }

    public void populate_search_section(HomeSectionExperience section, int id){
        LayoutInflater inflater = mActivity.getLayoutInflater();
        ExpHomeSectionSearch list = new ExpHomeSectionSearch(inflater, ll_content, mActivity, this, section, id);
        list.init_populate();
    }

    public void populate_home(HomeSectionsExperiences homeSectionsExperiences){

        // Existing children are unbound and removed first, so a repeated call replaces the
        // sections instead of appending to them.
        unbindDrawables(ll_content);
        ll_content.removeAllViews();

        // A null or empty sections array leaves ll_content empty.
        if(homeSectionsExperiences.getSections() != null && homeSectionsExperiences.getSections().length > 0){
            int section_id = 0; //posición de la sección en la home
            for (HomeSectionExperience section: homeSectionsExperiences.getSections()) {
                String section_type = section.getSection_type();
                // A switch on a String throws NullPointerException when section_type is null, so
                // every section must carry a type. "multi_list" and "list" both use the same list
                // view.
                switch (section_type){
                    case "multi_list":
                        populate_list(section, section_id);
                        break;
                    case "list":
                        populate_list(section, section_id);
                        break;
                    case "branded":
                        populate_branded(section, section_id);
                        break;
                    case "search":
                        populate_search_section(section, section_id);
                        break;
                    // Unknown types add nothing, but section_id still advances below, so positions
                    // count every section received. For types list, video and branded, the list
                    // gets 0 and the branded section gets 2.
                    default:
                        break;
                }
                section_id++;
            }

        }

    }

    /**
     * Fetches the experiences config once per executeJob call and passes a parsed model to
     * save_experiences_config on the main thread.
     */
    public class RXConfigExperiences {
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();

        public void executeJob(){
            Observable.create(new ObservableOnSubscribe<ConfigExperiencesModel>() {
                @Override
                public void subscribe(ObservableEmitter<ConfigExperiencesModel> emitter) throws Exception {
                    apiRequest = new ApiDegustaPrivate(mActivity);
                    apiRequest.setShow_retry_banner(true);
                    apiRequest.setRx_java(true);
                    // Error display is switched off only for this request; the sections request
                    // leaves this setting alone.
                    apiRequest.setDont_show_errors(true);

                    JSONObject r_home = apiRequest.get_experiences_config();

                    String home_response = null;
                    if(r_home != null) {
                        home_response = r_home.toString();
                    }
                    ConfigExperiencesModel configExperiencesModel = null;
                    // A model is parsed only from a non-null body with request code 200; otherwise
                    // the emitted value is null. That ends in the empty onError, so the config
                    // saved earlier stays as it is.
                    if(home_response != null && apiRequest.getRequest_code() == 200){
                        configExperiencesModel = gson.fromJson(home_response, ConfigExperiencesModel.class);
                    }

                    if(!emitter.isDisposed()){
                        emitter.onNext(configExperiencesModel);
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ConfigExperiencesModel>() {
                        @Override
                        public void onSubscribe(Disposable d) {}

                        @Override
                        public void onNext(ConfigExperiencesModel configExperiencesModel) {
                            if(configExperiencesModel != null){
                                sessionCommonPref.save_experiences_config(configExperiencesModel);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {}

                        @Override
                        public void onComplete() {}
                    });
        }
    }

    public class RXHomeSectionsExperiences{
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();

        public void executeJob(){
            Observable.create(new ObservableOnSubscribe<HomeSectionsExperiences>() {
                @Override
                public void subscribe(ObservableEmitter<HomeSectionsExperiences> emitter) throws Exception {
                    apiRequest = new ApiDegustaPrivate(mActivity);
                    apiRequest.setShow_retry_banner(true);
                    apiRequest.setRx_java(true);

                    //buscamos id ciudad si es para otra disponible
                    //si no coincide con alguna, nos aseguramos búsqueda de nuestra ciudad
                    ConfigExperiencesModel.ExperienceCitie experience_city = null;
                    // Reads whatever config is saved when this job runs. The config job from
                    // onCreate runs at the same time, so this can be an older saved config; when
                    // nothing is saved, the loop is skipped.
                    if(sessionCommonPref.get_experiences_config() != null) {
                        for (ConfigExperiencesModel.ExperienceCitie exp_city : sessionCommonPref.get_experiences_config().getExperience_cities()) {
                            // An entry matches only when its id_city equals the session city id,
                            // so id_city below ends as the session city id either way: with city
                            // 12, a matching entry gives 12 and no match also gives 12.
                            if(sessionCiudad.getCiudadInstance().getId() == exp_city.getId_city()){
                                experience_city = exp_city;
                                break;
                            }
                        }
                    }

                    int id_city = sessionCiudad.getCiudadInstance().getId();
                    if(experience_city != null)
                        id_city = experience_city.getId_city();

                    JSONObject r_home = apiRequest.get_home_sections_experiences(id_city);
                    String home_response = null;
                    if(r_home != null) {
                        home_response = r_home.toString();
                    }
                    HomeSectionsExperiences homeSectionsExperiences = null;
                    if(home_response != null){
                        // The raw body is logged at verbose level whenever one arrives, non-200
                        // responses included; only a 200 is parsed.
                        Log.v("r_experience_home", home_response);
                        if(apiRequest.getRequest_code() == 200)
                            homeSectionsExperiences = gson.fromJson(home_response, HomeSectionsExperiences.class);
                    }

                    // RxJava 2 turns a null passed to onNext into a NullPointerException delivered
                    // to onError. A null, failed or non-200 response therefore ends in onError,
                    // not in onNext.
                    if(!emitter.isDisposed()){
                        emitter.onNext(homeSectionsExperiences);
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<HomeSectionsExperiences>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            homeSectionsDisposable = d;
                        }

                        @Override
                        public void onNext(HomeSectionsExperiences homeSectionsExperiences) {

                            // Reached only when a model was emitted. onError ends the loading
                            // the same way, with nothing populated.
                            main_loading.setVisibility(View.GONE);
                            if(homeSectionsExperiences != null) {
                                populate_home(homeSectionsExperiences);
                            }
                            sc_content.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Leaves the screen in the same state as a successful load but with
                            // nothing populated, so the user sees an empty scroll area instead of
                            // the loading card.
                            main_loading.setVisibility(View.GONE);
                            sc_content.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onComplete() {}
                    });
        }
    }


}
