package com.g1.dcg.server.security;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserCache;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * UserCache wrapper that returns a new {@link User} instance for each cache lookup,
 * so the same {@link User} instance is not reused across multiple authentication
 * attempts / sessions.
 * Note: this class is only *threadsafe* if the delegates {@link #getUserFromCache(String)} method
 * is threadsafe.
 */
public class CloningUserCache implements UserCache {
	
	private static final Log log = LogFactory.getLog(CloningUserCache.class);
	
	private UserCache delegate;

	CloningUserCache(UserCache delegate) {
		this.delegate = delegate;
	}

	@Override
	public UserDetails getUserFromCache(String username) {
		UserDetails userDetails = delegate.getUserFromCache(username);
		if (userDetails != null) {
			if (userDetails instanceof User) {
				// clone the user details
				User clonedUser = new User(userDetails.getUsername(), userDetails.getPassword(),
						userDetails.isEnabled(), userDetails.isAccountNonExpired(), userDetails.isCredentialsNonExpired(),
						userDetails.isAccountNonLocked(), userDetails.getAuthorities());
				userDetails = clonedUser;
			} else {
				log.warn("Expected User.class but got " + userDetails);
			}
		}

		return userDetails;
	}

	@Override
	public void putUserInCache(UserDetails user) {
		delegate.putUserInCache(user);
	}

	@Override
	public void removeUserFromCache(String username) {
		delegate.removeUserFromCache(username);
	}

}
