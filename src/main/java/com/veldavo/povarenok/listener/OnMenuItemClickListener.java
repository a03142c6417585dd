/*
 * Menu item callbacks for the delete and return actions.
 */
package com.veldavo.povarenok.listener;

public interface OnMenuItemClickListener {
    public void onDelete();
    public void onReturn();
}
