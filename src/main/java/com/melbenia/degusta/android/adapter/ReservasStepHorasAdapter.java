/*
 * Renders the hour-choice buttons of the same reservation flow, one per RV2_ReservationsHour. An
 * active hour shows its time in black with a green circle. If it has a discount, it adds a benefit
 * label, up to two discount icons fetched through PicassoCache, and a "+N" count for the rest. An
 * inactive hour is greyed out with "No disponible" and ignores taps. Tapping an active hour stores
 * its military hour, shift and display text in the activity's ParamsReservas2 and moves to tab 2.
 * Each branch sets the visibility of every discount view, so a recycled row never shows leftovers
 * from an earlier hour.
 */
package com.melbenia.degusta.android.adapter;

import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.ReservaOneActivity3;
import com.melbenia.degusta.android.degustaSDK.ParamsReservas2;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.RV2_ReservationsHour;
import com.google.gson.Gson;

public class ReservasStepHorasAdapter extends BaseAdapter {

    private ReservaOneActivity3 mActivity;
    LayoutInflater inflater;
    RV2_ReservationsHour[] hours;

    public ReservasStepHorasAdapter(ReservaOneActivity3 mActivity, RV2_ReservationsHour[] hours)
    {
        this.mActivity = mActivity;
        this.hours = hours;
        this.inflater = mActivity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return hours.length;
    }

