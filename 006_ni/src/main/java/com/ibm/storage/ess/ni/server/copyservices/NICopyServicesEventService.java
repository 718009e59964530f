/*
 * Connects to a Copy Services server, takes its status queue and runs a worker thread that turns
 * each queued string-array event into an NI event handed to the event server's disburseEvent. The
 * thread reads the numeric event id at index 6 and picks a path by it. Relationship ids go through
 * disburseRelationshipEvent, getRelationship and getAttributes, which build source and target
 * volume IDs and FlashCopy or PPRC attributes. Session and async ids are parsed from the
 * transporter's data vector, and data that cannot be decoded usually ends as an event-lost event.
 * The thread replaces eventQueue whenever it reconnects, and shutdown clears the run flag and
 * queues id 22 to wake the blocked dequeue.
 */
package com.ibm.storage.ess.ni.server.copyservices;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.logging.LoggerInterface;
import com.ibm.storage.ess.ni.event.NIAsyncPPRCStatusFailedEventImpl;
import com.ibm.storage.ess.ni.event.NIAsyncPPRCStatusFatalEventImpl;
import com.ibm.storage.ess.ni.event.NIAsyncPPRCStatusSuccessEventImpl;
import com.ibm.storage.ess.ni.event.NIConfigurationEventImpl;
import com.ibm.storage.ess.ni.event.NIEventLostEventImpl;
import com.ibm.storage.ess.ni.event.NIFlashCopyEstablishEventImpl;
import com.ibm.storage.ess.ni.event.NIFlashCopyStatusEventImpl;
import com.ibm.storage.ess.ni.event.NIFlashCopyWithdrawEventImpl;
import com.ibm.storage.ess.ni.event.NIPPRCEstablishEventImpl;
import com.ibm.storage.ess.ni.event.NIPPRCLogicalPathEventImpl;
import com.ibm.storage.ess.ni.event.NIPPRCPhysicalPathEventImpl;
import com.ibm.storage.ess.ni.event.NIPPRCStatusEventImpl;
import com.ibm.storage.ess.ni.event.NIPPRCTerminateEventImpl;
import com.ibm.storage.ess.ni.event.NISessionMemberActiveEventImpl;
import com.ibm.storage.ess.ni.event.NISessionMemberJoinPendingEventImpl;
import com.ibm.storage.ess.ni.event.NISessionMemberRemovePendingEventImpl;
import com.ibm.storage.ess.ni.event.NISessionMemberRemovedEventImpl;
import com.ibm.storage.ess.ni.event.NIUnknownEventImpl;
import com.ibm.storage.ess.ni.event.server.NIEventServerImpl;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIAttributeImpl;
import com.ibm.storage.ess.ni.results.NIFlashCopyAttributeImpl;
import com.ibm.storage.ess.ni.results.NIPPRCAttributeImpl;
import com.ibm.storage.ess.ni.results.NIRelationshipImpl;
import com.ibm.storage.ess.ni.server.NIESSNIServer;

import java.net.InetAddress;
import java.util.Date;
import java.util.Vector;

import org.omg.CORBA.SystemException;

import rsCopyServices.wbCsEventTransporter;
import rsCopyServices.wbCsFLCVolumePeerInfo;
import rsCopyServices.wbCsPPRCVolumePeerInfo;
import rsCopyServices.wbCsVolumePeerInfo;

/**
 * Connects to the Copy Services server and retrieves the ESS events it raises.
 * These events are then processed and forwarded to the NI event server.
 */

public class NICopyServicesEventService
{

    /**
     * Only read in the constructor, to obtain the event server the worker thread reports to.
     */
    private NIESSNIServer                essniServer;        ///< ESSNI Server connection reference
    /**
     * Receiver of every NI event the worker thread builds, including the event-lost events sent on
     * decode or connection failures.
     */
    private NIEventServerImpl            eventServer;        ///< Event Server reference
    /**
     * Passed to the server connection when it is created in the constructor.
     */
    private InetAddress                  copyServicesIP;     ///< IP address of the Copy Service server platform
    /**
     * Created and started at the end of the constructor; shutdown() stops it through its private
     * shutdown method.
     */
    private NIEventServiceThread         csEventService;     ///< Thread object for the event service
    /**
     * Source of the string-array events. The worker thread reassigns it from
     * csServerConnection.getStatusQueue() after every reconnect, and it can still be null if the
     * constructor's generic catch was taken.
     */
    private NICopyServicesEventQueue     eventQueue;         ///< Actual event queue
    /**
     * Machine type given to every NIESSID this class builds from a serial number carried in event
     * data.
     */
    private static final String          ESS_TYPE_2105   = "2105"; 
                                                             ///< ESS machine type
    private static final short           COPY_SERVICES_EVENT_ID_LOCATION =  6;
                                                             ///< Index of the event id within the event data.
    private static final short           NO_RELATIONSHIP = 0; ///< Event was not for any relationship.
    /**
     * peerSide value that makes getRelationship read getOldPeerInfo; used for withdraw and
     * terminate events and for the before-state of status changes.
     */
    private static final short           OLD_RELATIONSHIP= 1; ///< OldPeerInfo details within the EventTransporter
    /**
     * peerSide value that makes getRelationship read getNewPeerInfo; used for establish events and
     * for the after-state of status changes.
     */
    private static final short           NEW_RELATIONSHIP= 2; ///< NewPeerInfo details within the EventTransporter
    /**
     * Selects FlashCopy peer-info objects in disburseRelationshipEvent and
     * NIFlashCopyAttributeImpl in getAttributes.
     */
    private static final short           FLC_RELATIONSHIP= 3; ///< Event was for FLC relationship
    /**
     * Selects PPRC peer-info objects in disburseRelationshipEvent and NIPPRCAttributeImpl in
     * getAttributes.
     */
    private static final short           PPRC_RELATIONSHIP=4; ///< Event was for PPRC relationship
    private static final short           ASYNC_RELATIONSHIP=5; ///< Event was for ASYNC relationship

