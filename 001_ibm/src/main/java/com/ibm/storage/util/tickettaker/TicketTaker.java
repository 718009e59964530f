package com.ibm.storage.util.tickettaker;

import com.ibm.storage.util.ObjectPipe;
import com.ibm.storage.util.ObjectPipeStateException;

/**
 * A ticket maintenance object whose Tickets delegate work among
 * application threads. A service thread calls issueTicket(Ticket) and then
 * uses receiveTicket() to await its return, fulfilled with the product of the
 * work delegated to another thread. WorkThreads call takeTicket(), process
 * the ticket, and call returnTicket(Ticket).
 *
 * @see WorkThread
 * @see Ticket
 */

public class TicketTaker {
    /**
     * outgoing carries issued tickets to the workers; incoming carries finished tickets back to
     * the service thread.
     */
    protected ObjectPipe outgoing, incoming;
    protected WorkThreadGroup tg;
    protected java.util.Vector outstandingTickets;
    protected java.util.Hashtable threadToTicketMap;
    /**
     * Read by isAborted() without the monitor, and the field is not volatile.
     */
    boolean aborted = false;

    static {
        String copyright = "Copyright 1997, IBM Corp., All rights reserved.";
    }

    /**
     * Creates a WorkThreadGroup of the given name around this TicketTaker.
     * Thread names begin with the passed name followed by a sequence number.
     * The thread priority is one less than that of the creating thread, but
     * at least the minimum priority. The passed class must be a subclass of
     * WorkThread.
     *
     * @param className the name of the thread group
     * @param threadTargetClass class of each thread that gets its work from this taker
     * @param numberThreads the number of threads to start
     * @see WorkThread
     * @exception IllegalArgumentException if the passed class is not a subclass
     *            of WorkThread.
     */
    public TicketTaker(String className, Class threadTargetClass, int numberThreads) {
        this.outgoing = new ObjectPipe();
        this.incoming = new ObjectPipe();
        this.outstandingTickets = new java.util.Vector();
        this.threadToTicketMap = new java.util.Hashtable();
        // Hold the monitor while the worker threads are being created
        synchronized (this) {
            this.tg = new WorkThreadGroup(className,
                             threadTargetClass,
                             numberThreads,
                             this);
        }
    }

    /**
     * Marks this taker as aborted and wakes all waiting threads.
     * @see #isAborted()
     */
    public synchronized void abort() {
        this.aborted = true;
        notifyAll();
    }

    /**
     * Notes that no more Tickets will be issued and that, once the outstanding tickets
     * all have come back, no more will be returned in receiveTicket.
     */
    public synchronized void finishedIssuingTickets() {
        // Draining outgoing ends the workers' supply of tickets. incoming is drained only now if
        // nothing is outstanding; otherwise returnTicket drains it when the last ticket comes
        // back.
        outgoing.drain();
        if(outstandingTickets.size() == 0) {
            incoming.drain();
        }
        notifyAll();
    }

    /**
     * Returns the ticket currently taken by the given thread, or null.
     */
    public synchronized Ticket getMappedTicket(Thread owningThread) {
        return (Ticket)threadToTicketMap.get(owningThread);
    }

    /**
     * @see #abort()
     */
    public boolean isAborted() {
        return this.aborted;
    }

    /**
     * Put a new work unit on the work queue without blocking. Once a unit is
     * issued, it is part of the outstanding work set until it is returned.
     * @param newTicket is passed to any available worker thread of this taker.
     * @exception ObjectPipeStateException if the outgoing pipe no longer
     *            accepts writes.
     * @see #receiveTicket()
     */
    public synchronized void issueTicket(Ticket newTicket) throws ObjectPipeStateException {
        this.outgoing.write(newTicket);
        // The ticket counts as outstanding from here until returnTicket removes it. That count
        // decides when incoming may be drained.
        this.outstandingTickets.addElement(newTicket);
        notifyAll();
    }

