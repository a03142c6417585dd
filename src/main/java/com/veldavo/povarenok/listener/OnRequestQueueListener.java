/*
 * Request queue callbacks: the finished RequestTask, a failure, or a status text update.
 */
package com.veldavo.povarenok.listener;

import com.veldavo.povarenok.data.RequestTask;

public interface OnRequestQueueListener {
    public void onSuccess(RequestTask request);
    public void onFailed();
    public void onUpdateMsg(String text);

}
