/*
 * Asks the implementer to fill the right-hand menu.
 */
package com.veldavo.povarenok.listener;

public interface OnRightMenuListener {
    public void populateRightMenu();
}
