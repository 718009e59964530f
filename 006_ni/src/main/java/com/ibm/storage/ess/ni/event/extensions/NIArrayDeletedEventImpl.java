/*
 * Reports a deleted array as a resource event, so resource and configuration prototypes also
 * select it; it keeps the array object as it was given.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIArrayDeletedEvent;
import com.ibm.storage.ess.ni.application.resource.NIArray;

import java.util.Date;

/**
 * An array was deleted; the event carries the resource.
 */
public class NIArrayDeletedEventImpl extends NIResourceEventImpl implements NIArrayDeletedEvent
{
	private static final long serialVersionUID = 1L;

	private NIArray resource;

	/** A subscription prototype. */
	public NIArrayDeletedEventImpl()
	{
	}

	public NIArrayDeletedEventImpl(Date date, NIArray resource)
	{
		super(date);
		this.resource = resource;
	}

	/**
	 * Gives back the array object itself, or null for a prototype.
	 */
	public NIArray getResourceID()
	{
		return resource;
	}
}
