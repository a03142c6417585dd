/*
 * Runs one startup request step: it posts a progress message, checks connectivity, then either
 * reports success at once (for an empty step) or calls the API endpoint selected by url, retrying
 * on error. Results go back through OnRequestQueueListener; the response body itself is not kept.
 */
package com.veldavo.povarenok.data;

import com.veldavo.povarenok.Application;
import com.veldavo.povarenok.listener.OnRequestQueueListener;
import com.veldavo.povarenok.listener.OnRubricsRequestListener;
import com.veldavo.povarenok.server.Api;
import com.veldavo.povarenok.util.NetworkUtils;

public class RequestTask implements OnRubricsRequestListener {

    private int count = 0;
    /**
     * Set only by the two-argument constructor, whose url stays null; startRequest returns before
     * the switch in that case.
     */
    private boolean isEmpty = false;
    private String process;
    private OnRequestQueueListener onUpdateMsgListener;
    private String url;
    private String fail;

    public RequestTask(int process,  OnRequestQueueListener onUpdateMsgListener) {
        this.process = Application.getContext().getString(process);
        this.onUpdateMsgListener = onUpdateMsgListener;
        isEmpty = true;
    }

    public RequestTask(int process,  OnRequestQueueListener onUpdateMsgListener, String url) {
        this.process = Application.getContext().getString(process);
        this.onUpdateMsgListener = onUpdateMsgListener;
        this.url = url;
    }

    public void start(){
        onUpdateMsgListener.onUpdateMsg(process);
        startRequest();
    }

    private void startRequest(){

        // No connectivity fails at once, without using a retry.
        if (!NetworkUtils.hasInternet()) {
            onUpdateMsgListener.onFailed();
            return;
        }
        if(isEmpty){
            onUpdateMsgListener.onSuccess(this);
            return;
        }
        switch (url){
            case "get-kk-rubrics":
                Api.KK.getCookbookRubrics(this);
                break;
            case "multicategories":
                Api.Rubrics.getCategories(this);
                break;
            case "multireklama":
                Api.App.getAdsSettings(this);
                break;
        }
        // Counts dispatched requests and is never reset, so onError retries until three requests
        // have been sent, then reports failure.
        count++;
    }

    public String getProcess(){
        return process;
    }

    @Override
    public void onSuccess(String resultString, String url) {
        onUpdateMsgListener.onSuccess(this);
    }

    @Override
    public void onError(Exception e) {
        if (count < 3){
            startRequest();
        }
        else {
            onUpdateMsgListener.onFailed();
        }
    }
}
