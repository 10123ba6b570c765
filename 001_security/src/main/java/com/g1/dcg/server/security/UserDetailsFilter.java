/*
 * Decides whether a given username may go on to authentication.
 */
package com.g1.dcg.server.security;

public interface UserDetailsFilter {
	boolean allows(String username);
}
