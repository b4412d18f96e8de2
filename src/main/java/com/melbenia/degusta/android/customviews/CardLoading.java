/*
 * Builds a rounded white card with an indeterminate spinner in its centre. All three constructors
 * end in the same init(), so the card looks the same whether it is inflated from XML or created in
 * code.
 */
package com.melbenia.degusta.android.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.lib.UtilsDegusta;

/**
 * Small white card with a spinner, shown while a section loads. Screens show and hide it with
 * setVisibility; PlatosRecomendadosTask also builds one in code.
 */
public class CardLoading extends CardView {

    public CardLoading(Context context) {
        super(context);
        init();
    }

    public CardLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each size goes through UtilsDegusta.convertDpToPixel first, and it is cast to int where a
     * whole pixel count is needed, which drops any fraction.
     */
    private void init() {
        int padding = (int) UtilsDegusta.convertDpToPixel(10, getContext());
        setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        setRadius(UtilsDegusta.convertDpToPixel(25, getContext()));
        setCardElevation(UtilsDegusta.convertDpToPixel(3, getContext()));
        // Compat padding makes the CardView reserve room for its shadow on every platform, so the
        // 3 elevation shadow is not clipped at the card's bounds.
        setUseCompatPadding(true);
        setContentPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        int size = (int) UtilsDegusta.convertDpToPixel(30, getContext());
        // CardView is a FrameLayout, so the spinner takes FrameLayout parameters. Gravity CENTER
        // keeps it in the middle however large the card is laid out.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        addView(progressBar, params);
    }
}
