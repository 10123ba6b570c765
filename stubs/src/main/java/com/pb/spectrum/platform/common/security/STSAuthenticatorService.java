// Stand-in for the platform outside this project: the sign-in service, holding the users its creator adds,
// registered on the platform MBean server.
package com.pb.spectrum.platform.common.security;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.security.auth.login.FailedLoginException;

public class STSAuthenticatorService implements STSAuthenticatorServiceMBean {
	public static final String OBJECT_NAME = "com.pb.spectrum.platform.common.security:authenticator=STSAuthenticator";

	private final Map<String, String> passwords = new ConcurrentHashMap<>();
	private final Map<String, Map<String, Set<String>>> attributes = new ConcurrentHashMap<>();

	public void addUser(String name, String password, Map<String, Set<String>> userAttributes) {
		passwords.put(name, password);
		attributes.put(name, userAttributes);
	}

	/** Refuses an unknown user or a wrong password; gives a copy of the user's attributes. */
	public Map<String, Set<String>> authenticate(String username, String password) throws FailedLoginException {
		if (username == null || password == null || !password.equals(passwords.get(username))) {
			throw new FailedLoginException("Invalid credentials");
		}
		Map<String, Set<String>> result = new HashMap<>();
		attributes.get(username).forEach((k, v) -> result.put(k, new HashSet<>(v)));
		return result;
	}

	/** Registers this service on the platform MBean server, in place of any registered before. */
	public void register() throws JMException {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName(OBJECT_NAME);
		if (server.isRegistered(name)) {
			server.unregisterMBean(name);
		}
		server.registerMBean(this, name);
	}
}
