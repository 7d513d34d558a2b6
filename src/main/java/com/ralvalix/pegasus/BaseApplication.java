/*
 * Sets up the app process. DaggerApplication asks applicationInjector for the component, which
 * fills lifecycleTracker and session. Before that, attachBaseContext wraps the base context,
 * installs SplitCompat, sets a default TLS socket factory for HttpsURLConnection and installs
 * security providers. onCreate then loads the SQLCipher native libraries, sets up logging, SDKs
 * and analytics, observes the process lifecycle and refreshes an expired access token.
 * getAppContext and isLoggedIn give null or false until injection has set their fields.
 */
package com.ralvalix.pegasus;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.AccessToken;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.mivitra.lib.library.LifecycleTracker;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication;

import javax.inject.Inject;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import kotlin.jvm.internal.Intrinsics;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.AppComponent;
import unnamed.AppDataRepository;
import unnamed.AnalyticsSender;
import unnamed.ContextWrappers;
import unnamed.DaggerAppComponent;
import unnamed.Logger;
import unnamed.SdkSetup;
import unnamed.SecurityProviders;
import unnamed.TlsSocketFactory;

public final class BaseApplication extends DaggerApplication {

    @Inject
    public LifecycleTracker lifecycleTracker;
    @Inject
    public AppDataRepository session;

    @Override
    public AndroidInjector<? extends DaggerApplication> applicationInjector() {
        // The component is bound to this application, and inject fills both @Inject fields before
        // DaggerApplication gets the component back.
        AppComponent component = DaggerAppComponent.builder().application(this).build();
        component.inject(this);
        return component;
    }

    @Override
    public void attachBaseContext(Context base) {
        Intrinsics.checkNotNullParameter(base, "newBase");
        // Every later read of the base context sees the wrapper, not the raw context.
        super.attachBaseContext(ContextWrappers.Companion.wrap(base, "gojoluxury"));
        // SplitCompat needs the attached base context, so it runs after super.attachBaseContext.
        SplitCompat.install(this);
        try {
            // If the factory constructor throws, the platform default factory stays in place.
            HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
        } catch (SSLException e) {
        }
        try {
            SecurityProviders.install(this);
        } catch (Throwable t) {
        }
    }

    public final Context getAppContext() {
        LifecycleTracker baseApplication = this.lifecycleTracker;
        return baseApplication == null ? null : baseApplication.getCurrentContext();
    }

    public final boolean isLoggedIn() {
        AppDataRepository baseApplication = session;
        return baseApplication == null ? false : baseApplication.hasUserId();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        SQLiteDatabase.loadLibs(this);
        Logger.configure(Log.INFO, false);
        SdkSetup.initialize(this);
        AnalyticsSender.init(this);

        // super.onCreate has already run the injection, so checkNotNull only throws if the
        // component did not set lifecycleTracker.
        Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();
        LifecycleTracker lifecycleTracker = this.lifecycleTracker;
        Intrinsics.checkNotNull(lifecycleTracker);
        lifecycle.addObserver(lifecycleTracker);

        AccessToken currentAccessToken = AccessToken.Companion.getCurrentAccessToken();
        // Nothing happens with no token or with a valid one; only an expired token starts the
        // refresh.
        if (currentAccessToken != null && currentAccessToken.isExpired()) {
            AccessToken.Companion.refreshCurrentAccessTokenAsync();
        }
    }
}
