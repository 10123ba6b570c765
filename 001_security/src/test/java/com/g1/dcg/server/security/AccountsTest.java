/*
 * Exercises the account cache and the password policy: plain reads hide passwords, a blank
 * password on update keeps the stored one, a locked read and write round-trip, and removing an
 * account frees its lock.
 */
package com.g1.dcg.server.security;

import static java.util.Collections.singleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;

public class AccountsTest {
	private final Wiring w = new Wiring();

	@Test
	public void accountCacheStoresHidesPasswordsLocksQueriesAndRemoves() {
		w.accounts.put(Wiring.account("ann", "pw1", "admin"));
		assertNull(w.accounts.get("ann").getPassword());
		// Passing false returns the stored password as well.
		UserAccount ann = w.accounts.get("ann", false);
		assertEquals("pw1", ann.getPassword());
		// After this single-space password the next read still shows "pw1", so the update keeps
		// the old password while the roles change.
		ann.setPassword(" ");
		ann.setRoles(singleton("user"));
		w.accounts.put(ann);

		// The locked read also returns the password; putAndUnlock stores the change and frees the
		// lock.
		ann = w.accounts.lockAndGet("ann");
		assertEquals("pw1", ann.getPassword());
		assertEquals(singleton("user"), ann.getRoles());
		ann.setEnabled(false);
		w.accounts.putAndUnlock(ann);
		assertFalse(w.accounts.get("ann").isEnabled());
		assertTrue(w.accounts.keySet().contains("ann"));

		w.accounts.put(Wiring.account("bob", "pw2"));
		List<UserAccount> all = w.accounts.query(w.accounts.createStatementBuilder().select(UserAccount.class));
		assertEquals(2, all.size());
		// Query results hide passwords just as plain reads do.
		all.forEach(account -> assertNull(account.getPassword()));
		assertEquals("bob", w.accounts.remove("bob").getName());
		assertNull(w.accounts.get("bob"));
		w.accounts.removeAll();
		assertNull(w.accounts.get("ann"));
		assertTrue(w.accounts.keySet().isEmpty());
	}

	@Test
	public void removeReleasesTheAccountLock() throws Exception {
		w.accounts.put(Wiring.account("ann", "pw"));
		w.accounts.remove("ann");
		// Removing a name that was never stored must not throw.
		w.accounts.remove("ghost");
		// another thread can take both locks at once
		assertNull(CompletableFuture.supplyAsync(() -> w.accounts.tryLockAndGet("ann", 100)).get());
		assertNull(CompletableFuture.supplyAsync(() -> w.accounts.tryLockAndGet("ghost", 100)).get());
	}

	@Test
	public void passwordPolicyValidatesByStoredLengthAndRule() {
		AccountPasswordPolicyEntity policies = new AccountPasswordPolicyEntity();
		policies.setEntityManager(w.entityManager);
		// Order used here: set the entity manager, then start, then make policy calls.
		policies.start();
		AccountPasswordPolicy policy = new AccountPasswordPolicy();
		policy.setMinLength(6);
		policies.updatePasswordPolicy(policy);
		// Advanced control is off, so "x" passes despite the minimum of 6.
		assertTrue(policies.validate(Wiring.account("ann", "x")));

		policy.setEnableAdvanceControl(true);
		policies.updatePasswordPolicy(policy);
		// "abc12" has 5 characters, one short of 6; a null password is refused too.
		assertFalse(policies.validate(Wiring.account("ann", "abc12")));
		assertFalse(policies.validate(Wiring.account("ann", null)));
		assertTrue(policies.validate(Wiring.account("ann", "abcdef")));

		policy.setEnableComplex(true);
		// With minLength read as 6 the rule is (?=.*\d)\w{6,}, so "abcdef" fails for lack of a
		// digit and "abcde1" passes.
		policy.setComplexValidationRule("(?=.*\\d)\\w{minLength,}");
		policies.updatePasswordPolicy(policy);
		assertEquals(6, policies.getPasswordPolicy().getMinLength());
		assertFalse(policies.validate(Wiring.account("ann", "abcdef")));
		assertTrue(policies.validate(Wiring.account("ann", "abcde1")));
	}
}
