/*
 * No-argument completion callback, the same shape as the gcm package's OnEndListener.
 */
package com.veldavo.povarenok.listener;

public interface OnEndListener {
    public void onEnd();
}
