/*
 * A TextView that, each time it draws, sets its line count to fit a fixed height read from a
 * dimension resource, and then runs the normal text drawing.
 */
package com.veldavo.povarenok.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.R;

public class ASpecialTextView extends TextView {

    /**
     * Target height in pixels, read once in init. A value of zero turns off the line fitting in
     * onDraw.
     */
    private int height = 0;

    public ASpecialTextView(Context context) {
        super(context);
        init(context);
    }

    public ASpecialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ASpecialTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        height = (int) getResources().getDimension(R.dimen.item_main_text_height);        
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineHeight = getLineHeight();
        if (height != 0 && lineHeight != 0) {
            int lineCount = getMaxLines();
            // Each line is allowed four extra pixels, and four lines are then taken off, using
            // integer division. For height 300 and line height 20 this gives 300 / 24 = 12, then
            // 12 - 4 = 8 lines. Any result at or below zero is raised to one.
            int newLineCount = ((height / (lineHeight + 4)) - 4);
            if (newLineCount <= 0) {
                newLineCount = 1;
            }
            // setLines runs only when the count changes, because it asks for a new layout and a
            // redraw. Calling it on every draw would keep starting new layouts.
            if (newLineCount != lineCount) {
                setLines(newLineCount);
                AppLog.debug(lineHeight + " " + height + " " + newLineCount + " " + lineCount);
            }
        }
        super.onDraw(canvas);
    }
    
}
