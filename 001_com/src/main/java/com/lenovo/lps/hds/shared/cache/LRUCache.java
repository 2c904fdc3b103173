package com.lenovo.lps.hds.shared.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LRU Cache in memory.
 * 
 */
public class LRUCache<K, V> extends AbstractCacheMap<K, V> {

    /**
     * Creates a Least Recently Used cache with no timeout.
     * 
     * @param cacheSize
     *            cache size.
     */
    public LRUCache(int cacheSize) {
        // A timeout of zero is passed through, so entries put without an explicit timeout carry no
        // expiry from this constructor.
        this(cacheSize, 0L);
    }

    /**
     * Creates a Least Recently Used cache.
     * 
     * @param cacheSize
     *            cache size.
     * @param timeout
     *            cache timeout.
     */
    public LRUCache(int cacheSize, long timeout) {
        this.cacheSize = cacheSize;
        this.timeout = timeout;
        /*
         * initialCapacity cacheSize + 1 and loadFactor 1 avoid rehashing;
         * accessOrder=true keeps entries in access order, so the eldest entry
         * is the least recently used one
         */
        cacheMap = new LinkedHashMap<K, CacheObject<K, V>>(cacheSize + 1, 1,
                true) {

            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(
                    Map.Entry<K, CacheObject<K, V>> eldest) {
                // Evicts the least recently used entry as soon as one put pushes the count past
                // cacheSize, so the map never holds more than cacheSize entries after a put
                // returns.
                return size() > LRUCache.this.cacheSize;
            }

        };
    }

    /**
     * Removes all expired elements and returns the number of elements removed.
     */
    @Override
    public int prune() {
        // When expiry checking is inactive no entry can be expired, so the full scan is skipped
        // and zero is returned.
        if (!isPruneExpiredActive()) {
            return 0;
        }
        int count = 0;
        Iterator<CacheObject<K, V>> values = cacheMap.values().iterator();
        while (values.hasNext()) {
            CacheObject<?, ?> co = values.next();
            if (co.isExpired()) {
                // Removal goes through the iterator; removing through cacheMap while iterating
                // would throw ConcurrentModificationException.
                values.remove();
                count++;
            }
        }
        return count;
    }

}
