package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupChangedEvent;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;

import java.util.Date;

/**
 * A volume group was changed; the event carries the resource before and after the change.
 */
public class NIVolumeGroupChangedEventImpl extends NIResourceEventImpl implements NIVolumeGroupChangedEvent
{
	private static final long serialVersionUID = 1L;

	/**
	 * Volume group before and after the change, kept as given; the constructor takes the old state
	 * first. Both null in a subscription prototype.
	 */
	private NIVolumeGroup oldResource;
	private NIVolumeGroup newResource;

	/** A subscription prototype. */
	public NIVolumeGroupChangedEventImpl()
	{
	}

	public NIVolumeGroupChangedEventImpl(Date date, NIVolumeGroup oldResource, NIVolumeGroup newResource)
	{
		super(date);
		this.oldResource = oldResource;
		this.newResource = newResource;
	}

	public NIVolumeGroup getOldResource()
	{
		return oldResource;
	}

	public NIVolumeGroup getNewResource()
	{
		return newResource;
	}
}
