package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIExtentPoolChangedEvent;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;

import java.util.Date;

/**
 * An extent pool was changed; the event carries the resource before and after the change.
 */
public class NIExtentPoolChangedEventImpl extends NIResourceEventImpl implements NIExtentPoolChangedEvent
{
	private static final long serialVersionUID = 1L;

	/**
	 * Extent pool before and after the change, stored as given; the constructor takes the old
	 * state first. Both null in a subscription prototype.
	 */
	private NIExtentPool oldResource;
	private NIExtentPool newResource;

	/** A subscription prototype. */
	public NIExtentPoolChangedEventImpl()
	{
	}

	public NIExtentPoolChangedEventImpl(Date date, NIExtentPool oldResource, NIExtentPool newResource)
	{
		super(date);
		this.oldResource = oldResource;
		this.newResource = newResource;
	}

	public NIExtentPool getOldResource()
	{
		return oldResource;
	}

	public NIExtentPool getNewResource()
	{
		return newResource;
	}
}
