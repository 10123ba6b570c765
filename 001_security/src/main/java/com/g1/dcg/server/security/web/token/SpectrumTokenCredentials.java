/*
 * Bundles a token, its client name, the attributes the token must match and, when one is supplied,
 * an already known user profile.
 */
package com.g1.dcg.server.security.web.token;

import java.util.Map;

import org.pac4j.core.profile.UserProfile;
import org.pac4j.http.credentials.TokenCredentials;

/**
 * Token credentials together with the attributes the token must carry.
 */
public class SpectrumTokenCredentials extends TokenCredentials {

    /**
     * Kept as the caller's map, not copied; TokenManagerAuthenticator hands it to validateToken
     * for comparison.
     */
    private final Map<String, Object> attributes;

    public SpectrumTokenCredentials(String token, String clientName, Map<String, Object> attributes, UserProfile profile) {
        super(token, clientName);
        this.attributes = attributes;
        if (profile != null) {
            setUserProfile(profile);
        }
    }

    public Map<String, Object> getAttributes() {
        return this.attributes;
    }
}
