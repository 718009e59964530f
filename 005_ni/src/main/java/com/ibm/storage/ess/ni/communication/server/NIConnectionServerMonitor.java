/*
 * Callback reporting a failing connection server; the communication server restarts it.
 */
package com.ibm.storage.ess.ni.communication.server;

public interface NIConnectionServerMonitor {
    void handleConnectionProblem(NIConnectionServer server);
}
