/*
 * Checked exception that carries only a message for a failed authentication.
 */
package com.g1.dcg.server.security;

public class AuthenticationException extends Exception {

	public AuthenticationException(String message) {
		super(message);
	}
}