    /**
     * Shared with the worker thread, which calls reconnect on it after a CORBA failure or a server
     * shutdown event and then takes its new status queue.
     */
    private NICopyServicesServerConnection csServerConnection = null;
                                                            ///< single connection used for this event queue. This
                                                            ///< object manages the reconnections.
    private Object[]                     obj                =  new Object[2];


    /**
     * Static so that the nested thread class can log through it without an outer instance.
     */
    private static final Logger logger = NILoggerFactory.getLogger(NICopyServicesEventService.class);

    // +----------------------------------------------------------------------------+
    /**
     * Connects to the Copy Services server and starts the event service thread.
     *
     * @param   essniServer  ESSNI Server connection
     * @param   copyServicesIP  IP address of the CS Server platform.
     */
    public NICopyServicesEventService(NIESSNIServer essniServer,
                                      InetAddress   copyServicesIP)
    {
        this.essniServer    = essniServer;
        // The event server must be obtained before the thread starts, because every branch of the
        // run loop disburses to it.
        this.eventServer    = (NIEventServerImpl)this.essniServer.getEventServer();

        this.copyServicesIP = copyServicesIP;

        ((LoggerInterface) logger).trace("Event Service Logger started");
        // The same two-slot array is reused as the argument list for later log calls, so its
        // contents are overwritten each time.
        obj[0] = essniServer;
        obj[1] = copyServicesIP;
        ((LoggerInterface) logger).enter("NICopyServicesEventService created", "constructor", obj);


        // Every connection outcome here tries to leave eventQueue set before the thread starts:
        // connected directly, connected after reconnect, or left null after an unexpected
        // exception.
        try
        {
            csServerConnection = new NICopyServicesServerConnection(this.copyServicesIP, true);

            // After connect, isConnected decides whether the queue can be taken right away or a
            // reconnect is needed first.
            csServerConnection.connect();

            if ( csServerConnection.isConnected() )
            {
                // Only taken when the connection is live, so the cast status queue comes from a
                // working connection.
                eventQueue         = (NICopyServicesEventQueue)csServerConnection.getStatusQueue();
            }
            else
            {
                ((LoggerInterface) logger).trace("Not connected in constructor, reconnect.");
                // A failed first connect is retried through reconnect before the status queue is
                // read, so eventQueue is not taken from a dead connection.
                csServerConnection.reconnect(30000);
                eventQueue         = (NICopyServicesEventQueue)csServerConnection.getStatusQueue();
            }
        }
        catch (SystemException se)
        {
            obj[0] = se;
            obj[1] = null;
            logger.warning("ORB Exception, do reconnect.",
                                        "NICopyServicesEventService", "constructor", obj);
            // A CORBA SystemException during connect gets the same recovery as a failed connect:
            // reconnect, then take the queue.
            csServerConnection.reconnect(30000);
            eventQueue         = (NICopyServicesEventQueue)csServerConnection.getStatusQueue();
        }
        catch (Exception e)
        {
            // Any other exception is only logged. eventQueue may stay null here, and the run
            // loop's generic catch reconnects when it finds the queue null.
            obj[0] = e;
            obj[1] = null;
            logger.warning("Exception, continue",
                                        "NICopyServicesEventService", "constructor", obj);
        }

        // The thread holds this instance and reaches the queue, connection and event server
        // through it.
        csEventService = new NIEventServiceThread(this);

        ((LoggerInterface) logger).trace("Event Service thread started");
        // Started last, so csServerConnection and eventQueue are already assigned when the run
        // loop first reads them.
        csEventService.start();
    }

    // +----------------------------------------------------------------------------+
    /**
     * Returns the connection status of the event service.
     *
     * @return  True if Server is connected to the Copy services, false 
     *          otherwise.
     *
     */
    public boolean isAvailable()
    {
        ((LoggerInterface) logger).enter("NICopyServicesEventService", "isAvailable() start.");
        // Reports the connection's live state; it does not look at whether the worker thread is
        // still running.
        return csServerConnection.isConnected();
    }

    // +----------------------------------------------------------------------------+
    /**
     * Stops the ESS event service thread.
     *
     */
    public void shutdown()
    {
        ((LoggerInterface) logger).enter("NICopyServicesEventService", "shutdown() start.");

        try
        {
            // The thread is only told to stop while its run flag is set. A null thread reference
            // raises the NullPointerException caught below, and it is logged rather than
            // propagated.
            if (this.csEventService.isThreadRunning() )
                csEventService.shutdown();
        }
        catch (NullPointerException npe)
        {
            obj[0] = npe;
            obj[1] = null;
            logger.warning("NullPointerException, continue",
                                        "NICopyServicesEventService", "shutdown", obj);
        }
    }

    // +----------------------------------------------------------------------------+
    /**
     * Inner Class representing a threaded implementation of the ESS Event Service.
     *
     */
    private static class NIEventServiceThread extends Thread
    {

