package com.veldavo.povarenok.listener;

public interface OnRubricsRequestListener {
    public void onSuccess(String result, String msg);

    public void onError(Exception msg);
}
