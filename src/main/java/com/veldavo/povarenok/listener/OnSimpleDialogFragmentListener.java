/*
 * No-argument callback fired when a simple dialog is approved.
 */
package com.veldavo.povarenok.listener;

public interface OnSimpleDialogFragmentListener {
    public void onApproved();
}
