/*
 * Full-screen dialog that lets the user pick a guest count for an experience search and previews
 * how many results that count yields before applying it. The current search parameters arrive as
 * JSON in the arguments and are decoded with the offset reset to 0. Each picker change writes the
 * new guest count into them and starts an RXSearchExperiences job. The list cola holds jobs whose
 * answer is awaited: a new change cancels and drops every queued job first, and a job updates the
 * view only if it is still queued when it answers. Applying a result, or clearing the filter from
 * the toolbar, either broadcasts to an open ExperienceResultSearchActivity or starts one.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.travijuu.numberpicker.library.Enums.ActionEnum;
import com.travijuu.numberpicker.library.Interface.ValueChangedListener;
import com.travijuu.numberpicker.library.NumberPicker;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class FiltroCupoExperiencesDialog extends DialogFragment {

    /**
     * Host activity captured in onCreate; its type decides whether results are broadcast to it or
     * a new results screen is started.
     */
    DegustaBaseActivity mActivity;
    View main_view;
    Gson gson = new Gson();
    RelativeLayout btn_show_result;
    TextView tw_show_result;
    ProgressBar loading_show_result;
    /**
     * Jobs whose answer is still awaited. As a CopyOnWriteArrayList, each loop below iterates a
     * snapshot, so it can remove entries while iterating, and job callbacks can remove themselves
     * from the main thread.
     */
    List<FiltroCupoExperiencesDialog.RXSearchExperiences> cola;
    /**
     * Shared by the picker listener, the toolbar clear action and every job; a job serializes it
     * when it runs, so it sends the guest count current at that moment.
     */
    ParamsSearchExperiences paramsSearchExperiences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOGFULL);
        setHasOptionsMenu(true);
        mActivity = (DegustaBaseActivity)getActivity();
        cola = new CopyOnWriteArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        main_view = inflater.inflate(R.layout.dialog_fragment_filtro_cupo_experience, container);
        //no mostrar contenido de titulo por defecto
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        crear_toolbar(main_view);
        set_title(main_view, "Invitados");
        //leer parametros actuales
        if(getArguments() != null){
            String json_params = getArguments().getString("json_params", null);
            if(json_params!=null && !json_params.isEmpty()){
                // Offset reset so the preview starts from the first page rather than the page the
                // caller was on.
                paramsSearchExperiences = gson.fromJson(json_params, ParamsSearchExperiences.class);
                paramsSearchExperiences.setOffset(0);
            }else{
                // Without parameters there is nothing to filter, so the dialog closes at once.
                dismissAllowingStateLoss();
            }
        }
        btn_show_result = main_view.findViewById(R.id.btn_show_result);
        tw_show_result = main_view.findViewById(R.id.tw_show_result);
        loading_show_result = main_view.findViewById(R.id.loading_show_result);
        // Spinner stays hidden until the first picker change starts a search.
        loading_show_result.setVisibility(View.GONE);
        NumberPicker numberPicker = main_view.findViewById(R.id.number_picker);

        btn_show_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a search returns at least one result, the button only closes the dialog
                // without applying anything.
                dismissAllowingStateLoss();
            }
        });

        numberPicker.setValueChangedListener(new ValueChangedListener() {
            @Override
            public void valueChanged(int value, ActionEnum action) {
                // Store the count, show the spinner and detach the button action, so a preview
                // from the previous count cannot be applied while the new search runs.
                paramsSearchExperiences.setGuest_quantity(value);
                tw_show_result.setVisibility(View.GONE);
                loading_show_result.setVisibility(View.VISIBLE);
                btn_show_result.setOnClickListener(null);
                FiltroCupoExperiencesDialog.RXSearchExperiences rxSearchExperiences = new FiltroCupoExperiencesDialog.RXSearchExperiences();
                // Cancelling every queued job before adding the new one leaves one queued job;
                // e.g. turning 2 to 3 to 4 quickly leaves only the job for 4, and the earlier
                // jobs' answers are ignored because their callbacks no longer find them in cola.
                if(cola!=null && cola.size() > 0){
                    for(FiltroCupoExperiencesDialog.RXSearchExperiences existe:cola){
                        existe.cancel();
                        cola.remove(existe);
                    }
                }
                if(cola!=null){
                    cola.add(rxSearchExperiences);
                }
                rxSearchExperiences.executeJob();
            }
        });
        // The picker starts at the guest count taken from the arguments.
        if(paramsSearchExperiences!=null)
            numberPicker.setValue(paramsSearchExperiences.getGuest_quantity());

        return main_view;
    }

    @Override
    public void onDestroyView() {
        // Cancels and dequeues every job still waiting, so an answer arriving after the view is
        // gone returns early in its callback.
        for(FiltroCupoExperiencesDialog.RXSearchExperiences existe:cola){
            existe.cancel();
            cola.remove(existe);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        Dialog dialog = getDialog();
        // Window fills the screen, centred, with the slide-up animation style.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_slide_up);
    }

    public void set_title(View main_view, String title){
        TextView tw_title = main_view.findViewById(R.id.toolbar_title_dialog);
        tw_title.setText(title);
    }

    /**
     * Builds the toolbar: the close icon dismisses without applying, and the menu's clear item
     * resets the guest count and applies that reset at once.
     */
    public void crear_toolbar(View main_view){
        try {
            Toolbar tb  = main_view.findViewById(R.id.toolbar_degusta_dialog);
            tb.setVisibility(View.VISIBLE);
            tb.setNavigationIcon(getResources().getDrawable(R.drawable.close_popup_icon_black));
            tb.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            tb.inflateMenu(R.menu.menu_filtro_cupos_experience);
            MenuItem btn_borrar = tb.getMenu().findItem(R.id.btn_menu_borrar);
            MenuItemCompat.setActionView(btn_borrar, R.layout.layout_menuitem_borrar_filtros);
            View borrar_view = MenuItemCompat.getActionView(btn_borrar);
            borrar_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //borrar parametros y notificar a activity
                    paramsSearchExperiences.setGuest_quantity(0);
                    // Guest quantity 0 is sent as the cleared value. An open results activity gets
                    // it as a broadcast limited to this app's package; from any other host a new
                    // results activity starts with the parameters only, without a result payload.
                    if(mActivity instanceof ExperienceResultSearchActivity){
                        Intent resultIntent = new Intent("ExperienceResultSearchActivity.ACTION_NEW_PARAMS");
                        resultIntent.putExtra("json_search_params", gson.toJson(paramsSearchExperiences));
                        resultIntent.setPackage(mActivity.getPackageName());
                        mActivity.sendBroadcast(resultIntent);
                    }else{
                        Intent searchExperienceActivity = new Intent(mActivity, ExperienceResultSearchActivity.class);
                        searchExperienceActivity.putExtra("json_search_params", gson.toJson(paramsSearchExperiences));
                        startActivity(searchExperienceActivity);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }catch (ClassCastException ex){
            // Only failures thrown while the toolbar is being built are caught here, not those
            // raised later inside the click handlers.
            ex.printStackTrace();
        }
    }

    /**
     * One search request: executeJob runs it on its own new-thread scheduler and delivers the
     * parsed result on the main thread, while cancel aborts it. The request object is kept in a
     * field so cancel can reach it.
     */
    public class RXSearchExperiences{

        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        Scheduler scheduler;

        /**
         * Calls shutdown on the job's scheduler and aborts the request on a separate thread, so a
         * call from the main-thread picker listener does not wait on the abort. executeJob must
         * have run first, since it sets the scheduler.
         */
        public void cancel(){
            scheduler.shutdown();
            if(apiRequest!=null){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Log.v("cancel", "true");
                            apiRequest.abort();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }).start();
            }
        }

        public void executeJob(){
            // A new scheduler per job, so cancel shuts down only this job's scheduler.
            scheduler = Schedulers.newThread();
            Observable.create(new ObservableOnSubscribe<ResultSearchExperiences>() {
                @Override
                public void subscribe(ObservableEmitter<ResultSearchExperiences> emitter) throws Exception {
                    // Built on the job's thread and kept in the field so cancel can abort it.
                    apiRequest = new ApiDegustaPrivate(mActivity);
                    apiRequest.setShow_retry_banner(true);
                    apiRequest.setRx_java(true);
                    String params_json = gson.toJson(paramsSearchExperiences);
                    Log.v("search_params", params_json);
                    JSONObject r_experiences_search = apiRequest.search_experiences(new JSONObject(params_json));
                    // A null response, or any status other than 200, leaves the result null; e.g.
                    // a 500 with a body is logged but not parsed.
                    String r_search = r_experiences_search!=null ? r_experiences_search.toString() : null;
                    ResultSearchExperiences result_search_experience = null;
                    if(r_search != null) {
                        Log.v("r_experience_search", r_search);
                        if(apiRequest.getRequest_code() == HttpURLConnection.HTTP_OK){
                            //parse resultado para notificar a activity
                            result_search_experience = gson.fromJson(r_search, ResultSearchExperiences.class);
                        }
                    }
                    if(!emitter.isDisposed())
                        emitter.onNext(result_search_experience);
                }
            })
                    .subscribeOn(scheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResultSearchExperiences>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(ResultSearchExperiences results_search_experience) {
                            // A finished job leaves the queue so the next value change does not
                            // try to cancel it. A cancelled job is no longer queued and shows nothing.
                            if(!cola.remove(FiltroCupoExperiencesDialog.RXSearchExperiences.this)) return;
                            // The text shows the total count from the response; e.g. a count of 12
                            // gives Mostrar 12 resultados. The button gains an apply action only
                            // when the results array is non-empty, so a count with an empty page
                            // leaves it inert.
                            if(results_search_experience != null) {
                                tw_show_result.setText("Mostrar "+results_search_experience.getCount()+" resultados");
                                if(results_search_experience.getResults()!=null && results_search_experience.getResults().length > 0){
                                    //solo permitir mostrar si hay al menos un resultado disponible
                                    btn_show_result.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //lanzar cambios a activity
                                            if(mActivity instanceof ExperienceResultSearchActivity){
                                                //activity existe, notificar cambios
                                                Intent resultIntent = new Intent("ExperienceResultSearchActivity.ACTION_NEW_RESULT");
                                                // The previewed result and the parameters that
                                                // produced it are both sent as JSON.
                                                resultIntent.putExtra("json_result", gson.toJson(results_search_experience));
                                                resultIntent.putExtra("json_search_params", gson.toJson(paramsSearchExperiences));
                                                resultIntent.setPackage(mActivity.getPackageName());
                                                mActivity.sendBroadcast(resultIntent);
                                            }else{
                                                //abrir activity con nuevos resultados
                                                Intent searchExperienceActivity = new Intent(mActivity, ExperienceResultSearchActivity.class);
                                                searchExperienceActivity.putExtra("json_result", gson.toJson(results_search_experience));
                                                searchExperienceActivity.putExtra("json_search_params", gson.toJson(paramsSearchExperiences));
                                                startActivity(searchExperienceActivity);
                                            }
                                            // Closing after applying ends the flow; the host
                                            // handles the new results.
                                            dismissAllowingStateLoss();
                                        }
                                    });
                                }
                            }
                            // Runs for every answered job still queued, restoring the text and
                            // hiding the spinner whether or not a result was parsed.
                            tw_show_result.setVisibility(View.VISIBLE);
                            loading_show_result.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed search that is still queued restores the text and hides the
                            // spinner; the button keeps no apply action.
                            if(!cola.remove(FiltroCupoExperiencesDialog.RXSearchExperiences.this)) return;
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
