/*
 * Renders the date-choice buttons of a reservation flow hosted by ReservaOneActivity3, one per
 * RV2_ReservationsDay. A day whose blocked flag is 0 is drawn in black with a green circle and a
 * discount label. Any other blocked value is greyed out, labelled "No disponible", and ignores
 * taps. Tapping an open day writes the date into the activity's ParamsReservas2, clears the hour,
 * shift and diner count chosen earlier, and moves the activity to tab 1.
 */
package com.melbenia.degusta.android.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.ReservaOneActivity3;
import com.melbenia.degusta.android.degustaSDK.ParamsReservas2;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.model.RV2_ReservationsDay;

public class ReservasStepFechasAdapter extends BaseAdapter {

    private ReservaOneActivity3 mActivity;
    LayoutInflater inflater;
    RV2_ReservationsDay[] dates;
    String core_cdn;

    public ReservasStepFechasAdapter(ReservaOneActivity3 mActivity, RV2_ReservationsDay[] dates)
    {
        this.mActivity = mActivity;
        this.dates = dates;
        this.inflater = mActivity.getLayoutInflater();
        // Reads the CDN base from the session's global config once, at construction.
        core_cdn = new SessionCommonPref(this.mActivity).get_degusta_global_config().getCore_cdn();
    }

    @Override
    public int getCount() {
        return dates.length;
    }

    @Override
    public Object getItem(int position) {
        return dates[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {

        final RV2_ReservationsDay date = dates[position];
         ViewHolder holder;

        // A recycled row reuses its ViewHolder. Every branch below therefore sets the discount
        // label's visibility, so a row never keeps the visibility left by an earlier position.
        if (view == null)
        {
            view = inflater.inflate(R.layout.layout_reserva_step_date_btn, parent, false);
            holder = new ViewHolder();
            holder.tw_day_name = (TextView) view.findViewById(R.id.tw_day_name);
            holder.tw_month_day = (TextView) view.findViewById(R.id.tw_month_day);
            holder.tw_discount_benefit = (TextView) view.findViewById(R.id.tw_discount_benefit);
            holder.iw_circle = (ImageView) view.findViewById(R.id.iw_circle);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)view.getTag();
        }

        holder.tw_day_name.setText(date.getDay_name());
        holder.tw_month_day.setText(date.getDay_number() + " " + date.getMonth_short_name());
        // Only blocked == 0 counts as available. Any non-zero value, negative included, greys the
        // row.
        if(date.getBlocked() == 0){
            holder.tw_day_name.setTextColor(Color.parseColor("#000000"));
            holder.tw_month_day.setTextColor(Color.parseColor("#000000"));
        }else{
            holder.tw_day_name.setTextColor(Color.parseColor("#b2b3b4"));
            holder.tw_month_day.setTextColor(Color.parseColor("#b2b3b4"));
        }

        // A new listener is attached on each bind, capturing this position's date, because a
        // recycled view may previously have served another day.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(date.getBlocked() == 0){

                    ParamsReservas2 paramsReserva = mActivity.getParamsReservas();
                    // A new date invalidates the hour, shift and diners picked for the previous
                    // date, so they are reset before the date is stored.
                    paramsReserva.setHour(null);
                    paramsReserva.setHora_show(null);
                    paramsReserva.setId_shift(null);
                    paramsReserva.setDiners(0);
                    paramsReserva.setDate(date.getDate());
                    paramsReserva.setDate_show(date.getDay_name() + " " + date.getDay_number());
                    mActivity.setParamsReservas(paramsReserva);
                    // Tab 1 is where the activity continues after a date is picked. Only open
                    // dates reach this call.
                    mActivity.setCurrentTab(1);
                }
            }
        });

        if(date.getBlocked() == 0)
        {
            // With a discount, the label starts from the day's maximum benefit. The preferred
            // benefit below then overrides both colour and text when present. Color.parseColor
            // throws IllegalArgumentException if a colour string is malformed.
            if(date.getHas_discount() > 0 )
            {
                holder.tw_discount_benefit.setTextColor(Color.parseColor(date.getMax_discount_benefit_color()));

                // Benefits of type "connect_miles", matched case-insensitively, get a "Desde "
                // prefix. For example, a description "500 millas" becomes "Desde 500 millas".
                if(date.getMax_discount_benefit_type().equalsIgnoreCase("connect_miles"))
                    holder.tw_discount_benefit.setText("Desde " + date.getDiscount_benefit_description());
                else
                    holder.tw_discount_benefit.setText(date.getDiscount_benefit_description());


                // Only the first preferred benefit is used. A null or empty array leaves the
                // maximum-benefit text and colour in place.
                if(date.getPreferred_discount_benefit() != null && date.getPreferred_discount_benefit().length > 0)
                {
                    holder.tw_discount_benefit.setTextColor(Color.parseColor(date.getPreferred_discount_benefit()[0].getPref_discount_benefit_color()));
                    if(date.getPreferred_discount_benefit()[0].getPref_discount_benefit_type().equalsIgnoreCase("connect_miles"))
                        holder.tw_discount_benefit.setText("Desde " + date.getPreferred_discount_benefit()[0].getPref_discount_benefit_description());
                    else
                        holder.tw_discount_benefit.setText(date.getPreferred_discount_benefit()[0].getPref_discount_benefit_description());
                }
                holder.tw_discount_benefit.setVisibility(View.VISIBLE);
            }
            else
            {
                // Without a discount on this day, "Sin descuento" is shown in grey only if the
                // restaurant offers discounts at all. Otherwise the label is hidden.
                if(mActivity.isRest_has_discount()){
                    holder.tw_discount_benefit.setText("Sin descuento");
                    holder.tw_discount_benefit.setTextColor(Color.parseColor("#b2b3b4"));
                    holder.tw_discount_benefit.setVisibility(View.VISIBLE);
                }
                else{
                    holder.tw_discount_benefit.setVisibility(View.GONE);
                }
            }
            holder.iw_circle.setColorFilter(Color.parseColor("#31f74f"));
        }
        else
        {
            // A blocked day shows grey "No disponible" whatever its discount fields hold.
            holder.tw_discount_benefit.setText("No disponible");
            holder.tw_discount_benefit.setTextColor(Color.parseColor("#b2b3b4"));
            holder.tw_discount_benefit.setVisibility(View.VISIBLE);
            holder.iw_circle.setColorFilter(Color.parseColor("#b2b3b4"));
        }


        return view;
    }

    static class ViewHolder { TextView tw_day_name,tw_month_day,tw_discount_benefit; ImageView iw_circle; }
}
