package com.melbenia.degusta.android.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame put around the map view so the screen hears when the user touches the map (onTouch on
 * ACTION_DOWN) and lets it go (onRelease on ACTION_UP). The events still reach the map.
 */
public class TouchableWrapper extends FrameLayout {

    private OnTouchListener onTouchListener;

    public TouchableWrapper(Context context) {
        super(context);
    }

    public void setTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (onTouchListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchListener.onTouch();
                    break;
                case MotionEvent.ACTION_UP:
                    onTouchListener.onRelease();
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public interface OnTouchListener {
        void onTouch();

        void onRelease();
    }
}