        /**
         * Set true when run starts and false by shutdown(); the loop tests it once per event, so
         * the event being handled finishes before the thread exits.
         */
        private boolean                     threadRunning;  ///< flag indicating whether the thread is running or not
        /**
         * Event id parsed from index 6 of the current event; also used in the debug trace after
         * each event.
         */
        private int                         eventType;      ///< received event type.
        /**
         * The raw event most recently dequeued. The disburse methods read it through
         * reconstructData instead of taking it as a parameter.
         */
        private String[]                    eventData;      ///< received event data.
        /**
         * Label of the NI event chosen for the current event, written by each branch and printed
         * in the per-event debug trace.
         */
        private String                      essniEventType; ///< ESSNI event type thrown for the received event.
        private wbCsEventTransporter        volumeRelationship;
        /**
         * Scratch fields written by getRelationship and read back right away to build the resource
         * pair, so one call's values replace the last.
         */
        private NIVolumeID                  sourceVolID;
        private NIVolumeID                  targetVolID;

        /**
         * Back-reference giving the thread access to the outer queue, connection, event server and
         * shared log array.
         */
        private final NICopyServicesEventService   service;

        private NIEventServiceThread(NICopyServicesEventService service)
        {
            // A fixed thread name makes this worker easy to spot in thread dumps.
            super("NIEventServiceThread");
            this.service = service;
        }

        // +------------------------------------------------------------------------+
        /**
         * Thread's run loop.
         */
        public void run()
        {
            Object[]             obj             = null;
            Object[]             obj1            = null;
            // The label starts as "no type" and keeps the previous event's value until a branch
            // overwrites it.
            essniEventType                       = "no type";

    
            ((LoggerInterface) logger).enter("NIEventServiceThread", "run() start.");


            int    index=0;

            // The flag is set inside run, not in the constructor, so isThreadRunning reports false
            // until the thread has actually begun.
            threadRunning =  true;

            // Each pass handles one event. Exceptions are caught inside the loop, so one bad event
            // does not end the thread.
            while(threadRunning)
            {
                try
                {
                    // Take the next event from the queue
                    eventData = service.eventQueue.dequeue();
    
                    // The id is the sixth-indexed string of the event. For example, eventData[6] =
                    // "10" routes to the PPRC establish path. A non-numeric or too-short array
                    // throws and is handled by the generic catch below, which sends an event-lost
                    // event.
                    eventType = Integer.parseInt(eventData[COPY_SERVICES_EVENT_ID_LOCATION]);
    
                    switch (eventType)
                    {
                        // Session member state changes
                        case 0   :
                        case 32  :
                        case 64  :
                        case 128 :
                            // The four ids 0, 32, 64 and 128 share one decoder, which picks the
                            // session-member event class from the id.
                            this.disburseSessionMemberEvent(eventType);
                            break;

                        // Shutdown received from the Copy Services server: report the loss and reconnect.
                        case 6 :
                            // Pending events are dropped with clear(), which is why an event-lost
                            // event is sent before the thread waits for reconnect and takes the
                            // fresh queue.
                            this.essniEventType = "Shutdown from Copy Services Server";
                            service.eventQueue.clear();

                            // Throw an Event Lost
                            service.eventServer.disburseEvent(
                                new NIEventLostEventImpl(new Date(), (short) 1));

                            service.csServerConnection.reconnect(30000);
                            // The old queue belonged to the lost connection, so the new
                            // connection's queue must replace it before the next dequeue.
                            service.eventQueue = (NICopyServicesEventQueue)service.csServerConnection.getStatusQueue();
                            break;

                        // FlashCopy relationship events
                        case 7 :
                        case 8 :
                        case 9 :
                            // Ids 7 to 9 share one decoder with PPRC ids 10 to 12; the second
                            // argument picks which peer-info classes are used to parse the data.
                            this.disburseRelationshipEvent(eventType, FLC_RELATIONSHIP);
                            break;

                        // PPRC relationship events
                        case 10 :
                        case 11 :
                        case 12 :
                            this.disburseRelationshipEvent(eventType, PPRC_RELATIONSHIP);
                            break;
    
                        // Physical PPRC path established or removed
                        case 13 :
                        case 14 :
                            essniEventType = "NIPhysicalPPRCPathEventImpl";
                            // Path events carry only a timestamp; nothing from eventData is passed
                            // on.
                            service.eventServer.disburseEvent(new NIPPRCPhysicalPathEventImpl(new Date()));
    
                            break;
    
                        // Logical PPRC path established or removed
                        case 15 :
                        case 16 :
                            essniEventType = "NILogicalPPRCPathEventImpl";
                            // Call the events handler here
                            service.eventServer.disburseEvent(new NIPPRCLogicalPathEventImpl(new Date()));
    
                            break;
    
                        // Configuration changes
                        case 17 :
                        case 18 :
                        case 19 :
                        case 20 :
                        case 21 :
                            // The five configuration ids all produce the same timestamp-only
                            // event.
                            essniEventType = "NIConfigurationEventImpl";
                            // Call the events handler here
                            service.eventServer.disburseEvent(new NIConfigurationEventImpl(new Date()));
    
                            break;
    
                        // Shutdown queued by shutdown() on the ESSNI side
                        case 22 :
                            // Only reached after shutdown() has cleared threadRunning, so clearing
                            // the queue drops remaining events and the loop ends after this pass.
                            this.essniEventType = "Shutdown from ESSNI side.";
                            service.eventQueue.clear();
                            break;

                        // Asynchronous PPRC status events
                        case 33 :
                        case 34 :
                        case 35 :
                            // Ids 33 to 35 are decoded into a session ID and ESS ID by
                            // disburseAsyncEvent.
                            this.disburseAsyncEvent(eventType);
                            break;

                        // Events were lost by the Copy Services server
                        case 256 :
                            // The label becomes the numeric id as text, for example "256", rather
                            // than an event class name.
                            this.essniEventType = new StringBuffer().append("").append(this.eventType).toString();
                            // Events still queued are discarded, and one event-lost event stands
                            // for them.
                            service.eventQueue.clear();

                            // Throw an Event Lost
                            service.eventServer.disburseEvent(
                                new NIEventLostEventImpl(new Date(), (short) 5));

                            ((LoggerInterface) logger).error("NIEventServiceThread: Received Event Lost from CS Server");
                            break;
    
                        default:
                            // Any id not listed above, including ids that parse but are not
                            // handled, becomes a timestamp-only unknown event rather than being
                            // dropped silently.
                            this.essniEventType = "NIUnknownEventImpl";
                            // package up and send the event here
                            service.eventServer.disburseEvent(new NIUnknownEventImpl(new Date()));
                            break;
    
                    } // end switch(eventType)
                    //Trace
                    ((LoggerInterface) logger).debug_general(new StringBuffer().append("NIEventServiceThread:: CS event:").append(eventType).append(" ESSNI event = ").append(this.essniEventType).toString());
                } // end  try
                catch (SystemException se)
                {
                    // A CORBA failure while dequeuing or dispatching is reported as lost events
                    // with code 1, the same code used for a server shutdown, before reconnecting.
                    service.obj[0] = se;
                    service.obj[1] = null;
                    logger.warning("CORBA SystemException, reconnect to CS Server",
                        "NIEventServiceThread", "run()", service.obj);
                    service.eventServer.disburseEvent(
                        new NIEventLostEventImpl(new Date(), (short) 1));
                    
                    service.csServerConnection.reconnect(30000);
                    // Replaces the queue so the next pass reads from the reconnected server.
                    service.eventQueue = (NICopyServicesEventQueue)service.csServerConnection.getStatusQueue();
                }
                
                
                catch (Exception e)
                {
                    // Other exceptions, such as a bad id string or a null queue, send an
                    // event-lost event with code 5 and the loop goes on.
                    service.obj[0] = e;
                    service.obj[1] = null;
                    logger.warning("Exception, send Event Lost, continue",
                        "NIEventServiceThread", "run()", service.obj);
                    service.eventServer.disburseEvent(
                        new NIEventLostEventImpl(new Date(), (short) 5));

                    // No status queue yet: reconnect and take the queue before trying again.
                    if (service.eventQueue == null)
                    {
                        // A null queue makes every dequeue throw, so the reconnect here is what
                        // lets the loop recover when the constructor never got a queue.
                        service.csServerConnection.reconnect(30000);
                        service.eventQueue = (NICopyServicesEventQueue)service.csServerConnection.getStatusQueue();
                    }
                }
            }

        }

