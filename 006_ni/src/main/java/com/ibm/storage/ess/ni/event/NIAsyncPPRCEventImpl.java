/*
 * Base event for asynchronous PPRC sessions, carrying the session that changed; the no-argument
 * form leaves the session null and serves only as a subscription prototype.
 */
package com.ibm.storage.ess.ni.event;

import java.util.Date;

import com.ibm.storage.ess.ni.application.event.NIAsyncPPRCEvent;
import com.ibm.storage.ess.ni.identifiers.NISessionID;

/**
 * An asynchronous PPRC session changed.
 */
public class NIAsyncPPRCEventImpl extends NIEventImpl implements NIAsyncPPRCEvent
{
	private static final long serialVersionUID = 1L;

	private NISessionID session;

	/** A subscription prototype. */
	public NIAsyncPPRCEventImpl()
	{
	}

	public NIAsyncPPRCEventImpl(Date date, NISessionID session)
	{
		super(date);
		this.session = session;
	}

	public NISessionID getSession()
	{
		return session;
	}
}
