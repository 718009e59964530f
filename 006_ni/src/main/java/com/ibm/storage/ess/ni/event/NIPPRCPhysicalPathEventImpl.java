/*
 * Marks changes of physical PPRC paths apart from logical ones; it adds no fields and hands the
 * date to the path event superclass.
 */
package com.ibm.storage.ess.ni.event;

import java.util.Date;

import com.ibm.storage.ess.ni.application.event.NIPPRCPhysicalPathEvent;

/**
 * The physical PPRC paths changed.
 */
public class NIPPRCPhysicalPathEventImpl extends NIPPRCPathEventImpl implements NIPPRCPhysicalPathEvent
{
	private static final long serialVersionUID = 1L;

	/** A subscription prototype. */
	public NIPPRCPhysicalPathEventImpl()
	{
	}

	public NIPPRCPhysicalPathEventImpl(Date date)
	{
		super(date);
	}
}
