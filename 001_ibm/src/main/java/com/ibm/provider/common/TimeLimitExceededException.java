package com.ibm.provider.common;

/**
 * Thrown when a device command does not finish within its time limit.
 */
public class TimeLimitExceededException extends Exception {

	/**
	 * The message is the command that ran out of time, as sendCommand passes it.
	 */
	public TimeLimitExceededException(String message) {
		super(message);
	}
}
