package com.ibm.storage.ess.ni.results;

import java.io.Serializable;

import com.ibm.storage.ess.ni.application.results.NIPPRCCandidateConnection;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIHostPortID;

/**
 * A connection from a port of the source storage unit that a PPRC path can use.
 */
public abstract class NIPPRCCandidateConnectionImpl implements NIPPRCCandidateConnection, Serializable
{
	private static final long serialVersionUID = 1L;

	private NIHostPortID sourcePort;

	/**
	 * Protected, so only subclasses build one; each subclass supplies the attached storage unit
	 * and the link address.
	 */
	protected NIPPRCCandidateConnectionImpl(NIHostPortID sourcePort)
	{
		this.sourcePort = sourcePort;
	}

	/**
	 * The source port exactly as the constructor received it.
	 */
	public NIHostPortID getSourcePort()
	{
		return sourcePort;
	}

	/** The storage unit at the other end of the connection. */
	public abstract NIESSID getAttachedESS();

	/**
	 * The address the path is defined to on the far side of the link: the port number, in
	 * hexadecimal, as the source port is given.
	 */
	public abstract String getLinkDestinationAddress();
}
