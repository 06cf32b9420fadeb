// Replacement for the licensing library's AESObfuscator, which is outside code that can't be had here:
// AES with a key made from the salt, the package name and the device id. a() obfuscates, b() gives the
// text back, and answers "" for a value this key did not make.
package com.google.android.vending.licensing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESObfuscator {

	private static final String HEADER = "obfuscated:";
	private final SecretKeySpec key;

	public AESObfuscator(byte[] salt, String packageName, String deviceId) {
		try {
			final MessageDigest sha = MessageDigest.getInstance("SHA-256");
			sha.update(salt);
			sha.update((packageName + deviceId).getBytes(StandardCharsets.UTF_8));
			key = new SecretKeySpec(sha.digest(), 0, 16, "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Cipher cipher(int mode) throws Exception {
		final Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, key, new IvParameterSpec(new byte[16]));
		return c;
	}

	public String a(String original, String name) {
		try {
			final byte[] plain = (HEADER + name + original).getBytes(StandardCharsets.UTF_8);
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String b(String obfuscated, String name) {
		try {
			final String plain = new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(obfuscated, Base64.DEFAULT)),
					StandardCharsets.UTF_8);
			return plain.startsWith(HEADER + name) ? plain.substring(HEADER.length() + name.length()) : "";
		} catch (Exception e) {
			return "";
		}
	}
}
