/*
 * Gives the termination of a PPRC relationship its own event class, so its prototype selects
 * terminate events alone; the ended relationship is stored by the PPRC superclass.
 */
package com.ibm.storage.ess.ni.event;

import java.util.Date;

import com.ibm.storage.ess.ni.application.event.NIPPRCTerminateEvent;
import com.ibm.storage.ess.ni.application.results.NIRelationship;

/**
 * A PPRC relationship was terminated.
 */
public class NIPPRCTerminateEventImpl extends NIPPRCEventImpl implements NIPPRCTerminateEvent
{
	private static final long serialVersionUID = 1L;

	/** A subscription prototype. */
	public NIPPRCTerminateEventImpl()
	{
	}

	public NIPPRCTerminateEventImpl(Date date, NIRelationship relationship)
	{
		super(date, relationship);
	}
}
