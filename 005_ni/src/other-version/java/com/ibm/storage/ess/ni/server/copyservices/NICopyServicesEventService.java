/*
 * Reads Copy Services events from a status queue on a Copy Services server connection, turns each
 * into an ESSNI event object and hands it to the ESSNI event server. The constructor connects,
 * falling back to reconnect, takes the connection's status queue and then starts one background
 * thread. That thread loops: it dequeues a string array, reads the event id at index 5 and
 * dispatches on it. FlashCopy and PPRC relationship ids go through disburseRelationshipEvent,
 * getRelationship and getAttributes to build relationship objects; path, configuration, unknown
 * and lost events are sent with only a timestamp. Both the constructor and the thread replace the
 * queue after a reconnect, and both use the shared obj array for log arguments; shutdown ends the
 * loop by clearing the running flag and enqueuing event 22.
 */
package com.ibm.storage.ess.ni.server.copyservices;

import com.ibm.storage.ess.logging.Logger;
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
import com.ibm.storage.ess.ni.event.NIUnknownEventImpl;
import com.ibm.storage.ess.ni.event.server.NIEventServerImpl;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIAttributeImpl;
import com.ibm.storage.ess.ni.results.NIFlashCopyAttributeImpl;
import com.ibm.storage.ess.ni.results.NIPPRCAttributeImpl;
import com.ibm.storage.ess.ni.results.NIRelationshipImpl;
import com.ibm.storage.ess.ni.server.NIESSNIServer;

import java.net.InetAddress;
import java.util.Date;

import rsCopyServices.wbCsEventTransporter;
import rsCopyServices.wbCsFLCVolumePeerInfo;
import rsCopyServices.wbCsPPRCVolumePeerInfo;
import rsCopyServices.wbCsVolumePeerInfo;

/**
 * This NICopyServicesEventService class is a wrapper for sending ESSNI
 * Events via an ESSNIEventServer.  It runs a separate event service
 * thread within the server.
 *
 * @see NIEventServerImpl
 *
 */
public class NICopyServicesEventService {
    /**
     * Used only in the constructor to reach the event server.
     */
    private NIESSNIServer       essniServer;
    /**
     * Every translated event goes out through disburseEvent on this object, from both the thread
     * loop and disburseRelationshipEvent.
     */
    private NIEventServerImpl   eventServer;
    /**
     * Copy Services server address; read only when the constructor builds the connection.
     */
    private InetAddress         serverIPAddress;
    /**
     * Background thread started at the end of the constructor; shutdown() delegates to it.
     */
    private NIEventServiceThread copyServicesEventService;
    /**
     * The thread reads this through its service reference on every pass, so a queue assigned after
     * a reconnect is used by the next dequeue.
     */
    private NICopyServicesEventQueue eventQueue;
    /**
     * Machine type given to the NIESSID built from peer info in getRelationship.
     */
    private static final String ESS_TYPE_2105 = "2105";

    // Index of the Copy Services event id within the event data.
    private static final short COPY_SERVICES_EVENT_ID_LOCATION = 5;
    private static final short NO_RELATIONSHIP  = 0;
    /**
     * OLD_RELATIONSHIP and NEW_RELATIONSHIP choose whether getRelationship reads the transporter's
     * old or new peer info.
     */
    private static final short OLD_RELATIONSHIP = 1;
    private static final short NEW_RELATIONSHIP = 2;
    /**
     * FLC_RELATIONSHIP and PPRC_RELATIONSHIP choose the peer info class for the transporter and
     * the attribute class built in getAttributes.
     */
    private static final short FLC_RELATIONSHIP = 3;
    private static final short PPRC_RELATIONSHIP= 4;
    /**
     * Stays null until the constructor assigns it; isAvailable and every reconnect path
     * dereference it.
     */
    private NICopyServicesServerConnection csServerConnection = null;
    /**
     * Two-slot argument array for logger calls, reused by the constructor, shutdown and the event
     * thread; for exception logs slot 0 holds the exception and slot 1 is set to null.
     */
    private Object [] obj = new Object[2];


    /**
     * Class logger
     */
    private static final Logger logger =
        NILoggerFactory.getLogger(NICopyServicesEventService.class);

