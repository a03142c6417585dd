/*
 * Note menu item callbacks for the delete, search and edit actions.
 */
package com.veldavo.povarenok.listener;

public interface OnNoteMenuItemClickListener {
    public void onDelete();

    public void onSearch();

    public void onEdit();
}
