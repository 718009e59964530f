package com.ibm.storage.ess.ni.server.copyservices;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.LinkedList;

import rsCopyServices.rsAppletStatusQueue;

/**
 *  Extension to the rsAppletStatusQueue for use with NI.  This
 *  allows for the receipt and processing of non-status events
 *  from the Copy Services Server.
 */
public class NICopyServicesEventQueue extends rsAppletStatusQueue {

    /**
     * Holds String[] events in arrival order; only touched inside synchronized methods.
     */
    private LinkedList list;
    // maximum number of queued events.  If we overflow the event queue
    // then we insert an overflow event; when we are able to process the
    // queue at a later time that will trigger us to check things again.
    private static final int QUEUE_SIZE = 16000;

    // standard boilerplate for a logger
    private static final Logger logger = NILoggerFactory.getLogger(NICopyServicesEventQueue.class);

    /**
     * Slot of the event id in each event array; the overflow event writes its id here.
     */
    private static final int EVENT_ID_LOCATION = 6;
    private static final int EVENT_ID_SIZE = 1;
    private static final int SIZE_ZERO = 0;

    /**
     *  Default Constructor, initializes the queue.
     */
    public NICopyServicesEventQueue() {
    	super();
    	logger.enter( "NICopyServicesEventQueue", "Constructor" );
        list = new LinkedList();
    }

    /**
     * Clears all the elements from the Queue.
     */
    public synchronized void clear() {
    	list.clear();
    	return;
    }

    /**
     * Puts an element into the Queue.
     * Notifies any listening threads after adding.
     */
    public synchronized void enqueue( int id, String[] event ) {

        String[] overflow = null;

        // process the message by its id
        switch (id) {

            // Only id -1 carries event data; a null event is logged and dropped without waking a
            // reader.
            case -1:
                if (event != null) {
                    if ( list.size() < QUEUE_SIZE ) {
                        // add the event to the message queue
                        list.addLast( event );
                    } else {
                        // the event queue is full: drop the newest event and
                        // add a special event so we know the queue overflowed
                        // and we need to catch up.
                        list.removeLast();

                        // Slots 0 to 3 are 1, 0, 0, 0 and slot 4 is their sum, so the overflow
                        // event reads "1","0","0","0","1" with slot 5 left null.
                        overflow = new String[7];
                        overflow[0] = Integer.toString(EVENT_ID_SIZE);
                        overflow[1] = Integer.toString(SIZE_ZERO);
                        overflow[2] = Integer.toString(SIZE_ZERO);
                        overflow[3] = Integer.toString(SIZE_ZERO);
                        overflow[4] = Integer.toString( Integer.parseInt(overflow[0]) +
                                          Integer.parseInt(overflow[1]) +
                                          Integer.parseInt(overflow[2]) +
                                          Integer.parseInt(overflow[3]) );
                        // 0x100 is the ESS_RS_APPLET_QUEUE_OVERFLOW_EVENT
                        overflow[6] = Integer.toString(0x100);

                        // The queue stays at QUEUE_SIZE: one event was removed above before this
                        // one is added.
                        list.addLast( overflow );
                    }

                    // notify anybody listening to the event dequeue that
                    // an event has come.
                    this.notify();
                } else {
                    // no event data
                    logger.trace( "NICopyServicesEventQueue: enqueue, no event data, message ignored" );
                }
                break;
            // RS_GLOBAL_ESS_APPLET_DYING
            case 0x6:
            // 0x16 - ESS_RS_CONFIG_CHANGE_EVENT
            case 0x16:
                // Same layout as the overflow event, with the received id in slot 6 instead of
                // 0x100.
                overflow = new String[7];
                overflow[0] = Integer.toString(EVENT_ID_SIZE);
                overflow[1] = Integer.toString(SIZE_ZERO);
                overflow[2] = Integer.toString(SIZE_ZERO);
                overflow[3] = Integer.toString(SIZE_ZERO);
                overflow[4] = Integer.toString( Integer.parseInt(overflow[0]) +
                                    Integer.parseInt(overflow[1]) +
                                    Integer.parseInt(overflow[2]) +
                                    Integer.parseInt(overflow[3]) );
                overflow[EVENT_ID_LOCATION] = Integer.toString(id);

                // These events are never dropped; when full, the newest queued event gives way so
                // the size limit still holds.
                if ( list.size() >= QUEUE_SIZE ) {
                    // the event queue is full: drop the newest event
                    list.removeLast();
                }
                list.addLast( overflow );

                // notify anybody listening to the event dequeue that
                // an event has come.
                this.notify();
                break;
            default:
                    // this type of event is not handled
                logger.trace( "NICopyServicesEventQueue: enqueue, invalid message " + id + " received and ignored" );
                    break;
        }

        return;
    }

    /**
     * Removes an element from the Queue if it is available.  If an element
     * is not available, the calling thread will wait for it.
     */
    public synchronized String[] dequeue() {
        // Waits until an event is available; a spurious or unmatched wakeup waits again.
        while (list.isEmpty()) {
            try {
                this.wait();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return (String[]) list.removeFirst();
    }
}
