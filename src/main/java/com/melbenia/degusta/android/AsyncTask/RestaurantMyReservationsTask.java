/*
 * Checks whether the user has an upcoming reservation at a restaurant and, if so, shows a banner
 * with its date and an edit button. onPreExecute finds the banner views in the root view,
 * doInBackground fetches the user's recent reservation there, and onPostExecute fills the text and
 * wires the button to open the reservation editor. Only the first reservation returned is looked
 * at.
 */
package com.melbenia.degusta.android.AsyncTask;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.ReservaEditarActivity;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.model.RV2_MyReservations;
import com.melbenia.degusta.android.model.Restaurant;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class RestaurantMyReservationsTask extends DgAsyncRX {
    int id_restaurant;

    Gson gson;
    RestaurantActivity activity;

    View main_view;
    TextView tw_edit_reserva, btn_editar_reserva;
    View holder_edit_reserva;
    Restaurant restaurant;

    public RestaurantMyReservationsTask(int id_restaurant, RestaurantActivity activity, View root_view, Restaurant restaurant) {
        this.gson = new Gson();

        this.id_restaurant = id_restaurant;
        this.main_view = root_view;
        this.activity = activity;
        this.restaurant = restaurant;
    }

    @Override
    protected void onPreExecute() {
        if (activity != null) {
            holder_edit_reserva = main_view.findViewById(R.id.holder_edit_reserva);
            tw_edit_reserva = main_view.findViewById(R.id.tw_edit_reserva);
            btn_editar_reserva = main_view.findViewById(R.id.btn_editar_reserva);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        if (activity != null) {
            apiRequest = new ApiDegustaPrivate(activity);
            apiRequest.setRx_java(true);

            apiRequest.setDont_show_errors(true);

            JSONObject json_result = apiRequest.get_my_recent_reservation_restaurant(id_restaurant);
            if (json_result != null) {
                return json_result.toString();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result_json) {
        // Copied into a final local so the click listener created below can capture it.
        final RestaurantActivity mActivity = activity;
        // If a view is missing, the code is not 200 or the body is null, the banner's visibility
        // is left unchanged; it is hidden only when a body arrives with no usable reservation.
        if ((mActivity != null) && (holder_edit_reserva != null) && (tw_edit_reserva != null) && (btn_editar_reserva != null) && (apiRequest.getRequest_code() == HttpURLConnection.HTTP_OK)) {
            if (result_json != null) {
                final RV2_MyReservations resultMisReservas = gson.fromJson(result_json, RV2_MyReservations.class);

                if ((resultMisReservas.getReservations() != null) && (resultMisReservas.getReservations().length > 0)) {

                    // The banner shows only when the first reservation is neither old nor
                    // canceled, both flags being 0; otherwise it is hidden.
                    if ((resultMisReservas.getReservations()[0].getIs_old() == 0) && (resultMisReservas.getReservations()[0].getIs_canceled() == 0)) {
                        // The date comes from the first extra_info entry's parts, lowercased; e.g.
                        // short day "Vie", day 7 and short month "Mar" give a bold "vie 7 mar"
                        // after the fixed sentence.
                        tw_edit_reserva.setText(Html.fromHtml("Tienes una reserva para el <b>" + resultMisReservas.getReservations()[0].getExtra_info()[0].getDate_parts().getDay_short_name().toLowerCase() + " " + resultMisReservas.getReservations()[0].getExtra_info()[0].getDate_parts().getDay() + " " + resultMisReservas.getReservations()[0].getExtra_info()[0].getDate_parts().getMonth_short_name().toLowerCase() + "</b>"));

                        btn_editar_reserva.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent restaurantList = new Intent(mActivity, ReservaEditarActivity.class);
                                // The whole reservation and restaurant go over as Gson JSON
                                // strings for the editor to rebuild, with id, name and plan letter
                                // also passed as plain extras.
                                restaurantList.putExtra("json_reserva", gson.toJson(resultMisReservas.getReservations()[0]));

                                restaurantList.putExtra("json_rest", gson.toJson(restaurant));
                                restaurantList.putExtra("id_restaurant", id_restaurant);
                                restaurantList.putExtra("name_rest", restaurant.getRestaurant_name());
                                restaurantList.putExtra("plan", restaurant.getPlan_letter());

                                mActivity.startActivity(restaurantList);
                            }
                        });

                        holder_edit_reserva.setVisibility(View.VISIBLE);
                    } else {
                        holder_edit_reserva.setVisibility(View.GONE);
                    }
                } else {
                    holder_edit_reserva.setVisibility(View.GONE);
                }
            }
        }
    }
}
