package com.ibm.cim;

import java.util.EventObject;

/**
 * An indication received by a client listener; the indication instance is the event source.
 */
public class CIMEvent extends EventObject {

    public CIMEvent(CIMInstance indication) {
	super(indication);
    }

    /**
     * The cast holds because the constructor takes only a CIMInstance as source.
     */
    public CIMInstance getIndication() {
	return (CIMInstance) getSource();
    }
}
