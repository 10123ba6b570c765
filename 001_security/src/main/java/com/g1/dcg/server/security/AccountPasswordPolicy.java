/*
 * Holds the server's password policy settings as a single persisted node: a flag that turns on
 * advanced checks, the minimum length, a flag for the complex rule, and the rule text. Setters
 * only change the object. The tests store a change by passing the object to updatePasswordPolicy,
 * and they show the minimum length enforced only when advanced control is on.
 */
package com.g1.dcg.server.security;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;

/**
 * The one password policy of the server. In the complex validation rule, the word minLength stands
 * for the minimum length.
 */
@NodeEntity(name = "AccountPasswordPolicy")
public class AccountPasswordPolicy implements Serializable {
	@Id
	private String id = "AccountPasswordPolicyID";

	@Property
	private boolean enableAdvanceControl;

	@Property
	private int minLength;

	@Property
	private boolean enableComplex;

	@Property
	private String complexValidationRule;

	public boolean getEnableAdvanceControl() {
		return enableAdvanceControl;
	}

	public void setEnableAdvanceControl(boolean enableAdvanceControl) {
		this.enableAdvanceControl = enableAdvanceControl;
	}

	public int getMinLength() {
		return minLength;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	public boolean getEnableComplex() {
		return enableComplex;
	}

	public void setEnableComplex(boolean enableComplex) {
		this.enableComplex = enableComplex;
	}

	public String getComplexValidationRule() {
		return complexValidationRule;
	}

	public void setComplexValidationRule(String complexValidationRule) {
		this.complexValidationRule = complexValidationRule;
	}
}
