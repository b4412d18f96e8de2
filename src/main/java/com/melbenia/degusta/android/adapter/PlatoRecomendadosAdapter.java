/*
 * Lists a restaurant's recommended dishes with each dish's name, like count and percent bar,
 * optionally capped at a row limit. The like button stores a per-dish, per-country record with a
 * one-day expiry through SessionLikePlato. It then raises the local like count, refreshes the list
 * and starts LikePlatoTask with this adapter and the row position. A second like while the stored
 * record has not expired shows a message instead. The context must be an Activity, and the like
 * path also casts it to DegustaBaseActivity.
 */
package com.melbenia.degusta.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melbenia.degusta.android.AsyncTask.LikePlatoTask;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionLikePlato;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.DishesRestaurant;
import com.melbenia.degusta.android.model.PlatoSession;
import com.melbenia.degusta.android.model.SessionModelPlato;

import java.util.ArrayList;
import java.util.List;

public class PlatoRecomendadosAdapter extends BaseAdapter {
    private Context context;
    DishesRestaurant dishesRestaurant;
    /**
     * A limit of 0, which the three-argument constructor sets, means no cap.
     */
    private int limit;
    SessionLikePlato sessionLikePlato;
    int id_restaurant;

    @Override
    public int getCount() {
        if(dishesRestaurant!=null) {
            // The row count is the smaller of the limit and the number of dishes when a positive
            // limit is set. For example, 8 dishes with limit 5 give 5 rows, 3 dishes with limit 5
            // give 3 rows, and 8 dishes with limit 0 give 8 rows.
            if(limit>0){
                if(dishesRestaurant.getDishes().length>=limit){
                    return limit;
                }else{
                    return dishesRestaurant.getDishes().length;
                }
            }else {
                return dishesRestaurant.getDishes().length;
            }
        }else{
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
            // getItem indexes the full dish array, but only positions below getCount are
            // requested.
            return dishesRestaurant.getDishes()[position];
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    public PlatoRecomendadosAdapter(Context context, DishesRestaurant dishesRestaurant, int id_restaurant) {
        this.context = context;
        this.dishesRestaurant = dishesRestaurant;
        this.limit = 0;
        // Both constructors cast the context to Activity, which throws ClassCastException for any
        // other context.
        sessionLikePlato = new SessionLikePlato(context, (Activity)context);
        this.id_restaurant = id_restaurant;
    }

    public PlatoRecomendadosAdapter(Context context, DishesRestaurant dishesRestaurant, int limit, int id_restaurant) {
        this.context = context;
        this.dishesRestaurant = dishesRestaurant;
        this.limit = limit;
        sessionLikePlato = new SessionLikePlato(context, (Activity)context);
        this.id_restaurant = id_restaurant;
    }

    /**
     * This only swaps the reference, so the caller still has to call notifyDataSetChanged, as the
     * like handler does.
     */
    public void updateDataDishes(DishesRestaurant dishesRestaurant) {
        this.dishesRestaurant = dishesRestaurant;
    }

    public DishesRestaurant getDataDishes() {
        return this.dishesRestaurant;
    }

    static class ViewHolder {
        TextView tw_name_dish;
        TextView tw_count_like;
        ProgressBar pb_dish;
        View btn_like_dish;
    }


    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is offered. The holder stored in the
        // tag saves the findViewById lookups on reuse.
        if (rowView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(R.layout.layout_plato_recomendado, parent, false);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.tw_name_dish = (TextView) rowView.findViewById(R.id.tw_name_dish);
            viewHolder.tw_count_like = (TextView) rowView.findViewById(R.id.tw_count_like);
            viewHolder.pb_dish = (ProgressBar) rowView.findViewById(R.id.pb_dish);
            viewHolder.btn_like_dish = rowView.findViewById(R.id.btn_like_dish);
            rowView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) rowView.getTag();
        }

        viewHolder.tw_name_dish.setText(dishesRestaurant.getDishes()[position].getName());
        // Prefixing "" turns the int into text, so setText(CharSequence) is called rather than the
        // overload that treats an int as a resource id.
        viewHolder.tw_count_like.setText(""+ dishesRestaurant.getDishes()[position].getLikes());
        viewHolder.pb_dish.setProgress(dishesRestaurant.getDishes()[position].getPercent_bar());

        // The adapter reference is kept so the click handler can pass it to LikePlatoTask and
        // refresh it.
        final PlatoRecomendadosAdapter adapter = this;

        viewHolder.btn_like_dish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(UtilsDegusta.isFirstClick()) {

                    PlatoSession platoSession = new PlatoSession();

                    SessionCiudad sessionCiudad = new SessionCiudad(context.getApplicationContext(), (DegustaBaseActivity) context);

                    // A like record is identified by the current city's country id plus the dish
                    // id. Its expiry is one day from now.
                    platoSession.setId_pais(sessionCiudad.getCiudadInstance().getId_country());
                    platoSession.setId(dishesRestaurant.getDishes()[position].getId());
                    platoSession.setExpire_time(CacheKeys.get_expire_time(CacheKeys.ONE_DAY));


                    SessionModelPlato sessionModelPlato = sessionLikePlato.getPlatosSesion();
                    PlatoSession likedPlato = null;
                    boolean liked = true;
                    List<PlatoSession> list_sessions = null;
                    // a dish can be liked again only once its stored like has expired
                    if (sessionModelPlato != null) {
                        list_sessions = sessionLikePlato.getPlatosSesion().getSessions();
                        for (PlatoSession platoS : list_sessions) {
                            // A match needs both the dish id and the country id, so the same dish
                            // id liked in a different country is a separate record.
                            if (platoS.getId() == platoSession.getId() && platoS.getId_pais() == platoSession.getId_pais()) {
                                likedPlato = platoS;
                                break;
                            }
                        }

                        if (likedPlato != null) {
                            // A record that is still valid blocks the like. An expired record is
                            // treated as if the dish had never been liked.
                            if (!CacheKeys.is_expire(likedPlato.getExpire_time())) {
                                liked = false;
                            }
                        }
                    }

                    if (liked) {
                        // This block runs when there is no record for this dish, or when the
                        // record has expired. When nothing was stored before, a fresh list is
                        // created. When an expired record exists, it is removed first, so the list
                        // keeps one record per dish and country. For example, if dish 12 in
                        // country 3 was liked more than a day ago, its old record is replaced by a
                        // new one with a new one-day expiry.
                        if (likedPlato == null || (likedPlato!=null && CacheKeys.is_expire(likedPlato.getExpire_time())) ) {
                            if (list_sessions == null) {
                                list_sessions = new ArrayList<>();
                            }else if(likedPlato!=null && CacheKeys.is_expire(likedPlato.getExpire_time())){
                                list_sessions.remove(likedPlato);
                                likedPlato = null;
                            }
                            list_sessions.add(platoSession);
                            sessionModelPlato = new SessionModelPlato();
                            sessionModelPlato.setSessions(list_sessions);
                            // The whole list is saved as a new model, replacing what was stored
                            // before.
                            sessionLikePlato.createPlatoSession(sessionModelPlato);
                        }


                        // The count is raised locally and the list refreshed before the background
                        // task runs, so the new count shows at once.
                        dishesRestaurant.getDishes()[position].setLikes(dishesRestaurant.getDishes()[position].getLikes()+1);
                        adapter.updateDataDishes(dishesRestaurant);

                        adapter.notifyDataSetChanged();

                        new LikePlatoTask(dishesRestaurant.getDishes()[position].getId(), (DegustaBaseActivity)context, adapter, position, id_restaurant).execute("");
                    }else{
                        UtilsDegusta.show_accept_msg((Activity)context, "Ya recomendaste este plato");
                    }
                }
            }
        });
        return rowView;
    }
}
