/*
 * Accepts a password when any encoder in the configured list accepts it.
 */
package com.g1.dcg.server.security;

import java.util.List;

import org.springframework.security.authentication.encoding.PasswordEncoder;

public class CompositePasswordEncoder implements PasswordEncoder {
	private List<PasswordEncoder> encoders;

	public void setEncoders(List<PasswordEncoder> encoders) {
		this.encoders = encoders;
	}

	public String encodePassword(String rawPass, Object salt) {
		return null;
	}

	/**
	 * Encoders are tried in list order and the first match stops the loop; an empty list rejects
	 * every password.
	 */
	public boolean isPasswordValid(String encPass, String rawPass, Object salt) {
		for (PasswordEncoder encoder : this.encoders) {
			if (encoder.isPasswordValid(encPass, rawPass, salt)) {
				return true;
			}
		}

		return false;
	}
}
