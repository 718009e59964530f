package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;

/**
 * A logical PPRC path from an LSS to a target LSS.
 */
public interface NILogicalPPRCPath
{
	/**
	 * Only the source is an ID object; the target is named by its number, SSID, sequence number
	 * and WWNN.
	 */
	NILSSID getSourceLSS();

	int getTargetLSSNumber();

	int getTargetSSID();

	String getTargetSequenceNumber();

	long getTargetWWNN();

	/** The port the path leaves the source storage unit through. */
	NIHostPortID getPort();

	int getState();
}
