/*
 * Reports a newly created array as a resource event, so subscribing with a resource or
 * configuration prototype also receives it; the array object is stored as given.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIArrayCreatedEvent;
import com.ibm.storage.ess.ni.application.resource.NIArray;

import java.util.Date;

/**
 * An array was created; the event carries the resource.
 */
public class NIArrayCreatedEventImpl extends NIResourceEventImpl implements NIArrayCreatedEvent
{
	private static final long serialVersionUID = 1L;

	private NIArray resource;

	/** A subscription prototype. */
	public NIArrayCreatedEventImpl()
	{
	}

	public NIArrayCreatedEventImpl(Date date, NIArray resource)
	{
		super(date);
		this.resource = resource;
	}

	/**
	 * Returns the array object itself as passed in; null in a prototype.
	 */
	public NIArray getResourceID()
	{
		return resource;
	}
}
