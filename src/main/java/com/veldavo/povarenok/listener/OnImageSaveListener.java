/*
 * Callback after an image save, giving the image uri and its local path.
 */
package com.veldavo.povarenok.listener;

public interface OnImageSaveListener {
    public void onSave(String imageUri, String localUrl);
}
