/*
 * Separates logical path changes from physical ones under the PPRC path event and carries only the
 * date; subscribing with the parent prototype receives both kinds.
 */
package com.ibm.storage.ess.ni.event;

import java.util.Date;

import com.ibm.storage.ess.ni.application.event.NIPPRCLogicalPathEvent;

/**
 * The logical PPRC paths changed.
 */
public class NIPPRCLogicalPathEventImpl extends NIPPRCPathEventImpl implements NIPPRCLogicalPathEvent
{
	private static final long serialVersionUID = 1L;

	/** A subscription prototype. */
	public NIPPRCLogicalPathEventImpl()
	{
	}

	public NIPPRCLogicalPathEventImpl(Date date)
	{
		super(date);
	}
}
