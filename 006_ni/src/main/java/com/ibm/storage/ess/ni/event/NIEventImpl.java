package com.ibm.storage.ess.ni.event;

import java.util.Date;

import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.communication.NICommunication;

/**
 * An event the server sends to its clients. The server delivers an event to a client that
 * subscribed with an instance of its class or of one of its superclasses, so an instance made
 * with the no-argument constructor stands for the whole class; one of this class stands for
 * every event.
 */
public class NIEventImpl extends NICommunication implements NIEvent
{
	private static final long serialVersionUID = 1L;

	/**
	 * Null in prototypes, so toString then prints [null].
	 */
	private Date date;

	/** A subscription prototype. */
	public NIEventImpl()
	{
	}

	public NIEventImpl(Date date)
	{
		this.date = date;
	}

	public Date getDate()
	{
		return date;
	}

	public String toString()
	{
		return getClass().getName() + "[" + date + "]";
	}
}
