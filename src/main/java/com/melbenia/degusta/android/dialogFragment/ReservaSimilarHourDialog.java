/*
 * Shows an existing reservation that clashes with a new one, built from the "json_error" argument
 * parsed into ErrorModelRsvSimilarHour. The "need_edit" flag picks the wording: true offers to
 * update a reservation for the same day at the same restaurant, and false offers to cancel one at
 * a similar time and make a new one. The restaurant, area, diners, date, hour, guest name and an
 * optional discount or benefit badge all come from the error's extra data. The yes and no buttons
 * call the callbacks set through setOnYes and setOnNo, and a tap outside the content closes the
 * dialog.
 */
package com.melbenia.degusta.android.dialogFragment;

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

import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.model.ErrorModelRsvSimilarHour;
import com.google.gson.Gson;

public class ReservaSimilarHourDialog extends DialogFragment {

    Gson gson = new Gson();

    /**
     * The listeners are plain fields, not arguments, so after the fragment is recreated they are
     * null and the buttons only close the dialog.
     */
    OnYes onYes;
    OnNo onNo;

    ErrorModelRsvSimilarHour errorReserva;

    DegustaBaseActivity mActivity;

    /**
     * Chooses between the update wording and the cancel-and-recreate wording in onCreateView.
     */
    boolean need_edit = false;

    public interface OnYes {
        void onYes();
    }

    public void setOnYes(OnYes onYes) {
        this.onYes = onYes;
    }

    public interface OnNo {
        void onNo();
    }

    public void setOnNo(OnNo onNo) {
        this.onNo = onNo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOGFULL);
        setHasOptionsMenu(false);

        if(getArguments() != null) {
            String json_error = getArguments().getString("json_error");

            errorReserva = gson.fromJson(json_error, ErrorModelRsvSimilarHour.class);

            need_edit = getArguments().getBoolean("need_edit", false);
        }else{
            // With no arguments there is nothing to show, so the dialog asks to be dismissed
            // straight away.
            dismissAllowingStateLoss();
        }

        mActivity = (DegustaBaseActivity) getActivity();
    }

    View main_view, main_content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        main_view = inflater.inflate(R.layout.dialog_fragment_reserva_similar_hour, container);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The transparent window background leaves only the inflated layout visible, so
        // main_view's area around the content can serve as the close target.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        main_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        main_content = main_view.findViewById(R.id.main_content);

        TextView tw_title_rest_reservar = (TextView) main_view.findViewById(R.id.tw_title_rest_reservar);
        TextView tw_fecha = (TextView) main_view.findViewById(R.id.tw_fecha);
        TextView tw_hora = (TextView) main_view.findViewById(R.id.tw_hora);

        TextView tw_personas = (TextView) main_view.findViewById(R.id.tw_personas);

        TextView tw_discount_benefit = (TextView) main_view.findViewById(R.id.tw_discount_benefit);
        TextView tw_zona = (TextView) main_view.findViewById(R.id.tw_zona);

        TextView tw_user_name = (TextView) main_view.findViewById(R.id.tw_user_name);

        Button si = (Button) main_view.findViewById(R.id.btn_si);
        Button no = (Button) main_view.findViewById(R.id.btn_no);

        TextView tw_popup_title = (TextView) main_view.findViewById(R.id.tw_popup_title);
        TextView tw_question_action = (TextView) main_view.findViewById(R.id.tw_question_action);

        // setOnClickListener, even with null, makes main_content clickable. Taps inside the
        // content are therefore consumed here and never reach main_view's dismiss listener.
        main_content.setOnClickListener(null);

        if (need_edit){
            tw_popup_title.setText("¡Atención, ya tienes una reserva para ese día en este restaurante!");
            tw_question_action.setText("¿Deseas actualizar esta reserva?");
        }else{
            tw_popup_title.setText("¡Atención, ya tienes una reserva en un horario similar!");
            tw_question_action.setText("¿Deseas cancelar esta reserva y crear una nueva?");
        }

        tw_title_rest_reservar.setText(errorReserva.getExtra_data().getRestaurant_name());

        tw_zona.setText(errorReserva.getExtra_data().getNeighborhood());

        // The diner count is joined with a fixed suffix; for example, 4 diners shows "4 personas".
        tw_personas.setText(errorReserva.getExtra_data().getDiners()+" personas");
        tw_fecha.setText(errorReserva.getExtra_data().getUsual_date());
        tw_hora.setText(errorReserva.getExtra_data().getUsual_hour());

        tw_user_name.setText(Html.fromHtml("Reserva a nombre de <b>"+errorReserva.getExtra_data().getFirst_name() + " " + errorReserva.getExtra_data().getLast_name()+"</b>"));

        // The badge appears only when the discount or the benefit is positive. When both are
        // positive, the discount branch below wins.
        if (errorReserva.getExtra_data().getDiscount() > 0 || errorReserva.getExtra_data().getBenefit() > 0){
            String color = errorReserva.getExtra_data().getDiscount_color();
            // Black is the fallback. An empty color string skips parsing, and a string that
            // Color.parseColor rejects is logged and leaves black in place.
            int color_code = Color.parseColor("#000000");

            if (!color.isEmpty()){
                try{
                    color_code = Color.parseColor(color);
                }catch (IllegalArgumentException e){
                    e.printStackTrace();
                }
            }

            if (errorReserva.getExtra_data().getDiscount() > 0){
                // For example, a discount of 20 shows "20% OFF " followed by the discount title.
                tw_discount_benefit.setText(errorReserva.getExtra_data().getDiscount()+"% OFF "+errorReserva.getExtra_data().getDiscount_title());
                tw_discount_benefit.setBackgroundColor(color_code);
                tw_discount_benefit.setVisibility(View.VISIBLE);
            }else if (errorReserva.getExtra_data().getBenefit() > 0){

                if (errorReserva.getExtra_data().getDiscount_type().equalsIgnoreCase("connect_miles")){
                    // 25 extra points per diner
                    int puntos = 25 * errorReserva.getExtra_data().getDiners();
                    // getBenefit() and puntos are both ints and come first in the expression, so
                    // they are added as numbers before any text is joined. For example, a benefit
                    // of 100 with 4 diners gives 100 + 100 = 200, shown as "200 " followed by the
                    // benefit name and the discount title.
                    tw_discount_benefit.setText(errorReserva.getExtra_data().getBenefit() + puntos + " "+errorReserva.getExtra_data().getBenefit_name() + " "+errorReserva.getExtra_data().getDiscount_title());
                }else if(errorReserva.getExtra_data().getDiscount_type().equalsIgnoreCase("degusta_2x1")){
                    // The 2x1 type shows only the formatted benefit, in upper case, without the
                    // discount title.
                    tw_discount_benefit.setText(errorReserva.getExtra_data().getBenefit_formatted().toUpperCase());
                }else{
                    tw_discount_benefit.setText(errorReserva.getExtra_data().getBenefit_formatted()+" "+errorReserva.getExtra_data().getDiscount_title());
                }
                tw_discount_benefit.setBackgroundColor(color_code);
                tw_discount_benefit.setVisibility(View.VISIBLE);
            }else{
                tw_discount_benefit.setVisibility(View.GONE);
            }
        }else{
            tw_discount_benefit.setVisibility(View.GONE);
        }

        // When a callback is set, neither button dismisses the dialog; the callback must do it.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onNo != null)
                    onNo.onNo();
                else
                    dismissAllowingStateLoss();
            }
        });

        si.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onYes != null)
                    onYes.onYes();
                else
                    dismissAllowingStateLoss();
            }
        });

        return main_view;
    }
}
