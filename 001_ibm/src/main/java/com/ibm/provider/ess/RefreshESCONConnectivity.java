/*
 * Runs as a background thread that, on a fixed interval, asks each known internal services address
 * to refresh its ESCON connectivity. Each pass walks the addresses held as keys of apiServices,
 * opens a connection through the shared connection manager, and calls the PPRC service's refresh
 * only on connections that are not NNN and that answer a check query. Results and errors are
 * logged, and server errors also raise a process indication through the provider. The loop then
 * sleeps for the interval and runs until the thread is interrupted while sleeping.
 */
package com.ibm.provider.ess;

import com.ibm.http.TransactionThread;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.services.NIPPRCService;

import java.util.Enumeration;
import java.util.Hashtable;

public class RefreshESCONConnectivity extends Thread implements EssProviderConstants
{
    /**
     * Only the keys, which are addresses, are used; the values are never read here.
     */
    private Hashtable apiServices = null;
    /**
     * Stays at one hour unless the three-argument constructor or setInterval sets another value.
     */
    private long interval = 60*60*1000;		// Default = 1 Hour = 60 Mins * 60 Secs * 1,000 milli's
    private GenericProvider genericProvider;

    public RefreshESCONConnectivity(GenericProvider genProv, Hashtable apis, long intv)
    {
        apiServices = apis;
        interval = intv;
        genericProvider = genProv;
    }

    public RefreshESCONConnectivity(GenericProvider genProv, Hashtable apis )
    {
        apiServices = apis;
        genericProvider = genProv;
    }


    public void run() {
        String currAddr;
        // Declared but not used by the loop.
        int retryCount = 3;


        while ( true )
        { // Refresh Loop
            // The key set is enumerated again on each pass, so each pass covers the addresses
            // present when it starts.
            Enumeration e = apiServices.keys();

            while(e.hasMoreElements())
            {
                currAddr = (String)e.nextElement();
                NIConnection connection = null;
                try
                {
                    connection = NIConnectionManager.getInstance().getConnection(currAddr);
                    // With no connection there is nothing to release, so the finally block skips
                    // it.
                    if (connection == null)
                    {
                        TransactionThread.log.debugMin("Could not connect to Internal Services at "
                                + currAddr + ". Refreshing ESCON Connectivity was not possible", null);
                        // The finally block still runs on this continue, as it does on the one
                        // below, so any open connection is released before the next address.
                        continue;
                    }
                    // NNN connections are skipped without any log entry.
                    if (!connection.isNNNConnection())
                    {
                        // try and query the server and see if a reply comes back then continue
                        if ( connection.checkNiConnection() )
                        {
                            // 12 selects the PPRC service
                            NIPPRCService niPPRCSvc =
                                    (NIPPRCService)connection.getNIService((byte) 12);

                            if ( niPPRCSvc == null )
                            {
                                TransactionThread.log.debugMin("Could not retrieve PPRC Service for "
                                        + currAddr, null);
                                continue;
                            }

                            String ms = "NIPPRCService";
                            String mn = "refreshESCONConnectivity";
                            String[] params = null;

                            // Params stay null because the refresh call takes no arguments.
                            Utils.showNIMethodParams(ms, mn, params);

                            NIResult result = niPPRCSvc.refreshESCONConnectivity();

                            Utils.logNIResultValue(ms, mn, result);

                            if (result.isSuccessful())
                            {
                                TransactionThread.log.debugMin("Successfully refreshed ESCON connectivity",null);
                            }
                            else
                            {
                                // The result code is offset by 0x9000 for logging; a code of 5 is
                                // logged as 0x9005, or 36869.
                                Long codeLong = new Long((long)0x9000 + result.getCode());
                                TransactionThread.log.debugError("Failed to refresh ESCON connectivity",codeLong);
                            }
                        }
                        else
                        {
                            TransactionThread.log.debugMin("Could not connect to Internal Services at "
                                    + currAddr + ". Refreshing ESCON Connectivity was not possible", null);
                        } // end check query
                    }// END PPRC Connection
                } catch ( NIUnauthorizedServerException ex )
                {
                    // 32786 is the decimal value of the 0x8012 code named in the message.
                    TransactionThread.log.debugError("Error Code 0x8012 -> (NIUnauthorizedServerException) Could not connect to Internal Services. Refreshing ESCON Connectivity was not possible", new Integer(32786));
                    ex.printStackTrace();

                    // Unauthorized, unavailable and general server errors each send a process
                    // indication naming the address, and the loop moves on to the next address.
                    EssCLICmdHandler.sendProcessIndication(genericProvider,"NI Unauthorized server exception for NI at "+currAddr);
                } catch ( NIUnavailableServerException ex )
                {
                    TransactionThread.log.debugError("Error Code 0x8012 -> (NIUnavailableServerException) Could not connect to Internal Services. Refreshing ESCON Connectivity was not possible", new Integer(32786));
                    ex.printStackTrace();
                    EssCLICmdHandler.sendProcessIndication(genericProvider,"Error connecting to Internal Services at "+currAddr);
                } catch ( NIUnsupportedException ex )
                {
                    // An unsupported refresh is only logged, with no stack trace or indication,
                    // since the server simply lacks the operation.
                    TransactionThread.log.debugError("(NIUnsupportedException) Internal Services at " + currAddr + " do not refresh ESCON connectivity", null);
                } catch ( NIServerException ex )
                {
                    TransactionThread.log.debugError("Error Code 0x8012 -> (ServerException) Could not connect to Internal Services. Refreshing ESCON Connectivity was not possible", new Integer(32786));
                    ex.printStackTrace();
                    EssCLICmdHandler.sendProcessIndication(genericProvider,"Server exception for Internal Services at "+currAddr);
                } finally
                {
                    // always release the connection
                    if (connection != null)
                        connection.release();
                }
            } // end while loop

            try
            {
                // A new interval set during a pass takes effect at this sleep.
                Thread.sleep(interval);  // sleep based on interval
            } catch ( InterruptedException ex )
            {
                TransactionThread.log.debugError("Thread \"Refreshing ESCON Connectivity\" interrupted: Stopping", null);
                // An interrupt during the sleep is the only way shown to leave the refresh loop;
                // an interrupt during a pass is noticed only when the sleep begins.
                break;
            }

        } // end Refresh Loop
        return;
    }

    /**
     * Changes how long the thread sleeps between passes; it does not wake a thread that is already
     * sleeping.
     */
    public void setInterval(long intv)
    {
        interval = intv;
    }

    public long getInterval()
    {
        return interval;
    }
}
