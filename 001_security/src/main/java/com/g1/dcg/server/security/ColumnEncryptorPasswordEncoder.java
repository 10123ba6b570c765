/*
 * Encodes passwords with a reversible column encryptor and ignores the salt.
 */
package com.g1.dcg.server.security;

import com.g1.cdq.util.security.ColumnEncryptor;

import org.springframework.security.authentication.encoding.PasswordEncoder;

public class ColumnEncryptorPasswordEncoder implements PasswordEncoder {
	private ColumnEncryptor encryptor;

	public ColumnEncryptorPasswordEncoder() {
		encryptor = ColumnEncryptor.getInstance();
	}

	public String encodePassword(String rawPass, Object salt) {
		return encryptor.encrypt(rawPass);
	}

	/**
	 * Validity means the decrypted stored value equals the raw password exactly, with case kept.
	 */
	public boolean isPasswordValid(String encPass, String rawPass, Object salt) {
		String decryptedPass = encryptor.decrypt(encPass);
		return decryptedPass.equals(rawPass);
	}
}
