/*
 * Two signals, one for a full list and one for an empty list.
 */
package com.veldavo.povarenok.listener;

public interface OnCountChangListener {
    public void onFullList();
    public void onEmptyList();
}
