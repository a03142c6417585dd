/*
 * Image loading callbacks: overall success or failure, and a saved url with its local path.
 */
package com.veldavo.povarenok.listener;

public interface OnImagesLoadingListener {
    public void onSuccess();
    public void onFailed();
    public void onSave(String url, String localUrl);
}
