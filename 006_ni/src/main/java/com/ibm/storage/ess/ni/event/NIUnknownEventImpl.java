package com.ibm.storage.ess.ni.event;

import java.util.Date;

import com.ibm.storage.ess.ni.application.event.NIUnknownEvent;

/**
 * An event of a kind the server does not know.
 */
public class NIUnknownEventImpl extends NIEventImpl implements NIUnknownEvent
{
	private static final long serialVersionUID = 1L;

	/** A subscription prototype. */
	public NIUnknownEventImpl()
	{
	}

	/**
	 * Carries only the date, since nothing else about an unknown kind is known.
	 */
	public NIUnknownEventImpl(Date date)
	{
		super(date);
	}
}
