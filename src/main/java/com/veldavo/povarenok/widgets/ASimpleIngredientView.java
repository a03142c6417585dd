/*
 * A two-line, end-ellipsized text view that renders one SimpleNote ingredient, with a status icon
 * and strike-through chosen from the note's deleted, edited and checked flags.
 */
package com.veldavo.povarenok.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.SimpleNote;

public class ASimpleIngredientView extends TextView {


    public ASimpleIngredientView(Context context) {
        super(context);
        init();
    }

    public ASimpleIngredientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ASimpleIngredientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The drawable padding is in pixels and the text size in scaled pixels, as TextView's
        // single-argument setters take them.
        setCompoundDrawablePadding(8);
        setTextSize(14);
        setMaxLines(2);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setSimpleNote(SimpleNote simpleNote) {
        // A deleted note always gets the deleted icon and strike-through, whatever its checked
        // state.
        if (simpleNote.isDeleted()) {
            // From API 17 the icon goes on the start side, so it follows right-to-left layouts;
            // earlier versions put it on the left.
            if (Build.VERSION.SDK_INT >= 17) {
                setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_item_deleted, 0, 0, 0);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_item_deleted, 0, 0, 0);
            }
            // setPaintFlags replaces all paint flags, so each branch sets strike-through or
            // LINEAR_TEXT_FLAG outright instead of adding to what a previous note left.
            setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            setText(simpleNote.getIngredient().getFullText());
        } else if (simpleNote.isEdited()) {
            if (Build.VERSION.SDK_INT >= 17) {
                setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_item_edited_small, 0, 0, 0);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_item_edited_small, 0, 0, 0);
            }
            // An edited note shows the current ingredient followed by the base one in brackets,
            // e.g. "2 eggs (3 eggs)".
            setText(simpleNote.getIngredient().getFullText()+" ("+simpleNote.getIngredientBase().getFullText()+")");

            if (simpleNote.isChecked()) {
                setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                setPaintFlags(Paint.LINEAR_TEXT_FLAG);
            }
        } else {
            // Plain notes clear any icon left from an earlier bind.
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            setText(simpleNote.getIngredient().getFullText());
            if (simpleNote.isChecked()) {
                setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                setPaintFlags(Paint.LINEAR_TEXT_FLAG);
            }
        }

    }
}
