/*
 * Connects the NI server layer to a CORBA copy-services server and turns NI identifiers into
 * copy-services objects and task parameters, and task outcomes back into NI results. The
 * constructor opens one connection, starts a connection monitor and a task monitor on it, and
 * builds a task pool around this instance. Callers resolve ESS, LSS and volume references through
 * getPCU, getLSS and getVolume, fill an rsTask with one of the update methods, and run it through
 * process or processTasks. Completion flags, text status lines and schedule exceptions then become
 * NICopyResult, NIResult or query status objects with numeric return codes. shutdown clears the
 * running flag that getConnection checks, then stops both monitors and disconnects.
 */
package com.ibm.storage.ess.ni.server.copyservices;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.application.results.NIXDCIncrementStatus;
import com.ibm.storage.ess.ni.exception.NICopyServicesServerException;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIResourceNotFoundServerException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIAsyncPPRCStatusImpl;
import com.ibm.storage.ess.ni.results.NICopyResultImpl;
import com.ibm.storage.ess.ni.results.NIResultImpl;
import com.ibm.storage.ess.ni.results.NIXDCIncrementStatusImpl;
import com.ibm.storage.ess.ni.results.NIXDCOutOfSyncStatusImpl;
import com.ibm.storage.ess.ni.results.NIXDCSessionStatusImpl;
import com.ibm.storage.ess.ni.server.NIESSNIServer;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Vector;

import org.omg.CORBA.SystemException;

import rsCopyServices.rsLogicalControlUnit;
import rsCopyServices.rsLogicalControlUnitHelper;
import rsCopyServices.rsPhysicalControlUnit;
import rsCopyServices.rsPhysicalControlUnitHelper;
import rsCopyServices.rsTask;
import rsCopyServices.rsTaskManager;
import rsCopyServices.rsTaskManagerOperations;
import rsCopyServices.rsTaskManagerPackage.rsTaskManagerScheduleException;
import rsCopyServices.rsVSServer;
import rsCopyServices.rsVolume;
import rsCopyServices.rsVolumeHelper;

/**
 * Utility class used to obtain CopyServices references and to set up tasks
 */
public class NICopyServerUtilities {
    /**
     * One logger shared by every instance; all diagnostics in this class go through it.
     */
    private static final Logger logger = NILoggerFactory
            .getLogger(NICopyServerUtilities.class);

    /**
     * The single connection created and connected in the constructor. Both monitors, getServer,
     * getTaskManager, getVolume, getPCU and the connection ID used by process all read from it.
     */
    private NICopyServicesServerConnection CSServerConnection = null;

    /**
     * Background monitor for the shared connection, started in the constructor and stopped in
     * shutdown.
     */
    private NICopyServicesServerConnectionMonitor CSServerConnectionMonitor = null;

    /**
     * Task monitor on the shared connection; process hands it to each NITaskCompletionHandler so
     * it can wait for a task by name.
     */
    private NICopyServicesTaskMonitor CSTaskMonitor = null;

    /**
     * Built last in the constructor because it receives this utility, so the monitors and
     * connection already exist when the pool is made.
     */
    private NICopyServicesTaskPool taskPool;

    /**
     * Thread pool supplied by the caller and passed to every NITaskBag that processTasks creates.
     */
    private NITaskThreadPool taskThreadPool;

    /**
     * True from construction until shutdown; shutdown is the only code that sets it false, and
     * getConnection checks it.
     */
    private boolean running = true;

    /**
     * Value for the useDefaultSource and useDefaultTarget arguments of updateVolumePairTask that
     * makes that side take the DEFAULT_VOLUME chain instead of reading the pairs.
     */
    public static final boolean USE_DEFAULT = true;

    /**
     * Opposite of USE_DEFAULT: that side's volume, LSS and ESS are read from each pair.
     */
    public static final boolean USE_PARAMETER = false;

    /**
     * Inclusive lower bound applied by validateTimer.
     */
    public static final int MIN_TIMER_VALUE = 0;

    /**
     * Inclusive upper bound applied by validateTimer, so 65535 passes and 65536 is rejected.
     */
    public static final int MAX_TIMER_VALUE = 65535;

    /**
     * Placeholder ESS whose string fields are all "undefined" and whose numeric field is 0; it is
     * the root of DEFAULT_LSS and DEFAULT_VOLUME.
     */
    public static final NIESSID DEFAULT_ESS = new NIESSID("undefined",
            "undefined", "undefined", "undefined", 0);

    /**
     * Placeholder LSS on DEFAULT_ESS with both numeric fields 0, so it passes the non-negative
     * checks in updateVolumePairTask.
     */
    public static final NILSSID DEFAULT_LSS = new NILSSID(DEFAULT_ESS, 0, 0);

    /**
     * Placeholder volume 0 on DEFAULT_LSS; updateVolumePairTask starts both sides from this chain
     * and keeps it when the matching default flag is set.
     */
    public static final NIVolumeID DEFAULT_VOLUME = new NIVolumeID(DEFAULT_LSS,
            0);

    /**
     * Constructor.
     */
    public NICopyServerUtilities(InetAddress CopyServicesServerID,
            NIESSNIServer server, NITaskThreadPool taskThreadPool) {
        // Order matters here: the connection is built and connected first, the two monitors are
        // started on that same object, and the task pool comes last because it takes this
        // instance. Whether connect succeeded is not checked; getServer and getTaskManager throw
        // later if references are missing.
        this.taskThreadPool = taskThreadPool;
        CSServerConnection = new NICopyServicesServerConnection(
                CopyServicesServerID);
        CSServerConnection.connect();
        logger.debug_general("CopyServices Utility connection attempted");
        CSServerConnectionMonitor = new NICopyServicesServerConnectionMonitor(
                CSServerConnection);
        CSServerConnectionMonitor.start();
        logger.debug_general("CopyServices Utility connection monitor started");
        CSTaskMonitor = new NICopyServicesTaskMonitor(CSServerConnection);
        CSTaskMonitor.start();
        logger.debug_general("CopyServices Utility task monitor started");
        taskPool = new NICopyServicesTaskPool(this);
    }

    /**
     * Method for accessing the task pool object.
     */
    public NICopyServicesTaskPool getPool() {
        return (taskPool);
    }

    /**
     * Method for accessing the connection object.
     */
    public NICopyServicesServerConnection getConnection() {
        // Returns null once shutdown has run, so callers of getConnection must handle null after
        // shutdown.
        return (running ? CSServerConnection : null);
    }

    /**
     * This is the utility shutdown methods
     */
    public void shutdown() {
        logger.debug_general("Utility shutdown begin");
        // The flag is cleared before teardown, so getConnection already returns null while the
        // monitors and connection are being stopped.
        running = false;
        // Stops the task monitor, then the connection monitor, then disconnects the connection
        // both of them use.
        CSTaskMonitor.shutdown();
        CSServerConnectionMonitor.shutdown();
        CSServerConnection.disconnect();
        logger.debug_general("Utility shutdown end");
    }

    /**
     * This is the accessor method for the connection's vserver reference.
     */
    public rsVSServer getServer() throws NICopyServicesServerException {

        // A missing server reference is reported as NICopyServicesServerException code 2 rather
        // than returned as null, so callers never receive null here.
        rsVSServer rsvsServer = CSServerConnection.getServer();

        if (rsvsServer == null) {
            logger
                    .error("Copy Services Utility could not obtain VSserver reference");
            throw new NICopyServicesServerException(2);
        }
        return (rsvsServer);
    }

