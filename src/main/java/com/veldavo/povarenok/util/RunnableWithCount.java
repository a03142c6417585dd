/*
 * Base class for Runnables that carry request settings (context, addresses, listener and cache
 * flag) plus a counter that callers can read and set. Subclasses implement run and read these
 * fields; nothing in this class uses the counter itself, and the cache flag starts as false.
 */
package com.veldavo.povarenok.util;

import android.content.Context;

import com.veldavo.povarenok.server.RequestAsyncTask;

public abstract class RunnableWithCount implements Runnable
{
    int count = 0;
    protected Context context;
    protected String[] addresses;
    protected RequestAsyncTask.OnGetRequestAsyncTaskListener listener;
    protected boolean useCache = false;

    public RunnableWithCount(Context context)
    {
        this.context = context;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public void setAddresses(String[] addresses)
    {
        this.addresses = addresses;
    }

    public void setListener(RequestAsyncTask.OnGetRequestAsyncTaskListener listener)
    {
        this.listener = listener;
    }

    public void useCache(boolean useCache)
    {
        this.useCache = useCache;
    }
}
