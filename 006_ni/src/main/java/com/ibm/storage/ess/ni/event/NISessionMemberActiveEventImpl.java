/*
 * Marks a volume becoming active in a session as its own event class; volume, session and date go
 * unchanged to the session member superclass, which stores them.
 */
package com.ibm.storage.ess.ni.event;

import java.util.Date;

import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * A volume became active in a session.
 */
public class NISessionMemberActiveEventImpl extends NISessionMemberEventImpl
{
	private static final long serialVersionUID = 1L;

	/** A subscription prototype. */
	public NISessionMemberActiveEventImpl()
	{
	}

	public NISessionMemberActiveEventImpl(Date date, NIVolumeID volume, NISessionID session)
	{
		super(date, volume, session);
	}
}
