/*
 * Describes a network port of a storage unit by its resource ID and IP address, both set once in
 * the constructor and returned unchanged by the getters.
 */
package com.ibm.storage.ess.ni.application.resource;

import java.net.InetAddress;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * A network port of a storage unit.
 */
public class NINetworkPort implements NIResource
{
	private static final long serialVersionUID = 1L;

	private NIResourceID id;
	private InetAddress ipAddress;

	public NINetworkPort(NIResourceID id, InetAddress ipAddress)
	{
		this.id = id;
		this.ipAddress = ipAddress;
	}

	public NIResourceID getID()
	{
		return id;
	}

	public InetAddress getIPAddress()
	{
		return ipAddress;
	}
}
