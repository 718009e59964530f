package com.ibm.storage.ess.ni.communication;

import java.io.Serializable;

/**
 * A message that crosses a network interface connection. The peer answers a communication
 * with the same object, filled in.
 */
public abstract class NICommunication implements Serializable
{
	/**
	 * Every field of a subclass must be serializable too, or writing it fails.
	 */
	private static final long serialVersionUID = 1L;
}
