/*
 * Declares the consistency-group settings of an LSS: one query and two setters, the longer of
 * which also takes two asynchronous PPRC timers. Every method may fail as unavailable, server,
 * unsupported or unauthorized.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.results.NIConsistencyGroupAttributeResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NILSSID;

/**
 * Copy services settings of an LSS.
 */
public interface NICopyCommonService
{
	/**
	 * The query counterpart of the setters below. The interface fixes no unit for their long
	 * timeout values.
	 */
	NIConsistencyGroupAttributeResult queryConsistencyGroupSetting(NILSSID lss)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/** Sets the consistency group flag and timeout. */
	NIResult setConsistencyGroupAttribute(NILSSID lss, boolean consistencyGroup, long timeout)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/** Also sets the asynchronous PPRC timers. */
	NIResult setConsistencyGroupAttribute(NILSSID lss, boolean consistencyGroup, long timeout,
			long inconsistencyTimeout, long maxCoordinationTime)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;
}
