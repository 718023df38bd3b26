package com.pellarix.pillreminder.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Picks the snooze length in minutes, from 1 to 30, starting at the default of 5.
 */
public class NumberPickerView extends NumberPicker {

    private static final int MIN_MINUTES = 1;
    private static final int MAX_MINUTES = 30;
    private static final int DEFAULT_MINUTES = 5;

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinValue(MIN_MINUTES);
        setMaxValue(MAX_MINUTES);
        setValue(DEFAULT_MINUTES);
    }
}
