/*
 * Reports a deleted extent pool as a resource event, so a prototype of this class, of the resource
 * event or of the configuration event selects it; the pool is kept as passed.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIExtentPoolDeletedEvent;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;

import java.util.Date;

/**
 * An extent pool was deleted; the event carries the resource.
 */
public class NIExtentPoolDeletedEventImpl extends NIResourceEventImpl implements NIExtentPoolDeletedEvent
{
	private static final long serialVersionUID = 1L;

	private NIExtentPool resource;

	/** A subscription prototype. */
	public NIExtentPoolDeletedEventImpl()
	{
	}

	public NIExtentPoolDeletedEventImpl(Date date, NIExtentPool resource)
	{
		super(date);
		this.resource = resource;
	}

	/**
	 * Returns the stored pool object; null in a prototype.
	 */
	public NIExtentPool getResourceID()
	{
		return resource;
	}
}
