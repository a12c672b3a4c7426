// Working replacement for RangeSeekBar's OnRangeChangedListener (com.jaygoo.widget, not served by
// the registry): told of every change of a RangeSeekBar's two values and of each drag's start and
// end (isLeft: which thumb is dragged).
package com.jaygoo.widget;

public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
