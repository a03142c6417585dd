/*
 * Callback passing the int id of a locally deleted entry.
 */
package com.veldavo.povarenok.listener;

public interface OnLocalDBChanged {
    public void onDelete(int id);
}
