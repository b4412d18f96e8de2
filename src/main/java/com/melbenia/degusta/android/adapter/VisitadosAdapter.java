/*
 * Shows a list of restaurants. Each row has the name, the neighborhood, the formatted price and a
 * thumbnail, and a tap opens RestaurantActivity for that restaurant. Rows are recycled through a
 * ViewHolder kept in the row tag.
 */
package com.melbenia.degusta.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Restaurant;

import java.util.List;

public class VisitadosAdapter extends BaseAdapter {

    private Activity mActivity;
    List<Restaurant> restaurants;
    LayoutInflater inflater;

    public VisitadosAdapter(Activity activity, List<Restaurant> list){
        restaurants = list;
        mActivity = activity;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return restaurants.size();
    }

    @Override
    public Object getItem(int i) {
        return restaurants.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the restaurant's own id rather than the position.
        return restaurants.get(i).getId();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        final Restaurant actual_rest = restaurants.get(i);
        if (convertView == null){
            convertView = inflater.inflate(R.layout.layout_rest_visited, viewGroup, false);
            holder = new ViewHolder();

            holder.name = convertView.findViewById(R.id.tw_rest_name);
            holder.zone = convertView.findViewById(R.id.tw_rest_zone);
            holder.price = convertView.findViewById(R.id.tw_rest_price);
            holder.iw_rest = convertView.findViewById(R.id.iw_rest);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(actual_rest.getRestaurant_name());
        holder.zone.setText(actual_rest.getContact_info().getNeighborhood());
        holder.price.setText(actual_rest.getScore().getFormatted_price());
        if (actual_rest.getScore().getPrice()>0)
            holder.price.setVisibility(View.VISIBLE);
        else
            holder.price.setVisibility(View.GONE);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (UtilsDegusta.isFirstClick()) {
                    // Taps pass through UtilsDegusta.isFirstClick(). The intent carries only
                    // id_restaurant; it is built with the application context but started from the
                    // activity.
                    Intent intent = new Intent(VisitadosAdapter.this.mActivity.getApplicationContext(), RestaurantActivity.class);
                    intent.putExtra("id_restaurant", actual_rest.getId());
                    VisitadosAdapter.this.mActivity.startActivity(intent);
                }
            }
        });

        // A null or empty thumbnail becomes a null path, which Picasso treats as no image, showing
        // the rest_sin_foto placeholder; an empty string would make Picasso throw. Real images are
        // cropped to 200x200.
        PicassoCache.getPicassoInstance(mActivity).load(actual_rest.getThumbnail() == null || actual_rest.getThumbnail().isEmpty() ? null : actual_rest.getThumbnail()).placeholder(R.drawable.rest_sin_foto).resize(200,200).centerCrop().into(holder.iw_rest);

        return convertView;
    }

    /**
     * Holds the row's views so a recycled row is rebound without new lookups.
     */
    static class ViewHolder {

        TextView name;
        TextView zone;
        TextView price;
        ImageView iw_rest;

    }
}
