/*
 * Wraps each cached value with its own ttl and last read time and keeps the wrappers in the
 * subclass's map. Entries expire lazily: get() drops a stale entry when it finds one, and
 * iterator() skips stale ones while building a snapshot list. Every public operation locks the
 * cache object, and put() calls the subclass's prune() before inserting once the size bound is
 * reached.
 */
package com.lenovo.lps.hds.shared.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base of the map-backed caches: subclasses make cacheMap and set cacheSize (0 means no bound)
 * and timeout (0 means entries don't expire), and say which entries prune() drops.
 */
public abstract class AbstractCacheMap<K, V> implements Cache<K, V> {

    /**
     * A cached value; it expires once it has not been read for its ttl (0 means never).
     */
    class CacheObject<K2, V2> {
        final K2 key;
        final V2 cachedObject;
        final long ttl;
        long lastAccess = System.currentTimeMillis();

        CacheObject(K2 key, V2 object, long ttl) {
            this.key = key;
            this.cachedObject = object;
            this.ttl = ttl;
        }

        boolean isExpired() {
            // Expiry counts from the last read, not from the put: with ttl 1000, an entry read
            // every 500 ms never expires.
            return ttl > 0 && lastAccess + ttl < System.currentTimeMillis();
        }

        V2 getObject() {
            lastAccess = System.currentTimeMillis();
            return cachedObject;
        }
    }

    protected Map<K, CacheObject<K, V>> cacheMap;
    protected int cacheSize;
    protected long timeout;
    private boolean existCustomTimeout;

    /**
     * True when some entry can expire, so that a prune has something to look for.
     */
    protected boolean isPruneExpiredActive() {
        return timeout != 0 || existCustomTimeout;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public long getCacheTimeout() {
        return timeout;
    }

    public void put(K key, V object) {
        put(key, object, timeout);
    }

    public synchronized void put(K key, V object, long timeout) {
        // existCustomTimeout is never cleared, so after one put with a nonzero ttl
        // isPruneExpiredActive() stays true even when that entry is gone.
        if (timeout != 0)
            existCustomTimeout = true;
        // The prune runs even when the key is already present, so replacing an entry in a full
        // cache still prunes first.
        if (isFull())
            prune();
        cacheMap.put(key, new CacheObject<K, V>(key, object, timeout));
    }

    public synchronized V get(K key) {
        CacheObject<K, V> co = cacheMap.get(key);
        if (co == null)
            return null;
        if (co.isExpired()) {
            cacheMap.remove(key);
            return null;
        }
        return co.getObject();
    }

    public synchronized Iterator<V> iterator() {
        List<V> values = new ArrayList<V>();
        for (CacheObject<K, V> co : cacheMap.values()) {
            // Reading through the iterator doesn't update lastAccess, unlike get().
            if (!co.isExpired())
                values.add(co.cachedObject);
        }
        return values.iterator();
    }

    public synchronized boolean isFull() {
        return cacheSize > 0 && cacheMap.size() >= cacheSize;
    }

    public synchronized void remove(K key) {
        cacheMap.remove(key);
    }

    public synchronized void clear() {
        cacheMap.clear();
    }

    public synchronized int size() {
        return cacheMap.size();
    }

    public synchronized boolean isEmpty() {
        return cacheMap.isEmpty();
    }
}
