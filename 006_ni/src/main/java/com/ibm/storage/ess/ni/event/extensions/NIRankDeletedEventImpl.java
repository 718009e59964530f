/*
 * Reports a deleted rank as a resource event, reachable too through resource or configuration
 * prototypes; it stores the rank object it is given.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIRankDeletedEvent;
import com.ibm.storage.ess.ni.application.resource.NIRank;

import java.util.Date;

/**
 * A rank was deleted; the event carries the resource.
 */
public class NIRankDeletedEventImpl extends NIResourceEventImpl implements NIRankDeletedEvent
{
	private static final long serialVersionUID = 1L;

	private NIRank resource;

	/** A subscription prototype. */
	public NIRankDeletedEventImpl()
	{
	}

	public NIRankDeletedEventImpl(Date date, NIRank resource)
	{
		super(date);
		this.resource = resource;
	}

	/**
	 * Returns the stored rank object, null for a prototype.
	 */
	public NIRank getResourceID()
	{
		return resource;
	}
}
