package com.ibm.storage.ess.ni.server.copyservices;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.logging.LoggerInterface;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.exception.NICopyServicesServerException;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIResourceNotFoundServerException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NICopyResultImpl;
import com.ibm.storage.ess.ni.server.NIESSNIServer;

import java.net.InetAddress;

import org.omg.CORBA.SystemException;

import rsCopyServices.rsLogicalControlUnit;
import rsCopyServices.rsLogicalControlUnitHelper;
import rsCopyServices.rsLogicalControlUnitOperations;
import rsCopyServices.rsPhysicalControlUnit;
import rsCopyServices.rsPhysicalControlUnitHelper;
import rsCopyServices.rsPhysicalControlUnitOperations;
import rsCopyServices.rsTask;
import rsCopyServices.rsTaskHelper;
import rsCopyServices.rsTaskManager;
import rsCopyServices.rsTaskManagerOperations;
import rsCopyServices.rsTaskManagerPackage.rsTaskManagerScheduleException;
import rsCopyServices.rsTaskOperations;
import rsCopyServices.rsVSServer;
import rsCopyServices.rsVSServerOperations;
import rsCopyServices.rsVolume;
import rsCopyServices.rsVolumeHelper;

/**
 * This class is responsible for the interface with the low level CORBA access. It holds the copy services (cs) server connection and its monitors.
 */

public class NICopyServerUtilities {

    private static final Logger logger = NILoggerFactory.getLogger(NICopyServerUtilities.class);
	public final static boolean USE_DEFAULT = true;
    public final static boolean USE_PARAMETER = false;
    /**
     * These placeholder identifiers stand in for a side of a pair when the caller asks for
     * defaults. Their sequence is non-empty and their numbers are 0, so they pass the validation
     * in updateVolumePairTask.
     */
    public final static NIESSID DEFAULT_ESS = new NIESSID("undefined", "undefined", "undefined", "undefined", 0);
    public final static NILSSID DEFAULT_LSS = new NILSSID(DEFAULT_ESS, 0, 0);
    public final static NIVolumeID DEFAULT_VOLUME = new NIVolumeID(DEFAULT_LSS, 0);

    /**
     * This counter backs getUniqueName(). It is shared across instances and must only be changed
     * under the class lock, except when the constructor seeds it.
     */
    private static int taskNumber = 0;
    public static final String TASK_HEADER = "#NI";

    /**
     * Connection to the copy services server
     */
    private NICopyServicesServerConnection CSServerConnection = null;

    /**
     * Copy services server connection monitor
     */
    private NICopyServicesServerConnectionMonitor CSServerConnectionMonitor = null;

    /**
     * Copy services server task monitor
     */
    private NICopyServicesTaskMonitor CSTaskMonitor = null;

    /**
     * Status flag for the utilities, connections and monitors
     */
    private boolean running = true;

    /**
     * Constructor for NICopyServerUtilities creates the server connection, and the server monitor objects for that connection.
     */
    
    public NICopyServerUtilities(InetAddress NIServerAddress, NIESSNIServer NIESSAssociation) {

        // Establish a single connection
        CSServerConnection = new NICopyServicesServerConnection(NIServerAddress);
        // The connection is opened before the monitors are created, because both monitors are
        // built around this connection object.
        CSServerConnection.connect();
        ((LoggerInterface) logger).debug_general("CopyServices Utility connection attempted");

        // Create a connection monitor, so that we will know if our connection is good
        CSServerConnectionMonitor = new NICopyServicesServerConnectionMonitor(CSServerConnection);
        CSServerConnectionMonitor.start();
        ((LoggerInterface) logger).debug_general("CopyServices Utility connection monitor started");

        // Create a task monitor for the connection
        CSTaskMonitor = new NICopyServicesTaskMonitor(CSServerConnection);
        // The task monitor must be running before any call to process(), because completion
        // waiting registers with it.
        CSTaskMonitor.start();
        ((LoggerInterface) logger).debug_general("CopyServices Utility task monitor started");

        // Seed taskNumber with a random number
        taskNumber = (int) (Math.random() * Integer.MAX_VALUE);
    }
    
    /**
     * Obtain the CopyServices server connection, so that other class that have a utilities reference can process operation and tasks on the CS servers
     */
    
