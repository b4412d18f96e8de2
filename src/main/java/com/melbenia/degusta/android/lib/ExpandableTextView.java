/*
 * Shows a shortened copy of its text ending in "..." until it is toggled, and loads its typeface
 * from bundled font assets chosen by an XML attribute. Every text assignment goes through the
 * setText(CharSequence, BufferType) override. That override stores the full text, recomputes the
 * trimmed copy, then displays whichever one the trim flag selects. When clickExpand is enabled,
 * tapping the view flips that flag and redisplays.
 */
package com.melbenia.degusta.android.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.melbenia.degusta.android.R;

public class ExpandableTextView extends AppCompatTextView {


    private static final String ELLIPSIS = "...";
    private static final int DEFAULT_TRIM_LENGTH = 300;
    private CharSequence originalText;
    private CharSequence trimmedText;
    private BufferType bufferType;
    /**
     * When true the trimmed copy is displayed; it starts true, so long text first appears
     * collapsed.
     */
    private boolean trim = true;

    private boolean clickExpand=true;
    /**
     * Maximum kept length, read from the trimLength attribute with 300 as the fallback; it stays 0
     * until the constructor reads it.
     */
    private int trimLength;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_font(attrs,context);
        TypedArray a=context.obtainStyledAttributes(attrs,R.styleable.ExpandableTextView);
        trimLength=a.getInt(R.styleable.ExpandableTextView_trimLength, DEFAULT_TRIM_LENGTH);
        // Recomputed here because any text applied during the superclass constructor was trimmed
        // while trimLength was still 0.
        trimmedText = getTrimmedText(originalText);
        setText();

        clickExpand=a.getBoolean(R.styleable.ExpandableTextView_clickExpand, true);
        a.recycle();

        // The toggle listener is installed only when clickExpand is true; setOnClickExpand
        // replaces it, since a view holds a single click listener.
        if(clickExpand){
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    trim = !trim;
                    setText();
                }
            });
        }


    }

    public ExpandableTextView(Context context) {
        this(context, null);
        init_font(null,context);
    }


    public void setOnClickExpand(View.OnClickListener listener){
        this.setOnClickListener(listener);
    }


    /**
     * An unknown font name falls back to OpenSans-Regular, as do a missing attribute and a null
     * attrs; each call loads a new Typeface from the assets.
     */
    public void init_font(AttributeSet attrs, Context context){
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
            String fontName = a.getString(R.styleable.ExpandableTextView_fontFamily);

            if (fontName != null) {
                switch(fontName) {
                    case "poppins_regular":
                        this.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/Poppins-Regular.ttf"));
                        break;
                    case "poppins_medium":
                        this.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/Poppins-Medium.ttf"));
                        break;
                    case "poppins_semibold":
                        this.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/Poppins-SemiBold.ttf"));
                        break;
                    case "poppins_bold":
                        this.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/Poppins-Bold.ttf"));
                        break;
                    case "semibold":
                        this.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/OpenSans-Semibold.ttf"));
                        break;
                    case "bold":
                        this.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/OpenSans-Bold.ttf"));
                        break;
                    case "regular":
                    default:
                        this.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/OpenSans-Regular.ttf"));
                        break;
                }
            }else{
                this.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/OpenSans-Regular.ttf"));
            }

            a.recycle();
        }else{
            this.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/OpenSans-Regular.ttf"));
        }

    }

    /**
     * Redisplays the trimmed or full text according to trim, reusing the buffer type from the last
     * setText call.
     */
    public void setText() {
        super.setText(getDisplayableText(), bufferType);
    }

    private CharSequence getDisplayableText() {
        return trim ? trimmedText : originalText;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        originalText = text;
        trimmedText = getTrimmedText(text);
        bufferType = type;
        setText();
    }

    /**
     * Only stores the flag; the display changes on the next setText().
     */
    public void setTrim(boolean trim) {
        this.trim = trim;
    }

    public boolean getTrim() {
        return trim;
    }

    /**
     * Builds its result from the stored originalText. Longer text keeps characters 0 through
     * trimLength inclusive, so with trimLength 300 a 450-character text becomes 301 characters
     * plus "...". Text of 300 characters or fewer is returned unchanged, and null stays null.
     */
    public CharSequence getTrimmedText(CharSequence text) {
        if (originalText != null && originalText.length() > trimLength) {
            return new SpannableStringBuilder(originalText, 0, trimLength + 1).append(Html.fromHtml(ELLIPSIS));
        } else {
            return originalText;
        }
    }

    public CharSequence getOriginalText() {
        return originalText;
    }

    /**
     * Recomputes the trimmed copy and redisplays at once, so the new limit shows without another
     * setText.
     */
    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        trimmedText = getTrimmedText(originalText);
        setText();
    }

    public int getTrimLength() {
        return trimLength;
    }
}
