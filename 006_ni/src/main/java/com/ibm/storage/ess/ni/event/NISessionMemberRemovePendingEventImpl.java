/*
 * Marks a volume whose removal from a session is pending as its own event class; date, volume and
 * session pass unchanged to the superclass.
 */
package com.ibm.storage.ess.ni.event;

import java.util.Date;

import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * A volume is leaving a session.
 */
public class NISessionMemberRemovePendingEventImpl extends NISessionMemberEventImpl
{
	private static final long serialVersionUID = 1L;

	/** A subscription prototype. */
	public NISessionMemberRemovePendingEventImpl()
	{
	}

	public NISessionMemberRemovePendingEventImpl(Date date, NIVolumeID volume, NISessionID session)
	{
		super(date, volume, session);
	}
}