    public NICopyServicesServerConnection getConnection() {
        NICopyServicesServerConnection returnConnection = null;
        // After shutdown() this returns null rather than the disconnected connection. Callers must
        // handle null.
        if (this.running == true)
            returnConnection = this.CSServerConnection;
        return returnConnection;
    }

    /**
     * Close NICopyServerUtilities and all associated monitors and connection objects
     */

    public void shutdown() {
        ((LoggerInterface) logger).debug_general("Utility shutdown begin");

        // flag shutdown to reject further requests
        this.running = false;

        // Shutdown the task monitor
        this.CSTaskMonitor.shutdown();

        // Shutdown the server connection monitor
        this.CSServerConnectionMonitor.shutdown();

        // Shutdown the connection
        this.CSServerConnection.disconnect();

        ((LoggerInterface) logger).debug_general("Utility shutdown end");
    }

    /**
     * Obtain the CS rsVSServer reference for the VS connected to the NI
     */

    public rsVSServer getServer() throws com.ibm.storage.ess.ni.exception.NICopyServicesServerException {
        rsVSServer server = this.CSServerConnection.getServer();
        if (server == null) {
            ((LoggerInterface) logger).error("Copy Services Utility could not obtain VSserver reference");
            // A null server means no usable connection. This is reported as a copy-services
            // failure with code 2, not as a bad parameter.
            throw new NICopyServicesServerException(2);
        }
        return server;
    }

    /**
     * Obtain the CS rsTaskManager reference for the VS connected to the NI
     */

    public rsTaskManager getTaskManager() throws NICopyServicesServerException {
        rsTaskManager mgr = this.CSServerConnection.getTaskManager();
        if (mgr == null) {
            ((LoggerInterface) logger).error("Copy Services Utility could not obtain task manager reference");
            throw new NICopyServicesServerException(2);
        }
        return mgr;
    }

    /**
     * Obtain CS rsTaskManager for the VS connected to the NI and schedule the task
     */

    public boolean process(rsTask task) throws
        com.ibm.storage.ess.ni.exception.NIServerException, rsTaskManagerScheduleException{
        ((LoggerInterface) logger).debug_general("Utility process begin");
        // getTaskManager() throws rather than returning null, so the null test below really only
        // guards against a null task.
        rsTaskManagerOperations taskManager = (rsTaskManagerOperations) this.getTaskManager();
        String taskName = "undefined";

        // if there is a task and a task manager proceed
        if (task != null && taskManager != null) {
            // Schedule the task
            try {
                taskName = ((rsTaskOperations) task).getName();
                // The connection ID is narrowed to int for the remote call. This assumes IDs fit
                // into 32 bits.
                taskManager.scheduleSingleTask((int) this.CSServerConnection.getConnectionID(), task);
            } catch (SystemException e) {
                ((LoggerInterface) logger).error("Copy Services Utility could schedule " + taskName +   " due to ORB exception -  ", new Object[] {e});
                // CORBA system failures during scheduling are reported with code 0, while a
                // missing task or manager is reported with code 2. rsTaskManagerScheduleException
                // is not caught here and reaches the caller, for use with
                // convertExceptionToResult.
                throw new NICopyServicesServerException(0);
            }
            // Wait for task completion
            try {
                // The completion handler is created only after scheduling succeeds. It waits on
                // the task monitor using the task's name, so task names must be unique;
                // getUniqueName() provides this.
                NITaskCompletionHandler completion =
                    new NITaskCompletionHandler(this.CSTaskMonitor, ((rsTaskOperations) task).getName());
                ((LoggerInterface) logger).debug_general("Utility process end");
                return completion.getTaskCompletion();
            } catch (SystemException e) {
                ((LoggerInterface) logger).error("Copy Services Utility could handle completion for " + taskName + " due to ORB exception -  ", new Object[] {e});
                throw new NICopyServicesServerException(0);
            }

        } else {
            ((LoggerInterface) logger).error("Copy Services Utility could process task -  ");
            throw new NICopyServicesServerException(2);
        }
    }

    /**
     * Obtain a unique name for a CS task
     */

    public static synchronized String getUniqueName() {
        // The counter wraps back to 0 before it reaches Integer.MAX_VALUE, so it never goes
        // negative. For example, MAX_VALUE - 1 becomes 0 rather than overflowing. The method is
        // synchronized because the counter is static and shared by all instances.
        taskNumber = (taskNumber + 1) % Integer.MAX_VALUE;
        return (TASK_HEADER + taskNumber);
    }

