package com.veldavo.povarenok.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Круглый ползунок.
 */
public class ACircularSeekBar extends View {

    public ACircularSeekBar(Context context) {
        super(context);
    }

    /**
     * Inflation from layout XML uses this two-argument constructor.
     */
    public ACircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
