package com.ibm.storage.ess.ni.results;

import java.io.Serializable;

import com.ibm.storage.ess.ni.application.results.NIConsistencyGroupAttribute;
import com.ibm.storage.ess.ni.identifiers.NILSSID;

/**
 * The PPRC consistency group setting of an LSS.
 */
public class NIPPRCConsistencyGroupAttributeImpl implements NIConsistencyGroupAttribute, Serializable
{
	private static final long serialVersionUID = 1L;

	private NILSSID lss;
	private long timeout;
	private boolean consistencyGroup;
	private boolean valid;

	/**
	 * @param timeout			the consistency group timeout, in seconds
	 * @param consistencyGroup	true when the LSS builds consistency groups
	 * @param valid				true when the setting was read from the storage unit
	 */
	public NIPPRCConsistencyGroupAttributeImpl(NILSSID lss, long timeout, boolean consistencyGroup, boolean valid)
	{
		// The timeout and the flag are stored even when valid is false, so check isValid before
		// relying on them.
		this.lss = lss;
		this.timeout = timeout;
		this.consistencyGroup = consistencyGroup;
		this.valid = valid;
	}

	public NILSSID getLSS()
	{
		return lss;
	}

	public long getConsistencyGroupTimeOut()
	{
		return timeout;
	}

	public boolean isConsistencyGroup()
	{
		return consistencyGroup;
	}

	public boolean isValid()
	{
		return valid;
	}
}