    /**
     * Obtain a reference to the CS volume given the arbitrary resource ID supplied
     */

    public rsVolume getVolume(NIResourceID resourceID) throws
        com.ibm.storage.ess.ni.exception.NIServerException {
        ((LoggerInterface) logger).trace("getVolume - begin");

        NIVolumeID vol = null;
        rsVolume volume = null;
        rsLogicalControlUnitOperations logical = null;

        // Retrieve server connection
        this.CSServerConnection.getServer();

        // Retrieve and cast VolumeID
        try {
            // Passing a resource of the wrong type is reported as an invalid parameter. A null
            // resource reaches the NullPointerException handler below instead and is reported as
            // not found.
            vol = (NIVolumeID) resourceID;
        } catch (ClassCastException e) {
            ((LoggerInterface) logger).error("Invalid (non-NIVolumeID) resource supplied ", new Object[] {e});
            throw new NIParameterInvalidServerException(2, resourceID);
        }

        try {
            // get the parent LSS
            logical = (rsLogicalControlUnitOperations) this.getLSS(vol.getLSS());

            // Then you may retrieve volume
            volume = rsVolumeHelper.narrow(logical.getVolume(vol.getVolNumber()));

            // throw exception if the volume does not exist
            if (volume == null) {
                ((LoggerInterface) logger).error("rsVolume resource not found ");
                throw new NIResourceNotFoundServerException(2, resourceID);
            }
        } catch (SystemException e) {
            ((LoggerInterface) logger).error("Corba exception while trying to obtain rsVolume reference - ", new Object[] {e});
            throw new NICopyServicesServerException(2);
        } catch (NullPointerException e) {
            // This would be a null reference error in the NIVolumeID supplied
            ((LoggerInterface) logger).error("Null reference in NIVolumeID - ", new Object[] {e});
            throw new NIResourceNotFoundServerException(2, resourceID);
        }
        ((LoggerInterface) logger).trace("getVolume end");
        return volume;
    }

    /**
     * Obtain a reference to the CS LSS given the arbitrary resource ID supplied
     */

    public rsLogicalControlUnit getLSS(NIResourceID resourceID) throws
        com.ibm.storage.ess.ni.exception.NIServerException {
        NILSSID lssID = null;
        rsPhysicalControlUnitOperations physical = null;
        rsLogicalControlUnit logical = null;

        ((LoggerInterface) logger).trace("getLSS begin");
        // Retrieve and cast LSS ID
        try {
            // A null resourceID passes the cast, then fails on getLSSNumber() outside the
            // NullPointerException handler below, so a raw NullPointerException reaches the
            // caller.
            lssID = (NILSSID) resourceID;
            // Only LSS numbers 0 to 0x1F (0 to 31) are accepted. A larger number is reported as
            // not found without contacting the server.
            if (lssID.getLSSNumber() > 0x1F) {
                ((LoggerInterface) logger).warning("LSS number "+lssID.getLSSNumber()+" not valid");
                throw new NIResourceNotFoundServerException(2, lssID);
                
            }
        } catch (ClassCastException e) {
            ((LoggerInterface) logger).error("Invalid (non-NILSSID) resource supplied ", new Object[] {e});
            throw new NIParameterInvalidServerException(2, resourceID);
        }

        try {
            // get the parent pcu
            physical = (rsPhysicalControlUnitOperations) this.getPCU(lssID.getESS());

            // Then you may retrieve logical subsystem
            logical = rsLogicalControlUnitHelper.narrow(physical.getLogicalControlUnit(lssID.getLSSNumber()));

            // throw exception if the logical does not exist
            if (logical == null) {
                ((LoggerInterface) logger).warning("rsLogicalControlUnit "+lssID.getLSSNumber()+" resource not found ");
                throw new NIResourceNotFoundServerException(2, resourceID);
            }
        } catch (SystemException e) {
            ((LoggerInterface) logger).error("Corba exception while trying to obtain rsLogicalControlUnit reference - ", new Object[] {e});
            throw new NICopyServicesServerException(2);
        } catch (NullPointerException e) {
            //This would be a null reference error in the NILSSID supplied
            ((LoggerInterface) logger).error("Null reference in NILSSID - ", new Object[] {e});
            throw new NIResourceNotFoundServerException(2, resourceID);
        }
        ((LoggerInterface) logger).trace("getLSS end");
        return logical;
    }

