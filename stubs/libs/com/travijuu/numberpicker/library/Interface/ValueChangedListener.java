// Stand-in for the travijuu NumberPicker library (com.travijuu.numberpicker), not served here.
package com.travijuu.numberpicker.library.Interface;

import com.travijuu.numberpicker.library.Enums.ActionEnum;

public interface ValueChangedListener {
    void valueChanged(int value, ActionEnum action);
}
