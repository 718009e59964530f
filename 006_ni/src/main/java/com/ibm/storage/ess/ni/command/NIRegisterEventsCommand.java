package com.ibm.storage.ess.ni.command;

import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * Subscribes the client to the events of the prototypes' classes and their subclasses;
 * null prototypes end the subscription.
 */
public class NIRegisterEventsCommand extends NICommand
{
	private static final long serialVersionUID = 1L;

	/**
	 * Acted on only after login; the reply's result is the Boolean returned by the event server.
	 */
	private final NIEventImpl[] prototypes;

	public NIRegisterEventsCommand(NIEventImpl[] prototypes)
	{
		this.prototypes = prototypes;
	}

	public NIEventImpl[] getPrototypes()
	{
		return prototypes;
	}
}
