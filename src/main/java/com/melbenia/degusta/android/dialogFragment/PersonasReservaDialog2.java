/*
 * Same party-size picker as PersonasReservaDialog, but it reports to ReservaOneActivity2. Buttons
 * run from the "min" argument to "max" inclusive, and a tap sends its number to
 * plus_people_dialog_callback and then dismisses. A host of any other type makes the cast in
 * onCreate throw.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.ReservaOneActivity2;

public class PersonasReservaDialog2 extends DialogFragment {

    ReservaOneActivity2 mActivity;
    int min, max;
    RadioGroup radioGroup;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (ReservaOneActivity2) getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialogfragment_personas_reserva, container);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // No arguments means no buttons are built.
        if(getArguments()!=null){
            // Both bounds default to 0. For example, min 1 and max 3 produce three buttons, and
            // min 5 with max 3 produces none.
            min = getArguments().getInt("min");
            max = getArguments().getInt("max");
            radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup_personas);
            for (int i = min; i<=max; i++){
                // Captured separately so each listener keeps the size it was built with.
                final int p_ref = i;
                // Inflated without attaching, since addView below puts it into the group.
                RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.layout_rb_people_reservas, radioGroup,false);
                radioButton.setText(i + " Personas");
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The host is checked for null before the callback. dismiss runs either
                        // way.
                        if(mActivity!=null) mActivity.plus_people_dialog_callback(p_ref);
                        dismiss();
                    }
                });
                radioGroup.addView(radioButton);
            }
        }
        return view;
    }

}