        /**
         * returns the current thread's running state
         *
         * @return  True if the thread is running, false otherwise.
         */
        private boolean isThreadRunning()
        {
            ((LoggerInterface) logger).enter("NIEventServiceThread", "isThreadRunning() start.");
            // Reads the same flag the run loop tests; the outer shutdown() uses it to skip
            // stopping a thread that is not running.
            return threadRunning;
        }

        // +------------------------------------------------------------------------+
        /**
         * shuts down the current thread
         *
         */
        private void shutdown()
        {
            ((LoggerInterface) logger).enter("NIEventServiceThread", "shutdown() start.");

            // Cleared before queuing the wake-up event, so when run handles id 22 the loop
            // condition is already false.
            threadRunning = false;

            // Wake the run loop by queueing the ESSNI shutdown event.
            try
            {
                // If no queue was ever obtained, eventQueue is null and the NullPointerException
                // below is logged; the run flag is already cleared either way.
                service.eventQueue.enqueue( 22, null);
               
            }
            catch (NullPointerException npe)
            {
                service.obj[0] = npe;
                service.obj[1] = null;
                 logger.warning("NullPointerException",
                                            "NIEventServiceThread", "shutdown()", service.obj);
            }
        }


        // +------------------------------------------------------------------------+
        /**
         * Handles a FlashCopy or PPRC relationship event from Copy Services.
         *
         * @param eventType ESS event type
         * @param peerKind type of source and target volumes FlashCopy or PPRC
         */
        private void disburseRelationshipEvent(int    eventType,
                                               int    peerKind)
        {
            // The local relationship hides the field of the same name; only this local is passed
            // to the events built below.
            NIRelationshipImpl              volumeRelationship = null;
            // Empty peer-info pairs of both kinds are made up front, but only the pair matching
            // peerKind is placed in the transporter for reconstructData to fill.
            wbCsFLCVolumePeerInfo           fcInfo1       = new wbCsFLCVolumePeerInfo();
            wbCsFLCVolumePeerInfo           fcInfo2       = new wbCsFLCVolumePeerInfo();
            wbCsPPRCVolumePeerInfo          pprcInfo1     = new wbCsPPRCVolumePeerInfo();
            wbCsPPRCVolumePeerInfo          pprcInfo2     = new wbCsPPRCVolumePeerInfo();
            wbCsEventTransporter            ccData        = null;

            ((LoggerInterface) logger).enter("NIEventServiceThread",new StringBuffer().append("disburseFLCRelationshipEvent() start.Event type = ").append(eventType).toString());

            if (peerKind == FLC_RELATIONSHIP) 
            {
                // The two FlashCopy peer-info objects act as old and new slots that
                // getRelationship later reads through getOldPeerInfo and getNewPeerInfo.
                ccData = new wbCsEventTransporter(fcInfo1, fcInfo2, null, null, 0);
            }
            else if (peerKind == PPRC_RELATIONSHIP) 
            {
                ccData = new wbCsEventTransporter(pprcInfo1, pprcInfo2, null, null, 0);
            }
            else
                ccData = null;


            // ccData is null only for a peerKind other than FlashCopy or PPRC, which ends in the
            // event-lost branch at the bottom.
            if( null != ccData)
            {
                // reconstructData parses eventData into the transporter; a false return means the
                // packet could not be decoded and an event-lost event is sent instead.
                if( ccData.reconstructData(this.eventData) )
                {
                    switch (eventType )
                    {
                        // Case of flash copy relationship established
                        case 7 :
                            // An establish event has only an after-state, so only the new peer
                            // info is used.
                            volumeRelationship = this.getRelationship(ccData, FLC_RELATIONSHIP, NEW_RELATIONSHIP);
                            service.eventServer.disburseEvent(
                                new NIFlashCopyEstablishEventImpl(new Date(), volumeRelationship));
                            essniEventType = "NIFlashCopyEstablishEventImpl";
    
                            break;
                        
                        // Case of flash copy relationship withdrawn
                        case 8 :
                            // A withdraw has only a before-state, so the old peer info describes
                            // the relationship being removed.
                            volumeRelationship = this.getRelationship(ccData, FLC_RELATIONSHIP, OLD_RELATIONSHIP);
                            service.eventServer.disburseEvent(
                                new NIFlashCopyWithdrawEventImpl(
                                new Date(), volumeRelationship));
                            essniEventType = "NIFlashCopyWithdrawEventImpl";
                            break;

                        // Case of flash copy relationship status change.
                        case 9 :
                            // the old relationship from the old peer info,
                            // the new relationship from the new peer info.
                            
                            volumeRelationship = this.getRelationship(ccData, FLC_RELATIONSHIP, OLD_RELATIONSHIP);
                            // A status change sends both states: the old peer info as the first
                            // relationship and the new peer info as the second.
                            NIRelationshipImpl volumeRelationship1 = this.getRelationship(ccData, FLC_RELATIONSHIP, NEW_RELATIONSHIP);

                            service.eventServer.disburseEvent(
                                new NIFlashCopyStatusEventImpl(new Date(),
                                volumeRelationship, volumeRelationship1));
                            essniEventType = "NIFlashCopyStatusEventImpl";
                            break;


                        // Case of PPRC relationship established
                        case 10 :
                            // PPRC establish uses the new peer side, matching the FlashCopy
                            // establish case.
                            volumeRelationship = this.getRelationship(ccData, PPRC_RELATIONSHIP, NEW_RELATIONSHIP);
                            service.eventServer.disburseEvent(
                                new NIPPRCEstablishEventImpl(new Date(), volumeRelationship));
                            essniEventType = "NIPPRCEstablishEventImpl";
    
                            break;
                        
                        // Case of PPRC relationship terminated
                        case 11 :
                            // Terminate uses the old peer side, matching the FlashCopy withdraw
                            // case.
                            volumeRelationship = this.getRelationship(ccData, PPRC_RELATIONSHIP, OLD_RELATIONSHIP);
                            service.eventServer.disburseEvent(
                                new NIPPRCTerminateEventImpl(
                                new Date(), volumeRelationship));
                            essniEventType = "NIPPRCTerminateEventImpl";
                            break;

                        // Case of PPRC relationship status change.
                        case 12 :
                            // the old relationship from the old peer info,
                            // the new relationship from the new peer info.
                            
                            volumeRelationship = this.getRelationship(ccData, PPRC_RELATIONSHIP, OLD_RELATIONSHIP);
                            // Status change pairs old and new PPRC relationships in the same order
                            // as the FlashCopy case.
                            NIRelationshipImpl volumeRelationship2 = this.getRelationship(ccData, PPRC_RELATIONSHIP, NEW_RELATIONSHIP);

                            service.eventServer.disburseEvent(
                                new NIPPRCStatusEventImpl(new Date(),
                                volumeRelationship, volumeRelationship2));
                            essniEventType = "NIPPRCStatusEventImpl";
                            break;
    

                        // run only routes ids 7 to 12 here, so this branch sends event lost for
                        // any other id that reaches the method.
                        default:
                            ((LoggerInterface) logger).error(new StringBuffer().append("NIEventServiceThread: disburseFLCRelationshipEvent,Event type not valid = ").append(eventType).toString());
                            // Throw an Event Lost
                            service.eventServer.disburseEvent(
                                new NIEventLostEventImpl(new Date(), (short) 5));
                            break;
                    }
                }
                else
                {
                    // Throw an Event Lost as the data packet contained unknown info.
                    service.eventServer.disburseEvent(
                        new NIEventLostEventImpl(new Date(), (short) 5));
                }
    
            }

            else
            {
                // Throw an Event Lost as the relationship kind is unknown.
                service.eventServer.disburseEvent(
                    new NIEventLostEventImpl(new Date(), (short) 5));
            }

        } // end of disburseRelationshipEvent()


