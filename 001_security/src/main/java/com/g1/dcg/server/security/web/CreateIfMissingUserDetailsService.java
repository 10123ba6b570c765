/*
 * Looks up users through a delegate UserDetailsService and, when the delegate reports a name as
 * unknown, may build a substitute account instead of failing. A name the security helper marks as
 * anonymous always gets a transient account. Any other unknown name gets an account stored in the
 * account cache, but only when createNonExistingUser is set. Otherwise the original lookup failure
 * is rethrown.
 */
package com.g1.dcg.server.security.web;

import com.g1.dcg.server.security.AccountEntityCache;
import com.g1.dcg.server.security.AuthoritiesFactory;
import com.g1.dcg.server.security.SecurityHelper;
import com.g1.dcg.server.security.UserAccount;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * Wrapper that creates a user for anonymous user names, or for any unknown
 * user name if enabled, without having to include all possible user names in
 * the user details store
 *
 */
public class CreateIfMissingUserDetailsService implements UserDetailsService {
	private UserDetailsService	delegate;
	private boolean				createNonExistingUser;
	private AuthoritiesFactory	authoritiesFactory;
	private AccountEntityCache	accountCache;
	private SecurityHelper		securityHelper;

	public void setDelegate(UserDetailsService svc) {
		this.delegate = svc;
	}

	public void setCreateNonExistingUser(boolean flag) {
		this.createNonExistingUser = flag;
	}

	public void setAuthoritiesFactory(AuthoritiesFactory factory) {
		this.authoritiesFactory = factory;
	}

	public void setAccountCache(AccountEntityCache cache) {
		this.accountCache = cache;
	}

	public void setSecurityHelper(SecurityHelper helper) {
		this.securityHelper = helper;
	}

	@Override
	public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
		try {
			return this.delegate.loadUserByUsername(username);
		} catch (UsernameNotFoundException e) {
			// Checked before the create flag, so anonymous names never reach the account cache,
			// even when creation is enabled.
			if (this.securityHelper.isAnonymousUser(username)) {
				return createMissingUser(username, false);
			}
			if (this.createNonExistingUser) {
				return createMissingUser(username, true);
			}
			throw e;
		}
	}

	private UserDetails createMissingUser(String username, boolean persist) {
		UserAccount account = new UserAccount();
		account.setName(username);
		// A random UUID is generated on each call, so every created account gets a different
		// password.
		account.setPassword(UUID.randomUUID().toString());
		Set<String> roles = new HashSet<>();
		// Every created account gets exactly one role, user, which the factory turns into
		// authorities.
		roles.add("user");
		account.setRoles(roles);
		if (persist) {
			this.accountCache.put(account);
		}
		Collection<? extends GrantedAuthority> authorities = this.authoritiesFactory.create(roles);
		// The four true flags mark the user as enabled, not expired, with credentials not expired,
		// and not locked.
		return new User(account.getName(), account.getPassword(), true, true, true, true, authorities);
	}

}