    /**
     * Obtain a reference to the CS PCU given the arbitrary resource ID supplied
     */

    public rsPhysicalControlUnit getPCU(NIResourceID resourceID) throws
        com.ibm.storage.ess.ni.exception.NIServerException {
        // The server is fetched before the type checks. If no server is available, the lookup
        // below fails with NullPointerException and is reported as resource not found.
        rsVSServerOperations server = this.CSServerConnection.getServer();
        NIESSID essID = null;
        rsPhysicalControlUnit physical = null;

        ((LoggerInterface) logger).trace("getPCU begin");
        // Retrieve and cast ESS ID
        try {
            essID = (NIESSID) resourceID;
        } catch (ClassCastException e) {
            ((LoggerInterface) logger).error("Invalid (non-NIESSID) resource supplied ", new Object[] {e});
            throw new NIParameterInvalidServerException(2, resourceID);
        }

        try {
            // Then you may retrieve physical subsystem
            physical = rsPhysicalControlUnitHelper.narrow(server.getPhysicalControlUnitByName(essID.getSequence()));

            // throw exception if the physical does not exist
            if (physical == null) {
                ((LoggerInterface) logger).error("rsPhysicalControlUnit resource not found ");
                throw new NIResourceNotFoundServerException(2,
                                                            resourceID);
            }
        } catch (SystemException e) {
            ((LoggerInterface) logger).error("Corba exception while trying to obtain rsPhysicalControlUnit reference - ", new Object[] {e});
            throw new NICopyServicesServerException(2);
        } catch (NullPointerException e) {
            // This would be a null reference error in the NIESSID supplied
            ((LoggerInterface) logger).error("Null reference in NIESSID - ", new Object[] {e});
            throw new NIResourceNotFoundServerException(2, resourceID);
        }
        ((LoggerInterface) logger).trace("getPCU end");
        return physical;
    }

    /**
     * Obtain CopyResult for an operation from the successfull completion's getTaskCompletion()
     */

    public NICopyResult[] convertTaskCompletionToResult(NIResourceIDPair[] results,
                                                        rsTask task, boolean completion) throws
        com.ibm.storage.ess.ni.exception.NICopyServicesServerException {
        NICopyResultImpl[] returnResults = null;
        // Null or empty input yields null rather than an empty array, and callers must handle
        // that.
        if (results != null && results.length > 0) {
            returnResults = new NICopyResultImpl[results.length];
            //If a completion of true was supplied, every pair is reported as successful
            if (completion == true) {
                for (int i = 0; i < results.length; i++)
                    returnResults[i] = new NICopyResultImpl(results[i], true, 0);
            } else {
                // Per-pair status comes from the task's text status, which must have exactly one
                // entry per pair and in the same order. Otherwise the whole result is rejected
                // with code 0.
                String[] textMessage = ((rsTaskOperations) task).getTextStatus();
                
                if (textMessage != null && textMessage.length == results.length)
                {
                    //check that the returnCode length is equal to the target list length
                    for (int i = 0; i < results.length; i++)
                    {
                        long returnCode = this.getReturnCodeFromTextMessage(textMessage[i]);
                        // A pair counts as successful only when its parsed return code is 0.
                        returnResults[i] = new NICopyResultImpl(results[i], returnCode == 0, returnCode);
                    }
                }
                else
                    {
                        ((LoggerInterface) logger).error("Invalid task completion data does not match task");
                        throw new NICopyServicesServerException(0);
                    }
            }
        }
        return returnResults;
    }

