/*
 * Wraps a single storage unit ID as a serializable domain entry. It does not implement NIResource
 * and has no getID of its own.
 */
package com.ibm.storage.ess.ni.application.resource;

import java.io.Serializable;

import com.ibm.storage.ess.ni.identifiers.NIESSID;

/**
 * A storage unit of the domain.
 */
public class NIESSDomainElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	private NIESSID ess;

	public NIESSDomainElement(NIESSID ess)
	{
		this.ess = ess;
	}

	public NIESSID getESS()
	{
		return ess;
	}
}
