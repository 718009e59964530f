package com.ibm.storage.ess.ni.server.copyservices;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.LinkedList;

import rsCopyServices.rsAppletStatusQueue;

/**
 * Bounded queue of copy services events; enqueue and dequeue synchronize on this object so a
 * waiting reader is woken by notify.
 */
public class NICopyServicesEventQueue extends rsAppletStatusQueue {

    // Member Variable Declaration.
    private LinkedList list;

    /**
     * Once the queue holds this many entries, the newest entry is replaced instead of growing the
     * list.
     */
    private final static int QUEUE_SIZE = 1000;

    private static final Logger logger = NILoggerFactory.getLogger(NICopyServicesEventQueue.class);

    // Position of the event id in the event data array.
    private static final int EVENT_ID_LOCATION = 5;

    // The size of the Event Id of the Event data.
    private static final int EVENT_ID_SIZE = 1;

    // Sets the size to 0.
    private static final int SIZE_ZERO = 0;

    /**
     * Constructor.
     **/
    public NICopyServicesEventQueue() {

        logger.enter("NICopyServicesEventQueue", "Constructor");

        // Create a new linked list.
        list = new LinkedList();
    }

    /**
     * Clears the queue.
     **/
    public synchronized void clear() {
        list.clear();
    }

    /**
     * Appends the specified element to the end of the list.
     **/
    public synchronized void enqueue(int reason, String[] event) {

        // Reason -1 carries event data; reasons 6 and 22 are status notices; anything else is
        // dropped.
        if (reason == -1) {

            // Obtain valid Event data.
            if (event != null) {

                if (list.size() < QUEUE_SIZE) {
                    // Append the specified event data to the list.
                    list.addLast(event);
                }
                else {
                    // Remove the last element from the queue.
                    list.removeLast();

                    // Add the queue overflow event to the queue.
                    String[] overflow = new String[EVENT_ID_LOCATION + 1];
                    overflow[0] = Integer.toString(EVENT_ID_SIZE);
                    overflow[1] = Integer.toString(SIZE_ZERO);
                    overflow[2] = Integer.toString(SIZE_ZERO);
                    overflow[3] = Integer.toString(SIZE_ZERO);
                    // Field 4 is the sum of fields 0 to 3: 1 + 0 + 0 + 0 = 1.
                    overflow[4] = Integer.toString(Integer.parseInt(overflow[0]) + Integer.parseInt(overflow[1]) + Integer.parseInt(overflow[2]) + Integer.parseInt(overflow[3]));
                    // Event id 256 marks the overflow, in the slot a status event fills with its
                    // reason.
                    overflow[5] = Integer.toString(256);
                    list.addLast(overflow);
                }

                this.notify();
            }
            else {
                logger.trace("NICopyServicesEventQueue: enqueue, no event data, message ignored");
            }
        }
        else if (reason == 6
                 || reason == 22) {

            // Add the status event to the queue.
            String[] overflow = new String[EVENT_ID_LOCATION + 1];
            overflow[0] = Integer.toString(EVENT_ID_SIZE);
            overflow[1] = Integer.toString(SIZE_ZERO);
            overflow[2] = Integer.toString(SIZE_ZERO);
            overflow[3] = Integer.toString(SIZE_ZERO);
            // Same layout as the overflow record, with the reason 6 or 22 as the event id in place
            // of 256.
            overflow[4] = Integer.toString(Integer.parseInt(overflow[0]) + Integer.parseInt(overflow[1]) + Integer.parseInt(overflow[2]) + Integer.parseInt(overflow[3]));
            overflow[5] = Integer.toString(reason);

            if (list.size() >= QUEUE_SIZE) {
                // Remove the last element from the queue.
                list.removeLast();
            }

            // Append the specified status data to the list.
            list.addLast(overflow);

            this.notify();
        }
        else {
            logger.trace("NICopyServicesEventQueue: enqueue, invalid message " + reason + " received and ignored");
        }
    }

    /**
     * Returns and removes the first element of the list.
     **/
    public synchronized String[] dequeue() {
        while (list.isEmpty()) {
            // Queue is empty..wait for the new Events. 
            try {
                // The list may still be empty when wait returns, for example after an interrupt,
                // so the emptiness check is repeated before removeFirst.
                this.wait();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return (String[])list.removeFirst();
    }
}
