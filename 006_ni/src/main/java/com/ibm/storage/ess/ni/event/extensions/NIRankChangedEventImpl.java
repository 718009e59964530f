package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIRankChangedEvent;
import com.ibm.storage.ess.ni.application.resource.NIRank;

import java.util.Date;

/**
 * A rank was changed; the event carries the resource before and after the change.
 */
public class NIRankChangedEventImpl extends NIResourceEventImpl implements NIRankChangedEvent
{
	private static final long serialVersionUID = 1L;

	/**
	 * Rank before and after the change; the constructor takes the old state first, and a
	 * subscription prototype leaves both null.
	 */
	private NIRank oldResource;
	private NIRank newResource;

	/** A subscription prototype. */
	public NIRankChangedEventImpl()
	{
	}

	public NIRankChangedEventImpl(Date date, NIRank oldResource, NIRank newResource)
	{
		super(date);
		this.oldResource = oldResource;
		this.newResource = newResource;
	}

	public NIRank getOldResource()
	{
		return oldResource;
	}

	public NIRank getNewResource()
	{
		return newResource;
	}
}
