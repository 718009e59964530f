package com.ibm.storage.ess.ni.server.copyservices;

import com.ibm.CORBA.iiop.ORB;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

import org.omg.CORBA.SystemException;

import rsCopyServices.rsAppletStatusImpl;
import rsCopyServices.rsAppletStatusQueue;
import rsCopyServices.rsRegister;
import rsCopyServices.rsTaskManager;
import rsCopyServices.rsTaskManagerHelper;
import rsCopyServices.rsVSServer;
import rsCopyServices.rsVSServerHelper;
import rsCopyServices.rsVSServerOperations;
import rsCopyServices.rsVersion;

/**
 * 
 * this implements a connection to the copy services manager server.
 */

public class NICopyServicesServerConnection {
    
    private static final Logger logger = NILoggerFactory.getLogger(NICopyServicesServerConnection.class);
    
    /**
     * Index into the name server lookup result that holds the stringified object reference handed
     * to the ORB; connect() requires the result to have more than this many entries.
     */
    private static final int ORB_STRING = 1;
    private static final int MAX_HOSTNAME_LENGTH = 1024;
    
    private InetAddress serverAddress;
    private rsVSServer server;
    private rsTaskManager taskManager;
    private rsAppletStatusQueue messegeQueue;
    private Properties orbProperties = null;
    private int clientIDNumber = -1;
    private ORB orb = null;
    private boolean forEventQueue = false;

    
    /**
     * constructor.
     * 
     * @param inserverAddress this is serverAddress for the copy services manager server
     * @param initForEventQueue boolean indicating if this is for the event queue
     */
    public NICopyServicesServerConnection(InetAddress inserverAddress, boolean initForEventQueue) {
        this(inserverAddress);
        forEventQueue = initForEventQueue;
    }
    
    /**
     * @param inserverAddress this is serverAddress for the copy services manager server 
     */
    public NICopyServicesServerConnection(InetAddress inserverAddress) {
        serverAddress = inserverAddress;
        orbProperties = new Properties();
        orbProperties.put("org.omg.CORBA.ORBClass", "com.ibm.CORBA.iiop.ORB"); 
        try{
            // If ORB.init returns an ORB of another class the cast fails and orb stays null, so
            // every later connect() returns false without contacting the server.
            orb = (ORB) (ORB.init((String[])null, orbProperties));
        } catch(ClassCastException ignored) {
            // Ok if this fails
        }
        return;
    }
    
    /**
     * method to connect to the copy services manager server.
     * return true is successful
     */
    public synchronized boolean connect() {
        
        logger.trace("begin connect");
        boolean results = false;    
        // Starting from a clean state unregisters any earlier client ID and drops stale
        // references, so a reconnect never keeps a half-built connection.
        disconnect();
        try {
            if (serverAddress != null) {
                String serverIP = serverAddress.getHostAddress();
                
                //look up the name server information for the server
                if ((serverIP != null) && (serverIP.length() < MAX_HOSTNAME_LENGTH)) {
                    String[] nameServerResults = null;
                    nameServerResults = rsRegister.getNameServerInformation(
                            serverIP, 
                            1703, 
                            false);
                    //this variable will be used to store the server object
                    org.omg.CORBA.Object serverObject;
                    
                    if (nameServerResults != null 
                            && orb != null 
                            && nameServerResults.length > ORB_STRING) {
                        // Each step only runs once the one before it has produced a usable object;
                        // the connection counts as up only after the server, client registration,
                        // task manager and message queue have all succeeded.
                        serverObject = orb.string_to_object(nameServerResults[ORB_STRING]);
                        if (serverObject != null) {
                            server = rsVSServerHelper.narrow(serverObject);
                            // registerClient() must run before getTaskManager() and
                            // registerMessegeQueue(), because the queue registration passes the
                            // client ID that it stores.
                            if ((server != null) && (registerClient()) ) {     
                                serverObject = ((rsVSServerOperations) server).getTaskManager();
                                taskManager = rsTaskManagerHelper.narrow(serverObject);
                                if ((taskManager != null) && registerMessegeQueue()) {
                                    results=true;
                                }
                            }
                        }
                    }
                }
            }
        } catch(SystemException excepS) {
            logger.throwable(excepS);
            results=false;
        }
        // A partial connect may already have registered a client ID, so disconnect() is called
        // again to unregister it and clear every field.
        if (results == false) {
            logger.error("Could not connect - disconnecting");
            disconnect();
        }
        logger.debug_general("end connect with "+results);
        return results;
    }
    
    /**
     * This method is used to check if the corba object is connected to the 
     * copy services manager server
     * @return true if connected
     */
    public boolean isConnected() {
        logger.trace("begin isConnected");
        boolean results=false;

        if(server != null){
            try{
                ((rsVSServerOperations) server).heartBeat();
                results=true;
            }catch(SystemException excepS){
                logger.throwable(excepS);
                results=false;
            }
        }
        logger.trace("end isConnected with "+results);
        return results;
    }    
    
