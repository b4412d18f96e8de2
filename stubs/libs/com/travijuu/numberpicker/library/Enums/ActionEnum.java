// Stand-in for the travijuu NumberPicker library (com.travijuu.numberpicker), not served here.
package com.travijuu.numberpicker.library.Enums;

/**
 * Which button changed the value.
 */
public enum ActionEnum {
    INCREMENT, DECREMENT
}
