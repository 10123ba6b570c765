package com.g1.dcg.server.security;

/**
 * The stored form of a {@link UserAccount}; it keeps the node name of its parent.
 */
public class PersistedUserAccount extends UserAccount {

	public PersistedUserAccount() {
	}

	public PersistedUserAccount(UserAccount account) {
		setName(account.getName());
		setPassword(account.getPassword());
		setDescription(account.getDescription());
		setEmailAddress(account.getEmailAddress());
		setEnabled(account.isEnabled());
		setRoles(account.getRoles());
	}
}