        // +------------------------------------------------------------------------+
        /**
         * Handles an asynchronous PPRC status event.
         *         
         */
        private void disburseAsyncEvent(int eventType)
        {
            // Session values start at -1 and are replaced by the parsed session ID bytes when
            // parsing succeeds.
            int    sessionNumber         = -1;
            int    sessionGroup          = -1;
            // Stays 0 unless one of the three status events is sent; the check at the end turns
            // every other outcome into an event-lost event.
            int    complete              = 0;

            // The three-argument transporter carries no peer info; this path reads the generic
            // data vector instead.
            wbCsEventTransporter ccData = new wbCsEventTransporter(null, null, null);

            if (ccData.reconstructData(this.eventData))
            {
                Vector  aVec    = ccData.getData();
                
                // A null vector leaves complete at 0, so the final check reports the event as
                // lost.
                if (null != aVec)
                {
                    // Get data from the vector           
                    String dataString1 = (String) aVec.elementAt(0); // session id
                    // Index 0 holds the session number text and index 1 the ESS serial number.
                    String dataString2 = (String) aVec.elementAt(1); // ESSSerialNumber
                
                    NISessionID  sessionID = null; 
                    
                    try
                    { 
                        // A non-numeric session string throws here and takes the catch that
                        // reports event lost and returns.
                        sessionNumber = Integer.parseInt(dataString1);

                        // Convert from integer to 2 bytes
                        sessionGroup  = (sessionNumber & 0xff00) >> 8;
                        // The number is split into a high byte (group) and a low byte. For
                        // example, 515 gives (515 & 0xff00) >> 8 = 2 for the group and 515 & 0xff
                        // = 3 for the number.
                        sessionNumber = sessionNumber & 0xff; 

                        // Create the session identifier
                        sessionID     = new NISessionID(sessionGroup, sessionNumber);
                    }
                    catch (Exception e)
                    {
                        // Thrown an Error 
                        service.eventServer.disburseEvent(
                            new NIEventLostEventImpl(new Date(), (short) 5));
                        // Returning here skips the final complete check, so only one event-lost
                        // event is sent for this failure.
                        return;
                    }

                    // Create the 2105 ESS identifier
                    NIESSID essID = new NIESSID(NICopyServicesEventService.ESS_TYPE_2105,
                                                "800", "Unknown",
                                                dataString2,
                                                0); 

                    // Only the three ids routed from run match; each branch sets complete so no
                    // event-lost event follows.
                    if( eventType == 33 )
                    {
                       complete = 1;
                       // Thrown a Failed Event
                       service.eventServer.disburseEvent(
                           new NIAsyncPPRCStatusFailedEventImpl(
                               new Date(),
                               sessionID,
                               essID));
                    }    
                    else if( eventType == 34 )
                    {
                        complete = 1;
                        service.eventServer.disburseEvent(
                           new NIAsyncPPRCStatusFatalEventImpl(
                               new Date(),
                               sessionID,
                               essID));
                    }
                    else if ( eventType == 35 )
                    {
                       complete = 1;
                       service.eventServer.disburseEvent(
                           new NIAsyncPPRCStatusSuccessEventImpl(
                               new Date(),
                               sessionID,
                               essID));
                    }
                }
            }
                
            // Reached with complete still 0 when reconstructData fails, the vector is null or the
            // id is not 33 to 35.
            if( 0 == complete )
            {
                // Throw an Event Lost as the data packet contained unknown info.
                service.eventServer.disburseEvent(
                    new NIEventLostEventImpl(new Date(), (short) 5));
            }
            
        } // end of disburseAsyncEvent(int eventType)


