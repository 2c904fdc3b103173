/*
 * A Map whose reads go straight to the current delegate HashMap without locking. Every write is
 * synchronized: it copies the delegate, changes the copy, then swaps the volatile reference to it.
 * A reader therefore sees either the whole old map or the whole new one, never one half-changed.
 * Each write costs a full copy, which suits maps that are read often and written rarely.
 */
package com.lenovo.game.sdk.internal;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Map that copies its contents on every write, so reads need no lock.
 */
public class CopyOnWriteMap<K, V> implements Map<K, V> {

	/**
	 * volatile, so a reader on another thread sees the new map as soon as a writer assigns it,
	 * without taking the lock.
	 */
	protected volatile Map<K, V> delegate;

	public CopyOnWriteMap() {
		this.delegate = createMap();
	}

	/**
	 * Subclasses can override this to choose the backing map type. copyMap and clear both use it.
	 */
	protected Map<K, V> createMap() {
		return new HashMap<K, V>();
	}

	/**
	 * This copy reads the current delegate, so callers must hold the lock, as every write method
	 * does, or a concurrent write could be lost.
	 */
	protected Map<K, V> copyMap() {
		Map<K, V> newMap = createMap();
		newMap.putAll(this.delegate);
		return newMap;
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see java.util.Map#size()
	 */
	@Override
	public int size() {
		return this.delegate.size();
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see java.util.Map#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		return this.delegate.isEmpty();
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see java.util.Map#containsKey(java.lang.Object)
	 */
	@Override
	public boolean containsKey(Object key) {
		return this.delegate.containsKey(key);
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see java.util.Map#containsValue(java.lang.Object)
	 */
	@Override
	public boolean containsValue(Object value) {
		return this.delegate.containsValue(value);
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see java.util.Map#values()
	 */
	@Override
	public Collection<V> values() {
		// Like keySet and entrySet, this returns a view of the delegate as it is now. Later writes
		// swap in a new map, so the view does not show them.
		return this.delegate.values();
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see java.util.Map#entrySet()
	 */
	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		return this.delegate.entrySet();
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see java.util.Map#keySet()
	 */
	@Override
	public Set<K> keySet() {
		return this.delegate.keySet();
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see java.util.Map#get(java.lang.Object)
	 */
	@Override
	public V get(Object key) {
		return this.delegate.get(key);
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see java.util.Map#clear()
	 */
	@Override
	public synchronized void clear() {
		// There is nothing to copy, so an empty map simply replaces the old one. Readers holding
		// the old map keep their snapshot.
		this.delegate = createMap();
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see java.util.Map#remove(java.lang.Object)
	 */
	@Override
	public synchronized V remove(Object key) {
		// Copy, change, publish: the copy is fully updated before assignment, so readers never see
		// it mid-change. If the key is absent, the result is null and an identical map is still
		// published.
		Map<K, V> m = copyMap();
		V oldValue = m.remove(key);
		this.delegate = m;
		return oldValue;
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see java.util.Map#put(java.lang.Object, java.lang.Object)
	 */
	@Override
	public synchronized V put(K key, V value) {
		Map<K, V> m = copyMap();
		V oldValue = m.put(key, value);
		this.delegate = m;
		return oldValue;
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see java.util.Map#putAll(java.util.Map)
	 */
	@Override
	public synchronized void putAll(Map<? extends K, ? extends V> map) {
		// The whole argument is merged into one copy before publishing, so readers see either none
		// or all of its entries.
		Map<K, V> m = copyMap();
		m.putAll(map);
		this.delegate = m;
	}

}
