/*
 * A full-screen dialog that lets the user choose regions of the current city to narrow an
 * experiences search. onCreate decodes the search parameters from the "json_params" argument, and
 * onCreateView fills a sticky checkbox list with that city's regions from the cached experiences
 * config. callBackSelectedRegions stores the chosen ids and starts a background search whose count
 * is shown on the bottom button. Tapping that button hands the result and parameters to
 * ExperienceResultSearchActivity, and the clear-filters menu item hands over parameters only. The
 * search_seq counter lets only the latest search update the button.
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
import com.melbenia.degusta.android.adapter.RegionsCheckBoxAdapter;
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

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The host activity must be a DegustaBaseActivity, because onCreate casts getActivity() to it
 * without a check.
 */
public class FiltroZonasExperiencesDialog extends DialogFragment {
	
	/**
	 * Used as the context for the sessions and the API request, and checked to choose between a
	 * broadcast and starting a new activity.
	 */
	DegustaBaseActivity mActivity;
	
	StickyListHeadersListView stickyList;

    /**
     * Shared search filters, changed by region selection and by clearing. They stay null when the
     * fragment has no arguments, and then the region list is never filled.
     */
    ParamsSearchExperiences paramsSearchExperiences;

    SessionCiudad sessionCiudad;

    SessionCommonPref sessionCommonPref;

    View main_view;

    /**
     * The listener on this button is swapped over time: it dismisses at first, is removed while a
     * search runs, and is replaced by result delivery after a non-null reply.
     */
    RelativeLayout btn_show_result;
    TextView tw_show_result;
    ProgressBar loading_show_result;
    // Number of the latest search started; replies from older searches are ignored.
    int search_seq;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a full-screen style; onStart also stretches the window to match the parent.
        setStyle(STYLE_NORMAL, R.style.MY_DIALOGFULL);

        setHasOptionsMenu(true);

        mActivity = (DegustaBaseActivity) getActivity();

        // When arguments exist but "json_params" is missing or empty, the dialog dismisses itself.
        if (getArguments()!=null){

            Gson gson = new Gson();
            String json_params = getArguments().getString("json_params", null);
            if (json_params!=null && !json_params.isEmpty()){
                paramsSearchExperiences = gson.fromJson(json_params, ParamsSearchExperiences.class);
                // Offset is reset to 0 so the count and results start from the first page,
                // whatever offset the caller had.
                paramsSearchExperiences.setOffset(0);
            }  else {
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        main_view = inflater.inflate(R.layout.dialog_fragment_filtro_zonas_experience, container);

        // remover titlebar de android
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        btn_show_result = (RelativeLayout) main_view.findViewById(R.id.btn_show_result);
        tw_show_result = (TextView) main_view.findViewById(R.id.tw_show_result);
        loading_show_result = (ProgressBar) main_view.findViewById(R.id.loading_show_result);

        // Before any region is selected, the button only closes the dialog and sends nothing.
        btn_show_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        set_title(main_view,"Elegir Zonas");

        crear_toolbar(main_view);

        populate_regions(main_view);

        return main_view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog returns null when the fragment is not shown as a dialog, so the window setup
        // is skipped.
        if (getDialog() == null)
            return;

        // Marco sin look de dialog y con la animacion slide-up
        Dialog dialog = getDialog();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_slide_up);
    }

    public void set_title(View main_view, String title){
        ((TextView) main_view.findViewById(R.id.toolbar_title_dialog)).setText(title);
    }

