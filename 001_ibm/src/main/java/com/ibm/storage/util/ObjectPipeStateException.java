package com.ibm.storage.util;

/**
 * Thrown when an ObjectPipe is written after it was drained, or read after it was drained and
 * emptied.
 */
public class ObjectPipeStateException extends Exception {

	/**
	 * Also thrown to a writer interrupted while waiting on a full pipe.
	 */
	public ObjectPipeStateException(String message) {
		super(message);
	}
}
