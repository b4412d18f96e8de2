/*
 * Extends the AppCompat edit text so that it draws its text in a typeface loaded from the app's
 * font assets, chosen by a short key. Every constructor ends in init_font, so each instance has a
 * typeface as soon as it is built. When inflated from layout XML, the key comes from the
 * EditTextDegusta styleable attribute. setFontName applies the same key-to-file mapping for
 * changes made later in code. A missing or unknown key falls back to the regular font.
 */
package com.melbenia.degusta.android.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.melbenia.degusta.android.R;

public class EditTextDegusta extends AppCompatEditText {
    public EditTextDegusta(Context context) {
        super(context);
        // Built from code there are no XML attributes, so init_font takes its outer else branch
        // and applies the regular font.
        init_font(null);
    }

    public EditTextDegusta(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_font(attrs);
    }

    public EditTextDegusta(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_font(attrs);
    }

    /**
     * Maps a font key to a file under fonts/ and applies it. For example, "poppins_bold" loads
     * fonts/Poppins-Bold.ttf, while "Bold" or "bold " falls to default, because the string switch
     * matches exactly and is case-sensitive. Each call loads the typeface from assets again rather
     * than reusing an earlier one.
     */
    public void setFontName(String font_name){
        // A switch on a null String throws NullPointerException, so null is handled here and gets
        // the regular font.
        if (font_name != null) {
            switch (font_name){
                case "regular":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf"));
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
                case "semibold":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Semibold.ttf"));
                    break;
                case "bold":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Bold.ttf"));
                    break;
                case "degusta":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Degusta.ttf"));
                    break;
                default:
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf"));
                    break;
            }
        }else {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf"));
        }
    }

    /**
     * Reads the font key from the attributes given to the constructors and applies the same
     * mapping as setFontName. The two switches are separate copies, so a new font key has to be
     * added to both.
     */
    public void init_font(AttributeSet attrs) {
        String font_name = null;

        if (attrs != null) {
            // The TypedArray holds this view's resolved values for the EditTextDegusta styleable;
            // it is recycled once the key has been read.
            TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.EditTextDegusta);

            // first attribute of the EditTextDegusta styleable: the font name
            font_name = a.getString(0);

            // getString gives null when the layout does not set the attribute, which leads to the
            // regular font below.
            if (font_name != null) {
                switch (font_name){
                    case "regular":
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf"));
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
                    case "semibold":
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Semibold.ttf"));
                        break;
                    case "bold":
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Bold.ttf"));
                        break;
                    case "degusta":
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Degusta.ttf"));
                        break;
                    default:
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf"));
                        break;
                }
            }else {
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf"));
            }


            // Returns the TypedArray for reuse; it must come after the last read from a.
            a.recycle();
        }else {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf"));
        }
    }
}