    public void populate_regions(View main_view){

        // Supplies the current city whose id selects which regions are listed.
        sessionCiudad = new SessionCiudad(getActivity().getApplicationContext(), getActivity());

        ConfigExperiencesModel.ConfigRegion[] regions = null;

        sessionCommonPref = new SessionCommonPref(this.mActivity);
        // With no cached config, or no city matching the current id, regions stay null and the
        // list is left empty.
        if (sessionCommonPref.get_experiences_config()!=null){

            ConfigExperiencesModel.ExperienceCitie[] experience_cities = sessionCommonPref.get_experiences_config().getExperience_cities();

            for (ConfigExperiencesModel.ExperienceCitie experience_citie: experience_cities){
                // The first config entry whose city id equals the current city's id wins, and the
                // loop stops there.
                if (experience_citie.getId_city()==sessionCiudad.getCiudadInstance().getId()){
                    regions = experience_citie.getRegions();
                    break;
                }
            }
        }

        if (regions!=null && paramsSearchExperiences!=null){
            stickyList = (StickyListHeadersListView) main_view.findViewById(R.id.listZonas);

            // The adapter receives the city's regions, the region ids already in the params, and
            // this fragment.
            RegionsCheckBoxAdapter regionsCheckBoxAdapter = new RegionsCheckBoxAdapter(getActivity(), regions, paramsSearchExperiences.getRegions(), this);
            stickyList.setAdapter(regionsCheckBoxAdapter);
        }

    }

    public void crear_toolbar(View main_view){
        // Only a ClassCastException is caught here, for example from the Toolbar cast, and it is
        // printed. The toolbar is then left set up only up to the point of failure.
        try{

            Toolbar toolbar = (Toolbar) main_view.findViewById(R.id.toolbar_degusta_dialog);
            toolbar.setVisibility(View.VISIBLE);

            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.close_popup_icon_black));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            toolbar.inflateMenu(R.menu.menu_filtro_cupos_experience);

            MenuItem btnMenuBorrar = toolbar.getMenu().findItem(R.id.btn_menu_borrar);

            // The clear item is drawn with a custom action view, so its click listener goes on
            // that view rather than through the options menu.
            MenuItemCompat.setActionView(btnMenuBorrar, R.layout.layout_menuitem_borrar_filtros);

            View btnBorrarFiltros = MenuItemCompat.getActionView(btnMenuBorrar);
            btnBorrarFiltros.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Clearing sets the regions to null, which drops the region filter entirely;
                    // only the params are sent, with no "json_result" extra.
                    paramsSearchExperiences.setRegions(null);

                    Gson gson = new Gson();
                    // If the host is already the results activity, a broadcast limited to this
                    // app's package carries the new params. Otherwise that activity is started
                    // with them.
                    if (mActivity instanceof ExperienceResultSearchActivity){
                        Intent callBackInfoCupoExperience = new Intent("ExperienceResultSearchActivity.ACTION_NEW_PARAMS");
                        callBackInfoCupoExperience.putExtra("json_search_params", gson.toJson(paramsSearchExperiences));
                        callBackInfoCupoExperience.setPackage(mActivity.getPackageName());
                        mActivity.sendBroadcast(callBackInfoCupoExperience);
                    } else {
                        Intent startExperienceSearchResult = new Intent(mActivity, ExperienceResultSearchActivity.class);
                        startExperienceSearchResult.putExtra("json_search_params", gson.toJson(paramsSearchExperiences));
                        startActivity(startExperienceSearchResult);
                    }

