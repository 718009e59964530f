/*
 * Reports a deleted volume group as a resource event, so resource and configuration prototypes
 * also select it; it keeps the group object it was handed.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupDeletedEvent;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;

import java.util.Date;

/**
 * A volume group was deleted; the event carries the resource.
 */
public class NIVolumeGroupDeletedEventImpl extends NIResourceEventImpl implements NIVolumeGroupDeletedEvent
{
	private static final long serialVersionUID = 1L;

	private NIVolumeGroup resource;

	/** A subscription prototype. */
	public NIVolumeGroupDeletedEventImpl()
	{
	}

	public NIVolumeGroupDeletedEventImpl(Date date, NIVolumeGroup resource)
	{
		super(date);
		this.resource = resource;
	}

	/**
	 * Returns the stored group object; null in a prototype.
	 */
	public NIVolumeGroup getResourceID()
	{
		return resource;
	}
}
