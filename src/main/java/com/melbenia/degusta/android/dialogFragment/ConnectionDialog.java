/*
 * Shows a dialog with the fixed text "Sin conexión a internet", using the offline layout and no
 * title bar.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;

public class ConnectionDialog extends DialogFragment {


    private TextView tw_dialog_message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //noinspection ConstantConditions
      final View v = inflater.inflate(R.layout.dialogfragment_offline, container);

        tw_dialog_message = (TextView)v.findViewById(R.id.dialog_message);
        // The message is set in code, so any text in the layout's dialog_message view is replaced.
        String mensaje="Sin conexión a internet";
        tw_dialog_message.setText(mensaje);

        // This only works before DialogFragment sets the dialog content, which happens after
        // onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        return v;

    }

}
