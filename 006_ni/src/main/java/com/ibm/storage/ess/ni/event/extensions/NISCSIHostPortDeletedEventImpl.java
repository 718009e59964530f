package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostPortDeletedEvent;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;

import java.util.Date;

/**
 * A SCSI host port was deleted; the event carries the resource.
 */
public class NISCSIHostPortDeletedEventImpl extends NIResourceEventImpl implements NISCSIHostPortDeletedEvent
{
	private static final long serialVersionUID = 1L;

	private NISCSIHostPort resource;

	/** A subscription prototype. */
	public NISCSIHostPortDeletedEventImpl()
	{
	}

	public NISCSIHostPortDeletedEventImpl(Date date, NISCSIHostPort resource)
	{
		super(date);
		this.resource = resource;
	}

	/**
	 * Returns the deleted host port resource as given to the constructor rather than an ID; null
	 * in a subscription prototype.
	 */
	public NISCSIHostPort getResourceID()
	{
		return resource;
	}
}
