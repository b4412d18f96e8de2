/*
 * Shows the first step of account deletion: a titleless dialog with a cancel button that just
 * closes it and a yes button that opens BorrarCuentaTwoDialog and then closes itself.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.melbenia.degusta.android.R;

public class BorrarCuentaOneDialog extends DialogFragment
{
    View main_view;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        main_view = inflater.inflate(R.layout.dialog_fragment_borrar_cuenta_1, container);
        // The title feature has to be requested before the dialog's content is set, which is why
        // this comes right after inflating.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Button btn_cancelar = (Button) main_view.findViewById(R.id.btn_cancelar);
        Button btn_si = (Button) main_view.findViewById(R.id.btn_si);
        btn_cancelar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissAllowingStateLoss();
            }
        });
        btn_si.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The next dialog is added through the activity's fragment manager, not this
                // fragment's, so it stays after this dialog is dismissed. Committing with state
                // loss allowed keeps the click from throwing after state has been saved, but the
                // transaction may then be lost on restore.
                BorrarCuentaTwoDialog fragment = new BorrarCuentaTwoDialog();
                FragmentTransaction fragTransaction = getActivity().getSupportFragmentManager()
                        .beginTransaction();
                fragTransaction.add(fragment, "dialog_borrar_cuenta_two");
                fragTransaction.commitAllowingStateLoss();
                dismissAllowingStateLoss();
            }
        });
        return main_view;
    }
}
