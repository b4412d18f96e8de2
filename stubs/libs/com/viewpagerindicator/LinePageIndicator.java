// Stand-in for ViewPagerIndicator's LinePageIndicator (com.viewpagerindicator), not served here as an AAR.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * One short line per page of a ViewPager, centred in a row; the line of the current page is
 * drawn in the selected colour.
 */
public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float gapWidth;
    private float lineWidth;
    private ViewPager viewPager;
    private int currentPage;

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    /**
     * Line width, gap, stroke width and colours are fixed here and no XML attribute is read,
     * unlike the library, which takes them from attributes and its style; nor does a touch on this
     * view change the pager's page as it can in the library.
     */
    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        lineWidth = 12 * density;
        gapWidth = 4 * density;
        unselectedPaint.setStrokeWidth(2 * density);
        unselectedPaint.setColor(0x88BBBBBB);
        selectedPaint.setStrokeWidth(2 * density);
        selectedPaint.setColor(0xFFFFFFFF);
    }

    public void setLineWidth(float lineWidth) {
        if (this.lineWidth != lineWidth) {
            this.lineWidth = lineWidth;
            requestLayout();
            invalidate();
        }
    }

    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        float step = lineWidth + gapWidth;
        float total = count * lineWidth + (count - 1) * gapWidth;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float x = left + i * step;
            canvas.drawLine(x, y, x + lineWidth, y, i == currentPage ? selectedPaint : unselectedPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * lineWidth + Math.max(0, count - 1) * gapWidth);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + selectedPaint.getStrokeWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
