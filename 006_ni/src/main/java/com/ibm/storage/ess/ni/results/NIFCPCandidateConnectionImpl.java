package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIFCPCandidateConnection;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIFCPPortID;
import com.ibm.storage.ess.ni.identifiers.NIHostPortID;

/**
 * A fibre channel connection from a port of the source storage unit to a port of the target.
 */
public class NIFCPCandidateConnectionImpl extends NIPPRCCandidateConnectionImpl
	implements NIFCPCandidateConnection
{
	private static final long serialVersionUID = 1L;

	private NIFCPPortID attachedPort;

	public NIFCPCandidateConnectionImpl(NIFCPPortID sourcePort, NIFCPPortID attachedPort)
	{
		super(sourcePort);
		this.attachedPort = attachedPort;
	}

	/**
	 * Declared as NIHostPortID, though the field always holds an NIFCPPortID.
	 */
	public NIHostPortID getAttachedPort()
	{
		return attachedPort;
	}

	public NIESSID getAttachedESS()
	{
		// Derived from the attached port on each call rather than stored separately.
		return attachedPort.getESS();
	}

	public String getLinkDestinationAddress()
	{
		// Hex with no prefix and no leading zeros: port ID 768 gives "300".
		return Integer.toHexString(attachedPort.getPortID());
	}
}
