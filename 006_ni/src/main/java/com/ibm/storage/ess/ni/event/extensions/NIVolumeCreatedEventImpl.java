/*
 * Reports a newly created volume as a resource event, so resource and configuration prototypes
 * also select it; the volume object is kept as given.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeCreatedEvent;
import com.ibm.storage.ess.ni.application.resource.NIVolume;

import java.util.Date;

/**
 * A volume was created; the event carries the resource.
 */
public class NIVolumeCreatedEventImpl extends NIResourceEventImpl implements NIVolumeCreatedEvent
{
	private static final long serialVersionUID = 1L;

	private NIVolume resource;

	/** A subscription prototype. */
	public NIVolumeCreatedEventImpl()
	{
	}

	public NIVolumeCreatedEventImpl(Date date, NIVolume resource)
	{
		super(date);
		this.resource = resource;
	}

	/**
	 * Returns the volume object itself; null in a prototype.
	 */
	public NIVolume getResourceID()
	{
		return resource;
	}
}