    private long getReturnCodeFromTextMessage(String textMessage)
    {
        ((LoggerInterface) logger).trace("getReturnCodeFromTextMessage begin");
        // 1 is the general failure code. It is returned for a null message and for any message
        // without recognised sense data.
        long returnCode = 1;
        
        if (textMessage != null)
        {
            // Any message containing "Success" anywhere maps to 0, even if sense data is also
            // present, because this check runs before the sense parsing.
            if (textMessage.indexOf("Success") > -1)
            {
                returnCode = 0;
            }
            else //probably failure
            {
                // Without a "sense=" marker there is no more detail to extract, so the code stays
                // at general failure.
                int position = textMessage.indexOf("sense=");
                if (position < 0)
                    {
                        // No sense data in the message
                        returnCode = 1;
                    }
                else  //sense data found in the message
                {
                    // The sense data is taken from 7 characters after the start of "sense=",
                    // skipping the 6-character marker plus one separator character. A message
                    // whose sense part is shorter than 16 characters throws
                    // StringIndexOutOfBoundsException from the next substring.
                    String sense = textMessage.substring(position + 7 , textMessage.length());
                    
                    // The sense key is the two characters at offsets 14 and 15 of the sense data.
                    // They are compared case-insensitively as hex text, so "0F" and "0f" both
                    // match.
                    String senseKey = sense.substring(14,16);
                    
                    //Convert senseKey and senseCodes into meaningful status
                    if (senseKey.equalsIgnoreCase("0f")) // AVM or FlashCopy error
                        {
                            // For sense key 0f, the two characters at offsets 17 and 18 are read
                            // as a hex byte. For example, "11" parses to 17, which is in the
                            // pass-through list below. Non-hex text here throws
                            // NumberFormatException, which this method does not catch.
                            String AscQdCode = sense.substring(17,19);
                            int returnCodeInt = Integer.parseInt(AscQdCode, 16);
                            // Only the codes listed below are passed on as the return code; any
                            // other parsed value becomes 1. Adding a case changes which failures
                            // callers can tell apart, so the list must match what callers
                            // interpret.
                            switch (returnCodeInt)
                            {
                            case 17:
                            case 18:
                            case 19:
                            case 21:
                            case 22:
                            case 27:
                            case 28:
                            case 34:
                            case 38:
                            case 55:
                            case 81:
                            case 82:
                            case 83:
                            case 84:
                            case 85:
                            case 86:
                            case 87:
                            case 88:
                            case 89:
                            case 90:
                            case 96:
                            case 98:
                            case 101:
                            case 130:
                            case 131:
                            case 132:
                            case 133:
                            case 134:
                            case 135:
                            case 138:
                            case 139:
                            case 141:
                            case 143:
                            case 148:
                            case 151:
                            case 153:
                            case 154:
                            case 155:
                            case 156:
                            case 157:
                            case 160:
                            case 166:
                            case 167:
                            case 169:
                            case 173:
                            case 174:
                            case 175:
                            case 179:
                            case 180:
                            case 181:
                            case 182:
                            case 183:
                            case 192:
                            case 193:
                            case 194:
                            case 195:
                            case 198:
                            case 199:
                            case 200:
                                // pass on the return code
                                returnCode = returnCodeInt;
                                break;
                            default:
                                returnCode = 1; // General failure
                            }
                        }
                    else if (senseKey.equalsIgnoreCase("04")) // Communication with host failed
                        {
                            // Sense key 04 maps to a fixed code. The 3840 to 3854 range is shared
                            // with the schedule-exception codes in convertExceptionToResult, so
                            // new values must not collide with either set.
                            returnCode = 3852; 
                        }
                    else if (senseKey.equalsIgnoreCase("0b")) // Command aborted
                        {
                            returnCode = 3853; 
                        }
                    else if (senseKey.equalsIgnoreCase("0e")) // Log contained possible warmstart
                        {
                            returnCode = 3854; 
                        }
                    else if (senseKey.equalsIgnoreCase("11")) // numner in AscQd is low level error
                        {
                            returnCode = 3840; 
                        }
                    else if (senseKey.equalsIgnoreCase("22")) // Configuration err assoc with this WWNN
                        {
                            returnCode = 3841; 
                        }
                    else
                        returnCode = 0x1; // General Failure
                }
            }
        }
        ((LoggerInterface) logger).debug_general("getReturnCodeFromTextMessage begin, rc= 0x" + Long.toString(returnCode, 0x10));
        return returnCode;
    }
    /**
     * Obtain CopyResult for an operation from a CS exception
     */

