/*
 * Adds a fibre channel port's location, speed, state, fabric topology and WWPN to the plain I/O
 * port. The ID is passed to NIIOPort through the super call, and nothing changes after
 * construction.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.option.config.NIFabricTopology;

/**
 * A fibre channel I/O port.
 */
public class NIFibreChannelPort extends NIIOPort
{
	private static final long serialVersionUID = 1L;

	private String location;
	private int portSpeed;
	private int state;
	private NIFabricTopology topology;
	/**
	 * The WWPN, held as a 64-bit long.
	 */
	private long wwpn;

	public NIFibreChannelPort(NIIOPortID id, String location, int portSpeed, int state,
			NIFabricTopology topology, long wwpn)
	{
		super(id);
		this.location = location;
		this.portSpeed = portSpeed;
		this.state = state;
		this.topology = topology;
		this.wwpn = wwpn;
	}

	public String getLocation()
	{
		return location;
	}

	public int getPortSpeed()
	{
		return portSpeed;
	}

	public int getState()
	{
		return state;
	}

	public NIFabricTopology getTopology()
	{
		return topology;
	}

	public long getWWPN()
	{
		return wwpn;
	}
}
