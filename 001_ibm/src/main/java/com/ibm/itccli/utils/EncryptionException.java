package com.ibm.itccli.utils;

/**
 * Thrown when a text cannot be encrypted or decrypted (code 1: not an encrypted text, code 2:
 * character encoding not available).
 */
public class EncryptionException extends Exception {

	public EncryptionException(int code, String message) {
		super(message);
	}
}
