/*
 * Asks the user to confirm a phone call to a restaurant. The dialog shows the number taken from
 * the arguments, and "Llamar" records an analytics event and then places the call through
 * UtilsDegusta.make_call. Arguments are read once, when the dialog is built: missing strings
 * become empty text and a missing or non-positive id becomes 0.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class LlamarDialog extends DialogFragment {

    DegustaBaseActivity mActivity;

    String phone;
    String name_rest;
    String plan;
    int id_restaurant;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        mActivity = (DegustaBaseActivity) getActivity();

        // For example, with no arguments phone, name_rest and plan are all "", so the message is
        // blank and the call is attempted with an empty number.
        phone = getArguments() != null && getArguments().getString("phone") != null ? getArguments().getString("phone") : "";
        name_rest = getArguments() != null && getArguments().getString("name_rest") != null ? getArguments().getString("name_rest") : "";
        plan = getArguments() != null && getArguments().getString("plan") != null ? getArguments().getString("plan") : "";
        // getInt returns 0 for a missing key, so a missing id and a non-positive one both end up
        // as 0.
        id_restaurant = getArguments() != null && getArguments().getInt("id_rest") > 0 ? getArguments().getInt("id_rest") : 0;

        builder.setMessage(phone).setPositiveButton("Llamar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Tracking only starts a thread and returns at once, so the call is placed right
                // away and the event is sent concurrently.
                track_llamado();
                UtilsDegusta.make_call(getActivity(), phone);
                dialog.dismiss();
            }
        }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Sends the "Restaurante Llamado" event on a new thread, and only when the city session is
     * logged in. One property key is built from the lowercased country name plus "_id_rest", so a
     * country named "Peru" yields "peru_id_rest" holding the restaurant id.
     */
    public void track_llamado(){

        if(mActivity!=null){

            new Thread(new Runnable() {
                @Override
                public void run() {

                    if(mActivity!=null){

                        // login_city() runs on the background thread before the logged-in check,
                        // so the session state is read right after it.
                        mActivity.login_city();
                        if (mActivity.getSessionCiudad().isLoggedIn()) {
                            Analytics.with(mActivity).track("Restaurante Llamado", new Properties()
                                    .putValue("ciudad", mActivity.getSessionCiudad().getCiudadInstance().getName())
                                    .putValue("ciudad_id_ext", "" + mActivity.getSessionCiudad().getCiudadInstance().getId())
                                    .putValue("ciudad_id_int", "" + mActivity.getSessionCiudad().getCiudadInstance().getId_city_int())
                                    .putValue("nombre_restaurante", name_rest)
                                    .putValue("pais", mActivity.getSessionCiudad().getPaisInstance().getName())
                                    .putValue("pais_id", "" + mActivity.getSessionCiudad().getPaisInstance().getId())
                                    .putValue("id_rest", "" + id_restaurant)
                                    .putValue(mActivity.getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", "" + id_restaurant)
                                    .putValue("plan", plan));
                        }
                    }

                }
            }).start();
        }
    }
}
