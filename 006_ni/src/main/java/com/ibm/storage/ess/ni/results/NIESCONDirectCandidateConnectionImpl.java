package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIESCONDirectCandidateConnection;
import com.ibm.storage.ess.ni.identifiers.NIESCONPortID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;

/**
 * An ESCON link from a port of the source storage unit straight to a port of the target.
 */
public class NIESCONDirectCandidateConnectionImpl extends NIPPRCCandidateConnectionImpl
	implements NIESCONDirectCandidateConnection
{
	private static final long serialVersionUID = 1L;

	private NIESCONPortID attachedPort;
	private byte targetLSS;

	public NIESCONDirectCandidateConnectionImpl(NIESCONPortID sourcePort, NIESCONPortID attachedPort, byte targetLSS)
	{
		super(sourcePort);
		this.attachedPort = attachedPort;
		this.targetLSS = targetLSS;
	}

	public NIESCONPortID getAttachedPort()
	{
		return attachedPort;
	}

	/**
	 * Derived from the attached port on each call rather than stored separately.
	 */
	public NIESSID getAttachedESS()
	{
		return attachedPort.getESS();
	}

	public String getLinkDestinationAddress()
	{
		// Hex with no prefix and no leading zeros: port ID 26 gives "1a", and 255 gives "ff".
		return Integer.toHexString(attachedPort.getPortID());
	}

	/** The target LSS the connection was found for. */
	public byte getTargetLSS()
	{
		return targetLSS;
	}
}
