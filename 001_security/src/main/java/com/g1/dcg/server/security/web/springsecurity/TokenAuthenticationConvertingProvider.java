/*
 * A Spring Security provider that wraps a ClientAuthenticationProvider. When the incoming
 * credentials are not already TokenCredentials, it replaces the delegate's result with an
 * authenticated token-based authentication. Tokens that are already authenticated, and client
 * tokens with an anonymous profile, pass straight through. A PersistentClientAuthenticationToken
 * gets a token from the TokenManager; any other gets a request token from the TokenFactory that
 * expires after the configured minutes. The delegate must be set before authenticate or supports
 * is called.
 */
package com.g1.dcg.server.security.web.springsecurity;

import com.g1.dcg.server.security.web.AnonymousUserProfile;
import com.g1.dcg.server.security.web.token.SpectrumTokenCredentials;
import com.g1.dcg.server.security.web.token.TokenFactory;
import com.g1.dcg.server.security.web.token.TokenManager;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.pac4j.http.credentials.TokenCredentials;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

public class TokenAuthenticationConvertingProvider implements AuthenticationProvider {

    private ClientAuthenticationProvider delegate;
    private TokenFactory tokenFactory;
    private TokenManager tokenManager;

    /**
     * Request token lifetime in minutes, default 1; it is converted to milliseconds when the
     * expiry is computed.
     */
    private long requestTokenTimeoutInMinutes = 1;
    private String tokenClientName;

    public void setDelegate(ClientAuthenticationProvider delegate) {
        this.delegate = delegate;
    }

    public void setTokenFactory(TokenFactory tokenFactory) {
        this.tokenFactory = tokenFactory;
    }

    public void setTokenManager(TokenManager mgr) {
        this.tokenManager = mgr;
    }

    public void setRequestTokenTimeoutInMinutes(long value) {
        this.requestTokenTimeoutInMinutes = value;
    }

    public void setTokenClientName(String value) {
        this.tokenClientName = value;
    }

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        // Check if already authenticated
        if(authentication.isAuthenticated()) {
            // Returned unchanged, so the delegate is not called again and no new token is minted.
            return authentication;
        }
        else if(authentication instanceof ClientAuthenticationToken) {
            ClientAuthenticationToken clientAuthentication = (ClientAuthenticationToken)authentication;

            if(clientAuthentication.getUserProfile() instanceof AnonymousUserProfile) {
                return authentication;
            }
        }

        // Determine if this should be converted to a token
        boolean convertToToken = !(authentication.getCredentials() instanceof TokenCredentials);

        // Delegate to subprovider for initial authentication
        ClientAuthenticationToken authenticated = (ClientAuthenticationToken)delegate.authenticate(authentication);

        // Convert to token authentication if necessary
        if(convertToToken) {
            // The type of the incoming token, not the delegate's result, decides persistence, so a
            // persistent request stays persistent whatever the delegate returns.
            boolean persistent = authentication instanceof PersistentClientAuthenticationToken;
            authenticated = convertToTokenAuthentication(authenticated, persistent);
        }

        // When the credentials were already TokenCredentials, the delegate's result is returned as
        // is, so presenting a token never produces another one.
        return authenticated;
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // Support is decided entirely by the delegate, so this provider accepts exactly the
        // authentication types the delegate accepts.
        return delegate.supports(authentication);
    }

    private ClientAuthenticationToken convertToTokenAuthentication(ClientAuthenticationToken authentication, boolean persistent) {
        String token = null;

        // Construct a token
        if (persistent) {
            // Both branches key the token on the profile id, so the delegate must return a
            // ClientAuthenticationToken with a non-null user profile.
            token = createPersistentToken(authentication.getUserProfile().getId());
        }
        else {
            token = createRequestToken(authentication.getUserProfile().getId());
        }
        // The new credentials hold the token string under the configured client name with an empty
        // attribute map, and the authenticated profile is attached right after.
        SpectrumTokenCredentials tokenCredentials = new SpectrumTokenCredentials(token, tokenClientName, Collections.EMPTY_MAP, null);
        tokenCredentials.setUserProfile(authentication.getUserProfile());

        ClientAuthenticationToken auth = new ClientAuthenticationToken(tokenCredentials, tokenClientName, authentication.getUserProfile(),
                authentication.getAuthorities(), authentication.getUserDetails());
        // Marked authenticated explicitly because the five-argument constructor leaves the flag
        // unset.
        auth.setAuthenticated(true);
        return auth;
    }

    private String createRequestToken(String username) {
        Date now = new Date();
        // With the default of 1 minute, the expiration is now plus 1 * 60 * 1000 = 60,000 ms.
        Date expiration = new Date(now.getTime() + (requestTokenTimeoutInMinutes * 60 * 1000));
        return tokenFactory.createToken(null, username, now, expiration);
    }

    private String createPersistentToken(String username) {
        Map<String, Object> attributes = tokenManager.getAttributes(null, false, false);
        return tokenManager.createToken(attributes, username, 0);
    }
}
