/*
 * Fetches the experiences configuration for a city and saves it in SessionCommonPref.
 * onHandleIntent takes the city id from the intent extra (0 when absent) and runs
 * RXConfigExperiences.executeJob on the service's worker thread. That job makes the API request
 * inside an Observable and stores any parsed model in its observer. A null intent does nothing.
 */
package com.melbenia.degusta.android.services;

import android.app.IntentService;
import android.content.Intent;

import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.model.ConfigExperiencesModel;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

public class UpdateExperienceConfig extends IntentService {
    public static final String ID_CIUDAD = "id_ciudad";
    SessionCommonPref sessionCommonPref;

    public UpdateExperienceConfig() {
        super("UpdateExperienceConfig");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null){

            // sessionCommonPref is set before executeJob because the observer's onNext writes
            // through this field.
            sessionCommonPref = new SessionCommonPref(getApplicationContext());

            int id_ciudad = intent.getIntExtra(UpdateExperienceConfig.ID_CIUDAD, 0);

            new RXConfigExperiences(id_ciudad).executeJob();
        }

    }









    /**
     * Wraps one request for a given city. Each executeJob call creates a new ApiDegustaPrivate
     * whose status code is read right after the call.
     */
    public class RXConfigExperiences {
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        int id_ciudad;


        RXConfigExperiences(int id){
            this.id_ciudad = id;
        }

        public void executeJob(){

            // The request and the result run here, on the service's worker thread, and finish
            // before the service stops.
            // Only a successful (200) response is parsed; otherwise null is passed on.
            Observable.create(new ObservableOnSubscribe<ConfigExperiencesModel>() {
                @Override
                public void subscribe(ObservableEmitter<ConfigExperiencesModel> e) throws Exception {

                    String response = null;
                    ConfigExperiencesModel experiences_config = null;

                    apiRequest = new ApiDegustaPrivate(getApplicationContext(),id_ciudad, "UpdateExperienceConfig");
                    // Configures the request for this background job: the retry banner and RxJava
                    // mode are on, and error display is off.
                    apiRequest.setShow_retry_banner(true);
                    apiRequest.setRx_java(true);
                    apiRequest.setDont_show_errors(true);

                    JSONObject response_obj = apiRequest.get_experiences_config();
                    if (response_obj != null){
                        response = response_obj.toString();
                    }


                    if (response != null && apiRequest.getRequest_code() == 200){
                        experiences_config = gson.fromJson(response, ConfigExperiencesModel.class);
                    }


                    // The result is emitted only if the subscriber has not disposed.
                    if(!e.isDisposed()){
                        e.onNext(experiences_config);
                    }
                }
            }).subscribe(new Observer<ConfigExperiencesModel>() {
                @Override
                public void onSubscribe(Disposable d) {}

                @Override
                public void onNext(ConfigExperiencesModel experiences_config) {


                    // A null model leaves the previously saved configuration unchanged.
                    if (experiences_config != null){
                        sessionCommonPref.save_experiences_config(experiences_config);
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












}