    /**
     * This is the accessor method for the connection's taskmgr reference.
     */
    public rsTaskManager getTaskManager() throws NICopyServicesServerException {

        // Same pattern as getServer: a null task manager becomes exception code 2, so a returned
        // value is never null.
        rsTaskManager rstaskMgr = CSServerConnection.getTaskManager();

        if (rstaskMgr == null) {
            logger
                    .error("Copy Services Utility could not obtain task manager reference");
            throw new NICopyServicesServerException(2);
        }
        return (rstaskMgr);
    }

    /**
     * This is the method used to support bagging of tasks by utility
     */
    public Object[] processTasks(rsTask[] tasks) throws NIServerException {
        // Each call builds a new NITaskBag over the given tasks with the shared thread pool and
        // this utility; the shape of the returned array is whatever NITaskBag.process produces.
        NITaskBag rstasks = new NITaskBag(taskThreadPool, tasks, this);
        return rstasks.process();
    }

    /**
     * This is the task scheduling and waiting task method used during
     * processing.
     */
    public boolean process(rsTask theTask) throws NIServerException,
            rsTaskManagerScheduleException {
        // Schedules one task and blocks until the task monitor reports it finished, then returns
        // the completion flag. Schedule exceptions are rethrown unchanged so that
        // convertExceptionToResult can map their FailureReason; any other scheduling or completion
        // failure becomes NICopyServicesServerException code 0.
        rsTaskManagerOperations rstaskMgr = null;

        logger.debug_general("Utility process begin");
        // getTaskManager throws instead of returning null, so only a null theTask can send control
        // to the else branch below.
        rstaskMgr = getTaskManager();

        // Kept as "undefined" for the log messages if getName itself fails before the name is
        // read.
        String taskname = "undefined";
        // Schedule task
        if ((theTask != null) && (rstaskMgr != null)) {
            try {
                taskname = theTask.getName();

                // The long connection ID is narrowed with an int cast, which keeps only its low 32
                // bits.
                long id = CSServerConnection.getConnectionID();
                rstaskMgr.scheduleSingleTask((int) id, theTask);
            } catch (rsTaskManagerScheduleException rstme) {
                logger
                        .error(
                                "Copy Services Utility could not schedule "
                                        + taskname
                                        + " due to rsTaskManagerScheduleException exception -  ",
                                new Object[] { rstme });
                // Rethrown as is, not wrapped, so callers still see the FailureReason field that
                // convertExceptionToErrorCode reads.
                throw rstme;

            } catch (Exception orbex) {
                logger
                        .error(
                                "Copy Services Utility could not schedule "
                                        + taskname
                                        + " due to ORB exception -  ",
                                new Object[] { orbex });

                // Any other failure, including CORBA runtime errors, collapses to code 0 and the
                // original exception is only logged.
                throw new NICopyServicesServerException(0);
            }
            // wait for task completion
            try {
                // The handler is created only after scheduling succeeds and looks the task up by
                // name, so task names need to tell tasks apart for the wait to match the right
                // one.
                NITaskCompletionHandler tch = new NITaskCompletionHandler(
                        CSTaskMonitor, theTask.getName());
                logger.debug_general("Utility process end");
                return tch.getTaskCompletion();
            } catch (org.omg.CORBA.SystemException orbex) {
                logger
                        .error(
                                "Copy Services Utility could handle completion for "
                                        + taskname
                                        + " due to ORB exception -  ",
                                new Object[] { orbex });
                throw new NICopyServicesServerException(0);
            }
        } else {
            // Reached only when theTask is null, and reported as code 2.
            logger.error("Copy Services Utility could process task -  ");
            throw new NICopyServicesServerException(2);
        }

    }

    /**
     * Method for fetching a volume based on an NIVolumeID
     */
    public rsVolume getVolume(NIResourceID resource) throws NIServerException {
        // Resolves a volume through a chain of lookups: getLSS on the volume's LSS (which calls
        // getPCU on its ESS), then the LSS's volume by number, narrowed to rsVolume. Lookup
        // failures come back as typed NI exceptions instead of CORBA or runtime errors.
        logger.trace("getVolume - begin");

        rsVolume volume = null;
        rsLogicalControlUnit lss = null;
        rsVSServer server = CSServerConnection.getServer();

        NIVolumeID univVolume = null;
        try {

            // A resource of another type fails this cast and is reported as an invalid parameter.
            // A null resource passes the cast and fails at getLSS below, where it is reported as
            // not found.
            univVolume = (NIVolumeID) resource;
        } catch (ClassCastException ClassCastExep) {
            logger.error("Invalid (non-NIVolumeID) resource supplied ",
                    new Object[] { ClassCastExep });
            throw new NIParameterInvalidServerException(2, resource);
        }

        try {
            // NIServerExceptions from getLSS and getPCU are not caught here and reach the caller
            // unchanged.
            lss = getLSS(univVolume.getLSS());
            volume = rsVolumeHelper.narrow(lss.getVolume(univVolume
                    .getVolNumber()));
            // A narrow that yields null means the LSS has no such volume, reported as not found
            // with the original resource.
            if (volume == null) {
                logger.error("rsVolume resource not found ");
                throw new NIResourceNotFoundServerException(2, resource);
            }
        } catch (org.omg.CORBA.SystemException orbex) {
            logger
                    .error(
                            "Corba exception while trying to obtain rsVolume reference - ",
                            new Object[] { orbex });
            // CORBA failures during the lookup become code 2; the NullPointerException branch
            // below covers identifiers with null parts, such as a volume whose LSS is null.
            throw new NICopyServicesServerException(2);
        } catch (java.lang.NullPointerException ne) {
            logger.error("Null reference in NIVolumeID - ",
                    new Object[] { ne });
            throw new NIResourceNotFoundServerException(2, resource);
        }
        logger.trace("getVolume end");
        return volume;
    }

    /**
     * Method for fetching an lss from a server based on an NILSSID
     */
    public rsLogicalControlUnit getLSS(NIResourceID resource) throws NIServerException {
        // Resolves an LSS by finding its PCU through getPCU and asking that PCU for the logical
        // control unit with the LSS number.
        rsPhysicalControlUnit pcuref = null;
        rsLogicalControlUnit lsugref = null;

        NILSSID applLSSIdren = null;

        logger.trace("getLSS begin");

        try {

            applLSSIdren = (NILSSID) resource;
            // LSS numbers above 31 are refused before any remote call; for example 32 gives
            // NIResourceNotFoundServerException, while 31 goes on to the lookup. Negative numbers
            // are not checked at this point.
            if (applLSSIdren.getLSSNumber() > 31) {
                logger.warning("LSS number " + applLSSIdren.getLSSNumber()
                        + " not valid");
                throw new NIResourceNotFoundServerException(2, resource);
            }
        } catch (ClassCastException cExcp) {
            logger.error("Invalid (non-NILSSID) resource supplied ",
                    new Object[] { cExcp });
            throw new NIParameterInvalidServerException(2, resource);
        }

        try {
            // Exceptions thrown by getPCU propagate; a null ESS inside the LSS identifier ends in
            // the NullPointerException branch below.
            pcuref = getPCU(applLSSIdren.getESS());
            lsugref = rsLogicalControlUnitHelper.narrow(pcuref
                    .getLogicalControlUnit(applLSSIdren.getLSSNumber()));
            // Null from the narrow means the PCU has no LSS with this number.
            if (lsugref == null) {
                logger.warning("rsLogicalControlUnit "
                        + applLSSIdren.getLSSNumber() + " resource not found ");

                throw new NIResourceNotFoundServerException(2, resource);
            }
        } catch (SystemException orbex) {
            logger
                    .error(
                            "Corba exception while trying to obtain rsLogicalControlUnit reference - ",
                            new Object[] { orbex });
            // CORBA failures become code 2, the same mapping used by getVolume and getPCU.
            throw new NICopyServicesServerException(2);
        } catch (java.lang.NullPointerException ne) {
            logger.error("Null reference in NILSSID - ", new Object[] { ne });
            throw new NIResourceNotFoundServerException(2, resource);
        }

        logger.trace("getLSS end");
        return lsugref;
    }

