package com.g1.dcg.server.security;

import java.util.Set;

/**
 * Filters users by username.
 */
public class UserDetailsFilterImpl implements UserDetailsFilter
{

    /**
     * Should the filter be used at all?
     */
    private boolean enabled;

    /**
     * The usernames.
     */
    private Set<String> usernames;

    /**
     * Sets the enabled.
     *
     * @param enabled the new enabled
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * Sets the usernames.
     *
     * @param usernames the new usernames
     */
    public void setUsernames(Set<String> usernames)
    {
        this.usernames = usernames;
    }

    @Override
    public boolean allows(String username)
    {
        // When disabled, every username passes. When enabled, usernames must have been set, and an
        // empty set rejects everyone.
        return !enabled || usernames.contains(username);
    }
}
