/*
 * Declares query, create, modify and delete for the SCSI host ports of a storage unit; a query
 * runs either by storage unit or by port IDs. Only server and unsupported exceptions are declared.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostPortID;

/**
 * The host ports that may reach the volumes of a storage unit.
 */
public interface NIHostConfigurationService
{
	NIConfigQueryResult getSCSIHostPorts(NIESSID ess)
		throws NIServerException, NIUnsupportedException;

	NIConfigQueryResult getSCSIHostPorts(NISCSIHostPortID[] ids)
		throws NIServerException, NIUnsupportedException;

	/**
	 * Create returns NIConfigCreatedResult, while modify and delete return NIConfigResult, the
	 * same split as in NILogicalConfigurationService.
	 */
	NIConfigCreatedResult createHostPort(NISCSIHostPort port)
		throws NIServerException, NIUnsupportedException;

	NIConfigResult modifyHostPort(NISCSIHostPort port)
		throws NIServerException, NIUnsupportedException;

	NIConfigResult deleteHostPort(NISCSIHostPortID port)
		throws NIServerException, NIUnsupportedException;
}
