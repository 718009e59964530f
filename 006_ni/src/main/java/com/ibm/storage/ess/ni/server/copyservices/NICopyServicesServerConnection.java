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
import rsCopyServices.rsVersion;

/**
 *  NICopyServicesServerConnection
 * 	
 * 	The server connection manager class is responsible for the communications
 * 	with the server. This includes acquiring the initial reference
 * 	to the server object, registering the client and the message queue,
 * 	and retrieving the task manager reference.
 * 
 */
public class NICopyServicesServerConnection {

    // standard boilerplate for a logger
    private static final Logger logger = NILoggerFactory.getLogger(NICopyServicesServerConnection.class);

    /** 
     * Index of the stringified object reference in the name server information
     */
    private static final int ORB_STRING = 1;
    /**
     * Host addresses of this length or longer are rejected before the name service lookup.
     */
    private static final int MAX_HOSTNAME_LENGTH = 1024;


    // local attributes
    private InetAddress serverAddress;
    /**
     * Requests the IBM ORB class; if ORB.init returns a different type, orb stays null and
     * connect() always fails.
     */
    private Properties orbProperties = null;
    private int clientIDNumber = -1;
    private ORB orb = null;
    /**
     * Must be set before connect(), since registerMessegeQueue reads it to choose the queue type.
     */
    private boolean forEventQueue = false;

    // objects of interest for copy services interaction
    private rsVSServer server;
    private rsTaskManager taskManager;
    private rsAppletStatusQueue messegeQueue;

    /**
     * A second constructor.  Must be called with a value.  This
     * allows the caller to specify whether the rsAppletStatusQueue or message
     * queue should be the standard rsAppletStatusQueue class or the
     * NICopyServicesEventQueue class.
     * @param address InetAddress -> the host address of the server that we are supposed
     * to connect to.
     * @param forEventQueue boolean -> True if we are creating a NICopyServicesEventQueue, false
     * to create a rsAppletStatusQueue.
     */
    public NICopyServicesServerConnection( InetAddress address, boolean forEventQueue ) {

        // Runs the ORB setup first; forEventQueue is assigned after because this() must come
        // first.
        this( address );

        this.forEventQueue = forEventQueue;

        return;
    }

    /**
     * Constructor the first time that we build a connection to the server.
     * @param serverAddress InetAddress -> server address used for this connection
     */
    public NICopyServicesServerConnection( InetAddress serverAddress ) {

    	super();

        // set local handles
        this.serverAddress = serverAddress;
        // initialize the orb properties
        orbProperties = new Properties();
        // set the orb class name to use to the IBM version
        orbProperties.put( "org.omg.CORBA.ORBClass", "com.ibm.CORBA.iiop.ORB" );

        // attempt to use the IBM ORB version if available
        try {
            // A ClassCastException is caught here, so a non-IBM ORB leaves orb null instead of
            // failing construction.
            orb = (ORB) ORB.init( (String[])null, orbProperties ) ;
        } catch ( ClassCastException classError ) {
            // don't do anything, we just don't have the IBM version of the ORB
        }

        return;
    }

    /**
     * Connect to the  server.  Will connect to the server and initialize any
     * structures used for  communication from the server to the console.
     * @return boolean -> true if connection was sucessful, false on all errors.
     */
    public synchronized boolean connect() {

        // Any earlier connection is dropped first, so a failed connect leaves no stale server,
        // task manager or queue behind.
        boolean connect = false;
        String serverName;
        String[] nameServerInformation = null;
        Object mySystemObject = null;
        org.omg.CORBA.Object myObject = null;

    	logger.trace( "begin connect" );

        // drop any existing connection first
        disconnect();

        try {

            // look up the naming service for the CORBA stringified IOR
            if (serverAddress != null) {

                serverName = serverAddress.getHostAddress();

                // validate the host address of the server specified
                if ( serverName != null && serverName.length() < MAX_HOSTNAME_LENGTH) {
                    // use the standard name service mechanism to contact
                    // server...  // Object's host name, port with default port.
                	mySystemObject = (Object)rsRegister.getNameServerInformation( serverName, 1703, false );
                    // query the nameservice for the object IOR
                    nameServerInformation = (String[])mySystemObject;
                    // The IOR is at index 1, so at least two entries are required.
                    if ( nameServerInformation != null &&
                         orb != null &&
                         nameServerInformation.length > 1 ) {
                        myObject = orb.string_to_object( nameServerInformation[ORB_STRING] );
                        if (myObject != null) {
                            // narrow down to the appropriate helper for our objects
                            server = rsVSServerHelper.narrow( myObject );
                            // Order matters: registerClient sets clientIDNumber, which
                            // registerMessegeQueue then passes to the server.
                            if (server != null && registerClient()) {
                                taskManager = rsTaskManagerHelper.narrow(server.getTaskManager());
                                if (taskManager != null && registerMessegeQueue()){
                                    // if everything goes well we'll be connected.
                                    connect = true;
                                }
                            }
                        }
                    }
                }

            }
        } catch (org.omg.CORBA.SystemException systemError) {
            logger.throwable( systemError );
        	connect = false;
        }

        // Partial progress, such as a registered client without a queue, is undone here.
        if ( !connect ) {
            logger.error( "Could not connect - disconnecting" );
            this.disconnect();
        }

        logger.debug_general( "end connect with " + connect );

        return connect;
    }

