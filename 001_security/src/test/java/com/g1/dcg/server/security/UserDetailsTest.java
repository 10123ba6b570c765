/*
 * Checks how stored accounts become Spring Security UserDetails through the Wiring's
 * create-if-missing user service and its authorities factory. It covers "anonymous", other unknown
 * names with user creation off and on, and a CloningUserCache that hands out a separate copy of
 * the cached user on each read.
 */
package com.g1.dcg.server.security;

import static java.util.Collections.singleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.security.core.authority.AuthorityUtils.authorityListToSet;
import static org.springframework.security.core.authority.AuthorityUtils.createAuthorityList;

import org.junit.Test;
import org.springframework.cache.concurrent.ConcurrentMapCache;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.core.userdetails.cache.SpringCacheBasedUserCache;

public class UserDetailsTest {
	private final Wiring w = new Wiring();

	@Test
	public void storedAccountBecomesUserDetailsWithItsRoles() {
		UserAccount ann = w.add("ann", "pw", "admin");
		UserDetails user = w.users.loadUserByUsername("ann");
		assertEquals("ann", user.getUsername());
		// The user carries the account's stored password, which is the encrypted value, not "pw".
		assertEquals(ann.getPassword(), user.getPassword());
		assertTrue(user.isEnabled());
		assertEquals(singleton("admin"), authorityListToSet(user.getAuthorities()));
		assertEquals(singleton("admin"), authorityListToSet(w.authorities.create("ann")));
	}

	@Test
	public void onlyAnonymousIsMadeUpWhenCreationIsOff() {
		// With creation off, "anonymous" still gets an enabled user with role "user", yet no
		// account is stored for it.
		UserDetails anonymous = w.users.loadUserByUsername("anonymous");
		assertTrue(anonymous.isEnabled());
		assertEquals(singleton("user"), authorityListToSet(anonymous.getAuthorities()));
		assertNull(w.accounts.get("anonymous"));
		try {
			w.users.loadUserByUsername("ghost");
			fail();
		} catch (UsernameNotFoundException e) {
			// Any other unknown name is refused, and the message quotes the name in brackets.
			assertEquals("No user with name [ghost] was found.", e.getMessage());
		}
	}

	@Test
	public void unknownNameIsCreatedAndStoredWhenCreationIsOn() {
		// With creation on, an unknown name gets role "user" and is also written to the account
		// cache.
		w.users.setCreateNonExistingUser(true);
		assertEquals(singleton("user"), authorityListToSet(w.users.loadUserByUsername("ghost").getAuthorities()));
		assertEquals(singleton("user"), w.accounts.get("ghost").getRoles());
	}

	@Test(expected = UsernameNotFoundException.class)
	public void authoritiesOfUnknownNameAreRefused() {
		// The authorities factory only reads accounts; it never creates one.
		w.authorities.create("ghost");
	}

	@Test
	public void cloningCacheHandsOutAFreshUserOnEachLookup() throws Exception {
		CloningUserCache cache = new CloningUserCache(new SpringCacheBasedUserCache(new ConcurrentMapCache("users")));
		cache.putUserInCache(new User("ann", "pw", createAuthorityList("admin")));
		User first = (User) cache.getUserFromCache("ann");
		// eraseCredentials nulls the password on the first copy. The next read still shows "pw",
		// so the cache did not hand out the instance it holds.
		first.eraseCredentials();
		UserDetails second = cache.getUserFromCache("ann");
		assertNotSame(first, second);
		assertEquals("pw", second.getPassword());
		assertEquals(singleton("admin"), authorityListToSet(second.getAuthorities()));
	}
}
