/*
 * No-argument callback fired when rubrics have been updated.
 */
package com.veldavo.povarenok.listener;

public interface OnRubricsChanged {
    public void onUpdated();
}
