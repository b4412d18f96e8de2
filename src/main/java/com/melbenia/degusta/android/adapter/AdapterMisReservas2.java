/*
 * Renders a user's reservations as list rows and attaches actions to each row. Each row shows the
 * date, restaurant name, number of diners, hour, a discount or benefit label with its icon, a
 * status message and a restaurant thumbnail. Cancel, detail and edit buttons are wired according
 * to whether the reservation is canceled, a no-show or old. getView recycles rows through a
 * ViewHolder stored in the view tag, so its branches set visibility, listeners and drawables
 * explicitly instead of relying on the inflated defaults. Cancelling asks for confirmation and
 * then runs CancelarReservaTask, which sends the request off the main thread. On a 200 "ok" reply
 * the task flags the item at its position as canceled and calls notifyDataSetChanged, so getView
 * redraws that row as "Cancelada".
 */
package com.melbenia.degusta.android.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.ReservaDetailActivity2;
import com.melbenia.degusta.android.activity.ReservaEditarActivity;
import com.melbenia.degusta.android.customviews.TextViewProxima;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsCancelReservation2;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.RV2_Reservation;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterMisReservas2 extends BaseAdapter {
    
    /**
     * Session preferences, used only in the constructor to read the global config.
     */
    SessionCommonPref sessionCommonPref;
    /**
     * CDN base prefix. Icon URLs are built as core_cdn + "custom/img/discounts_icons/xxhdpi/" +
     * name + ".png" with no separator added, so this value must supply its own trailing slash.
     */
    String core_cdn;
    
    /**
     * Host activity. It supplies the inflater, colors, drawables, the Picasso instance and the
     * context for dialogs and started activities, and CancelarReservaTask uses it too.
     */
    private DegustaBaseActivity mActivity ;
    LayoutInflater inflater;
    
    /**
     * Backing list held by reference. getCount, getItem, getItemId and the cancel task's stored
     * position all index this same list.
     */
    List<RV2_Reservation> reservas;
    
    public AdapterMisReservas2(DegustaBaseActivity activity,
            List<RV2_Reservation> reservas) {
        super();
        this.reservas = reservas;
        this.mActivity = activity;
        this.inflater = mActivity.getLayoutInflater();
        this.sessionCommonPref = new SessionCommonPref(mActivity);
        // The CDN base is read once here, so a config change made later does not reach an adapter
        // that already exists.
        this.core_cdn = sessionCommonPref.get_degusta_global_config().getCore_cdn(); 
    }
    
    @Override public int getCount() {
        return reservas.size();
    }
    
    @Override public Object getItem(int position) {
        return reservas.get(position);
    }
    
    @Override public long getItemId(int position) {
        // The row id is the reservation's own id, not its position in the list.
        return reservas.get(position).getId();
    }
    
    /**
     * Only swaps the list reference and does not call notifyDataSetChanged, so the caller must
     * notify before the ListView redraws.
     */
    public void setData(List<RV2_Reservation> reservas_orig) {
        this.reservas = reservas_orig;
    }
    
    @Override public View getView(final int position, View convertView,
            ViewGroup parent) {
        final ViewHolder holder;
        final RV2_Reservation actual_reserva = this.reservas.get(position);
        // A fresh row is inflated with attachToRoot false because the ListView attaches rows
        // itself. Every child lookup happens once here and is cached in the holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_mi_reserva2, parent,
                    false);
            holder = new ViewHolder();
            holder.tw_name_rest = (TextView) convertView
                    .findViewById(R.id.tw_name_rest);
            holder.tw_people = (TextView) convertView
                    .findViewById(R.id.tw_people);
            holder.tw_hour = (TextView) convertView
                    .findViewById(R.id.tw_hour);
            holder.tw_date = (TextViewProxima) convertView
                    .findViewById(R.id.tw_date);
            holder.tw_discount_benefit = (TextView) convertView
                    .findViewById(R.id.tw_discount_benefit);
            holder.btn_cancel = (TextView) convertView
                    .findViewById(R.id.btn_cancel);
            holder.btn_detail = convertView
                    .findViewById(R.id.btn_detail);
            holder.iw_rest = (ImageView) convertView
                    .findViewById(R.id.iw_rest);
            holder.tw_status_msg = (TextView) convertView
                    .findViewById(R.id.tw_status_msg);
            holder.tw_status_msg_points = (TextView) convertView
                    .findViewById(R.id.tw_status_msg_points);
            holder.iw_discount_icon = (ImageView) convertView.findViewById(R.id.iw_discount_icon);

            holder.btn_edit = convertView.findViewById(R.id.btn_edit);

            // Storing the holder as the tag lets a recycled convertView skip all the findViewById
            // calls.
            convertView.setTag(holder);
        } else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }

            // The date is built from the first extra_info entry as day, short month name and year
            // joined by single spaces. When extra_info is null or empty, the text is left as it
            // was.
            if (actual_reserva.getExtra_info() != null && actual_reserva.getExtra_info().length > 0) {
                holder.tw_date.setText(
                        actual_reserva.getExtra_info()[0].getDate_parts().getDay() + " " +
                                actual_reserva.getExtra_info()[0].getDate_parts().getMonth_short_name() + " " +
                                actual_reserva.getExtra_info()[0].getDate_parts().getYear());

            }
            // The name comes from the first restaurant entry only; with no entry, the text is left
            // unchanged.
            if (actual_reserva.getRestaurant() != null && actual_reserva.getRestaurant().length > 0) {
                holder.tw_name_rest.setText(actual_reserva.getRestaurant()[0].getRestaurant_name());
            }
        // The diners count is joined to a fixed suffix, so 4 diners shows "4 personas".
        holder.tw_people.setText(actual_reserva.getDiners() + " personas");
        holder.tw_hour.setText(actual_reserva.getUsual_hour());

        // The label is shown when either value is positive. Inside, a positive discount is checked
        // first, so it wins over a benefit when both are set.
        if (actual_reserva.getDiscount() > 0 || actual_reserva.getBenefit() > 0){

            String discount_color_s = actual_reserva.getDiscount_color();
            // Black is the fallback. It stays when discount_color is empty, or when the value is
            // malformed and Color.parseColor throws the IllegalArgumentException caught below.
            int discount_color = Color.parseColor("#000000");
            if (!discount_color_s.isEmpty()){
                try {
                    discount_color = Color.parseColor(discount_color_s);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            if (actual_reserva.getDiscount() > 0){
                // The discount icon file is named after discount_type, and the label reads the
                // percentage, so a discount of 20 shows "20% OFF ".
                String brandUrl = core_cdn + "custom/img/discounts_icons/xxhdpi/" + actual_reserva.getDiscount_type() + ".png";
                PicassoCache.getPicassoInstance(mActivity).load(brandUrl).into(holder.iw_discount_icon);
                holder.tw_discount_benefit.setText(actual_reserva.getDiscount() + "% OFF ");
                holder.tw_discount_benefit.setTextColor(discount_color);
                holder.tw_discount_benefit.setVisibility(View.VISIBLE);
            } else if (actual_reserva.getBenefit() > 0){

                // The benefit icon defaults to discount_type but is replaced by the first brand's
                // img_name when a brand entry exists.
                String image_name = actual_reserva.getDiscount_type();
                if (actual_reserva.getBrand() != null && actual_reserva.getBrand().length > 0){
                    // Pintamos el logo de la marca
                    image_name = actual_reserva.getBrand()[0].getImg_name();
                }


                String brandUrl = core_cdn + "custom/img/discounts_icons/xxhdpi/" + image_name + ".png";
                PicassoCache.getPicassoInstance(mActivity).load(brandUrl).into(holder.iw_discount_icon);
                // The "degusta_2x1" and "branded_2x1" types, matched case-insensitively, use the
                // preformatted benefit text. Any other type joins the amount and the benefit name
                // with a space, so 3 and "X" give "3 X".
                if (actual_reserva.getDiscount_type().equalsIgnoreCase("degusta_2x1")){
                    holder.tw_discount_benefit.setText(actual_reserva.getBenefit_formatted());
                }
                else if (actual_reserva.getDiscount_type().equalsIgnoreCase("branded_2x1")){
                    holder.tw_discount_benefit.setText(actual_reserva.getBenefit_formatted());
                }
                else {
                    holder.tw_discount_benefit.setText(actual_reserva.getBenefit() + " " + actual_reserva.getBenefit_name());
                }
                holder.tw_discount_benefit.setTextColor(discount_color);
                holder.tw_discount_benefit.setVisibility(View.VISIBLE);

            }
            else {
                holder.tw_discount_benefit.setVisibility(View.GONE);
                PicassoCache.getPicassoInstance(mActivity).cancelRequest(holder.iw_discount_icon);
                holder.iw_discount_icon.setImageDrawable(null);
            }
        }
        else {
            // With no discount or benefit, the label is hidden and any pending icon load is
            // cancelled and cleared. This stops a recycled row from receiving the icon of the
            // reservation it showed before.
            holder.tw_discount_benefit.setVisibility(View.GONE);
            PicassoCache.getPicassoInstance(mActivity).cancelRequest(holder.iw_discount_icon);
            holder.iw_discount_icon.setImageDrawable(null);
        }


        // A null or empty client message hides both message views whatever the status is.
        if (actual_reserva.getClient_message() == null || actual_reserva.getClient_message().isEmpty()){
            holder.tw_status_msg.setVisibility(View.GONE);
            holder.tw_status_msg_points.setVisibility(View.GONE);
        }
        else {

            // "reservada" shows the message in the points view. "cancelada" and "noaparecio" show
            // it in the status view with a gray background. Any other status hides both views.
            switch (actual_reserva.getStatus()){
                case "reservada":

                    holder.tw_status_msg_points.setText(actual_reserva.getClient_message());
                    holder.tw_status_msg_points.setVisibility(View.VISIBLE);
                    holder.tw_status_msg.setVisibility(View.GONE);

                    break;

                case "cancelada":

                    holder.tw_status_msg.setText(actual_reserva.getClient_message());
                    holder.tw_status_msg_points.setVisibility(View.GONE);
                    holder.tw_status_msg.setVisibility(View.VISIBLE);

                    holder.tw_status_msg.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.subtlegray));


                    break;
                case "noaparecio":

                    holder.tw_status_msg.setText(actual_reserva.getClient_message());
                    holder.tw_status_msg_points.setVisibility(View.GONE);
                    holder.tw_status_msg.setVisibility(View.VISIBLE);

                    holder.tw_status_msg.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.subtlegray));

                    break;
                default:
                    holder.tw_status_msg.setVisibility(View.GONE);
                    holder.tw_status_msg_points.setVisibility(View.GONE);
                    break;
            }
        }
        
        

        // Defaults for every bind: cancel visible and edit hidden. Only the upcoming, not canceled
        // branch below shows edit again.
        holder.btn_cancel.setVisibility(View.VISIBLE);
        holder.btn_edit.setVisibility(View.GONE);

        holder.tw_date.setFontName("regular");

            // Canceled or no-show rows turn the cancel button into a red "Cancelada" label with
            // its listener removed. The date gets the expired calendar icon, or the no-show icon
            // when the status is "noaparecio".
            if ( actual_reserva.getIs_canceled() > 0 || actual_reserva.getStatus().equalsIgnoreCase("noaparecio")){
                holder.btn_cancel.setText("Cancelada");
                holder.btn_cancel.setTextColor(ContextCompat.getColor(mActivity, R.color.rojo));
                holder.btn_cancel.setOnClickListener(null);

                Drawable expired_calendar = ContextCompat.getDrawable(mActivity, R.drawable.ic_calendario_expired);
                if (actual_reserva.getStatus().equalsIgnoreCase("noaparecio")){
                    expired_calendar = ContextCompat.getDrawable(mActivity, R.drawable.ic_calendario_no_show);
                }
                holder.tw_date.setCompoundDrawablesWithIntrinsicBounds(expired_calendar, null, null, null);
                // Alpha is set to 1 in every branch, so recycled rows never keep a different value
                // that this code set.
                convertView.setAlpha(1);
            }
            else {
                // Active rows get a grey "Cancelar" button, and the date loses its icon and turns
                // text_gray.
                holder.btn_cancel.setText("Cancelar");
                holder.btn_cancel.setTextColor(ContextCompat.getColor(mActivity, R.color.text_gray));


                holder.tw_date.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holder.tw_date.setTextColor(mActivity.getResources().getColor(R.color.text_gray));

                convertView.setAlpha(1);
                
                // The listener captures the final actual_reserva and position from this bind. The
                // confirmation dialog opens only when UtilsDegusta.isFirstClick() returns true.
                View.OnClickListener btn_cancel_onClick = new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (UtilsDegusta.isFirstClick()) {
                            new AlertDialog.Builder(mActivity)
                                    .setTitle("Cancelar Reserva")
                                    .setMessage("¿Desea cancelar esta reserva?")
                                    .setPositiveButton("SI",
                                                       new DialogInterface.OnClickListener() {
                                                           // On "SI" the task starts with the reservation id,
                                                           // restaurant id, bound position and validation hash.
                                                           // The task later indexes reservas by that position,
                                                           // so reordering or shrinking the list before it
                                                           // finishes would flag a different item.
                                                           public void onClick(
                                                                   DialogInterface dialog,
                                                                   int which) {
                                                               
                                                               // Cancelar la Reserva
                                                                new CancelarReservaTask(actual_reserva.getId(), actual_reserva.getId_restaurant(), position, actual_reserva.getValidation_hash()).execute("");
                                                               
                                                               dialog.dismiss();
                                                           }
                                                           
                                                       }).setNegativeButton("NO",
                                                                            new DialogInterface.OnClickListener() {
                                                                                public void onClick(
                                                                                        DialogInterface dialog,
                                                                                        int which) {
                                                                                    dialog.dismiss();
                                                                                }
                                                                            }).show();
                        }
                    }
                };
                holder.btn_cancel.setOnClickListener(btn_cancel_onClick);
            }

            // Si está vieja:
        if (actual_reserva.getIs_old() > 0){
            // Old rows that are not canceled lose the cancel button. Old canceled rows keep the
            // "Cancelada" label set above.
            if (actual_reserva.getIs_canceled() == 0){
                holder.btn_cancel.setVisibility(View.GONE);
            }

            // Old rows that are neither canceled nor no-show get the plain calendar icon,
            // replacing the icon cleared in the active branch.
            if (actual_reserva.getIs_canceled() == 0 && !actual_reserva.getStatus().equalsIgnoreCase("noaparecio")){
                Drawable drawable2 = ContextCompat.getDrawable(mActivity, R.drawable.ic_mis_reservas_calendario);
                holder.tw_date.setCompoundDrawablesWithIntrinsicBounds(drawable2, null, null, null);
            }

            convertView.setAlpha(1);

            // Old rows get no detail action. Edit stays hidden from the default set earlier.
            holder.btn_detail.setOnClickListener(null);
        }
        else{
            // Upcoming rows show the name, diners and hour in black.
            holder.tw_name_rest.setTextColor(mActivity.getResources().getColor(R.color.black));
            holder.tw_people.setTextColor(mActivity.getResources().getColor(R.color.black));
            holder.tw_hour.setTextColor(mActivity.getResources().getColor(R.color.black));

            // Upcoming canceled rows get no detail action and show the date in medium-dark gray,
            // and edit stays hidden.
            if (actual_reserva.getIs_canceled() > 0){
                holder.btn_detail.setOnClickListener(null);

                holder.tw_date.setFontName("regular");

                holder.tw_date.setTextColor(mActivity.getResources().getColor(R.color.grismediumdark));

            }
            else{
                holder.tw_date.setFontName("regular");
                // The detail action serializes the whole reservation with Gson into the
                // "json_reserva" extra and opens ReservaDetailActivity2.
                holder.btn_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (UtilsDegusta.isFirstClick()){
                            Gson gson = new Gson();
                            Intent mIntent = new Intent(mActivity.getApplicationContext(), ReservaDetailActivity2.class);
                            mIntent.putExtra("json_reserva", gson.toJson(actual_reserva));

                            mActivity.startActivity(mIntent);
                        }



                    }
                });

                // Edit is shown only for upcoming reservations that are not canceled.
                holder.btn_edit.setVisibility(View.VISIBLE);
                holder.btn_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The edit action needs a restaurant entry; without one the tap does
                        // nothing. It passes the reservation JSON, the first restaurant's JSON,
                        // the restaurant id, its name and its plan letter as extras.
                        if (UtilsDegusta.isFirstClick() && actual_reserva.getRestaurant() != null && actual_reserva.getRestaurant().length > 0){

                            Gson gson = new Gson();
                            Intent mIntent = new Intent(mActivity, ReservaEditarActivity.class);
                            mIntent.putExtra("json_reserva", gson.toJson(actual_reserva));

                            String restJson = gson.toJson(actual_reserva.getRestaurant()[0]);
                            mIntent.putExtra("json_rest", restJson);

                            mIntent.putExtra("id_restaurant", actual_reserva.getId_restaurant());
                            mIntent.putExtra("name_rest", actual_reserva.getRestaurant()[0].getRestaurant_name());
                            mIntent.putExtra("plan", actual_reserva.getRestaurant()[0].getPlan_letter());


                            mActivity.startActivity(mIntent);
                        }
                    }
                });
            }
        }
            
            
            
       
        
        // The thumbnail is hidden when there is no restaurant entry or the thumbnail is empty.
        // Otherwise it is loaded, resized to 200x200 and center-cropped, using the same
        // placeholder image while loading and on error.
        if (actual_reserva.getRestaurant() != null && actual_reserva.getRestaurant().length > 0){
            if ( actual_reserva.getRestaurant()[0].getThumbnail() == null || actual_reserva.getRestaurant()[0].getThumbnail().isEmpty()){
                holder.iw_rest.setVisibility(View.GONE);

            } else {
                holder.iw_rest.setVisibility(View.VISIBLE);
                PicassoCache.getPicassoInstance(mActivity).load(actual_reserva.getRestaurant()[0].getThumbnail())
                        .placeholder(R.drawable.placeholder_no_rest_picture)
                        .error(R.drawable.placeholder_no_rest_picture)
                        .resize(200, 200)
                        .centerCrop()
                        .into(holder.iw_rest);
            }
        } else {
            holder.iw_rest.setVisibility(View.GONE);
        }
        
        
        return convertView;
    }
    
    
    /**
     * Cached child views of one row, reused across binds. btn_detail is held as a plain View
     * because only its click listener is used.
     */
    static class ViewHolder {
        TextView tw_name_rest;
        TextView tw_people;
        TextView tw_hour;
        TextViewProxima tw_date;
        View btn_detail;
        TextView btn_cancel;
        
        TextView tw_discount_benefit;
        ImageView iw_rest;
        TextView tw_status_msg;
        TextView tw_status_msg_points;
        ImageView iw_discount_icon;

        TextView btn_edit;

    }
    
    
    /**
     * This inner class reaches the adapter's mActivity, reservas and notifyDataSetChanged.
     * onPreExecute shows a loading dialog on the main thread, doInBackground sends the request,
     * and onPostExecute hides the dialog and updates the list.
     */
    public class CancelarReservaTask extends AsyncTask<String, Integer, String> {
        
        ApiDegustaPrivate apiRequest;
        
        int id_reservation = 0;
        int id_restaurant = 0;
        String validation_hash = null;
        int position = 0;
        /**
         * The request body always carries cancel_status "cancelada" and cancel_by "client", set in
         * the constructor.
         */
        ParamsCancelReservation2 params;
        Gson gson = new Gson();

        public CancelarReservaTask(int id, int id_rest, int position, String validation_hash2){
            this.id_reservation = id;
            this.id_restaurant = id_rest;
            this.position = position;
            this.validation_hash = validation_hash2;
            this.params = new ParamsCancelReservation2();
            this.params.setCancel_status("cancelada");
            this.params.setCancel_by("client");
        }
        
        @Override protected void onPreExecute() {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(mActivity, "Cancelando..");
        }
        
        
        @Override protected String doInBackground(String... arg0) {
            
            // The result stays null when mActivity is null, when the API returns null, or when
            // building the JSON throws. onPostExecute then changes nothing.
            String responseJson = null;
            JSONObject result;
            
            if (mActivity != null) {
                
                apiRequest = new ApiDegustaPrivate(mActivity);
                try {
                    // The params go through Gson to a string, then into a JSONObject for the call.
                    // apiRequest is kept in a field so onPostExecute can read its request code.
                    result = apiRequest.cancel_reservation_v2(new JSONObject(gson.toJson(this.params)), this.id_reservation, this.validation_hash);

                    if (result != null) {
                        responseJson = result.toString();
                    }
                } catch (JSONException e) {

                }

            }
            
            return responseJson;
        }
        
        
        @Override protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The loading dialog is hidden before any result check, so it closes on failure as
            // well as on success.
            UtilsDegusta.hide_loading_dialog();
            
            
            if (result != null) {
                Log.v("r_cancel_rese", result);
                // The list changes only when apiRequest recorded code 200 and the body, parsed as
                // SuccessModel, has status "ok" in any letter case.
                if (apiRequest.getRequest_code() == 200) {

                    SuccessModel response = gson.fromJson(result, SuccessModel.class);

                    if (response.getStatus().equalsIgnoreCase("ok")) {

                        if (response.getUser_msg() != null && !response.getUser_msg().isEmpty()) {

                            // With a user_msg, the row is marked canceled inside this dialog's
                            // click callback; without one, it is marked at once. Setting
                            // is_canceled to 1 and notifying makes getView show
                            // "Cancelada" with no click handler.
                            apiRequest.mostrar_user_msg(mActivity, response.getUser_msg(), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The list is checked again when the dialog is clicked, then
                                    // the item at the bound position is flagged and the list
                                    // redrawn.
                                    if (reservas != null && reservas.size() > 0){
                                        RV2_Reservation item = reservas.get(position);
                                        item.setIs_canceled(1);

                                        notifyDataSetChanged();
                                    }
                                }
                            }, false);
                        } else if (reservas != null && reservas.size() > 0) {
                            // Without a user message the item is flagged at once, and
                            // notifyDataSetChanged makes getView show it as "Cancelada".
                            reservas.get(position).setIs_canceled(1);
                            notifyDataSetChanged();
                        }
                    }
                }
            }

        }
    }

}
