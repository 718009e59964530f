package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;

/**
 * The outcome of a copy services request on one volume pair.
 */
public class NICopyResultImpl extends NIResultImpl implements NICopyResult
{
	private static final long serialVersionUID = 1L;

	private NIResourceIDPair pair;

	/**
	 * The pair is stored as given; a null pair is accepted and returned unchanged.
	 */
	public NICopyResultImpl(NIResourceIDPair pair, boolean successful, long code)
	{
		super(successful, code);
		this.pair = pair;
	}

	/** The pair the request was made on; null for requests on a path. */
	public NIResourceIDPair getResourcePair()
	{
		return pair;
	}
}