    /**
     * Constructor.
     *
     * @param essniServer ESS NI server that this listener is to be registered on.
     * @param copyServicesIP IP address of the Copy Services ESS-specific Server.
     */
    public NICopyServicesEventService( NIESSNIServer essniServer,
                                       InetAddress copyServicesIP ){
        this.essniServer = essniServer;
        // The cast sits outside the try, so an event server of another class stops the constructor
        // with a ClassCastException before any connection is made.
        eventServer = (NIEventServerImpl) this.essniServer.getEventServer();
        serverIPAddress = copyServicesIP;

        logger.trace("Event Service Logger started");

        // Holds the constructor arguments only for the enter log below; the catch blocks overwrite
        // both slots later.
        obj[0] = essniServer;
        obj[1] = copyServicesIP;
        logger.enter("NICopyServicesEventService created", "constructor", obj);

        try
        {
           // The connection is built and connect() is tried once. If it reports not connected,
           // reconnect(30000) runs before the status queue is read.
           csServerConnection = new NICopyServicesServerConnection(serverIPAddress, true);
           csServerConnection.connect();

           if ( csServerConnection.isConnected() )
           {
               // The status queue is cast to NICopyServicesEventQueue; the thread depends on that
               // class for dequeue, clear and enqueue.
               eventQueue = (NICopyServicesEventQueue)csServerConnection.getStatusQueue();
           }
           else
           {
               logger.trace("Not connected in constructor, reconnect.");
               // Same reconnect argument as every other reconnect in this class.
               csServerConnection.reconnect(30000);
               eventQueue = (NICopyServicesEventQueue)csServerConnection.getStatusQueue();
           }
        }
        catch( org.omg.CORBA.SystemException e)
        {
            // A CORBA SystemException from connecting leads to a reconnect and a fresh queue
            // lookup, not to a failed construction.
            obj[0] = e;
            obj[1] = null;
            logger.warning("ORB Exception, do reconnect.", "NICopyServicesEventService",
                           "constructor", obj);
            csServerConnection.reconnect(30000);
            eventQueue = (NICopyServicesEventQueue)csServerConnection.getStatusQueue();
        }
        catch( Exception e)
        {
            obj[0] = e;
            obj[1] = null;
            // eventQueue may still be null here. The thread then fails on its first dequeue,
            // reports Event Lost and reconnects.
            logger.warning("Exception, continue", "NICopyServicesEventService",
                           "constructor", obj);
        }

        /* start the event service thread */
        copyServicesEventService = new NIEventServiceThread(this);
        // The thread starts only after eventQueue has its value. Thread.start makes every write
        // made before it visible to the new thread.
        logger.trace("Event Service thread started");
        copyServicesEventService.start();
    }

    /**
     * Method to determine if the server connection is still availble.
     */

    public boolean isAvailable( )
    {
        // Reports only the connection state, not whether the event thread is still looping.
        logger.enter("NICopyServicesEventService", "isAvailable() start.");
        return csServerConnection.isConnected();
    }

    /**
     * Method to shutdown this Copy Services event listener.
     */
    public void shutdown(){

        logger.enter("NICopyServicesEventService", "shutdown() start.");
        try
        {
            // Delegates only when the thread's flag says it is running; that flag becomes true
            // only once run() has begun.
            if( copyServicesEventService.isThreadRunning() )
            {
                copyServicesEventService.shutdown();
            }
        }
        catch( NullPointerException e)
        {
            obj[0] = e;
            obj[1] = null;
            logger.warning("NullPointerException, continue", "NICopyServicesEventService",
                           "shutdown", obj);
        }

    }

    /**
     * Thread class which monitors the ESS NI Server exposed
     * event channel for resource-specific of events.
     *
     */
    private static class NIEventServiceThread extends Thread {

