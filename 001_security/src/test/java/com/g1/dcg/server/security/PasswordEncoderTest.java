/*
 * Checks the password encoders: the column-encryptor encoder produces a value unlike the plain
 * text that still verifies, and the composite accepts a password when any of its encoders does.
 */
package com.g1.dcg.server.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.security.authentication.encoding.PlaintextPasswordEncoder;

public class PasswordEncoderTest {

	@Test
	public void columnEncryptorEncodesReversibly() {
		ColumnEncryptorPasswordEncoder encoder = new ColumnEncryptorPasswordEncoder();
		// The salt is null throughout.
		String encoded = encoder.encodePassword("secret", null);

		assertNotEquals("secret", encoded);
		assertTrue(encoder.isPasswordValid(encoded, "secret", null));
		assertFalse(encoder.isPasswordValid(encoded, "wrong", null));
	}

	@Test
	public void compositeAcceptsWhatAnyEncoderAccepts() {
		CompositePasswordEncoder composite = new CompositePasswordEncoder();
		// The plaintext encoder comes first and the column encryptor second.
		composite.setEncoders(Arrays.asList(new PlaintextPasswordEncoder(), new ColumnEncryptorPasswordEncoder()));
		String encrypted = new ColumnEncryptorPasswordEncoder().encodePassword("secret", null);

		assertTrue(composite.isPasswordValid("secret", "secret", null));
		assertTrue(composite.isPasswordValid(encrypted, "secret", null));
		// A wrong password is refused because no encoder accepts it.
		assertFalse(composite.isPasswordValid(encrypted, "wrong", null));
	}
}
