package com.ibm.storage.ess.ni.event;

import java.util.Date;

import com.ibm.storage.ess.ni.application.event.NIFlashCopyStatusEvent;
import com.ibm.storage.ess.ni.application.results.NIRelationship;

/**
 * The state of a FlashCopy relationship changed.
 */
public class NIFlashCopyStatusEventImpl extends NIFlashCopyEventImpl implements NIFlashCopyStatusEvent
{
	private static final long serialVersionUID = 1L;

	/**
	 * State before the change; the state after it is passed to the superclass. Both stay null in a
	 * subscription prototype.
	 */
	private NIRelationship oldRelationship;

	/** A subscription prototype. */
	public NIFlashCopyStatusEventImpl()
	{
	}

	/**
	 * @param oldRelationship	the relationship before the change
	 * @param relationship		the relationship after it
	 */
	public NIFlashCopyStatusEventImpl(Date date, NIRelationship oldRelationship, NIRelationship relationship)
	{
		super(date, relationship);
		this.oldRelationship = oldRelationship;
	}

	public NIRelationship getOldRelationship()
	{
		return oldRelationship;
	}
}
