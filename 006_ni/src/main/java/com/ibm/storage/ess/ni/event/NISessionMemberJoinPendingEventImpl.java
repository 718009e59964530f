/*
 * Marks a volume whose joining of a session is pending as its own event class; all arguments pass
 * unchanged to the session member superclass.
 */
package com.ibm.storage.ess.ni.event;

import java.util.Date;

import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * A volume is joining a session.
 */
public class NISessionMemberJoinPendingEventImpl extends NISessionMemberEventImpl
{
	private static final long serialVersionUID = 1L;

	/** A subscription prototype. */
	public NISessionMemberJoinPendingEventImpl()
	{
	}

	public NISessionMemberJoinPendingEventImpl(Date date, NIVolumeID volume, NISessionID session)
	{
		super(date, volume, session);
	}
}
