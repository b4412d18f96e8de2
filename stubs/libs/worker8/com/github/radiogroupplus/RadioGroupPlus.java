// Stand-in for RadioGroupPlus (worker8.com.github.radiogroupplus), not served here.
package worker8.com.github.radiogroupplus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A LinearLayout that keeps a single RadioButton checked among all RadioButtons in its subtree,
 * however deep they sit inside other layouts, and reports the checked id.
 */
public class RadioGroupPlus extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioGroupPlus group, int checkedId);
    }

    private int checkedId = View.NO_ID;
    private boolean protectFromCheckedChange;
    private OnCheckedChangeListener onCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (protectFromCheckedChange) {
                return;
            }
            if (isChecked) {
                setCheckedId(buttonView.getId());
            } else if (buttonView.getId() == checkedId) {
                setCheckedId(View.NO_ID);
            }
        }
    };

    public RadioGroupPlus(Context context) {
        super(context);
    }

    public RadioGroupPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        hookButtons(child);
        super.addView(child, index, params);
    }

    private void hookButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(childListener);
            if (button.isChecked()) {
                setCheckedId(button.getId());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hookButtons(group.getChildAt(i));
            }
        }
    }

    private void setCheckedId(int id) {
        if (id == checkedId) {
            return;
        }
        if (checkedId != View.NO_ID && id != View.NO_ID) {
            View previous = findViewById(checkedId);
            if (previous instanceof RadioButton) {
                protectFromCheckedChange = true;
                ((RadioButton) previous).setChecked(false);
                protectFromCheckedChange = false;
            }
        }
        checkedId = id;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checkedId);
        }
    }
}
