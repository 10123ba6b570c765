/*
 * Keeps each token in memory with its username, a copy of its attributes and an optional expiry.
 * validateToken looks a token up, drops it once it has expired, and demands an exact match of
 * attributes. The minute-based overload computes the expiry, and the system and anonymous tokens
 * are made lazily through it, once each, with no expiry and no attributes.
 */
package com.g1.dcg.server.security.web.token;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.CredentialsExpiredException;

/**
 * Issues unguessable tokens and remembers each with its username, attributes and expiry.
 */
public class TokenManager implements TokenFactory {

    private static final String SYSTEM_USERNAME = "system";
    private static final String ANONYMOUS_USERNAME = "anonymous";

    private final SecureRandom random = new SecureRandom();
    /**
     * Concurrent, so creation and validation can run on many threads; an entry leaves only when
     * validateToken finds it expired.
     */
    private final Map<String, IssuedToken> tokens = new ConcurrentHashMap<>();
    private String systemToken;
    private String anonymousToken;

    @Override
    public String createToken(Map<String, Object> attributes, String username, Date issued, Date expiration) {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        // 32 random bytes are 256 bits, which URL-safe Base64 without padding writes as 43
        // characters.
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        // Attributes are copied, so later changes to the caller's map don't change what is stored.
        tokens.put(token, new IssuedToken(username, attributesOrNone(attributes), expiration));
        return token;
    }

    /**
     * A timeout of 0 gives a token that never expires.
     */
    public String createToken(Map<String, Object> attributes, String username, long timeoutInMinutes) {
        Date now = new Date();
        // Example: 30 minutes gives 30 * 60 * 1000 = 1,800,000 ms after now; a negative value
        // gives a past expiry, so the first validation reports the token as expired.
        Date expiration = timeoutInMinutes == 0 ? null : new Date(now.getTime() + timeoutInMinutes * 60 * 1000);
        return createToken(attributes, username, now, expiration);
    }

    /**
     * The attributes a new token carries: the host when tied to it, and whether it is temporary.
     */
    public Map<String, Object> getAttributes(String host, boolean tieToHost, boolean temporary) {
        Map<String, Object> attributes = new HashMap<>();
        if (tieToHost) {
            // Stored even if host is null, and a map with that key differs from one without it.
            attributes.put("host", host);
        }
        if (temporary) {
            attributes.put("temporary", Boolean.TRUE);
        }
        return attributes;
    }

    /**
     * Returns the username of a known, unexpired token whose attributes are the given ones.
     */
    public String validateToken(String token, Map<String, Object> attributes) {
        IssuedToken issued = tokens.get(token);
        if (issued == null) {
            throw new BadCredentialsException("Unknown token");
        }
        // An expiry equal to now already counts as expired; because the entry is removed, a later
        // try reports an unknown token instead.
        if (issued.expiration != null && !issued.expiration.after(new Date())) {
            tokens.remove(token);
            throw new CredentialsExpiredException("Token expired");
        }
        // Null and empty compare equal here, but {host=a} fails against {host=b} or against no
        // attributes.
        if (!issued.attributes.equals(attributesOrNone(attributes))) {
            throw new BadCredentialsException("Token attributes do not match");
        }
        return issued.username;
    }

    public synchronized String getSystemToken() {
        if (systemToken == null) {
            systemToken = createToken(null, SYSTEM_USERNAME, 0);
        }
        return systemToken;
    }

    public synchronized String getAnonymousToken() {
        if (anonymousToken == null) {
            anonymousToken = createToken(null, ANONYMOUS_USERNAME, 0);
        }
        return anonymousToken;
    }

    private static Map<String, Object> attributesOrNone(Map<String, Object> attributes) {
        return attributes == null ? Collections.<String, Object>emptyMap() : new HashMap<>(attributes);
    }

    private static class IssuedToken {
        private final String username;
        private final Map<String, Object> attributes;
        private final Date expiration;

        IssuedToken(String username, Map<String, Object> attributes, Date expiration) {
            this.username = username;
            this.attributes = attributes;
            this.expiration = expiration;
        }
    }
}
