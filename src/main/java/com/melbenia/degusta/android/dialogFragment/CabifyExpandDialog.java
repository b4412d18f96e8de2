/*
 * Shows a titleless promo dialog with a transparent window whose title states the promo code's
 * value, taken from the "bonus" argument. Its one button opens the ride app's store listing,
 * trying the store app first and the web store second, then closes the dialog.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.lib.UtilsDegusta;

import pl.droidsonroids.gif.GifImageView;

public class CabifyExpandDialog extends DialogFragment
{
    /**
     * Defaults to 0 when no arguments or no "bonus" key were given.
     */
    int bonus;
    DegustaBaseActivity mActivity;
    View main_view;

    GifImageView iw_gif;
    TextView tw_title_popup;
    Button btn_entendido;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = (DegustaBaseActivity) getActivity();
        // The host must be a DegustaBaseActivity; login_city is called on it each time the dialog
        // is created.
        mActivity.login_city();
        if (getArguments() != null)
        {
            bonus = getArguments().getInt("bonus", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        main_view = inflater.inflate(R.layout.dialog_fragment_cabify, container);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        iw_gif = (GifImageView) main_view.findViewById(R.id.iw_gif);
        tw_title_popup = (TextView) main_view.findViewById(R.id.tw_title_popup);
        btn_entendido = (Button) main_view.findViewById(R.id.btn_entendido);

        // The amount appears in bold red after a dollar sign, so a bonus of 5 reads "$5", and with
        // no argument it reads "$0".
        tw_title_popup.setText(Html.fromHtml("Usa el codigo DEGUSTA y obtén <strong><font " +
                "color='#ff0000'>$"+bonus+"</font></strong> para tu viaje."));

        btn_entendido.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The button does nothing unless UtilsDegusta.isFirstClick() returns true for this
                // click.
                if (UtilsDegusta.isFirstClick())
                {
                    Intent intent;
                    try
                    {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cabify.rider"));
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException anfe)
                    {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cabify.rider"));
                        startActivity(intent);
                    }
                    // The dialog closes after either path.
                    dismissAllowingStateLoss();
                }
            }
        });
        return main_view;
    }
}