    /**
     * Method to tell the server we are disconnecting.
     * @return true if the disconnection is successful
     */
    public boolean disconnect() {
        logger.trace("begin disconnect");

        // Unregistering is only attempted for a positive ID, because -1 marks "never registered"
        // and registerClient() rejects IDs of zero or below.
        if( (server != null)&&(clientIDNumber > 0) ) {
            try {
                ((rsVSServerOperations) server).unregisterApplet(clientIDNumber);
            } catch(SystemException ignored) {
            }
            // Posting this message wakes any reader of the queue so it can see the shutdown,
            // before the queue reference is dropped below.
            if (messegeQueue != null) {
                // tell the queue that the connection is shut down
                messegeQueue.enqueue(6, null);
            }
        }
        
        // These fields are always reset, even when unregistering failed, so the object always ends
        // up in the disconnected state and disconnect() can be called repeatedly.
        server = null;
        taskManager = null;
        messegeQueue = null;
        clientIDNumber = -1;
        logger.trace("end disconnect");
        return true;
    }


    /**
     * this is a simple getter class to retieve the status Queue.
     * @return this returns the status Queue.
     */
    public rsAppletStatusQueue getStatusQueue() {
        return messegeQueue;
    }    
    
    /**
     * this is a simple getter class to retrieve the copy services manager 
     * VSserver object.
     * @return this returns the copy services manager VSServer object.
     */
    public rsVSServer getServer() {
        return server;
    }    
    
    /**
     * This is a simple getter method to return the taskManager object
     * @return the taskmanager that is part of the copy services manager server object.
     */
    public rsTaskManager getTaskManager(){
        return taskManager;
    }

    /**
     * method to wait (start blocking thread) until a reconnect has
     * succeeded.
     * @param sleepInterval this is the the amount to sleep between
     * reconnect retrys.
     */
    public void reconnect(long sleepInterval) {
        
        logger.debug_general("begin reconnect");

        // When the link is already healthy this returns at once without logging the end message.
        if(isConnected()==true){
            return;
        }

        // Blocks until connect succeeds. Interrupts are swallowed, so only a successful connect,
        // or the server answering a heartbeat, ends the loop.
        while (isConnected()==false){
            if(connect()){
                return;
            }
            try{
                Thread.sleep(sleepInterval);
            } catch(InterruptedException ignored) {
            }
        }
        logger.debug_general("end reconnect");
    }

    /**
     * method to get the clientIDNumber for the copy services server connection.
     * @return the client ID number for the server connection is connected. 
     * this returns -1 if the connection is not valid. 
     */
    public long getConnectionID(){
        return clientIDNumber;
    }

    /**
     * private method to register the client with the copy services manager server.
     * @return if successfull retuns true
     */
    private boolean registerClient() {
        logger.trace("begin registerClient ");

        if (server == null) {
            return false;
        }
        // Output buffers filled by parseCliFmtString; element 0 of the int result is read below as
        // the client ID.
        int [] clientResponseInt = {0,0,0,0};
        String[] clientResponseStrings = {"", "", "", "", "", "", "", "", "", ""};
        String clientRequest = "";
        String clientResponse= "";

        // build the client registration request for this host
        try{
            clientRequest = rsRegister.buildCliFmtString(  
                    102, 
                    260,
                    InetAddress.getLocalHost().getHostName(), 
                    InetAddress.getLocalHost().getHostAddress(),
                    "IBM2105", 
                    "?#$IBM$#?", 
                    false, 
                    false, 
                    false);
        }
        catch(UnknownHostException excepUnknown){
            logger.throwable(excepUnknown);
            return false;
        }
        try{
            clientResponse = ((rsVSServerOperations) server).registerClient(clientRequest);
            clientResponseInt = rsRegister.parseCliFmtString(
                    102,
                    clientResponse, 
                    clientResponseInt, 
                    clientResponseStrings, 
                    false);

            // A value of zero or below means the server refused the registration, and
            // clientIDNumber keeps -1.
            if(clientResponseInt[0] <= 0) {
                logger.error("Registration with server failed");
                return false;
            } else {
                clientIDNumber = clientResponseInt[0];
            }
        } catch (SystemException excepS) {
            logger.throwable(excepS);
            return false;
        }
        logger.trace("end registerClient");     
        return true;
    }
    
    /**
     * method to register the messegeQueue with the copy services manager server
     * this method returns true if registering the MessegeQueue was successful.
     */
    private boolean registerMessegeQueue(){
        logger.trace("begin registerMessegeQueue");

        rsAppletStatusImpl queueObject;
        rsVersion clientVersion;
        boolean results = false;
        // The event queue subclass is used when the connection was built for event delivery;
        // otherwise a plain status queue is used.
        if (forEventQueue) {
            messegeQueue = new NICopyServicesEventQueue();
        } else {
            messegeQueue = new rsAppletStatusQueue(false);
        }
        clientVersion = new rsVersion(260);

        queueObject = new rsAppletStatusImpl(messegeQueue, 
                clientVersion.getVersionType(), 
                clientVersion.getVersionString());
        try {  
            // Registration only counts when the server echoes back the same client ID; any other
            // value is treated as a failure.
            if( (server != null)&&
                    (clientIDNumber == ((rsVSServerOperations) server).
                    registerApplet2(queueObject, clientIDNumber))){
                results=true;
            }
        }
        catch(SystemException excepS) {
            logger.throwable(excepS);
            results=false;
        }
        if (results == false) {
            // A queue that failed to register is dropped so getStatusQueue() never hands out a
            // queue the server will not feed.
            messegeQueue = null;
        }            

        logger.trace("end registerMessegeQueue");       
        return results;
    }
}
