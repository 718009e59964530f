package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIArrayChangedEvent;
import com.ibm.storage.ess.ni.application.resource.NIArray;

import java.util.Date;

/**
 * An array was changed; the event carries the resource before and after the change.
 */
public class NIArrayChangedEventImpl extends NIResourceEventImpl implements NIArrayChangedEvent
{
	private static final long serialVersionUID = 1L;

	/**
	 * Before and after states of the same array; the constructor takes the old one first. Both
	 * null in a subscription prototype.
	 */
	private NIArray oldResource;
	private NIArray newResource;

	/** A subscription prototype. */
	public NIArrayChangedEventImpl()
	{
	}

	public NIArrayChangedEventImpl(Date date, NIArray oldResource, NIArray newResource)
	{
		super(date);
		this.oldResource = oldResource;
		this.newResource = newResource;
	}

	public NIArray getOldResource()
	{
		return oldResource;
	}

	public NIArray getNewResource()
	{
		return newResource;
	}
}
