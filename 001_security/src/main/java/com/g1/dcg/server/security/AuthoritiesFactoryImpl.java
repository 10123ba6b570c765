/*
 * Turns role names into Spring granted authorities, either from a given role set or from the roles
 * of an account looked up by name in the account cache.
 */
package com.g1.dcg.server.security;

import com.pb.spectrum.api.cache.EntityCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public class AuthoritiesFactoryImpl implements AuthoritiesFactory {
	private EntityCache<String, UserAccount> accountEntityCache;

	public void setAccountEntityCache(
			EntityCache<String, UserAccount> accountEntityCache) {
		this.accountEntityCache = accountEntityCache;
	}

	/**
	 * Each role becomes one SimpleGrantedAuthority in iteration order, and an empty set gives an
	 * empty collection.
	 */
	public Collection<? extends GrantedAuthority> create(Set<String> roles) {
		Collection<GrantedAuthority> authorities = new ArrayList<>();
		for (String role : roles) {
			authorities.add(new SimpleGrantedAuthority(role));
		}

		return authorities;
	}

	/**
	 * The account comes from the cache's default get, so its password is cleared, but only its
	 * roles are used here. A name with no account raises UsernameNotFoundException.
	 */
	public Collection<? extends GrantedAuthority> create(String username) {
		UserAccount account = this.accountEntityCache.get(username);
		if (account == null) {
			throw new UsernameNotFoundException("No user with name [" + username + "] was found.");
		}
		return create(account.getRoles());
	}
}
