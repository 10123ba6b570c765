/*
 * Turns a token into a user profile: the token manager checks the token, any exception it throws
 * passes straight out, and the resulting profile is attached to the credentials. The anonymous
 * token yields an AnonymousUserProfile. Other tokens yield a SpectrumUserProfile, which gets roles
 * from the authorities factory unless it is the system token.
 */
package com.g1.dcg.server.security.web.token;

import com.g1.dcg.server.security.AuthoritiesFactory;
import com.g1.dcg.server.security.web.AnonymousUserProfile;
import com.g1.dcg.server.security.web.SpectrumUserProfile;

import java.util.Map;

import org.pac4j.http.credentials.TokenCredentials;
import org.pac4j.http.credentials.authenticator.TokenAuthenticator;
import org.springframework.security.core.GrantedAuthority;

/**
 * Validates a token with the {@link TokenManager} and attaches the profile of its user.
 */
public class TokenManagerAuthenticator implements TokenAuthenticator {

    private TokenManager tokenManager;
    private AuthoritiesFactory authoritiesFactory;

    public void setTokenManager(TokenManager tokenManager) {
        this.tokenManager = tokenManager;
    }

    public void setAuthoritiesFactory(AuthoritiesFactory authoritiesFactory) {
        this.authoritiesFactory = authoritiesFactory;
    }

    @Override
    public void validate(TokenCredentials credentials) {
        // Plain TokenCredentials carry no attributes, so they match only tokens issued without
        // any.
        Map<String, Object> attributes = null;
        if (credentials instanceof SpectrumTokenCredentials) {
            attributes = ((SpectrumTokenCredentials) credentials).getAttributes();
        }
        String token = credentials.getToken();
        String username = tokenManager.validateToken(token, attributes);

        // getAnonymousToken creates that token if none exists yet; the comparison is against the
        // exact string it issued.
        boolean anonymous = token.equals(tokenManager.getAnonymousToken());
        SpectrumUserProfile profile = anonymous ? new AnonymousUserProfile() : new SpectrumUserProfile();
        profile.setId(username);
        // The system and anonymous users have no account, and so no roles.
        if (!anonymous && !token.equals(tokenManager.getSystemToken())) {
            // Each authority's string becomes one profile role; for example, an authority "admin"
            // gives the role "admin".
            for (GrantedAuthority authority : authoritiesFactory.create(username)) {
                profile.addRole(authority.getAuthority());
            }
        }
        credentials.setUserProfile(profile);
    }
}
