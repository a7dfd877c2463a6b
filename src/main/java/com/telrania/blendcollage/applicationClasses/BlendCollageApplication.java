/*
 * Application subclass that installs multidex support, initializes the Parse SDK once at startup,
 * and keeps a process-wide singleton plus a lazily created Volley request queue that other classes
 * reach through getInstance. Requests are tagged when queued so that cancelPendingRequests can
 * cancel them as a group.
 */
package com.telrania.blendcollage.applicationClasses;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.parse.Parse;

import androidx.multidex.MultiDex;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.Volley;

public class BlendCollageApplication extends Application {

    public static final String TAG = BlendCollageApplication.class.getSimpleName();

    private RequestQueue mRequestQueue;

    private static BlendCollageApplication mInstance;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate runs, so that classes in secondary dex
        // files can be loaded.
        MultiDex.install(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // The static instance is set only here, so getInstance returns null if it is called before
        // the Application's onCreate.
        mInstance = this;
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId("YOUR_PARSE_APPLICATION_ID")
                .server("https://origin.example:1337/parse")
                .build()
        );
    }

    public static synchronized BlendCollageApplication getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // The queue is built on first use from the application context, which outlives every
        // activity, and is reused after that.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Every request added through this overload carries the class's simple name as its tag, so
        // cancelPendingRequests(TAG) cancels all of them together.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // If no request was ever queued, the queue does not exist yet and there is nothing to
        // cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
