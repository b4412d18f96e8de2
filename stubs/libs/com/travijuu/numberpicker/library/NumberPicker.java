// Stand-in for the travijuu NumberPicker library (com.travijuu.numberpicker), not served here.
package com.travijuu.numberpicker.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.travijuu.numberpicker.library.Enums.ActionEnum;
import com.travijuu.numberpicker.library.Interface.ValueChangedListener;

/**
 * A "-" button, the value and a "+" button in a row. The buttons step the value by one within
 * min and max and tell the listener; setValue changes the value without telling it.
 */
public class NumberPicker extends LinearLayout {

    private int min = 0;
    private int max = 999999;
    private int value = 1;
    private ValueChangedListener valueChangedListener;
    private final Button decrementButton;
    private final Button incrementButton;
    private final TextView valueView;

    public NumberPicker(Context context) {
        this(context, null);
    }

    /**
     * The XML attributes are not read, so a picker from a layout always starts at min 0, max
     * 999999 and value 1, with a step of one, whatever the layout sets; the library reads min,
     * max, value and unit from them.
     */
    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        decrementButton = new Button(context);
        decrementButton.setText("-");
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        valueView.setTextColor(0xFF333333);
        incrementButton = new Button(context);
        incrementButton.setText("+");

        addView(decrementButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(incrementButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        decrementButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(-1, ActionEnum.DECREMENT);
            }
        });
        incrementButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(1, ActionEnum.INCREMENT);
            }
        });
        refresh();
    }

    private void step(int delta, ActionEnum action) {
        int next = value + delta;
        if (next < min || next > max) {
            return;
        }
        value = next;
        refresh();
        if (valueChangedListener != null) {
            valueChangedListener.valueChanged(value, action);
        }
    }

    private void refresh() {
        valueView.setText(String.valueOf(value));
        decrementButton.setEnabled(value > min);
        incrementButton.setEnabled(value < max);
    }

    public void setValueChangedListener(ValueChangedListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }

    /**
     * A value outside min..max is ignored.
     */
    public void setValue(int value) {
        if (value < min || value > max) {
            return;
        }
        this.value = value;
        refresh();
    }

    public int getValue() {
        return value;
    }

    public void setMin(int min) {
        this.min = min;
        refresh();
    }

    public void setMax(int max) {
        this.max = max;
        refresh();
    }
}
