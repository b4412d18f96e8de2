package com.melbenia.degusta.android.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ListViewWrapContent extends ListView {
    public ListViewWrapContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewWrapContent(Context context) {
        super(context);
    }

    public ListViewWrapContent(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Esto con el objetivo de usar el listview como un componente wrap content
     * cosa de poder meterlo dentro de un scroll view  sin colapsar el scrollview,
     * tomando toda la altura del contenido.
     */

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets the ListView measure every row instead of one screen's
        // worth. The shift keeps the value inside MeasureSpec's size bits, because the top two
        // bits hold the mode.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
