/*
 * Checks the outcomes of the password authenticator and how an authenticator is picked by name.
 * BasicAuthenticatorFactoryBean picks one from a name map, and SpringConfigBasedAuthenticator
 * loads its authenticator bean from an XML file, with a given parent context. Each failed login
 * must raise exactly one exception class, and only a wrong password of an enabled user is counted.
 */
package com.g1.dcg.server.security;

import static java.util.Collections.singletonList;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.g1.dcg.server.security.web.BasicAuthenticatorFactoryBean;
import com.g1.dcg.server.security.web.SpectrumUserProfile;
import com.g1.dcg.server.security.web.SpringConfigBasedAuthenticator;
import com.g1.dcg.server.security.web.UsernamePasswordProfileCreator;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.pac4j.http.credentials.UsernamePasswordCredentials;
import org.pac4j.http.credentials.authenticator.Authenticator;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public class AuthenticatorTest {
	/**
	 * Static so that the XML bean made through closed() and the assertions share one latch; it is
	 * expected to reach zero once the factory is destroyed.
	 */
	private static final CountDownLatch CLOSED = new CountDownLatch(1);
	private final Wiring w = new Wiring();

	/** Factory method of a bean in test-authenticator.xml. */
	public static CountDownLatch closed() {
		return CLOSED;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static SpectrumUserProfile login(Authenticator authenticator, String username, String password) {
		// No client name is given; the profile is then built from the validated credentials.
		UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password, null);
		authenticator.validate(credentials);
		return new UsernamePasswordProfileCreator().create(credentials);
	}

	private void refused(String username, String password, Class<?> expected) {
		try {
			login(w.passwordAuthenticator, username, password);
			fail();
		} catch (RuntimeException e) {
			// Compares exact classes, so a subclass of the expected exception fails the check.
			assertEquals(expected, e.getClass());
		}
	}

	@Test
	public void authenticatorChosenByNameComesFromSpringXmlAndRoutesByFilter() throws Exception {
		w.add("ann", "pw", "admin");
		GenericApplicationContext parent = new GenericApplicationContext();
		// Made available as a bean in the parent context handed to the Spring-configured
		// authenticator.
		parent.getBeanFactory().registerSingleton("passwordAuthenticator", w.passwordAuthenticator);
		parent.refresh();
		SpringConfigBasedAuthenticator spring = new SpringConfigBasedAuthenticator();
		spring.setApplicationContext(parent);
		spring.setSpringConfigFiles(singletonList("test-authenticator.xml"));
		spring.setAuthenticatorBeanName("authenticator");
		Map<String, Authenticator> authenticators = new HashMap<>();
		authenticators.put("userDetails", w.passwordAuthenticator);
		authenticators.put("spring", spring);
		BasicAuthenticatorFactoryBean factory = new BasicAuthenticatorFactoryBean();
		factory.setAuthenticators(authenticators);
		// The name selects the "spring" entry of the map when initialize runs.
		factory.setAuthenticatorName("spring");
		factory.initialize();

		Authenticator chosen = factory.getObject();
		assertEquals(singletonList("admin"), login(chosen, "ann", "pw").getRoles());
		// bob has no stored account, yet bob/bob is accepted, while ann with a wrong password is
		// refused below.
		assertEquals("bob", login(chosen, "bob", "bob").getId());
		try {
			login(chosen, "ann", "ann");
			fail();
		} catch (BadCredentialsException expected) {
		}
		factory.destroy();
		// Destroying the factory must count the latch down from 1 to 0.
		assertEquals(0, CLOSED.getCount());
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownAuthenticatorNameIsRefused() {
		BasicAuthenticatorFactoryBean factory = new BasicAuthenticatorFactoryBean();
		factory.setAuthenticators(singletonMap("userDetails", w.passwordAuthenticator));
		// "sts" is not a key of the map, so initialize throws IllegalArgumentException.
		factory.setAuthenticatorName("sts");
		factory.initialize();
	}

	@Test
	public void passwordAuthenticatorCountsOnlyWrongPasswordsOfEnabledUsers() {
		w.add("ann", "pw", "admin");
		UserAccount off = w.add("off", "pw");
		off.setEnabled(false);
		// Put again so the cache holds the disabled state.
		w.accounts.put(off);
		refused("ghost", "pw", UsernameNotFoundException.class);
		// A disabled user is refused as disabled even with a wrong password, and neither of the
		// first two refusals is counted.
		refused("off", "bad", DisabledException.class);
		refused("ann", "bad", BadCredentialsException.class);
		assertNull(w.attempts.get("ghost"));
		assertNull(w.attempts.get("off"));
		assertEquals(1, w.attempts.get("ann").getAttempts());

		SpectrumUserProfile profile = login(w.passwordAuthenticator, "ann", "pw");
		assertEquals("ann", profile.getId());
		assertEquals(singletonList("admin"), profile.getRoles());
		// A successful login clears ann's failure record.
		assertNull(w.attempts.get("ann"));
	}
}