    /**
     * Test whether we are still connected to the  server.
     * @return boolean -> true if connected to the server, false when not.
     */
    public boolean isConnected() {

        boolean cstat = false;

        logger.trace( "begin isConnected" );

        // as you look at the connection to the server, if this
        // object is non null you can get the status of the persisted connection.
        if (server != null) {
            try {
                // call the server heartbeat, if this throws an exception
                // then we mark ourselves disconnected.
                server.heartBeat();
                // if we can make the call then we are connected
                cstat = true;
            } catch (SystemException systemError) {
                logger.throwable( systemError );
                cstat = false;
            }
        }

        logger.trace( "end isConnected with " + cstat );

        return cstat;
    }

    /**
     * Disconnect the connections to the  server.  This will clean up any information with
     * the server that we stored as well as the status queue that we use to make sure that
     * we are sent change events.
     * @return boolean -> true always.
     */
    public boolean disconnect() {

        logger.trace( "begin disconnect" );

        // unregister applet
        // client ID number could be reported by status queue
        if ((server != null) && (clientIDNumber > 0)) {
            try {
            	server.unregisterEssniApplet( clientIDNumber );
            } catch(SystemException systemError) {
                // ignored, we are disconnecting anyway
            }

            // notify anybody listening to the event queue that we are going away
            // before we delete our messege queue
            // which will cause threads which are listening to break.
            if ( messegeQueue != null ) {
                // Id 6 with null data is accepted by NICopyServicesEventQueue as the dying event.
                messegeQueue.enqueue( 6, null );
            }
        }

        // This will do the actual server disconnection
        server = null;
        taskManager = null;
        messegeQueue = null;
        // -1 marks no registration; getConnectionID returns it while disconnected.
        clientIDNumber = -1;

        logger.debug_general( "end disconnect" );

        return true;
    }

    /**
     * Get a handle to the stauts queue that we use for recieving configuration
     * and status change information from the server.
     * @return rsAppletStatusQueue handle to the queue
     */
    public rsAppletStatusQueue getStatusQueue( ) {

        return messegeQueue;
    }

    /**
     * Get a handle to the server connection object.
     * @return rsVSServer handle to the server object
     */
    public rsVSServer getServer( ) {

        return server;
    }

    /**
     * Get a handle to the server connection objects task manager.
     * @return rsTaskManager handle to the task manager object from the server
     */
    public rsTaskManager getTaskManager( ) {

        return taskManager;
    }

    /**
     * Rebuilds the connection to the  server if it is not connected.
     * @param timeoutMs long -> number of milliseconds to wait between
     * connection attempts.
     */
    public void reconnect( long timeoutMs ) {

        // Loops with no limit until connect succeeds; an interrupt only shortens the current wait.
        logger.debug_general( "begin reconnect" );

        // test if we are connected
        if ( isConnected() )
            return;

        // Waits to reconnect to server
        while ( !isConnected() ) {
            // try to connect
            if( connect() ) {
                return;
            }
            try {
                // wait before the next attempt
                Thread.sleep( timeoutMs );
            } catch (InterruptedException e) {
                // do nothing, try again to connect immediately
            }
        }

        logger.debug_general( "end reconnect" );

        return;
    }

