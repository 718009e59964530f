package com.ibm.storage.ess.ni.event;

import java.util.Date;

import com.ibm.storage.ess.ni.application.event.NIEventLostEvent;

/**
 * Events were lost: 1 when the copy services server went away, 5 when events could not be
 * read or queued.
 */
public class NIEventLostEventImpl extends NIEventImpl implements NIEventLostEvent
{
	private static final long serialVersionUID = 1L;

	/**
	 * Zero in a prototype, which is neither of the reason codes listed above.
	 */
	private short reasonCode;

	/** A subscription prototype. */
	public NIEventLostEventImpl()
	{
	}

	public NIEventLostEventImpl(Date date, short reasonCode)
	{
		super(date);
		this.reasonCode = reasonCode;
	}

	public short getReasonCode()
	{
		return reasonCode;
	}
}
