/*
 * No-argument callback fired once a token has been set.
 */
package com.veldavo.povarenok.listener;

public interface OnTokenSetListener {
    public void onTokenSet();
}
