// Stand-in for the platform outside this project: entities in memory, keyed by their @Id field; get hands
// out copies; one reentrant lock per key.
package com.pb.spectrum.api.cache;

import com.pb.spectrum.api.persistence.InMemoryEntityManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class InMemoryEntityCache<K, V> implements EntityCache<K, V> {
	private final String name;
	private final Class<V> entityType;
	private final Map<K, V> entries = new ConcurrentHashMap<>();
	private final Map<K, ReentrantLock> locks = new ConcurrentHashMap<>();

	public InMemoryEntityCache(String name, Class<V> entityType) {
		this.name = name;
		this.entityType = entityType;
	}

	public String getName() {
		return name;
	}

	public Class<? extends V> getEntityType() {
		return entityType;
	}

	public V get(K key) {
		V value = entries.get(key);
		return value == null ? null : InMemoryEntityManager.copy(value);
	}

	@SuppressWarnings("unchecked")
	public void put(V value) {
		entries.put((K) InMemoryEntityManager.idOf(value), InMemoryEntityManager.copy(value));
	}

	public V remove(K key) {
		return entries.remove(key);
	}

	public void removeAll() {
		entries.clear();
	}

	public void clear() {
		entries.clear();
	}

	public int size() {
		return entries.size();
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	public Set<K> keySet() {
		return new HashSet<>(entries.keySet());
	}

	public void lock(K key) {
		lockOf(key).lock();
	}

	public void unlock(K key) {
		lockOf(key).unlock();
	}

	public V lockAndGet(K key) {
		lock(key);
		return get(key);
	}

	public V tryLockAndGet(K key, long timeInMillis) {
		try {
			if (!lockOf(key).tryLock(timeInMillis, TimeUnit.MILLISECONDS)) {
				throw new IllegalStateException("Timed out waiting for the lock on " + key);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Interrupted waiting for the lock on " + key, e);
		}
		return get(key);
	}

	@SuppressWarnings("unchecked")
	public void putAndUnlock(V value) {
		put(value);
		unlock((K) InMemoryEntityManager.idOf(value));
	}

	private ReentrantLock lockOf(K key) {
		return locks.computeIfAbsent(key, k -> new ReentrantLock());
	}
}
