// Stand-in for AndroidSlidingUpPanel (com.sothree.slidinguppanel): the served 3.4.0 AAR needs the old support library, which is not served.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Two children: the main content, and a panel that rests at the bottom showing panelHeight
 * pixels (collapsed) and is dragged or set up to cover the layout (expanded), or to the anchor
 * point between. The content above a raised panel is dimmed.
 * XML attributes, read by name: umanoPanelHeight, umanoAnchorPoint, umanoOverlay,
 * umanoInitialState (0 expanded, 1 collapsed, 2 anchored, 3 hidden), umanoDragView,
 * umanoScrollableView.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private static final int FADE_COLOR = 0x99000000;

    private int panelHeight;
    private float anchorPoint = 1f;
    private boolean overlay;
    private boolean touchEnabled = true;
    private final int dragViewId;
    private final int scrollableViewId;
    private View mainView;
    private View slideableView;
    private View dragView;
    private View scrollableView;
    private PanelState panelState = PanelState.COLLAPSED;
    private float slideOffset;
    private int slideRange;
    private boolean unableToDrag;
    private final List<PanelSlideListener> panelSlideListeners = new CopyOnWriteArrayList<>();
    private ScrollableViewHelper scrollableViewHelper = new ScrollableViewHelper();
    private final ViewDragHelper dragHelper;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        // Only the six attributes named above are read, each looked up by name; others the library
        // takes, such as umanoShadowHeight, umanoFadeColor and umanoParalaxOffset, are ignored
        // here, so no shadow is drawn, the main view never shifts, the fade colour is fixed, and
        // the panel can only sit at the bottom, while the library can also hang it from the top.
        panelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68, getResources().getDisplayMetrics());
        int id = attrId("umanoPanelHeight");
        TypedArray a = readAttr(attrs, id);
        if (a != null) {
            panelHeight = a.getDimensionPixelSize(0, panelHeight);
            a.recycle();
        }
        a = readAttr(attrs, attrId("umanoAnchorPoint"));
        if (a != null) {
            anchorPoint = a.getFloat(0, anchorPoint);
            a.recycle();
        }
        a = readAttr(attrs, attrId("umanoOverlay"));
        if (a != null) {
            overlay = a.getBoolean(0, false);
            a.recycle();
        }
        a = readAttr(attrs, attrId("umanoInitialState"));
        if (a != null) {
            panelState = PanelState.values()[Math.max(0, Math.min(3, a.getInt(0, 1)))];
            a.recycle();
        }
        a = readAttr(attrs, attrId("umanoDragView"));
        dragViewId = a != null ? a.getResourceId(0, NO_ID) : NO_ID;
        if (a != null) {
            a.recycle();
        }
        a = readAttr(attrs, attrId("umanoScrollableView"));
        scrollableViewId = a != null ? a.getResourceId(0, NO_ID) : NO_ID;
        if (a != null) {
            a.recycle();
        }
        dragHelper = ViewDragHelper.create(this, 0.5f, new DragHelperCallback());
    }

    private int attrId(String name) {
        return getResources().getIdentifier(name, "attr", getContext().getPackageName());
    }

    private TypedArray readAttr(AttributeSet attrs, int id) {
        if (attrs == null || id == 0) {
            return null;
        }
        TypedArray array = getContext().obtainStyledAttributes(attrs, new int[]{id});
        if (!array.hasValue(0)) {
            array.recycle();
            return null;
        }
        return array;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (dragViewId != NO_ID) {
            dragView = findViewById(dragViewId);
        }
        if (scrollableViewId != NO_ID) {
            scrollableView = findViewById(scrollableViewId);
        }
    }

    public void setScrollableViewHelper(ScrollableViewHelper helper) {
        scrollableViewHelper = helper;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled && slideableView != null && panelState != PanelState.HIDDEN;
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public int getPanelHeight() {
        return panelHeight;
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        panelSlideListeners.add(listener);
    }

    public void removePanelSlideListener(PanelSlideListener listener) {
        panelSlideListeners.remove(listener);
    }

    public PanelState getPanelState() {
        return panelState;
    }

    /**
     * Slides the panel to the state; before the first layout the state is taken at once.
     */
    public void setPanelState(PanelState state) {
        // A null or DRAGGING state is ignored silently in this stub, unlike the library, which
        // throws IllegalArgumentException for either.
        if (state == null || state == PanelState.DRAGGING || state == panelState) {
            return;
        }
        if (slideableView == null || !isLaidOut()) {
            setPanelStateInternal(state);
            requestLayout();
            return;
        }
        if (state != PanelState.HIDDEN && slideableView.getVisibility() != VISIBLE) {
            slideableView.setVisibility(VISIBLE);
        }
        if (dragHelper.smoothSlideViewTo(slideableView, slideableView.getLeft(), panelTopFor(state))) {
            setPanelStateInternal(PanelState.DRAGGING);
            postOnAnimation(settleStep);
        } else {
            setPanelStateInternal(state);
        }
    }

    private void setPanelStateInternal(PanelState state) {
        if (panelState == state) {
            return;
        }
        PanelState previous = panelState;
        panelState = state;
        slideOffset = offsetFor(state);
        for (PanelSlideListener listener : panelSlideListeners) {
            listener.onPanelStateChanged(slideableView, previous, state);
        }
    }

    private float offsetFor(PanelState state) {
        switch (state) {
            case EXPANDED:
                return 1f;
            case ANCHORED:
                return anchorPoint;
            case HIDDEN:
                return slideRange == 0 ? -1f : -(float) panelHeight / slideRange;
            case COLLAPSED:
                return 0f;
            default:
                return slideOffset;
        }
    }

    private int collapsedTop() {
        return getMeasuredHeight() - getPaddingBottom() - panelHeight;
    }

    private int panelTopFor(PanelState state) {
        return panelTopFor(offsetFor(state));
    }

    private int panelTopFor(float offset) {
        return (int) (collapsedTop() - offset * slideRange);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        // The child count is not checked: a missing child just leaves the view null, and a third
        // child is measured and laid out like the main view, while the library throws
        // IllegalStateException unless there are exactly two children.
        mainView = getChildCount() > 0 ? getChildAt(0) : null;
        slideableView = getChildCount() > 1 ? getChildAt(1) : null;
        if (dragView == null) {
            dragView = slideableView;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE && child != slideableView) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            int childHeight = innerHeight;
            if (child == mainView && !overlay && panelState != PanelState.HIDDEN) {
                childHeight -= panelHeight;
            }
            int widthSpec = lp.width == LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST)
                    : lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
            int heightSpec = lp.height == LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST)
                    : lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
            child.measure(widthSpec, heightSpec);
            if (child == slideableView) {
                slideRange = Math.max(0, child.getMeasuredHeight() - panelHeight);
            }
        }
        if (panelState != PanelState.DRAGGING) {
            slideOffset = offsetFor(panelState);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE && child != slideableView) {
                continue;
            }
            int top = child == slideableView ? panelTopFor(slideOffset) : getPaddingTop();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || !isTouchEnabled()) {
            dragHelper.abort();
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            unableToDrag = !isViewUnder(dragView, x, y);
            // Over a scrolled child of an open panel the child scrolls; the panel waits.
            if (!unableToDrag && panelState == PanelState.EXPANDED && isViewUnder(scrollableView, x, y)
                    && scrollableViewHelper.getScrollableViewScrollPosition(scrollableView, true) > 0) {
                unableToDrag = true;
            }
        }
        if (unableToDrag) {
            dragHelper.cancel();
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || !isTouchEnabled()) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            unableToDrag = !isViewUnder(dragView, (int) ev.getX(), (int) ev.getY());
        }
        if (unableToDrag) {
            return false;
        }
        dragHelper.processTouchEvent(ev);
        return true;
    }

    private boolean isViewUnder(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int[] parentLocation = new int[2];
        getLocationOnScreen(parentLocation);
        int screenX = parentLocation[0] + x;
        int screenY = parentLocation[1] + y;
        return screenX >= viewLocation[0] && screenX < viewLocation[0] + view.getWidth()
                && screenY >= viewLocation[1] && screenY < viewLocation[1] + view.getHeight();
    }

    /**
     * Moves a settling panel one frame on, until it rests.
     */
    private final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            if (dragHelper.continueSettling(true)) {
                postOnAnimation(this);
            }
        }
    };

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == mainView && slideableView != null && slideOffset > 0) {
            int alpha = (int) (((FADE_COLOR >>> 24) & 0xFF) * Math.min(1f, slideOffset));
            canvas.save();
            canvas.clipRect(child.getLeft(), child.getTop(), child.getRight(), slideableView.getTop());
            canvas.drawColor(alpha << 24 | (FADE_COLOR & 0xFFFFFF));
            canvas.restore();
        }
        return result;
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return !unableToDrag && child == slideableView;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state != ViewDragHelper.STATE_IDLE || slideableView == null) {
                return;
            }
            slideOffset = slideRange == 0 ? 0 : (float) (collapsedTop() - slideableView.getTop()) / slideRange;
            if (slideOffset >= 1f) {
                setPanelStateInternal(PanelState.EXPANDED);
            } else if (slideOffset == 0f) {
                setPanelStateInternal(PanelState.COLLAPSED);
            } else if (slideOffset < 0f) {
                setPanelStateInternal(PanelState.HIDDEN);
                slideableView.setVisibility(INVISIBLE);
            } else {
                setPanelStateInternal(PanelState.ANCHORED);
            }
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            setPanelStateInternal(PanelState.DRAGGING);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            slideOffset = slideRange == 0 ? 0 : (float) (collapsedTop() - top) / slideRange;
            if (panelState != PanelState.DRAGGING) {
                setPanelStateInternal(PanelState.DRAGGING);
            }
            for (PanelSlideListener listener : panelSlideListeners) {
                listener.onPanelSlide(changedView, slideOffset);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            float target;
            if (yvel < 0) {
                target = slideOffset < anchorPoint ? anchorPoint : 1f;
            } else if (yvel > 0) {
                target = slideOffset > anchorPoint ? anchorPoint : 0f;
            } else if (slideOffset >= (1f + anchorPoint) / 2) {
                target = 1f;
            } else if (slideOffset >= anchorPoint / 2) {
                target = anchorPoint;
            } else {
                target = 0f;
            }
            if (dragHelper.settleCapturedViewAt(releasedChild.getLeft(), panelTopFor(target))) {
                postOnAnimation(settleStep);
            }
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return slideRange;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return Math.min(collapsedTop(), Math.max(panelTopFor(1f), top));
        }
    }
}