    @Override
    public Object getItem(int position) {
        return hours[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        final ViewHolder holder;
        final RV2_ReservationsHour hour = hours[position];
        if (view == null)
        {
            view = inflater.inflate(R.layout.layout_reserva_step_hour_btn, parent, false);
            holder = new ViewHolder();
            holder.tw_hour = (TextView) view.findViewById(R.id.tw_hour);
            holder.tw_discount_benefit = (TextView) view.findViewById(R.id.tw_discount_benefit);
            holder.tw_no_discount = (TextView) view.findViewById(R.id.tw_no_discount);
            holder.iw_circle = (ImageView) view.findViewById(R.id.iw_circle);
            holder.ll_holder_discounts = (LinearLayout)view.findViewById(R.id.ll_holder_discounts);
            holder.iw_discount_1 = (ImageView) view.findViewById(R.id.iw_discount_1);
            holder.iw_discount_2 = (ImageView) view.findViewById(R.id.iw_discount_2);
            holder.tw_discount_count = (TextView) view.findViewById(R.id.tw_discount_count);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)view.getTag();
        }

        // Displays the usual-format hour and its period as given. The click handler below stores
        // the period upper-cased instead.
        holder.tw_hour.setText(hour.getUsual_hour().getHour() + " " + hour.getUsual_hour().getPeriod());

        // getIs_active() must be positive for the row to count as bookable. The same test gates
        // the click handler.
        if(hour.getIs_active() > 0)
        {
            if(hour.getHas_discount() > 0)
            {

                // For "connect_miles", Html.fromHtml turns the "<br>" into a line break, so
                // "Desde" sits on its own line above the description.
                if(hour.getMax_discount_benefit_type().equalsIgnoreCase("connect_miles"))
                    holder.tw_discount_benefit.setText(Html.fromHtml("Desde " + "<br>" + hour.getDiscount_benefit_description()));
                else
                    holder.tw_discount_benefit.setText(hour.getDiscount_benefit_description());

                // getDiscounts_benefits() is dereferenced without a null check whenever
                // has_discount is positive, so it must be non-null in that case. An empty array
                // leaves the label colour unset on this bind.
                if(hour.getDiscounts_benefits().length > 0){
                    holder.tw_discount_benefit.setTextColor(Color.parseColor(hour.getDiscounts_benefits()[0].getDiscount_color()));
                }
                // The first preferred benefit, when present, overrides the colour and text chosen
                // above. The text ends up as the bare description, or "Desde" plus a line break
                // before it for "connect_miles".
                if(hour.getPreferred_discount_benefit() != null && hour.getPreferred_discount_benefit().length > 0){
                    holder.tw_discount_benefit.setTextColor(Color.parseColor(hour.getPreferred_discount_benefit()[0].getPref_discount_benefit_color()));
                    holder.tw_discount_benefit.setText(hour.getPreferred_discount_benefit()[0].getPref_discount_benefit_description());
                    if(hour.getPreferred_discount_benefit()[0].getPref_discount_benefit_type().equalsIgnoreCase("connect_miles"))
                        holder.tw_discount_benefit.setText(Html.fromHtml("Desde " + "<br>" + hour.getPreferred_discount_benefit()[0].getPref_discount_benefit_description()));
                    else
                        holder.tw_discount_benefit.setText(hour.getPreferred_discount_benefit()[0].getPref_discount_benefit_description());
                }

                holder.tw_discount_benefit.setVisibility(View.VISIBLE);
                holder.tw_no_discount.setVisibility(View.GONE);


                // Logs the whole hour object as JSON at verbose level on every bind of a
                // discounted row.
                Log.v("discount_hour", new Gson().toJson(hour));

                // The first benefit's icon is named after its discount type. For "branded_2x1"
                // with at least one brand, the first brand's image name is used instead. Picasso
                // scales the image to 100x100 pixels and crops the overflow.
                if(hour.getDiscounts_benefits().length > 0)
                {
                    String img_name = hour.getDiscounts_benefits()[0].getDiscount_type();
                    if(hour.getDiscounts_benefits()[0].getDiscount_type().equalsIgnoreCase("branded_2x1") && hour.getDiscounts_benefits()[0].getBrand() != null && hour.getDiscounts_benefits()[0].getBrand().length > 0)
                        img_name = hour.getDiscounts_benefits()[0].getBrand()[0].getImg_name();

                    // iw_discount_1
                    PicassoCache.getPicassoInstance(mActivity).load(UtilsDegusta.getUrlDiscountXXXHDPI(mActivity, img_name)).resize(100, 100).centerCrop()
                            .into(holder.iw_discount_1);
                    holder.iw_discount_1.setVisibility(View.VISIBLE);
                }else{
                    holder.iw_discount_1.setVisibility(View.GONE);
                }
                // The second icon follows the same naming rule using the second benefit, and is
                // hidden when fewer than two benefits exist.
                if(hour.getDiscounts_benefits().length > 1)
                {
                    String img_name = hour.getDiscounts_benefits()[1].getDiscount_type();
                    if(hour.getDiscounts_benefits()[1].getDiscount_type().equalsIgnoreCase("branded_2x1") && hour.getDiscounts_benefits()[1].getBrand() != null && hour.getDiscounts_benefits()[1].getBrand().length > 0)
                        img_name = hour.getDiscounts_benefits()[1].getBrand()[0].getImg_name();

                    // iw_discount_2
                    PicassoCache.getPicassoInstance(mActivity).load(UtilsDegusta.getUrlDiscountXXXHDPI(mActivity, img_name)).resize(100, 100).centerCrop()
                            .into(holder.iw_discount_2);
                    holder.iw_discount_2.setVisibility(View.VISIBLE);
                }else{
                    holder.iw_discount_2.setVisibility(View.GONE);
                }

                // Benefits beyond the two drawn as icons are summarised as a count. Example: 5
                // benefits give two icons and "+3". With exactly 2 benefits the count is hidden.
                if(hour.getDiscounts_benefits().length > 2)
                {
                    int otros_descuentos = hour.getDiscounts_benefits().length - 2;
                    holder.tw_discount_count.setText("+" + otros_descuentos);
                    holder.tw_discount_count.setVisibility(View.VISIBLE);
                }else{ holder.tw_discount_count.setVisibility(View.GONE); }
            }
            else
            {
                // The text is set even when the view ends up hidden, so it is correct if a later
                // bind only flips visibility.
                holder.tw_no_discount.setText("Sin descuento");
                holder.tw_discount_benefit.setVisibility(View.GONE);
                if(mActivity.isRest_has_discount()){
                    holder.tw_no_discount.setVisibility(View.VISIBLE);
                }
                else{
                    holder.tw_no_discount.setVisibility(View.GONE);
                }
                holder.iw_discount_1.setVisibility(View.GONE);
                holder.iw_discount_2.setVisibility(View.GONE);
                holder.tw_discount_count.setVisibility(View.GONE);
            }
            holder.tw_hour.setTextColor(Color.parseColor("#000000"));
            holder.iw_circle.setColorFilter(Color.parseColor("#31f74f"));
        }
        else{
            holder.tw_hour.setTextColor(Color.parseColor("#b2b3b4"));
            holder.iw_circle.setColorFilter(Color.parseColor("#b2b3b4"));
            holder.tw_no_discount.setText("No disponible");
            holder.tw_discount_benefit.setVisibility(View.GONE);
            holder.tw_no_discount.setVisibility(View.VISIBLE);
            holder.iw_discount_1.setVisibility(View.GONE);
            holder.iw_discount_2.setVisibility(View.GONE);
            holder.tw_discount_count.setVisibility(View.GONE);
        }


        // A new listener per bind captures this position's hour, because the view may be recycled
        // from another position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hour.getIs_active()>0){
                    ParamsReservas2 paramsReserva = mActivity.getParamsReservas();
                    paramsReserva.setHour(hour.getMilitary_hour());
                    paramsReserva.setId_shift(hour.getId_shift());
                    // Stores the display hour with the period upper-cased, so "8:00 pm" is saved
                    // as "8:00 PM". Choosing an hour does not reset the diners set earlier, unlike
                    // choosing a date.
                    paramsReserva.setHora_show(hour.getUsual_hour().getHour() + " " + hour.getUsual_hour().getPeriod().toUpperCase());
                    mActivity.setParamsReservas(paramsReserva);
                    mActivity.setCurrentTab(2);
                }
            }
        });



        return view;
    }

    static class ViewHolder {
        TextView tw_hour,tw_discount_benefit,tw_no_discount,tw_discount_count;
        ImageView iw_circle,iw_discount_1,iw_discount_2;

        LinearLayout ll_holder_discounts;
    }
}