    /**
     * Method for getting the pcu based on an NIESSID
     */
    public rsPhysicalControlUnit getPCU(NIResourceID resource)
            throws NIServerException {
        // Looks up the PCU by the ESS sequence string through getPhysicalControlUnitByName. If the
        // connection holds no server reference, the call below throws NullPointerException and is
        // reported as resource not found, not as code 2.
        rsVSServer server = CSServerConnection.getServer();
        rsPhysicalControlUnit pcu = null;
        NIESSID applESSIdren = null;

        logger.trace("getPCU begin");
        try {
            // A non-NIESSID resource is an invalid parameter; a null one passes the cast and fails
            // inside the next try, where it becomes resource not found.
            applESSIdren = (NIESSID) resource;
        } catch (ClassCastException cExcp) {
            logger.error("Invalid (non-NIESSID) resource supplied ",
                    new Object[] { cExcp });
            throw new NIParameterInvalidServerException(2, resource);
        }

        try {
            pcu = rsPhysicalControlUnitHelper.narrow(server
                    .getPhysicalControlUnitByName(applESSIdren.getSequence()));
            // An unknown sequence that narrows to null is reported as not found.
            if (pcu == null) {
                logger.error("rsPhysicalControlUnit resource not found ");
                throw new NIResourceNotFoundServerException(2, resource);
            }
        } catch (SystemException orbex) {
            logger
                    .error(
                            "Corba exception while trying to obtain rsPhysicalControlUnit reference - ",
                            new Object[] { orbex });
            throw new NICopyServicesServerException(2);
        } catch (java.lang.NullPointerException ne) {
            logger.error("Null reference in NIESSID - ", new Object[] { ne });
            throw new NIResourceNotFoundServerException(2, resource);
        }

        logger.trace("getPCU end");
        return pcu;
    }

    /**
     * This method converts from rsTask to NICopyResult object
     */
    public NICopyResult[] convertTaskCompletionToResult(NIResourceIDPair[] pairs,
            rsTask theTask, boolean result)
            throws NICopyServicesServerException {

        // Builds one result per pair in pair order. Null or empty pairs give a null return, not an
        // empty array.
        NICopyResultImpl[] results = null;

        if ((pairs != null) && (pairs.length > 0)) {
            results = new NICopyResultImpl[pairs.length];
            // On success every pair gets success with return code 0 and the task's status text is
            // not read.
            if (result == true) {

                for (int i = 0; i < pairs.length; i++) {
                    results[i] = new NICopyResultImpl(pairs[i], true, 0);
                }
            } else {

                // On failure the task must supply exactly one text status line per pair, matched
                // by index. For example, three pairs with statuses containing "Success", no
                // recognised marker, and null give codes 0, 1 and 1, and only the first pair is
                // marked successful.
                String[] taskTextResults = theTask.getTextStatus();
                long rc = 0;

                // A missing status array or a length mismatch is treated as corrupt completion
                // data and thrown as code 0, since lines cannot then be matched to pairs.
                if ((taskTextResults == null)
                        || (taskTextResults.length != pairs.length)) {
                    logger.error("Invalid task completion data does not match task");
                    throw new NICopyServicesServerException(0);
                }
                for (int i = 0; i < pairs.length; i++) {
                    rc = getReturnCodeFromTextMessage(taskTextResults[i]);
                    // The success flag is derived from the parsed code, so a line that parses to 0
                    // counts as success even though the task as a whole failed.
                    results[i] = new NICopyResultImpl(pairs[i], (rc == 0), rc);
                }
            }
        }
        return results;
    }

    /**
     * This method converts from rsTask to NIResult object
     */
    public NIResult convertTaskCompletionToResult(rsTask theTask, boolean result)
            throws NICopyServicesServerException {

        // Single-result form: success gives code 0, failure parses only the first status line.
        NIResultImpl resultsSet = null;

        if (result == true) {
            resultsSet = new NIResultImpl(true, 0);
        } else {

            String[] taskTextResults = theTask.getTextStatus();
            long rc = 0;

            // At least one status line is required on failure, otherwise code 0 is thrown; extra
            // lines are ignored.
            if ((taskTextResults == null) || (taskTextResults.length < 1)) {
                logger.error("Invalid task completion data does not match task");
                throw new NICopyServicesServerException(0);
            }

            rc = getReturnCodeFromTextMessage(taskTextResults[0]);

            resultsSet = new NIResultImpl(false, rc);
        }
        return resultsSet;
    }

    /**
     * This method converts a return code from the text message
     */
    private long getReturnCodeFromTextMessage(String text) {

        // Parses a status line into a return code: 0 if "Success" appears anywhere, a code chosen
        // from the two hex fields after "sense=", otherwise 1. A null line also yields 1.
        logger.trace("getReturnCodeFromTextMessage begin");
        // Default for null text, text with neither marker, and unrecognised sense values.
        long rc = 1;

        if (text != null) {
            // Did result indicate no error?
            if (text.indexOf("Success") > -1) {
                rc = 0;
            } else {
                // Check for "sense="
                int pos = text.indexOf("sense=");
                if (pos > -1) {
                    // The remainder starts 7 characters after the start of "sense=", one past the
                    // '='. Relative to that remainder, the key code is at positions 14 to 15 and
                    // the additional code at 17 to 18. A line too short for these offsets, or with
                    // non-hex digits, makes substring or parseInt throw, and that exception
                    // reaches the caller.
                    String senseCodeSub = text.substring(pos + 7, text.length());
                    // extract the key sense code
                    String keySenseCode = senseCodeSub.substring(14, 16);
                    // Key code compares ignore case, so "0F" and "0f" both take this branch.
                    if (keySenseCode.equalsIgnoreCase("0f")) {
                        // extract the additional sense code
                        String codeStr = senseCodeSub.substring(17, 19);
                        // Parsed as hexadecimal; for example "1b" gives 27, which is in the list
                        // below and so becomes the return code 27.
                        int addSenseCode = Integer.parseInt(codeStr, 16);

                        // recognized codes are passed through as the return code
                        switch (addSenseCode) {
                        // Only the listed decimal values pass through unchanged; any other
                        // additional code, such as "14" (20), falls to the default and returns 1.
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
                        case 150:
                        case 151:
                        case 153:
                        case 154:
                        case 155:
                        case 156:
                        case 157:
                        case 160:
                        case 161:
                        case 162:
                        case 163:
                        case 164:
                        case 165:
                        case 166:
                        case 167:
                        case 169:
                        case 173:
                        case 174:
                        case 175:
                        case 176:
                        case 177:
                        case 178:
                        case 179:
                        case 180:
                        case 181:
                        case 182:
                        case 183:
                        case 184:
                        case 191:
                        case 192:
                        case 193:
                        case 194:
                        case 195:
                        case 196:
                        case 197:
                        case 198:
                        case 199:
                        case 200:
                        case 201:
                        case 202:
                        case 203:
                        case 204:
                        case 205:
                        case 208:
                        case 209:
                        case 210:
                        case 211:
                        case 212:
                        case 214:
                        case 215:
                        case 216:
                            rc = addSenseCode;
                            break;

                        default:
                            rc = 1;
                        }
                    } else {
                        // For the other key codes each recognised key maps to one fixed return
                        // code and the additional code is ignored. Keys not listed here leave rc
                        // at 1.
                        if (keySenseCode.equalsIgnoreCase("04")) {
                            rc = 3852;
                        } else if (keySenseCode.equalsIgnoreCase("0b")) {
                            rc = 3853;
                        } else if (keySenseCode.equalsIgnoreCase("0e")) {
                            rc = 3854;
                        } else if (keySenseCode.equalsIgnoreCase("11")) {
                            rc = 3840;
                        } else if (keySenseCode.equalsIgnoreCase("22")) {
                            rc = 3841;
                        } else if (keySenseCode.equalsIgnoreCase("f0")) {
                            rc = 3855;
                        } else if (keySenseCode.equalsIgnoreCase("fc")) {
                            rc = 3865;
                        } else if (keySenseCode.equalsIgnoreCase("44")) {
                            // extract the additional sense code
                            String codeStr = senseCodeSub.substring(17, 19);
                            // Only under key "44" is the additional code read again: "11" (0x11)
                            // maps to 3856 and any other value gives 1.
                            int addSenseCode = Integer.parseInt(codeStr, 16);

                            switch (addSenseCode) {
                            case 0x11:
                                rc = 3856;
                                break;

                            default:
                                rc = 1;

                            }
                        }
                    }
                }

            }
        }
        // Logs the final code in hexadecimal, for example rc 27 is logged as 0x1b.
        logger.debug_general("getReturnCodeFromTextMessage begin, rc= 0x"
                + Long.toString(rc, 16));
        return rc;
    }

