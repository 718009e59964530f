package com.ibm.cim;

import java.util.Vector;

/**
 * Keeps the indication listeners of a client connection and hands each received indication to
 * every one of them.
 */
public class CIMListenerMgr {

    private Vector listeners = new Vector();

    /**
     * @throws CIMException code 22 when the listener is already registered
     */
    public synchronized void addCIMListener(CIMListener l) throws CIMException {
	// Listeners are compared with equals, so an equal listener counts as already registered.
	if (listeners.contains(l))
	    throw new CIMException(CIMException.CIM_ERR_LISTNER_ALREADY_DEFINED);
	listeners.addElement(l);
    }

    public synchronized void removeCIMListener(CIMListener l) {
	listeners.removeElement(l);
    }

    /**
     * Calls every listener; an exception in one listener does not keep the others from the event.
     */
    public void callCIMListeners(CIMEvent e) {
	Object[] ls;
	// The list is copied under the lock and the listeners are called outside it. A listener can
	// then add or remove listeners during delivery without blocking or disturbing the loop.
	synchronized (this) {
	    ls = listeners.toArray();
	}
	for (int i = 0; i < ls.length; i++) {
	    try {
		((CIMListener) ls[i]).indicationOccured(e);
	    } catch (RuntimeException ex) {
		ex.printStackTrace();
	    }
	}
    }
}
