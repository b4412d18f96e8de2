package com.melbenia.degusta.android.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent layer over the camera preview that draws the tap-to-focus square while the camera
 * focuses on the touched area.
 */
public class DrawingView extends View {

    private boolean haveTouch = false;
    private Rect touchArea;
    private final Paint paint;

    public DrawingView(Context context) {
        this(context, null);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(UtilsDegusta.convertDpToPixel(1.5f, context));
        paint.setAntiAlias(true);
        haveTouch = false;
    }

    /**
     * Shows (true) or clears (false) the focus square at tArea, in this view's coordinates.
     */
    public void setHaveTouch(boolean t, Rect tArea) {
        haveTouch = t;
        touchArea = tArea;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (haveTouch && touchArea != null) {
            canvas.drawRect(touchArea.left, touchArea.top, touchArea.right, touchArea.bottom, paint);
        }
    }
}