    /**
     * This method converts task execution exceptions back into NICopyResult[]
     * objects
     */
    public NICopyResult[] convertExceptionToResult(NIResourceIDPair[] pairs,
            Exception ex) {

        // Marks every pair as failed with one shared return code. Null or empty pairs give a null
        // return.
        logger.trace("convertExceptionToResult begin");

        NICopyResultImpl[] results = null;

        if ((pairs != null) && (pairs.length > 0)) {
            results = new NICopyResultImpl[pairs.length];

            // Stays 1 for a null exception and for any exception that is not a schedule exception;
            // only schedule exceptions get a mapped code.
            long rc = 1;

            if (ex != null) {
                logger.error("Task failed with exception", new Object[] { ex });
                if (ex instanceof rsTaskManagerScheduleException) {
                    rc = convertExceptionToErrorCode(ex);
                }
            }
            for (int i = 0; i < pairs.length; i++) {
                // Every pair gets the same code, because a failed schedule applies to the whole
                // task, not to single pairs.
                results[i] = new NICopyResultImpl(pairs[i], false, rc);
            }

        }
        logger.trace("convertExceptionToResult end");
        return results;

    }

    /**
     * This method converts task execution exceptions back into an NIResult
     * object
     */
    public NIResult convertExceptionToResult(Exception ex) {

        // Single-result form of the exception mapping. A null exception returns null instead of a
        // result.
        logger.trace("convertExceptionToResult begin");

        NIResultImpl resultsSet = null;

        long rc = 1;

        if (ex != null) {
            logger.error("Task failed with exception", new Object[] { ex });
            if (ex instanceof rsTaskManagerScheduleException) {
                // Non-schedule exceptions keep code 1, so ORB and other failures cannot be told
                // apart in the result.
                rc = convertExceptionToErrorCode(ex);
            }
            resultsSet = new NIResultImpl(false, rc);
        }

        return resultsSet;

    }

    /**
     * This method converts task execution exceptions back into error codes
     */
    private long convertExceptionToErrorCode(Exception ex) {

        // Maps a schedule exception's FailureReason string, compared ignoring case, to a numeric
        // code. Several reasons share a code, for example "TASK_00500" and "TASK_01100" both give
        // 3844, and an unmatched reason gives 1. Callers check instanceof first; any other
        // exception type would fail the cast below, and a null FailureReason makes the first
        // comparison throw NullPointerException.
        logger.trace("convertExceptionToErrorCode begin");

        long rc = 1;

        rsTaskManagerScheduleException rsTaskMgScheduleExp = (rsTaskManagerScheduleException) ex;

        if ((rsTaskMgScheduleExp.FailureReason.equalsIgnoreCase("TASK_00500"))
                || (rsTaskMgScheduleExp.FailureReason
                        .equalsIgnoreCase("TASK_01100"))) {
            rc = 3844;
        } else if (rsTaskMgScheduleExp.FailureReason
                .equalsIgnoreCase("TASK_00700")) {
            rc = 3845;
        } else if (rsTaskMgScheduleExp.FailureReason
                .equalsIgnoreCase("TASK_00800")) {
            rc = 3846;
        }

        else if (rsTaskMgScheduleExp.FailureReason
                .equalsIgnoreCase("TASK_01500")) {
            rc = 3847;
        } else if (rsTaskMgScheduleExp.FailureReason
                .equalsIgnoreCase("TASK_03000")
                || (rsTaskMgScheduleExp.FailureReason
                        .equalsIgnoreCase("TASK_03100"))) {
            rc = 3848;
        } else if ((rsTaskMgScheduleExp.FailureReason
                .equalsIgnoreCase("TASK_03500"))
                || (rsTaskMgScheduleExp.FailureReason
                        .equalsIgnoreCase("TASK_03600"))
                || (rsTaskMgScheduleExp.FailureReason
                        .equalsIgnoreCase("TASK_04700"))
                || (rsTaskMgScheduleExp.FailureReason
                        .equalsIgnoreCase("TASK_04800"))) {
            rc = 3849;
        } else if (rsTaskMgScheduleExp.FailureReason
                .equalsIgnoreCase("TASK_04200")) {
            rc = 3850;
        } else if ((rsTaskMgScheduleExp.FailureReason
                .equalsIgnoreCase("TASK_04300"))
                || (rsTaskMgScheduleExp.FailureReason
                        .equalsIgnoreCase("TASK_04400"))) {
            rc = 3851;
        } else if (rsTaskMgScheduleExp.FailureReason
                .equalsIgnoreCase("TASK_04900")) {
            rc = 3857;
        } else if (rsTaskMgScheduleExp.FailureReason
                .equalsIgnoreCase("TASK_05000")) {
            rc = 3858;
        }

        else if (rsTaskMgScheduleExp.FailureReason
                .equalsIgnoreCase("TASK_05100")) {
            rc = 3859;
        } else if (rsTaskMgScheduleExp.FailureReason
                .equalsIgnoreCase("TASK_05200")) {
            rc = 3860;
        } else if (rsTaskMgScheduleExp.FailureReason
                .equalsIgnoreCase("TASK_05300")) {
            rc = 3861;
        } else if (rsTaskMgScheduleExp.FailureReason
                .equalsIgnoreCase("TASK_05400")) {
            rc = 3862;
        } else if (rsTaskMgScheduleExp.FailureReason
                .equalsIgnoreCase("TASK_05500")) {
            rc = 3863;
        } else if (rsTaskMgScheduleExp.FailureReason
                .equalsIgnoreCase("TASK_05600")) {
            rc = 3864;
        }

        return rc;

    }

