/*
 * Callback passing an edit-mode flag as a boolean.
 */
package com.veldavo.povarenok.listener;

public interface OnEditListener {
    public void onEdit(boolean isEdit);
}
