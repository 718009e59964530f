/*
 * Pairs a server's resource ID with its LIC version. The constructor sets both once, and
 * afterwards they are only read.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * A server (processor complex) of a storage unit.
 */
public class NIStorageServer implements NIResource
{
	private static final long serialVersionUID = 1L;

	private NIResourceID id;
	private NIVersion licVersion;

	public NIStorageServer(NIResourceID id, NIVersion licVersion)
	{
		this.id = id;
		this.licVersion = licVersion;
	}

	public NIResourceID getID()
	{
		return id;
	}

	public NIVersion getLICVersion()
	{
		return licVersion;
	}
}
