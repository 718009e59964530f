/*
 * Callback receiving a handler for each accepted command-socket connection.
 */
package com.ibm.storage.ess.ni.communication.server;

import com.ibm.storage.ess.ni.communication.NIHandler;

public interface NICommandConnectionListener {
    void connectionReceived(NIHandler handler);
}
