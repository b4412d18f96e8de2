/*
 * Builds ViewPager pages from an array of RestaurantList entries, one page per entry.
 * instantiateItem inflates a card, fills it with the restaurant name, the food score, a
 * comma-joined cuisine line and the entry's square picture, adds it to the container and returns
 * that same view as the page key. isViewFromObject matches pages by identity, and destroyItem
 * removes the view. Tapping a card opens RestaurantActivity with the restaurant id.
 */
package com.melbenia.degusta.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.RestaurantList;
import com.melbenia.degusta.android.model.ScoreRestaurant;

public class AdapterPagerNuevo extends PagerAdapter {

    private LayoutInflater inflater;
    private Activity mActivity;
    Context context;
    RestaurantList[] restaurants;

    public AdapterPagerNuevo(Context context, RestaurantList[] list_restaurantList) {
        inflater = LayoutInflater.from(context);
        // The context is cast to Activity, so passing a non-Activity context makes the constructor
        // throw ClassCastException; mActivity is then used for Picasso and to start the detail
        // screen.
        this.mActivity= (Activity) context;
        this.context=context;
        this.restaurants=list_restaurantList;
    }

    @Override
    public int getCount() {
        return this.restaurants.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view that instantiateItem returned, so removing it undoes the addView done
        // there.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {

        final Restaurant restaurant=restaurants[position].getRestaurant();

        View myImageLayout= inflater.inflate(R.layout.layout_nuevo_list2, view, false);
        ImageView iw_restaurant = (ImageView) myImageLayout.findViewById(R.id.iw_restaurant);
        TextView restaurant_name = (TextView) myImageLayout.findViewById(R.id.tw_rest_name);
        TextView cuisine = (TextView) myImageLayout.findViewById(R.id.tw_cocina);
        TextView prom_food = (TextView) myImageLayout.findViewById(R.id.tw_prom_food);

        // The picture URL comes from the list entry rather than the Restaurant, but it is only
        // loaded when the Restaurant is non-null.
        String url = restaurants[position].getPicture_url_square();

        // With no Restaurant the inflated card is still added and returned, showing its layout
        // defaults and with no click listener.
        if (restaurant != null) {
            restaurant_name.setText(restaurant.getRestaurant_name());
            String name_category= "";

            ScoreRestaurant score= restaurant.getScore();
            if(score!=null){
                // Only the food part of the score is shown, turned into text by concatenation;
                // without a score the field keeps its layout text.
                prom_food.setText(""+ restaurant.getScore().getFood());
            }

            if (restaurant.getCuisine() != null) {
                for (int n = 0; n < restaurant.getCuisine().length; n++) {
                    // The separator goes before every element except the first, so cuisines "A"
                    // and "B" give "A, B".
                    name_category= name_category+((n==0)?""+restaurant.getCuisine()[n]:", "+restaurant.getCuisine()[n]);
                }
            }

            // An absent or empty cuisine array leaves the string empty, and the line is hidden
            // with GONE so it takes no space.
            if(!name_category.isEmpty()) {
                cuisine.setText(name_category);
                cuisine.setVisibility(View.VISIBLE);
            }else{
                cuisine.setVisibility(View.GONE);
            }

            // The image is resized to 960x640 and centre-cropped so it fills the ImageView.
            PicassoCache.getPicassoInstance(mActivity).load(url).resize(960,640).centerCrop().into(iw_restaurant);

            myImageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The detail screen starts only when UtilsDegusta.isFirstClick() returns true.
                    if(UtilsDegusta.isFirstClick()) {
                        Intent restaurants = new Intent(mActivity.getApplicationContext(), RestaurantActivity.class);
                        restaurants.putExtra("id_restaurant", restaurant.getId());

                        mActivity.startActivity(restaurants);
                    }
                }
            });
        }
        view.addView(myImageLayout);
        return myImageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
