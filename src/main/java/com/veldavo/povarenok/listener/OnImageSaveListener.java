package com.veldavo.povarenok.listener;

public interface OnImageSaveListener {
    public void onSave(String path, String url);
}
