/*
 * Loads a restaurant's recommended dishes and fills the restaurant screen with them. The dishes
 * come from an unexpired copy in Reservoir when there is one, and from
 * ApiDegustaPrivate.get_dishes otherwise. onPreExecute puts a loading card into the holder_platos
 * layout. doInBackground returns the dishes as a JSON string and sets cached_dishes when the cache
 * served them. onPostExecute removes the card, decodes the JSON, caches network results, refreshes
 * the dish list and wires the "see more" and "send dish" buttons; sending a dish records it
 * through SessionLikePlato to block repeats and then runs RecommendedDishTask.
 */
package com.melbenia.degusta.android.AsyncTask;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.activity.VerMasPlatosActivity;
import com.melbenia.degusta.android.adapter.PlatoRecomendadosAdapter;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.SessionLikePlato;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.DishesRestaurant;
import com.melbenia.degusta.android.model.RecommendDishSession;
import com.melbenia.degusta.android.model.SessionModelRecommendDish;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlatosRecomendadosTask extends DgAsyncRX {

    /**
     * One Gson instance serves both steps: serialising a cached DishesRestaurant to a string in
     * doInBackground and decoding that string back in onPostExecute.
     */
    Gson gson = new Gson();

    LinearLayout platosHolder;
    /**
     * Built in doInBackground and read again in onPostExecute, so the network result is written
     * under the same key the cache was looked up with.
     */
    String key_cache_dishes;
    /**
     * Created in onPreExecute and removed in onPostExecute; both steps must see this same instance
     * for removeView to take it out of the holder.
     */
    CardLoading loading;

    /**
     * Set only when doInBackground served an unexpired cache entry. It lets onPostExecute proceed
     * without a 200 request code and stops it from writing the entry back.
     */
    boolean cached_dishes = false;
    /**
     * When true, onPostExecute opens VerMasPlatosActivity as soon as the dishes are shown, without
     * waiting for a tap.
     */
    boolean expand_dishes = false;

    int id_restaurant;
    /**
     * Held weakly so the running task does not keep the activity in memory; every callback
     * re-reads it and does nothing once it is null.
     */
    WeakReference<RestaurantActivity> weakActivity;
    /**
     * Root view that is searched for the holder, the list, the "see more" button and the list
     * view.
     */
    View main_view;

    public PlatosRecomendadosTask(int id_restaurant, RestaurantActivity activity,View main_view,boolean expand_dishes) {
        this.id_restaurant = id_restaurant;
        this.main_view =  main_view;
        this.weakActivity = new WeakReference(activity);
        this.expand_dishes = expand_dishes;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        RestaurantActivity mActivity = weakActivity.get();
        if (mActivity != null) {
            // The holder may be missing from main_view. The card is added only when the holder is
            // found, and onPostExecute also draws nothing without it.
            platosHolder = (LinearLayout) main_view.findViewById(R.id.holder_platos);
            //-------- tarjeta de carga mientras se obtienen los platos
            loading = new CardLoading(mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Wrap-content params centred horizontally, so the loading card sits in the middle of
            // the vertical holder.
            params.gravity=Gravity.CENTER_HORIZONTAL;
            loading.setLayoutParams(params);
            if (platosHolder!=null){
                platosHolder.addView(loading);
            }
        }
    }


    @Override
    protected String doInBackground(String... params) {
        String result = null;
        RestaurantActivity mActivity = weakActivity.get();
        if (mActivity!=null){
            apiRequest = new ApiDegustaPrivate(mActivity);
            apiRequest.setRx_java(true);

            // One entry per restaurant; for example id_restaurant 42 gives CacheKeys.DISHES_REST
            // followed by "_42".
            key_cache_dishes = CacheKeys.DISHES_REST + "_" + id_restaurant;
            try {
                // A missing entry, an expired entry, and any exception thrown while reading all
                // end up in the catch block below, which loads from the network.
                DishesRestaurant dishesRestaurant = Reservoir.get(key_cache_dishes, DishesRestaurant.class);
                if (dishesRestaurant != null && !CacheKeys.is_expire(dishesRestaurant.getExpire_time())) {
                    result = gson.toJson(dishesRestaurant);
                    cached_dishes = true;
                } else {
                    // The stale or absent entry is removed, then an Exception is thrown on purpose
                    // so that a cache miss takes the same network path as a read failure.
                    Reservoir.delete(key_cache_dishes);
                    throw new Exception();
                }
            } catch (Exception exception) {
                JSONObject responseJson;
                // A null response leaves result null; onPostExecute then decides only by the
                // request code.
                responseJson = apiRequest.get_dishes (id_restaurant);
                if (responseJson!=null)result = responseJson.toString();
            }
        }
        // Stays null when the activity was collected before this step ran.
        return result;
    }

    @Override
    protected void onPostExecute(String json) {
        final RestaurantActivity mActivity = weakActivity.get();
        if (mActivity!=null){
            if (platosHolder!=null) {
                // The loading card is removed first, whatever the outcome, so it never stays on
                // screen.
                platosHolder.removeView(loading);
                // A cache hit made no fresh request, so cached_dishes lets it through. A network
                // load with any code other than 200 stops here, leaving the holder empty.
                if (apiRequest.getRequest_code()==200||cached_dishes) {
                    final DishesRestaurant resultDishes = gson.fromJson(json, DishesRestaurant.class);
                    // Only network results with at least one dish are stored. An empty list is
                    // never cached, so it is fetched again on the next load.
                    if (!cached_dishes&&resultDishes != null&&resultDishes.getDishes()!=null&&resultDishes.getDishes().length>0) {
                        //store caches
                        try {
                            // Every network load with dishes writes the entry with a fresh expiry
                            // from CacheKeys.TWO_MINUTES. A copy served from cache keeps its
                            // original expiry.
                            resultDishes.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                            Reservoir.put(key_cache_dishes, resultDishes);
                        } catch (Exception e) {e.printStackTrace();}
                    }
                    LayoutInflater inflater = LayoutInflater.from(mActivity);
                    View btn_end_table = main_view.findViewById(R.id.btn_ver_mas_platos);
                    // Inflated with attachToRoot false, so the input form appears only in the
                    // branches below that call addView.
                    View view_input_dish = inflater.inflate(R.layout.layout_input_recomend_dish, platosHolder, false);
                    final Button btn_send_dish= (Button)view_input_dish.findViewById(R.id.btn_send_dish);
                    final EditText name_dish=(EditText)view_input_dish.findViewById(R.id.edittext_name_dish);
                    final String name_rest = mActivity.getRestaurant().getRestaurant_name();
                    // Keeps the send button enabled only while the field holds text; the state
                    // before the first edit comes from the layout.
                    name_dish.addTextChangedListener(new TextWatcher() {
                        public void afterTextChanged(Editable s) {
                        }

                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {

                            if (name_dish.getText().toString().isEmpty()){
                                btn_send_dish.setEnabled(false);
                            }else {
                                btn_send_dish.setEnabled(true);
                            }
                        }
                    });
                    // Needs at least one dish and the "see more" button; otherwise the else branch
                    // shows only the input form.
                    if (resultDishes!=null&&resultDishes.getDishes()!=null&&resultDishes.getDishes().length>0&&btn_end_table != null) {
                        //se cargan datos en listview y se genera evento para mostrar más platos
                        if(resultDishes.getCount()>0) {
                            // At most three dishes are meant to be shown inline. With count 2,
                            // max_dishes becomes 2 and the "see more" button is hidden. With count
                            // 5, max_dishes stays 3 and the button stays visible.
                            int max_dishes = 3;
                            if (resultDishes.getCount()<=3){
                                max_dishes = resultDishes.getCount();
                                btn_end_table.setVisibility(View.GONE);
                            }
                            ListView dishesList = (ListView) main_view.findViewById(R.id.listview_plato_recomendado);
                            if (dishesList != null) {
                                // The adapter is only updated when the list already has one; this
                                // task never attaches a new adapter.
                                if (dishesList.getAdapter() != null) {
                                    PlatoRecomendadosAdapter adapter = (PlatoRecomendadosAdapter) dishesList.getAdapter();
                                    adapter.updateDataDishes(resultDishes);
                                }
                                // Recomputes the list height from its rows after the data changed,
                                // so every row takes up space inside the surrounding layout.
                                UtilsDegusta.justifyListViewHeightBasedOnChildren(dishesList);
                            }
                            if (mActivity.getFlagScroll()) {
                                mActivity.updateScrollPosition();
                            }
                            // The input form is added only when every dish fits inline: count 2
                            // with max_dishes 2 adds it, while count 5 with max_dishes 3 does not.
                            if (resultDishes.getCount()<=max_dishes){
                                platosHolder.addView(view_input_dish);
                            }

                            //si se encuenta mas platos se genera accion para mostrar todos los platos
                            btn_end_table.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The handler only acts when UtilsDegusta.isFirstClick()
                                    // returns true.
                                    if (UtilsDegusta.isFirstClick()) {
                                        Gson gson = new Gson();
                                        Intent go_more_dishes = new Intent(mActivity.getApplicationContext(), VerMasPlatosActivity.class);
                                        go_more_dishes.putExtra("name_rest", name_rest);
                                        go_more_dishes.putExtra("id_restaurant", id_restaurant);
                                        go_more_dishes.putExtra("dishes_data", gson.toJson(resultDishes));
                                        mActivity.startActivity(go_more_dishes);
                                    }
                                }
                            });
                        }else{
                            // The dishes array is not empty but count is zero or less, so the
                            // button is hidden and the input form is shown directly.
                            btn_end_table.setVisibility(View.GONE);
                            platosHolder.addView(view_input_dish);
                        }
                        if (btn_send_dish!=null){
                            btn_send_dish.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (UtilsDegusta.isFirstClick()) {
                                        // Repeats the watcher's rule. An empty field shows a
                                        // prompt instead of saving anything.
                                        if (btn_send_dish.isEnabled()) {
                                            if (name_dish.getText()==null||name_dish.getText().toString().isEmpty()) {
                                                UtilsDegusta.show_accept_msg(mActivity, "Debe escribir el nombre del plato.");
                                            } else {
                                                //1- agregar session de plato recomendado
                                                //2- consumir api
                                                //3-limpiar campo de texto
                                                SessionLikePlato paltoLike = new SessionLikePlato(mActivity,mActivity);
                                                // Stays null when SessionLikePlato holds no
                                                // recommendations yet.
                                                List<RecommendDishSession> sessions = null;
                                                if (paltoLike.getRecommendedByUser()!=null)
                                                    sessions =  paltoLike.getRecommendedByUser().getSessions();
                                                RecommendDishSession recommendDishSession = new RecommendDishSession();
                                                recommendDishSession.setId_restaurant(id_restaurant);
                                                recommendDishSession.setName_dish(name_dish.getText().toString());
                                                boolean canAdd = false;
                                                RecommendDishSession repeated = null;
                                                if (sessions!=null){
                                                    for (RecommendDishSession session : sessions){
                                                        // A repeat needs an exact, case-sensitive name match
                                                        // and the same restaurant id, so "Pizza" and "pizza"
                                                        // count as different dishes.
                                                        if (session.getName_dish().equals(recommendDishSession.getName_dish())
                                                            &&session.getId_restaurant()==recommendDishSession.getId_restaurant()){
                                                            repeated = session;
                                                            break;
                                                        }
                                                    }
                                                    if (repeated!=null){
                                                        canAdd =false;
                                                        UtilsDegusta.show_accept_msg(mActivity,"Ya recomendaste este plato");
                                                    }else {
                                                        canAdd = true;
                                                    }
                                                }else {
                                                    canAdd = true;
                                                }
                                                // A new dish is appended to the stored list and the
                                                // whole list is saved back through
                                                // createRecommendedDishSession before the API call
                                                // starts.
                                                if (canAdd) {
                                                    if (null == sessions)
                                                        sessions = new ArrayList<>();
                                                    sessions.add(recommendDishSession);
                                                    SessionModelRecommendDish recommendDish = new SessionModelRecommendDish();
                                                    recommendDish.setSessions(sessions);
                                                    paltoLike.createRecommendedDishSession(recommendDish);
                                                    // The dish name is read from the field here, before
                                                    // the field is cleared below; swapping the two steps
                                                    // would send an empty name.
                                                    new RecommendedDishTask(id_restaurant, name_dish.getText().toString(), mActivity).execute("");
                                                }
                                                // The field is cleared and the keyboard hidden both
                                                // after a new dish and after a repeated one.
                                                name_dish.setText("");
                                                mActivity.hideSoftKeyboard();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                        // Opens the full list straight away with the same three extras the "see
                        // more" button sends.
                        if (expand_dishes) {
                            Gson gson = new Gson();
                            Intent go_more_dishes = new Intent(mActivity.getApplicationContext(), VerMasPlatosActivity.class);
                            go_more_dishes.putExtra("name_rest", name_rest);
                            go_more_dishes.putExtra("id_restaurant", id_restaurant);
                            go_more_dishes.putExtra("dishes_data", gson.toJson(resultDishes));
                            mActivity.startActivity(go_more_dishes);
                        }
                    }else {
                        // Reached when there are no dishes or no "see more" button. The button is
                        // hidden if it exists, and only the input form is shown.
                        if (btn_end_table != null) {
                            btn_end_table.setVisibility(View.GONE);
                        }
                        platosHolder.addView(view_input_dish);
                        if (btn_send_dish!=null){
                            // Same steps as the handler above, except that it does not check
                            // isEnabled; an empty field is still caught by the text check.
                            btn_send_dish.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (UtilsDegusta.isFirstClick()) {
                                        // An empty field shows a prompt, and nothing is stored or
                                        // sent.
                                        if (name_dish.getText()==null||name_dish.getText().toString().isEmpty()) {
                                            UtilsDegusta.show_accept_msg(mActivity, "Debe escribir el nombre del plato.");
                                        } else {
                                            //1- agregar session de plato recomendado
                                            //2- consumir api
                                            //3-limpiar campo de texto
                                            SessionLikePlato paltoLike = new SessionLikePlato(mActivity, mActivity);
                                            List<RecommendDishSession> sessions = null;
                                            if (paltoLike.getRecommendedByUser() != null)
                                                sessions = paltoLike.getRecommendedByUser().getSessions();
                                            RecommendDishSession recommendDishSession = new RecommendDishSession();
                                            recommendDishSession.setId_restaurant(id_restaurant);
                                            recommendDishSession.setName_dish(name_dish.getText().toString());
                                            boolean canAdd = false;
                                            //validar platos repetidos..
                                            RecommendDishSession repeated = null;
                                            if (sessions != null) {
                                                for (RecommendDishSession session : sessions) {
                                                    // A repeat is judged by exact name and restaurant
                                                    // id, as in the branch above.
                                                    if (session.getName_dish().equals(recommendDishSession.getName_dish())
                                                            && session.getId_restaurant() == recommendDishSession.getId_restaurant()) {
                                                        repeated = session;
                                                        break;
                                                    }
                                                }
                                                if (repeated != null) {
                                                    canAdd = false;
                                                    UtilsDegusta.show_accept_msg(mActivity, "Ya recomendaste este plato");
                                                } else {
                                                    canAdd = true;
                                                }
                                            } else {
                                                canAdd = true;
                                            }
                                            if (canAdd) {
                                                if (null == sessions)
                                                    sessions = new ArrayList<>();
                                                sessions.add(recommendDishSession);
                                                SessionModelRecommendDish recommendDish = new SessionModelRecommendDish();
                                                recommendDish.setSessions(sessions);
                                                paltoLike.createRecommendedDishSession(recommendDish);
                                                // Reads the name before the field is cleared on the
                                                // next line, so the request carries the typed dish.
                                                new RecommendedDishTask(id_restaurant, name_dish.getText().toString(), mActivity).execute("");
                                            }
                                            name_dish.setText("");
                                            mActivity.hideSoftKeyboard();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }
}
