/*
 * Callbacks for a SimpleNote item: edit with its list position, or deletion.
 */
package com.veldavo.povarenok.listener;

import com.veldavo.povarenok.data.SimpleNote;

public interface OnItemEventListener {
    public void onEdit(SimpleNote simpleNote, int position);

    public void onDeleted(SimpleNote simpleNote);
}
