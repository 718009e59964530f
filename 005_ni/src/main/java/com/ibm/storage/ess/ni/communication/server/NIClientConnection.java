/*
 * Represents one connected client as a pair of connections: a command handler that receives the
 * client's commands and an event initiator that sends events back. The server creates it with a
 * token, attaches the command handler first and the event initiator later, and only then does
 * connected become true so that send works. Problems on either side go through recovery under
 * recoveryLock: a lost command connection is tolerated while the event side lives, a failed send
 * waits for a new event connection, and otherwise the monitor is told to disconnect the client.
 */
package com.ibm.storage.ess.ni.communication.server;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.logging.LoggerInterface;
import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.communication.NICommunicationNotSupportedException;
import com.ibm.storage.ess.ni.communication.NIHandler;
import com.ibm.storage.ess.ni.communication.NIHandlerMonitor;
import com.ibm.storage.ess.ni.communication.NIInitiator;
import com.ibm.storage.ess.ni.communication.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.communication.common.NIClientInterface;
import com.ibm.storage.ess.ni.communication.common.NIClientUnavailableException;
import com.ibm.storage.ess.ni.communication.common.NICommunicationConstants;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;

import java.io.IOException;

/**
 * receives commands from a client and sends events asynchronously.
 * Also handles disconnection from the client (cleanup)
 */
public class NIClientConnection implements NIHandlerMonitor,
                                          NICommunicationConstants,
                                          NIClientInterface{

    private static final Logger logger = NILoggerFactory.getLogger(NIClientConnection.class);

    private NIInitiator eventInitiator;
    private NIHandler commandHandler;
    private NIClientConnectionToken token;

    /**
     * Guards connected in send and in both recovery paths; event recovery also waits on this
     * object.
     */
    private Object recoveryLock = new Object();
    /**
     * True once an event initiator is attached and while recovery still counts the event side as
     * usable; send refuses the client when it is false.
     */
    private boolean connected = false;

    private NIClientConnectionMonitor monitor;

    private NIAuthenticationInfo authInfo = null;

    private static final int HASHCODE_OFFSET = 1000;

    /**
     * creates a client with the specified token
     */
    NIClientConnection(NIClientConnectionToken token, NIClientConnectionMonitor monitor){
        this.token = token;
        this.monitor = monitor;
        this.eventInitiator = null;
        this.commandHandler = null;
    }

    /**
     * set up the command connection
     */
    void setCommandHandler(NIHandler handler){
        commandHandler = handler;
        // Registering this object as the handler's monitor routes the handler's problems to
        // handleConnectionProblem, which compares against this field to ignore handlers that were
        // replaced.
        handler.setMonitor(this);
    }
    
    /**
     * set up the event connection
     */
    synchronized void setEventInitiator(NIInitiator initiator){
        eventInitiator = initiator;
        // An event connection that arrives during event recovery's wait sets this flag, which lets
        // that recovery keep the client.
        connected = true;
    }

    public void handleConnectionProblem(NIHandler handler){
        ((LoggerInterface)logger).enter("NIClientConnection", "handleConnectionProblem", handler);
        // a command connection that a reconnect already replaced ends on its own
        if (handler != commandHandler){
            return;
        }
        connected = false;
        doCommandConnectionLostRecovery();
    }

    public void handleUnsupportedCommunication(NIHandler handler){
        logger.warning("unsupported communication received",
                       "NIClientConnection",
                       "handleUnsupportedCommunication",
                       null);

    }
    /**
     * a problem occurred with the command connection
     */
    private synchronized void doCommandConnectionLostRecovery(){
        ((LoggerInterface)logger).enter("NIClientConnection", "doCommandConnectionLostRecovery");
        synchronized (recoveryLock){
            // The command side may be dropped only while the event side is still alive; otherwise
            // the whole client is handed to the monitor for disconnection.
            connected = (eventInitiator != null && eventInitiator.isConnectionAlive());

            if (!connected){
                logger.warning("Event connection lost.  Disconnecting client", "NIClientConnection", "doCommandConnectionLostRecovery", null);
                monitor.handleConnectionProblem(this);
            }
            else {
                try{
                    // Closing and clearing the handler leaves the client waiting for a command
                    // reconnect, which installs a new handler through setCommandHandler.
                    commandHandler.close();
                    commandHandler = null;
                }
                catch (IOException ioe){
                    logger.throwable(ioe);
                }
            }
        }
    }

    /**
     * a problem occurred with the event connection
     */
    private void doEventConnectionLostRecovery(){
        
        synchronized(recoveryLock){
            connected = false;
            try{
                eventInitiator.close();
            }
            catch (IOException ioe){
                logger.warning("Problem closing the initiator.  Ignored", "NIClientConnection", "doEventConnectionLostRecovery", null);
            }

            try{
                // Releases recoveryLock and waits up to 60 seconds so a new event connection can
                // set connected through setEventInitiator; if it is still false afterwards the
                // client is disconnected.
                recoveryLock.wait(60000);
            }
            catch (InterruptedException ie){
                logger.warning("Event connection lost.  disconnecting client", "NIClientConnection", "doEventConnectionLostRecovery", null);
                monitor.handleConnectionProblem(this);
            }
            if (!connected){
                logger.warning("Event connection lost.  disconnecting client", "NIClientConnection", "doEventConnectionLostRecovery", null);
                monitor.handleConnectionProblem(this);
            }
        }

    }

    /**
     * used to send events back to the client
     */
    public void send(NIEvent event)
       throws NIClientUnavailableException,
              NICommunicationNotSupportedException{
        synchronized(recoveryLock){
            // A client without a working event connection fails at once with
            // NIClientUnavailableException.
            if (!connected){
                throw new NIClientUnavailableException();
            }
        }

        try{
            // The event must be an NIEventImpl; any other NIEvent fails the cast.
            eventInitiator.send((NIEventImpl)event);
        }
        catch (IOException ioe){
            // Recovery runs on the sender's thread and can block it for up to 60 seconds; the
            // exception is thrown afterwards even if a new event connection arrived.
            doEventConnectionLostRecovery();
            throw new NIClientUnavailableException();
        }
    }

    /**
     * disconnects the client
     */
    void disconnect(){
        connected = false;
        try{
            // Catching Exception rather than only IOException also absorbs the
            // NullPointerException from a connection that was never attached or was cleared by
            // command recovery.
            eventInitiator.close();
        }
        catch (Exception e){
            logger.warning("problem closing the event connection.  Ignored", "NIClientConnection", "disconnect", null);
        }
        try{
            commandHandler.close();
        }
        catch (Exception e){
            logger.warning("problem closing the command connection.  Ignored", "NIClientConnection", "disconnect", null);
        }
    }

    public NIClientConnectionToken getToken(){
        return token;
    }
    
    /**
     * Equality depends only on the token, matching hashCode.
     */
    public boolean equals(Object o){
        if (o instanceof NIClientConnection){
            return this.token.equals(((NIClientConnection)o).token);
        }
        return false;
    }
    
    public int hashCode(){
        // The offset keeps equal clients at equal hashes; a token hashing to 7 gives 1007.
        return token.hashCode() + HASHCODE_OFFSET;
    }
}
