/*
 * Checks SPProxyImpl as the handler behind a dynamic proxy over an annotated interface, with
 * values kept in a map-backed storage. Each method's key comes from its SpKey template, with the
 * SpParam argument filled into the braces. When the key is absent, the SpDefault argument is
 * returned. A typed put stores a Long that the next get reads back. A raw put of an Integer under
 * the Long type leaves a stored value that is read back as 0.
 */
package com.cytavel.vehicleplatform;

import static org.junit.Assert.assertEquals;

import com.cytavel.vehicleplatform.sp.SPProxyImpl;
import com.cytavel.vehicleplatform.sp.SpDefault;
import com.cytavel.vehicleplatform.sp.SpKey;
import com.cytavel.vehicleplatform.sp.SpParam;
import com.cytavel.vehicleplatform.sp.storage.BaseSPStorage;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class SpProxyTest {

    /**
     * Both methods share one key template, so a put and a get for the same user reach the same
     * entry.
     */
    interface CountSp {
        @SpKey("count_{user}")
        void putCount(@SpParam("user") String user, long value);

        @SpKey("count_{user}")
        long getCount(@SpParam("user") String user, @SpDefault long def);
    }

    /**
     * Values sit in a plain map, so the test can compare the stored keys and types directly. Each
     * getter returns the default when the key is absent and otherwise casts the value, so a value
     * of the wrong type would throw.
     */
    static class MapStorage extends BaseSPStorage {
        final Map<String, Object> map = new HashMap<>();
        public void remove(String key) { map.remove(key); }
        public int getInt(String key, int def) { return map.containsKey(key) ? (Integer) map.get(key) : def; }
        public long getLong(String key, long def) { return map.containsKey(key) ? (Long) map.get(key) : def; }
        public float getFloat(String key, float def) { return map.containsKey(key) ? (Float) map.get(key) : def; }
        public boolean getBoolean(String key, boolean def) { return map.containsKey(key) ? (Boolean) map.get(key) : def; }
        public String getString(String key, String def) { return map.containsKey(key) ? (String) map.get(key) : def; }
        public Object getObject(String key, Object def, Class<?> type) { return map.containsKey(key) ? map.get(key) : def; }
        public void putInt(String key, int value) { map.put(key, value); }
        public void putLong(String key, long value) { map.put(key, value); }
        public void putFloat(String key, float value) { map.put(key, value); }
        public void putBoolean(String key, boolean value) { map.put(key, value); }
        public void putString(String key, String value) { map.put(key, value); }
        public void putObject(String key, Object value, Class<?> type) { map.put(key, value); }
    }

    @Test
    public void interfaceMethodsReadAndWriteTypedValuesUnderTheirKeyTemplate() {
        MapStorage storage = new MapStorage();
        CountSp sp = (CountSp) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{CountSp.class}, new SPProxyImpl(storage));
        // Nothing is stored yet, so the SpDefault argument 7 comes back.
        assertEquals(7L, sp.getCount("u1", 7L));
        sp.putCount("u1", 3L);
        // The store holds exactly one entry, with {user} replaced by u1 and the value boxed as a
        // Long.
        assertEquals(Collections.singletonMap("count_u1", (Object) 3L), storage.map);
        assertEquals(3L, sp.getCount("u1", 7L));
        // an untyped put of an Integer under the Long type stores 0, not the number
        storage.put("count_u2", 5, Long.class);
        // The key now exists, so the stored 0 is returned and the default of 7 is ignored.
        assertEquals(0L, sp.getCount("u2", 7L));
    }
}
