/*
 * Supplies Spring Security with user details built from the account cache and the authorities
 * factory.
 */
package com.g1.dcg.server.security;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public class EntityCacheUserDetailsService implements UserDetailsService
{
	private AccountEntityCache accountEntityCache;
	private AuthoritiesFactory authoritiesFactory;

	public void setAccountEntityCache(AccountEntityCache accountEntityCache)
	{
		this.accountEntityCache = accountEntityCache;
	}

	public void setAuthoritiesFactory(AuthoritiesFactory authoritiesFactory) {
		this.authoritiesFactory = authoritiesFactory;
	}

	public void start()
	{
	}

	@Override
	public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException
	{
		UserAccount account = accountEntityCache.get(username, false);

		if (account == null)
		{
			throw new UsernameNotFoundException("No user with name [" + username + "] was found.");
		}
		
		Collection<? extends GrantedAuthority> authorities = authoritiesFactory.create(account.getRoles());
		return new User(username, account.getPassword(), account.isEnabled(), true, true, true, authorities);
	}
}
