/*
 * Checks that a method marked @SystemMethod runs logged in as "system" and that afterwards the
 * caller's own Authentication object is back in place, whether the method returns or throws. The
 * aspect is a single shared instance reached through aspectOf. Each test therefore gives it the
 * SecurityHelper of a fresh Wiring and then logs in "ann".
 */
package com.g1.dcg.server.security;

import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.pb.spectrum.api.security.SystemMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class SystemMethodTest {
	private final Wiring w = new Wiring();
	private final Authentication caller = new UsernamePasswordAuthenticationToken("ann", null, emptyList());

	static class Service {
		@SystemMethod
		String whoAmI() {
			return SecurityHelper.getLoggedInUsername();
		}

		@SystemMethod
		void explode() {
			// The message carries the name that was logged in at the moment of the throw, so the
			// catch can see it after the login has been switched back.
			throw new IllegalStateException(SecurityHelper.getLoggedInUsername());
		}
	}

	@Before
	public void loginAsCaller() {
		SystemMethodAnnotationAspect.aspectOf().setSecurityHelper(w.helper);
		SecurityContextHolder.getContext().setAuthentication(caller);
	}

	@After
	public void logout() {
		SecurityContextHolder.clearContext();
	}

	@Test
	public void runsAsSystemAndRestoresCaller() {
		assertEquals("system", new Service().whoAmI());
		// assertSame requires the very same object to be restored, not just one with the same
		// name.
		assertSame(caller, SecurityHelper.getAuthentication());
	}

	@Test
	public void restoresCallerWhenMethodThrows() {
		try {
			new Service().explode();
			fail();
		} catch (IllegalStateException e) {
			assertEquals("system", e.getMessage());
		}
		assertSame(caller, SecurityHelper.getAuthentication());
	}
}
