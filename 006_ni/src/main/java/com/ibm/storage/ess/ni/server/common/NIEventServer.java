package com.ibm.storage.ess.ni.server.common;

import com.ibm.storage.ess.ni.communication.common.NIClientInterface;
import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * Keeps the clients that subscribed to events and hands each event to those whose filter takes it.
 */
public interface NIEventServer
{
	/** Subscribes a client to the classes of the given events (and their subclasses); null unsubscribes. */
	boolean setSubscriber(NIClientInterface client, NIEventImpl[] eventTypes);

	boolean disburseEvent(NIEventImpl event);

	void setWakeUpFlag(boolean wakeUp, NIClientInterface client);

	boolean unregisterSubscriber(NIClientInterface client);

	void shutdown();
}
