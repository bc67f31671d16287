// Stand-in for WMRouter's (com.sankuai.waimai.router) service registry: interface -> implementation classes by key,
// filled by the generated ServiceLoaderInit / ServiceInit_* on the first lookup.
package com.sankuai.waimai.router.service;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceLoader<I> {
    private static final Map<Class<?>, ServiceLoader<?>> LOADERS = new HashMap<>();
    /** Singletons are kept per implementation class, so one registered under several interfaces is one instance. */
    private static final Map<Class<?>, Object> SINGLETONS = new HashMap<>();
    private static boolean initialized;

    private final Map<String, Class<?>> implementations = new LinkedHashMap<>();
    private final Map<String, Boolean> singletons = new HashMap<>();

    private ServiceLoader() {
    }

    private static synchronized ServiceLoader<?> loader(Class<?> type) {
        ServiceLoader<?> loader = LOADERS.get(type);
        if (loader == null) {
            loader = new ServiceLoader<>();
            LOADERS.put(type, loader);
        }
        return loader;
    }

    /** A later put of the same interface and key replaces the earlier one. */
    public static void put(Class<?> type, String key, Class<?> implementation, boolean singleton) {
        ServiceLoader<?> loader = loader(type);
        synchronized (ServiceLoader.class) {
            loader.implementations.put(key, implementation);
            loader.singletons.put(key, singleton);
        }
    }

    /** The first call runs the generated ServiceLoaderInit, looked up by name as it is generated code. */
    @SuppressWarnings("unchecked")
    public static <T> ServiceLoader<T> load(Class<T> type) {
        synchronized (ServiceLoader.class) {
            if (!initialized) {
                initialized = true;
                try {
                    Class.forName("com.sankuai.waimai.router.generated.ServiceLoaderInit").getMethod("init").invoke(null);
                } catch (ClassNotFoundException e) {
                    Log.w("ServiceLoader", "no ServiceLoaderInit: no services registered");
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return (ServiceLoader<T>) loader(type);
    }

    /** The implementation under the key; a null key gives the first one registered. Null when there is none. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends I> T get(String key) {
        if (key == null) {
            for (String first : implementations.keySet()) return get(first);
            return null;
        }
        Class<?> implementation = implementations.get(key);
        return implementation == null ? null : (T) create(implementation, singletons.get(key));
    }

    /** Every implementation, in the order registered; one that cannot be created is left out. */
    public synchronized <T extends I> List<T> getAll() {
        List<T> services = new ArrayList<>();
        for (String key : implementations.keySet()) {
            T service = get(key);
            if (service != null) services.add(service);
        }
        return services;
    }

    /** A Kotlin object gives its INSTANCE; any other class a new instance from its no-argument constructor. */
    private static Object create(Class<?> implementation, boolean singleton) {
        synchronized (SINGLETONS) {
            Object service = singleton ? SINGLETONS.get(implementation) : null;
            if (service != null) return service;
            try {
                try {
                    service = implementation.getField("INSTANCE").get(null);
                } catch (NoSuchFieldException e) {
                    Constructor<?> constructor = implementation.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    service = constructor.newInstance();
                }
            } catch (ReflectiveOperationException e) {
                Log.e("ServiceLoader", "cannot create " + implementation.getName(), e);
                return null;
            }
            if (singleton) SINGLETONS.put(implementation, service);
            return service;
        }
    }
}
