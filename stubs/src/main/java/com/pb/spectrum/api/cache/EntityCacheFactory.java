// Stand-in for the platform outside this project: makes in-memory caches, one per name.
package com.pb.spectrum.api.cache;

import java.util.HashMap;
import java.util.Map;

public class EntityCacheFactory {
	private final Map<String, EntityCache<?, ?>> caches = new HashMap<>();

	@SuppressWarnings("unchecked")
	public synchronized <K, V> EntityCache<K, V> getCache(String name, Class<V> type,
			EntityCacheConfiguration configuration) {
		return (EntityCache<K, V>) caches.computeIfAbsent(name, n -> new InMemoryEntityCache<K, V>(n, type));
	}
}
