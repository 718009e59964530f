/*
 * Makes a successful status report of an asynchronous PPRC session its own event class, so a
 * subscription with its prototype gets only success reports.
 */
package com.ibm.storage.ess.ni.event;

import java.util.Date;

import com.ibm.storage.ess.ni.application.event.NIAsyncPPRCStatusSuccessEvent;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NISessionID;

/**
 * An asynchronous PPRC session reported success.
 */
public class NIAsyncPPRCStatusSuccessEventImpl extends NIAsyncPPRCStatusEventImpl implements NIAsyncPPRCStatusSuccessEvent
{
	private static final long serialVersionUID = 1L;

	/** A subscription prototype. */
	public NIAsyncPPRCStatusSuccessEventImpl()
	{
	}

	/**
	 * Passes date, session and master to the superclass unchanged; no state is kept here.
	 */
	public NIAsyncPPRCStatusSuccessEventImpl(Date date, NISessionID session, NIESSID master)
	{
		super(date, session, master);
	}
}
