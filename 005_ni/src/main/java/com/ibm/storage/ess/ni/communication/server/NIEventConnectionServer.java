/*
 * Accepts connections on the event socket and passes each one, wrapped in an NIInitiator, to the
 * listener. The listener asks the peer for its client token to pair it with a command connection.
 */
package com.ibm.storage.ess.ni.communication.server;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.communication.NIInitiator;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class NIEventConnectionServer extends NIConnectionServer {
    private NIEventConnectionListener listener;

    private static final Logger logger = NILoggerFactory.getLogger(NIEventConnectionServer.class);

    public NIEventConnectionServer(ServerSocket socket, NIEventConnectionListener listener){
        super(socket);
        this.listener = listener;
    }

    protected void processConnection(Socket socket) throws IOException {
        listener.connectionReceived(new NIInitiator(socket));
    }

}
