/*
 * Start and stop lifecycle that BasicAuthenticatorFactoryBean calls on the authenticator it
 * resolves.
 */
package com.g1.dcg.server.security.web;

public interface Initializable {
	void initialize();

	void destroy();
}
