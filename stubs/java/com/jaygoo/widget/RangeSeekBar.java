/*
 * Stand-in for RangeSeekBar (com.jaygoo.widget), which no registry serves: only the members this
 * app calls, one thumb on android.widget.SeekBar. Values run from the range's minimum to its
 * maximum in steps of the indicator format's last decimal.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class RangeSeekBar extends SeekBar {

    private float min = 0f;
    private float max = 100f;
    private float step = 1f;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        setMax(Math.round((max - min) / step));
    }

    /** "0.0" moves in tenths, "0" in whole units. */
    public void setIndicatorTextDecimalFormat(String format) {
        int dot = format.indexOf('.');
        step = dot < 0 ? 1f : (float) Math.pow(10, -(format.length() - dot - 1));
        setRange(min, max);
    }

    public void setProgress(float value) {
        setProgress(Math.round((value - min) / step));
    }

    private float value(int progress) {
        return min + progress * step;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onRangeChanged(RangeSeekBar.this, value(progress), value(progress), fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(RangeSeekBar.this, true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(RangeSeekBar.this, true);
            }
        });
    }
}