    /**
     * This method is used to update a volume pair task parameters
     */
    public void updateVolumePairTask(rsTask theTask, NIResourceIDPair[] pairs,
            boolean useDefaultSource, boolean useDefaultTarget)
            throws NIParameterInvalidServerException {
        // Copies the volume pairs into the task as one source definition and one target
        // definition. All pairs must share the first pair's ESS sequence, LSS number and SSID on
        // each side, and only the volume numbers vary. A null task with non-empty pairs reaches
        // the else branch, passes its check, and returns without changing anything.
        logger.trace("updateVolumePairTask begin");

        // set up initial values for the first volume pair
        if ((theTask != null) && (pairs != null) && (pairs.length > 0)) {
            // Start at -1 or null so that any field the try block fails to set still trips the
            // validity check below.
            int sSSID = -1;
            int sourceLSS = -1;
            int[] sVolume = new int[pairs.length];
            String sESS = null;
            int tSSID = -1;
            int targetLSS = -1;
            int[] tVolume = new int[pairs.length];
            String tESS = null;

            NIVolumeID sourceVID = DEFAULT_VOLUME;
            NILSSID sourceLSSID = DEFAULT_LSS;
            NIESSID sourceESSID = DEFAULT_ESS;
            NIVolumeID targetVID = DEFAULT_VOLUME;
            NILSSID targetLSSID = DEFAULT_LSS;
            NIESSID targetESSID = DEFAULT_ESS;

            try {
                if (useDefaultSource == false) {
                    // Pair 0 sets the reference ESS, LSS and SSID that every later pair is
                    // compared against; with the default flag set, the placeholder chain is used
                    // and its volume 0 is used for every pair.
                    sourceVID = (NIVolumeID) pairs[0].getSource();
                    sourceLSSID = sourceVID.getLSS();
                    sourceESSID = sourceLSSID.getESS();
                }
                // assume that only one ess is used for all tasks !
                sESS = sourceESSID.getSequence();

                sSSID = sourceLSSID.getSSID();
                sourceLSS = sourceLSSID.getLSSNumber();
                int tempval = sourceVID.getVolNumber();
                sVolume[0] = tempval;
                if (useDefaultTarget == false) {
                    targetVID = (NIVolumeID) pairs[0].getTarget();
                    targetLSSID = targetVID.getLSS();
                    targetESSID = targetLSSID.getESS();
                }
                tESS = targetESSID.getSequence();
                // assume that only one ess is used for all tasks !
                tSSID = targetLSSID.getSSID();
                targetLSS = targetLSSID.getLSSNumber();
                tVolume[0] = targetVID.getVolNumber();

                // Rejects negative numbers and empty ESS sequences on either side of the first
                // pair; the "undefined" placeholder passes because it is non-empty.
                if ((sVolume[0] < 0) || (sourceLSS < 0) || (sESS == null)
                        || (sESS.length() < 1) || (sSSID < 0)
                        || (tVolume[0] < 0) || (targetLSS < 0) || (tESS == null)
                        || (tESS.length() < 1) || (tSSID < 0)) {
                    logger.error("Invalid task volume paramters");
                    throw new NIParameterInvalidServerException(2, pairs);
                }
            } catch (java.lang.NullPointerException roe) {
                logger.error("Invalid task volume paramters",
                        new Object[] { roe });
                // A null part anywhere in the first pair's chain, for example a pair whose source
                // is null, becomes an invalid parameter.
                throw new NIParameterInvalidServerException(2, pairs);

            } catch (java.lang.ClassCastException roe) {
                logger
                        .error(
                                "Class cast exception, when casting source or target to a NIVolumeID",
                                new Object[] { roe });
                // A pair side that is not an NIVolumeID is reported as an invalid parameter
                // instead of escaping as ClassCastException.
                throw new NIParameterInvalidServerException(2, pairs);

            }
            // validate for consistency all other volume pairs
            for (int i = 1; i < pairs.length; i++) {
                try {
                    if (useDefaultSource == false) {
                        sourceVID = (NIVolumeID) pairs[i].getSource();
                        sourceLSSID = sourceVID.getLSS();
                        sourceESSID = sourceLSSID.getESS();
                    }
                    if (useDefaultTarget == false) {
                        targetVID = (NIVolumeID) pairs[i].getTarget();
                        targetLSSID = targetVID.getLSS();
                        targetESSID = targetLSSID.getESS();
                    }

                    // For example, if pair 0's source is on LSS 5 and pair 1's on LSS 6, the
                    // mismatch is caught here. Because the LSS numbers differ, the exception is
                    // built with the third argument true; if only the ESS or SSID differs, the
                    // two-argument form is used.
                    if ((!sourceESSID.getSequence().equals(sESS))
                            || (sourceLSSID.getLSSNumber() != sourceLSS)
                            || (sourceLSSID.getSSID() != sSSID)
                            || (!targetESSID.getSequence().equals(tESS))
                            || (targetLSSID.getLSSNumber() != targetLSS)
                            || (targetLSSID.getSSID() != tSSID)) {

                        logger
                                .error("Invalid task volume paramter, subsequent volumes on different ESS or LSS");
                        if ((sourceLSSID.getLSSNumber() == sourceLSS)
                                && (targetLSSID.getLSSNumber() == targetLSS))
                            throw new NIParameterInvalidServerException(2,
                                    pairs);
                        else
                            throw new NIParameterInvalidServerException(2,
                                    pairs, true);
                    }
                    // Volume numbers are stored at the pair's own index, so sVolume[i] and
                    // tVolume[i] stay aligned with pairs[i].
                    sVolume[i] = sourceVID.getVolNumber();
                    tVolume[i] = targetVID.getVolNumber();
                    if ((sVolume[i] < 0) || (tVolume[i] < 0)) {
                        logger
                                .error("Invalid volume parameters volumes not defined");
                        throw new NIParameterInvalidServerException(2, pairs);
                    }
                } catch (java.lang.NullPointerException roe) {
                    logger.error("Null reference in volume paramters",
                            new Object[] { roe });
                    throw new NIParameterInvalidServerException(2, pairs);
                }
            }
            // Called once per side, after every pair has been checked, so a rejected pair leaves
            // the task without a new source or target.
            theTask.defineSource(sESS, sourceLSS, sVolume, sSSID);
            theTask.defineTarget(tESS, targetLSS, tVolume, tSSID);
        } else {
            // With a null task this branch throws only when pairs are missing or empty.
            if ((pairs == null) || (pairs.length < 1)) {
                logger.error("No Volumes defined in paramters");
                throw new NIParameterInvalidServerException(2, pairs);
            }
        }

        logger.trace("updateVolumePairTask end");
    }

    /**
     * This method is used to create a hashtable of subordinates keyed by
     * source and target LSS
     */
    public Hashtable sortVolumeSubtasks(NIResourceIDPair[] subOrdinates) {
        // Groups pairs into Vectors keyed by the source LSS's toString followed by the target
        // LSS's toString, so pairs with the same LSS pair share a bucket in input order. A null
        // volume on either side uses "NullSource" or "NullTarget" in its key part, for example a
        // null source on LSS "X" gives "NullSourceX". A null array throws NullPointerException,
        // and a side that is not an NIVolumeID throws ClassCastException.
        Hashtable ht = new Hashtable();
        Vector vt = null;

        NIVolumeID sourceVolume = null;
        NIVolumeID targetVolume = null;
        String subordinateKey = null;

        for (int i = 0; i < subOrdinates.length; i++) {
            NIResourceIDPair subOrdinatePair = subOrdinates[i];
            if (subOrdinatePair != null) {
                sourceVolume = (NIVolumeID) subOrdinatePair.getSource();
                targetVolume = (NIVolumeID) subOrdinatePair.getTarget();

                String sourceKey = "NullSource";
                String targetKey = "NullTarget";

                if (sourceVolume != null)
                    sourceKey = sourceVolume.getLSS().toString();
                if (targetVolume != null)
                    targetKey = targetVolume.getLSS().toString();

                // Plain concatenation with no separator, so two different LSS string pairs whose
                // joined text is the same fall into one bucket.
                subordinateKey = sourceKey + targetKey;

            } // else a null pair keeps the previous subordinateKey

            // Values are raw Vectors of NIResourceIDPair; callers cast the entries back.
            vt = (Vector) ht.get(subordinateKey);
            if (vt != null) { // entry already exists for subordinate source/targets
                // put subordinate in correct bag
                vt.add(subOrdinatePair);
            } else { // create a new vector and add to hashtable
                vt = new Vector();
                vt.add(subOrdinatePair);
                ht.put(subordinateKey, vt);
            }
        }
        return ht;
    }

