/*
 * Counts failed logins per user in a cache and disables an account once its count reaches the
 * limit. Every failure is audit-logged. A successful login calls resetFailAttempts to drop the
 * count. Disabling reads the account through the account cache and saves it back with enabled set
 * to false.
 */
package com.g1.dcg.server.security;

import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.api.audit.log.LogEvent;
import com.pb.spectrum.api.cache.EntityCache;
import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public class FailedLoginManager
{
	private static final Logger logger = LoggerFactory.getLogger(FailedLoginManager.class);
	private static final String OBJECT_TYPE = "Account";
	
	/**
	 * A negative value turns counting off. Zero disables an account on its first failure, because
	 * the count is then already at least the limit.
	 */
	private int maxFailedAttempts;
	private EntityCache<String, UserAttempts> failedAttemptCache;
	private AccountEntityCache accountCache;
	private AuditLogger auditLogger;

	public FailedLoginManager()
	{
		maxFailedAttempts = 5;
	}

	public void setMaxFailedAttempts(int value)
	{
		maxFailedAttempts = value;
	}

	public void setFailedAttemptCache(EntityCache<String, UserAttempts> cache)
	{
		this.failedAttemptCache = cache;
	}

	public void setAccountCache(AccountEntityCache cache)
	{
		this.accountCache = cache;
	}

	public void setAuditLogger(AuditLogger auditLogger) {
		this.auditLogger = auditLogger;
	}

	/**
	 * Does nothing when counting is off; otherwise drops the user's count so the next failure
	 * starts again at one.
	 */
	public void resetFailAttempts(String name)
	{
		if (!isEnabled())
		{
			return;
		}
		
		UserAttempts currentAttempts = failedAttemptCache.remove(name);

		if (currentAttempts != null)
		{
			logger.debug("Removed existing failed attempts record for {}", name);
		}
	}

	@Transactional
	public void updateFailAttempts(String name)
	{
		// log unsuccessful login attempt
		final LogEvent logEvent = new LogEvent(name, OBJECT_TYPE, "Authentication");
		logEvent.tag("Security");
        auditLogger.log("Platform", AuditLogger.Level.WARN, logEvent, "Unsuccessful login attempt");

		if (!isEnabled())
		{
			return;
		}

		int failures = incrementFailures(name);

		if (failures >= maxFailedAttempts)
		{
			disableAccount(name);
		}
	}

	/**
	 * The count is read under the cache lock and written back with putAndUnlock, so concurrent
	 * failures for one user are not lost. A user with no record starts from a new one at zero.
	 */
	private int incrementFailures(String name)
	{
		UserAttempts attempts = failedAttemptCache.lockAndGet(name);
		if (attempts == null) {
			attempts = new UserAttempts(name);
		}
		int failures = attempts.incrementAttempts();

		logger.debug("Failed login for {}: {} of {}", name, failures, maxFailedAttempts);

		failedAttemptCache.putAndUnlock(attempts);

		return failures;
	}

	/**
	 * Only an existing, enabled account is disabled and audited. The account comes from get with
	 * its password cleared, and put keeps the stored password because blank passwords are not
	 * copied.
	 */
	private void disableAccount(String name)
	{
		UserAccount account = accountCache.get(name);

		if (account != null && account.isEnabled())
		{
			// log account disabled
			final LogEvent logEvent = new LogEvent(name, OBJECT_TYPE, "Authentication");
			logEvent.tag("Security");
	        auditLogger.log("Platform", AuditLogger.Level.WARN, logEvent, "Disabling account for user " + name);

			logger.warn("Disabling account for user {} after {} failed login attempts", name, maxFailedAttempts);
			
			account.setEnabled(false);
			accountCache.put(account);
		}
	}
	
	private boolean isEnabled() {
		return maxFailedAttempts >= 0;
	}

	/**
	 * A cached record of one user's failed-login count and the time of the last failure, keyed by
	 * username.
	 */
	@NodeEntity(name = "UserLoginAttempts")
	public static class UserAttempts implements Serializable {
		@Id
		private String username;

		@Property
		private int attempts = 0;

		@Property
		private Date lastModified;
		
		public UserAttempts() {
			super();
		}
		
		public UserAttempts(String name) {
			this();
			setUsername(name);
		}
		
		public String getUsername() {
			return username;
		}
		
		public void setUsername(String username) {
			this.username = username;
		}
		
		public int getAttempts() {
			return attempts;
		}
		
		/**
		 * Returns the new count and stamps the current time.
		 */
		public int incrementAttempts() {
			attempts++;
			lastModified = new Date();
			return attempts;
		}
		
		public Date getLastModified() {
			return lastModified;
		}
		
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("UserAttempts [username=");
			builder.append(username);
			builder.append(", attempts=");
			builder.append(attempts);
			builder.append(", lastModified=");
			builder.append(lastModified);
			builder.append("]");
			return builder.toString();
		}
		
	}
}
