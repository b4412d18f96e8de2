/*
 * Builds a two-item list whose tapped index picks the navigation app. Each choice builds an
 * ACTION_VIEW intent for the coordinates in the arguments and starts it, showing a message when no
 * app can handle it.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.lib.UtilsDegusta;

/**
 * "Cómo llegar": lets the user choose Waze or Google Maps to navigate to the "lat", "lon"
 * arguments. Opened when Waze is installed.
 */
public class LlegarConDialog extends DialogFragment {

    public static final String TAG = "dialog_llegar_con";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments give 0, so navigation would target 0,0.
        final double lat = getArguments() != null ? getArguments().getDouble("lat", 0) : 0;
        final double lon = getArguments() != null ? getArguments().getDouble("lon", 0) : 0;

        String[] options = {"Waze", "Google Maps"};
        return new AlertDialog.Builder(requireActivity())
                .setTitle("Llegar con")
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        // which follows the options order: 0 is Waze and anything else is Google
                        // Maps.
                        if (which == 0) {
                            // Double.toString always uses a dot, so -12.05 and -77.04 become
                            // "ll=-12.05,-77.04" on any locale.
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("waze://?ll=" + lat + "," + lon + "&navigate=yes"));
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + lat + "," + lon));
                            // The package restriction means a device without Google Maps throws
                            // ActivityNotFoundException and no chooser is shown.
                            intent.setPackage("com.google.android.apps.maps");
                        }
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            UtilsDegusta.show_accept_msg(getActivity(), "Debe tener Waze o Google Maps para realizar esta función.");
                        }
                    }
                })
                .create();
    }
}
