/*
 * Spring Security calls authenticate only with tokens that supports accepts. The token's own
 * profile is used if it has one; otherwise the client named in the token builds a profile from the
 * credentials. The profile's roles then become authorities through the authorities factory, and a
 * new authenticated token is returned while the input token stays unchanged. Both collaborators
 * must be set before use.
 */
package com.g1.dcg.server.security.web.springsecurity;

import com.g1.dcg.server.security.AuthoritiesFactory;
import com.g1.dcg.server.security.web.ClientProvider;

import java.util.HashSet;

import org.pac4j.core.credentials.Credentials;
import org.pac4j.core.profile.UserProfile;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

/**
 * Authenticates a {@link ClientAuthenticationToken} by its user profile. A token without one gets
 * it from the client that the token names.
 */
public class ClientAuthenticationProvider implements AuthenticationProvider {

    private ClientProvider clientProvider;
    private AuthoritiesFactory authoritiesFactory;

    public void setClientProvider(ClientProvider clientProvider) {
        this.clientProvider = clientProvider;
    }

    public void setAuthoritiesFactory(AuthoritiesFactory authoritiesFactory) {
        this.authoritiesFactory = authoritiesFactory;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        // The casts rely on supports having limited input to ClientAuthenticationToken.
        ClientAuthenticationToken token = (ClientAuthenticationToken) authentication;
        Credentials credentials = (Credentials) token.getCredentials();

        UserProfile profile = token.getUserProfile();
        if (profile == null) {
            profile = clientProvider.findClient(token.getClientName()).getUserProfile(credentials, null);
        }
        // Reached when neither the token nor the client yields a profile; the message names the
        // client.
        if (profile == null) {
            throw new BadCredentialsException("No user profile for client " + token.getClientName());
        }

        ClientAuthenticationToken result = new ClientAuthenticationToken(credentials, token.getClientName(), profile,
                authoritiesFactory.create(new HashSet<>(profile.getRoles())));
        // Only the new token is marked authenticated.
        result.setAuthenticated(true);
        return result;
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // isAssignableFrom also accepts subclasses, such as PersistentClientAuthenticationToken.
        return ClientAuthenticationToken.class.isAssignableFrom(authentication);
    }
}
