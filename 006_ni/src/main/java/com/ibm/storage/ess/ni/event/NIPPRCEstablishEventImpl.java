/*
 * Gives the establishment of a PPRC relationship its own event class, so its prototype selects
 * establish events alone; the new relationship is stored in the PPRC superclass.
 */
package com.ibm.storage.ess.ni.event;

import java.util.Date;

import com.ibm.storage.ess.ni.application.event.NIPPRCEstablishEvent;
import com.ibm.storage.ess.ni.application.results.NIRelationship;

/**
 * A PPRC relationship was established.
 */
public class NIPPRCEstablishEventImpl extends NIPPRCEventImpl implements NIPPRCEstablishEvent
{
	private static final long serialVersionUID = 1L;

	/** A subscription prototype. */
	public NIPPRCEstablishEventImpl()
	{
	}

	public NIPPRCEstablishEventImpl(Date date, NIRelationship relationship)
	{
		super(date, relationship);
	}
}
