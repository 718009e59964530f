package com.ibm.storage.ess.ni.event.server;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.logging.LoggerInterface;
import com.ibm.storage.ess.ni.communication.common.NIClientInterface;
import com.ibm.storage.ess.ni.communication.server.NIClientConnection;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.server.common.NIEventServer;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Event Server implementation provides methods of maintaining all 
 * event subscriber information and sending notification of events
 * that have arrived in the system.
 *  
 * @see			NIEventServer
 * @see			NIEventImpl
 * @see			NIEventSubscriber
 * @see			NIEventManager
 */
public class NIEventServerImpl implements NIEventServer
{
	/**
	 * This variable is used to maintain all subscribers configuration
	 * information once an event connection has been established.  Key
	 * value is the client interface.
	 * 
	 * @see					Hashtable
	 * @see					NIClientConnection
	 */
	private Hashtable registerSubscribers;

	/**
	 * This variable is used to determine the number of current subscribers
	 */
	private short subscriberLimitCounter;

	/** Defines the class logger for logging   */
	private static final Logger logger = NILoggerFactory.getLogger (NIEventServerImpl.class);

	
	/**
	 * Event Server implementation constructor.
	 */
	public NIEventServerImpl ()
	{
		this.registerSubscribers = new Hashtable();
		this.subscriberLimitCounter=0;
	}

	
	/**
	 * Method determines if the subscriber is on the current list to receive events
	 * from the Event Manager.
	 * 
	 * @param cInterface Interface type of the subscriber
	 * @param eventTypes Array of event objects representing the events the subscriber would like to receive
	 * @return	true If the subscriber was set up to receive the filter types or is already set up
	 * @return	false If errors during the adding or modification of the subscriber filter types
	 * @see		NIClientInterface
	 * @see		NIEventImpl
	 */
	public synchronized boolean setSubscriber(NIClientInterface cInterface, NIEventImpl[] eventTypes)
	{
		boolean rc=true;
		NIEventSubscriber tempSubScriber;
		NIEventFilter evtFilterTypes;
		
		/* If the event types is null we will unregister the client */
		if (eventTypes==null)
		{
			((LoggerInterface) logger).trace("NIEventServerImpl:   De registering client: " + cInterface.toString());
			// Passing null event types is the way a client unregisters.
			rc = this.unregisterSubscriber(cInterface); 
			((LoggerInterface) logger).debug_general("NIEventServerImpl:   After the unregisterSubscriber method w/ RC="+rc);
		}
		else
		{
			((LoggerInterface) logger).trace("NIEventServerImpl:   Before determining the Update of the subscriber entry");
			
			// Updates reuse the existing filter object, which rebuilds its list in place; the
			// subscriber thread keeps running.
			if (this.registerSubscribers.containsKey(cInterface))
			{
				// Update the client
				((LoggerInterface) logger).trace("NIEventServerImpl:   Client: "+cInterface.toString()+" to update!");

				// The cast requires every registered client to be an NIClientConnection, or a
				// ClassCastException is thrown.
				tempSubScriber = (NIEventSubscriber)this.registerSubscribers.get((NIClientConnection)cInterface);
				evtFilterTypes = tempSubScriber.getEventFilterTypes();
				
				((LoggerInterface) logger).trace("NIEventServerImpl:   Before updating the subscriber filter list.");
				
				rc = evtFilterTypes.setEventFilters(eventTypes);
				if(rc)
				{
					((LoggerInterface) logger).trace("NIEventServerImpl:   New event filter types: ");
					/* Update the event filter types.  */
					for (int i = 0; i < eventTypes.length; i++)
					{							
						((LoggerInterface) logger).trace("   " + eventTypes[i]);
					}
					// The same filter instance is set back, so the subscriber's reference does not
					// change.
					tempSubScriber.setEventFilterTypes(evtFilterTypes);
				}
				
				((LoggerInterface) logger).debug_general("NIEventServerImpl:   Updated subscriber object info "+tempSubScriber.getName());
				
			}
			else
			{
				((LoggerInterface) logger).trace("NIEventServerImpl:   Beginning creating the subscriber:");
				evtFilterTypes = new NIEventFilter();
				// A filter build that fails on any element registers nothing, so no thread is
				// started for this client.
				rc = evtFilterTypes.setEventFilters(eventTypes);
				
				if(rc)
				{
					((LoggerInterface) logger).trace("NIEventServerImpl:      Creating the NIEventSubsriber object");
					tempSubScriber = new NIEventSubscriber (cInterface, evtFilterTypes);
					this.registerSubscribers.put(cInterface, tempSubScriber);
					rc = true;
					
					// Delivery threads run just above minimum priority so event delivery yields to
					// other server work.
					tempSubScriber.setPriority(Thread.MIN_PRIORITY+1);
					tempSubScriber.start();
					// This counter must track the map size; unregisterSubscriber resyncs it if the
					// two differ.
					this.subscriberLimitCounter++;
					((LoggerInterface) logger).debug_detailed("NIEventServerImpl:   Subscriber: "+tempSubScriber.getName()+" ["+this.subscriberLimitCounter + "]"+" was created successfully");
				}
				else
				{
					((LoggerInterface) logger).trace("NIEventServerImpl:   The filter types was not created successfully for the subscriber, returning");
				}
			}
		} 
		
		return rc;
	}


	
	/** 
	 * Method is used to communicate to the subscriber that all
	 * communication problems have been resolved for the client 
	 * and that it should start receiving events.  Methods should be
	 * called when a client connection has been successful.
	 * 
	 * @param bWakeUp Boolean representing the state of wakeUp
	 * @param client Client object
	 * @see		NIClientInterface
	 */
	public void setWakeUpFlag(boolean bWakeUp, NIClientInterface client)
	{
		NIEventSubscriber evtSubscriber;
		((LoggerInterface) logger).trace("NIEventServerImpl:   Setting the wakeUpflag for subscriber: " + client.toString());
		
		// Not synchronized, unlike the methods that change the map; Hashtable's own locking covers
		// each call.
		if (this.registerSubscribers.containsKey((NIClientConnection)client))
		{
			evtSubscriber = (NIEventSubscriber)this.registerSubscribers.get((NIClientConnection)client);
			evtSubscriber.setWakeUpFlag(bWakeUp);
			((LoggerInterface) logger).debug_general("NIEventServerImpl:   Subscriber has called wake up method w/ a value of: "+bWakeUp);
		}
		else
		{
			((LoggerInterface) logger).debug_detailed("NIEventServerImpl:   Subscriber: "+client.toString()+"does not exisit!");
			((LoggerInterface) logger).trace("NIEventServerImpl:   No client has been notified to wake up!");
		}
	}
	
	
	/**
	 * <b>unregisterSubscriber</b> method will ensure that the client is no longer
	 * in the list of current subscribers for the event environment.  This process
	 * will remove all objects and information regarding the subscriber.
	 * 
	 * @param cInterface Interface type of the subscriber
	 * @return	true for success
	 * @return	false for errors
	 * @see		NIClientInterface
	 */
	public boolean unregisterSubscriber(NIClientInterface cInterface)
	{
		boolean rc=false;
		NIEventSubscriber tempSubScriber;
		
		((LoggerInterface) logger).trace("   Begin the unregister process of the Subscriber");
		if (this.registerSubscribers.containsKey(cInterface))
		{
			((LoggerInterface) logger).trace("      Removing the subscriber from the list of register subscribers!");
			// Removed from the map before shutdown, so disburseEvent no longer reaches this
			// subscriber.
			tempSubScriber = (NIEventSubscriber) this.registerSubscribers.remove((NIClientConnection)cInterface);
			
			((LoggerInterface) logger).trace("      Stopping all events being sent to the subscriber.");
			// Refusing new events first keeps enqueueEvent from adding to a queue that shutdown is
			// about to clear.
			tempSubScriber.setWakeUpFlag(false);
			
			((LoggerInterface) logger).trace("      Shutting down the subscriber object from receiving events");
			tempSubScriber.shutdown();
			
			/* Update the current subscriber limit counter for our
			 * registered subscribers list
			 */
			this.subscriberLimitCounter--;
			
			// If the count drifted from the map, the map size is taken as the true value.
			if (this.subscriberLimitCounter != this.registerSubscribers.size())
			{
				((LoggerInterface) logger).debug_general("       Inconsistent subscriber list");
				((LoggerInterface) logger).debug_detailed("      Updating to the offical list size.");
				this.subscriberLimitCounter = (short) this.registerSubscribers.size();
				
				((LoggerInterface) logger).debug_detailed("      Update completed Successfully.");

			}
			
			rc=true;
			((LoggerInterface) logger).debug_general("    Subscriber "+tempSubScriber.getName()+" has been unregistered");
		}
		else
		{
			((LoggerInterface) logger).trace("   Subscriber: "+cInterface.toString()+" can not be found in the list!");
			((LoggerInterface) logger).trace("   No unregister actions has been performed");
		}
		((LoggerInterface) logger).debug_general("   End of the unregister process of the Subscriber");
		return rc;
	}

	
	/**
	 * <b>disburseEvent</b> method notifies the Event Server that
	 * an Event has occurred that clients should know about. 
	 * 
	 * @param 	evtImpl NIEventImpl object refereced
	 * @return  true for success
	 * @return  false for errors
	 * @see		NIEventImpl
	 */
	public synchronized boolean disburseEvent(NIEventImpl evtImpl)
	{
		/* We need to walk through the clients that are registered
		 * and determine if he is interested in this event type and deliver
		 * asynchronously.
		 */
		boolean rc = false;
		NIEventSubscriber subscriber;
		Enumeration keys;
		
		((LoggerInterface) logger).debug_detailed("   Subscriber list size: "+this.registerSubscribers.size());
		for(keys = this.registerSubscribers.elements(); keys.hasMoreElements();)
		{
			subscriber = (NIEventSubscriber) keys.nextElement();
			// rc is overwritten each pass, so the return value reflects only the last subscriber
			// visited; with no subscribers it is false.
			rc = subscriber.enqueueEvent(evtImpl);
			((LoggerInterface) logger).debug_general("    Subscriber enqueueEvent() RC="+rc);
		}
		
		return rc;
	}

	
	/**
	 * <b>shutdown</b> method will unregister all subscribers in the event
	 * server during shutdown.
	 * 
	 */
	public synchronized void shutdown()
	{
		NIEventSubscriber tempSubScriber;
		Enumeration keys;
		
		((LoggerInterface) logger).debug_detailed("   Subscriber list size before shutdown: "+this.registerSubscribers.size());
		// Keys are removed from the map while this enumeration runs; the counter is not reset
		// here.
		for(keys = this.registerSubscribers.keys(); keys.hasMoreElements();)
		{
			Object key = keys.nextElement();
			tempSubScriber = (NIEventSubscriber) this.registerSubscribers.get(key);
			((LoggerInterface) logger).debug_detailed("   Subscriber: "+tempSubScriber.getName()+" has been shutdown.");
			tempSubScriber.shutdown();
			this.registerSubscribers.remove(key);
		}
		((LoggerInterface) logger).debug_general("   Exiting shutdown() in Event Server");
	}	/* END shutdown() */

}
