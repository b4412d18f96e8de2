/*
 * Fills a list of reservation discount cards, one per RV2_DiscountBenefit, and picks each card's
 * title, benefit text, colors and icon from the discount type string. Tapping a card lights its
 * selection circle for one second and opens the next reservation screen. The restaurant, the
 * reservation params and the chosen discount travel to that screen as Gson JSON extras. Which
 * screen opens depends on whether the type is "no_discount" and whether an existing reservation is
 * being edited. A menu button opens the restaurant's menu tour when the discount has an associated
 * menu, and row views are recycled through a ViewHolder kept in the view's tag.
 */
package com.melbenia.degusta.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.MenuRestaurantTourActivity;
import com.melbenia.degusta.android.activity.ReservaBannerDiscountActivity2;
import com.melbenia.degusta.android.activity.ReservaEditarActivity;
import com.melbenia.degusta.android.activity.ReservaTwoActivity2;
import com.melbenia.degusta.android.customviews.TextViewProxima;
import com.melbenia.degusta.android.degustaSDK.ParamsReservas2;
import com.melbenia.degusta.android.lib.ExpandableTextView;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.RV2_DiscountBenefit;
import com.melbenia.degusta.android.model.RV2_Reservation;
import com.melbenia.degusta.android.model.Restaurant;
import com.google.gson.Gson;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReservationDiscountsAdapter extends BaseAdapter {

    Gson gson = new Gson();
    /**
     * Its diner count feeds the connect_miles bonus, and the whole object is serialized into every
     * screen a card tap opens.
     */
    ParamsReservas2 paramsReservas;
    List<RV2_DiscountBenefit> listDiscounts;
    Restaurant restaurant;
    int id_restaurant;
    LayoutInflater inflater;
    private Activity mActivity;
    /**
     * Forwarded only to the new-reservation screen and the banner discount screen, not to the edit
     * screen.
     */
    String origen_open;
    String plan;
    /**
     * Chooses between the edit flow and the new-reservation flow, and whether the hosting activity
     * finishes after a card tap.
     */
    boolean is_editing;
    RV2_Reservation reserva_for_edit;


    /**
     * The list is kept by reference, so changes made to it appear once the adapter is told its
     * data changed.
     */
    public ReservationDiscountsAdapter(Activity activity, List<RV2_DiscountBenefit> listDiscounts, int id_restaurant, Restaurant restaurant, ParamsReservas2 paramsReservas, String origen_open, String plan, boolean is_editing, RV2_Reservation reserva_for_edit) {
        this.mActivity = activity;
        this.listDiscounts = listDiscounts;
        this.restaurant = restaurant;
        this.paramsReservas = paramsReservas;
        this.id_restaurant = id_restaurant;
        this.origen_open = origen_open;
        this.plan = plan;
        inflater = activity.getLayoutInflater();
        this.is_editing = is_editing;
        this.reserva_for_edit = reserva_for_edit;
    }

    @Override
    public int getCount() {
        return listDiscounts.size();
    }

    @Override
    public Object getItem(int position) {
        return listDiscounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from the discount's own id rather than from its position.
        return listDiscounts.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RV2_DiscountBenefit discount = listDiscounts.get(position);
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the list supplies the layout
            // params.
            final View view = convertView = inflater.inflate(R.layout.layout_discount_2, parent, false);
            holder = new ViewHolder();
            holder.tw_name = (TextViewProxima) view.findViewById(R.id.tw_name);
            holder.tw_discount_benefit = (TextView) view.findViewById(R.id.tw_discount_benefit);
            holder.tw_discount_conditions = (ExpandableTextView) view.findViewById(R.id.tw_discount_conditions);
            holder.tw_ver_mas = (TextView) view.findViewById(R.id.tw_ver_mas);
            holder.iw_select = (ImageView) view.findViewById(R.id.iw_select);
            holder.ll_header_discount = view.findViewById(R.id.ll_header_discount);
            holder.btn_ver_menu = (Button) view.findViewById(R.id.btn_ver_menu);
            holder.discount_card_view = (CardView) view.findViewById(R.id.discount_card_view);
            holder.iw_discount_icon = (ImageView) view.findViewById(R.id.iw_discount_icon);
            // Captured once per inflated row, before any setTextColor call, so the empty-color
            // branch below can restore the layout's original colors on a recycled row.
            holder.benefit_default_colors = holder.tw_discount_benefit.getTextColors();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }




        holder.tw_name.setText(discount.getDiscount_type_name());
        // A no_discount row shows its title in the benefit line and hides the name line entirely.
        if(discount.getDiscount_type().equalsIgnoreCase("no_discount")){
            holder.tw_discount_benefit.setText(discount.getDiscount_title());
            holder.tw_discount_benefit.setVisibility(View.VISIBLE);
            holder.tw_name.setVisibility(View.GONE);
        }else{
            // Both 2x1 types show the 2x1 subtitle in semibold, degusta_2x1 in a fixed red and
            // branded_2x1 in the discount's own color. Color.parseColor throws
            // IllegalArgumentException when that string is not a color it can parse.
            if(discount.getDiscount_type().equalsIgnoreCase("degusta_2x1")){
                holder.tw_name.setText(discount.getSubtitle2x1());
                holder.tw_name.setFontName("semibold");
                holder.tw_name.setTextColor(Color.parseColor("#BB1634"));
            }else if(discount.getDiscount_type().equalsIgnoreCase("branded_2x1")){
                holder.tw_name.setText(discount.getSubtitle2x1());
                holder.tw_name.setFontName("semibold");
                holder.tw_name.setTextColor(Color.parseColor(discount.getDiscount_color()));
            }else {
                holder.tw_name.setText(discount.getDiscount_title());
                holder.tw_name.setFontName("regular");
                holder.tw_name.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
            }
            // A positive percentage takes priority over every other benefit kind, so a discount of
            // 15 shows "15% OFF" whatever its type.
            if(discount.getDiscount() > 0) {
                holder.tw_discount_benefit.setText(discount.getDiscount() + "% OFF");
            }else if(discount.getDiscount_type().equalsIgnoreCase("connect_miles")){
                //se suman 25 millas por comensal al beneficio
                int miles_bonus = paramsReservas.getDiners() * 25;
                // With 4 diners and a benefit of 100, the bonus is 100 and the line reads "200 "
                // followed by the benefit name.
                int total_miles = discount.getBenefit() + miles_bonus;
                holder.tw_discount_benefit.setText(total_miles + " " + discount.getBenefit_name());
            }else{
                // Any other case shows the benefit text already formatted in the discount object.
                holder.tw_discount_benefit.setText(discount.getBenefit_formatted());
            }
            holder.tw_discount_benefit.setVisibility(View.VISIBLE);
            holder.tw_name.setVisibility(View.VISIBLE);
        }


        // no_discount rows get black and the others take the discount color. An empty color restores
        // the benefit text color the layout was inflated with.
        if(!discount.getDiscount_color().isEmpty()){
            if(discount.getDiscount_type().equalsIgnoreCase("no_discount")){
                holder.tw_discount_benefit.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
            }else{
                holder.tw_discount_benefit.setTextColor(Color.parseColor(discount.getDiscount_color()));
            }

        }else{
            holder.tw_discount_benefit.setTextColor(holder.benefit_default_colors);
        }


        holder.tw_discount_conditions.setText(discount.getDiscount_conditions());
        // The "see more" toggle appears only when the conditions are longer than 100 characters. A
        // row with exactly 100 characters hides it.
        if(discount.getDiscount_conditions().length() > 100){
            holder.tw_ver_mas.setVisibility(View.VISIBLE);
        }else{
            holder.tw_ver_mas.setVisibility(View.GONE);
        }

        final ExpandableTextView expa = holder.tw_discount_conditions;
        final TextView expa_tw_btn = holder.tw_ver_mas;

        // A new listener is set on every bind, replacing the one a recycled row held. It captures
        // this row's views through the final locals above.
        holder.tw_ver_mas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the trim flag, then calls setText() so the view applies it, and sets the
                // label to match the new state.
                expa.setTrim(!expa.getTrim());
                expa.setText();
                if (expa.getTrim()){
                    expa_tw_btn.setText("Ver más");
                }else{
                    expa_tw_btn.setText("Ver menos");
                }
            }
        });

        // The button shows only for a positive menu id. Otherwise it is hidden, so a recycled row
        // cannot show a button left over from an earlier discount.
        if(discount.getId_associated_menu() > 0){
            holder.btn_ver_menu.setVisibility(View.VISIBLE);
            holder.btn_ver_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap does nothing unless UtilsDegusta.isFirstClick() returns true.
                    if (UtilsDegusta.isFirstClick()) {
                        Intent intent = new Intent(mActivity, MenuRestaurantTourActivity.class);
                        intent.putExtra("id_restaurant", id_restaurant);
                        intent.putExtra("name_rest", restaurant.getRestaurant_name());
                        // The background extra is added only when the restaurant has at least one
                        // tour banner, and only the first banner's menu background is used.
                        if(restaurant.getBanner_restaurant_tour().length > 0) {
                            intent.putExtra("background_url", restaurant.getBanner_restaurant_tour()[0].getBackground_menu_url());
                        }
                        intent.putExtra("id_associated_menu", discount.getId_associated_menu());
                        mActivity.startActivity(intent);
                    }
                }
            });
        }else{
            holder.btn_ver_menu.setVisibility(View.GONE);
        }

        final ImageView iw_select_f = holder.iw_select;

        holder.discount_card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {

                    // The circle is marked as selected at once and turned back to gray by the
                    // timer below.
                    iw_select_f.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.circle_blue));

                    // When editing, a no_discount tap opens ReservaEditarActivity and finishes
                    // this activity. For a new reservation it opens ReservaTwoActivity2 and leaves
                    // this screen on the back stack.
                    if(discount.getDiscount_type().equalsIgnoreCase("no_discount")){
                        if(is_editing) {
                            Intent intent = new Intent(mActivity, ReservaEditarActivity.class);
                            intent.putExtra("json_reserva", gson.toJson(reserva_for_edit));
                            intent.putExtra("params_reserva", gson.toJson(paramsReservas));
                            intent.putExtra("json_rest", gson.toJson(restaurant));
                            intent.putExtra("id_restaurant", id_restaurant);
                            intent.putExtra("name_rest", restaurant.getRestaurant_name());
                            intent.putExtra("plan", plan);
                            intent.putExtra("json_discount", gson.toJson(discount));
                            mActivity.startActivity(intent);
                            mActivity.finish();
                        }else {
                            Intent intent = new Intent(mActivity, ReservaTwoActivity2.class);
                            intent.putExtra("id_restaurant", id_restaurant);
                            intent.putExtra("name_rest", restaurant.getRestaurant_name());
                            intent.putExtra("plan", plan);
                            intent.putExtra("params_reserva", gson.toJson(paramsReservas));
                            intent.putExtra("json_rest", gson.toJson(restaurant));
                            intent.putExtra("json_discount", gson.toJson(discount));
                            intent.putExtra("origen_open", origen_open);
                            mActivity.startActivity(intent);
                        }
                    }else{

                        // Every other discount type goes to the banner discount screen, which also
                        // receives the editing flag and the reservation being edited. This
                        // activity finishes only in the edit flow.
                        Intent intent = new Intent(mActivity, ReservaBannerDiscountActivity2.class);
                        intent.putExtra("id_restaurant", id_restaurant);
                        intent.putExtra("name_rest", restaurant.getRestaurant_name());
                        intent.putExtra("json_rest", gson.toJson(restaurant));
                        intent.putExtra("params_reserva", gson.toJson(paramsReservas));
                        intent.putExtra("json_discount", gson.toJson(discount));
                        intent.putExtra("origen_open", origen_open);
                        intent.putExtra("plan", plan);
                        intent.putExtra("is_editing", is_editing);
                        intent.putExtra("json_reserva_for_edit", gson.toJson(reserva_for_edit));
                        mActivity.startActivity(intent);
                        if(is_editing){
                            mActivity.finish();
                        }
                    }

                    // Runs once after 1000 ms. Cancelling the timer inside run() ends its
                    // background thread, and the image change is posted back to the UI thread
                    // because views must not be touched from the timer thread.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    iw_select_f.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.circle_gray_bgtransparent));
                                }
                            });
                        }
                    }, 1000);

                }
            }
        });




        // The icon key is normally the discount type string. For branded_2x1 with at least one
        // brand, the first brand's image name is used instead, and UtilsDegusta turns the key into
        // the image URL.
        if(!discount.getDiscount_type().equalsIgnoreCase("no_discount")){
            String url = discount.getDiscount_type();
            if(discount.getDiscount_type().equalsIgnoreCase("branded_2x1") && discount.getBrand() != null && discount.getBrand().length > 0){
                url = discount.getBrand()[0].getImg_name();
            }
            PicassoCache.getPicassoInstance(mActivity)
                    .load(UtilsDegusta.getUrlDiscountXXXHDPI(mActivity, url))
                    .into(holder.iw_discount_icon);
            holder.iw_discount_icon.setVisibility(View.VISIBLE);
        }else{
            holder.iw_discount_icon.setVisibility(View.GONE);
        }



        return convertView;
    }

    /**
     * Holds each row's view lookups, made once at inflation, plus the benefit text's original
     * color list used to undo per-discount colors.
     */
    static class ViewHolder {
        TextViewProxima tw_name;
        TextView tw_discount_benefit;
        ExpandableTextView tw_discount_conditions;
        ImageView iw_select;
        TextView tw_ver_mas;
        View ll_header_discount;
        Button btn_ver_menu;
        CardView discount_card_view;
        ImageView iw_discount_icon;
        ColorStateList benefit_default_colors;
    }
}
