/*
 * Shows a popup that offers to phone a restaurant or book it instead. onCreate reads the
 * restaurant, phone and discount data from the fragment arguments. onCreateView then picks one of
 * three variants from is_foodie and discount, and that variant sets the text, the Lottie animation
 * and origen_llamado. The two button handlers, the screen event sent at the end of onCreateView
 * and the call event all reuse origen_llamado. Both analytics methods run on new threads and read
 * the host activity's city session after calling login_city.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Restaurant;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class LlamarReservaDialog extends DialogFragment {
    DegustaBaseActivity mActivity;
    /**
     * Filled from the arguments in onCreate; without arguments they keep the Java defaults false
     * and 0.
     */
    boolean is_foodie;
    int discount, id_restaurant;
    /**
     * origen_llamado is assigned only in onCreateView, so it is null until the view is built.
     */
    String main_phone_number, name_rest, plan, origen_llamado;

    Button btn_llamar;
    LottieAnimationView la_reserva;
    TextView main_text, second_text;
    View main_view, btn_reservar;
    Gson gson;
    Restaurant restaurant;

    public LlamarReservaDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a DegustaBaseActivity, or this cast throws ClassCastException.
        mActivity = (DegustaBaseActivity) getActivity();
        gson = new Gson();
        // With no arguments, main_phone_number and restaurant stay null and name_rest and plan
        // stay null rather than "".
        if(getArguments() != null){
            is_foodie = getArguments().getBoolean("foodie", false);
            discount = getArguments().getInt("discount", 0);
            main_phone_number = getArguments().getString("dial_phone", null);
            id_restaurant = getArguments().getInt("id_restaurant", 0);
            name_rest = getArguments().getString("name_rest", "");
            plan = getArguments().getString("plan", "");
            // Gson returns null for a null JSON string, so a missing "json_rest" leaves restaurant
            // null, and that null is later passed to getIntentReservation.
            restaurant = gson.fromJson(getArguments().getString("json_rest"), Restaurant.class);
        }
    }

    /**
     * Sends a Segment screen event for the popup on a background thread, only when the session has
     * a city instance. One property key is built from the country name, e.g. country "Chile" with
     * id_restaurant 42 gives key "chile_id_rest" and value "42".
     */
    public void screen_popup_llamado(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // login_city runs before the session is read, so the city and country values
                // reflect the refreshed state.
                mActivity.login_city();
                // Only the session and city instance are checked here; the country instance is
                // read without its own check.
                if (mActivity.getSessionCiudad() != null && mActivity.getSessionCiudad().getCiudadInstance() != null) {
                    Analytics.with(mActivity)
                            .screen("", "Popup Llamar", new Properties()
                                    .putValue("ciudad", mActivity.getSessionCiudad().getCiudadInstance().getName())
                                    .putValue("ciudad_id_ext", mActivity.getSessionCiudad().getCiudadInstance().getId() + "")
                                    .putValue("ciudad_id_int", mActivity.getSessionCiudad().getCiudadInstance().getId_city_int() + "")
                                    .putValue("pais", mActivity.getSessionCiudad().getPaisInstance().getName())
                                    .putValue("pais_id", mActivity.getSessionCiudad().getPaisInstance().getId() + "")
                                    .putValue(mActivity.getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", id_restaurant + "")
                                    .putValue("nombre_restaurante", name_rest)
                                    .putValue("id_rest", id_restaurant + "")
                                    .putValue("tipo_popup", origen_llamado)
                            );
                }
            }
        }).start();
    }
    /**
     * Records a "Restaurante Llamado" track event on a background thread, only for a logged-in
     * session and only if the host activity is set. It adds origen and plan, which the screen
     * event does not send.
     */
    public void track_llamado(){
        if(mActivity!=null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {
                        mActivity.login_city();
                        // The gate is isLoggedIn, not the city null check used by
                        // screen_popup_llamado.
                        if (mActivity.getSessionCiudad().isLoggedIn()) {
                            Analytics.with(mActivity)
                                    .track("Restaurante Llamado", new Properties()
                                        .putValue("ciudad", mActivity.getSessionCiudad().getCiudadInstance().getName())
                                        .putValue("ciudad_id_ext", mActivity.getSessionCiudad().getCiudadInstance().getId()+"")
                                        .putValue("ciudad_id_int", mActivity.getSessionCiudad().getCiudadInstance().getId_city_int()+"")
                                        .putValue("nombre_restaurante", name_rest)
                                        .putValue("pais", mActivity.getSessionCiudad().getPaisInstance().getName())
                                        .putValue("pais_id", mActivity.getSessionCiudad().getPaisInstance().getId()+"")
                                        .putValue("id_rest", id_restaurant+"")
                                        .putValue(mActivity.getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest",id_restaurant + "")
                                        .putValue("origen", origen_llamado)
                                        .putValue("plan",plan));
                        }
                    }
                }
            }).start();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        main_view = inflater.inflate(R.layout.layout_popup_llamar, container);
        // This runs before the fragment installs the returned view as the dialog content, because
        // a window feature must be requested before content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the inflated layout's own shape show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        main_text = (TextView) main_view.findViewById(R.id.main_text);
        second_text = (TextView) main_view.findViewById(R.id.second_text);

        btn_reservar = main_view.findViewById(R.id.btn_reservar);
        btn_llamar = (Button) main_view.findViewById(R.id.btn_llamar);
        la_reserva = (LottieAnimationView) main_view.findViewById(R.id.la_reserva);

        // Stays true only in the no-discount branch; the styling below depends on it.
        boolean sin_descuento = true;
        String lottie_resource, txt_principal = "";
        // Order matters. A foodie with discount 15 gets "popup_descuento_foodie". Any discount of
        // 0 or less gets "popup_sin_descuento" even for a foodie. A non-foodie with discount 15
        // gets "popup_con_descuento".
        if(is_foodie && discount > 0){
            txt_principal = "Recuerda que eres Miembro Foodie y al reservar con Degusta tienes " + discount + "% OFF";
            origen_llamado = "popup_descuento_foodie";
            lottie_resource = "lottie_anim/calling_foodie.json";
            sin_descuento = false;
        } else if(discount <= 0 ){
            // sin descuento
            origen_llamado = "popup_sin_descuento";
            lottie_resource = "lottie_anim/calling_booking.json";

        } else{
            // con descuento
            txt_principal = "Recuerda que si reservas con Degusta tienes " + discount + "% OFF";
            origen_llamado = "popup_con_descuento";
            lottie_resource = "lottie_anim/calling_booking_discount.json";
            sin_descuento = false;
        }

        // In the no-discount case txt_principal is "", and main_text is hidden just below.
        main_text.setText(Html.fromHtml(txt_principal));
        second_text.setText(Html.fromHtml("¡Ahorra tiempo!<br>" +
                "Reserva rápido y fácil.<br>" +
                "Confirmación inmediata."));

        // Without a discount only the secondary text shows, in black; with one it shows in gray
        // under the discount line.
        if(sin_descuento){
            second_text.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
            main_text.setVisibility(View.GONE);
        } else{
            main_text.setVisibility(View.VISIBLE);
            second_text.setTextColor(ContextCompat.getColor(mActivity, R.color.text_gray2));
        }

        // The path is an asset path chosen by the branch above.
        la_reserva.setAnimation(lottie_resource);

        btn_llamar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both handlers act only when UtilsDegusta.isFirstClick returns true.
                if(UtilsDegusta.isFirstClick()) {
                    UtilsDegusta.make_dial(mActivity, main_phone_number);
                    // Dialing comes first. Tracking then runs on its own thread and keeps using
                    // mActivity after the dialog is dismissed.
                    track_llamado();
                    dismissAllowingStateLoss();
                }
            }
        });

        btn_reservar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UtilsDegusta.isFirstClick()) {
                    // origen_llamado goes to the reservation intent, so the booking screen gets
                    // the same variant label the analytics events use.
                    Intent i = UtilsDegusta.getIntentReservation(mActivity, id_restaurant, name_rest, plan, restaurant, origen_llamado);
                    mActivity.startActivity(i);
                    dismissAllowingStateLoss();
                }

            }
        });

        // This must stay after the branch above; called earlier, the event's tipo_popup would be
        // null.
        screen_popup_llamado();

        return main_view;
    }
}
