/*
 * Horizontally scrolling row of tabs for a ViewPager. setViewPager clears the strip, moves the
 * internal page listener from any previous pager to the new one and builds one TextView tab per
 * adapter page. The size, font and padding setters also update tabs already built, and the label
 * colour setters recolour them against the current page. The internal listener drives both the
 * indicator, by passing position and offset to the inner SlidingTabStrip, and the scroll of this
 * view. It then forwards each event to the optional outside listener.
 */
package com.melbenia.degusta.android.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of tabs bound to a ViewPager: one tab per page title, a tap selects the page, and an
 * indicator line under the selected tab follows the paging. Text size, font, padding, label colours
 * and indicator/divider colours can be set before setViewPager builds the tabs.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator and divider colour for each tab position.
     */
    public interface TabColorizer {
        /**
         * Called with each tab position while drawing. The colour may differ per tab and is
         * blended while paging between two tabs.
         */
        int getIndicatorColor(int position);

        /**
         * Colour of the divider drawn at the right edge of the tab at this position.
         */
        int getDividerColor(int position);
    }

    /**
     * Margin kept before the selected tab when scrolling to it, so part of the previous tab stays
     * visible.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    /**
     * Default horizontal padding of each tab, and always its vertical padding.
     */
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    /**
     * TITLE_OFFSET_DIPS converted to pixels once. For example, 24 dp at density 2.0 is 48 px.
     */
    private final int mTitleOffset;
    private int mTabPaddingDips = TAB_VIEW_PADDING_DIPS;
    private int mTextSizeSp = TAB_VIEW_TEXT_SIZE_SP;
    /**
     * Null means new tabs use the default bold font.
     */
    private Typeface mTypeface;
    /**
     * Colour resource ids; 0 leaves a label's text colour unchanged.
     */
    private int mColorLabelsActive = 0;
    private int mColorLabelsOff = 0;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    /**
     * A single instance, so it can be removed from a previous pager when another one is bound.
     */
    private final InternalViewPagerListener mInternalPageListener = new InternalViewPagerListener();

    private final SlidingTabStrip mTabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        mTabStrip = new SlidingTabStrip(context);
        // The strip is the only child of this scroll view; all tabs live inside it.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Text size of the tab labels, in sp.
     */
    public void setTextSize(int textSizeSp) {
        mTextSizeSp = textSizeSp;
        // Applies to tabs already built; tabs built later read mTextSizeSp in
        // createDefaultTabView.
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tab = mTabStrip.getChildAt(i);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            }
        }
    }

    /**
     * Font of the tab labels: a file name under assets/fonts. A missing file keeps the default.
     */
    public void setTypeFace(String fontFileName) {
        try {
            mTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontFileName);
        } catch (RuntimeException e) {
            e.printStackTrace();
            mTypeface = null;
        }
        // When the font failed to load, existing tabs keep their typeface, and the null field
        // makes new tabs bold.
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tab = mTabStrip.getChildAt(i);
            if (tab instanceof TextView && mTypeface != null) {
                ((TextView) tab).setTypeface(mTypeface);
            }
        }
    }

    /**
     * Horizontal padding of each tab, in dp.
     */
    public void setPadding(int paddingDips) {
        mTabPaddingDips = paddingDips;
        // Only left and right change; the top and bottom padding set at creation stay.
        int padding = (int) (paddingDips * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tab = mTabStrip.getChildAt(i);
            tab.setPadding(padding, tab.getPaddingTop(), padding, tab.getPaddingBottom());
        }
    }

    /**
     * Colour resource of the selected tab's label.
     */
    public void setmColorLabelsActive(int colorRes) {
        mColorLabelsActive = colorRes;
        // Without a pager, tab 0 counts as selected; with no tabs built this does nothing.
        updateLabelColors(mViewPager != null ? mViewPager.getCurrentItem() : 0);
    }

    /**
     * Colour resource of the other tabs' labels.
     */
    public void setmColorLabelsOff(int colorRes) {
        mColorLabelsOff = colorRes;
        updateLabelColors(mViewPager != null ? mViewPager.getCurrentItem() : 0);
    }

    /**
     * Listener told of the pager's page changes after the tabs have followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Binds the tabs to the pager: one tab per page of its adapter, built now.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first, so rebinding never leaves tabs of the previous adapter.
        mTabStrip.removeAllViews();

        if (mViewPager != null) {
            // Detaches from the previous pager so its paging no longer moves this strip.
            mViewPager.removeOnPageChangeListener(mInternalPageListener);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mInternalPageListener);
            // A null pager leaves an empty strip and no listener.
            populateTabStrip();
        }
    }

    /**
     * Overridable builder of one tab label. It uses the size, font and padding stored by the
     * setters at the time of the call.
     */
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp);
        textView.setTypeface(mTypeface != null ? mTypeface : Typeface.DEFAULT_BOLD);
        textView.setAllCaps(false);
        textView.setSingleLine(true);

        int padding = (int) (mTabPaddingDips * getResources().getDisplayMetrics().density);
        // Vertical padding ignores setPadding and stays at the default dp value.
        int paddingVertical = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, paddingVertical, padding, paddingVertical);

        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            // Tabs come from the adapter's titles, so the pager must have its adapter set before
            // it is bound here.
            throw new IllegalStateException("ViewPager has no adapter");
        }
        final View.OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = createDefaultTabView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A null title gives an empty tab, which still takes its share of the width.
            tabView.setText(title != null ? title : "");
            tabView.setOnClickListener(tabClickListener);

            // Weight 1 with wrap content shares any spare width of the strip among the tabs, so a
            // few tabs still fill the whole row.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            mTabStrip.addView(tabView, lp);
        }
        // Marks the tab of the pager's current page as selected from the start.
        updateLabelColors(mViewPager.getCurrentItem());
    }

    private void updateLabelColors(int selected) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tab = mTabStrip.getChildAt(i);
            if (!(tab instanceof TextView)) continue;
            // Example: with tab 1 of three selected, tab 1 gets the active colour and tabs 0 and 2
            // the off colour.
            int colorRes = (i == selected) ? mColorLabelsActive : mColorLabelsOff;
            if (colorRes != 0) {
                ((TextView) tab).setTextColor(ContextCompat.getColor(getContext(), colorRes));
            }
            // The selected state lets state-list drawables or colours on the tab react as well.
            tab.setSelected(i == selected);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            // Brings the current page's tab back into view when this layout is attached.
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = mTabStrip.getChildCount();
        // Indexes outside the built tabs, such as when the pager has more pages than tabs, are
        // ignored.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            // Example: tab 0 with no offset scrolls to 0. Tab 2 with its left edge at 300 px and a
            // 48 px title offset scrolls to 252.
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= mTitleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Single entry point for pager events. It updates the strip and the scroll, then passes each
     * event on unchanged.
     */
    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Last reported scroll state. onPageSelected moves the indicator itself only while this is
         * idle.
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            mTabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = mTabStrip.getChildAt(position);
            // Example: halfway from tab 1, which is 200 px wide, gives an extra 100 px, so the
            // scroll follows the page smoothly.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only when idle; while the pager scrolls, onPageScrolled already moves the indicator
            // and scroll step by step.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Label colours switch as soon as a page is selected, even mid-scroll.
            updateLabelColors(position);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * One tap handler shared by all tabs; it finds the tapped tab's index by identity.
     */
    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    // Only the pager's page is changed here; the listener above then moves the
                    // indicator and the labels.
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * The strip holding the tab views; it draws the bottom border, the dividers between tabs and
     * the indicator under the selected tab, sliding with the pager.
     */
    private static class SlidingTabStrip extends LinearLayout {

        /**
         * 0 dp, so the bottom border rectangle has no height and draws nothing.
         */
        private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 0;
        private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
        /**
         * Indicator colour used when no TabColorizer is set.
         */
        private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33B5E5;
        private static final int DEFAULT_DIVIDER_THICKNESS_DIPS = 1;
        /**
         * Fraction of the strip height taken by each divider, centred vertically; clamped to 0..1
         * in onDraw.
         */
        private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;

        private final int mBottomBorderThickness;
        private final Paint mBottomBorderPaint;
        private final int mSelectedIndicatorThickness;
        private final Paint mSelectedIndicatorPaint;
        private final Paint mDividerPaint;
        private final float mDividerHeight;

        /**
         * Page the indicator starts from, and the fraction from 0 to 1 of the way to the next
         * page.
         */
        private int mSelectedPosition;
        private float mSelectionOffset;

        private TabColorizer mCustomTabColorizer;

        SlidingTabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default; this turns drawing on so the indicator and
            // dividers appear.
            setWillNotDraw(false);

            final float density = getResources().getDisplayMetrics().density;

            mBottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
            mBottomBorderPaint = new Paint();
            mBottomBorderPaint.setColor(Color.argb(0x26, 0, 0, 0));

            mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
            mSelectedIndicatorPaint = new Paint();

            mDividerHeight = DEFAULT_DIVIDER_HEIGHT;
            mDividerPaint = new Paint();
            // Stroke width of 1 dp, in pixels.
            mDividerPaint.setStrokeWidth((int) (DEFAULT_DIVIDER_THICKNESS_DIPS * density));
        }

        void setCustomTabColorizer(TabColorizer customTabColorizer) {
            mCustomTabColorizer = customTabColorizer;
            // Redraws so the new colours show at once.
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            // Each pager scroll step triggers a redraw at the new position.
            invalidate();
        }

        private int indicatorColor(int position) {
            return mCustomTabColorizer != null ? mCustomTabColorizer.getIndicatorColor(position) : DEFAULT_SELECTED_INDICATOR_COLOR;
        }

        private int dividerColor(int position) {
            return mCustomTabColorizer != null ? mCustomTabColorizer.getDividerColor(position) : Color.argb(0x20, 0, 0, 0);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int height = getHeight();
            final int childCount = getChildCount();
            // Example: a divider height of 0.5 on a 96 px strip gives 48 px dividers starting 24
            // px from the top.
            final int dividerHeightPx = (int) (Math.min(Math.max(0f, mDividerHeight), 1f) * height);

            // Thick colored underline below the current selection
            if (childCount > 0 && mSelectedPosition < childCount) {
                // The check above skips the indicator when the stored position is beyond the
                // current tabs, as after rebinding to fewer pages.
                View selectedTitle = getChildAt(mSelectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();
                int color = indicatorColor(mSelectedPosition);

                // Blending and sliding only happen when there is a next tab and the pager has
                // moved past the start of this page.
                if (mSelectionOffset > 0f && mSelectedPosition < (childCount - 1)) {
                    int nextColor = indicatorColor(mSelectedPosition + 1);
                    if (color != nextColor) {
                        // blendColors weights its first argument by the ratio, so at offset 0.25
                        // the colour is a quarter of the next tab's and three quarters of the
                        // current one's.
                        color = blendColors(nextColor, color, mSelectionOffset);
                    }

                    // Draw the selection partway between the tabs
                    View nextTitle = getChildAt(mSelectedPosition + 1);
                    // Linear interpolation of both edges. For example, offset 0.5 between tabs at
                    // 0 to 200 and 200 to 400 draws from 100 to 300.
                    left = (int) (mSelectionOffset * nextTitle.getLeft() + (1.0f - mSelectionOffset) * left);
                    right = (int) (mSelectionOffset * nextTitle.getRight() + (1.0f - mSelectionOffset) * right);
                }

                mSelectedIndicatorPaint.setColor(color);
                // Drawn as a band of the indicator thickness along the bottom edge.
                canvas.drawRect(left, height - mSelectedIndicatorThickness, right, height, mSelectedIndicatorPaint);
            }

            // Thin underline along the entire bottom edge
            canvas.drawRect(0, height - mBottomBorderThickness, getWidth(), height, mBottomBorderPaint);

            // Vertical separators between the titles
            int separatorTop = (height - dividerHeightPx) / 2;
            // One divider fewer than there are tabs: one at the right edge of every tab but the
            // last.
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                mDividerPaint.setColor(dividerColor(i));
                canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx, mDividerPaint);
            }
        }

        /**
         * Blend color1 and color2 using the given ratio (1.0 gives color1, 0.0 gives color2).
         */
        private static int blendColors(int color1, int color2, float ratio) {
            // Example: ratio 0.25 with red channels 200 and 40 gives 200*0.25 + 40*0.75 = 80.
            final float inverseRation = 1f - ratio;
            float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
            float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
            float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
            // Alpha is dropped, so the result is always opaque, and each channel is truncated
            // rather than rounded.
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
