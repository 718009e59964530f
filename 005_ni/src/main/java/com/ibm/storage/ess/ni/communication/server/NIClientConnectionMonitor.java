/*
 * Callback through which a client connection asks to be disconnected.
 */
package com.ibm.storage.ess.ni.communication.server;

public interface NIClientConnectionMonitor {
    void handleConnectionProblem(NIClientConnection client);
}
