package com.ibm.storage.ess.ni.communication;

/**
 * Told by an NIHandler when its connection fails or brings a communication it cannot execute.
 */
public interface NIHandlerMonitor
{
	/**
	 * Called on the handler's thread, at most once, after its socket is closed.
	 */
	void handleConnectionProblem(NIHandler handler);

	void handleUnsupportedCommunication(NIHandler handler);
}
