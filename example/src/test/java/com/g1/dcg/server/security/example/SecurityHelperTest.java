/*
 * Tests SecurityHelper's password, token, system and anonymous logins against the beans that
 * example-context.xml wires. Each test gets a fresh context, and before each test an admin account
 * with password "secret" and role "admin" is stored in it. Tests then log in through
 * SecurityHelper and check the outcome in three ways: through its static getters for the current
 * login, through TokenManager, and through the caches, logger and providers taken from the
 * context. After each test, close() clears the thread's security context and shuts the context
 * down, so no login or bean survives into the next test.
 */
package com.g1.dcg.server.security.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.g1.dcg.server.security.AccountEntityCache;
import com.g1.dcg.server.security.AuthenticationException;
import com.g1.dcg.server.security.ColumnEncryptorPasswordEncoder;
import com.g1.dcg.server.security.FailedLoginManager.UserAttempts;
import com.g1.dcg.server.security.LoggerListener;
import com.g1.dcg.server.security.SecurityHelper;
import com.g1.dcg.server.security.UserAccount;
import com.g1.dcg.server.security.UserDetailsFilterImpl;
import com.g1.dcg.server.security.web.AnonymousUserProfile;
import com.g1.dcg.server.security.web.springsecurity.ClientAuthenticationToken;
import com.g1.dcg.server.security.web.springsecurity.TokenAuthenticationConvertingProvider;
import com.g1.dcg.server.security.web.token.SpectrumTokenCredentials;
import com.g1.dcg.server.security.web.token.TokenManager;
import com.pb.spectrum.api.cache.EntityCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.pac4j.http.credentials.authenticator.TokenAuthenticator;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Password, token, system and anonymous logins, wired as the example server wires them.
 */
public class SecurityHelperTest {
	/**
	 * JUnit 4 makes a new instance for each test method, so each test builds its own context and
	 * beans, which close() then shuts.
	 */
	private ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example-context.xml");
	private SecurityHelper helper = context.getBean(SecurityHelper.class);
	private TokenManager tokenManager = context.getBean(TokenManager.class);

	/**
	 * Runs before each test, so every test starts with the same admin account in the account
	 * cache.
	 */
	@Before
	public void storeAdmin() {
		UserAccount admin = new UserAccount();
		admin.setName("admin");
		// The stored password is the encoded form of "secret"; the tests then log in with the
		// plain "secret".
		admin.setPassword(new ColumnEncryptorPasswordEncoder().encodePassword("secret", null));
		admin.setRoles(Collections.singleton("admin"));
		// The cache is found by the bean name accountCache, so the context must define a bean
		// under that name.
		context.getBean("accountCache", AccountEntityCache.class).put(admin);
	}

	@After
	public void close() {
		// Spring Security keeps the context per thread by default, so clearing it stops one test's
		// login leaking into the next test run on this thread.
		SecurityContextHolder.clearContext();
		context.close();
	}

	@Test
	public void passwordLoginGivesAPersistentTokenLogin() throws Exception {
		helper.login("admin", "secret");

		assertTrue(helper.isLoggedIn());
		assertEquals("admin", SecurityHelper.getLoggedInUsername());
		assertEquals(Collections.singleton("admin"), SecurityHelper.getLoggedInRoles());
		// A valid token gives back its username; here the token of the password login must still
		// validate to "admin".
		assertEquals("admin", tokenManager.validateToken(SecurityHelper.getLoggedInToken(), Collections.emptyMap()));
	}

	@Test
	public void temporaryLoginGivesARequestToken() throws Exception {
		// A timeout of 0 minutes makes a request token expire at once, which is why validating it
		// below must throw CredentialsExpiredException.
		context.getBean(TokenAuthenticationConvertingProvider.class).setRequestTokenTimeoutInMinutes(0);
		// The four-argument form with false, true is the temporary login this test is named for.
		helper.login("admin", "secret", false, true);
		try {
			tokenManager.validateToken(SecurityHelper.getLoggedInToken(), Collections.emptyMap());
			fail();
		} catch (CredentialsExpiredException expected) {
		}
	}

	@Test
	public void wrongPasswordIsRefusedAndCounted() {
		try {
			helper.login("admin", "wrong");
			fail();
		} catch (AuthenticationException e) {
			// The wrong-password message is the same as for a user the filter refuses (see the
			// next test).
			assertEquals("Invalid credentials", e.getMessage());
		}
		assertFalse(helper.isLoggedIn());
		@SuppressWarnings("unchecked")
		EntityCache<String, UserAttempts> attempts = context.getBean("failedAttemptCache", EntityCache.class);
		// Failed attempts are kept per username in the failedAttemptCache bean; only a count above
		// zero is checked, not an exact number.
		assertTrue(attempts.get("admin").getAttempts() > 0);
	}

