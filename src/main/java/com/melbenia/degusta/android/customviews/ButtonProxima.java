/*
 * A button that picks its typeface from the font name given in its ButtonProxima styleable
 * attribute and loads the matching TTF from the app assets. Without attributes, or without a font
 * name, it uses OpenSans Regular. Each constructor calls init_font after the superclass
 * constructor, so the typeface set there replaces the one the button started with.
 */
package com.melbenia.degusta.android.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.melbenia.degusta.android.R;

@SuppressLint("AppCompatCustomView")
public class ButtonProxima extends AppCompatButton {
    /**
     * Code-created buttons have no attributes, so they get OpenSans Regular.
     */
    public ButtonProxima ( Context context ) {
        super(context);
        init_font( null , context );
    }

    public ButtonProxima ( Context context, AttributeSet attrs ) {
        super(context, attrs);
        init_font( attrs , context );
    }

    public ButtonProxima ( Context context , AttributeSet attrs , int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        init_font( attrs , context );
    }

    public void init_font( AttributeSet attrs , Context mcontext ){
        if( attrs != null ){
            TypedArray a = mcontext.obtainStyledAttributes(attrs, R.styleable.ButtonProxima);
            // Reads index 0 of the ButtonProxima styleable. getString returns null when the layout
            // did not set it.
            String fontName = a.getString(0);
            if(fontName!=null)
            {
                switch ( fontName ){
                    case "bold":
                        setTypeface( Typeface.createFromAsset(mcontext.getAssets(), "fonts/OpenSans-Bold.ttf"));
                    break;
                    // default sits directly above "regular" with no break, so any unrecognised
                    // name, such as "light", falls through to OpenSans Regular.
                    default:
                    case "regular":
                        setTypeface( Typeface.createFromAsset(mcontext.getAssets(),
                                "fonts/OpenSans-Regular.ttf"));
                        break;
                    case "semibold":
                        setTypeface( Typeface.createFromAsset(mcontext.getAssets(),
                                "fonts/OpenSans-Semibold.ttf"));
                    break;
                    // The Poppins cases load from the view's own context assets rather than the
                    // context passed in, which belong to the same app.
                    case "poppins_regular":
                        setTypeface( Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Regular.ttf"));
                        break;
                    case "poppins_medium":
                        setTypeface( Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Medium.ttf"));
                        break;
                    case "poppins_semibold":
                        setTypeface( Typeface.createFromAsset(getContext().getAssets(),
                                "fonts/Poppins-SemiBold.ttf"));
                        break;
                    case "poppins_bold":
                        setTypeface( Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Bold.ttf"));
                        break;
                }
            }else{
                setTypeface( Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf"));
            }

            // Returns the TypedArray for reuse, so fontName must be read before this call.
            a.recycle();
        }else{
            setTypeface( Typeface.createFromAsset(mcontext.getAssets(),
                    "fonts/OpenSans-Regular.ttf"));
        }
    }
}
