package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostPortChangedEvent;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;

import java.util.Date;

/**
 * A SCSI host port was changed; the event carries the resource before and after the change.
 */
public class NISCSIHostPortChangedEventImpl extends NIResourceEventImpl implements NISCSIHostPortChangedEvent
{
	private static final long serialVersionUID = 1L;

	/**
	 * Host port before and after the change, kept exactly as passed; the constructor takes the old
	 * state first. Both stay null in a subscription prototype.
	 */
	private NISCSIHostPort oldResource;
	private NISCSIHostPort newResource;

	/** A subscription prototype. */
	public NISCSIHostPortChangedEventImpl()
	{
	}

	public NISCSIHostPortChangedEventImpl(Date date, NISCSIHostPort oldResource, NISCSIHostPort newResource)
	{
		super(date);
		this.oldResource = oldResource;
		this.newResource = newResource;
	}

	public NISCSIHostPort getOldResource()
	{
		return oldResource;
	}

	public NISCSIHostPort getNewResource()
	{
		return newResource;
	}
}
