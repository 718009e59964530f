/*
 * Reports a newly created volume group as a resource event, so subscribers through resource or
 * configuration prototypes also receive it; the group object is stored as given.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupCreatedEvent;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;

import java.util.Date;

/**
 * A volume group was created; the event carries the resource.
 */
public class NIVolumeGroupCreatedEventImpl extends NIResourceEventImpl implements NIVolumeGroupCreatedEvent
{
	private static final long serialVersionUID = 1L;

	private NIVolumeGroup resource;

	/** A subscription prototype. */
	public NIVolumeGroupCreatedEventImpl()
	{
	}

	public NIVolumeGroupCreatedEventImpl(Date date, NIVolumeGroup resource)
	{
		super(date);
		this.resource = resource;
	}

	/**
	 * Returns the volume group object itself; null in a prototype.
	 */
	public NIVolumeGroup getResourceID()
	{
		return resource;
	}
}
