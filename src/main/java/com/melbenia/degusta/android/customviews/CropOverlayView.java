/*
 * Draws a fixed square crop window over a picture and publishes its corners through the shared
 * Edge enum. When the view is sized, onSizeChanged computes the largest centred square and stores
 * its four edges. onDraw reads them back to dim the outside, draw the thirds lines and draw the
 * border. Edge constants are single shared values, so readers see the window of the overlay laid
 * out last, and every edge reads 0 before the first layout.
 */
package com.melbenia.degusta.android.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Square crop window over the picture being chosen: the largest centred square of the view, with
 * a border and rule-of-thirds guidelines, and the rest dimmed. The picture is moved and zoomed
 * under it; the window itself stays fixed. Its edges are published through Edge.
 */
public class CropOverlayView extends View {

    private final Paint borderPaint = new Paint();
    private final Paint guidelinePaint = new Paint();
    private final Paint surroundingPaint = new Paint();

    public CropOverlayView(Context context) {
        super(context);
        init();
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The border is 2 dp wide, scaled by density, while the guidelines stay one pixel wide.
        // Alpha 170 of 255 lets the picture show through the lines, and the dimming uses alpha
        // 180.
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.argb(170, 255, 255, 255));
        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setStrokeWidth(1);
        guidelinePaint.setColor(Color.argb(170, 255, 255, 255));
        surroundingPaint.setColor(Color.argb(180, 0, 0, 0));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 1080 x 1500 view gives side 1080, left 0 and top 210, so the window spans y
        // 210 to 1290.
        float side = Math.min(w, h);
        float left = (w - side) / 2f;
        float top = (h - side) / 2f;
        Edge.LEFT.setCoordinate(left);
        Edge.TOP.setCoordinate(top);
        Edge.RIGHT.setCoordinate(left + side);
        Edge.BOTTOM.setCoordinate(top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float l = Edge.LEFT.getCoordinate();
        float t = Edge.TOP.getCoordinate();
        float r = Edge.RIGHT.getCoordinate();
        float b = Edge.BOTTOM.getCoordinate();

        // Dims what falls outside the window.
        canvas.drawRect(0, 0, getWidth(), t, surroundingPaint);
        canvas.drawRect(0, b, getWidth(), getHeight(), surroundingPaint);
        // The side strips run only from t to b, so they do not overlap the top and bottom bands
        // and darken the corners twice.
        canvas.drawRect(0, t, l, b, surroundingPaint);
        canvas.drawRect(r, t, getWidth(), b, surroundingPaint);

        // Thirds are taken from the window, not the view, so the lines follow the window. A 1080
        // side puts the vertical lines at l+360 and l+720.
        float third_w = Edge.getWidth() / 3;
        float third_h = Edge.getHeight() / 3;
        canvas.drawLine(l + third_w, t, l + third_w, b, guidelinePaint);
        canvas.drawLine(l + 2 * third_w, t, l + 2 * third_w, b, guidelinePaint);
        canvas.drawLine(l, t + third_h, r, t + third_h, guidelinePaint);
        canvas.drawLine(l, t + 2 * third_h, r, t + 2 * third_h, guidelinePaint);

        // The border is drawn last, so it lies over the ends of the guidelines and the edge of the
        // dimming.
        canvas.drawRect(l, t, r, b, borderPaint);
    }
}
