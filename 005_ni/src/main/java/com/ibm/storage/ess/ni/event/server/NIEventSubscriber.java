package com.ibm.storage.ess.ni.event.server;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.logging.LoggerInterface;
import com.ibm.storage.ess.ni.communication.NICommunicationNotSupportedException;
import com.ibm.storage.ess.ni.communication.common.NIClientInterface;
import com.ibm.storage.ess.ni.communication.common.NIClientUnavailableException;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.LinkedList;

/**
 * Subscriber object used by the Event Server and the Event Manager.
 * This is the object that contains all the configuration information
 * about a client which registered with the Event Server.
 * 
 * @see		NIEventServer
 * @see		NIEventManager 
 */
public class NIEventSubscriber extends Thread
{
	
	/** Defines the interface defined for the client 	  */
	private NIClientInterface clientRef;
	
	/** Defines event filter types used by the client to receive events   */
	private NIEventFilter evtFilterTypes;
	
	/** Defines the class logger for logging   */
	private static final Logger logger = NILoggerFactory.getLogger (NIEventSubscriber.class);


	/** variable used to determine if the subscriber should still accept */
	protected boolean wakeupFlag = true;
	
	/**
	 * Variable indicates that the thread should stop; pending
	 * events in the queue are discarded.
	 */
	private boolean bShutdown = false;
	
	
	/**
	 * Event Queue where we will push all the events
	 * that we have received and will pull them off when we are
	 * ready to process.
	 *  
	 * @see		NIEventFilter
	 */
	private LinkedList eventQueue;
	
	
	/**
	 * Subscriber object creation.
	 * 
	 * @param client		Client object that will receive the events
	 * @param filter		Filters the client has asked for to send to subscriber
	 */
	public NIEventSubscriber(NIClientInterface client, NIEventFilter filter)
	{
		super("NIEventSubscriberThread");
		eventQueue = new LinkedList(); 
		this.clientRef = client;
		this.evtFilterTypes = filter;
		((LoggerInterface) logger).debug_general("  created successful");
		
	}
	
	
	/**
	 * Method will determine is the event we have received is 
	 * an interested event for the client.
	 * 
	 * @param evt			Event that was received by the Manager
	 * @return				True for an accepted event
	 * @return				False for a rejected event
	 */
	public synchronized boolean enqueueEvent(NIEventImpl evt)
	{
		((LoggerInterface) logger).trace("   Processing enqueue of an Event:");
		boolean acceptEvent = false;
		try
		{
			// While the wake up flag is false, events are dropped rather than queued, so nothing
			// piles up for an unreachable client.
			if (this.wakeupFlag == true && this.evtFilterTypes.validateEvent(evt))
			{
				acceptEvent = true;
				((LoggerInterface) logger).trace("   Adding event to the queue.");
				eventQueue.addLast(evt); 
				((LoggerInterface) logger).debug_general("  current event has been added to the list.");
				// Wakes the run loop if it is waiting on this object for an empty queue.
				notify();
			}
			else
			{
				((LoggerInterface) logger).trace("      Subscriber is not accepting the event for processing");
				((LoggerInterface) logger).trace("          Wake up flag: "+this.wakeupFlag);
			}
		}
		catch(NullPointerException npEx)
		{
			acceptEvent = false;
			logger.throwable(npEx);
		}

		return acceptEvent;
	}

	
	/** Method returns the client (subscriber) reference
	 * 
	 * @return 		Reference to the client (subscriber)	
	 */
	public NIClientInterface getClientRef()
	{
		return clientRef;
	}


	/**
	 * Method sets the event filters for the subscriber being updated.
	 * 
	 * @param evtFilterTypes	Event filter containing new filter settings
	 * @see		NIEventFilter
	 */
	public synchronized void setEventFilterTypes(NIEventFilter evtFilterTypes)
	{
		this.evtFilterTypes = evtFilterTypes;
	}

	
	/**
	 * Method returns the current NIEventFilterTypes for an entry.
	 * 
	 * @return NIEventFilter
	 * @see		NIEventFilter
	 */
	public NIEventFilter getEventFilterTypes()
	{
		return evtFilterTypes;
	}

	
	/**
	 * Method will shutdown the subscriber thread.  On a shutdown
	 * call the thread will clean out all pending events and thus will
	 * not wait until all events have been processed.
	 *
	 */
	public synchronized void shutdown()
	{
		// The run loop sees this flag at its next check, and the notify below releases it if it is
		// waiting.
		this.bShutdown = true;
		
		/* If we are cleaning up the subscriber we will clear the event queue */
		this.eventQueue.clear();
		
		/* wake up the process thread so that it can realize that a shutdown call
		 * has been executed successfully.
		 */
		notify();
	}


