/*
 * Downloads a recipe's remote images one at a time with Glide and stores each bitmap in the
 * recipe's folder through SaveUtils. The constructor queues every URL that is not already a file:
 * URL. load takes the head of the queue; each success removes it and calls load again, so images
 * are fetched strictly in order. A failure retries the same head until the retry counter reaches
 * its limit, then calls the listener's onFailed and stops. An empty queue triggers onSuccess, and
 * each written file is reported through onSave.
 */
package com.veldavo.povarenok.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.listener.OnImageSaveListener;
import com.veldavo.povarenok.listener.OnImagesLoadingListener;

import java.util.ArrayList;
import java.util.LinkedList;

public class RecipeImageLoader
{
    private static final int MAX_TRYING_COUNT = 3;

    private LinkedList<String> urls;
    private OnImagesLoadingListener onImagesLoadingListener;
    /**
     * Counts failures of the current head and is reset on each success. With MAX_TRYING_COUNT 3,
     * one image is tried up to four times (the first try plus three retries) before onFailed is
     * called.
     */
    private int tryingCount = 0;
    private Activity owner;
    private int recipeId;

    public RecipeImageLoader(Activity owner, ArrayList<String> urlsAr, int recipeId, OnImagesLoadingListener onImagesLoadingListener)
    {
        urls = new LinkedList<>();
        this.owner = owner;
        this.recipeId = recipeId;
        this.onImagesLoadingListener = onImagesLoadingListener;
        for(String url : urlsAr)
        {
            if(!url.startsWith("file:"))
            {
                urls.add(url);
            }
        }
        // The logged count includes local URLs that were skipped.
        AppLog.loading("Start loading images: count "+urlsAr.size());
    }

    public void load()
    {
        if(urls.size() == 0)
        {
            // Also reached at once when every input URL was local.
            onImagesLoadingListener.onSuccess();
            AppLog.loading("End loading images");
        }
        else
        {
            final String url = urls.getFirst();
            Glide
                    .with(owner)
                    .load(checkUrl(url))
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>()
                    {
                        @Override
                        public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
                        {
                            AppLog.loading("Loading Success "+url);
                            // If writing the file fails, no onSave is reported, but the URL is
                            // still removed and loading moves on to the next one.
                            SaveUtils.savePicture(owner.getFilesDir(), recipeId, url, resource, onImageSaveListener);
                            tryingCount = 0;
                            urls.remove(url);
                            load();
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable)
                        {
                            super.onLoadFailed(e, errorDrawable);
                            if(tryingCount < MAX_TRYING_COUNT)
                            {
                                AppLog.loading("Loading Failed: count "+tryingCount+" "+url);
                                tryingCount++;
                                load();
                            }
                            else
                            {
                                onImagesLoadingListener.onFailed();
                                AppLog.loading("Loading End Failed");
                            }
                        }
                    });
        }
    }

    private String checkUrl(String url)
    {
        // A path without the site's host prefix gets that prefix added in front; for example,
        // "/img/a.jpg" becomes the host followed by "/img/a.jpg".
        return url.startsWith("http://www.povarenok.ru") ? url : "http://www.povarenok.ru" + url;
    }

    /**
     * Forwards each saved-file event unchanged to the loading listener.
     */
    private OnImageSaveListener onImageSaveListener = new OnImageSaveListener()
    {
        @Override
        public void onSave(String imageUri, String localUri)
        {
            onImagesLoadingListener.onSave(imageUri, localUri);
        }
    };
}
