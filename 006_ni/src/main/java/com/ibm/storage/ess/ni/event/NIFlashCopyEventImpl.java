/*
 * Holds the relationship shared by FlashCopy events; the establish, withdraw and status subclasses
 * pass it up through the two-argument constructor, and subscribers read it back with
 * getRelationship.
 */
package com.ibm.storage.ess.ni.event;

import java.util.Date;

import com.ibm.storage.ess.ni.application.event.NIFlashCopyEvent;
import com.ibm.storage.ess.ni.application.results.NIRelationship;

/**
 * A FlashCopy relationship changed.
 */
public class NIFlashCopyEventImpl extends NIEventImpl implements NIFlashCopyEvent
{
	private static final long serialVersionUID = 1L;

	/**
	 * Null for a prototype or for an event built from a date alone.
	 */
	private NIRelationship relationship;

	/** A subscription prototype. */
	public NIFlashCopyEventImpl()
	{
	}

	/** An event that names no relationship. */
	public NIFlashCopyEventImpl(Date date)
	{
		super(date);
	}

	public NIFlashCopyEventImpl(Date date, NIRelationship relationship)
	{
		super(date);
		this.relationship = relationship;
	}

	public NIRelationship getRelationship()
	{
		return relationship;
	}
}
