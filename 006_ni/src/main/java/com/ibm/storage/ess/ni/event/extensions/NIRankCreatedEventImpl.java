/*
 * Reports a newly created rank as a resource event, selectable also through resource or
 * configuration prototypes; the rank object is stored as passed.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIRankCreatedEvent;
import com.ibm.storage.ess.ni.application.resource.NIRank;

import java.util.Date;

/**
 * A rank was created; the event carries the resource.
 */
public class NIRankCreatedEventImpl extends NIResourceEventImpl implements NIRankCreatedEvent
{
	private static final long serialVersionUID = 1L;

	private NIRank resource;

	/** A subscription prototype. */
	public NIRankCreatedEventImpl()
	{
	}

	public NIRankCreatedEventImpl(Date date, NIRank resource)
	{
		super(date);
		this.resource = resource;
	}

	/**
	 * Returns the rank object itself, null for a prototype.
	 */
	public NIRank getResourceID()
	{
		return resource;
	}
}
