package com.ibm.cim;

import java.util.EventListener;

/**
 * Receives the indications delivered to a CIMClient (CIMClient.addListener).
 */
public interface CIMListener extends EventListener {

    /**
     * A RuntimeException thrown here is printed by CIMListenerMgr and not passed on.
     */
    public void indicationOccured(CIMEvent e);
}
