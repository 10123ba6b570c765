/*
 * Builds, in plain Java, one object graph of the security services the tests use. The graph rests
 * on an account cache over an in-memory entity manager and a login-attempt cache, both in schema
 * "security". The account cache feeds the failed-login manager, the authorities factory and the
 * stored-user service. The create-if-missing service wraps the stored-user service and backs the
 * password authenticator. The SecurityHelper gets the authentication manager, the password and
 * token authenticators and the failed-login manager, with one TokenManager shared throughout.
 */
package com.g1.dcg.server.security;

import com.g1.dcg.server.security.FailedLoginManager.UserAttempts;
import com.g1.dcg.server.security.web.ClientProviderImpl;
import com.g1.dcg.server.security.web.CreateIfMissingUserDetailsService;
import com.g1.dcg.server.security.web.UserDetailsPasswordAuthenticator;
import com.g1.dcg.server.security.web.springsecurity.ClientAuthenticationProvider;
import com.g1.dcg.server.security.web.springsecurity.TokenAuthenticationConvertingProvider;
import com.g1.dcg.server.security.web.token.TokenManager;
import com.g1.dcg.server.security.web.token.TokenManagerAuthenticator;
import com.pb.spectrum.api.cache.EntityCache;
import com.pb.spectrum.api.cache.EntityCacheConfiguration;
import com.pb.spectrum.api.persistence.InMemoryEntityManager;
import com.pb.spectrum.platform.server.common.cache.EntityCacheFactoryManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The beans of example-context.xml, wired in plain Java over the stand-ins; audit entries are recorded. */
class Wiring {
	/**
	 * Collects only the message text of each audit event the failed-login manager reports.
	 */
	final List<String> audit = new ArrayList<>();
	final InMemoryEntityManager entityManager = new InMemoryEntityManager();
	/**
	 * Assigned in the constructor from the factory bean; it throws if the bean cannot build the
	 * cache.
	 */
	final AccountEntityCache accounts;
	final EntityCache<String, UserAttempts> attempts;
	final FailedLoginManager failedLogins = new FailedLoginManager();
	final AuthoritiesFactoryImpl authorities = new AuthoritiesFactoryImpl();
	/**
	 * The user lookup the rest of the graph uses: it delegates stored names and can make up
	 * unknown ones.
	 */
	final CreateIfMissingUserDetailsService users = new CreateIfMissingUserDetailsService();
	final UserDetailsPasswordAuthenticator passwordAuthenticator = new UserDetailsPasswordAuthenticator();
	final TokenManager tokens = new TokenManager();
	final TokenAuthenticationConvertingProvider provider = new TokenAuthenticationConvertingProvider();
	final SecurityHelper helper = new SecurityHelper();

	Wiring() {
		// One cache manager serves both caches, and both share one configuration.
		EntityCacheFactoryManager cacheManager = new EntityCacheFactoryManager();
		EntityCacheConfiguration configuration = new EntityCacheConfiguration();
		AccountEntityCacheFactoryBean accountCache = new AccountEntityCacheFactoryBean();
		accountCache.setSchema("security");
		accountCache.setEntityCacheFactoryManager(cacheManager);
		accountCache.setEntityCacheConfiguration(configuration);
		accountCache.setEntityManager(entityManager);
		// getObject declares Exception. Rethrowing it unchecked keeps the constructor free of a
		// throws clause and still assigns the final field on every path that returns.
		try {
			accounts = (AccountEntityCache) accountCache.getObject();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		attempts = cacheManager.create("security").getCache("UserLoginAttempts", UserAttempts.class, configuration);
		// The failed-login manager uses five as its limit of failed attempts.
		failedLogins.setMaxFailedAttempts(5);
		failedLogins.setFailedAttemptCache(attempts);
		failedLogins.setAccountCache(accounts);
		// The logger lambda drops source, level and event and keeps only the message.
		failedLogins.setAuditLogger((source, level, event, message) -> audit.add(message));
		authorities.setAccountEntityCache(accounts);

		// The stored-user service reads accounts only; the outer service adds creation of missing
		// users, using the account cache to store them.
		EntityCacheUserDetailsService storedUsers = new EntityCacheUserDetailsService();
		storedUsers.setAccountEntityCache(accounts);
		storedUsers.setAuthoritiesFactory(authorities);
		users.setDelegate(storedUsers);
		users.setAuthoritiesFactory(authorities);
		users.setAccountCache(accounts);
		users.setSecurityHelper(helper);
		// The composite holds only the column encryptor, the same encoder add uses, so stored
		// passwords match at login.
		CompositePasswordEncoder encoder = new CompositePasswordEncoder();
		encoder.setEncoders(Arrays.asList(new ColumnEncryptorPasswordEncoder()));
		passwordAuthenticator.setUserDetailsService(users);
		passwordAuthenticator.setPasswordEncoder(encoder);
		passwordAuthenticator.setFailedLoginManager(failedLogins);

		TokenManagerAuthenticator tokenAuthenticator = new TokenManagerAuthenticator();
		tokenAuthenticator.setTokenManager(tokens);
		tokenAuthenticator.setAuthoritiesFactory(authorities);
		ClientAuthenticationProvider clients = new ClientAuthenticationProvider();
		clients.setClientProvider(new ClientProviderImpl());
		clients.setAuthoritiesFactory(authorities);
		// The provider delegates to the client provider and uses the one TokenManager both to make
		// tokens and to manage them, for the client named "HeaderClient".
		provider.setDelegate(clients);
		provider.setTokenFactory(tokens);
		provider.setTokenManager(tokens);
		provider.setTokenClientName("HeaderClient");
		UserDetailsFilterImpl noFilter = new UserDetailsFilterImpl();
		helper.setTokenManager(tokens);
		helper.setAuthenticationManager(new FilteredAuthenticationManager(noFilter, provider));
		helper.setBasicAuthenticator(passwordAuthenticator);
		helper.setTokenAuthenticator(tokenAuthenticator);
		helper.setFailedLoginManager(failedLogins);
	}

	/**
	 * Builds an account without storing it. The password is kept as given, and duplicate roles
	 * collapse in the set.
	 */
	static UserAccount account(String name, String password, String... roles) {
		UserAccount account = new UserAccount();
		account.setName(name);
		account.setPassword(password);
		account.setRoles(new HashSet<>(Arrays.asList(roles)));
		return account;
	}

	/** Stores an account with its password encrypted, as the example start does, and returns it. */
	UserAccount add(String name, String password, String... roles) {
		// The password is encrypted with a null salt before the account is put in the cache, so
		// tests compare against the encrypted value.
		UserAccount account = account(name, new ColumnEncryptorPasswordEncoder().encodePassword(password, null), roles);
		accounts.put(account);
		return account;
	}
}
