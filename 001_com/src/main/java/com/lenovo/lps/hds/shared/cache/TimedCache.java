package com.lenovo.lps.hds.shared.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * TimedCache not supports LRU policy.
 */
public class TimedCache<K, V> extends AbstractCacheMap<K, V> {

    /**
     * 
     * creates a TimedCache
     * 
     * @param timeout
     *            timeout value for cached object.
     */
    public TimedCache(long timeout) {
        // Size zero is kept for this cache; it is not bounded by count, only by timeout.
        this.cacheSize = 0;
        this.timeout = timeout;
        cacheMap = new HashMap<K, CacheObject<K, V>>();
    }

    /**
     * Removes all expired elements and returns the number of elements removed.
     */
    @Override
    public synchronized int prune() {
        // Unlike LRUCache.prune(), this always scans, because every entry here is subject to the
        // timeout.
        int count = 0;
        Iterator<CacheObject<K, V>> values = cacheMap.values().iterator();
        while (values.hasNext()) {
            AbstractCacheMap<K, V>.CacheObject<?, ?> co = values.next();
            if (co.isExpired()) {
                values.remove();
                count++;
            }
        }
        return count;
    }

    /**
     * 
     * Timer for {@link TimedCache} that runs {@code prune()}.
     */
    protected Timer pruneTimer;

    /**
     * 
     * Schedules a timer task to run {@code prune()} on a given interval.
     * 
     * @param delay
     *            delay.
     */
    public void schedulePrune(long delay) {
        // Cancels any earlier timer first so repeated calls never leave two prune threads running.
        if (pruneTimer != null) {
            pruneTimer.cancel();
        }
        pruneTimer = new Timer();
        // Runs prune() every delay milliseconds after an initial wait of delay; delay must be
        // positive or Timer.schedule throws IllegalArgumentException.
        pruneTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                prune();
            }
        }, delay, delay);
    }

    /**
     * Cancels the prune timer.
     */
    public void cancelPruneSchedule() {
        if (pruneTimer != null) {
            pruneTimer.cancel();
            pruneTimer = null;
        }
    }

}