        /**
         * Set true at the top of run() and false by shutdown(). The loop tests it once per pass,
         * so it stops only after the current dequeue returns and that event is handled.
         */
        private boolean threadRunning;
        private final NICopyServicesEventService service;
        /**
         * Last dequeued event array, read by disburseRelationshipEvent for reconstructData. It is
         * reset to null before each dequeue so the generic catch can tell a failed dequeue from a
         * failure later in the pass.
         */
        private String [] eventData;
        private int eventType;
        /**
         * Label written to the trace log after each event; disburseRelationshipEvent sets it as
         * well.
         */
        private String essniEventType;
        private wbCsEventTransporter volumeRelationship;
        /**
         * sourceVolID and targetVolID are written by getRelationship and combined into the
         * NIResourceIDPair there.
         */
        private NIVolumeID sourceVolID;
        private NIVolumeID targetVolID;

        /**
         * Constructor.
         *
         * @param service The NICopyServicesEventService that created this NIEventServiceThread.
         */
        private NIEventServiceThread(final NICopyServicesEventService service)
        {
            // Fixed thread name, so the thread is easy to spot in thread dumps.
            super("NIEventServiceThread");
            this.service = service;
        }

        public void run(){

           essniEventType = "no type";
           logger.enter("NIEventServiceThread", "run() start.");
           threadRunning = true;

           while( threadRunning ){
              try {
                 eventData = null;
                 // If eventQueue is null this throws a NullPointerException; the generic catch
                 // then sees eventData still null and reconnects.
                 eventData = service.eventQueue.dequeue();
                 // An array with fewer than six entries, or a non-numeric id, throws here. Because
                 // eventData is already set, the generic catch sends Event Lost without
                 // reconnecting.
                 eventType =
                     Integer.parseInt( eventData[ COPY_SERVICES_EVENT_ID_LOCATION ] );

                 // Ids 7 to 9 are FlashCopy and 10 to 12 are PPRC relationship events. They pass
                 // eventType on, and disburseRelationshipEvent switches on it again to choose the
                 // event class.
                 switch ( eventType ) {
                 case 7: // FlashCopy establish
                    disburseRelationshipEvent(eventType, FLC_RELATIONSHIP );
                    break;
                 case 9: // FlashCopy status
                    disburseRelationshipEvent(eventType, FLC_RELATIONSHIP );
                    break;
                 case 8: // FlashCopy withdraw
                    disburseRelationshipEvent(eventType, FLC_RELATIONSHIP );
                    break;
                 case 10: // PPRC establish
                    disburseRelationshipEvent(eventType, PPRC_RELATIONSHIP );
                    break;
                 case 12: // PPRC status
                    disburseRelationshipEvent(eventType, PPRC_RELATIONSHIP );
                    break;
                 case 11: // PPRC terminate
                    disburseRelationshipEvent(eventType, PPRC_RELATIONSHIP );
                    break;
                 case 13:
                 case 14:
                     // Ids 13 and 14 both yield a physical path event that carries only the
                     // current time and nothing from the event array.
                     essniEventType = "NIPhysicalPPRCPathEventImpl";
                     service.eventServer.disburseEvent( new NIPPRCPhysicalPathEventImpl(new Date()) );
                     break;
                 case 15:
                 case 16:
                     // Ids 15 and 16 both yield a logical path event with only a timestamp.
                     essniEventType = "NILogicalPPRCPathEventImpl";
                     service.eventServer.disburseEvent( new NIPPRCLogicalPathEventImpl(new Date()) );
                     break;
                 case 17:
                 case 18:
                 case 19:
                 case 20:
                 case 21:
                     // Ids 17 through 21 all map to one configuration event with only a timestamp.
                     essniEventType = "NIConfigurationEventImpl";
                     service.eventServer.disburseEvent( new NIConfigurationEventImpl(new Date()) );
                     break;
                 case 6:
                     /* The Copy Services Server announced a shutdown: throw out
                        pending events, report the lost events to the ESSNI
                        server and reconnect. */

                    essniEventType = "Shutdown from Copy Services Server";
                    // Pending events are dropped before the reconnect, and the Event Lost event
                    // with code 1 tells listeners they are gone.
                    service.eventQueue.clear();
                    service.eventServer.disburseEvent( new NIEventLostEventImpl(new Date(),(short) 1) );
                    // Now reconnect
                    service.csServerConnection.reconnect(30000);
                    // The new connection's queue replaces the old one, so the next loop pass
                    // dequeues from it.
                    service.eventQueue = (NICopyServicesEventQueue)service.csServerConnection.getStatusQueue();
                     break;
                 case 256:
                     // Advise the ESSNI server that we have detected a
                     // problem on the Copy Services Server, then we will
                     // clear the queue.
                     essniEventType = new StringBuffer().append("").append(eventType).toString();
                     // Unlike id 6, this path clears the queue and sends Event Lost with code 5,
                     // but keeps the current connection.
                     service.eventQueue.clear();
                     service.eventServer.disburseEvent( new NIEventLostEventImpl(new Date(),(short) 5) );
                     logger.error( "NIEventServiceThread: Received Event Lost from CS Server");
                     break;
                 case 22:
                     // Id 22 is what shutdown() enqueues. Remaining events are discarded and
                     // nothing is sent; the loop then sees threadRunning false and exits.
                     essniEventType = "Shutdown from ESSNI side.";
                     service.eventQueue.clear();
                     break;
                 default:
                     // Every id not listed above, for example 0 to 5 or 23, becomes an
                     // NIUnknownEventImpl.
                     essniEventType = "NIUnknownEventImpl";
                     service.eventServer.disburseEvent( new NIUnknownEventImpl(new Date()) );
                     break;
                 }
                 // Runs only when the switch finishes without an exception.
                 logger.trace("NIEventServiceThread:: CS event:" + eventType +" ESSNI event = " + essniEventType);
              }
              catch( org.omg.CORBA.SystemException e)
              {
                  // A CORBA SystemException always sends Event Lost with code 1, then reconnects
                  // and replaces the queue, even if an event was already dequeued.
                  service.obj[0] = e;
                  service.obj[1] = null;
                  logger.warning("CORBA SystemException, reconnect to CS Server", "NIEventServiceThread",
                                 "run()", service.obj);
                  // Advise ESSNI Server that we think there's a problem
                  service.eventServer.disburseEvent( new NIEventLostEventImpl(new Date(),(short) 1) );
                  service.csServerConnection.reconnect(30000);
                  service.eventQueue = (NICopyServicesEventQueue)service.csServerConnection.getStatusQueue();
              }
              catch( Exception e)
              {
                  // Advise ESSNI Server that we have detected a problem
                  service.obj[0] = e;
                  // Slot 1 is cleared so a leftover argument from an earlier log call is not
                  // logged with this exception.
                  service.obj[1] = null;
                  logger.warning("Exception, send Event Lost, continue", "NIEventServiceThread",
                                 "run()", service.obj);
                  // The loop keeps going after any other exception. A missing queue or a failed
                  // dequeue leads to a reconnect before the next attempt.
                  service.eventServer.disburseEvent( new NIEventLostEventImpl(new Date(),(short) 5) );
                  // A null eventData means the dequeue itself failed, or the queue was missing.
                  // Otherwise the failure came from parsing or sending, and the same queue is
                  // kept.
                  if( eventData == null )
                  {
                      service.csServerConnection.reconnect(30000);
                      service.eventQueue = (NICopyServicesEventQueue)service.csServerConnection.getStatusQueue();
                  }
              }
           }
        }

