/*
 * Turns digit key presses on one timer EditText into a value of at most two digits. The first
 * digit is shown as "0d"; the second completes the value, caps it at 59 unless the field holds
 * hours, and calls nextField so a subclass can move focus on. Every accepted digit is reported
 * through onUpdate, and gaining focus starts entry over.
 */
package com.veldavo.povarenok.util;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public abstract class TimerKeyWatcher implements View.OnKeyListener {
    private EditText editText;
    /**
     * onKey does not filter by action, and a key press usually delivers both a down and an up
     * event, so toggling this makes only every second digit call count.
     */
    private boolean isIgnore = false;
    /**
     * True when the next digit begins a new value rather than completing one.
     */
    private boolean isStart = true;
    private boolean isHours;
    private int trueValue = 0;

    public TimerKeyWatcher(EditText editText) {
        init(editText, false);
    }

    public TimerKeyWatcher(EditText editText, boolean isHours) {
        init(editText, isHours);
    }

    private void init(EditText editText, boolean isHours) {
        this.editText = editText;
        this.isHours = isHours;
        this.editText.setOnKeyListener(this);
        this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Regaining focus restarts entry, so typing replaces the old value instead of
                // extending it.
                if (v.equals(TimerKeyWatcher.this.editText) && hasFocus) {
                    isStart = true;
                    trueValue = 0;
                }
            }
        });
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean isHandled = true;
        // Any non-digit key returns false, leaving it to the EditText's own handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                addKey(0);
                break;
            case KeyEvent.KEYCODE_1:
                addKey(1);
                break;
            case KeyEvent.KEYCODE_2:
                addKey(2);
                break;
            case KeyEvent.KEYCODE_3:
                addKey(3);
                break;
            case KeyEvent.KEYCODE_4:
                addKey(4);
                break;
            case KeyEvent.KEYCODE_5:
                addKey(5);
                break;
            case KeyEvent.KEYCODE_6:
                addKey(6);
                break;
            case KeyEvent.KEYCODE_7:
                addKey(7);
                break;
            case KeyEvent.KEYCODE_8:
                addKey(8);
                break;
            case KeyEvent.KEYCODE_9:
                addKey(9);
                break;
            default:
                isHandled = false;
        }
        return isHandled;
    }

    private void addKey(int key) {
        if (isIgnore) {
            isIgnore = false;
        } else {
            if (isStart) {
                isStart = false;
                trueValue = key;
                // A first digit of 7 is shown as "07" while trueValue is 7.
                editText.setText("0" + trueValue);
            } else {
                // Digits are joined as text: 7 then 5 gives 75, which stays 75 for hours but
                // becomes 59 otherwise.
                trueValue = Integer.parseInt("" + trueValue + key);
                if (isHours) {
                    if (trueValue < 10) {
                        editText.setText("0" + trueValue);
                    } else {
                        editText.setText("" + trueValue);
                    }
                } else {
                    if (trueValue >= 60) {
                        trueValue = 59;
                        editText.setText("" + trueValue);
                    } else if (trueValue < 10) {
                        editText.setText("0" + trueValue);
                    } else {
                        editText.setText("" + trueValue);
                    }
                }
                // After two digits the next digit starts a new value, and nextField lets the
                // subclass move on.
                isStart = true;
                nextField();
            }
            // Called after the first digit too, so listeners see the partial value.
            onUpdate(trueValue);
            isIgnore = true;
        }
    }

    /**
     * Changes only the stored value, not the text; it is used as the leading digit only if the
     * next digit arrives while isStart is false.
     */
    public void setTrueValue(int trueValue) {
        this.trueValue = trueValue;
    }

    public abstract void onUpdate(int trueValue);

    public abstract void nextField();
}
