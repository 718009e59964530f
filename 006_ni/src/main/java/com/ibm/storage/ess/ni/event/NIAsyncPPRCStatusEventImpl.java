package com.ibm.storage.ess.ni.event;

import java.util.Date;

import com.ibm.storage.ess.ni.application.event.NIAsyncPPRCStatusEvent;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NISessionID;

/**
 * The state of an asynchronous PPRC session changed.
 */
public class NIAsyncPPRCStatusEventImpl extends NIAsyncPPRCEventImpl implements NIAsyncPPRCStatusEvent
{
	private static final long serialVersionUID = 1L;

	/**
	 * A prototype of this class also subscribes to the failed, fatal and success events, which
	 * extend it.
	 */
	private NIESSID master;

	/** A subscription prototype. */
	public NIAsyncPPRCStatusEventImpl()
	{
	}

	/**
	 * @param master	the storage unit of the session master
	 */
	public NIAsyncPPRCStatusEventImpl(Date date, NISessionID session, NIESSID master)
	{
		super(date, session);
		this.master = master;
	}

	public NIESSID getMasterESSID()
	{
		return master;
	}
}
