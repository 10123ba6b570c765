/*
 * Describes one account as a persisted node keyed by its name, carrying the stored password,
 * description, email address, enabled flag and role names; it has no logic beyond getters and
 * setters.
 */
package com.g1.dcg.server.security;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A user account, stored and cached under its name.
 */
@NodeEntity(name = "UserAccount")
public class UserAccount implements Serializable {
	@Id
	private String name;

	@Property
	private String password;

	@Property
	private String description;

	@Property
	private String emailAddress;

	@Property
	private boolean enabled = true;

	@Property
	private Set<String> roles = new HashSet<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Set<String> getRoles() {
		return roles;
	}

	public void setRoles(Set<String> roles) {
		this.roles = roles;
	}
}
