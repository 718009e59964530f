package com.ibm.storage.ess.ni.communication.common;

import com.ibm.storage.ess.ni.communication.NICommunication;

/**
 * Asks the peer to answer, to show that the connection still works.
 */
public class NIPingCommunication extends NICommunication
{
	/**
	 * Carries no data; the command executor answers it unchanged, even before login.
	 */
	private static final long serialVersionUID = 1L;
}