    /**
     * This method is used to update a lss pair task parameters
     */
    public void updateLSSPairTask(rsTask theTask, NILSSID sourceLSS,
            NILSSID targetLSS, boolean isLSSSource, boolean isLSSTarget)
            throws NIServerException {

        // Defines an LSS-level pair on the task with empty volume lists. When isLSSSource or
        // isLSSTarget is true, that side takes the placeholder "undefined", LSS 0, SSID 0 and WWNN
        // 0 instead of reading its argument. A null task makes the method a no-op.
        String sESS = null;
        long sWWNN = 0;
        int sSSID = -1;
        int sLSS = -1;
        String tESS = null;
        long tWWNN = 0;
        int tSSID = -1;
        int tLSS = -1;
        logger.trace("updateLSSPairTask begin");
        if (theTask != null) {
            if (isLSSSource == false) {
                try {
                    NIESSID sourceESS = sourceLSS.getESS();

                    sESS = sourceESS.getSequence();
                    sLSS = sourceLSS.getLSSNumber();

                    sSSID = sourceLSS.getSSID();
                    sWWNN = sourceESS.getWWNN();

                    // Only the sequence and LSS number are checked; SSID and WWNN are passed on as
                    // read.
                    if ((sESS == null) || (sESS.length() < 1) || (sLSS < 0)) {
                        logger.error("Invalid source LSS paramter");
                        throw new NIParameterInvalidServerException(2,
                                sourceLSS);
                    }
                } catch (java.lang.NullPointerException roe) {
                    logger.error("Null source reference in lss parameter");
                    // A null LSS, or an LSS with a null ESS, becomes an invalid parameter naming
                    // the source LSS.
                    throw new NIParameterInvalidServerException(2, sourceLSS);
                }
            } else {
                sESS = "undefined";
                sLSS = 0;
                sSSID = 0;
            }
            if (isLSSTarget == false) {
                try {
                    NIESSID targetESS = targetLSS.getESS();
                    tESS = targetESS.getSequence();
                    tLSS = targetLSS.getLSSNumber();

                    tSSID = targetLSS.getSSID();
                    tWWNN = targetESS.getWWNN();
                    // Same checks as the source side: a non-empty sequence and a non-negative LSS
                    // number.
                    if ((tESS == null) || (tESS.length() < 1) || (tLSS < 0)) {
                        logger.error("Invalid target LSS parameter");
                        throw new NIParameterInvalidServerException(2,
                                targetLSS);
                    }
                } catch (java.lang.NullPointerException roe) {
                    logger.error("Null reference in target LSS parameter",
                            new Object[] { roe });
                    throw new NIParameterInvalidServerException(2, targetLSS);
                }
            } else {
                tESS = "undefined";
                tLSS = 0;
                tSSID = 0;
            }
            // An empty volume array is given to both sides, because an LSS-level task names no
            // volumes.
            int[] unused = new int[0];
            // The "2" variants are the ones that also take the WWNN, which is 0 on any placeholder
            // side.
            theTask.defineSource2(sESS, sWWNN, sLSS, unused, sSSID);
            theTask.defineTarget2(tESS, tWWNN, tLSS, unused, tSSID);
        }
        logger.trace("updateLSSPairTask end");

    }

    /**
     * This method is used to update a session task parameters
     */
    public void updateSessionTask(rsTask aTask, NILSSID theLSSID,
            NISessionID applsessionIdentifier, int[] Ranges,
            int thebegSeqNumber, int theendSeqNumber) throws NIServerException {

        // Sets session numbers and a sequence range on the task, then defines the source from the
        // LSS with Ranges as its volume list and a placeholder target. The session must be
        // non-null and pass NISessionID.validate, and the begin sequence must not exceed the end.
        int lssNum = -1;
        if (theLSSID != null) {
            lssNum = theLSSID.getLSSNumber();
        }

        if (applsessionIdentifier != null) {

            int iRangeid = applsessionIdentifier.getSessionNumber();
            int iRangetype = applsessionIdentifier.getSessionType();

            if (NISessionID.validate(iRangeid) == false) {
                logger.error("Invalid session number");
                throw new NIParameterInvalidServerException(2,
                        applsessionIdentifier);
            }
            // For example, begin 5 with end 3 is rejected; equal values such as 4 and 4 are
            // accepted.
            if (thebegSeqNumber > theendSeqNumber) {

                logger.error("Invalid session number");
                throw new NIParameterInvalidServerException(2,
                        new Integer(thebegSeqNumber));
            }

            // The session update comes before the source and target definitions on the same task.
            aTask.updateSession(iRangeid, thebegSeqNumber, theendSeqNumber);
            aTask.defineSource(theLSSID.getESS().getSequence(), lssNum, Ranges,
                    theLSSID.getSSID());
            // Placeholder target with a one-element zero volume array, because a session task has
            // no real target.
            aTask.defineTarget2("undefined", 0, 0, new int[1], 0);
        } else {
            logger.error("Invalid session identification parameter");
            throw new NIParameterInvalidServerException(2,
                    applsessionIdentifier);
        }
    }

    /**
     * This method checks that a timer value lies within the allowed range
     */
    private boolean validateTimer(int value) {
        // Inclusive range check, so MIN_TIMER_VALUE and MAX_TIMER_VALUE both pass and -1 fails.
        return (value >= MIN_TIMER_VALUE && value <= MAX_TIMER_VALUE) ? true
                : false;
    }

