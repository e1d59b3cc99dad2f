// Stand-in for the IndicatorSeekBar of the com.warkiz.widget library, an aar that no reachable registry
// serves: the platform's SeekBar (0 to 100), whose indicator text is the format with the progress in
// place of ${PROGRESS}, and whose listener hears the seeking and the start and end of a touch.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {

    private String indicatorTextFormat = "${PROGRESS}";
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setStateDescription(indicatorTextFormat.replace("${PROGRESS}", String.valueOf(progress)));
                if (listener != null) {
                    listener.onSeeking(new SeekParams());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    /** The text the indicator shows over the thumb, ${PROGRESS} standing for the progress. */
    public void setIndicatorTextFormat(String format) {
        indicatorTextFormat = format;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener l) {
        listener = l;
    }

    public float getProgressFloat() {
        return getProgress();
    }

    public void setProgress(float progress) {
        // Rounded to whole steps in this stub, unlike the library, which keeps fractional
        // progress.
        setProgress(Math.round(progress));
    }
}