        /**
         * Method used to determine if the thread is alive.
         *
         */
        private boolean isThreadRunning(){
            // Reads the flag set by run() and cleared by shutdown(); it says nothing about whether
            // the thread is alive.
            logger.enter("NIEventServiceThread", "isThreadRunning() start.");
           return threadRunning;
        }


        /**
         * Method to shutdown the thread.  This method sets the running
         * flag to false and causes the thread to exit naturally.
         */
        private void shutdown(){
            logger.enter("NIEventServiceThread", "shutdown() start.");

            // The flag is cleared before the wake-up event is queued, so once event 22 has been
            // handled the loop test fails and run() returns.
            threadRunning = false;

            /* queue the ESSNI-side shutdown event so the waiting
               dequeue returns and the loop can end
            */
            try
            {
              // Id 22 is the one case in run() that only clears the queue, so shutdown sends no
              // event to ESSNI listeners.
              service.eventQueue.enqueue( 22, null );
            }
            catch( NullPointerException e)
            {
                service.obj[0] = e;
                service.obj[1] = null;
                logger.warning("NullPointerException", "NIEventServiceThread",
                               "shutdown()", service.obj);
            }

        }


        /**
         * Builds a transporter of the matching peer-info kind, fills it from eventData and sends
         * one relationship event. Any failure along the way sends Event Lost with code 5 instead.
         * It runs on the event thread and relies on eventData from the current pass.
         */
        private void disburseRelationshipEvent(int eventType, int relationship)
        {
            // Both FlashCopy and PPRC peer info pairs are created on every call, but only the pair
            // matching relationship goes into the transporter.
            wbCsFLCVolumePeerInfo sourcePeerInfo = new wbCsFLCVolumePeerInfo();
            wbCsFLCVolumePeerInfo targetPeerInfo = new wbCsFLCVolumePeerInfo();
            wbCsPPRCVolumePeerInfo sourcePPRCPeerInfo = new wbCsPPRCVolumePeerInfo();
            wbCsPPRCVolumePeerInfo targetPPRCPeerInfo = new wbCsPPRCVolumePeerInfo();
            wbCsEventTransporter volumeRelationship;


            logger.enter("NIEventServiceThread", "disburseFLCRelationshipEvent() start." +
                         "Event type = " + eventType );

            // run() passes only FLC_RELATIONSHIP or PPRC_RELATIONSHIP, so one of the first two
            // branches is taken.
            if( relationship == FLC_RELATIONSHIP) {
                       volumeRelationship =
                            new wbCsEventTransporter(sourcePeerInfo, targetPeerInfo, null, null, 0);
                  } else if( relationship == PPRC_RELATIONSHIP) {
                       volumeRelationship =
                            new wbCsEventTransporter(sourcePPRCPeerInfo, targetPPRCPeerInfo, null, null, 0);
                  }
                  else{
                      /* should never get here */
                     volumeRelationship = null;
                  }

              // A null transporter, or a reconstructData that returns false, leads to Event Lost
              // with code 5 and no relationship event.
              if( volumeRelationship != null) {
                /* Rebuild the relationship data from the dequeued event data */
                  if(volumeRelationship.reconstructData(eventData))
                  {
                     NIRelationshipImpl relationshipImpl;
                     // Status events (9 and 12) carry both the old and the new relationship.
                     // Establish events (7 and 10) carry only the new one, and withdraw and
                     // terminate events (8 and 11) only the old one.
                     switch (eventType) {
                         case 9 :
                                // getRelationship returns null when peer info or attributes are
                                // missing, and that null goes into the event object as it is.
                                relationshipImpl = getRelationship(volumeRelationship, FLC_RELATIONSHIP,OLD_RELATIONSHIP);
                                NIRelationshipImpl relationshipImpl2 =
                                    getRelationship(volumeRelationship,FLC_RELATIONSHIP, NEW_RELATIONSHIP);


                                service.eventServer.disburseEvent( new NIFlashCopyStatusEventImpl(new Date(),
                                                                                                  relationshipImpl,
                                                                                                  relationshipImpl2) );
                                essniEventType = "NIFlashCopyStatusEventImpl";
                                break;

                         case 7:

                                relationshipImpl = getRelationship(volumeRelationship, FLC_RELATIONSHIP,NEW_RELATIONSHIP);
                                service.eventServer.disburseEvent( new NIFlashCopyEstablishEventImpl(new Date(),
                                                                                                     relationshipImpl) );
                                essniEventType = "NIFlashCopyEstablishEventImpl";
                                break;

                         case 8:

                                relationshipImpl = getRelationship(volumeRelationship,FLC_RELATIONSHIP, OLD_RELATIONSHIP);
                                service.eventServer.disburseEvent( new NIFlashCopyWithdrawEventImpl(new Date(),
                                                                                                    relationshipImpl) );
                                essniEventType = "NIFlashCopyWithdrawEventImpl";
                                break;

                         case 12:

                                // As in case 9, the old relationship is built first and the new
                                // one second; the event constructor takes them in that order.
                                relationshipImpl = getRelationship(volumeRelationship,PPRC_RELATIONSHIP, OLD_RELATIONSHIP);

                                NIRelationshipImpl relationshipImpl3 =
                                    getRelationship(volumeRelationship,PPRC_RELATIONSHIP, NEW_RELATIONSHIP);
                                service.eventServer.disburseEvent( new NIPPRCStatusEventImpl(new Date(),
                                                                                             relationshipImpl,
                                                                                             relationshipImpl3) );
                                essniEventType = "NIPPRCStatusEventImpl";
                                break;

                         case 10:
                                relationshipImpl = getRelationship(volumeRelationship, PPRC_RELATIONSHIP,NEW_RELATIONSHIP);
                                service.eventServer.disburseEvent( new NIPPRCEstablishEventImpl(new Date(),
                                                                                                relationshipImpl) );
                                essniEventType = "NIPPRCEstablishEventImpl";
                                break;

                         case 11:
                                relationshipImpl = getRelationship(volumeRelationship, PPRC_RELATIONSHIP,OLD_RELATIONSHIP);
                                service.eventServer.disburseEvent( new NIPPRCTerminateEventImpl(new Date(),
                                                                                                relationshipImpl) );
                                essniEventType = "NIPPRCTerminateEventImpl";
                                break;

                         // Any other id is logged as an error and reported as Event Lost with code
                         // 5.
                         default:
                              // We received an unsupported Event, notify
                              // ESSNI server.
                             logger.error("NIEventServiceThread: disburseFLCRelationshipEvent,Event type not valid = " + eventType );
                             service.eventServer.disburseEvent( new NIEventLostEventImpl(new Date(),(short) 5) );
                         }
                     }
                     else
                     {
                         // Advise ESSNI Server that we had unrecoverable
                         // problems parsing the message from the Server
                         service.eventServer.disburseEvent( new NIEventLostEventImpl(new Date(),(short) 5) );
                     }

                 }else {
                        /* Should never get here unless we get a NULL transporter */
                     // If we get here, we failed to create
                     // a transporter object, send EventLost to ESSNI server
                     service.eventServer.disburseEvent( new NIEventLostEventImpl(new Date(),(short) 5) );
                  }
               }


