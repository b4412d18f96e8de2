/*
 * Radio button whose typeface is loaded from a font asset chosen by a short name. Each constructor
 * calls init_font with its XML attributes, or with null, and that method reads the name from index
 * 0 of the RadioButtonDegusta styleable. setFontName lets code switch fonts later using the same
 * names. A missing or unknown name falls back to OpenSans-Regular. Every call creates a new
 * Typeface from the assets.
 */
package com.melbenia.degusta.android.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.melbenia.degusta.android.R;

public class RadioButtonDegusta extends AppCompatRadioButton {
    public RadioButtonDegusta(Context context) {
        super(context);

        // No attributes are available here, so init_font applies the OpenSans-Regular fallback.
        init_font(null);
    }

    public RadioButtonDegusta(Context context, AttributeSet attrs) {
        super(context, attrs);

        init_font(attrs);
    }

    public RadioButtonDegusta(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init_font(attrs);
    }

    /**
     * Maps a name straight to its asset. Null and unmatched names both get OpenSans-Regular.
     */
    public void setFontName(String fontName) {
        if(fontName != null) {
            switch (fontName) {
                case "regular":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                            "fonts/OpenSans-Regular.ttf"));
                    break;
                case "semibold":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                            "fonts/OpenSans-Semibold.ttf"));
                    break;
                case "bold":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                            "fonts/OpenSans-Bold.ttf"));
                    break;
                case "degusta":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                            "fonts/Degusta.ttf"));
                    break;
                case "poppins_regular":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                            "fonts/Poppins-Regular.ttf"));
                    break;
                case "poppins_medium":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                            "fonts/Poppins-Medium.ttf"));
                    break;
                case "poppins_semibold":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                            "fonts/Poppins-SemiBold.ttf"));
                    break;
                case "poppins_bold":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                            "fonts/Poppins-Bold.ttf"));
                    break;
                default:
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                            "fonts/OpenSans-Regular.ttf"));
            }
        } else {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/OpenSans-Regular.ttf"));
        }
    }

    /**
     * Works in two steps: the attribute name maps to a number, and the number maps to an asset.
     * "regular" maps to 6, which has no case of its own, so it reaches default and gets
     * OpenSans-Regular, the same font setFontName gives it.
     */
    public void init_font(AttributeSet attrs) {
        if(attrs != null) {
            // getString(0) reads the first attribute declared in the RadioButtonDegusta styleable;
            // if that attribute is not set, the result is null.
            TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.RadioButtonDegusta);
            String fontName = styledAttributes.getString(0);
            if(fontName != null) {
                // Stays -1 for any unmatched name, which also lands in the default branch.
                int case_value = -1;
                switch (fontName) {
                    case "regular":
                        case_value = 6;
                        break;
                    case "semibold":
                        case_value = 4;
                        break;
                    case "bold":
                        case_value = 5;
                        break;
                    case "poppins_regular":
                        case_value = 0;
                        break;
                    case "poppins_medium":
                        case_value = 1;
                        break;
                    case "poppins_semibold":
                        case_value = 2;
                        break;
                    case "poppins_bold":
                        case_value = 3;
                        break;
                    case "degusta":
                        case_value = 7;
                        break;
                }

                switch (case_value) {
                    case 0:
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                                "fonts/Poppins-Regular.ttf"));
                        break;
                    case 1:
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                                "fonts/Poppins-Medium.ttf"));
                        break;
                    case 2:
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                                "fonts/Poppins-SemiBold.ttf"));
                        break;
                    case 3:
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                                "fonts/Poppins-Bold.ttf"));
                        break;
                    case 4:
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                                "fonts/OpenSans-Semibold.ttf"));
                        break;
                    case 5:
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                                "fonts/OpenSans-Bold.ttf"));
                        break;
                    case 7:
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                                "fonts/Degusta.ttf"));
                        break;
                    default:
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                                "fonts/OpenSans-Regular.ttf"));
                }
            } else {
                setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/OpenSans-Regular.ttf"));
            }
            // Recycling hands the TypedArray back for reuse; it must not be read after this call,
            // so this runs only once both font branches are done.
            styledAttributes.recycle();
        } else {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/OpenSans-Regular.ttf"));
        }
    }
}
