/*
 * Resolves one authenticator by name from a configured map and hands it to Spring as a singleton.
 * Once the map and name are set, initialize picks the entry and starts it if it is Initializable.
 * destroy stops that same entry, and getObject returns whatever initialize resolved.
 */
package com.g1.dcg.server.security.web;

import java.util.HashMap;
import java.util.Map;

import org.pac4j.http.credentials.authenticator.Authenticator;
import org.springframework.beans.factory.FactoryBean;

public class BasicAuthenticatorFactoryBean implements FactoryBean<Authenticator> {
	private Map<String, Authenticator> authenticators;
	private String authenticatorName;
	private Authenticator authenticator;

	public void setAuthenticators(Map<String, Authenticator> authenticators) {
		// Copies into a fresh map, so a null argument leaves an empty map and initialize then
		// fails with Unknown authenticator.
		this.authenticators = new HashMap<>();
		if (authenticators != null) {
			this.authenticators.putAll(authenticators);
		}
	}

	public void setAuthenticatorName(String name) {
		this.authenticatorName = name;
	}

	public void initialize() {
		// Resolves only once; a second call keeps the first authenticator and does not start it
		// again.
		if (this.authenticator == null) {
			this.authenticator = this.authenticators.get(this.authenticatorName);
			if (null == this.authenticator) {
				throw new IllegalArgumentException("Unknown authenticator: [" + this.authenticatorName + "]");
			}
			if (this.authenticator instanceof Initializable) {
				((Initializable) this.authenticator).initialize();
			}
		}
	}

	public void destroy() {
		if (null != this.authenticator && this.authenticator instanceof Initializable) {
			((Initializable) this.authenticator).destroy();
		}
	}

	@Override
	public Authenticator getObject() throws Exception {
		return this.authenticator;
	}

	@Override
	public Class<?> getObjectType() {
		return Authenticator.class;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

}
