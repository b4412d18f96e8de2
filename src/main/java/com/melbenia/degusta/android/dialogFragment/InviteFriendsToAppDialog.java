/*
 * Shows a full-screen prompt that cannot be cancelled and invites the user to share the app. When
 * it is created, a worker thread records an analytics screen event if a city session exists. Its
 * three buttons work as follows: invite opens InviteFriendsAppActivity and, on Android 6.0 and
 * later, first asks for contacts permission; "don't" marks the popup as seen in SessionCommonPref
 * and closes; "later" just closes. onStart stretches the window and sets a slide-up animation, and
 * onDetach animates the host's main view back to its resting vertical position.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.InviteFriendsAppActivity;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class InviteFriendsToAppDialog extends DialogFragment {

    DegustaBaseActivity mActivity;
    Button btn_mas_tarde;
    SessionCommonPref sessionCommonPref;
    View btn_invite_friends;
    TextView tw_dont_doit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOGFULL);
        // The cast requires the host activity to be a DegustaBaseActivity, otherwise it throws
        // ClassCastException.
        mActivity = (DegustaBaseActivity) getActivity();
        // Back presses and outside touches do not close the dialog, so it can only be left through
        // its three buttons.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View main_view = inflater.inflate(R.layout.dialog_fragment_invite_fren_to_app, container);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        crearView(main_view);

        screen_invita_amigos();

        return main_view;

    }


    public void screen_invita_amigos() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // login_city runs on this worker thread first, and the event is sent only if it
                // leaves a logged-in city session. Numeric ids are turned into strings by
                // concatenating them with "".
                mActivity.login_city();

                if (mActivity.getSessionCiudad().isLoggedIn()) {

                    Analytics.with(mActivity)
                            .screen("","Invita amigos a degusta",
                                    new Properties().putValue("ciudad", mActivity.getSessionCiudad().getCiudadInstance().getName())
                                            .putValue("ciudad_id_ext", "" + mActivity.getSessionCiudad().getCiudadInstance().getId())
                                            .putValue("ciudad_id_int", "" + mActivity.getSessionCiudad().getCiudadInstance().getId_city_int())
                                            .putValue("pais", mActivity.getSessionCiudad().getPaisInstance().getName())
                                            .putValue("pais_id", "" + mActivity.getSessionCiudad().getPaisInstance().getId()));
                }

            }
        }).start();

    }

    public void crearView(View main_view){

        // Created before the listeners are set, because the "don't" handler writes through it.
        sessionCommonPref = new SessionCommonPref(mActivity.getApplicationContext());

        btn_mas_tarde = (Button) main_view.findViewById(R.id.btn_mas_tarde);
        btn_invite_friends = main_view.findViewById(R.id.btn_invite_friends);
        tw_dont_doit = (TextView)main_view.findViewById(R.id.tw_dont_doit);

        btn_invite_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(UtilsDegusta.isFirstClick()) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From API 23 on, contacts access is a runtime permission. If it is
                        // missing, the request goes out with code 10 and the dialog stays open
                        // without navigating.
                        if (ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                            go_to_invite_activity();
                        } else {
                            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_CONTACTS}, 10);
                        }
                    } else {
                        // Below API 23, permissions are granted at install, so the handler goes
                        // straight to the invite screen.
                        go_to_invite_activity();
                    }

                }

            }
        });

        tw_dont_doit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UtilsDegusta.isFirstClick()) {
                    if (sessionCommonPref != null) {
                        // This is the only path that records that the popup was seen;
                        // btn_mas_tarde closes without writing anything.
                        sessionCommonPref.set_vio_share_app_popup();
                    }
                    InviteFriendsToAppDialog.this.dismissAllowingStateLoss();
                }
            }
        });

        btn_mas_tarde.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(UtilsDegusta.isFirstClick()) {
                    InviteFriendsToAppDialog.this.dismissAllowingStateLoss();
                }

            }
        });
    }

    /**
     * Starts the invite screen and then dismisses, allowing state loss because the new activity
     * may already have caused the host to save its state.
     */
    public void go_to_invite_activity(){
        Intent intent_invite_activity = new Intent(mActivity, InviteFriendsAppActivity.class);
        mActivity.startActivity(intent_invite_activity);
        InviteFriendsToAppDialog.this.dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is not being shown as a dialog, and then there
        // is no window to size.
        if (getDialog() == null) {
            return;
        }
        Dialog dialog = getDialog();
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.MATCH_PARENT;
        // Sizing is done in onStart, once the window exists, and it overrides the wrap-content
        // size the dialog window would otherwise use.
        dialog.getWindow().setLayout(width, height);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_slide_up);

    }

    @Override
    public void onDetach() {
        // Resets the host's R.id.main view to translationY 0 over 400 ms. This runs before
        // super.onDetach while getActivity still returns the host. The listener callbacks only
        // delegate to super.
        getActivity().findViewById(R.id.main)
                .animate().translationY(0)
                .setDuration(400)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }
                });
        super.onDetach();
    }

}
