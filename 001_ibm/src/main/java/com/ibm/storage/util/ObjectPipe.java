package com.ibm.storage.util;

import java.util.LinkedList;

/**
 * A first-in first-out queue of objects between threads. Writers add objects (waiting while a
 * pipe of limited depth is full), readers take them (waiting, or not, while it is empty). After
 * drain() no more objects can be written; the readers get the ones still queued and then an
 * ObjectPipeStateException.
 */
public class ObjectPipe {

	/** Objects can be written and read. */
	public static final int OPEN = 1;
	/** Drained, with objects still to be read. */
	public static final int DRAINING = 2;
	/** Drained and empty: nothing more can be written or read. */
	public static final int DRAINED = 3;

	private LinkedList queue = new LinkedList();
	/**
	 * Zero or a negative value means no limit, because write waits only while depth > 0.
	 */
	private int depth;
	private boolean drained = false;

	/**
	 * A pipe of unlimited depth.
	 */
	public ObjectPipe() {
		this(0);
	}

	/**
	 * @param depth the number of objects the pipe holds before writers wait; 0 for no limit
	 */
	public ObjectPipe(int depth) {
		this.depth = depth;
	}

	/**
	 * Adds an object at the end, waiting while the pipe is full.
	 *
	 * @throws ObjectPipeStateException when the pipe was drained
	 */
	public synchronized void write(Object o) throws ObjectPipeStateException {
		// The condition is rechecked after each wake: notifyAll wakes every waiting writer, and
		// only some may fit. A drain also ends the wait, so blocked writers fail instead of
		// hanging.
		while (!drained && depth > 0 && queue.size() >= depth) {
			try {
				wait();
			} catch (InterruptedException e) {
				// The object is not added, and catching the interrupt has cleared the thread's
				// interrupt status.
				throw new ObjectPipeStateException("interrupted while the pipe is full");
			}
		}
		if (drained)
			throw new ObjectPipeStateException("pipe is drained");
		queue.addLast(o);
		// notifyAll rather than notify: readers and writers wait on the same monitor, so a single
		// notify might wake another writer and leave a reader asleep.
		notifyAll();
	}

	/**
	 * Takes the first object.
	 *
	 * @param noWait true to return null at once when the pipe is empty, false to wait for an object
	 * @throws ObjectPipeStateException when the pipe is drained and empty
	 */
	public synchronized Object read(boolean noWait) throws ObjectPipeStateException {
		// Objects queued before drain are still handed out. The exception comes only once the
		// queue is empty.
		while (queue.isEmpty()) {
			if (drained)
				throw new ObjectPipeStateException("pipe is drained");
			if (noWait)
				return null;
			try {
				wait();
			} catch (InterruptedException e) {
				// An interrupt gives null, the same as an empty pipe with noWait, so the caller
				// cannot tell the two apart.
				return null;
			}
		}
		return take();
	}

	/**
	 * Takes the first object, waiting at most timeout milliseconds for one.
	 *
	 * @param noWait true to return null at once when the pipe is empty
	 * @return the object, or null when none came in time
	 * @throws ObjectPipeStateException when the pipe is drained and empty
	 */
	public synchronized Object read(long timeout, boolean noWait) throws ObjectPipeStateException,
		InterruptedException {
		// The deadline is fixed once, so wakeups meant for other threads do not stretch the total
		// wait. Example: timeout 500, woken after 200, it waits 300 more.
		long end = System.currentTimeMillis() + timeout;
		while (queue.isEmpty()) {
			if (drained)
				throw new ObjectPipeStateException("pipe is drained");
			long left = end - System.currentTimeMillis();
			// This also covers a timeout of zero or less, which returns null at once instead of
			// reaching wait(0), which waits without limit.
			if (noWait || left <= 0)
				return null;
			// Unlike read(boolean), an interrupt here propagates as InterruptedException.
			wait(left);
		}
		return take();
	}

	private Object take() {
		Object o = queue.removeFirst();
		// Wakes writers waiting on a full pipe.
		notifyAll();
		return o;
	}

	/**
	 * Ends the writing: the objects still queued can be read, then the pipe is closed.
	 */
	public synchronized void drain() {
		drained = true;
		// Wakes blocked writers, which then throw, and blocked readers, which take what is left or
		// throw.
		notifyAll();
	}

	/**
	 * @return OPEN (1), DRAINING (2) or DRAINED (3)
	 */
	public synchronized int getState() {
		if (!drained)
			return OPEN;
		// DRAINING is reported until the last queued object is read.
		return queue.isEmpty() ? DRAINED : DRAINING;
	}
}
