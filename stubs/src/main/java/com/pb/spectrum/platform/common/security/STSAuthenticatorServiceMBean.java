// Stand-in for the platform outside this project: the sign-in service reached over JMX.
package com.pb.spectrum.platform.common.security;

import java.util.Map;
import java.util.Set;

import javax.security.auth.login.LoginException;

public interface STSAuthenticatorServiceMBean {
	Map<String, Set<String>> authenticate(String username, String password) throws LoginException;
}
