/*
 * Reports a deleted volume as a resource event, also reaching subscribers of the resource or
 * configuration prototypes; it keeps the volume object passed in.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeDeletedEvent;
import com.ibm.storage.ess.ni.application.resource.NIVolume;

import java.util.Date;

/**
 * A volume was deleted; the event carries the resource.
 */
public class NIVolumeDeletedEventImpl extends NIResourceEventImpl implements NIVolumeDeletedEvent
{
	private static final long serialVersionUID = 1L;

	private NIVolume resource;

	/** A subscription prototype. */
	public NIVolumeDeletedEventImpl()
	{
	}

	public NIVolumeDeletedEventImpl(Date date, NIVolume resource)
	{
		super(date);
		this.resource = resource;
	}

	/**
	 * Returns the stored volume object; null in a prototype.
	 */
	public NIVolume getResourceID()
	{
		return resource;
	}
}