	/**
	 * Method is the place holder for the threads begin operations.
	 * The thread will always be is running state since it is listening
	 * for events to send to the client.
	 * 
	 */
	public void run()
	{
		NIEventImpl evt;
		((LoggerInterface) logger).trace("   Sending events to the subscriber listener");
		/* Run until a shutdown has been requested */
		while(this.bShutdown == false)
		{
			evt = null;
			synchronized (this)
			{
				((LoggerInterface) logger).trace("       Event queue size: "+this.eventQueue.size()); 
				/* If the queue is not empty we should process off the message or 
				 * messages and deliver to the client, one message per pass
				 * of the loop.
				 */ 
				if (!eventQueue.isEmpty())
					/* Get the first message in the queue for processing */
					evt = (NIEventImpl)eventQueue.removeFirst();
			}
			if (evt != null)
			{
				
				((LoggerInterface) logger).trace("       Gathering event to send, event: "+evt.toString());
				((LoggerInterface) logger).trace("       Attempting to send the event.");
				
				/* If it was unsuccessful in delivering the event then we should set the 
				 * wake up flag to false (by default it is true) and 
				 * clear out the event queue.  We will wait until we receive a call from the 
				 * event server to setWakeUp flag to true before we start adding events.
				 */
				if (this.sendEvent(evt) == false)
				{
					// One failed send stops intake until the server sets the flag true again, and
					// all queued events are discarded.
					synchronized (this)
					{
						this.setWakeUpFlag(false);
						/* Drop the pending events */
						eventQueue.clear();
					}
				}
			}
			else
			{
				/*
				 * The wait() call needs a synchronized block.  When
				 * new events arrive it will also notify the waiting threads that a new objects
				 * has been added to the queue.
				 */
				((LoggerInterface) logger).trace("        Event Queue is empty, waiting ...");
				
				// The queue is checked again under the lock that enqueueEvent notifies with, so an
				// event added since the check above is not left waiting.
				synchronized (this) 
				{
					try
					{
						if (eventQueue.isEmpty() && !bShutdown)
							wait();
					}
				    catch(InterruptedException iEx)
				    {
				    	((LoggerInterface) logger).debug_general("   New Event has arrived, begin processing.");
				    }
				}
			}
		}
	}


	/** 
	 * Method is used to communicate to the Event Sys. that all
	 * communication problems have been resolved for the client 
	 * and that it should start receiving events. 
	 * @param wakeup	true if the subscriber should accept events
	 * @see		NIEventServer
	 */
	public synchronized void setWakeUpFlag(boolean wakeup)
	{
		this.wakeupFlag = wakeup;
	}
	
	
	/**
	 * Method attempts to send the event to the client.
	 * 
	 * @param evt			Event to send to the client
	 * @return				True for successful event delivery
	 * @return				False for unsuccessful event delivery
	 * @see					NIClientInterface
	 */
	private boolean sendEvent(NIEventImpl evt)
	{
		// Any exception from send, checked or not, is turned into false so that the run loop can
		// suspend delivery.
		boolean rc=true;
	
		((LoggerInterface) logger).trace("   Sending the event to the client, event: "+evt.toString());
		try
		{
			this.clientRef.send(evt);
			((LoggerInterface) logger).trace("   Event: "+evt.toString()+" was sent to the client successfully");
			
		}
		catch (NIClientUnavailableException cuEx)
		{
			rc = false;
			((LoggerInterface) logger).error ("The event was not delivered to the client successfully");
			((LoggerInterface) logger).error ("Caught NIClientUnavailableException " + cuEx.getMessage());
		}
		catch (NICommunicationNotSupportedException cnsEx)
		{
			rc = false;
			((LoggerInterface) logger).error ("The event was not delivered to the client successfully");
			((LoggerInterface) logger).error ("Caught NICommunicationNotSupportedException " + cnsEx.getMessage());
		}
		catch(Exception ex)
		{
			rc = false;
			((LoggerInterface) logger).error ("The sending of the event has caused an unexpected exception while sending the events");
			logger.throwable(ex);
		}
		
		return rc;
	}
}
