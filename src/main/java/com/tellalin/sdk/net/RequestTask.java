package com.tellalin.sdk.net;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Background task for an SDK request. Subclasses name the request (URL, method, tag), do the work
 * in processUrl and turn a response body into their result in parseResponse.
 */
public abstract class RequestTask<T> extends AsyncTask<Void, Void, T> {

    /** The application context, so a running task does not hold on to an activity. */
    protected final Context context;

    public RequestTask(Context context) {
        Context app = context.getApplicationContext();
        this.context = (app != null) ? app : context;
    }

    protected abstract T processUrl(Void... params);

    protected abstract T parseResponse(String response);

    protected abstract RequestMethodType getRequestMethod();

    protected abstract String getUrl();

    protected abstract String getTag();
}
