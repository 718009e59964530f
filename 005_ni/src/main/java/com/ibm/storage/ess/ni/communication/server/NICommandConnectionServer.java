/*
 * Accepts connections on the command socket and hands each one, wrapped in an NIHandler, to the
 * listener. In NICommunicationServer that listener attaches a connection executor to the handler
 * and starts it as a thread.
 */
package com.ibm.storage.ess.ni.communication.server;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.logging.LoggerInterface;
import com.ibm.storage.ess.ni.communication.NIHandler;
import com.ibm.storage.ess.ni.communication.common.NICommunicationConstants;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class NICommandConnectionServer extends NIConnectionServer
                                       implements NICommunicationConstants{
    private NICommandConnectionListener listener;

    private static final Logger logger = NILoggerFactory.getLogger(NICommandConnectionServer.class);

    public NICommandConnectionServer(ServerSocket socket, NICommandConnectionListener listener){
        super(socket);
        this.listener = listener;
    }

    protected void processConnection(Socket socket) throws IOException {
        // Each accepted socket gets a 120-second read timeout before the handler starts reading
        // from it.
        socket.setSoTimeout(120000);
        ((LoggerInterface)logger).debug_detailed("timeout: " + socket.getSoTimeout());
        listener.connectionReceived(new NIHandler(socket, null));

    }

}
