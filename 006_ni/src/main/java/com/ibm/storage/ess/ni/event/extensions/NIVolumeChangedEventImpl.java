package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeChangedEvent;
import com.ibm.storage.ess.ni.application.resource.NIVolume;

import java.util.Date;

/**
 * A volume was changed; the event carries the resource before and after the change.
 */
public class NIVolumeChangedEventImpl extends NIResourceEventImpl implements NIVolumeChangedEvent
{
	private static final long serialVersionUID = 1L;

	/**
	 * Volume before and after the change; the constructor takes the old state first. A
	 * subscription prototype leaves both null.
	 */
	private NIVolume oldResource;
	private NIVolume newResource;

	/** A subscription prototype. */
	public NIVolumeChangedEventImpl()
	{
	}

	public NIVolumeChangedEventImpl(Date date, NIVolume oldResource, NIVolume newResource)
	{
		super(date);
		this.oldResource = oldResource;
		this.newResource = newResource;
	}

	public NIVolume getOldResource()
	{
		return oldResource;
	}

	public NIVolume getNewResource()
	{
		return newResource;
	}
}