        // +------------------------------------------------------------------------+
        /**
         * Handles a session member state change event.
         *         
         */
        private void disburseSessionMemberEvent(int eventType)
        {
            // Each value stays -1 if its parse is not reached or fails.
            int    lssNumber             = -1;
            int    ssid                  = -1;
            int    volNumber             = -1;
            int    sessionNumber         = -1;

            wbCsEventTransporter ccData = new wbCsEventTransporter(null, null, null);
            
            // When reconstructData fails this method sends nothing, unlike the async path, which
            // sends event lost.
            if (ccData.reconstructData(this.eventData))
            {
                Vector  aVec    = ccData.getData();

                // Get data from the vector
                String dataString1 = (String) aVec.elementAt(0); // ESSSerialNumber
                // The vector is read as 0 serial, 1 LSS, 2 volume, 3 session and 4 SSID, and the
                // parse order below follows LSS, SSID, volume, session.
                String dataString2 = (String) aVec.elementAt(1); // lssNumber
                String dataString5 = (String) aVec.elementAt(4); // ssid
                String dataString3 = (String) aVec.elementAt(2); // volNumber
                String dataString4 = (String) aVec.elementAt(3); // session_id

                try
                { 
                    // Parsing stops at the first failure, so values before it keep their parsed
                    // numbers and later ones stay -1. For example, a bad SSID string leaves ssid,
                    // volNumber and sessionNumber all at -1 while lssNumber is set.
                    lssNumber     = Integer.parseInt(dataString2);
                    ssid          = Integer.parseInt(dataString5);
                    volNumber     = Integer.parseInt(dataString3);
                    sessionNumber = Integer.parseInt(dataString4);
                }
                catch (Exception e)
                {
                    // Values that fail to parse keep their default of -1.
                }

                NISessionID  sessionID = null; 
                
                try
                {
                    // Convert from integer to 2 bytes and create the session identifier
                    sessionID     = new NISessionID((sessionNumber & 0xff00) >> 8, sessionNumber & 0xff);
                }
                catch (Exception e)
                {
                    // Thrown an Error 
                    service.eventServer.disburseEvent(
                        new NIEventLostEventImpl(new Date(), (short) 5));
                    // Only an exception from building the session ID sends event lost; failed
                    // number parsing alone does not.
                    return;
                }
                
                // The serial from vector index 0 is combined with the fixed machine type to
                // identify the ESS.
                NIESSID      essID    = new NIESSID(NICopyServicesEventService.ESS_TYPE_2105,
                                                    "800",
                                                    "Unknown",
                                                     dataString1,
                                                     0);

                // LSS and volume IDs are nested: the LSS sits under the ESS ID, and the volume
                // under the LSS ID.
                NILSSID      lssID    = new NILSSID(essID,         lssNumber, ssid);
                NIVolumeID   volID    = new NIVolumeID(lssID,      volNumber);

                // run routes only ids 0, 32, 64 and 128 here, so one of these four branches
                // handles each decoded event.
                if(eventType == 64)
                {
                    service.eventServer.disburseEvent(
                        new NISessionMemberRemovePendingEventImpl(
                            new Date(),
                            volID,
                            sessionID));
                }
                else if( eventType == 0 )
                {
                    service.eventServer.disburseEvent(
                        new NISessionMemberActiveEventImpl(
                            new Date(),
                            volID,
                            sessionID));
                }
                else if( eventType == 32 )
                {
                    service.eventServer.disburseEvent(
                        new NISessionMemberJoinPendingEventImpl(
                            new Date(),
                            volID,
                            sessionID));
                }
                else if( eventType == 128 )
                {
                    service.eventServer.disburseEvent(
                        new NISessionMemberRemovedEventImpl(
                            new Date(),
                            volID,
                            sessionID));
                }
            }
            
        } // end of disburseSessionMemberEvent(int eventType)


