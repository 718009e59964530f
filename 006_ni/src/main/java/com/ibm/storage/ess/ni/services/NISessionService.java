package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.results.NISessionResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.option.NISession;

/**
 * Sessions of LSSs and their member volumes.
 */
public interface NISessionService
{
	/** Opens or closes a session. */
	NISessionResult manageSession(NILSSID lss, NISessionID session, NISession[] options)
		throws NIServerException, NIUnsupportedException;

	/** Adds volumes of the LSS to a session or removes them from it. */
	NISessionResult manageMemberSession(NILSSID lss, NISessionID session, int[] volumes,
			NISession[] options)
		throws NIServerException, NIUnsupportedException;
}