                    dismissAllowingStateLoss();

                }
            });

        } catch (ClassCastException e) {
            e.printStackTrace();
        }

    }

    /**
     * A null list is ignored. Otherwise the boxed ids become an int array, for example [3, 7]
     * becomes {3, 7}, and this replaces the region filter.
     */
    public void callBackSelectedRegions(List<Integer> selected_regios){

        if (selected_regios!=null){

            int[] regions = ArrayUtils.toPrimitive(selected_regios.toArray(new Integer[selected_regios.size()]));

            paramsSearchExperiences.setRegions(regions);
            // Shows the spinner in place of the text.
            tw_show_result.setVisibility(View.GONE);
            loading_show_result.setVisibility(View.VISIBLE);
            // Removing the listener stops taps while the search runs. It stays removed until a
            // search returns a non-null result.
            btn_show_result.setOnClickListener(null);

            new RXSearchExperiences().executeJob();
        }
    }


    /**
     * A new instance runs one search per selection change. All instances share the fragment's
     * params and search_seq.
     */
    public class RXSearchExperiences{

        // Instance objects
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();

        // Methods
        public void executeJob(){

            // Each search takes the next number. If selections A and B give seq 1 and 2 and A's
            // reply comes last, then 1 != 2 and that reply is dropped.
            final int seq = ++search_seq;
            Observable
                .create(new ObservableOnSubscribe<ResultSearchExperiences>() {
                    @Override
                    public void subscribe(ObservableEmitter<ResultSearchExperiences> e) throws Exception {

                        // The request is built on the io thread, inside subscribe.
                        apiRequest = new ApiDegustaPrivate(mActivity);
                        apiRequest.setShow_retry_banner(true);
                        apiRequest.setRx_java(true);

                        // Serializes the shared params as they are when this runs, so the ids just
                        // set by callBackSelectedRegions are included.
                        String json_params = gson.toJson(paramsSearchExperiences);
                        Log.v("search_params", json_params);

                        JSONObject r_search_experiences = apiRequest.search_experiences(new JSONObject(json_params));

                        String string_jsonResult = null;

                        if (r_search_experiences!=null){
                            string_jsonResult = r_search_experiences.toString();
                        }

                        ResultSearchExperiences resultSearchExperiences = null;

                        if (string_jsonResult!=null){
                            Log.v("r_experience_search", string_jsonResult);

                            // A body is parsed only when the status is 200. Any other status, or
                            // no body, emits null.
                            if (apiRequest.getRequest_code()==200){
                                resultSearchExperiences = gson.fromJson(string_jsonResult, ResultSearchExperiences.class);
                            }
                        }

                        // Only onNext is emitted, never onComplete. An exception thrown inside
                        // subscribe reaches onError through Observable.create.
                        if (!e.isDisposed()){
                            e.onNext(resultSearchExperiences);
                        }

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultSearchExperiences>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(final ResultSearchExperiences resultSearchExperiences) {

                        // Replies from searches older than the latest one are ignored.
                        if (seq != search_seq) return;

                        // For a null result, the text keeps its previous value and no click
                        // listener is attached.
                        if (resultSearchExperiences!=null){

                            // For example, a count of 12 gives "Mostrar 12 resultados".
                            tw_show_result.setText("Mostrar "+resultSearchExperiences.getCount()+" resultados");

                            btn_show_result.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // Same dispatch as clearing filters, but the parsed result is
                                    // sent along with the params.
                                    if (mActivity instanceof ExperienceResultSearchActivity){

                                        Intent callbackNewSearchResult = new Intent("ExperienceResultSearchActivity.ACTION_NEW_RESULT");
                                        callbackNewSearchResult.putExtra("json_result", gson.toJson(resultSearchExperiences));
                                        callbackNewSearchResult.putExtra("json_search_params", gson.toJson(paramsSearchExperiences));
                                        callbackNewSearchResult.setPackage(mActivity.getPackageName());
                                        mActivity.sendBroadcast(callbackNewSearchResult);

                                    } else {

                                        Intent startExperienceSearchResult = new Intent(mActivity, ExperienceResultSearchActivity.class);
                                        startExperienceSearchResult.putExtra("json_result", gson.toJson(resultSearchExperiences));
                                        startExperienceSearchResult.putExtra("json_search_params", gson.toJson(paramsSearchExperiences));
                                        startActivity(startExperienceSearchResult);

                                    }

                                    dismissAllowingStateLoss();

                                }
                            });
                        }

                        // Restores the text and hides the spinner whether or not a result arrived.
                        tw_show_result.setVisibility(View.VISIBLE);
                        loading_show_result.setVisibility(View.GONE);

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed stale search is ignored too. The current one only restores the
                        // text, with no message and no listener.
                        if (seq != search_seq) return;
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
