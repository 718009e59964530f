/*
 * Describes a storage unit by its ID, its model string and its state. These are fixed at
 * construction and exposed only through getters.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.option.config.NIESSState;

/**
 * A storage unit.
 */
public class NIESS implements NIResource
{
	private static final long serialVersionUID = 1L;

	private NIESSID id;
	private String model;
	private NIESSState state;

	public NIESS(NIESSID id, String model, NIESSState state)
	{
		this.id = id;
		this.model = model;
		this.state = state;
	}

	public NIESSID getID()
	{
		return id;
	}

	public String getModel()
	{
		return model;
	}

	public NIESSState getState()
	{
		return state;
	}
}
