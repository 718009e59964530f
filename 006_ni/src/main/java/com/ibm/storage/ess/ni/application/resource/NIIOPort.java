package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIIOPortID;

/**
 * An I/O port of a storage unit.
 */
public class NIIOPort implements NIResource
{
	private static final long serialVersionUID = 1L;

	/**
	 * Subclasses such as NIFibreChannelPort hold their ID only here.
	 */
	private NIIOPortID id;

	public NIIOPort(NIIOPortID id)
	{
		this.id = id;
	}

	public NIIOPortID getID()
	{
		return id;
	}
}
