package com.altavex.net.widget.wheelview;

/**
 * Called with the time chosen in a {@link DatePickerPopWindow}.
 */
public interface OnTimeChange {
    void OnTimeChange(String birth);
}
