/*
 * Checks a username and password against a UserDetailsService. On success it attaches a
 * SpectrumUserProfile to the credentials, carrying the user's authorities as roles. Failures are
 * signalled with Spring Security exceptions. Only a wrong password is counted by the failed-login
 * manager, and a success resets that count.
 */
package com.g1.dcg.server.security.web;

import com.g1.dcg.server.security.FailedLoginManager;

import org.pac4j.http.credentials.UsernamePasswordCredentials;
import org.pac4j.http.credentials.authenticator.UsernamePasswordAuthenticator;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.encoding.PasswordEncoder;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public class UserDetailsPasswordAuthenticator implements UsernamePasswordAuthenticator {
	private UserDetailsService	userDetailsService;
	private PasswordEncoder		passwordEncoder;
	private FailedLoginManager	failedLoginManager;

	public void setUserDetailsService(UserDetailsService svc) {
		this.userDetailsService = svc;
	}

	public void setFailedLoginManager(FailedLoginManager mgr) {
		this.failedLoginManager = mgr;
	}

	public void setPasswordEncoder(PasswordEncoder encoder) {
		this.passwordEncoder = encoder;
	}

	@Override
	public void validate(UsernamePasswordCredentials credentials) {
		String username = credentials.getUsername();
		// A UsernameNotFoundException thrown here passes through without touching the failure
		// count; the null check below handles a null return.
		UserDetails userDetails = this.userDetailsService.loadUserByUsername(username);

		if (null == userDetails) {
			throw new UsernameNotFoundException("Unknown user: " + username);
		}
		if (!userDetails.isEnabled()) {
			throw new DisabledException("User account [" + username + "] has been disabled");
		}

		String providedPassword = credentials.getPassword();
		// The stored value goes first as the encoded password and the submitted one second as the
		// raw password, with no salt.
		if (!this.passwordEncoder.isPasswordValid(userDetails.getPassword(), providedPassword, null)) {
			this.failedLoginManager.updateFailAttempts(username);
			throw new BadCredentialsException("Invalid username or password");
		}

		SpectrumUserProfile profile = new SpectrumUserProfile();
		profile.setId(credentials.getUsername());
		profile.addAttribute("username", credentials.getUsername());
		attachRoles(profile, userDetails);
		credentials.setUserProfile(profile);
		// The count is reset only after the profile is attached, so an exception at any earlier
		// step leaves it unchanged.
		this.failedLoginManager.resetFailAttempts(username);
	}

	private void attachRoles(SpectrumUserProfile profile, UserDetails userDetails) {
		for (GrantedAuthority role : userDetails.getAuthorities()) {
			profile.addRole(role.getAuthority());
		}
	}
}
