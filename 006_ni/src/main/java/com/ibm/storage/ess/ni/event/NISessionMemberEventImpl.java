/*
 * Holds the volume and session shared by the session member events; the active, join pending,
 * remove pending and removed subclasses pass both up through the three-argument constructor.
 */
package com.ibm.storage.ess.ni.event;

import java.util.Date;

import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * The state of a volume in a session changed.
 */
public class NISessionMemberEventImpl extends NIEventImpl
{
	private static final long serialVersionUID = 1L;

	/**
	 * Both this and the session stay null in a prototype.
	 */
	private NIVolumeID volume;
	private NISessionID session;

	/** A subscription prototype. */
	public NISessionMemberEventImpl()
	{
	}

	public NISessionMemberEventImpl(Date date, NIVolumeID volume, NISessionID session)
	{
		super(date);
		this.volume = volume;
		this.session = session;
	}

	public NIVolumeID getVolume()
	{
		return volume;
	}

	public NISessionID getSession()
	{
		return session;
	}
}
