/*
 * Runs the server side of the client protocol over two listening sockets, one for commands and one
 * for events. A command connection first runs under an NIConnectionExecutor with this object as
 * manager, whose getNewToken, addClient and reconnectClient issue tokens and create or reattach
 * clients. An event connection is then asked for its token and linked to the same
 * NIClientConnection, which is then registered with the essniServer. The clients map, keyed by
 * token, is the state all these steps share, and disconnectClient undoes them.
 */
package com.ibm.storage.ess.ni.communication.server;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.logging.LoggerInterface;
import com.ibm.storage.ess.ni.command.NICommandExecutor;
import com.ibm.storage.ess.ni.communication.NIHandler;
import com.ibm.storage.ess.ni.communication.NIInitiator;
import com.ibm.storage.ess.ni.communication.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.communication.common.NICommunicationConstants;
import com.ibm.storage.ess.ni.communication.common.NIConnectionFactory;
import com.ibm.storage.ess.ni.communication.common.NIConnectionManager;
import com.ibm.storage.ess.ni.communication.common.NIGetClientTokenCommunication;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.server.NIESSNIServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class NICommunicationServer implements NICommandConnectionListener,
                                              NIEventConnectionListener,
                                              NIConnectionServerMonitor,
                                              NIClientConnectionMonitor,
                                              NIConnectionManager,
                                              NICommunicationConstants {

    private static final Logger logger =
        NILoggerFactory.getLogger(NICommunicationServer.class);

    /**
     * Synchronized TreeMap ordered by the token comparator, so lookups and removals match keys by
     * that comparator rather than by equals.
     */
    private Map clients;
    private NIConnectionServer commandServer;
    private NIEventConnectionServer eventServer;
    /**
     * When false, getNewToken refuses new clients; clients already connected are unaffected.
     */
    private boolean acceptConnections = true;
    private NIESSNIServer essniServer = null;
    private NIConnectionFactory connectionFactory =
        NIConnectionFactory.getConnectionFactory();

    public NICommunicationServer(NIESSNIServer essniServer)
        throws IOException {
        this.essniServer = essniServer;

        // Both sockets come from the connection factory, built from 1718 and 1719; a failure
        // propagates as IOException and no server is constructed.
        ServerSocket commandSocket =
            connectionFactory.createNewServerSocket(1718);
        ServerSocket eventSocket =
            connectionFactory.createNewServerSocket(1719);

        commandServer = new NICommandConnectionServer(commandSocket, this);
        eventServer = new NIEventConnectionServer(eventSocket, this);

        clients =
                Collections.synchronizedMap(new TreeMap(NIClientConnectionToken.getComparator()));
    }

    public void startup() {
        acceptConnections = true;
        // Starts both accept threads; this works once per object, since a Thread cannot be started
        // twice.
        commandServer.start();
        eventServer.start();

    }

    public void shutdown() {
        // Refusing first stops new tokens from being issued while the servers close and the
        // clients are disconnected.
        acceptConnections = false;
        commandServer.shutdown();
        eventServer.shutdown();

        disconnectAll();
    }

    public void disconnectClient(NIClientConnection client) {
        disconnectClient(client.getToken());
    }

    public void disconnectClient(NIClientConnectionToken token) {
        ((LoggerInterface)logger).enter("NICommunicationServer", "disconnectClient", token);
        // Removing first means getClient and reconnectClient no longer find the client while it is
        // torn down; the token goes back through returnToken only after the client is closed and
        // unregistered.
        NIClientConnection client = (NIClientConnection)clients.remove(token);
        client.disconnect();
        essniServer.unregisterClient(client);
        client = null;
        NIClientConnectionToken.returnToken(token);
    }

    public void disconnectAll() {
        // The synchronized map locks on itself, so this block holds the same lock and
        // disconnectClient's remove still proceeds on this thread while other threads wait.
        synchronized (clients) {
            // iterate over a copy, since disconnectClient removes entries from the map
            for (Iterator i = new ArrayList(clients.keySet()).iterator(); i.hasNext(); ) {
                NIClientConnectionToken clientToken =
                    (NIClientConnectionToken)i.next();
                disconnectClient(clientToken);
            }
        }
    }

    public void refuseConnections() {
        acceptConnections = false;
    }

    public void acceptConnections() {
        acceptConnections = true;
    }

    public NIClientConnection getClient(NIClientConnectionToken token) {
        return (NIClientConnection)clients.get(token);
    }

    public void connectionReceived(NIHandler handler) {

        ((LoggerInterface)logger).enter("NICommunicationServer", "connectionReceived", handler);
        // The handler starts under a connection executor so its first communications set up the
        // client; the handler must be a Thread for the cast to succeed.
        handler.setExecutor(new NIConnectionExecutor(this, handler));
        
        ((Thread)handler).start();

    }

    public void addClient(NIClientConnectionToken token, NIHandler handler) {
        NIClientConnection client = null;
        client = new NIClientConnection(token, this);
        // From here on, the handler's commands go to the essniServer for this client, which is
        // registered there only once its event connection arrives.
        handler.setExecutor(new NICommandExecutor(essniServer, client));
        client.setCommandHandler(handler);
        // put replaces any client already stored under a token the comparator treats as equal.
        clients.put(token, client);
    }

    /**
     * reconnects a command socket
     */
    public void reconnectClient(NIClientConnectionToken token,
                                NIHandler handler)
        throws NIUnavailableServerException {
        NIClientConnection client = (NIClientConnection)clients.get(token);

        // An unknown token, such as one already disconnected, is refused with
        // NIUnavailableServerException.
        if (client == null) {
            throw new NIUnavailableServerException(2);
        } else {
            // The new handler becomes current, so problems reported later by the old one are
            // ignored by the client.
            client.setCommandHandler(handler);
        }
    }

    /**
     * sets up an ID token for a client that connects to the
     * command socket
     */
    public NIClientConnectionToken getNewToken() throws NIUnavailableServerException {
        NIClientConnectionToken token = null;

        if (!acceptConnections) {
            logger.debug_general("Connection refused",
                                 "NICommunicationServer",
                                 "connectionReceived",
                                 null);
            
            throw new NIUnavailableServerException(2);
        }
        // At most 16 tokens may be in use: with 15 in use one more is issued, with 16 the request
        // is refused.
        if (NIClientConnectionToken.numTokensInUse() >= 16) {
            logger.debug_general("Connection refused, too many connections",
                                 "NICommunicationServer",
                                 "connectionReceived",
                                 null);
            logger.debug_general("connections: " +
                                 NIClientConnectionToken.numTokensInUse(),
                                 "NICommunicationServer",
                                 "connectionReceived",
                                 null);
            
            throw new NIUnavailableServerException(2);
        }
        
        token = NIClientConnectionToken.getNewToken();
        
        return token;
    }

    /**
     * handles a connection to the eventSocket
     */
    public void connectionReceived(NIInitiator initiator) {
        ((LoggerInterface)logger).enter("NICommunicationServer",
                     "connectionReceived",
                     initiator);
        NIClientConnectionToken token = null;
        NIClientConnection client;
        try {
            ((LoggerInterface)logger).debug_detailed("creating communication");
            NIGetClientTokenCommunication request = new NIGetClientTokenCommunication();
            ((LoggerInterface)logger).debug_detailed("sending communication");
            // Asking the new peer which token it holds pairs this event connection with the
            // command connection that obtained that token.
            NIGetClientTokenCommunication response =
                (NIGetClientTokenCommunication)initiator.send(request);
            ((LoggerInterface)logger).debug_detailed("received communication");
            token = response.getToken();
        } catch (Exception e) {
            logger.error("Connection problem.  disconnecting",
                                     "NICommunicationServer",
                                     "connectionReceived", null);
            logger.throwable(e);
            return;
        }
        client = (NIClientConnection)clients.get(token);
        // An event connection whose token matches no client is only logged and stays unattached.
        if (client == null) {
            logger.error("client not found for token: " +
                         token,
                         "NICommunicationServer",
                         "connectionReceived", null);
        } else {
            // Attaching the initiator marks the client connected before the essniServer learns of
            // it, so sends can succeed from the moment it is registered.
            client.setEventInitiator(initiator);
            essniServer.registerClient(client);
        }
    }

    public void handleConnectionProblem(NIClientConnection client) {
        ((LoggerInterface)logger).enter("NICommunicationServer", "handleConnectionProblem");
        // Used when a client reports a lost connection; the client is removed, closed,
        // unregistered and its token returned.
        disconnectClient(client);
    }

    /**
     * Retries restart until it succeeds: each failure waits up to 10 seconds on the server's lock
     * and then calls itself again, including after an interruption.
     */
    public void handleConnectionProblem(NIConnectionServer server) {
        try{
            //we've had a problem with a server, 
            //so try and restart it
            server.restart();
        }
        catch (IOException IOE){

            logger.warning("Exception during server restart", 
                           "NICommunicationServer", 
                           "handleConnectionProblem",
                           null);
            logger.throwable(IOE);

            //start over
            try{
                synchronized(server){
                    logger.warning("Waiting to restart server", 
                                   "NICommunicationServer", 
                                   "handleConnectionProblem",
                                   null);
                    server.wait(10000);
                }
            }
            catch (InterruptedException ie){
                logger.warning("exception during waiting",
                               "NICommunicationServer", 
                               "handleConnectionProblem", 
                               null);
                logger.throwable(ie);
            }
            finally{
                logger.warning("Restarting server", 
                               "NICommunicationServer", 
                               "handleConnectionProblem",
                               null);
                //we've waited, now try again
                handleConnectionProblem(server);
            }
        }
    }
}