    /**
     * Internal connection ID that we are working with for the server connections
     * to identify us for inter process communications.
     * @return long -> the ID number used for this connection
     */
    public long getConnectionID( ) {
        return clientIDNumber;
    }

    /** 
     * register this client with the  server.
     * @return true if registration with server is successful, otherwise false.
     */
    private boolean registerClient() {

        // registration uses the rsRegister class
        // builds a parameter string
        boolean csrStat = false;
        String regInStr = null;
        String regOutStr = null;
        int[] cliFmtInts;
        String[] cliFmtStrings;

        logger.trace( "begin registerClient " );

        if ( server == null ) {
            return false;
        }

        try {
            // The local host name or address lookup can fail, which ends registration before any
            // server call.
            regInStr = rsRegister.buildCliFmtString( 102,
            										 260,
                                                       InetAddress.getLocalHost().getHostName(),
                                                       InetAddress.getLocalHost().getHostAddress(),
                                                       "IBM2105",
                                                       "?#$IBM$#?",
                                                       false,
                                                       false,
                                                       false );
        } catch (UnknownHostException uHEx) {
            logger.throwable( uHEx );
            csrStat = false;
            return csrStat;
        }

        // this registers the client with the server,
        // server information are in the server object, which is a class variable
        try {

            long freeMemory;
            long totalMemory;

            Runtime r = Runtime.getRuntime();
            totalMemory = r.totalMemory();
            freeMemory = r.freeMemory();
            logger.debug_general( "NIServerConnection.registerClient()" +
                                  ": call server.registerClient()" +
                                  ": Memory summary (" +
                                  totalMemory +
                                  "," +
                                  freeMemory +
                                  ")" );

            regOutStr = server.registerClient( regInStr );

            // Defaults of zero mean a reply that sets no ID is treated as a failed registration.
            cliFmtInts = new int[] { 0, 0, 0, 0 };
            cliFmtStrings = new String[] { "", "", "", "", "", "", "", "", "", "" };

            logger.debug_general( "NIServerConnection.registerClient()" +
                                  ": after call server.registerClient()"
                                );

            cliFmtInts = rsRegister.parseCliFmtString( 102,
                                                      regOutStr,
                                                      cliFmtInts,
                                                      cliFmtStrings,
                                                      false );

            // check client instance ID returned.
            if (cliFmtInts[0] > 0) {
                clientIDNumber = cliFmtInts[0];
                csrStat = true;
            } else { // otherwise log registration failed
                // log this info in a error level log
                logger.error( "Registration with server failed" );
                csrStat = false;
                return csrStat;
            }

        } catch (org.omg.CORBA.SystemException systemError) {
            // log this info in a error level log
            logger.error( "NIServerConnection.registerClient(): CORBA Exception caught" );
            logger.throwable( systemError );
            csrStat = false;
            return csrStat;
        }

        logger.trace( "end registerClient" );

        return csrStat;
    }

    /**
     * Register our interest in being told of what is happening in the server
     * @return boolean true when properly registered and false on all errors
     */
    private boolean registerMessegeQueue() {

    	logger.trace( "begin registerMessegeQueue" );

        boolean csrStat = false;
        rsAppletStatusImpl myStatusQueueInterface;
        int clientID;
        rsVersion myVersion;

        // create a new rsAppletStatusQueue or NICopyServicesEventQueue
        if ( forEventQueue ) {
            messegeQueue = new NICopyServicesEventQueue();
        } else {
            messegeQueue = new rsAppletStatusQueue( false );
        }
        // Get the IDL version for remote callbacks from server
        myVersion = new rsVersion( 260 );
        // The callback object delivers server events into messegeQueue.
        myStatusQueueInterface = new rsAppletStatusImpl( messegeQueue, myVersion.getVersionType(), myVersion.getVersionString() );

        try {
            clientID = clientIDNumber;
            // registration succeeds when the server returns our client ID
            if ((server != null ) && ( clientID == server.registerEssniApplet( myStatusQueueInterface, clientID ) ) ) {
                csrStat = true;
            }

        } catch (SystemException systemError) {
            // print message
            logger.throwable( systemError );
        	csrStat = false;
        }

        if ( !csrStat ) {
            // On failure no queue is kept, so getStatusQueue returns null.
            messegeQueue = null;
        }

        logger.trace( "end registerMessegeQueue" );

        return csrStat;
    }
}
