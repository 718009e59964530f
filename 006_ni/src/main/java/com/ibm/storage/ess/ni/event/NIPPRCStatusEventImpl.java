package com.ibm.storage.ess.ni.event;

import java.util.Date;

import com.ibm.storage.ess.ni.application.event.NIPPRCStatusEvent;
import com.ibm.storage.ess.ni.application.results.NIRelationship;

/**
 * The state of a PPRC relationship changed.
 */
public class NIPPRCStatusEventImpl extends NIPPRCEventImpl implements NIPPRCStatusEvent
{
	private static final long serialVersionUID = 1L;

	/**
	 * Relationship before the change; the one after is stored by NIPPRCEventImpl. The constructor
	 * takes the old one first, and a prototype leaves both null.
	 */
	private NIRelationship oldRelationship;

	/** A subscription prototype. */
	public NIPPRCStatusEventImpl()
	{
	}

	/**
	 * @param oldRelationship	the relationship before the change
	 * @param relationship		the relationship after it
	 */
	public NIPPRCStatusEventImpl(Date date, NIRelationship oldRelationship, NIRelationship relationship)
	{
		super(date, relationship);
		this.oldRelationship = oldRelationship;
	}

	public NIRelationship getOldRelationship()
	{
		return oldRelationship;
	}
}