	@Test
	public void loginsAndRefusedUsersAreLoggedAsAuthenticationEvents() throws Exception {
		List<String> lines = new ArrayList<>();
		// Catches the records of the java.util.logging logger named after LoggerListener, so the
		// test can read the event lines it writes.
		Logger log = Logger.getLogger(LoggerListener.class.getName());
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				lines.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		// A new Handler's own level defaults to ALL, so this logger level is the only filter, and
		// records down to FINE reach the list.
		log.setLevel(Level.FINE);
		log.addHandler(handler);
		try {
			helper.login("admin", "secret");
			helper.logout();
			// Re-enables the filter with an empty set of usernames; the test expects that to
			// refuse admin even though the password is right.
			UserDetailsFilterImpl filter = context.getBean(UserDetailsFilterImpl.class);
			filter.setUsernames(Collections.emptySet());
			filter.setEnabled(true);
			helper.login("admin", "secret");
			fail();
		} catch (AuthenticationException e) {
			assertEquals("Invalid credentials", e.getMessage());
		} finally {
			// The logger is JVM-wide, so the handler is removed even when the test fails, to stop
			// it collecting records in later tests.
			log.removeHandler(handler);
		}
		// The first line must be the success of the first login. The second must be the failure of
		// the filtered login, whose details are null. Logout must add no line, which the size
		// check of 2 enforces.
		assertTrue(lines.get(0), lines.get(0).startsWith("Authentication event AuthenticationSuccessEvent: admin; details: "));
		assertTrue(lines.get(1), lines.get(1).startsWith(
				"Authentication event AuthenticationFailureBadCredentialsEvent: admin; details: null; exception: "));
		assertEquals(2, lines.size());
	}

	@Test
	public void tokenCredentialsAreValidatedNotConverted() {
		Map<String, Object> attributes = tokenManager.getAttributes("host", true, false);
		// The token is made with the same attributes that the first credentials below carry.
		String token = tokenManager.createToken(attributes, "admin", 0);
		Authentication auth = authenticateToken(new SpectrumTokenCredentials(token, "HeaderClient", attributes, null));

		assertTrue(auth.isAuthenticated());
		assertEquals("admin", auth.getName());
		assertEquals("admin", auth.getAuthorities().iterator().next().getAuthority());
		// The authentication must carry the same token string that was given, which shows the
		// token was validated rather than swapped for a new one.
		assertEquals(token, SecurityHelper.getToken(auth));

		try {
			// The same token with null attributes must be refused, because they differ from the
			// attributes the token was made with.
			authenticateToken(new SpectrumTokenCredentials(token, "HeaderClient", null, null));
			fail("attributes differ");
		} catch (BadCredentialsException expected) {
		}
	}

	@Test
	public void anonymousProfilePassesUnconverted() {
		ClientAuthenticationToken anonymous = new ClientAuthenticationToken(null, null, new AnonymousUserProfile(),
				Collections.emptyList());
		// An anonymous profile must come back as the very same object, not a converted token.
		assertSame(anonymous, context.getBean(TokenAuthenticationConvertingProvider.class).authenticate(anonymous));
	}

	@Test
	public void systemAndAnonymousLogins() throws Exception {
		helper.login("admin", "secret");
		// loginAsSystem returns the login it replaced, here admin, and leaves the system user
		// (with no roles) current.
		Authentication admin = helper.loginAsSystem();

		assertEquals("admin", admin.getName());
		assertEquals("system", SecurityHelper.getLoggedInUsername());
		assertTrue(SecurityHelper.getLoggedInRoles().isEmpty());
		assertEquals(tokenManager.getSystemToken(), helper.getSystemToken());
		// A one-element array, because a lambda can only capture effectively final locals, yet the
		// test needs the value written inside it.
		String[] authString = new String[1];
		helper.authenticateAsSystem(auth -> authString[0] = auth);
		// The value handed to the consumer is a Bearer authorization value built from the system
		// token.
		assertEquals("Bearer " + tokenManager.getSystemToken(), authString[0]);

		Authentication system = SecurityHelper.getAuthentication();
		helper.loginAsSystem();
		// A second loginAsSystem reuses the same system authentication object; only
		// clearSystemAuthentication makes the next call build a new one.
		assertSame(system, SecurityHelper.getAuthentication());
		helper.clearSystemAuthentication();
		helper.loginAsSystem();
		assertNotSame(system, SecurityHelper.getAuthentication());

		// relogin restores the admin authentication saved from the first loginAsSystem.
		helper.relogin(admin);
		assertEquals("admin", SecurityHelper.getLoggedInUsername());

		helper.loginAsAnonymous();
		assertTrue(helper.isAnonymousLogin());
		assertEquals(tokenManager.getAnonymousToken(), SecurityHelper.getLoggedInToken());

		helper.logout();
		assertFalse(helper.isLoggedIn());
	}

	/**
	 * Validation runs first, and the profile is read from the credentials only after it, so the
	 * manager receives whatever profile validation left there.
	 */
	private Authentication authenticateToken(SpectrumTokenCredentials credentials) {
		context.getBean("tokenAuthenticator", TokenAuthenticator.class).validate(credentials);
		return context.getBean("authenticationManager", AuthenticationManager.class).authenticate(
				new ClientAuthenticationToken(credentials, "HeaderClient", credentials.getUserProfile(), Collections.emptyList()));
	}
}
