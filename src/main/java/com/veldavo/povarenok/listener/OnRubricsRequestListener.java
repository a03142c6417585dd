/*
 * Result of a rubrics request: the result text with its url, or the exception.
 */
package com.veldavo.povarenok.listener;

public interface OnRubricsRequestListener {
    public void onSuccess(String result, String url);

    public void onError(Exception e);
}
