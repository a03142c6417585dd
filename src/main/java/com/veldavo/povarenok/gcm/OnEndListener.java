/*
 * Callback for GcmRegistration, fired once a non-empty push id is stored.
 */
package com.veldavo.povarenok.gcm;

public interface OnEndListener {
    public void onEnd();
}
