/*
 * Gives the establishment of a FlashCopy relationship its own event class under the FlashCopy
 * event, so subscribing with its prototype selects establish events; the relationship itself is
 * held by the superclass.
 */
package com.ibm.storage.ess.ni.event;

import java.util.Date;

import com.ibm.storage.ess.ni.application.event.NIFlashCopyEstablishEvent;
import com.ibm.storage.ess.ni.application.results.NIRelationship;

/**
 * A FlashCopy relationship was established.
 */
public class NIFlashCopyEstablishEventImpl extends NIFlashCopyEventImpl implements NIFlashCopyEstablishEvent
{
	private static final long serialVersionUID = 1L;

	/** A subscription prototype. */
	public NIFlashCopyEstablishEventImpl()
	{
	}

	public NIFlashCopyEstablishEventImpl(Date date, NIRelationship relationship)
	{
		super(date, relationship);
	}
}
