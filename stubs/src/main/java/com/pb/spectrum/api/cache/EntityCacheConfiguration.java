// Stand-in for the platform outside this project: settings of a cache; the in-memory cache needs none.
package com.pb.spectrum.api.cache;

public class EntityCacheConfiguration {
}
