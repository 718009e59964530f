package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NICandidateConnectionResult;
import com.ibm.storage.ess.ni.application.results.NIESCONCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NIFCPCandidateConnection;

/**
 * The connections a query found for PPRC paths between two LSSs.
 */
public class NICandidateConnectionResultImpl extends NIResultImpl implements NICandidateConnectionResult
{
	private static final long serialVersionUID = 1L;

	private NIESCONCandidateConnection[] escon;
	private NIFCPCandidateConnection[] fcp;

	/**
	 * @param escon	the ESCON connections; null is taken as none
	 * @param fcp	the fibre channel connections; null is taken as none
	 */
	public NICandidateConnectionResultImpl(NIESCONCandidateConnection[] escon, NIFCPCandidateConnection[] fcp,
			boolean successful, long code)
	{
		super(successful, code);
		// Null becomes an empty array, so neither getter ever returns null. A non-null array is
		// kept as given, not copied.
		this.escon = escon == null ? new NIESCONCandidateConnection[0] : escon;
		this.fcp = fcp == null ? new NIFCPCandidateConnection[0] : fcp;
	}

	/**
	 * Returns the held array itself, so changes made by the caller show in this result.
	 */
	public NIESCONCandidateConnection[] getESCONCandidates()
	{
		return escon;
	}

	/**
	 * Like the ESCON getter, this is never null and not a copy.
	 */
	public NIFCPCandidateConnection[] getFCPCandidates()
	{
		return fcp;
	}
}
