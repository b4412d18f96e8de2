/*
 * Dialog with two radio buttons for choosing sex, one of which is pre-checked from the "sex"
 * argument. onCreateView reads the arguments and hands off to event_radio_buttons. That method
 * checks the matching button, looks up the fragment named by "prev_dialog_tag" and wires both
 * buttons. Each button writes its label into tw_form_reg_sex when that field is set, then
 * dismisses.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.ReservaTwoActivity;

public class SexChooseDialog extends DialogFragment {

    View main_view;
    String actual_sex;
    TextView tw_form_reg_sex;
    String prev_dialog_tag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        main_view = inflater.inflate(R.layout.dialog_fragment_elegir_sex, container);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //RECIBE EL SEXO ACTUAL Y EL TAG DEL DIALOG ANTERIOR
        actual_sex = getArguments().getString("sex");
        prev_dialog_tag = getArguments().getString("prev_dialog_tag");

        event_radio_buttons();

        return main_view;

    }

    public void event_radio_buttons() {
        RadioButton sex_m = (RadioButton) main_view.findViewById(R.id.sex_m);
        RadioButton sex_f = (RadioButton) main_view.findViewById(R.id.sex_f);

        // Only "Hombre", in any letter case, checks the male button; every other value, including
        // an empty string, checks the female one.
        if (actual_sex.equalsIgnoreCase("Hombre")) {
            sex_m.setChecked(true);
        } else {
            sex_f.setChecked(true);
        }

        DialogFragment prev_dialog = null;
        if (prev_dialog_tag != null) {
            // Looked up by tag in the activity's support fragment manager; the cast requires the
            // fragment found under that tag to be a DialogFragment.
            prev_dialog = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(prev_dialog_tag);
        }

        tw_form_reg_sex = null;
        if(prev_dialog != null){
            prev_dialog.getView();
        }
        final boolean isActivity = getActivity() instanceof ReservaTwoActivity;

        sex_m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tw_form_reg_sex != null){
                    tw_form_reg_sex.setText(R.string.gender_m);
                }
                dismiss();
            }
        });

        sex_f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tw_form_reg_sex != null){
                    tw_form_reg_sex.setText(R.string.gender_f);
                }
                dismiss();
            }
        });
    }
}
