/*
 * A SeekBar with two colour setters and a listener interface that receives the DiscreteSeekBar
 * itself rather than a plain SeekBar. setOnProgressChangeListener wraps the listener in a platform
 * OnSeekBarChangeListener, so it replaces any listener set earlier through either method. The
 * colour setters work through tint lists, which the platform applies to the thumb and progress
 * drawables.
 */
package fr.braratec.dotswatchface.widget.seekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar whose thumb and scrubber take the colour of the value, and whose listener is told
 * which DiscreteSeekBar moved.
 */
public class DiscreteSeekBar extends SeekBar {

    public interface OnProgressChangeListener {

        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    public DiscreteSeekBar(final Context context) {
        super(context);
    }

    public DiscreteSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThumbColor(final int thumbColor, final int pressedColor) {
        // The pressed set comes first because a ColorStateList uses the first set that matches,
        // and the empty set matches every state: pressedColor shows while pressed and thumbColor
        // otherwise.
        setThumbTintList(new ColorStateList(
                new int[][] { { android.R.attr.state_pressed }, {} },
                new int[] { pressedColor, thumbColor }));
    }

    public void setScrubberColor(final int color) {
        // A single colour for every state, so the scrubber does not change while pressed.
        setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // The platform progress passes on unchanged as value, with the DiscreteSeekBar in
                // place of the platform's SeekBar argument.
                listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                listener.onStartTrackingTouch(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                listener.onStopTrackingTouch(DiscreteSeekBar.this);
            }
        });
    }
}
