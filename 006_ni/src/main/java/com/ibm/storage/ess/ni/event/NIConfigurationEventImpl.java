package com.ibm.storage.ess.ni.event;

import java.util.Date;

import com.ibm.storage.ess.ni.application.event.NIConfigurationEvent;

/**
 * The configuration of a storage unit changed.
 */
public class NIConfigurationEventImpl extends NIEventImpl implements NIConfigurationEvent
{
	/**
	 * Carries only the date; a prototype of this class also covers any subclass events.
	 */
	private static final long serialVersionUID = 1L;

	/** A subscription prototype. */
	public NIConfigurationEventImpl()
	{
	}

	public NIConfigurationEventImpl(Date date)
	{
		super(date);
	}
}
