/*
 * Application class that keeps a static reference to itself, installs MultiDex and owns one lazily
 * created Volley request queue. onCreate stores the instance that getInstance and
 * Companion.getInstance return. addToRequestQueue tags each request and adds it to that shared
 * queue.
 */
package com.ixtebex.englishkid;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class App extends Application {
    public static final Companion Companion = new Companion(null);

    private static final String TAG;

    /**
     * Null until onCreate runs, so getInstance called earlier returns null.
     */
    private static App instance;

    private RequestQueue requestQueue;

    public static final class Companion {
        private Companion() {
        }

        public final synchronized App getInstance() {
            return App.getInstance();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        String simpleName = App.class.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "App::class.java.simpleName");
        TAG = simpleName;
    }

    public static final App getInstance() {
        return instance;
    }

    /**
     * Built on first use from the application context rather than an activity, then reused for
     * every later request.
     */
    private final RequestQueue getRequestQueue() {
        if (this.requestQueue == null) {
            Context applicationContext = getApplicationContext();
            this.requestQueue = Volley.newRequestQueue(applicationContext);
        }
        return this.requestQueue;
    }

    @Override // android.app.Application
    protected void attachBaseContext(Context base) {
        Intrinsics.checkNotNullParameter(base, "base");
        super.attachBaseContext(base);
        // Installed in attachBaseContext because it runs before onCreate, so classes in secondary
        // dex files can load from then on.
        MultiDex.install(this);
    }

    public final <T> void addToRequestQueue(Request<T> req, String tag) {
        Intrinsics.checkNotNullParameter(req, "req");
        Intrinsics.checkNotNullParameter(tag, "tag");
        // tag can't be null after the check above, and an empty one falls back to the class's
        // simple name, so every request carries a tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        RequestQueue requestQueue = getRequestQueue();
        if (requestQueue != null) {
            requestQueue.add(req);
        }
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
