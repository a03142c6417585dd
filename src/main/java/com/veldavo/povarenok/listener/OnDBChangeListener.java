/*
 * Single no-argument callback fired when data has changed.
 */
package com.veldavo.povarenok.listener;

public interface OnDBChangeListener {
    public void onDataChanged();
}
