package com.lenovo.lps.hds.shared.cache;

import java.util.Iterator;

/**
 * Generic key/value cache whose entries can expire; size and timeout rules are set by each
 * implementation, and prune() is the only call here that removes expired entries in bulk.
 */
public interface Cache<K, V> {

    // ------------- cache properties -------------

    /**
     * Returns the number of cached items allowable in the cache.
     * 
     * @return cache size.
     */
    public int getCacheSize();

    /**
     * Returns the cache timeout value in milliseconds.
     * 
     * @return cache timeout.
     */
    public long getCacheTimeout();

    /**
     * Adds an object to the cache, using the default timeout
     * 
     * @param key
     *            cache key.
     * @param object
     *            cached completer.
     */
    public void put(K key, V object);

    /**
     * 
     * Adds an object to the cache, specifying an explicit timeout value.
     * 
     * @param key
     *            cache key.
     * @param object
     *            cached completer.
     * @param timeout
     *            cache timeout.
     */
    public void put(K key, V object, long timeout);

    /**
     * Obtains an completer if it's in the cache.
     * 
     * @param key
     *            cache key.
     * @return cached completer.
     */
    public V get(K key);

    /**
     * Obtains an iterator of stored Completers.
     * 
     * @return cached completers iterator.
     */
    public Iterator<V> iterator();

    /**
     * 
     * Removes all expired elements and returns the number of elements
     * eliminated.
     * 
     * @return removed completers count.
     */
    public int prune();

    /**
     * Determines if the cache is full.
     * 
     * @return cache full status.
     */
    public boolean isFull();

    /**
     * 
     * Removes any Completer from the cache with the specified key.
     * 
     * @param key
     *            cache key.
     */
    public void remove(K key);

    /**
     * 
     * Clears all elements from the cache.
     */
    public void clear();

    /**
     * Returns the number of elements in the cache.
     * 
     * @return cache size.
     */
    public int size();

    /**
     * Returns true if the cache is empty.
     * 
     * @return cache empty status.
     */
    public boolean isEmpty();

}