        // +------------------------------------------------------------------------+
        /**
         * Create a NIRelationshipImpl object.
         *
         * @param ccData            the wbCc Relationship data
         * @param relationshipType  relationshipType FlashCopy or PPRC 
         * @param peerSide          New or Old source or target
         */
        private NIRelationshipImpl getRelationship(wbCsEventTransporter ccData,
                                                   short                relationshipType,
                                                   short                peerSide)
        {
            // Stays null, and is returned as null, when peerSide is neither old nor new or when no
            // attributes can be built.
            NIRelationshipImpl    relationship   = null;
            wbCsVolumePeerInfo    volInfo        = null;
            NIAttributeImpl       relAttributes  = null;

            // The transporter goes into the shared log array for the enter trace, overwriting
            // whatever the last log call stored there.
            service.obj[0] = ccData;
            service.obj[1] = null;

            ((LoggerInterface) logger).enter("NIEventServiceThread start", "getRelationship()", service.obj);

            // The cast follows relationshipType, so the transporter's peer info must be of the
            // kind the caller built it with in disburseRelationshipEvent.
            if (peerSide == OLD_RELATIONSHIP) 
            {
                if(relationshipType == FLC_RELATIONSHIP)
                    volInfo = (wbCsFLCVolumePeerInfo) ccData.getOldPeerInfo();
                else
                    volInfo = (wbCsPPRCVolumePeerInfo) ccData.getOldPeerInfo();
            }
            else if (peerSide == NEW_RELATIONSHIP) 
            {
                if(relationshipType == FLC_RELATIONSHIP)
                    volInfo = (wbCsFLCVolumePeerInfo) ccData.getNewPeerInfo();
                else
                    volInfo = (wbCsPPRCVolumePeerInfo) ccData.getNewPeerInfo();
            }

            // Check if we were set to the OLD_RELATIONSHIP or NEW_RELATIONSHIP. If not
            // we need to return a null
            if ( null != volInfo)
            {
                //Collect attributes
                if( volInfo.isSource() )
                {
                    // When the peer info is the source, the source volume comes from the peer
                    // info's serial, LSS, SSID and volume number with fixed model and plant
                    // strings, and the target comes from the transporter's own identity fields.
                    NIESSID   sourceESSID = new NIESSID(
                                            NICopyServicesEventService.ESS_TYPE_2105,
                                            "Peer Model",
                                            "Peer Mach Plant",
                                            volInfo.getESSSerialNumber(),
                                            1);
                    NILSSID   sourceLSSID = new NILSSID(
                                            sourceESSID,
                                            volInfo.getLSSNumber(),
                                            volInfo.getSSID());

                    // Stored in a field rather than a local because both branches fill sourceVolID
                    // and targetVolID before the shared resource-pair line after the if.
                    this.sourceVolID   = new NIVolumeID(
                                            sourceLSSID, volInfo.getVolumeNumber());

                    // Now create the target from the wbCsEventTransporter
                    NIESSID   targetESSID = new NIESSID(
                                            ccData.getMachType(),
                                            ccData.getModel(),
                                            ccData.getMfgPlant(),
                                            ccData.getEssID(),
                                            ccData.getWwnn());
                    NILSSID   targetLSSID = new NILSSID(
                                            targetESSID,
                                            ccData.getLssNumber(),
                                            ccData.getSSID());

                    // The transporter's volume number completes the target in this branch.
                    this.targetVolID   = new NIVolumeID(
                                            targetLSSID, ccData.getVolNumber());
                }
                else
                {
                    // Start with the wbCsEventTransporter
                    NIESSID   targetESSID = new NIESSID(
                                            ccData.getMachType(),
                                            ccData.getModel(),
                                            ccData.getMfgPlant(),
                                            ccData.getEssID(),
                                            ccData.getWwnn());
                    NILSSID   targetLSSID = new NILSSID(
                                            targetESSID,
                                            ccData.getLssNumber(),
                                            ccData.getSSID());

                    // Despite the local name targetLSSID, this ID is stored as the source volume
                    // in this branch.
                    this.sourceVolID   = new NIVolumeID(
                                            targetLSSID, ccData.getVolNumber());

                    // And finish off the other peer
                    NIESSID   sourceESSID = new NIESSID(
                                            NICopyServicesEventService.ESS_TYPE_2105,
                                            "Peer Model",
                                            "Peer Mach Plant",
                                            volInfo.getESSSerialNumber(),
                                            1);
                    NILSSID   sourceLSSID = new NILSSID(
                                            sourceESSID,
                                            volInfo.getLSSNumber(),
                                            volInfo.getSSID());

                    // The peer info's volume becomes the target here, the mirror of the source
                    // branch above.
                    this.targetVolID   = new NIVolumeID(
                                            sourceLSSID, volInfo.getVolumeNumber());
                }


                // Get the attributes
                NIResourceIDPair    resourcePair = new NIResourceIDPair(sourceVolID, targetVolID);

                // getAttributes returns null for a relationship type other than FlashCopy or PPRC,
                // and then no relationship object is created.
                if ((relAttributes = getAttributes(volInfo,
                                                   relationshipType,
                                                   volInfo.isSource(),
                                                   ccData.isThisVolumeCascaded())) != null)
                {
                    // The resource pair always lists source first and target second, whichever
                    // side the peer info described.
                    relationship = new NIRelationshipImpl(resourcePair, relAttributes);
                }
            } // end if
            return relationship;
        } // end getRelationship()


