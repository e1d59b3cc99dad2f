// Stand-in for the com.warkiz.widget library's listener of an IndicatorSeekBar (see IndicatorSeekBar).
package com.warkiz.widget;

public interface OnSeekChangeListener {

    /** The progress changed. */
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    /** The touch ended: the user's progress is the bar's. */
    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
