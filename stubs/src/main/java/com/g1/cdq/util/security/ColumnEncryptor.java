// Stand-in for the platform outside this project: reversible encryption of column values (AES/GCM,
// Base64 output) under a random key made once per JVM.
package com.g1.cdq.util.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class ColumnEncryptor {
	private static final int IV_LENGTH = 12;
	private static final int TAG_LENGTH = 16;
	private static final ColumnEncryptor INSTANCE = new ColumnEncryptor();

	private final SecureRandom random = new SecureRandom();
	private final SecretKey key;

	private ColumnEncryptor() {
		try {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128, random);
			key = generator.generateKey();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static ColumnEncryptor getInstance() {
		return INSTANCE;
	}

	public String encrypt(String value) {
		byte[] iv = new byte[IV_LENGTH];
		random.nextBytes(iv);
		try {
			byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(value.getBytes(StandardCharsets.UTF_8));
			byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
			System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public String decrypt(String value) {
		byte[] in = Base64.getDecoder().decode(value);
		if (in.length < IV_LENGTH + TAG_LENGTH) {
			throw new IllegalArgumentException("Not an encrypted value");
		}
		try {
			byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(in, IV_LENGTH)).doFinal(in, IV_LENGTH,
					in.length - IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("Not a value encrypted here", e);
		}
	}

	private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, key, new GCMParameterSpec(TAG_LENGTH * 8, iv));
		return cipher;
	}
}
