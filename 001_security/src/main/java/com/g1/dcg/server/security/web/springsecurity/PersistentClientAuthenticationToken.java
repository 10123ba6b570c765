package com.g1.dcg.server.security.web.springsecurity;

import java.util.Collection;

import org.pac4j.core.credentials.Credentials;
import org.pac4j.core.profile.UserProfile;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * A ClientAuthenticationToken whose type indicates that the authentication should result in a persistent token,
 * as opposed to a request token.
 */
public class PersistentClientAuthenticationToken extends ClientAuthenticationToken {

    public PersistentClientAuthenticationToken(Credentials credentials, String clientName,
            UserProfile userProfile, Collection<? extends GrantedAuthority> authorities,
            UserDetails userDetails) {
        // Only the runtime type differs. TokenAuthenticationConvertingProvider checks it with
        // instanceof to issue a persistent token rather than a short-lived request token.
        super(credentials, clientName, userProfile, authorities, userDetails);
    }

    public PersistentClientAuthenticationToken(Credentials credentials, String clientName,
            UserProfile userProfile, Collection<? extends GrantedAuthority> authorities) {
        super(credentials, clientName, userProfile, authorities);
    }
}