    public NICopyResult[] convertExceptionToResult(NIResourceIDPair[] results, Exception scheduleException) {
        ((LoggerInterface) logger).trace("convertExceptionToResult begin");

        NICopyResultImpl[] returnResults = null;
        // Null or empty input returns null. Every pair gets the same failure code, because a
        // schedule exception applies to the whole task.
        if (results != null && results.length > 0) {
            returnResults = new NICopyResultImpl[results.length];

            // Define a default reason code
            long reasonCode = 1;

            // Determine from schedule exception the reason for the failure
            if (scheduleException != null) {
                ((LoggerInterface) logger).error("Task failed with exception", new Object[] {scheduleException});
                if (scheduleException instanceof rsTaskManagerScheduleException) {
                    // A null FailureReason would throw NullPointerException on the comparison
                    // below.
                    String reason = ((rsTaskManagerScheduleException) scheduleException).FailureReason;
                    if (reason.equalsIgnoreCase("TASK_00500") || reason.equalsIgnoreCase("TASK_01100")) {
                        reasonCode = 3844; 
                    } else if (reason.equalsIgnoreCase("TASK_00700")) {
                        reasonCode = 3845;
                    } else if (reason.equalsIgnoreCase("TASK_00800")) {
                        reasonCode = 3846;
                    } else if (reason.equalsIgnoreCase("TASK_01500")) {
                        reasonCode = 3847; 
                    } else if (reason.equalsIgnoreCase("TASK_03000") || reason.equalsIgnoreCase("TASK_03100")) {
                        reasonCode = 3848;
                    } else if (reason.equalsIgnoreCase("TASK_03500") || reason.equalsIgnoreCase("TASK_03600")) {
                        reasonCode = 3849;
                    } else if (reason.equalsIgnoreCase("TASK_04200")) {
                        reasonCode = 3850; 
                    } else if (reason.equalsIgnoreCase("TASK_04300") || reason.equalsIgnoreCase("TASK_04400")) {
                        reasonCode = 3851;
                    }
                }
            }

            for (int i = 0; i < results.length; i++)

                returnResults[i] = new NICopyResultImpl(results[i], false, reasonCode);
        }

        ((LoggerInterface) logger).trace("convertExceptionToResult end");
        return returnResults;
    }

    /**
     * Update a CS task with Volume source and destinations based on the NIResourceIDs, use the none default from the request if the defaults (both on VOL
     * and LSS and ESS) are specified
     */

