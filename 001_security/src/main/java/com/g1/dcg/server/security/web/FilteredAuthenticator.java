/*
 * Sends username and password checks to one of two authenticators, chosen per username by the user
 * filter. Names the filter allows go to the matches authenticator, and all others go to the
 * default one.
 */
package com.g1.dcg.server.security.web;

import com.g1.dcg.server.security.UserDetailsFilter;

import org.pac4j.http.credentials.UsernamePasswordCredentials;
import org.pac4j.http.credentials.authenticator.UsernamePasswordAuthenticator;

/**
 * Filters what usernames are allowed and if they match where to send the request.
 *
 */
public class FilteredAuthenticator implements UsernamePasswordAuthenticator {

	private UserDetailsFilter filter;
	private UsernamePasswordAuthenticator matchesAuthenticator;
	private UsernamePasswordAuthenticator defaultAuthenticator;

	public void setUserFilter(UserDetailsFilter filter) {
		this.filter = filter;
	}

	public void setMatchesAuthenticator(UsernamePasswordAuthenticator auth) {
		this.matchesAuthenticator = auth;
	}

	public void setDefaultAuthenticator(UsernamePasswordAuthenticator auth) {
		this.defaultAuthenticator = auth;
	}

	@Override
	public void validate(UsernamePasswordCredentials credentials) {
		// Only one delegate runs; its exceptions propagate, and any profile it sets on the
		// credentials stays there.
		if (this.filter.allows(credentials.getUsername())) {
			this.matchesAuthenticator.validate(credentials);
		} else {
			this.defaultAuthenticator.validate(credentials);
		}
	}
}
