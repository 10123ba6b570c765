package com.g1.dcg.server.security.web.sts;

import com.g1.dcg.server.security.web.SpectrumUserProfile;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.pac4j.http.credentials.UsernamePasswordCredentials;
import org.pac4j.http.credentials.authenticator.UsernamePasswordAuthenticator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Authenticates users with an STS instance set with {@link #setSTSAuthenticator(STSAuthenticator)}.
 * <p>
 * Another configurable setting is the role claim name. When the {@link #rolesClaimName} setting is set,
 * and STS returns a claim matching that name, its value will be added to the {@link SpectrumUserProfile}
 * role set. For a value previously returned by STS, it'll generate roles in the following forms:
 * <ul>
 *     <li>A single role: <code>rolesClaimName=Administrator</code>
 *     <li>Multiple roles: <code>rolesClaimName=Administrator,Guest</code>
 * </ul>
 * Roles are split by commas and trimmed of whitespace.
 */
public class STSUsernamePasswordAuthenticator implements UsernamePasswordAuthenticator {

    private static final Logger logger = LoggerFactory.getLogger(STSUsernamePasswordAuthenticator.class);

    private STSAuthenticator stsAuthenticator;
    private String rolesClaimName;

    public STSUsernamePasswordAuthenticator() {}

    public void setSTSAuthenticator(STSAuthenticator auth) {
        this.stsAuthenticator = auth;
    }

    /**
     * Surrounding whitespace is trimmed. A null or blank name turns role mapping off.
     */
    public void setRolesClaimName(String value) {
        this.rolesClaimName = value;
        if(this.rolesClaimName != null) {
            this.rolesClaimName = this.rolesClaimName.trim();
        }
        if(this.rolesClaimName != null && this.rolesClaimName.length() == 0) {
            this.rolesClaimName = null;
        }
    }

    public void validate(final UsernamePasswordCredentials credentials) {
        // With STSAuthenticatorProxy, a failed login throws BadCredentialsException here, before
        // any profile is built.
        final Map<String, Set<String>> attributes = stsAuthenticator.authenticate(credentials.getUsername(), credentials.getPassword());

        SpectrumUserProfile profile = new SpectrumUserProfile();

        // Record ID, attributes and roles
        profile.setId(credentials.getUsername());
        // Every returned attribute is copied, including the roles claim, which also produces roles
        // below.
        for(String attr : attributes.keySet()) {
            profile.addAttribute(attr, attributes.get(attr));
        }
        attachRoles(profile, attributes);

        // Persist profile back to credentials
        credentials.setUserProfile(profile);
    }

    private void attachRoles(SpectrumUserProfile profile, Map<String, Set<String>> attributes) {
        if(rolesClaimName != null) {
            // Determine if role exists
            Object roleValue = attributes.get(rolesClaimName);

            if(roleValue != null) {
                // A single comma-separated String or a Collection is accepted. Any other type is
                // logged, and no roles are added.
                if (roleValue instanceof String) {
                    attachRoles(profile, (String) roleValue);
                }
                else if (roleValue instanceof Collection) {
                    attachRoles(profile, (Collection)roleValue);
                }
                else {
                    logger.error("Attempt to assign role with unsupported value type: {}", roleValue.getClass());
                }
            }
        }
    }

    private void attachRoles(SpectrumUserProfile profile, Collection roleValue) {
        for(Object role : roleValue) {
            // Collection elements are not split on commas. Each non-blank element becomes one
            // role.
            String roleString = role.toString().trim();
            if(roleString.length() > 0) {
                profile.addRole(roleString);
            }
        }
    }

    private void attachRoles(SpectrumUserProfile profile, String roleValue) {
        // For example, " Administrator, ,Guest " yields the roles Administrator and Guest, and the
        // empty piece is dropped.
        for(String role : roleValue.trim().split("[,]")) {
            role = role.trim();
            if(role.length() > 0) {
                profile.addRole(role);
            }
        }
    }
}
