package com.g1.dcg.server.security.web.sts;

import java.util.Map;
import java.util.Set;

/**
 * Checks a username and password with the STS and returns the user's attributes.
 */
public interface STSAuthenticator {
    Map<String, Set<String>> authenticate(String username, String password);
}