    /**
     * Validates and writes the master-side async PPRC setup into the task: session number, three
     * timers, master ESS sequence and LSS number, and per-association SSIDs and subordinate ESS
     * sequences, in one updateAsyncPPRCInfo call. Validation stops at the first failure in this
     * order: session, timers if requested, master LSS and ESS, then each association.
     */
    public void updateAsyncPPRCTask(rsTask aTask,
            NISessionID applsessionIdentifier,
            int consistencyGroupCreationInterval,
            int extendedDistanceConsistencyGroupInterval,
            int maxXDconsistencyGroupInterval, NILSSID applLSSIdren,
            NIResourceIDPair[] masterSubordinateAssoc, boolean validateTimers)
            throws NIServerException {

        int sessionNumber = 0;
        int sessionType = 0;
        int numberOfPairs = 0;
        int lssNum = 0;
        NIESSID applESSIdren = null;
        NIESSID subordinateESS = null;
        int[] subordinateSSIDs = null;
        int[] masterSSIDs = null;
        String[] subordinateESSs = null;
        String masterESSNum = null;

        if (applsessionIdentifier != null) {

            sessionNumber = applsessionIdentifier.getSessionNumber();
            sessionType = applsessionIdentifier.getSessionType();

            if (NISessionID.validate(sessionNumber) == false) {
                logger.error("Invalid session number");
                throw new NIParameterInvalidServerException(2,
                        applsessionIdentifier);
            }

            // With validateTimers false, timer values reach the task unchecked, even outside the 0
            // to 65535 range.
            if (validateTimers == true) {
                if (validateTimer(consistencyGroupCreationInterval) == false) {
                    logger.error("Invalid consistency group interval timer");
                    throw new NIParameterInvalidServerException(2,
                            new Integer(consistencyGroupCreationInterval));
                }
                if (validateTimer(extendedDistanceConsistencyGroupInterval) == false) {
                    logger
                            .error("Invalid extended distance consistency timer");
                    throw new NIParameterInvalidServerException(2,
                            new Integer(
                                    extendedDistanceConsistencyGroupInterval));
                }
                if (validateTimer(maxXDconsistencyGroupInterval) == false) {
                    logger
                            .error("Invalid maximum consistency group interval timer");
                    throw new NIParameterInvalidServerException(2,
                            new Integer(maxXDconsistencyGroupInterval));
                }
            }

            // Master LSS and ESS are required; their absence throws before any association is
            // read.
            if (applLSSIdren != null) {

                lssNum = applLSSIdren.getLSSNumber();
                applESSIdren = applLSSIdren.getESS();

                if (applESSIdren != null) {

                    masterESSNum = applESSIdren.getSequence();
                } else {
                    logger
                            .error("Invalid master ESS identification parameter");
                    throw new NIParameterInvalidServerException(2,
                            applESSIdren);
                }
            } else {
                logger.error("Invalid master LSS identification parameter");
                throw new NIParameterInvalidServerException(2, applLSSIdren);
            }

            if (masterSubordinateAssoc != null) {

                // The three arrays are indexed like masterSubordinateAssoc, so entry i of each
                // describes association i.
                numberOfPairs = masterSubordinateAssoc.length;
                subordinateSSIDs = new int[numberOfPairs];
                masterSSIDs = new int[numberOfPairs];
                subordinateESSs = new String[numberOfPairs];

                for (int i = 0; i < masterSubordinateAssoc.length; i++) {

                    NILSSID applMasterLSSIdren = (NILSSID) masterSubordinateAssoc[i]
                            .getSource();
                    NILSSID applSubordinateLSSIdren = (NILSSID) masterSubordinateAssoc[i]
                            .getTarget();

                    // Each association's source must be an LSS on the same ESS as the master LSS,
                    // compared with NIESSID equality; the cast to NIResourceID does not change
                    // which equals runs.
                    if ((applMasterLSSIdren != null)
                            && (((NIResourceID) applMasterLSSIdren.getESS())
                                    .equals(applESSIdren))) {
                        masterSSIDs[i] = applMasterLSSIdren.getSSID();

                        if (applSubordinateLSSIdren != null) {
                            subordinateSSIDs[i] = applSubordinateLSSIdren
                                    .getSSID();
                            subordinateESS = applSubordinateLSSIdren.getESS();
                            if (subordinateESS != null) {
                                subordinateESSs[i] = subordinateESS
                                        .getSequence();
                            } else {
                                logger
                                        .error("Invalid subordinate ESS provided in the masterSubordinateAssoc object");
                                throw new NIParameterInvalidServerException(2,
                                        masterSubordinateAssoc);
                            }
                        } else {
                            logger
                                    .error("Invalid subordinate LSS provided in the masterSubordinateAssoc object");
                            throw new NIParameterInvalidServerException(2,
                                    masterSubordinateAssoc);
                        }
                    } else {
                        logger
                                .error("Invalid master LSS provided in the masterSubordinateAssoc object");
                        throw new NIParameterInvalidServerException(2,
                                masterSubordinateAssoc);
                    }

                    // make sure the subordinate info contains no duplicate
                    // pairs
                    for (int j = 0; j < i; j++) {
                        if ((subordinateESSs[j]
                                .equalsIgnoreCase(subordinateESSs[i]))) {
                            logger
                                    .error("Duplicate subordinate SSID provided in the masterSubordinateAssoc object");
                            throw new NIParameterInvalidServerException(2,
                                    masterSubordinateAssoc);
                        }
                    }
                }
            }

            // A null or empty association array both leave numberOfPairs at 0, and the task then
            // receives one-element placeholder arrays instead of empty ones.
            if (numberOfPairs == 0) {
                subordinateSSIDs = new int[] { 0 };
                masterSSIDs = new int[] { 0 };
                subordinateESSs = new String[] { "undefined" };
            }

            try {
                aTask.updateAsyncPPRCInfo(sessionNumber,
                        consistencyGroupCreationInterval,
                        extendedDistanceConsistencyGroupInterval,
                        maxXDconsistencyGroupInterval, masterESSNum,
                        numberOfPairs, masterSSIDs, subordinateSSIDs,
                        subordinateESSs, lssNum);
            } catch (Exception aExcp) {
                logger.throwable(aExcp);
                // Any failure while writing the info is logged and reported as code 2; the
                // original exception is not passed on.
                throw new NICopyServicesServerException(2);
            }
        } else {
            logger.error("Invalid session identification parameter");
            throw new NIParameterInvalidServerException(2,
                    applsessionIdentifier);
        }

    } // updateAsyncPPRCTask

    /**
     * Writes the subordinate-side async PPRC setup: session number, the subordinate LSS number and
     * ESS sequence, and the master ESS sequence. The session, the subordinate LSS and its ESS, and
     * the master ESS must all be non-null.
     */
    public void updateSubordinateAsyncPPRCTask(rsTask aTask,
            NISessionID applsessionIdentifier, NILSSID applLSSIdren,
            NIESSID masterESSIden) throws NIServerException {

        int sessionNum;
        int sessionType;
        int lssNum;
        NIESSID applESSIdren = null;
        String subordinateSequenceNum;
        String masterSequenceNum;

        if (applsessionIdentifier != null) {

            sessionNum = applsessionIdentifier.getSessionNumber();

            sessionType = applsessionIdentifier.getSessionType();

            if (NISessionID.validate(sessionNum) == false) {
                logger.error("Invalid session number");
                throw new NIParameterInvalidServerException(2,
                        applsessionIdentifier);
            }

            if (applLSSIdren != null) {

                lssNum = applLSSIdren.getLSSNumber();
                applESSIdren = applLSSIdren.getESS();

                if (applESSIdren != null) {
                    subordinateSequenceNum = applESSIdren.getSequence();
                } else {
                    logger
                            .error("Invalid master ESS identification parameter");
                    // A null subordinate ESS is reported with masterESSIden as the exception's
                    // resource.
                    throw new NIParameterInvalidServerException(2,
                            masterESSIden);
                }
            } else {
                logger.error("Invalid master LSS identification parameter");
                throw new NIParameterInvalidServerException(2, applLSSIdren);
            }

            if (masterESSIden != null) {
                masterSequenceNum = masterESSIden.getSequence();
            } else {
                logger.error("Invalid master ESS identification parameter");
                throw new NIParameterInvalidServerException(2, masterESSIden);
            }

            try {
                // The exceptions thrown by these two null-sequence checks are inside the try, so
                // the catch below turns them into NICopyServicesServerException code 2 before they
                // reach the caller.
                if (subordinateSequenceNum == null) {
                    logger
                            .error("Invalid subordinateSequenceNum identification parameter");
                    throw new NIParameterInvalidServerException(2,
                            subordinateSequenceNum);
                }

                if (masterSequenceNum == null) {
                    logger
                            .error("Invalid masterSequenceNum identification parameter");
                    throw new NIParameterInvalidServerException(2,
                            masterSequenceNum);
                }

                logger.debug_general("NICSUtil.updateSubordinateAsyncPPRCTask(): sessionNum: "
                        + sessionNum + " subLSSNum: " + lssNum
                        + " subordinateSequenceNum: " + subordinateSequenceNum
                        + " masterSequenceNum: " + masterSequenceNum);

                aTask.updateSubordinateAsyncPPRCInfo(sessionNum, lssNum,
                        subordinateSequenceNum, masterSequenceNum);
            } catch (Exception aExcp) {
                // Any failure from the checks above or from the task update leaves as code 2 after
                // logging.
                logger.throwable(aExcp);
                throw new NICopyServicesServerException(2);
            }
        } else {
            logger.error("Invalid session identification parameter");
            throw new NIParameterInvalidServerException(2,
                    applsessionIdentifier);
        }
    } // updateSubordinateAsyncPPRCTask

