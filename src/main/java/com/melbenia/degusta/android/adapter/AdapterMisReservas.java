/*
 * Backs a ListView of the user's reservations. getView inflates a row or reuses one through the
 * ViewHolder stored in its tag, then sets date, diners, discount, status message, the cancel
 * button and the detail link from each Reserva's flags. Tapping "Cancelar" asks for confirmation
 * and runs CancelarReservaTask, which shows a loading dialog and calls the cancel request off the
 * main thread. On an HTTP 200 response with status "ok", the task sets the row's is_canceled to 1
 * and calls notifyDataSetChanged, so getView redraws the row as cancelled. The adapter and the
 * task share the reservas list, and tapping an active reservation sends it as JSON to
 * ReservaDetailActivity.
 */
package com.melbenia.degusta.android.adapter;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.melbenia.degusta.android.activity.ReservaDetailActivity;
import com.melbenia.degusta.android.customviews.TextViewProxima;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ResultMisReservas;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public class AdapterMisReservas extends BaseAdapter {

    private DegustaBaseActivity mActivity;
    LayoutInflater inflater;
    List<ResultMisReservas.Reserva> reservas;



    /**
     * The list must not be null, because getCount calls size() on it; the activity supplies the
     * inflater and is the context for dialogs, colors and requests.
     */
    public AdapterMisReservas(DegustaBaseActivity activity, List<ResultMisReservas.Reserva> reservas){

        this.reservas = reservas;
        this.mActivity = activity;
        this.inflater = activity.getLayoutInflater();

    }

    @Override
    public int getCount() {
        return this.reservas.size();
    }

    @Override
    public Object getItem(int i) {
        return this.reservas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the reservation's own id rather than its position.
        return this.reservas.get(i).getId();
    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the ListView to
     * redraw.
     */
    public void setData(List<ResultMisReservas.Reserva> reservas){
        this.reservas = reservas;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        final ResultMisReservas.Reserva actual_reserva = reservas.get(position);

        // A new row builds its holder once and stores it as the tag, and a recycled row reuses it.
        // Because a recycled row keeps whatever the last reservation set, every view state below
        // is set in both branches.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.layout_mi_reserva, parent, false);

            holder = new ViewHolder();

            holder.tw_name_rest = (TextView) convertView.findViewById(R.id.tw_name_rest);
            holder.tw_ppl_hour = (TextView) convertView.findViewById(R.id.tw_ppl_hour);
            holder.tw_date = (TextViewProxima) convertView.findViewById(R.id.tw_date);
            holder.tw_discount_percent = (TextView) convertView.findViewById(R.id.tw_discount_percent);
            holder.tw_discount_subtitle = (TextView) convertView.findViewById(R.id.tw_discount_subtitle);
            holder.discount_row = convertView.findViewById(R.id.discount_row);
            holder.btn_cancel = (TextView) convertView.findViewById(R.id.btn_cancel);
            holder.btn_detail = convertView.findViewById(R.id.btn_detail);
            holder.iw_rest = (ImageView) convertView.findViewById(R.id.iw_rest);
            holder.tw_status_msg = (TextView) convertView.findViewById(R.id.tw_status_msg);
            holder.tw_status_msg_points = (TextView) convertView.findViewById(R.id.tw_status_msg_points);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.tw_date.setText(actual_reserva.getDay_number() + " " + actual_reserva.getMonth_short_name() + " " + actual_reserva.getYear());
        holder.tw_name_rest.setText(actual_reserva.getRestaurant_name());
        // With 4 diners and usual_hour "20:30" the text reads "4 personas a las 20:30".
        holder.tw_ppl_hour.setText(actual_reserva.getDiners() + " personas a las " + actual_reserva.getUsual_hour());

        // A discount of 15 shows "15%"; zero or less hides the whole discount row.
        if(actual_reserva.getDiscount() > 0){
            holder.tw_discount_percent.setText(actual_reserva.getDiscount() + "%");
            holder.discount_row.setVisibility(View.VISIBLE);
        }else{
            holder.discount_row.setVisibility(View.GONE);
        }

        //Textview de mensaje de status:
        if(actual_reserva.getStatus_msg() != null && !actual_reserva.getStatus_msg().isEmpty()){

            // Only these three statuses show a message. Any other status with a message hides
            // both views. getStatus() must be non-null, or the switch
            // throws NullPointerException.
            switch (actual_reserva.getStatus()) {
                case "cancelada": {
                    holder.tw_status_msg.setText(actual_reserva.getStatus_msg());
                    holder.tw_status_msg_points.setVisibility(View.GONE);
                    holder.tw_status_msg.setVisibility(View.VISIBLE);
                    // Only the "cancelada" and "noaparecio" branches set this background, and both
                    // set it every time. The "reservada" branch hides this view, so a color left
                    // from a recycled row is never seen.
                    holder.tw_status_msg.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.grisborde));
                    break;
                }
                case "reservada": {
                    holder.tw_status_msg_points.setText(actual_reserva.getStatus_msg());
                    holder.tw_status_msg_points.setVisibility(View.VISIBLE);
                    holder.tw_status_msg.setVisibility(View.GONE);
                    break;
                }
                case "noaparecio": {
                    holder.tw_status_msg.setText(actual_reserva.getStatus_msg());
                    holder.tw_status_msg_points.setVisibility(View.GONE);
                    holder.tw_status_msg.setVisibility(View.VISIBLE);
                    holder.tw_status_msg.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.soft_yellow));
                    break;
                }
                default: {
                    holder.tw_status_msg.setVisibility(View.GONE);
                    holder.tw_status_msg_points.setVisibility(View.GONE);
                    break;
                }
            }

        }else{
            holder.tw_status_msg.setVisibility(View.GONE);
            holder.tw_status_msg_points.setVisibility(View.GONE);
        }


        //Botón cancelar o cancelda:
        holder.btn_cancel.setVisibility(View.VISIBLE);
        // The button is made visible and the date font reset to regular on every bind; the
        // branches below can hide the button or switch the font to semibold or bold.
        holder.tw_date.setFontName("regular");
        // Any is_canceled above zero counts as cancelled. Clearing the listener keeps a recycled
        // row from carrying over a cancel action.
        if(actual_reserva.getIs_canceled() > 0) { //Cancelada
            holder.btn_cancel.setText("Cancelada");
            holder.btn_cancel.setTextColor(ContextCompat.getColor(mActivity, R.color.rojo));
            holder.btn_cancel.setOnClickListener(null);

            Drawable icono = ContextCompat.getDrawable(mActivity, R.drawable.ic_calendario_expired);
            holder.tw_date.setCompoundDrawablesWithIntrinsicBounds(icono, null, null, null);

            // Alpha goes back to fully opaque here because a recycled row may have been dimmed; a
            // past reservation is dimmed again further down.
            convertView.setAlpha(1);

        }else{ //No cancelada
            holder.btn_cancel.setText("Cancelar");
            holder.btn_cancel.setTextColor(ContextCompat.getColor(mActivity, R.color.grisclaro));

            Drawable icono = ContextCompat.getDrawable(mActivity, R.drawable.ic_mis_reservas_calendario);
            holder.tw_date.setCompoundDrawablesWithIntrinsicBounds(icono, null, null, null);
            holder.tw_date.setTextColor(mActivity.getResources().getColor(R.color.grisoscuro));


            convertView.setAlpha(1);

            View.OnClickListener action_cancel = new View.OnClickListener() {

                @Override
                public void onClick(View view) {


                    // The confirmation dialog opens only when UtilsDegusta.isFirstClick() accepts
                    // the tap.
                    if(UtilsDegusta.isFirstClick()) {

                        new AlertDialog.Builder(mActivity)
                                .setTitle("Cancelar Reserva")
                                .setMessage("¿Desea cancelar esta reserva?")
                                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                    // The task gets the reservation and restaurant ids for the
                                    // request, plus the row position it will mark as cancelled
                                    // when the request succeeds.
                                    public void onClick(DialogInterface dialog, int which) {

                                        //Disparo el request para cancelar una reserva
                                        new CancelarReservaTask(actual_reserva.getId(), actual_reserva.getId_restaurant(), position).execute("");
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }
            };
            holder.btn_cancel.setOnClickListener(action_cancel);

        }

        //si ya fue
        if(actual_reserva.getIs_old() > 0){

            // A past reservation gets grey text, a half-transparent row and no detail action.
            holder.tw_name_rest.setTextColor(mActivity.getResources().getColor(R.color.grismediumdark));
            holder.tw_ppl_hour.setTextColor(mActivity.getResources().getColor(R.color.grismediumdark));
            holder.tw_discount_subtitle.setTextColor(mActivity.getResources().getColor(R.color.grismediumdark));

            //si ya fue y no es canceable, esconderle el boton
            if(actual_reserva.getIs_canceled() == 0){
                // The cancel button is hidden only if the reservation was not cancelled, so a past
                // cancelled reservation still shows "Cancelada".
                holder.btn_cancel.setVisibility(View.GONE);
            }

            convertView.setAlpha((float) 0.5);
            holder.btn_detail.setOnClickListener(null);

        }else{

            // Upcoming rows get their normal colors back, since a recycled row may have been
            // greyed.
            holder.tw_name_rest.setTextColor(mActivity.getResources().getColor(R.color.black_dg));
            holder.tw_ppl_hour.setTextColor(mActivity.getResources().getColor(R.color.grisoscuro));
            holder.tw_discount_subtitle.setTextColor(mActivity.getResources().getColor(R.color.grisoscuro));

            if(actual_reserva.getIs_canceled() > 0){

                // A cancelled upcoming reservation is greyed like a past one and has no detail
                // link, but it stays fully opaque and its date uses semibold.
                holder.tw_name_rest.setTextColor(mActivity.getResources().getColor(R.color.grismediumdark));
                holder.tw_ppl_hour.setTextColor(mActivity.getResources().getColor(R.color.grismediumdark));
                holder.tw_discount_subtitle.setTextColor(mActivity.getResources().getColor(R.color.grismediumdark));

                holder.btn_detail.setOnClickListener(null);

                holder.tw_date.setFontName("semibold");
                holder.tw_date.setTextColor(mActivity.getResources().getColor(R.color.grismediumdark));


            }else{

                // Only an upcoming reservation that is not cancelled gets a bold date and a detail
                // link.
                holder.tw_date.setFontName("bold");

                holder.btn_detail.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {


                        if(UtilsDegusta.isFirstClick()) {
                            Gson gson = new Gson();
                            Intent i = new Intent(mActivity.getApplicationContext(), ReservaDetailActivity.class);
                            // Gson serializes the whole Reserva into the "json_reserva" extra.
                            i.putExtra("json_reserva", gson.toJson(actual_reserva));
                            mActivity.startActivity(i);
                        }

                    }
                });

            }

        }

        // The picture loads only when the URL is non-empty. It is resized to 200x200 and
        // center-cropped, and the same placeholder shows while loading and on error.
        if(actual_reserva.getRestaurant_picture_url() != null && !actual_reserva.getRestaurant_picture_url().isEmpty()){
            holder.iw_rest.setVisibility(View.VISIBLE);
            PicassoCache.getPicassoInstance(mActivity).load(actual_reserva.getRestaurant_picture_url()).placeholder(R.drawable.placeholder_no_rest_picture).error(R.drawable.placeholder_no_rest_picture).resize(200, 200).centerCrop().into(holder.iw_rest);
        }else{
            holder.iw_rest.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the row's subviews in the row tag so getView does not look them up on each bind.
     */
    static class ViewHolder {
        TextView tw_name_rest, tw_ppl_hour, tw_discount_percent, tw_discount_subtitle;
        TextViewProxima tw_date;
        TextView tw_status_msg, tw_status_msg_points;
        ImageView iw_rest;
        View discount_row, btn_detail;
        TextView btn_cancel;

    }

    /* *************************** Cancelar Reservas ******************************** */

    public class CancelarReservaTask extends AsyncTask<String, Integer, String> {

        Gson gson = new Gson();
        int id_restaurant;
        int id_reservation;
        ApiDegustaPrivate apiRequest;
        int position;

        /**
         * Takes the two ids for the request and the position in reservas to mark once it succeeds.
         */
        public CancelarReservaTask (int id_reservation, int id_restaurant, int position){

            this.id_reservation = id_reservation;
            this.id_restaurant = id_restaurant;
            this.position = position;

        }

        @Override
        protected void onPreExecute() {
            // execute before background task
            super.onPreExecute();

            // The loading dialog opens on the UI thread before the request and is hidden in
            // onPostExecute whatever the result.
            UtilsDegusta.show_loading_dialog(mActivity, "Cancelando..");

        }

        @Override
        protected String doInBackground(String... strings) {

            // do background stuff here
            JSONObject result = null;
            // apiRequest is kept in a field so onPostExecute can read its response code. If there
            // is no activity or the request gives null, the task returns null and only the dialog
            // is hidden.
            if(mActivity != null){

                apiRequest = new ApiDegustaPrivate(mActivity);
                result = apiRequest.cancel_reservation(id_reservation, id_restaurant);

                if(result != null){
                    return result.toString();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String o) {
            // execute on finish the task
            super.onPostExecute(o);

            //ocultar loading:
            UtilsDegusta.hide_loading_dialog();

            if( o != null){

                Log.v("r_cancel_rese", o);
                // Only a 200 response is parsed; any other code leaves the row unchanged and shows
                // nothing.
                if(apiRequest.getRequest_code() == 200){

                    // The status check ignores case, so "OK" and "ok" both count as success.
                    SuccessModel success_model = gson.fromJson(o, SuccessModel.class);

                    //Hay un ok
                    if(success_model.getStatus().equalsIgnoreCase("ok")){
                        // With a non-empty user_msg the row is marked cancelled after the user
                        // dismisses it. An "ok" without a message marks it at once.
                        if (success_model.getUser_msg() != null && !success_model.getUser_msg().isEmpty()){

                            apiRequest.mostrar_user_msg(mActivity, success_model.getUser_msg(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if(reservas != null && reservas.size()>0){
                                        reservas.get(position).setIs_canceled(1);
                                        notifyDataSetChanged();
                                    }
                                }
                            }, false);

                        } else if(reservas != null && reservas.size()>0){
                            // Setting is_canceled to 1 and notifying sends the row through the
                            // cancelled branch of getView, so it now shows "Cancelada" in red.
                            reservas.get(position).setIs_canceled(1);
                            notifyDataSetChanged();
                        }

                    }


                }

            }


        }
    }




}
