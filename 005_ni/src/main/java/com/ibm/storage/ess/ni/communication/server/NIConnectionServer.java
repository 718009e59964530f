/*
 * Thread that loops accepting sockets and passes each one to processConnection, which subclasses
 * implement for the command and event sockets. shutdown clears running and closes the socket, so
 * the blocked accept fails and the loop ends; restart rebinds a new server socket to the same
 * local port with the same timeout.
 */
package com.ibm.storage.ess.ni.communication.server;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public abstract class NIConnectionServer extends Thread{

    private static final Logger logger = NILoggerFactory.getLogger(NIConnectionServer.class);

    private ServerSocket socket;
    /**
     * Cleared by shutdown, or by run itself once the socket is found closed after an error.
     */
    private boolean running = true;

    public NIConnectionServer(ServerSocket socket){
        super("NIConnectionServerThread");
        this.socket = socket;
    }

    public void run(){
        while(running){
            Socket connection;
            try{
                connection = socket.accept();
                processConnection(connection);
            }
            catch (IOException IOE){
                synchronized(this){
                    // Only a closed socket ends the loop; any other failure is logged and
                    // accepting continues. This check shares the object's lock with restart.
                    if (socket.isClosed()){
                        running = false;
                    }
                }
                logger.warning("Exception caught while processing a connection.  Shutting down",
                               "NIConnectionServer",
                               "run",
                               null);
                logger.throwable(IOE);
            }                
        }
    }
    
    protected abstract void processConnection(Socket connection) throws IOException;

    public void shutdown(){
        running = false;
        try{
            socket.close();
        }
        catch (IOException IOE){
            logger.warning("problem closing socket.  Ignored", "NIConnectionServer", "shutdown", null);
            logger.throwable(IOE);
        }
    }

    public synchronized void restart() throws IOException{
        int port = socket.getLocalPort(); 
        int timeout = socket.getSoTimeout();
        socket.close();
        socket = new ServerSocket(port);
        socket.setSoTimeout(timeout);
    }

}
