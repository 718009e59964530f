/*
 * Gives the withdrawal of a FlashCopy relationship its own event class, so a subscription with its
 * prototype selects withdraw events; the withdrawn relationship is stored by the FlashCopy
 * superclass.
 */
package com.ibm.storage.ess.ni.event;

import java.util.Date;

import com.ibm.storage.ess.ni.application.event.NIFlashCopyWithdrawEvent;
import com.ibm.storage.ess.ni.application.results.NIRelationship;

/**
 * A FlashCopy relationship was withdrawn.
 */
public class NIFlashCopyWithdrawEventImpl extends NIFlashCopyEventImpl implements NIFlashCopyWithdrawEvent
{
	private static final long serialVersionUID = 1L;

	/** A subscription prototype. */
	public NIFlashCopyWithdrawEventImpl()
	{
	}

	public NIFlashCopyWithdrawEventImpl(Date date, NIRelationship relationship)
	{
		super(date, relationship);
	}
}
