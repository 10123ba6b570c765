/*
 * Drives failed-login counting directly: repeated failures disable an account, a reset starts the
 * count again, a negative maximum turns disabling off, and every failure is audited regardless.
 */
package com.g1.dcg.server.security;

import static java.util.Collections.frequency;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LockOutTest {
	private static final String FAILURE = "Unsuccessful login attempt";
	private final Wiring w = new Wiring();

	private void fail(String name, int times) {
		for (int i = 0; i < times; i++) {
			w.failedLogins.updateFailAttempts(name);
		}
	}

	@Test
	public void disablesAfterMaxFailuresSinceLastSuccess() {
		w.add("ann", "pw");
		// Four failures, a reset and four more leave ann enabled; the fifth failure since the
		// reset disables her.
		fail("ann", 4);
		w.failedLogins.resetFailAttempts("ann");
		fail("ann", 4);
		assertTrue(w.accounts.get("ann").isEnabled());
		fail("ann", 1);
		assertFalse(w.accounts.get("ann").isEnabled());
		assertNotNull(w.accounts.get("ann", false).getPassword());
		fail("ann", 1);
		// 4 + 4 + 1 + 1 = 10 failure entries, but the disable message appears once, so the already
		// disabled account is not disabled again.
		assertEquals(10, frequency(w.audit, FAILURE));
		assertEquals(1, frequency(w.audit, "Disabling account for user ann"));
	}

	@Test
	public void negativeMaximumTurnsLockOutOffButStillAudits() {
		w.add("ann", "pw");
		w.failedLogins.setMaxFailedAttempts(-1);
		fail("ann", 6);
		assertTrue(w.accounts.get("ann").isEnabled());
		assertNull(w.attempts.get("ann"));
		assertEquals(6, frequency(w.audit, FAILURE));
	}

	@Test
	public void failuresOfUnknownNameAreCountedWithoutDisabling() {
		fail("ghost", 6);
		assertEquals(6, w.attempts.get("ghost").getAttempts());
		// Only failure entries appear: an unknown name is counted but never disabled.
		assertEquals(6, w.audit.size());
	}
}
