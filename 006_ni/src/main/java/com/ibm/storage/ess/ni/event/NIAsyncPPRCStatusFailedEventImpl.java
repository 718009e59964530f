/*
 * Marks the failure of an asynchronous PPRC session by its type alone and adds no fields. A
 * subscriber holding a prototype of the status event or of the base event also receives these
 * events, because subclasses match.
 */
package com.ibm.storage.ess.ni.event;

import java.util.Date;

import com.ibm.storage.ess.ni.application.event.NIAsyncPPRCStatusFailedEvent;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NISessionID;

/**
 * An asynchronous PPRC session reported failure.
 */
public class NIAsyncPPRCStatusFailedEventImpl extends NIAsyncPPRCStatusEventImpl implements NIAsyncPPRCStatusFailedEvent
{
	private static final long serialVersionUID = 1L;

	/** A subscription prototype. */
	public NIAsyncPPRCStatusFailedEventImpl()
	{
	}

	public NIAsyncPPRCStatusFailedEventImpl(Date date, NISessionID session, NIESSID master)
	{
		super(date, session, master);
	}
}