         /**
          * Builds a source/target volume pair and its attributes from one side of the transporter.
          * The peer info gives one volume and the transporter's own fields give the other. It
          * returns null when no peer info is selected or when getAttributes returns null. It also
          * writes the thread's sourceVolID and targetVolID fields.
          */
         private NIRelationshipImpl getRelationship(wbCsEventTransporter volumeRelationship,
                                                    short relationshipType, short changeState)
         {
             service.obj[0] = volumeRelationship;
             service.obj[1] = null;
             logger.enter("NIEventServiceThread start", "getRelationship()", service.obj);

             NIRelationshipImpl relationship = null;
             NIESSID targetESSID;
             NILSSID sourceLSSID;
             NILSSID targetLSSID;
             NIResourceIDPair resourceIDPair = null;
             NIAttributeImpl attributes;
             wbCsVolumePeerInfo peerInfo = null;

             // Determine our geometry, figure out who has the information on the source side
             if (changeState == OLD_RELATIONSHIP)
             {
             if(relationshipType == FLC_RELATIONSHIP)
             {
                // The cast throws a ClassCastException if the transporter holds another peer-info
                // class; run()'s generic catch then sends Event Lost.
                peerInfo = (wbCsFLCVolumePeerInfo)
                volumeRelationship.getOldPeerInfo();
             }
             else
             {
                peerInfo = (wbCsPPRCVolumePeerInfo)
                volumeRelationship.getOldPeerInfo();
             }
             }
             else if (changeState == NEW_RELATIONSHIP)
             {
             if(relationshipType== FLC_RELATIONSHIP)
             {
                peerInfo = (wbCsFLCVolumePeerInfo)
                volumeRelationship.getNewPeerInfo();
             }
             else
             {
                peerInfo = (wbCsPPRCVolumePeerInfo)
                volumeRelationship.getNewPeerInfo();
             }
             }

             if(peerInfo != null)
             {
                 // If the peer is the source, the source volume comes from the peer info and the
                 // target from the transporter fields; otherwise the roles swap. Volumes built
                 // from peer info always get ESS_TYPE_2105, fixed model and plant strings, and 1
                 // as the last argument.
                 if(peerInfo.isSource() )
                 {
                    //Peer is source, use peerInfo for source ids, and Event copy servces
                    //reconstructor for the target ids, since they were packed in the
                    //event.
                    NIESSID sourceESSID =
                    new NIESSID( NICopyServicesEventService.ESS_TYPE_2105,
                                     "Peer Model",
                                     "Peer Mach Plant",
                                     peerInfo.getESSSerialNumber(),
        1 );
                    sourceLSSID =
                    new NILSSID(sourceESSID,
                                    peerInfo.getLSSNumber(),
                                    peerInfo.getSSID());
                    // Assigns the thread's field; the pair built below reads it.
                    sourceVolID =
                    new NIVolumeID(sourceLSSID,
                                       peerInfo.getVolumeNumber())  ;

                    // The transporter side uses its own machine type, model, plant, ESS id and
                    // WWNN, unlike the fixed values on the peer side.
                    targetESSID =
                    new NIESSID( volumeRelationship.getMachType(),
                                     volumeRelationship.getModel(),
                                     volumeRelationship.getMfgPlant(),
                                     volumeRelationship.getEssID(),
                                     volumeRelationship.getWwnn() );
                    targetLSSID =
                    new NILSSID( targetESSID,
                                     volumeRelationship.getLssNumber(),
                                     volumeRelationship.getSSID());
                    targetVolID =
                    new NIVolumeID( targetLSSID,
                                        volumeRelationship.getVolNumber());
                }
                else
                 {
                    // Peer is target, use Event Copy services reconstructor for source
                    // ids, since they were packed in the event.
                    NIESSID sourceESSID =
                    new NIESSID( volumeRelationship.getMachType(),
                                     volumeRelationship.getModel(),
                                     volumeRelationship.getMfgPlant(),
                                     volumeRelationship.getEssID(),
                                     volumeRelationship.getWwnn() );
                    sourceLSSID =
                    new NILSSID( sourceESSID,
                                     volumeRelationship.getLssNumber(),
                                     volumeRelationship.getSSID());
                    sourceVolID =
                    new NIVolumeID( sourceLSSID,
                                        volumeRelationship.getVolNumber());

                    targetESSID =
                    new NIESSID(NICopyServicesEventService.ESS_TYPE_2105,
                "Peer Model",
                "Peer Mach Plant",
                peerInfo.getESSSerialNumber(),
                1 );
                    targetLSSID = new NILSSID(targetESSID,
                                              peerInfo.getLSSNumber(),
                                              peerInfo.getSSID());
                    targetVolID = new NIVolumeID(targetLSSID,
                                             peerInfo.getVolumeNumber());
                }

                // The pair is always ordered source first, whichever side the peer info describes.
                resourceIDPair = new NIResourceIDPair( sourceVolID, targetVolID );

                // peerInfo.isSource() tells getAttributes which side the flags belong to; the
                // transporter's cascaded flag goes with it.
                if ( (attributes = getAttributes(peerInfo,
                                                 relationshipType,
                                                 peerInfo.isSource(),
                                                 volumeRelationship.isThisVolumeCascaded() )) != null)
                  relationship = new NIRelationshipImpl(resourceIDPair, attributes);

             }
             return relationship;
        }

