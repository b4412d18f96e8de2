/*
 * A text view whose typeface comes from a font file in the app's assets, chosen by a short name
 * string. At inflation the name is read from the view's styleable attribute. setFontName lets code
 * switch fonts later using the same table of names. Both paths fall back to OpenSans-Regular when
 * the name is null or matches none of the listed cases, and both load the font with
 * Typeface.createFromAsset on every call.
 */
package com.melbenia.degusta.android.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.melbenia.degusta.android.R;

public class TextViewProxima extends AppCompatTextView {
    /**
     * The font is set after the superclass constructor, so it replaces any typeface the superclass
     * applied from the attributes.
     */
    public TextViewProxima(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_font(attrs);
    }


    public TextViewProxima(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_font(attrs);
    }

    /**
     * A view created from code has no attributes, so init_font receives null and applies the
     * default OpenSans-Regular.
     */
    public TextViewProxima(Context context) {
        super(context);
        init_font(null);
    }

    /**
     * Matching is exact and case-sensitive, so "Bold" falls to the OpenSans-Regular default just
     * as null does.
     */
    public void setFontName(final String name) {
        if(name != null) {
            // default shares its branch with "regular". A string switch jumps to the matching
            // label whatever its position, so placing default first does not change which case is
            // taken.
            switch (name) {
                case "regular":
                default:
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf"));
                    break;
                case "semibold":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Semibold.ttf"));
                    break;
                case "bold":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Bold.ttf"));
                    break;
                case "degusta":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Degusta.ttf"));
                    break;
                case "awesome5Solid":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/fontawesome5-solid.ttf"));
                    break;
                case "poppins_regular":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Regular.ttf"));
                    break;
                case "poppins_medium":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Medium.ttf"));
                    break;
                case "poppins_semibold":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-SemiBold.ttf"));
                    break;
                case "poppins_bold":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Bold.ttf"));
                    break;
            }
        }else{
            setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/OpenSans-Regular.ttf"));
        }
    }

    /**
     * This repeats setFontName's cases, so a new font name must be added to both switches to work
     * from XML and from code.
     */
    public void init_font(final AttributeSet attrs) {
        if(attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewProxima);
            // Index 0 is the first attribute of the TextViewProxima styleable. getString returns
            // null when that attribute is absent, which leads to the regular font below.
            String name = a.getString(0);
            if(name != null) {
                switch (name) {
                    case "regular":
                    default:
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf"));
                        break;
                    case "semibold":
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Semibold.ttf"));
                        break;
                    case "bold":
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Bold.ttf"));
                        break;
                    case "degusta":
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Degusta.ttf"));
                        break;
                    case "awesome5Solid":
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/fontawesome5-solid.ttf"));
                        break;
                    case "poppins_regular":
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Regular.ttf"));
                        break;
                    case "poppins_medium":
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Medium.ttf"));
                        break;
                    case "poppins_semibold":
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-SemiBold.ttf"));
                        break;
                    case "poppins_bold":
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Bold.ttf"));
                        break;
                }
            }else{
                setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/OpenSans-Regular.ttf"));
            }
            // recycle hands the TypedArray back for reuse, so it must come after the last read
            // from a.
            a.recycle();
        }else {
            // Having no attribute set at all also gives OpenSans-Regular.
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf"));
        }
    }

}
