/*
 * Shows the user's booked experiences, split into an upcoming list and a past list, or an empty
 * state that links to an experience search. onCreate binds the views and starts RXMyExperiences.
 * That job calls the private API on an io thread, parses a 200 response with Gson, and hands the
 * result to populate_experiences on the main thread. The Disposable saved in onSubscribe is
 * disposed in onDestroy, which cuts off delivery to a finished activity. Tapping a row serialises
 * its MyExperience to JSON and passes it to MyExperienceDetailsActivity.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsSearchExperiences;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.MyExperience;
import com.melbenia.degusta.android.model.MyExperiences;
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

public class MyExperiencesActivity extends DegustaBaseActivity {

    View holder_experiences;
    LinearLayout ll_future_experiences;
    LinearLayout ll_old_experiences;
    LinearLayout holder_no_elements;
    TextView tw_descubre;
    CardLoading loading;
    /**
     * Set in onSubscribe, so it stays null until the job has subscribed, and onDestroy checks for
     * that.
     */
    Disposable disposable_my_experiences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_experiences);

        baseCreate(savedInstanceState, "MyExperiencesActivity");

        // The stock action bar title is blanked, and the visible title is set through
        // setActionbarTitle.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        setActionbarTitle("Mis Experiencias");
        alignTitleStart();
        activeDisplayBack();

        loading = (CardLoading) findViewById(R.id.loading);
        holder_experiences = findViewById(R.id.holder_experiences);
        ll_future_experiences = (LinearLayout) findViewById(R.id.ll_future_experiences);
        ll_old_experiences = (LinearLayout) findViewById(R.id.ll_old_experiences);
        holder_no_elements = (LinearLayout) findViewById(R.id.holder_no_elements);
        tw_descubre = (TextView) findViewById(R.id.tw_descubre);

        // The view fields must be bound before this call, because the result callbacks use loading
        // and the layouts.
        new RXMyExperiences().executeJob();
    }

    @Override
    protected void onDestroy() {
        if (disposable_my_experiences != null) {
            disposable_my_experiences.dispose();
        }
        super.onDestroy();
    }

    /**
     * Sorts the array into past and upcoming lists and inflates one row per experience into the
     * matching layout, hiding any layout whose list is empty. A null or empty array shows the
     * empty state instead. Rows are appended to whatever children the layouts already hold.
     */
    public void populate_experiences(MyExperiences myExperiences){

        List<MyExperience> old_experiences = new ArrayList<>();
        List<MyExperience> future_experiences = new ArrayList<>();

        LayoutInflater layoutInflater = getLayoutInflater();

        // A null array and a zero-length array both go to the empty-state branch.
        if (myExperiences.getMyexperiences() != null && myExperiences.getMyexperiences().length > 0) {

            // Clasificar experiencias en 2 grupos
            for (MyExperience experience: myExperiences.getMyexperiences()) {
                // Any getIs_old above zero marks a past experience; zero or a negative value
                // counts as upcoming.
                if (experience.getIs_old() > 0) {
                    old_experiences.add(experience);
                } else {
                    future_experiences.add(experience);
                }
            }

            // Experiencias futuras
            if (future_experiences.size() > 0) {
                for (final MyExperience experience: future_experiences) {

                    // The parent is passed only for layout params; with attachToRoot false the row
                    // is attached later by addView.
                    View view = layoutInflater.inflate(R.layout.layout_row_future_experience, ll_future_experiences, false);

                    ImageView iw_experience = (ImageView) view.findViewById(R.id.iw_experience);
                    TextView tw_experience_name = (TextView) view.findViewById(R.id.tw_experience_name);
                    TextView tw_date_time = (TextView) view.findViewById(R.id.tw_date_time);
                    TextView tw_experience_guests = (TextView) view.findViewById(R.id.tw_experience_guests);

                    tw_experience_name.setText(experience.getExperience_name());
                    // Upcoming rows show the date and slot hour joined by a middle dot; past rows
                    // show only the date.
                    tw_date_time.setText(experience.getDate_formatted() + " \u00B7 " + experience.getSlot_hour_formatted());

                    // Only counts above one take the plural, so 3 gives "3 Invitados" while 1 and
                    // 0 give "Invitado".
                    if (experience.getGuest_count() > 1){
                        tw_experience_guests.setText(experience.getGuest_count() + " Invitados");
                    } else {
                        tw_experience_guests.setText(experience.getGuest_count() + " Invitado");
                    }

                    // Loaded only for a non-null, non-empty URL; otherwise the row keeps the image
                    // its layout defines.
                    if (experience.getThumbnail_16x9() != null && !experience.getThumbnail_16x9().isEmpty()) {
                        PicassoCache.getPicassoInstance(this).load(experience.getThumbnail_16x9()).into(iw_experience);
                    }

                    // The loop variable is final so each listener captures its own experience,
                    // sent as JSON under the key json_my_experience.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Gson gson = new Gson();
                            Intent intent = new Intent(MyExperiencesActivity.this, MyExperienceDetailsActivity.class);
                            intent.putExtra("json_my_experience", gson.toJson(experience));
                            startActivity(intent);
                        }
                    });

                    ll_future_experiences.addView(view);
                }
                ll_future_experiences.setVisibility(View.VISIBLE);
            } else {
                ll_future_experiences.setVisibility(View.GONE);
            }

            // Experiencias expiradas
            if (old_experiences.size() > 0) {
                for (final MyExperience experience: old_experiences) {

                    View view = layoutInflater.inflate(R.layout.layout_row_old_experience, ll_old_experiences, false);

                    ImageView iw_experience = (ImageView) view.findViewById(R.id.iw_experience);
                    TextView tw_experience_name = (TextView) view.findViewById(R.id.tw_experience_name);
                    TextView tw_date_time = (TextView) view.findViewById(R.id.tw_date_time);
                    TextView tw_experience_guests = (TextView) view.findViewById(R.id.tw_experience_guests);

                    tw_experience_name.setText(experience.getExperience_name());
                    tw_date_time.setText(experience.getDate_formatted());

                    if (experience.getGuest_count() > 1){
                        tw_experience_guests.setText(experience.getGuest_count() + " Invitados");
                    } else {
                        tw_experience_guests.setText(experience.getGuest_count() + " Invitado");
                    }

                    if (experience.getThumbnail_16x9() != null && !experience.getThumbnail_16x9().isEmpty()) {
                        PicassoCache.getPicassoInstance(this).load(experience.getThumbnail_16x9()).into(iw_experience);
                    }

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The details screen opens only when UtilsDegusta.isFirstClick()
                            // returns true.
                            if (UtilsDegusta.isFirstClick()) {
                                Gson gson = new Gson();
                                Intent intent = new Intent(MyExperiencesActivity.this, MyExperienceDetailsActivity.class);
                                intent.putExtra("json_my_experience", gson.toJson(experience));
                                startActivity(intent);
                            }
                        }
                    });

                    ll_old_experiences.addView(view);
                }
                ll_old_experiences.setVisibility(View.VISIBLE);
            } else {
                ll_old_experiences.setVisibility(View.GONE);
            }

            // Shown whenever the array has at least one entry, even if one of the two lists is
            // empty.
            holder_experiences.setVisibility(View.VISIBLE);
            holder_no_elements.setVisibility(View.GONE);

        } else {

            holder_experiences.setVisibility(View.GONE);
            holder_no_elements.setVisibility(View.VISIBLE);

            // Wired only in the empty state: it opens ExperienceResultSearchActivity with search
            // params, limit 20, passed as JSON.
            tw_descubre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UtilsDegusta.isFirstClick()) {
                        ParamsSearchExperiences search_params = new ParamsSearchExperiences();
                        search_params.setLimit(20);

                        Gson gson = new Gson();
                        Intent intent = new Intent(MyExperiencesActivity.this, ExperienceResultSearchActivity.class);
                        intent.putExtra("json_search_params", gson.toJson(search_params));
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Runs the single request for the user's experiences as an RxJava Observable. It emits one
     * MyExperiences, or null on any failure, and sends the outcome to populate_experiences.
     */
    public class RXMyExperiences {
        Gson gson = new Gson();

        ApiDegustaPrivate apiRequest;

        public void executeJob() {
            // Because of subscribeOn(Schedulers.io()), this subscribe body and its blocking API
            // call run off the main thread.
            Observable.create(new ObservableOnSubscribe<MyExperiences>() {
                @Override
                public void subscribe(ObservableEmitter<MyExperiences> e) throws Exception {

                    // Created inside subscribe, so on the io thread, and flagged for Rx use with
                    // the retry banner enabled.
                    apiRequest = new ApiDegustaPrivate(MyExperiencesActivity.this);
                    apiRequest.setShow_retry_banner(true);
                    apiRequest.setRx_java(true);

                    MyExperiences my_experiences = null;
                    JSONObject jsonObject = apiRequest.get_my_experiences();

                    String json_my_experiences = null;

                    if (jsonObject != null) {
                        json_my_experiences = jsonObject.toString();
                    }

                    if (json_my_experiences != null) {

                        Log.v("r_my_experiences", json_my_experiences);

                        // The body is parsed only on HTTP 200; any other code, or a null response,
                        // leaves my_experiences null.
                        if (apiRequest.getRequest_code() == 200) {
                            my_experiences = gson.fromJson(json_my_experiences, MyExperiences.class);
                        }
                    }

                    // Skips emitting once onDestroy has disposed the subscription.
                    if (!e.isDisposed()) {
                        // RxJava 2 emitters turn onNext(null) into onError with a
                        // NullPointerException, so a failed request reaches onError, not onNext.
                        e.onNext(my_experiences);
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<MyExperiences>() {
                        // onSubscribe runs before the source starts, so the disposable is stored
                        // before any emission.
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable_my_experiences = d;
                        }

                        @Override
                        public void onNext(MyExperiences my_experiences) {
                            // observeOn moves both onNext and onError to the main thread, where
                            // the views may be touched.
                            loading.setVisibility(View.GONE);
                            populate_experiences(my_experiences);
                        }

                        @Override
                        public void onError(Throwable e) {
                            loading.setVisibility(View.GONE);
                            // Parsing an empty JSON object sets no fields, so the array keeps the
                            // model's default value; the null path from the source ends here.
                            populate_experiences(gson.fromJson("{}", MyExperiences.class));
                        }

                        // The source never calls onComplete, so this callback is never reached.
                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }
}
