/*
 * Marks a volume's completed removal from a session as its own event class, apart from the pending
 * removal; the superclass stores date, volume and session.
 */
package com.ibm.storage.ess.ni.event;

import java.util.Date;

import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * A volume was removed from a session.
 */
public class NISessionMemberRemovedEventImpl extends NISessionMemberEventImpl
{
	private static final long serialVersionUID = 1L;

	/** A subscription prototype. */
	public NISessionMemberRemovedEventImpl()
	{
	}

	public NISessionMemberRemovedEventImpl(Date date, NIVolumeID volume, NISessionID session)
	{
		super(date, volume, session);
	}
}
