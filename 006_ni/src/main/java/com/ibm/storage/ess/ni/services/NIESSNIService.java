package com.ibm.storage.ess.ni.services;

/**
 * Settings of the network interface connection.
 */
public interface NIESSNIService
{
	/** How long a command may take, in milliseconds. */
	long getCommandTimeout();

	/**
	 * Sets the timeout in milliseconds, the unit getCommandTimeout reports.
	 */
	void setCommandTimeout(long timeout);
}
