/*
 * Shows a bottom dialog about Foodie membership for reservations and picks one of three layouts
 * from the session state. A logged-in user whose foodie value is above zero gets the member
 * layout. Any other logged-in user gets a progress layout with their level and the points left to
 * reach 250. Everyone else gets a sign-up layout whose buttons replace this dialog with
 * RegistrateDialog or IniciaSesionDialog, passing "degusta.reserva" under "login.action". onStart
 * sizes the window to full width and 200 dp high, at the bottom, with a slide-up animation.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;

public class ReservaFoodieDialog extends DialogFragment {

    DegustaBaseActivity mActivity;
    SessionManager sessiongDg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOGFULL_RESERVA);

        // The host activity must be a DegustaBaseActivity or this cast throws. init_session runs
        // first so that getSessionDg has a session to return.
        mActivity = (DegustaBaseActivity) getActivity();
        mActivity.init_session();
        sessiongDg = mActivity.getSessionDg();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        // The && chain short-circuits, so the foodie value is read only when a session exists and
        // is logged in.
        if (sessiongDg != null && sessiongDg.isLoggedIn() && sessiongDg.getUserInstance().getUser_data().getFoodie() > 0){
            view = inflater.inflate(R.layout.dialogfragment_soyfoodie_reserva, container);
        }else{
            if (sessiongDg != null && sessiongDg.isLoggedIn()){
                view = inflater.inflate(R.layout.dialogfragment_foodie_reserva, container);

                TextView tw_description = (TextView) view.findViewById(R.id.tw_description);

                // The points still needed are 250 minus the user's points; for example, 180 points
                // shows 70.
                if (sessiongDg.getUserInstance().getUser_data() != null)
                    tw_description.setText(Html.fromHtml("Eres <font color='#1d528f'><b>"+sessiongDg.getUserInstance().getUser_data().getLevel_name_show()+"</b></font> y te faltan <font color='#ff4e4e'><b>"+(250-sessiongDg.getUserInstance().getUser_data().getPoints())+"</b></font> puntos para ser <font color='#1d528f'><b>Miembro Foodie</b></font>"));
            }else{
                view = inflater.inflate(R.layout.dialogfragment_nofoodie_reserva, container);

                Button btn_reg = (Button) view.findViewById(R.id.btn_registrate);
                TextView btn_link_has_acc = (TextView) view.findViewById(R.id.tw_has_acc);
                TextView tw_description = (TextView) view.findViewById(R.id.tw_description);

                btn_reg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (UtilsDegusta.isFirstClick()){

                            Bundle params = new Bundle();

                            DialogFragment newFragment = new RegistrateDialog();

                            params.putString("login.action","degusta.reserva");
                            newFragment.setArguments(params);

                            // The new dialog is added through the activity's fragment manager
                            // under its own tag before this one is dismissed, with state loss
                            // allowed at both steps.
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(newFragment, "dialog_registrate")
                                    .commitAllowingStateLoss();

                            dismissAllowingStateLoss();
                        }
                    }
                });

                btn_link_has_acc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (UtilsDegusta.isFirstClick()){

                            Bundle params = new Bundle();
                            DialogFragment newFragment = new IniciaSesionDialog();

                            params.putString("login.action","degusta.reserva");
                            newFragment.setArguments(params);

                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(newFragment, "dialog_inicia_session")
                                    .commitAllowingStateLoss();

                            dismissAllowingStateLoss();
                        }
                    }
                });

                tw_description.setText(Html.fromHtml("Obtén <font color='#ff4e4e'><b>250</b></font> puntos para convertirte en <font color='#1d528f'><b>Miembro Foodie</b></font> y disfrutar de descuentos exclusivos"));
            }
        }

        // Each of the three layouts needs a view with id btn_hide_popup, because the lookup result
        // is used without a null check.
        view.findViewById(R.id.btn_hide_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        // The title feature must be removed before the window gets its content, so this happens
        // during view creation rather than in onStart.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is not shown as a dialog, and then there is no
        // window to size.
        if (getDialog() == null)
            return;

        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(true);

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // 200 dp is converted to pixels for the current screen density, because Window.setLayout
        // takes pixels.
        int height = (int) UtilsDegusta.convertDpToPixel(200, getActivity());

        dialog.getWindow().setLayout(width, height);
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER);

        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_slide_up);
    }
}
