/*
 * Callback receiving an initiator for each accepted event-socket connection.
 */
package com.ibm.storage.ess.ni.communication.server;

import com.ibm.storage.ess.ni.communication.NIInitiator;

public interface NIEventConnectionListener {
    void connectionReceived(NIInitiator initiator);
}
