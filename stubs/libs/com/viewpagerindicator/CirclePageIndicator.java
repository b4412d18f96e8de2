// Stand-in for ViewPagerIndicator's CirclePageIndicator (com.viewpagerindicator), not served here as an AAR.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * One dot per page of a ViewPager; the filled dot follows the pager as it scrolls.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Colours, stroke width and the 4dp radius are fixed in the constructor here, while the
     * library reads them from XML attributes and its style; this view also has no touch handling,
     * so taps on it never change the pager's page as they can in the library.
     */
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;
    private float pageOffset;
    private int scrollState;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(0x80808080);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(0xFF808080);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);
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
        pageOffset = 0;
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
        float step = radius * 3;
        float total = (count - 1) * step;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            canvas.drawCircle(cx, cy, radius, pagePaint);
            canvas.drawCircle(cx, cy, radius, strokePaint);
        }
        float fx = left + (currentPage + pageOffset) * step;
        canvas.drawCircle(fx, cy, radius, fillPaint);
        canvas.drawCircle(fx, cy, radius, strokePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        float stroke = strokePaint.getStrokeWidth();
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius + stroke);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + stroke);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // A page set without a swipe (setCurrentItem) reports no scroll, so it lands here.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            pageOffset = 0;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }
}
