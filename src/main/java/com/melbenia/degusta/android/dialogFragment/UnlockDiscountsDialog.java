/*
 * Promotion dialog that shows how far the user is from the next membership level and links to the
 * points screen. It is built from the "popup_type" argument. onCreate re-inits the activity
 * session and keeps its SessionManager. onCreateView chooses the title, subtitle, Lottie animation
 * and button background for the type, and fills a progress bar from the user's level data. It then
 * shows at most one of the two points rows. The button opens PointSystemActivity and the close
 * icon dismisses.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.PointSystemActivity;
import com.melbenia.degusta.android.lib.SessionManager;

@SuppressWarnings({"ALL", "deprecation", "MissingPermission", "ConstantConditions"})
public class UnlockDiscountsDialog extends DialogFragment {

    DegustaBaseActivity mActivity;
    SessionManager sessiongDg;
    // Stays "" when there are no arguments. That value takes the switch's default branch with the
    // foodie texts, but the visibility check below hides both points rows for it.
    String popup_type = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //ESTILO DEL DIALOGFRAGMENT
        setStyle(STYLE_NORMAL, R.style.MY_DIALOGFULL_RESERVA);

        //ACTIVITY
        mActivity = (DegustaBaseActivity) getActivity();

        //USER SESSION
        mActivity.init_session();
        sessiongDg = mActivity.getSessionDg();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.dialogfragment_unlock_discount, container);

        //ELEMENTS FROM LAYOUT XML
        ImageView iw_close = (ImageView) mainView.findViewById(R.id.iw_close);
        TextView tw_title = (TextView) mainView.findViewById(R.id.tw_title);
        TextView tw_subtitle = (TextView) mainView.findViewById(R.id.tw_subtitle);
        LottieAnimationView la_anim = (LottieAnimationView) mainView.findViewById(R.id.la_anim);
        Button btn_win_points = (Button) mainView.findViewById(R.id.btn_win_points);

        //CAPA QUE DIBUJA LOS PUNTOS QUE TE FALTAN
        LinearLayout ll_points_foodie = (LinearLayout) mainView.findViewById(R.id.ll_points_foodie);
        LinearLayout ll_points_degustador = (LinearLayout) mainView.findViewById(R.id.ll_points_degustador);

        RoundCornerProgressBar round_progress_bar_d = (RoundCornerProgressBar) mainView.findViewById(R.id.round_progress_bar_d);
        RoundCornerProgressBar round_progress_bar = (RoundCornerProgressBar) mainView.findViewById(R.id.round_progress_bar);


        //PARAMETER
        if (getArguments() != null) {
            //DEFAULT ES FOODIE POINTS
            popup_type = getArguments().getString("popup_type", "foodie_points");
        }

        //EVENT BOTON CERRAR DIALOG
        iw_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        // LOGICA DEL POPUP

        //TITULO
        String title = "";

        //SUBTITLE
        String subtitle = "";

        //ANIMATION
        String animation = "lottie_anim/unlock_discounts_degustador.json";

        //POINTS
        int qty_points_send = 0;

        //BACKGROUND DEL BOTON GANAR PUNTOS
        int ref_res_btn_background = R.drawable.btn_summer_red;


        //EVALUANDO EL TIPO DE POPUP A MANEJAR (CUALQUIER OTRO TIPO SE TRATA COMO FOODIE POINTS)
        switch (popup_type) {
            case "foodie_points":
            // Any unknown type, and the empty default, shares the foodie_points branch.
            default:

                if (sessiongDg.isLoggedIn() && sessiongDg.getUserInstance() != null && sessiongDg.getUserInstance().getUser_data() != null) {

                    // The bar spans four levels, and progress is (level − 1) plus the level
                    // percentage over 100; for example, level 2 at 40% gives 1.4 of 4.
                    round_progress_bar.setMax(4);

                    // Points left to reach 250; for example, 200 points gives 50 ("faltan 50
                    // puntos"), and 249 gives 1 ("falta 1 punto").
                    qty_points_send = 250 - mActivity.getSessionDg().getUserInstance().getUser_data().getPoints();

                    round_progress_bar.setProgress((float) ((sessiongDg.getUserInstance().getUser_data().getLevel() - 1) + (sessiongDg.getUserInstance().getUser_data().getCurrent_level_progress() / 100.0)));
                }


                title = "Solo te " + (qty_points_send > 1 ? "faltan" : "falta") + " <b>" + qty_points_send + " " + (qty_points_send > 1 ? "puntos" : "punto") + "</b> para convertirte en <b>Miembro Foodie</b>";
                subtitle = "y disfrutar <font color=#2a7de1><b>Descuentos Exclusivos</b></font>";
                animation = "lottie_anim/unlock_discounts_foodie.json";
                ref_res_btn_background = R.drawable.selector_btn_skyblue2_round;
                break;

            case "degustador_message":

                title = "<b>¿Sabías que todavía puedes desbloquear nuevos descuentos?</b>";
                subtitle = "<b>Conviértete en <font color=#ff605c><b>Degustador</b></font> y disfruta de nuevos <font color=#ff605c><b>Descuentos Exclusivos</b></font></b>";
                animation = "lottie_anim/unlock_discounts_degustador.json";
                ref_res_btn_background = R.drawable.btn_summer_red;

                break;

            case "degustador_points":

                if (sessiongDg.isLoggedIn() && sessiongDg.getUserInstance() != null && sessiongDg.getUserInstance().getUser_data() != null) {

                    // Same formula on an eight-level bar; for example, level 5 at 75% gives 4.75
                    // of 8.
                    round_progress_bar_d.setMax(8);

                    // Points left to reach 2000; for example, 1500 points gives 500.
                    qty_points_send = 2000 - mActivity.getSessionDg().getUserInstance().getUser_data().getPoints();

                    round_progress_bar_d.setProgress((float) ((sessiongDg.getUserInstance().getUser_data().getLevel() - 1) + (sessiongDg.getUserInstance().getUser_data().getCurrent_level_progress() / 100.0)));
                }

                title = "Solo te " + (qty_points_send > 1 ? "faltan" : "falta") + " <b>" + qty_points_send + " " + (qty_points_send > 1 ? "puntos" : "punto") + "</b> para convertirte en <b>Degustador</b>";
                subtitle = "y disfrutar de nuevos <font color=#ff605c><b>Descuentos Exclusivos</b></font> para <font color=#ff605c><b>Degustadores</b></font>";
                animation = "lottie_anim/unlock_discounts_degustador.json";
                ref_res_btn_background = R.drawable.btn_summer_red;

                break;
        }


        //ANIMACION
        la_anim.setAnimation(animation);

        //SETEANDO TITULO EN EL TEXTVIEW
        tw_title.setText(Html.fromHtml(title));

        //SETEANDO SUBTITLE EN EL TEXTVIEW
        tw_subtitle.setText(Html.fromHtml(subtitle));

        //BOTON GANAR PUNTOS
        btn_win_points.setBackground(ContextCompat.getDrawable(mActivity, ref_res_btn_background));

        //REDIRIGIR A LA SCREEN POINTS SYSTEM
        btn_win_points.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ii = new Intent(mActivity, PointSystemActivity.class);
                mActivity.startActivity(ii);
            }
        });

        //EVALUAR SI SE MOSTRARA O NO EL TEXTVIEW PARA MOSTRAR LOS PUNTOS QUE LE FALTAN PARA LLEGAR AL NIVEL
        if (popup_type.equalsIgnoreCase("foodie_points")) {
            ll_points_foodie.setVisibility(View.VISIBLE);
            ll_points_degustador.setVisibility(View.GONE);
        } else if (popup_type.equalsIgnoreCase("degustador_points")) {
            ll_points_foodie.setVisibility(View.GONE);
            ll_points_degustador.setVisibility(View.VISIBLE);
        } else {
            ll_points_foodie.setVisibility(View.GONE);
            ll_points_degustador.setVisibility(View.GONE);
        }

        if (getDialog() != null && getDialog().getWindow() != null) {
            // Requested at the end of onCreateView, which still comes before the dialog's content
            // is set; the null checks skip it when the fragment is not shown as a dialog.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return mainView;
    }

    @Override
    public void onStart() {
        super.onStart();

        getDialog();
    }
}