    public void updateVolumePairTask(rsTask task, NIResourceIDPair[] pairs, boolean sourceHasDefault,
                                     boolean targetHasDefault) throws
        com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException {
        ((LoggerInterface) logger).trace("updateVolumePairTask begin");

        // A null task with non-empty pairs does nothing and does not throw. Only missing or empty
        // pairs are rejected, by the else branch.
        if (task != null && pairs != null && pairs.length > 0) {
            
            NIVolumeID sourceVID; // the volume ID extracted the NI request
            int sourceVolumeOffset; // array registration offset in a CS task
            int[] sourceVolumes; // volume numbers of the sources

            NIVolumeID targetVID; // the volume ID extracted the NI request
            int targetVolumeOffset; // array registration offset in a CS task
            int[] targetVolumes; // volume numbers of the targets

            // Start from the defaults, replaced by the request values where no default is used
            sourceVID = DEFAULT_VOLUME;
            NILSSID sourceLSSID = DEFAULT_LSS;
            NIESSID sourceESSID = DEFAULT_ESS;

            targetVID = DEFAULT_VOLUME;
            NILSSID targetLSSID = DEFAULT_LSS;
            NIESSID targetESSID = DEFAULT_ESS;
            
            // One volume number per pair
            sourceVolumeOffset = -1;
            sourceVolumes = new int[pairs.length];

            targetVolumeOffset = -1;
            targetVolumes = new int[pairs.length];
            
            // Extract primary source and target (they must exist)
            String sourceESSSequence;
            int sourceSSID;
            int sourceLCU;
            String target1ESSSequence;
            int target1SSID;
            int target1LCU;
            try {
                // Use the request values unless the default is used
                if (!sourceHasDefault) {
                    // With defaults, every pair resolves to DEFAULT_VOLUME, so every entry in the
                    // volume array is 0 and the request's volumes are ignored for that side.
                    sourceVID = (NIVolumeID) pairs[0].getSource();
                    sourceLSSID = (NILSSID) sourceVID.getLSS();
                    sourceESSID = (NIESSID) sourceLSSID.getESS();
                }
                sourceESSSequence = sourceESSID.getSequence();
                sourceSSID = sourceLSSID.getSSID();
                sourceLCU = sourceLSSID.getLSSNumber();
                sourceVolumes[0] = sourceVID.getVolNumber();

                if (!targetHasDefault) {
                    targetVID = (NIVolumeID) pairs[0].getTarget();
                    targetLSSID = (NILSSID) targetVID.getLSS();
                    targetESSID = (NIESSID) targetLSSID.getESS();
                }
                target1ESSSequence = targetESSID.getSequence();
                target1SSID = targetLSSID.getSSID();
                target1LCU = targetLSSID.getLSSNumber();
                targetVolumes[0] = targetVID.getVolNumber();
                
                // Negative numbers and empty sequences are rejected. A 0 from the default
                // identifiers is allowed.
                if (sourceVolumes[0] < 0 || sourceLCU < 0 || sourceESSSequence == null ||
                    sourceESSSequence.length() < 1 || sourceSSID < 0 ||
                    targetVolumes[0] < 0 || target1LCU < 0 || target1ESSSequence == null ||
                    target1ESSSequence.length() < 1 || target1SSID < 0) {
                    ((LoggerInterface) logger).error("Invalid task volume paramters");
                    throw new NIParameterInvalidServerException(2,
                                                                pairs);
                }
            } catch (NullPointerException npe) {
                ((LoggerInterface) logger).error("Invalid task volume paramters", new Object[] {npe});
                throw new NIParameterInvalidServerException(2,
                                                            pairs);
            } catch (ClassCastException cce) {
                ((LoggerInterface) logger).error("Class cast exception, when casting source or target to a NIVolumeID", new Object[] {cce});
                throw new NIParameterInvalidServerException(2,
                                                            pairs);
            }
            // populate the rest of the source and target volumes (in the NI each must have the same SSID ESS host ID and LCU)
            for (int index = 1; index < pairs.length; index++) {
                // ClassCastException is not caught in this loop, unlike for the first pair, so a
                // wrongly typed later resource escapes unwrapped.
                try {
                    // ESS and LCU ID are allowed to be implicit through same value occurrence in request
                    if (!sourceHasDefault) {
                        sourceVID = (NIVolumeID) pairs[index].getSource();
                        sourceLSSID = (NILSSID) sourceVID.getLSS();
                        sourceESSID = (NIESSID) sourceLSSID.getESS();
                    }
                    if (!targetHasDefault) {
                        targetVID = (NIVolumeID) pairs[index].getTarget();
                        targetLSSID = (NILSSID) targetVID.getLSS();
                        targetESSID = (NIESSID) targetLSSID.getESS();
                    }
  
                    // check that each pair has explicit or implict(same as first) ESSID and LSSID and SSID
                    if (!sourceESSID.getSequence().equals(sourceESSSequence) ||
                        sourceLSSID.getLSSNumber() != sourceLCU || sourceLSSID.getSSID() != sourceSSID ||
                        !targetESSID.getSequence().equals(target1ESSSequence) ||
                        targetLSSID.getLSSNumber() != target1LCU || targetLSSID.getSSID() != target1SSID) {
                        ((LoggerInterface) logger).error("Invalid task volume paramter, subsequent volumes on different ESS or LSS");
                        
                        //check if the LSS number is actually different
                        if (sourceLSSID.getLSSNumber() != sourceLCU || targetLSSID.getLSSNumber() != target1LCU)
                            throw new NIParameterInvalidServerException(2,
                                                                        pairs, true); //set flag to break execution
                        else
                            throw new NIParameterInvalidServerException(2,
                                                                        pairs); // default is soft failure
                    }
  
                    sourceVolumes[index] = sourceVID.getVolNumber();
                    targetVolumes[index] = targetVID.getVolNumber();
                    
                    if (sourceVolumes[index] < 0 || targetVolumes[index] < 0) {
                        ((LoggerInterface) logger).error("Invalid volume parameters volumes not defined");
                        throw new NIParameterInvalidServerException(2,
                                                                    pairs);
                    }
                } catch (NullPointerException npe) {
                    ((LoggerInterface) logger).error("Null reference in volume paramters", new Object[] {npe});
                    throw new NIParameterInvalidServerException(2,
                                                                pairs);
                }
            }
            // Register the set in the task
            ((rsTaskOperations) task).defineSource(sourceESSSequence, sourceLCU, sourceVolumes, sourceSSID);
            ((rsTaskOperations) task).defineTarget(target1ESSSequence, target1LCU, targetVolumes, target1SSID);
            
        } else if (pairs == null || pairs.length < 1) {
            ((LoggerInterface) logger).error("No Volumes defined in paramters");
            throw new NIParameterInvalidServerException(2, pairs);
        }
        ((LoggerInterface) logger).trace("updateVolumePairTask end");
    }

