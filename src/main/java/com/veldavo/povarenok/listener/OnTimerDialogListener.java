/*
 * Timer dialog outcome callbacks: positive, negative or cancelled.
 */
package com.veldavo.povarenok.listener;

public interface OnTimerDialogListener {
    public abstract void onPositive();

    public abstract void onNegative();

    public abstract void onCancel();
}