    /**
     * This method is called by the service thread to retrieve a ticket
     * that has been serviced by one of the worker threads. The call will block
     * until a filled ticket is available.
     * @return the next returned ticket, or null if the taker is aborted or the
     *         incoming pipe can no longer be read.
     * @see #finishedIssuingTickets()
     * @see WorkThread
     */
    public synchronized Ticket receiveTicket() {
        Ticket replyTicket = null;

        while ( replyTicket == null
            &&  aborted == false ) {
            try {
                // read(true) may return null when nothing is queued, so the loop waits for a
                // notifyAll from returnTicket or abort(). A pipe that can no longer be read ends
                // the loop with null.
                replyTicket = (Ticket)incoming.read(true);
            } catch (ObjectPipeStateException e) {
                return replyTicket;
            }

            if(replyTicket == null) {
                try {
                    wait();
                } catch (InterruptedException e) {}
            }
        }

        return replyTicket;
    }

    /**
     * Returns a finished ticket, or null if there is none right now.
     * @see #receiveTicket()
     */
    public synchronized Ticket receiveTicketNoWait() {
        Ticket replyTicket = null;

        if (aborted) {
            return replyTicket;
        }

        try {
            replyTicket = (Ticket)incoming.read(true);
        } catch (ObjectPipeStateException e) {
            return replyTicket;
        }

        return replyTicket;
    }

    /**
     * Version of receiveTicket() that uses a timed wait()
     * @param timeout the wait time in milliseconds for each wait
     * @see #receiveTicket()
     */
    public synchronized Ticket receiveTicket(int timeout) throws InterruptedException {
        Ticket replyTicket = null;

        // Unlike receiveTicket(), this variant lets an InterruptedException propagate. It also
        // returns only when a ticket arrives, the taker is aborted, or the pipe fails; a timeout
        // by itself only repeats the poll.
        while (replyTicket == null) {
            if (aborted) {
                return replyTicket;
            }

            try {
                replyTicket = (Ticket)incoming.read(true);
            } catch (ObjectPipeStateException e) {
                return replyTicket;
            }

            if (replyTicket == null) {
                wait(timeout);
            }
        }
        return replyTicket;
    }

    /**
     * Returns a serviced ticket so that it can be picked up by receiveTicket().
     * @param holder is the finished ticket that can now be examined by a consumer thread
     * @see #receiveTicket()
     * @see WorkThread
     */
    public synchronized void returnTicket(Ticket holder) {

        //--------------------------------------------------------------------
        // Put the ticket in the incoming pipe; write failures are ignored

        try
        {
            incoming.write(holder);
        }
        catch (Exception e)
        {}

        //--------------------------------------------------------------------
        // Remove the thread mapping that refers to this ticket

        java.util.Enumeration threadToTicketEnum = threadToTicketMap.keys();

        // The tickets are compared by identity. Only the first thread found mapped to this ticket
        // is unmapped.
        while (threadToTicketEnum.hasMoreElements())
        {
            Object key = threadToTicketEnum.nextElement();
            if (threadToTicketMap.get(key) == holder)
            {
                threadToTicketMap.remove(key);
                break;
            }
        }

        //--------------------------------------------------------------------
        // Remove the ticket from the outstanding set. If this was the last
        // outstanding ticket and the outgoing pipe is drained, drain the
        // incoming pipe too.

        this.outstandingTickets.removeElement(holder);
        // A state of 3 is taken to mean that outgoing has been drained. Together with an empty
        // outstanding set, this means no more replies can arrive.
        if(outstandingTickets.size() == 0
            &&
            outgoing.getState() == 3) {
            incoming.drain();
        }
        // Wakes service threads blocked in receiveTicket and workers blocked in takeTicket.
        notifyAll();
    }

    /**
     * Worker threads take their work by calling this method. It blocks until
     * a ticket is available and maps the ticket to the calling thread.
     * @return null if the taker is aborted or the outgoing pipe can no longer be read
     * @see #abort()
     */
    public synchronized Ticket takeTicket() {
        Ticket nextTicket = null;

        while (nextTicket == null && !aborted) {
            try {
                nextTicket = (Ticket)outgoing.read(true);
            } catch (ObjectPipeStateException e) {
                break;
            }

            if (nextTicket == null) {
                try {
                    wait();
                } catch (InterruptedException e) {}
            }
        }

        // Drop any previous mapping for this thread and map the new ticket

        threadToTicketMap.remove(Thread.currentThread());

        if (nextTicket != null) {
            threadToTicketMap.put(Thread.currentThread(),nextTicket);
        }

        return nextTicket;
    }
}
