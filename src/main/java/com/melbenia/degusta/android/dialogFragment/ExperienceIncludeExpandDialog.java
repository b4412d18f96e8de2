/*
 * Shows a full-screen dialog listing what an experience includes, one row per entry with a title,
 * a description and an optional icon. The experience arrives as JSON under "json_experience" in
 * the arguments and is parsed with Gson in onCreate. onCreateView then builds the rows from the
 * include array of the first extra info entry. A toolbar carries a black-tinted back icon that
 * closes the dialog, and onStart stretches the window over the whole screen.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.model.Experience;
import com.melbenia.degusta.android.model.ExperienceExtraInfo;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

public class ExperienceIncludeExpandDialog extends DialogFragment {
    Experience experience;
    View main_view;
    DegustaBaseActivity mActivity;

    public ExperienceIncludeExpandDialog() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOGFULL);
        setHasOptionsMenu(true);
        mActivity = (DegustaBaseActivity) getActivity();

        if(getArguments() != null){
            Gson gson = new Gson();
            String json_experience = getArguments().getString("json_experience", null);

            // A missing or empty JSON string closes the dialog and leaves experience null.
            // onCreateView then skips the rows and shows only the toolbar and title.
            if(json_experience == null || json_experience.isEmpty()){
                dismissAllowingStateLoss();
            }
            else{
                experience = gson.fromJson(json_experience, Experience.class);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        main_view = inflater.inflate(R.layout.dialog_fragment_experience_include, container);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        crear_toolbar(main_view);
        set_title(main_view, "Qué Incluye");

        // Only the first extra info entry is read, and rows are built only when its include array
        // has at least one element.
        if(experience != null && experience.getExtra_info()[0].getInclude().length > 0){
            LinearLayout ll_includes = (LinearLayout) main_view.findViewById(R.id.ll_includes);
            // Views the layout already placed in the container are removed, so it holds only the
            // generated rows.
            ll_includes.removeAllViews();

            for (ExperienceExtraInfo.ExperienceInclude include : experience.getExtra_info()[0].getInclude()){
                // Inflating with the container as parent but without attaching gives the row the
                // container's layout params. The row is then attached explicitly by addView below.
                View include_view = inflater.inflate(R.layout.layout_row_include_experience_expand, ll_includes, false);
                TextView tw_include_title = (TextView) include_view.findViewById(R.id.tw_include_title);
                TextView tw_include_description = (TextView) include_view.findViewById(R.id.tw_include_description);
                ImageView iw_icon = (ImageView) include_view.findViewById(R.id.iw_include_icon);

                tw_include_title.setText(include.getTitle());
                tw_include_description.setText(include.getDescription());
                // Picasso loads an icon only for a non-empty URL string; otherwise the image view
                // keeps whatever the row layout defines.
                if(!include.getIcon().isEmpty())
                    Picasso.get().load(include.getIcon()).into(iw_icon);

                ll_includes.addView(include_view);
            }
        }

        return main_view;
    }

    public void set_title(View view, String title){
        TextView tw_title = (TextView) view.findViewById(R.id.toolbar_title_dialog);
        tw_title.setText(title);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null)
            return;

        // The full-screen size is applied in onStart, once the dialog window exists, so the window
        // fills the screen whatever size the style would give it.
        Dialog dialog = getDialog();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    public void crear_toolbar(View view){
        try {
            Toolbar toolbar = view.findViewById(R.id.toolbar_degusta_dialog);
            toolbar.setVisibility(View.VISIBLE);

            // The back icon is loaded through ContextCompat and tinted black with SRC_ATOP, which
            // keeps its shape but paints every opaque pixel that color. If the drawable cannot be
            // loaded, the toolbar gets no navigation icon, but the click listener is still set.
            Drawable back_btn_icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_back);
            if (back_btn_icon != null) {
                back_btn_icon.setColorFilter(ContextCompat.getColor(mActivity, R.color.black), PorterDuff.Mode.SRC_ATOP);
                toolbar.setNavigationIcon(back_btn_icon);
            }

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
