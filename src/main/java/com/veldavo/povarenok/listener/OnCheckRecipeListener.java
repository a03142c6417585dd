/*
 * Callback carrying a recipe check state as a boolean.
 */
package com.veldavo.povarenok.listener;

public interface OnCheckRecipeListener {
    public void onCheck(boolean isChecked);
}
