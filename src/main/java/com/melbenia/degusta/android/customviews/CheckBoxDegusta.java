/*
 * Loads a typeface from the app's assets into a check box, picked by a font name read from XML.
 * Each constructor passes its attributes, or null when the box is built in code, to init_font.
 * init_font reads the name and hands it to setFontName, which maps it to an asset path and applies
 * it.
 */
package com.melbenia.degusta.android.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.melbenia.degusta.android.R;

/**
 * Check box with the app's bundled fonts, chosen with app:fontName like RadioButtonDegusta.
 * OpenSans-Regular when no name or an unknown one is given.
 */
public class CheckBoxDegusta extends AppCompatCheckBox {

    public CheckBoxDegusta(Context context) {
        super(context);
        init_font(null);
    }

    public CheckBoxDegusta(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_font(attrs);
    }

    public CheckBoxDegusta(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_font(attrs);
    }

    private void init_font(AttributeSet attrs) {
        String fontName = null;
        if (attrs != null) {
            // Only R.attr.fontName is requested, so it sits at index 0 of the typed array.
            // recycle() must follow once the value is read, because TypedArray instances are
            // shared and reused.
            TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, new int[]{R.attr.fontName});
            fontName = styledAttributes.getString(0);
            styledAttributes.recycle();
        }
        setFontName(fontName);
    }

    private void setFontName(String fontName) {
        // The default stays when the name is null or matches no case, since the switch has no
        // default branch. Matching is exact and case-sensitive, so "Bold" or "italic" both keep
        // OpenSans-Regular.
        String asset = "fonts/OpenSans-Regular.ttf";
        if (fontName != null) {
            switch (fontName) {
                case "semibold":
                    asset = "fonts/OpenSans-Semibold.ttf";
                    break;
                case "bold":
                    asset = "fonts/OpenSans-Bold.ttf";
                    break;
                case "poppins_regular":
                    asset = "fonts/Poppins-Regular.ttf";
                    break;
                case "poppins_medium":
                    asset = "fonts/Poppins-Medium.ttf";
                    break;
                case "poppins_semibold":
                    asset = "fonts/Poppins-SemiBold.ttf";
                    break;
                case "poppins_bold":
                    asset = "fonts/Poppins-Bold.ttf";
                    break;
            }
        }
        // createFromAsset throws when the path is not found among the assets, so each path above
        // must match a bundled file name exactly.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), asset));
    }
}
