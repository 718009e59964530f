/*
 * Reports a newly created extent pool as a resource event under the configuration event, so
 * subscribers to either parent prototype receive it as well; the pool is kept as given.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIExtentPoolCreatedEvent;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;

import java.util.Date;

/**
 * An extent pool was created; the event carries the resource.
 */
public class NIExtentPoolCreatedEventImpl extends NIResourceEventImpl implements NIExtentPoolCreatedEvent
{
	private static final long serialVersionUID = 1L;

	private NIExtentPool resource;

	/** A subscription prototype. */
	public NIExtentPoolCreatedEventImpl()
	{
	}

	public NIExtentPoolCreatedEventImpl(Date date, NIExtentPool resource)
	{
		super(date);
		this.resource = resource;
	}

	/**
	 * Returns the pool object itself; null in a prototype.
	 */
	public NIExtentPool getResourceID()
	{
		return resource;
	}
}
