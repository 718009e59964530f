/*
 * Holds the relationship shared by PPRC events; the establish, terminate and status subclasses
 * hand it up through the two-argument constructor, and getRelationship returns it as stored.
 */
package com.ibm.storage.ess.ni.event;

import java.util.Date;

import com.ibm.storage.ess.ni.application.event.NIPPRCEvent;
import com.ibm.storage.ess.ni.application.results.NIRelationship;

/**
 * A PPRC relationship changed.
 */
public class NIPPRCEventImpl extends NIEventImpl implements NIPPRCEvent
{
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null for a prototype or for an event built from a date alone, so readers of
	 * getRelationship must allow for null.
	 */
	private NIRelationship relationship;

	/** A subscription prototype. */
	public NIPPRCEventImpl()
	{
	}

	/** An event that names no relationship. */
	public NIPPRCEventImpl(Date date)
	{
		super(date);
	}

	public NIPPRCEventImpl(Date date, NIRelationship relationship)
	{
		super(date);
		this.relationship = relationship;
	}

	public NIRelationship getRelationship()
	{
		return relationship;
	}
}
