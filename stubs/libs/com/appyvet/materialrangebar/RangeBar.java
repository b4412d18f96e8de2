// Stand-in for the Material RangeBar library (com.appyvet.materialrangebar), not served here.
package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar of ticks from tickStart to tickEnd, one unit apart, with a left and a right
 * pin that are dragged between ticks. Each pin shows its value above it.
 */
public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);

        void onTouchStarted(RangeBar rangeBar);

        void onTouchEnded(RangeBar rangeBar);
    }

    /**
     * The tick interval is fixed at one unit and has no setter here, where the library's
     * setTickInterval can change it.
     */
    private static final float TICK_INTERVAL = 1f;

    private float tickStart = 0;
    private float tickEnd = 5;
    private int leftIndex;
    private int rightIndex;
    private boolean draggingLeft;
    private OnRangeBarChangeListener listener;

    private final float density;
    private final float pinRadius;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint connectingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pinStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        pinRadius = 9 * density;
        barPaint.setColor(0xFFCCCCCC);
        barPaint.setStrokeWidth(2 * density);
        connectingPaint.setColor(0xFF1E88E5);
        connectingPaint.setStrokeWidth(4 * density);
        pinPaint.setColor(0xFF1E88E5);
        pinStrokePaint.setColor(0xFFFFFFFF);
        pinStrokePaint.setStyle(Paint.Style.STROKE);
        pinStrokePaint.setStrokeWidth(2 * density);
        textPaint.setColor(0xFF333333);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics()));
        resetPins();
    }

    public void setTickStart(float tickStart) {
        this.tickStart = tickStart;
        resetPins();
    }

    public void setTickEnd(float tickEnd) {
        this.tickEnd = tickEnd;
        resetPins();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves both pins to the ticks nearest the values and reports the new range.
     */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        // Values outside tickStart..tickEnd are clamped to the end ticks, and a left value above
        // the right one is swapped, where the library throws IllegalArgumentException for
        // out-of-range pin values.
        int left = indexOf(leftPinValue);
        int right = indexOf(rightPinValue);
        leftIndex = Math.min(left, right);
        rightIndex = Math.max(left, right);
        invalidate();
        notifyRange();
    }

    private int tickCount() {
        return Math.max(1, (int) ((tickEnd - tickStart) / TICK_INTERVAL) + 1);
    }

    private int indexOf(float value) {
        int index = Math.round((value - tickStart) / TICK_INTERVAL);
        return Math.max(0, Math.min(tickCount() - 1, index));
    }

    private void resetPins() {
        leftIndex = 0;
        rightIndex = tickCount() - 1;
        invalidate();
    }

    private String pinValue(int index) {
        float value = tickStart + index * TICK_INTERVAL;
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }

    private void notifyRange() {
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, pinValue(leftIndex), pinValue(rightIndex));
        }
    }

    private float barLeft() {
        return getPaddingLeft() + pinRadius * 2;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - pinRadius * 2;
    }

    private float xOf(int index) {
        int count = tickCount();
        if (count == 1) {
            return (barLeft() + barRight()) / 2f;
        }
        return barLeft() + (barRight() - barLeft()) * index / (count - 1);
    }

    private int indexAt(float x) {
        int count = tickCount();
        if (count == 1 || barRight() <= barLeft()) {
            return 0;
        }
        int index = Math.round((x - barLeft()) / (barRight() - barLeft()) * (count - 1));
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (getPaddingTop() + getPaddingBottom() + textPaint.getTextSize() + pinRadius * 4);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() - getPaddingBottom() - pinRadius * 1.5f;
        canvas.drawLine(barLeft(), y, barRight(), y, barPaint);
        float leftX = xOf(leftIndex);
        float rightX = xOf(rightIndex);
        canvas.drawLine(leftX, y, rightX, y, connectingPaint);
        for (int index : new int[]{leftIndex, rightIndex}) {
            float x = xOf(index);
            canvas.drawCircle(x, y, pinRadius, pinPaint);
            canvas.drawCircle(x, y, pinRadius, pinStrokePaint);
        }
        float textY = y - pinRadius * 1.5f;
        canvas.drawText(pinValue(leftIndex), leftX, textY, textPaint);
        if (rightIndex != leftIndex) {
            canvas.drawText(pinValue(rightIndex), rightX, textY, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float leftX = xOf(leftIndex);
                float rightX = xOf(rightIndex);
                draggingLeft = x < leftX || (x <= rightX && x - leftX < rightX - x);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onTouchStarted(this);
                }
                movePin(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                movePin(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    movePin(event.getX());
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (listener != null) {
                    listener.onTouchEnded(this);
                }
                return true;
            default:
                return true;
        }
    }

    private void movePin(float x) {
        int index = indexAt(x);
        if (draggingLeft) {
            index = Math.min(index, rightIndex);
            if (index == leftIndex) {
                return;
            }
            leftIndex = index;
        } else {
            index = Math.max(index, leftIndex);
            if (index == rightIndex) {
                return;
            }
            rightIndex = index;
        }
        invalidate();
        notifyRange();
    }
}
