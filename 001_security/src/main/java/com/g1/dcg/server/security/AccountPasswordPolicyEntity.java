/*
 * Loads, saves and applies the account password policy. The policy is stored as a single entity
 * under a fixed id.
 */
package com.g1.dcg.server.security;

import com.pb.spectrum.api.persistence.EntityManager;

public class AccountPasswordPolicyEntity {
	private EntityManager entityManager;

	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	public void start() {
		this.entityManager.registerEntity(AccountPasswordPolicy.class);
	}

	public AccountPasswordPolicy getPasswordPolicy() {
		return this.entityManager.find(
				AccountPasswordPolicy.class, "AccountPasswordPolicyID");
	}

	public void updatePasswordPolicy(AccountPasswordPolicy accountPasswordPolicy) {
		this.entityManager.persist(accountPasswordPolicy);
	}

	/**
	 * When advanced control is off, every password passes. Otherwise a null or too-short password
	 * fails. When complex rules are on, the word minLength in the rule is replaced by the minimum
	 * length and the whole password must match. For example, a rule of ^.{minLength,}$ with a
	 * minimum of 8 becomes ^.{8,}$.
	 */
	public boolean validate(UserAccount account) {
		AccountPasswordPolicy policy = getPasswordPolicy();

		if (!policy.getEnableAdvanceControl()) {
			return true;
		} else if (account.getPassword() == null) {
			return false;
		} else if (account.getPassword().length() < policy.getMinLength()) {
			return false;
		} else if (policy.getEnableComplex()) {
			String validation = policy.getComplexValidationRule();
			validation = validation.replace("minLength",
					Integer.toString(policy.getMinLength()));
			if (!account.getPassword().matches(validation)) {
				return false;
			}
		}
		return true;
	}
}