        // +------------------------------------------------------------------------+
        /**
         * Extract attributes from the wbCsVolumePeerInfo object
         *
         * @param info              the wbCsVolumePeerInfo 
         * @param relationshipType  relationshipType FlashCopy or PPRC 
         * @param isSource          boolean flag to indicate source or target 
         * @param isCascaded        boolean flag to indicate whether the volume is cascaded 
         */
        private NIAttributeImpl getAttributes(wbCsVolumePeerInfo info,
                                              short              relationshipType,
                                              boolean            isSource,
                                              boolean            isCascaded)
        {
            // Remains null when relationshipType is neither FlashCopy nor PPRC.
            NIAttributeImpl         attribute         = null;
            int    cascadedValue;
            int    suspendReason;
            int                                 reserved=0;

            if(relationshipType == FLC_RELATIONSHIP)
            {
                // Every FlashCopy attribute is read from the peer info after casting it to the
                // FlashCopy class; the out-of-sync track count is narrowed to int.
                attribute = new NIFlashCopyAttributeImpl(
                                                 ((wbCsFLCVolumePeerInfo) info).isPersistant(),
                                                 ((wbCsFLCVolumePeerInfo) info).isChangeRecordingEnabled(),
                                                 ((wbCsFLCVolumePeerInfo) info).isEstablishWithBackground(),
                                                 ((wbCsFLCVolumePeerInfo) info).isBackgroundCopyInProgress(),
                                                 ((wbCsFLCVolumePeerInfo) info).isTargetWriteInhibited(),
                                                 info.getCreationDate(),
                                                 info.getWhenSyncedDate(),
                                                 ((wbCsFLCVolumePeerInfo) info).isAttributesValid(),
                                                 ((wbCsFLCVolumePeerInfo) info).isRevertible(),
                                                 ((wbCsFLCVolumePeerInfo) info).isSrcWriteInhibited(),
                                                 ((wbCsFLCVolumePeerInfo) info).getFCSequenceNumber(),
                                                 (int) ((wbCsFLCVolumePeerInfo) info).getOutOfSyncTracks());
            }
            else if(relationshipType == PPRC_RELATIONSHIP)
            {
                // The cascade flag from the transporter becomes 1 or 0 and is placed on one side
                // only.
                if (isCascaded)
                    cascadedValue = 1; 
                else
                    cascadedValue = 0;

                reserved = 0;

                // Map the Copy Services suspend reason code to the ESSNI value
                switch (((wbCsPPRCVolumePeerInfo) info).getSuspendReasonCode())
                {
                    // Copy Services codes map to ESSNI values: 0 becomes 12, 1 and 2 both become
                    // 1, 3 to 11 keep their value, and any other code becomes 2.
                    case 0  : suspendReason=12; break;
                    case 1  : suspendReason=1;  break;
                    case 2  : suspendReason=1;  break;
                    case 3  : suspendReason=3;  break;
                    case 4  : suspendReason=4;  break;
                    case 5  : suspendReason=5;  break;
                    case 6  : suspendReason=6;  break;
                    case 7  : suspendReason=7;  break;
                    case 8  : suspendReason=8;  break;
                    case 9  : suspendReason=9;  break;
                    case 10 : suspendReason=10; break;
                    case 11 : suspendReason=11; break;
                    default : suspendReason=2;  break;
                }

                // Side-specific values fill either the source-side or the target-side arguments
                // depending on isSource, and the opposite slot gets false, or 2 for cascade. For
                // example, with isSource true and isCascaded true, the two cascade arguments are 2
                // and then 1.
                attribute = new NIPPRCAttributeImpl(
                                                 ((wbCsPPRCVolumePeerInfo) info).isExtendedDist(),
                                                 ((wbCsPPRCVolumePeerInfo) info).isSynchronous(),
                                                 (! isSource) ? ((wbCsPPRCVolumePeerInfo) info).isFullDuplex()  : false,
                                                 (! isSource) ? ((wbCsPPRCVolumePeerInfo) info).isCopyPending() : false,
                                                 (isSource)   ? ((wbCsPPRCVolumePeerInfo) info).isFullDuplex()  : false,
                                                 (isSource)   ? ((wbCsPPRCVolumePeerInfo) info).isCopyPending() : false,
                                                 (! isSource) ? ((wbCsPPRCVolumePeerInfo) info).isSuspended()   : false,
                                                 (isSource)   ? ((wbCsPPRCVolumePeerInfo) info).isSuspended()   : false,
                                                 ((wbCsPPRCVolumePeerInfo) info).isReadFromSec(),
                                                 (! isSource) ? cascadedValue  : 2,
                                                 (isSource)   ? cascadedValue  : 2,
                                                 ((wbCsPPRCVolumePeerInfo) info).isVolConfigured(),
                                                 suspendReason,
                                                 info.getWhenSyncedDate(),
                                                 false,
                                                 ((wbCsPPRCVolumePeerInfo) info).isPPRCTrustedPrimedForResync(),
                                                 ((wbCsPPRCVolumePeerInfo) info).getFirstPassState(),
                                                 (int) ((wbCsPPRCVolumePeerInfo) info).getOutOfSyncTracks());
            }
            // The FlashCopy or PPRC attribute object, or null for any other type, which makes
            // getRelationship return null.
            return attribute;
        }

    }
}
