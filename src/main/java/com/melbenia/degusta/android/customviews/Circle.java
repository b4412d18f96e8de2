package com.melbenia.degusta.android.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;

/**
 * Ring drawn as an arc from the top, clockwise, over angle degrees. CercaFragment2 sweeps it with
 * CircleAngleAnimation over the map area being searched.
 */
public class Circle extends View {

    private static final float START_ANGLE = -90;

    private final Paint paint = new Paint();
    private final RectF rect = new RectF();
    private float strokeWidth = 6;
    private float angle = 0;

    public Circle(Context context) {
        super(context);
        init();
    }

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.rojo));
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Size of the ring inside the stroke, placed one stroke width from the top-left corner.
     */
    public void update_dimensions(int width, int height) {
        rect.set(strokeWidth, strokeWidth, strokeWidth + width, strokeWidth + height);
        invalidate();
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(rect, START_ANGLE, angle, false, paint);
    }
}
