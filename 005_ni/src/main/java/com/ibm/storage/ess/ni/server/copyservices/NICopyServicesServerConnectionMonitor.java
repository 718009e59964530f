/*
 * Runs on its own thread and watches a copy services server connection: every 30 seconds it checks
 * the link with isConnected and, if that fails, blocks in reconnect, which retries every 10
 * seconds. shutdown interrupts the thread and clears the shared connection field, so the loop ends
 * either through the interrupt or at its next null check.
 */
package com.ibm.storage.ess.ni.server.copyservices;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

/**
 * A class to monitor the copy services server connection.
 */

public class NICopyServicesServerConnectionMonitor extends Thread {

    private static final Logger logger = NILoggerFactory.getLogger(NICopyServicesServerConnectionMonitor.class);
    
    /**
     * Both intervals are in milliseconds.
     */
    private static final int MONITOR_INTERVAL = 30000;
    private static final int RECONNECT_INTERVAL = 10000;

    private NICopyServicesServerConnection connection;
    
    /**
     * constructor
     * @param initConnection the NICopyServicesServerConnection object to monitor
     */
    public NICopyServicesServerConnectionMonitor(
            NICopyServicesServerConnection initConnection) {
        
        super("NICopyServicesServerConnnectionMonitorThread");     
        connection  = initConnection;
    }
      
    /**
     * shutdown method.
     */
    public void shutdown() {
        
        logger.trace("begin shutdown");        
        // The interrupt wakes the sleep so the thread exits without waiting out the 30 second
        // interval.
        this.interrupt();
        connection = null;
    }
    /**
     * run method for monitor thread.
     */
    public void run() {

        try {
            while(connection != null){
                Thread.sleep(MONITOR_INTERVAL);
                // Checked again because shutdown may clear the field during the sleep.
                if(connection != null) {
                    if(connection.isConnected()==false) {
                        logger.error("********Lost connection with CS Server********");
                        // The next monitoring pass starts only after reconnect returns.
                        connection.reconnect(RECONNECT_INTERVAL); 
                    }
                }
            }
        } catch(InterruptedException ignored) {
            connection =  null;
            return;
        }       
        return;
    }
}
