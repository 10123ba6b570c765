/*
 * Checks the principal's name against a filter before passing the authentication to the delegate
 * provider.
 */
package com.g1.dcg.server.security;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;

public class FilteredAuthenticationManager implements AuthenticationManager {

	private AuthenticationProvider delegate;
	private UserDetailsFilter filter;
	
	public FilteredAuthenticationManager(UserDetailsFilter filter, AuthenticationProvider delegate) {
		super();
		this.filter = filter;
		this.delegate = delegate;
	}



	@Override
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		String username = null;
		Object principal = authentication.getPrincipal();
		if (principal instanceof UserDetails) {
			username = ((UserDetails) principal).getUsername();
		} else if (principal instanceof String) {
			username = (String) principal;
		} else if (principal == null) {
			throw new BadCredentialsException("Bad Credentials");
		}
		else {
			username = principal.toString();
		}
		if (filter.allows(username)) {
			return delegate.authenticate(authentication);
		}
		throw new BadCredentialsException("Bad Credentials");
	}

}
