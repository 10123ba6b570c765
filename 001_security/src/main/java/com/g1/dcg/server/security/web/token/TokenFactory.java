/*
 * Makes a token for a user, with attributes and validity times.
 */
package com.g1.dcg.server.security.web.token;

import java.util.Date;
import java.util.Map;

public interface TokenFactory {
    String createToken(Map<String, Object> attributes, String username, Date issued, Date expiration);
}