       /**
        * Builds FlashCopy attributes or PPRC attributes from the peer info. It returns null for
        * any other relationshipType.
        */
       private NIAttributeImpl getAttributes( wbCsVolumePeerInfo peerInfo,
                                               short relationshipType,
                                               boolean isSourceVolume,
                                               boolean thisVolumeCascaded)
       {
            NIAttributeImpl attributes = null;
            // Starts at 2; only the PPRC branch replaces it, through the switch below.
            int suspendReason = 2;

            if( relationshipType == FLC_RELATIONSHIP) {
                     // The FlashCopy flags and both dates are copied from the peer info as they
                     // are, whatever side the volume is on.
                     attributes = new NIFlashCopyAttributeImpl(
                           ((wbCsFLCVolumePeerInfo)peerInfo).isPersistant(),
                           ((wbCsFLCVolumePeerInfo)peerInfo).isChangeRecordingEnabled(),
                           ((wbCsFLCVolumePeerInfo)peerInfo).isEstablishWithBackground(),
                           ((wbCsFLCVolumePeerInfo)peerInfo).isBackgroundCopyInProgress(),
                           ((wbCsFLCVolumePeerInfo)peerInfo).isTargetWriteInhibited(),
                           peerInfo.getCreationDate(),
                           peerInfo.getWhenSyncedDate(),
                           ((wbCsFLCVolumePeerInfo)peerInfo).isAttributesValid());
            }
            else if (relationshipType == PPRC_RELATIONSHIP){

                 // Turns the cascaded flag into an int: true gives 1, false gives 0.
                 int isSrcVolCascaded = 0;
                 if(thisVolumeCascaded) {
                     isSrcVolCascaded = 1;
                 } else {
                     isSrcVolCascaded = 0;
                 }

                // Map the Copy Services suspend reason to the ESSNI suspend reason
                switch(((wbCsPPRCVolumePeerInfo)peerInfo).getSuspendReasonCode()){

                     // Code 0 maps to 12, codes 1 and 2 both map to 1, codes 3 to 11 keep their
                     // value, and any other code maps to 2. For example, 2 gives 1 and 15 gives 2.
                     case 0:
                             suspendReason = 12;
                             break;
                     case 1:
                             suspendReason = 1;
                             break;
                     case 2:
                             suspendReason = 1;
                             break;
                     case 3:
                             suspendReason = 3;
                             break;
                     case 4:
                             suspendReason = 4;
                             break;
                     case 5:
                             suspendReason = 5;
                             break;
                     case 6:
                             suspendReason = 6;
                             break;
                     case 7:
                             suspendReason = 7;
                             break;
                     case 8:
                             suspendReason = 8;
                             break;
                     case 9:
                             suspendReason = 9;
                             break;
                     case 10:
                             suspendReason = 10;
                             break;
                     case 11:
                             suspendReason = 11;
                             break;
                     default:
                             suspendReason = 2;
                             break;

                     }

                     // For a source volume, the full duplex, copy pending and suspended values
                     // fill the primary slots and the secondary slots are false; for a target
                     // volume it is the other way round. For the two cascade slots, a source
                     // volume with the cascaded flag set passes 2 then 1, and a target volume
                     // passes 1 then 2.
                     attributes = new NIPPRCAttributeImpl(
                           ((wbCsPPRCVolumePeerInfo)peerInfo).isExtendedDist(),
                           ((wbCsPPRCVolumePeerInfo)peerInfo).isSynchronous(),
                           /* secondary flags, set only for a target volume */
                           (isSourceVolume ? false :((wbCsPPRCVolumePeerInfo)peerInfo).isFullDuplex()),
                           (isSourceVolume ? false :((wbCsPPRCVolumePeerInfo)peerInfo).isCopyPending()),
                           /* primary flags, set only for a source volume */
                           (isSourceVolume ?((wbCsPPRCVolumePeerInfo)peerInfo).isFullDuplex() : false),
                           (isSourceVolume ?((wbCsPPRCVolumePeerInfo)peerInfo).isCopyPending() : false),
                           (isSourceVolume ? false :((wbCsPPRCVolumePeerInfo)peerInfo).isSuspended()),
                           (isSourceVolume ?((wbCsPPRCVolumePeerInfo)peerInfo).isSuspended() : false),
                           ((wbCsPPRCVolumePeerInfo)peerInfo).isReadFromSec(),
                           (isSourceVolume ? 2 :isSrcVolCascaded ),
                           (isSourceVolume ? isSrcVolCascaded: 2),
                           ((wbCsPPRCVolumePeerInfo)peerInfo).isVolConfigured(),
                           suspendReason,
                           peerInfo.getWhenSyncedDate());
            }

            // Null here means relationshipType was neither FLC nor PPRC; getRelationship then
            // builds no relationship.
            return attributes;
       }
    }
}
