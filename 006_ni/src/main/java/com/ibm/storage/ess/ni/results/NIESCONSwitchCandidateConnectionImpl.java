package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIESCONSwitchCandidateConnection;
import com.ibm.storage.ess.ni.identifiers.NIESCONPortID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NISwitchPortID;

/**
 * An ESCON link from a port of the source storage unit, through a switch, to the target.
 */
public class NIESCONSwitchCandidateConnectionImpl extends NIPPRCCandidateConnectionImpl
	implements NIESCONSwitchCandidateConnection
{
	private static final long serialVersionUID = 1L;

	private NISwitchPortID switchPort;
	private byte targetLSS;
	private NIESSID attachedESS;

	/**
	 * @param switchPort	the switch port the target is attached to
	 */
	public NIESCONSwitchCandidateConnectionImpl(NIESCONPortID sourcePort, NISwitchPortID switchPort,
			byte targetLSS, NIESSID attachedESS)
	{
		super(sourcePort);
		this.switchPort = switchPort;
		this.targetLSS = targetLSS;
		this.attachedESS = attachedESS;
	}

	public NISwitchPortID getSwitchPort()
	{
		return switchPort;
	}

	/**
	 * Stored as given, unlike the direct link, which takes it from the attached port.
	 */
	public NIESSID getAttachedESS()
	{
		return attachedESS;
	}

	public String getLinkDestinationAddress()
	{
		// Masking keeps only the low eight bits, unsigned: a value of -1 gives "ff", not
		// "ffffffff"; 10 gives "a".
		return Integer.toHexString(switchPort.getPort() & 0xff);
	}

	/** The target LSS the connection was found for. */
	public byte getTargetLSS()
	{
		return targetLSS;
	}
}
