/*
 * A Spring factory bean that builds the account cache. It creates a cache factory for the
 * configured schema and takes the cache name from the NodeEntity annotation on UserAccount. It
 * then wraps that cache and the entity manager in an AccountEntityCache and starts it. Because
 * isSingleton returns true, Spring keeps the first object built instead of calling getObject
 * again.
 */
package com.g1.dcg.server.security;

import com.pb.spectrum.api.cache.EntityCache;
import com.pb.spectrum.api.cache.EntityCacheConfiguration;
import com.pb.spectrum.api.cache.EntityCacheFactory;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.platform.server.common.cache.EntityCacheFactoryManager;

import org.springframework.beans.factory.FactoryBean;

public class AccountEntityCacheFactoryBean implements
		FactoryBean<EntityCache<String, UserAccount>> {
	private String schema;
	private EntityCacheFactoryManager entityCacheFactoryManager;
	private EntityCacheConfiguration entityCacheConfiguration;
	private EntityManager entityManager;

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public void setEntityCacheFactoryManager(
			EntityCacheFactoryManager entityCacheFactoryManager) {
		this.entityCacheFactoryManager = entityCacheFactoryManager;
	}

	public void setEntityCacheConfiguration(
			EntityCacheConfiguration entityCacheConfiguration) {
		this.entityCacheConfiguration = entityCacheConfiguration;
	}

	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	/**
	 * The entity manager is set before start is called, because start registers the persisted
	 * account type through it. The raw cast adapts the cache returned for UserAccount to the
	 * generic field type.
	 */
	public EntityCache<String, UserAccount> getObject() throws Exception {
		EntityCacheFactory entityCacheFactory = this.entityCacheFactoryManager
				.create(this.schema);
		String cacheName = UserAccount.class
				.getAnnotation(NodeEntity.class).name();
		AccountEntityCache acctEntityCache = new AccountEntityCache();
		acctEntityCache.setEntityManager(this.entityManager);
		acctEntityCache.setCache((EntityCache) entityCacheFactory
				.getCache(cacheName, UserAccount.class,
						this.entityCacheConfiguration));
		acctEntityCache.start();
		return acctEntityCache;
	}

	public Class<?> getObjectType() {
		return AccountEntityCache.class;
	}

	public boolean isSingleton() {
		return true;
	}
}
