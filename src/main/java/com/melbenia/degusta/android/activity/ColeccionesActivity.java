/*
 * Shows the app's collections in a list. onCreate sets up the action bar, finds the list view and
 * loading card, and starts RXColecciones. That job calls the private API on an io thread and
 * parses the JSON into a ResultList with Gson, but only when the request code is 200. It then
 * delivers the result on the main thread, where onNext keeps entries whose list type is "lista" in
 * any letter case and binds them through ColeccionesBigAdapter. The loading card is hidden on a
 * result, on an error and on completion.
 */
package com.melbenia.degusta.android.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.ColeccionesBigAdapter;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.model.Lista;
import com.melbenia.degusta.android.model.ResultList;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ColeccionesActivity extends DegustaBaseActivity {

    ListView lw_colecciones;
    CardLoading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colecciones);
        baseCreate(savedInstanceState, "ColeccionesActivity");

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Colecciones");
        alignTitleStart();
        activeDisplayBack();

        lw_colecciones = (ListView)findViewById(R.id.lw_colecciones);
        loading = (CardLoading)findViewById(R.id.loading);

        RXColecciones task = new RXColecciones();
        task.executeJob();

    }

    /**
     * Inner, non-static class, so it can reach the activity's views and context directly. The
     * apiRequest field is replaced on every executeJob run.
     */
    public class RXColecciones
    {

        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;

        public void executeJob() {

            Observable.create(new ObservableOnSubscribe<ResultList>() {

                @Override
                public void subscribe(ObservableEmitter<ResultList> e) throws Exception {

                    // Built inside subscribe, so both construction and the network call run on the
                    // Schedulers.io thread chosen below.
                    apiRequest = new ApiDegustaPrivate(ColeccionesActivity.this);
                    apiRequest.setRx_java(true);

                    //Traigo los datos desde La API
                    JSONObject json_result = apiRequest.get_listas(false);

                    //Convierto el string a mi modelo de objetos. Lista
                    String json_string = null;
                    if(json_result != null)
                        json_string = json_result.toString();

                    // myresult stays null when there is no response or the request code is not
                    // 200; nothing is emitted to onNext then.
                    ResultList myresult = null;
                    if (json_string != null)
                    {
                        Log.v("colecciones", json_string);
                        // The status code is read from the same apiRequest after get_listas
                        // returns. A non-200 response is logged but never parsed.
                        if(apiRequest.getRequest_code() == 200)
                            myresult = gson.fromJson(json_string, ResultList.class);
                    }

                    // Delivery is skipped if the subscriber is already disposed. onComplete is
                    // always emitted afterwards, so the loading card is hidden even without a result.
                    if (!e.isDisposed()) {
                        if (myresult != null)
                            e.onNext(myresult);
                        // Exceptions thrown anywhere in this subscribe body, such as from
                        // get_listas or Gson, are routed by Observable.create to onError instead
                        // of onNext or onComplete.
                        e.onComplete();
                    }
                }

            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResultList>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ResultList result) {

                            // A null, missing or zero-length list array leaves the ListView
                            // without an adapter, so nothing is shown.
                            if(result != null && result.getLists() != null && result.getLists().length > 0)
                            {
                                List<Lista> listColecciones = new ArrayList<Lista>();
                                for(Lista l : result.getLists())
                                {
                                    // For example, entries typed "lista", "LISTA" and "ranking"
                                    // yield a two-element array of the first two, in their
                                    // original order.
                                    if(l.getList_type().equalsIgnoreCase("lista"))
                                        listColecciones.add(l);
                                }

                                // The array is created at the exact size, so toArray fills it in
                                // place and the adapter receives no trailing nulls.
                                Lista[] listatotal = new Lista[listColecciones.size()];
                                listColecciones.toArray(listatotal);

                                ColeccionesBigAdapter adapter = new ColeccionesBigAdapter(ColeccionesActivity.this,
                                        listatotal);
                                lw_colecciones.setAdapter(adapter);
                            }

                            // The loading card is hidden whenever a result arrives, including
                            // empty results.
                            loading.setVisibility(View.GONE);

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("colecciones", "Error al cargar las colecciones", e);
                            // On failure the error is only logged. The loading card is hidden and
                            // the list stays empty.
                            loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onComplete() {
                            // This runs after onNext whenever a result was emitted, so setting
                            // GONE again has no further effect.
                            loading.setVisibility(View.GONE);
                        }

                    });

        }
    }
}
