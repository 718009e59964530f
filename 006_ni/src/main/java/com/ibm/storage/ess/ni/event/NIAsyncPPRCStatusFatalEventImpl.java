/*
 * Marks a fatal error of an asynchronous PPRC session by its type alone and adds no fields. A
 * subscriber holding a prototype of the status event or of the base event also receives these
 * events, because subclasses match.
 */
package com.ibm.storage.ess.ni.event;

import java.util.Date;

import com.ibm.storage.ess.ni.application.event.NIAsyncPPRCStatusFatalEvent;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NISessionID;

/**
 * An asynchronous PPRC session reported a fatal error.
 */
public class NIAsyncPPRCStatusFatalEventImpl extends NIAsyncPPRCStatusEventImpl implements NIAsyncPPRCStatusFatalEvent
{
	private static final long serialVersionUID = 1L;

	/** A subscription prototype. */
	public NIAsyncPPRCStatusFatalEventImpl()
	{
	}

	public NIAsyncPPRCStatusFatalEventImpl(Date date, NISessionID session, NIESSID master)
	{
		super(date, session, master);
	}
}
