package com.altavex.net.widget.wheelview;

/** Receives the time chosen in a DatePickerPopWindow. */
public interface OnTimeChange {
    void OnTimeChange(String time);
}
