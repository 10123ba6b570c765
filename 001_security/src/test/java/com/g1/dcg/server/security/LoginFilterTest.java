/*
 * Puts a username filter in front of the authentication provider. An enabled filter passes only
 * listed names, judging by the token's principal; a disabled one passes every name.
 */
package com.g1.dcg.server.security;

import static java.util.Collections.emptyList;
import static java.util.Collections.singleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.g1.dcg.server.security.web.SpectrumUserProfile;
import com.g1.dcg.server.security.web.springsecurity.ClientAuthenticationToken;
import com.g1.dcg.server.security.web.springsecurity.PersistentClientAuthenticationToken;

import org.junit.Test;
import org.pac4j.http.credentials.UsernamePasswordCredentials;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.User;

public class LoginFilterTest {
	private final Wiring w = new Wiring();
	private final UserDetailsFilterImpl filter = new UserDetailsFilterImpl();
	private final FilteredAuthenticationManager manager = new FilteredAuthenticationManager(filter, w.provider);
	/**
	 * The client name "c" matches the name given to each token below.
	 */
	private final UsernamePasswordCredentials credentials = new UsernamePasswordCredentials("ann", "pw", "c");

	private ClientAuthenticationToken login(String name) {
		SpectrumUserProfile profile = new SpectrumUserProfile();
		profile.setId(name);
		// The profile id becomes the principal name; no authorities are given.
		return new PersistentClientAuthenticationToken(credentials, "c", profile, emptyList());
	}

	@Test
	public void onlyAllowedNamesReachTheProvider() {
		filter.setEnabled(true);
		filter.setUsernames(singleton("ann"));
		Authentication ann = manager.authenticate(login("ann"));
		assertTrue(ann.isAuthenticated());
		assertEquals("ann", ann.getPrincipal());
		refused(login("bob"));
		// The profile says ann but the principal is a User named bob, and the token is refused, so
		// the filter goes by the principal.
		refused(new ClientAuthenticationToken(credentials, "c", login("ann").getUserProfile(),
				emptyList(), new User("bob", "pw", emptyList())));
	}

	private void refused(Authentication login) {
		try {
			manager.authenticate(login);
			fail();
		} catch (BadCredentialsException expected) {
		}
	}

	@Test
	public void disabledFilterLetsEveryNameThrough() {
		// There is no setEnabled call here, so the filter starts disabled and bob passes.
		assertEquals("bob", manager.authenticate(login("bob")).getPrincipal());
	}

	@Test(expected = BadCredentialsException.class)
	public void loginWithoutPrincipalIsBadCredentials() {
		// This token has neither a profile nor a principal.
		manager.authenticate(new ClientAuthenticationToken(credentials, "c"));
	}
}
