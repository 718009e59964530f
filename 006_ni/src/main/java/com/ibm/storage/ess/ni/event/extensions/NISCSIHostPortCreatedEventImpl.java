package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostPortCreatedEvent;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;

import java.util.Date;

/**
 * A SCSI host port was created; the event carries the resource.
 */
public class NISCSIHostPortCreatedEventImpl extends NIResourceEventImpl implements NISCSIHostPortCreatedEvent
{
	private static final long serialVersionUID = 1L;

	private NISCSIHostPort resource;

	/** A subscription prototype. */
	public NISCSIHostPortCreatedEventImpl()
	{
	}

	public NISCSIHostPortCreatedEventImpl(Date date, NISCSIHostPort resource)
	{
		super(date);
		this.resource = resource;
	}

	/**
	 * Returns the created host port resource itself, not an identifier object, despite the name;
	 * null in a subscription prototype.
	 */
	public NISCSIHostPort getResourceID()
	{
		return resource;
	}
}
