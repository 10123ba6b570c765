/*
 * Keeps user accounts in a cache that sits in front of a persistent entity store, reading through
 * on misses and writing through on saves. Writes go to the store first and then drop the cached
 * entry, so the next read reloads the stored state. Locks come from the cache. lockAndGet and
 * tryLockAndGet take a lock, and putAndUnlock, unlock and remove release it. Password values are
 * blanked on objects returned by get(key) and query, and kept only by get(key, false).
 */
package com.g1.dcg.server.security;

import com.pb.spectrum.api.cache.EntityCache;
import com.pb.spectrum.api.cache.PersistentEntityCache;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.query.Delete;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;

import java.util.List;
import java.util.Set;

import org.springframework.transaction.annotation.Transactional;

public class AccountEntityCache implements
		PersistentEntityCache<String, UserAccount> {
	/**
	 * The cache holds UserAccount objects keyed by account name, while the entity manager is the
	 * store behind it.
	 */
	private EntityCache<String, UserAccount> entityCache;
	private EntityManager entityManager;

	public void setCache(EntityCache<String, UserAccount> cache) {
		this.entityCache = cache;
	}

	public void setEntityManager(EntityManager mgr) {
		this.entityManager = mgr;
	}

	/**
	 * Uses the entity manager, so setEntityManager must run first; the factory bean calls it in
	 * that order.
	 */
	public void start() {
		this.entityManager.registerEntity(PersistedUserAccount.class);
	}

	public String getName() {
		return this.entityCache.getName();
	}

	public boolean isEmpty() {
		return this.entityCache.isEmpty();
	}

	public int size() {
		return this.entityCache.size();
	}

	/**
	 * A null value is ignored; a saved account is evicted from the cache rather than replaced in
	 * it.
	 */
	@Transactional
	public void put(UserAccount value) {
		if (value == null) {
			return;
		}
		persistUserAccount(value);
	}

	/**
	 * Releases the lock on the account's name, so the caller is expected to hold that key's lock
	 * from lockAndGet or tryLockAndGet.
	 */
	@Transactional
	public void putAndUnlock(UserAccount value) {
		if (value == null) {
			return;
		}
		persistUserAccount(value);
		this.entityCache.unlock(value.getName());
	}

	public void unlock(String key) {
		if (key == null) {
			return;
		} else {
			this.entityCache.unlock(key);
		}
	}

	/**
	 * The key's lock is held across both the store delete and the cache eviction, and the finally
	 * block releases it even when the account is absent or a delete throws.
	 */
	public UserAccount remove(String key) {
		if (key == null) {
			throw new IllegalArgumentException("key cannot be null");
		}

		UserAccount value = lockAndGet(key);

		try {
			if (value != null) {
				removeFromEntityMgr(key);
				this.entityCache.remove(key);
			}
		} finally {
			this.entityCache.unlock(key);
		}

		return value;
	}

	@Transactional
	private void removeFromEntityMgr(String key) {
		this.entityManager.remove(this.entityCache.getEntityType(), key);
	}

	@Transactional
	public void removeAll() {
		Delete deleteStatement = this.entityManager.createStatementBuilder()
				.delete(UserAccount.class);
		this.entityManager.remove(deleteStatement);
		this.entityCache.removeAll();
	}

	public UserAccount get(String key) {
		return get(key, true);
	}

	/**
	 * On a cache miss the account is loaded from the store and cached. With filterPassword true
	 * the password is set to null on the returned object, so callers that check credentials pass
	 * false.
	 */
	public UserAccount get(String key, boolean filterPassword) {
		UserAccount acct = null;
		if (key == null) {
			throw new IllegalArgumentException("key cannot be null");
		}
		acct = this.entityCache.get(key);
		if (acct == null) {
			acct = this.entityManager.find(UserAccount.class, key);
			if (acct != null) {
				this.entityCache.put(acct);
			}
		}
		if (filterPassword && acct != null) {
			acct.setPassword(null);
		}
		return acct;
	}

	/**
	 * On a cache miss the account is loaded from the store and cached. Null is returned only when
	 * neither holds the key.
	 */
	public UserAccount lockAndGet(final String key) {
		if (key == null) {
			throw new IllegalArgumentException("key cannot be null");
		}
		UserAccount value = this.entityCache.lockAndGet(key);

		if (value != null) {
			return value;
		}

		value = this.entityManager.find(UserAccount.class, key);

		if (value != null) {
			this.entityCache.put(value);
			return value;
		}

		return null;
	}

	public UserAccount tryLockAndGet(final String key, long time) {
		if (key == null) {
			throw new IllegalArgumentException("key cannot be null");
		}
		UserAccount value = this.entityCache.tryLockAndGet(key, time);

		if (value != null) {
			return value;
		}

		value = this.entityManager.find(UserAccount.class, key);

		if (value != null) {
			this.entityCache.put(value);
			return value;
		}
		return null;
	}

	public void clear() {
		this.entityCache.clear();
	}

	public Class<? extends UserAccount> getEntityType() {
		return UserAccount.class;
	}

	/**
	 * Every account in the result has its password cleared before it is returned.
	 */
	public List<UserAccount> query(Select select) {
		Query<UserAccount> query = this.entityManager.createQuery(select);
		List<UserAccount> accts = query.execute().asList();
		for (UserAccount acct : accts) {
			acct.setPassword(null);
		}
		return accts;
	}

	public StatementBuilder createStatementBuilder() {
		return this.entityManager.createStatementBuilder();
	}

	/**
	 * The whole cache is cleared because the delete statement may have removed any key.
	 */
	@Transactional
	public void remove(Delete delete) {
		this.entityManager.remove(delete);
		this.entityCache.clear();
	}

	/**
	 * Copies fields onto the stored record when one exists. A null or blank password keeps the
	 * stored one, so an account fetched through get(key), whose password is null, can be saved
	 * without erasing it.
	 */
	private void persistUserAccount(UserAccount value) {
		PersistedUserAccount acctToUpdate = this.entityManager.find(
				PersistedUserAccount.class, value.getName());
		if (acctToUpdate != null) {
			acctToUpdate.setDescription(value.getDescription());
			acctToUpdate.setEmailAddress(value.getEmailAddress());
			acctToUpdate.setEnabled(value.isEnabled());
			acctToUpdate.setName(value.getName());
			acctToUpdate.setRoles(value.getRoles());
			if (value.getPassword() != null
					&& value.getPassword().trim().length() > 0) {
				acctToUpdate.setPassword(value.getPassword());
			}
		} else {
			acctToUpdate = new PersistedUserAccount(value);
		}

		this.entityManager.persist(acctToUpdate);
		this.entityCache.remove(value.getName());
	}

	public Set<String> keySet() {
		return this.entityCache.keySet();
	}

	public void lock(String key) {
		this.entityCache.lock(key);
		
	}
}
