// Stand-in for the platform outside this project: one cache factory per schema.
package com.pb.spectrum.platform.server.common.cache;

import com.pb.spectrum.api.cache.EntityCacheFactory;

import java.util.HashMap;
import java.util.Map;

public class EntityCacheFactoryManager {
	private final Map<String, EntityCacheFactory> factories = new HashMap<>();

	public synchronized EntityCacheFactory create(String schema) {
		return factories.computeIfAbsent(schema, s -> new EntityCacheFactory());
	}
}
