/*
 * Declares the commands that control an asynchronous PPRC session made of a master LSS and its
 * subordinates, and the status queries for it. Control methods name the session, the master LSS,
 * the master–subordinate pairs and NIAsyncPPRC options, and return an NIAsyncPPRCResult. The two
 * subordinate-side terminations name the subordinate LSS and the master storage unit instead. Only
 * the queries declare NIUnauthorizedServerException in addition to the unavailable, server and
 * unsupported exceptions of the control methods.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCResult;
import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCStatus;
import com.ibm.storage.ess.ni.application.results.NIXDCIncrementStatus;
import com.ibm.storage.ess.ni.application.results.NIXDCOutOfSyncStatus;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionStatus;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.option.NIAsyncPPRC;
import com.ibm.storage.ess.ni.option.NIXDCQueryIncr;
import com.ibm.storage.ess.ni.option.NIXDCQueryOOS;
import com.ibm.storage.ess.ni.option.NIXDCQuerySession;

/**
 * Asynchronous PPRC (global mirror) sessions and their extended distance copy queries.
 */
public interface NIAsyncPPRCService
{
	/** Starts a session; the times are 0 to 65535. */
	NIAsyncPPRCResult startAsyncPPRC(NISessionID session, int cgInterval, int maxCoordinationTime,
			int maxCGDrainTime, NILSSID master, NIResourceIDPair[] masterSubordinatePairs,
			NIAsyncPPRC[] options)
		throws NIServerException, NIUnsupportedException, NIUnavailableServerException;

	/**
	 * Resume may pass the same three timers as startAsyncPPRC.
	 */
	NIAsyncPPRCResult resumeAsyncPPRC(NISessionID session, int cgInterval, int maxCoordinationTime,
			int maxCGDrainTime, NILSSID master, NIResourceIDPair[] masterSubordinatePairs,
			NIAsyncPPRC[] options)
		throws NIServerException, NIUnsupportedException, NIUnavailableServerException;

	/**
	 * This overload takes no timers; what timer values apply on resume is left to the
	 * implementation.
	 */
	NIAsyncPPRCResult resumeAsyncPPRC(NISessionID session, NILSSID master,
			NIResourceIDPair[] masterSubordinatePairs, NIAsyncPPRC[] options)
		throws NIServerException, NIUnsupportedException, NIUnavailableServerException;

	/**
	 * Pause takes the same session, master and pair arguments as terminate, so callers can build
	 * them once for both.
	 */
	NIAsyncPPRCResult pauseAsyncPPRC(NISessionID session, NILSSID master,
			NIResourceIDPair[] masterSubordinatePairs, NIAsyncPPRC[] options)
		throws NIServerException, NIUnsupportedException, NIUnavailableServerException;

	/**
	 * Plain and forced termination take identical arguments. The force variant is a separate
	 * method, not a flag among the NIAsyncPPRC options.
	 */
	NIAsyncPPRCResult terminateAsyncPPRC(NISessionID session, NILSSID master,
			NIResourceIDPair[] masterSubordinatePairs, NIAsyncPPRC[] options)
		throws NIServerException, NIUnsupportedException, NIUnavailableServerException;

	NIAsyncPPRCResult forceTerminateAsyncPPRC(NISessionID session, NILSSID master,
			NIResourceIDPair[] masterSubordinatePairs, NIAsyncPPRC[] options)
		throws NIServerException, NIUnsupportedException, NIUnavailableServerException;

	/**
	 * From the subordinate's side, the master is known only by its storage unit ID, not by an LSS,
	 * and no pair list is given.
	 */
	NIAsyncPPRCResult terminateSubordinateAsyncPPRC(NISessionID session, NILSSID subordinate,
			NIESSID master, NIAsyncPPRC[] options)
		throws NIServerException, NIUnsupportedException, NIUnavailableServerException;

	/**
	 * Forced form of the subordinate termination, with the same arguments.
	 */
	NIAsyncPPRCResult forceTerminateSubordinateAsyncPPRC(NISessionID session, NILSSID subordinate,
			NIESSID master, NIAsyncPPRC[] options)
		throws NIServerException, NIUnsupportedException, NIUnavailableServerException;

	/**
	 * Reports the state of one LSS, with no session or option arguments.
	 */
	NIAsyncPPRCStatus queryAsyncPPRC(NILSSID lss)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/**
	 * Each XDC query takes its own option type, so options meant for one query cannot be passed to
	 * another.
	 */
	NIXDCIncrementStatus queryXDCIncrementStatus(NISessionID session, NILSSID lss,
			NIXDCQueryIncr[] options)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/**
	 * Out-of-sync status, addressed by session and LSS like the increment query above.
	 */
	NIXDCOutOfSyncStatus queryXDCOutOfSync(NISessionID session, NILSSID lss,
			NIXDCQueryOOS[] options)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/**
	 * Status for one session on an LSS; the overload below drops the session to cover all of them.
	 */
	NIXDCSessionStatus queryXDCSession(NISessionID session, NILSSID lss,
			NIXDCQuerySession[] options)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/** The sessions and devices of an LSS, whatever their session. */
	NIXDCSessionStatus queryXDCSession(NILSSID lss, NIXDCQuerySession[] options)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;
}
