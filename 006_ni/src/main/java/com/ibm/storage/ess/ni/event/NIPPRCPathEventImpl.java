/*
 * Groups the logical and physical path events as subclasses, so one prototype of this class
 * subscribes to both; it carries nothing beyond the date.
 */
package com.ibm.storage.ess.ni.event;

import java.util.Date;

import com.ibm.storage.ess.ni.application.event.NIPPRCPathEvent;

/**
 * The PPRC paths changed.
 */
public class NIPPRCPathEventImpl extends NIEventImpl implements NIPPRCPathEvent
{
	private static final long serialVersionUID = 1L;

	/** A subscription prototype. */
	public NIPPRCPathEventImpl()
	{
	}

	public NIPPRCPathEventImpl(Date date)
	{
		super(date);
	}
}
