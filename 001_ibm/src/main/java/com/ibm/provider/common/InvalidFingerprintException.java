package com.ibm.provider.common;

/**
 * Thrown when a device presents another SSH host key than the one seen before at that address.
 */
public class InvalidFingerprintException extends Exception {

	/**
	 * The message is the only detail this exception carries.
	 */
	public InvalidFingerprintException(String message) {
		super(message);
	}
}
