/*
 * Callback that receives the selected color as an int value.
 */
package com.veldavo.povarenok.listener;

public interface OnColorSelectListener {
    public void onColorSelected(int selectedColor);
}
