// Stand-in for the platform outside this project: a named cache of entities keyed by their @Id.
package com.pb.spectrum.api.cache;

import java.util.Set;

public interface EntityCache<K, V> {
	String getName();

	Class<? extends V> getEntityType();

	V get(K key);

	void put(V value);

	V remove(K key);

	void removeAll();

	void clear();

	int size();

	boolean isEmpty();

	Set<K> keySet();

	void lock(K key);

	void unlock(K key);

	V lockAndGet(K key);

	V tryLockAndGet(K key, long timeInMillis);

	void putAndUnlock(V value);
}
