/*
 * Shows a full-screen dialog whose only content is a text passed in the arguments under the key
 * "sugerencias", below a toolbar with a title and a close button. onCreate reads the text, and
 * onCreateView inflates the layout, sets the title, builds the toolbar and fills the text view.
 * onStart then stretches the window over the whole screen with a slide-up animation.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;

public class ExpeOtrasSugerenciasDialog extends DialogFragment {
    String sugerencias;

    View main_view;
    DegustaBaseActivity mActivity;

    public ExpeOtrasSugerenciasDialog() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so that it is in place before the dialog itself is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOGFULL);
        setHasOptionsMenu(true);
        mActivity = (DegustaBaseActivity) getActivity();

        // With no arguments bundle the text stays null. With a bundle whose text is null or empty,
        // the dialog asks to close, and the state-loss variant avoids an exception if state is
        // already saved.
        if(getArguments() != null){
            sugerencias = getArguments().getString("sugerencias", null);
            if(sugerencias == null || sugerencias.isEmpty()){
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        main_view = inflater.inflate(R.layout.dialog_fragment_experiencia_sugerencias, container);
        // The window title has to be dropped before the dialog's content is set, which is why this
        // happens here and not in onStart.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        set_title(main_view, "Otras Sugerencias");
        crear_toolbar(main_view);

        TextView tw_sugerencias = (TextView) main_view.findViewById(R.id.tw_sugerencias);
        tw_sugerencias.setText(sugerencias);

        return main_view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null)
            return;

        Dialog dialog = getDialog();
        // Sizing is done in onStart, once the dialog window exists, so the window fills the screen
        // whatever size the style would give it.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_slide_up);
    }

    public void set_title(View view, String title){
        TextView tw_title = (TextView) view.findViewById(R.id.toolbar_title_dialog);
        tw_title.setText(title);
    }

    public void crear_toolbar(View view){
        // If the toolbar id belongs to a view of another type, the ClassCastException is only
        // logged and the dialog shows no close button.
        try {
            Toolbar toolbar = view.findViewById(R.id.toolbar_degusta_dialog);
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.close_popup_icon_black));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }catch(ClassCastException e){
            e.printStackTrace();
        }
    }
}
