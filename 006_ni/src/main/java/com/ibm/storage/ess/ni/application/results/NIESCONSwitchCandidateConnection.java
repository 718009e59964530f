package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NISwitchPortID;

/**
 * An ESCON link through a switch.
 */
public interface NIESCONSwitchCandidateConnection extends NIESCONCandidateConnection
{
	/** The target storage unit. */
	NIESSID getAttachedESS();

	/** The switch port the target is reached through. */
	NISwitchPortID getSwitchPort();
}