    /**
     * Validates an XDC request: the session must be non-null with a valid session number, and when
     * validateTimers is true both timer values must lie in the timer range. It throws on the first
     * failure found.
     */
    public void updateXDCTask(rsTask aTask, NISessionID applsessionIdentifier,
            NILSSID applLSSIdren, int consistencyGroupCreationInterval,
            int extendedDistanceConsistencyGroupInterval,
            boolean validateTimers) throws NIServerException {

        int lssNum;

        if (applsessionIdentifier != null) {

            int sessionNum = applsessionIdentifier.getSessionNumber();
            int sessionType = applsessionIdentifier.getSessionType();

            if (NISessionID.validate(sessionNum) == false) {
                logger.error("Invalid session number");
                throw new NIParameterInvalidServerException(2,
                        applsessionIdentifier);
            }
            if (applLSSIdren != null) {
                lssNum = applLSSIdren.getLSSNumber();
            }
            // Each timer is checked on its own and the first out-of-range value is named in the
            // exception.
            if (validateTimers == true) {
                if (validateTimer(consistencyGroupCreationInterval) == false) {
                    logger
                            .error("Invalid ExtendedDistance Max Coordinated Interval Timer");
                    throw new NIParameterInvalidServerException(2,
                            new Integer(consistencyGroupCreationInterval));
                }

                if (validateTimer(extendedDistanceConsistencyGroupInterval) == false) {
                    logger
                            .error("Invalid Consistency Group Interval Timer");
                    throw new NIParameterInvalidServerException(2,
                            new Integer(
                                    extendedDistanceConsistencyGroupInterval));
                }
            }
        } else {
            logger.error("Invalid session identification parameter");
            throw new NIParameterInvalidServerException(2,
                    applsessionIdentifier);
        }
    } // updateXDCTask

    /**
     * This method is used to process an XDC query
     */
    public void updateXDCQueryTask(rsTask aTask, NILSSID applLSSIdren,
            NISessionID applsessionIdentifier)
            throws NIParameterInvalidServerException {

        // Fills an XDC query from the LSS's ESS sequence, the LSS number and the session number.
        // The LSS must be non-null and is checked before the session; its ESS is used without a
        // null check.
        int lssNum;
        int sessionNum;
        int sessionType;
        NIESSID applESSIdren = null;
        String sequenceNum;

        if (applLSSIdren != null) {

            lssNum = applLSSIdren.getLSSNumber();

            applESSIdren = applLSSIdren.getESS();

            sequenceNum = applESSIdren.getSequence();

            if (applsessionIdentifier != null) {

                sessionNum = applsessionIdentifier.getSessionNumber();
                sessionType = applsessionIdentifier.getSessionType();

                if (NISessionID.validate(sessionNum) == false) {
                    logger.error("Invalid session number");
                    throw new NIParameterInvalidServerException(2,
                            applsessionIdentifier);
                }

            } else {
                logger.error("Invalid session identification parameter");
                throw new NIParameterInvalidServerException(2,
                        applsessionIdentifier);
            }

            // Called only after the session has passed validation, so a rejected session leaves
            // the task unchanged.
            aTask.updateXDCQuery(sequenceNum, lssNum, sessionNum);

        } else {
            logger.error("No LSS specified");
            throw new NIParameterInvalidServerException(2, applLSSIdren);
        }

    }

    public void updateAsyncPPRCQueryTask(rsTask aTask, NILSSID applLSSIdren)
            throws NIParameterInvalidServerException {

        NIESSID applESSIdren = null;

        // The assignment inside the condition runs only when the LSS is non-null, so getESS is
        // never called on null, and both a null LSS and a null ESS are rejected by this one check.
        if ((applLSSIdren != null)
                && ((applESSIdren = applLSSIdren.getESS()) != null)) {

            System.out.println("lss number: " + applLSSIdren.getLSSNumber());
            aTask.updateAsyncPPRCQuery(applESSIdren.getSequence(),
                    applLSSIdren.getLSSNumber());

        } else {
            logger.error("Invalid LSS identification parameter");
            throw new NIParameterInvalidServerException(2, applLSSIdren);
        }

    }

    /**
     * This method converts an increment XDC query task to an NIXDCIncrementStatus
     * object
     */
    public NIXDCIncrementStatus convertXDCIncrQueryTaskCompletionToResult(
            rsTask theTask, boolean result) {
        // The response integer is read even when the task failed. The code is 0 on success and 2
        // on failure, and the three conversions below follow the same pattern.
        NIXDCIncrementStatusImpl resultsSet = null;
        int incrDrainBytes = theTask.getResponseInt();
        long rc = 0;

        if (result == false) {
            rc = 2;
        }

        resultsSet = new NIXDCIncrementStatusImpl(incrDrainBytes, rc);

        return resultsSet;
    }

    public NIXDCOutOfSyncStatusImpl convertXDCOOSQueryTaskCompletionToResult(
            rsTask theTask, boolean result) {
        NIXDCOutOfSyncStatusImpl resultsSet = null;
        // Same shape as the increment conversion, but wrapped as an out-of-sync status.
        int incrDrainBytes = theTask.getResponseInt();
        long rc = 0;

        if (result == false) {
            rc = 2;
        }

        resultsSet = new NIXDCOutOfSyncStatusImpl(incrDrainBytes, rc);

        return resultsSet;
    }

    public NIXDCSessionStatusImpl convertXDCSessionQueryTaskCompletionToResult(
            rsTask theTask, boolean result) {
        NIXDCSessionStatusImpl resultsSet = null;
        // The response integer is taken as the session status, with code 2 when the task failed.
        int sessionStatus = theTask.getResponseInt();
        long rc = 0;

        if (result == false) {
            rc = 2;
        }

        resultsSet = new NIXDCSessionStatusImpl(sessionStatus, rc);

        return resultsSet;
    }

    public NIAsyncPPRCStatusImpl convertAsyncPPRCQueryTaskCompletionToResult(
            rsTask theTask, boolean result) {
        NIAsyncPPRCStatusImpl resultsSet = null;
        // Same pattern for async PPRC: the response integer is the status and failure gives code
        // 2.
        int sessionStatus = theTask.getResponseInt();
        long rc = 0;

        if (result == false) {
            rc = 2;
        }

        resultsSet = new NIAsyncPPRCStatusImpl(sessionStatus, rc);

        return resultsSet;
    }

    /**
     * This method validates the pairs array. All elements must be valid for the
     * pairs array to be valid
     * 
     * @param pairs
     *            array to check
     * @throws NIParameterInvalidServerException
     *             when any element is invalid
     */
    public void validatePairs(NIResourceIDPair[] pairs)
            throws NIParameterInvalidServerException {

        // strategy - identify invalid pairs inline, then create an array of them
        Vector vector = null;

        // Every element is checked before any exception is thrown, so one exception lists all
        // invalid pairs in input order. For example, if elements 1 and 3 of four are invalid, the
        // exception carries a two-element array holding those two. A null array or a null element
        // throws NullPointerException instead.
        for (int i = 0; i < pairs.length; i++) {
            if (pairs[i].isValid() == false) {
                // The Vector is created lazily, so a fully valid array allocates nothing and the
                // method returns normally.
                if (vector == null) {
                    vector = new Vector();
                }
                vector.add(pairs[i]);
            }
        }

        if (vector != null) {
            // we found some invalid pairs. lets create invalidPairs array
            NIResourceIDPair[] invalidPairs = new NIResourceIDPair[vector.size()];
            // Copied into a typed array so the exception and the log message receive
            // NIResourceIDPair[] rather than a Vector.
            vector.toArray(invalidPairs);

            logger.warning("invalid pair:", "NICopyServerUtilities",
                    "validatePairs", invalidPairs);
            throw new NIParameterInvalidServerException(2,
                    invalidPairs, "invalid pairs");
        }
    }
}
