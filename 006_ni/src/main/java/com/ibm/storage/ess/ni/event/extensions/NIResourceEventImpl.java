package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIResourceEvent;
import com.ibm.storage.ess.ni.event.NIConfigurationEventImpl;

import java.util.Date;

/**
 * A resource of a storage unit was created, deleted or changed.
 */
public class NIResourceEventImpl extends NIConfigurationEventImpl implements NIResourceEvent
{
	private static final long serialVersionUID = 1L;

	/** A subscription prototype. */
	public NIResourceEventImpl()
	{
	}

	/**
	 * Holds only the date; each subclass stores its own typed resource or its old and new pair.
	 */
	public NIResourceEventImpl(Date date)
	{
		super(date);
	}
}