    /**
     * Update a CS task with LSS source and destinations based on the NIResourceIDs, use the none default from the request if the defaults are specified
     */

    public void updateLSSPairTask(rsTask task, NILSSID sourceLSS, NILSSID targetLSS, boolean sourceHasDefault,
                                  boolean targetHasDefault) throws com.ibm.storage.ess.ni.exception.NIServerException {
        
        int sourceLCU, sourceSSID;
        String sourceESSSequence;
        String targetESSSequence;
        // The WWNN stays 0 when the defaults are used, because the else branches do not set it.
        long sourceESSWWNN=0;
        long targetESSWWNN=0;
        int targetLCU, targetSSID;
        ((LoggerInterface) logger).trace("updateLSSPairTask begin");

        // A null task is skipped silently and nothing is registered.
        if (task != null) {
            // Use the request values unless the default is used
            if (!sourceHasDefault) {
                try {
                    NIESSID sourceESS = (NIESSID) sourceLSS.getESS();
                    sourceESSSequence = sourceESS.getSequence();
                    sourceLCU = sourceLSS.getLSSNumber();
                    sourceSSID = sourceLSS.getSSID();
                    sourceESSWWNN = sourceESS.getWWNN();

                    // The SSID is not range-checked here, unlike in updateVolumePairTask.
                    if (sourceESSSequence == null || sourceESSSequence.length() < 1 || sourceLCU < 0) {
                        ((LoggerInterface) logger).error("Invalid source LSS paramter");
                        throw new NIParameterInvalidServerException(2,
                                                                    sourceLSS);
                    }
                } catch (NullPointerException npe) {
                    ((LoggerInterface) logger).error("Null source reference in lss parameter");
                    throw new NIParameterInvalidServerException(2,
                                                                sourceLSS);
                }
            } else {
                sourceESSSequence = "undefined";
                sourceLCU = 0;
                sourceSSID = 0;
            }
            // check the target and set the paramter
                if (!targetHasDefault) {
                // Unlike the source branch, a null target is logged together with its exception.
                try {
                    NIESSID targetESS = (NIESSID) targetLSS.getESS();
                    targetESSSequence = targetESS.getSequence();
                    targetLCU = targetLSS.getLSSNumber();
                    targetSSID = targetLSS.getSSID();
                    targetESSWWNN = targetESS.getWWNN();

                    if (targetESSSequence == null || targetESSSequence.length() < 1 || targetLCU < 0) {
                        ((LoggerInterface) logger).error("Invalid target LSS parameter");
                        throw new NIParameterInvalidServerException(2,
                                                                    targetLSS);
                    }
                } catch (NullPointerException npe) {
                    ((LoggerInterface) logger).error("Null reference in target LSS parameter", new Object [] {npe});
                    throw new NIParameterInvalidServerException(2,
                                                                targetLSS);
                }
            } else {
                targetESSSequence = "undefined";
                targetLCU = 0;
                targetSSID = 0;
            }
            // Register the substructure in the task
            ((rsTaskOperations) task).defineSource2(sourceESSSequence, sourceESSWWNN, sourceLCU, new int[0], sourceSSID);
            ((rsTaskOperations) task).defineTarget2(targetESSSequence, targetESSWWNN, targetLCU, new int[0], targetSSID);
        }
        ((LoggerInterface) logger).trace("updateLSSPairTask end");
    }

    /**
     * Obtain a new CS task, with a unique name
     */

    public rsTask getNewTask() throws com.ibm.storage.ess.ni.exception.NICopyServicesServerException {
        try {
            // Retrieve task manager and create task
            rsTaskManagerOperations taskManager = (rsTaskManagerOperations) this.getTaskManager();
            // The new task must receive a unique name before it is used, because completion
            // tracking in process() matches tasks by name.
            rsTask newTask = rsTaskHelper.narrow(taskManager.defineTask());
            if (newTask != null)
            {
                ((rsTaskOperations) newTask).updateName(getUniqueName(), "undefined");
            }
            else
            {
                ((LoggerInterface) logger).error("New task could not be created");
                throw new NICopyServicesServerException(2);
            }
            return newTask;
        } catch (Exception e) {
            ((LoggerInterface) logger).error("Exception creating new task", new Object[] {e});
            throw new NICopyServicesServerException(2);
        }
    }
}
