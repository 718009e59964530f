/*
 * Declares queries for the hardware of storage units, each returning the same general
 * NIConfigQueryResult type whatever kind of hardware is asked for. Like the performance service,
 * it declares only server errors and unsupported requests.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;

/**
 * The hardware of the storage units.
 */
public interface NIPhysicalConfigurationService
{
	/**
	 * Takes no storage unit, unlike every other query here; the overload below narrows the query
	 * to one unit.
	 */
	NIConfigQueryResult getStorageServers()
		throws NIServerException, NIUnsupportedException;

	NIConfigQueryResult getStorageServers(NIESSID ess)
		throws NIServerException, NIUnsupportedException;

	NIConfigQueryResult getDeviceAdapterFRUs(NIESSID ess)
		throws NIServerException, NIUnsupportedException;

	NIConfigQueryResult getFibreChannelPorts(NIESSID ess)
		throws NIServerException, NIUnsupportedException;

	NIConfigQueryResult getHostAdapterFRUs(NIESSID ess)
		throws NIServerException, NIUnsupportedException;

	NIConfigQueryResult getIOEnclosures(NIESSID ess)
		throws NIServerException, NIUnsupportedException;

	NIConfigQueryResult getNetworkPorts(NIESSID ess)
		throws NIServerException, NIUnsupportedException;

	NIConfigQueryResult getStorageDeviceFRUs(NIESSID ess)
		throws NIServerException, NIUnsupportedException;
}
