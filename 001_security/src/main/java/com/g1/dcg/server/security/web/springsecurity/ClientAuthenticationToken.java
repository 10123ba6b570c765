/*
 * A Spring Security authentication token that carries pac4j credentials and a client name. After
 * authentication it also carries the user profile, the authorities and, optionally, UserDetails
 * stored as the token's details. getPrincipal prefers the UserDetails, then the profile id.
 */
package com.g1.dcg.server.security.web.springsecurity;

import java.util.Collection;

import org.pac4j.core.credentials.Credentials;
import org.pac4j.core.profile.UserProfile;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Authentication token carrying pac4j credentials, the client name and, once authenticated,
 * the resulting user profile.
 * 
 * @see org.pac4j.core.profile.UserProfile
 */
public class ClientAuthenticationToken extends AbstractAuthenticationToken {

    private static final long serialVersionUID = 8303047831754762526L;

    private final Credentials credentials;

    private final String clientName;

    private UserProfile userProfile;

    public ClientAuthenticationToken(Credentials credentials, String clientName) {
        // Null authorities leave the token with no authorities and unauthenticated; this form is
        // for credentials that have not yet been checked.
        super(null);
        this.userProfile = null;
        this.credentials = credentials;
        this.clientName = clientName;
    }

    public ClientAuthenticationToken(Credentials credentials, String clientName,
            UserProfile userProfile, Collection<? extends GrantedAuthority> authorities) {
        // The superclass does not mark the token authenticated here; callers such as the
        // converting provider call setAuthenticated(true) themselves.
        super(authorities);
        this.credentials = credentials;
        this.clientName = clientName;
        this.userProfile = userProfile;
    }

    public ClientAuthenticationToken(Credentials credentials, String clientName,
            UserProfile userProfile, Collection<? extends GrantedAuthority> authorities,
            UserDetails userDetails) {
        super(authorities);
        this.credentials = credentials;
        this.clientName = clientName;
        this.userProfile = userProfile;
        // UserDetails is kept in the generic details slot, which getUserDetails reads back with a
        // cast.
        this.setDetails(userDetails);
    }

    @Override
    public Object getCredentials() {
        return this.credentials;
    }

    @Override
    public Object getPrincipal() {
        // Order of precedence: UserDetails if present, else the profile's id string, else null, as
        // for a token built from credentials alone.
        final UserDetails userDetails = getUserDetails();

        if(userDetails != null) {
            return userDetails;
        }
        else if(userProfile != null) {
            return userProfile.getId();
        }

        return null;
    }

    public UserProfile getUserProfile() {
        return this.userProfile;
    }

    public String getClientName() {
        return this.clientName;
    }

    public UserDetails getUserDetails() {
        // The cast throws ClassCastException if setDetails was later given an object that is not a
        // UserDetails.
        return (UserDetails) this.getDetails();
    }
}
