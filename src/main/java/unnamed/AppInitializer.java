/*
 * Runs startup initializers declared as meta-data on the app's InitializationProvider entry,
 * building each after its dependencies and caching every result. discoverAndInitialize keeps
 * meta-data keys whose value equals the androidx_startup string and that name an Initializer
 * subclass, and hands each to doInitialize. doInitialize works under one shared lock and uses a
 * per-pass set of in-progress classes to detect cycles. getInstance lazily builds a single
 * instance that holds the application context.
 */
package unnamed;

import androidx.startup.Initializer;
import androidx.startup.StartupException;
import androidx.tracing.Trace;
import androidx.startup.R;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.startup.InitializationProvider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppInitializer {
    /**
     * Volatile so the unlocked first check in getInstance sees an instance fully constructed by
     * another thread.
     */
    public static volatile AppInitializer instance;
    public static final Object lock = new Object();
    public final Context context;
    public final Set<Class<? extends Initializer<?>>> discovered;
    public final Map<Class<?>, Object> initialized;

    public AppInitializer(Context context) {
        this.context = context.getApplicationContext();
        this.discovered = new HashSet();
        this.initialized = new HashMap();
    }

    public static AppInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    public void discoverAndInitialize() {
        try {
            Trace.beginSection("Startup");
            ComponentName componentName = new ComponentName(this.context.getPackageName(), InitializationProvider.class.getName());
            PackageManager packageManager = this.context.getPackageManager();
            // Flag 128 is PackageManager.GET_META_DATA; without it metaData comes back null and no
            // initializer runs.
            Bundle bundle = packageManager.getProviderInfo(componentName, 128).metaData;
            String string = this.context.getString(R.string.androidx_startup);
            if (bundle != null) {
                // Shared by every doInitialize call in this pass; each class leaves it once
                // created, so it holds only the current dependency chain.
                HashSet hashSet = new HashSet();
                for (String str : bundle.keySet()) {
                    if (string.equals(bundle.getString(str, null))) {
                        Class<Initializer> cls = Initializer.class;
                        Class cls2 = Class.forName(str);
                        // Keys naming non-Initializer classes are skipped; a name that cannot be
                        // loaded aborts startup with StartupException.
                        if (cls.isAssignableFrom(cls2)) {
                            this.discovered.add(cls2);
                            doInitialize(cls2, hashSet);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new StartupException(e);
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Returns the initializer's created object, building uncached dependencies first. The lock is
     * reentrant, so the recursive calls re-enter it on the same thread. Example: if A depends on
     * B, A joins the set, B is created and cached, then A is created and cached.
     */
    public <T> T doInitialize(Class<? extends Initializer<?>> cls, Set<Class<?>> set) {
        Object t;
        synchronized (lock) {
            boolean tracing = Trace.isEnabled();
            try {
                if (tracing) {
                    Trace.beginSection(cls.getSimpleName());
                }
                // A class already in the set is on the current dependency path, so meeting it
                // again means a cycle.
                if (!set.contains(cls)) {
                    if (!this.initialized.containsKey(cls)) {
                        set.add(cls);
                        try {
                            // Requires a no-argument constructor; reflection failures are wrapped
                            // in StartupException by the catch below.
                            Initializer initializer = (Initializer) cls.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                            List<Class<? extends Initializer<?>>> dependencies = initializer.dependencies();
                            if (!dependencies.isEmpty()) {
                                for (Class cls2 : dependencies) {
                                    if (!this.initialized.containsKey(cls2)) {
                                        doInitialize(cls2, set);
                                    }
                                }
                            }
                            t = initializer.create(this.context);
                            // Leaving the set after creation lets a later sibling depend on this
                            // class without a false cycle; the cache then returns it directly.
                            set.remove(cls);
                            this.initialized.put(cls, t);
                        } catch (Throwable th) {
                            throw new StartupException(th);
                        }
                    } else {
                        t = this.initialized.get(cls);
                    }
                } else {
                    // Thrown from a nested dependency call, this is caught by the caller's catch
                    // and rethrown wrapped in StartupException.
                    throw new IllegalStateException(String.format("Cannot initialize %s. Cycle detected.", new Object[]{cls.getName()}));
                }
            } finally {
                Trace.endSection();
            }
        }
        return (T) t;
    }
}
