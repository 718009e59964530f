/*
 * Handles CIM method calls that open and close copy sessions, add or remove session volumes,
 * start, pause, resume and terminate asynchronous PPRC over control paths, and query XDC
 * increment, out-of-sync and session status as well as async PPRC status. Each public method takes
 * the same path: return code 1 unless the configuration supports version 2.4, parse and
 * range-check the string and UnsignedInt16 parameters, fetch the NIConnection for
 * context.config.apiIpAddress from the NIConnectionManager singleton, verify it, obtain the needed
 * NI service by its byte code, make the call, and map the NI result to a CIMValue through the
 * inherited create*Value helpers. Malformed session, LSS, volume, control path or option input is
 * rejected before any connection is fetched. Output beyond the return code goes back through
 * context.out as a "Result" CIMProperty. The class holds no mutable fields; the operations table
 * and the delimiters are constants shared by the parsing and logging helpers.
 */
package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt32;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssCLICmdHandler;
import com.ibm.provider.ess.EssProvider;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.Utils;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCResult;
import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCStatus;
import com.ibm.storage.ess.ni.application.results.NISessionResult;
import com.ibm.storage.ess.ni.application.results.NIXDCIncrementStatus;
import com.ibm.storage.ess.ni.application.results.NIXDCOutOfSyncStatus;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionStatus;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.option.NIAsyncPPRC;
import com.ibm.storage.ess.ni.option.NIAsyncPPRCMaster;
import com.ibm.storage.ess.ni.option.NIOption;
import com.ibm.storage.ess.ni.option.NISession;
import com.ibm.storage.ess.ni.option.NISessionClose;
import com.ibm.storage.ess.ni.option.NISessionMemberAdd;
import com.ibm.storage.ess.ni.option.NISessionMemberRemove;
import com.ibm.storage.ess.ni.option.NISessionOpen;
import com.ibm.storage.ess.ni.option.NIXDCQueryIncr;
import com.ibm.storage.ess.ni.option.NIXDCQueryIncrBox;
import com.ibm.storage.ess.ni.option.NIXDCQueryIncrCG;
import com.ibm.storage.ess.ni.option.NIXDCQueryIncrFLCBackground;
import com.ibm.storage.ess.ni.option.NIXDCQueryIncrLss;
import com.ibm.storage.ess.ni.option.NIXDCQueryIncrOOSBitmap;
import com.ibm.storage.ess.ni.option.NIXDCQueryOOS;
import com.ibm.storage.ess.ni.option.NIXDCQueryOOSBox;
import com.ibm.storage.ess.ni.option.NIXDCQueryOOSLss;
import com.ibm.storage.ess.ni.option.NIXDCQuerySession;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;
import com.ibm.storage.ess.ni.services.NISessionService;

import java.util.StringTokenizer;
import java.util.Vector;

public class AsyncPPRCService extends MethodHelper implements EssProviderConstants {

   /**
    * Separates the ESS, LSS and SSID tokens that getNILSSID reads, as in "AB.CD:0a:1f", where the
    * LSS and SSID parts are read as hex.
    */
   public static final String DELIMITATOR = ":";
   /**
    * Splits a control path string into its master and slave LSS at the first dash, as in
    * "AB.CD:0a-EF.GH:1b". It is also used as the joiner between session number and type in log
    * text.
    */
   public static final String CP_DELIMITATOR = "-";
   public static final String COMMA = ",";
   /**
    * Indexed by the operation type code in ManageAsyncPPRC and getNIManageAsyncPPRCParameters, so
    * the order must match the switch cases there: 0 start, 1 pause, 2 resume, 3 terminate, 4 force
    * terminate, and 5 and 6 for the subordinate variants. Reordering the entries would put wrong
    * names into log and error text.
    */
   private static final String[] operations = {
      "startAsyncPPRC",
      "pauseAsyncPPRC",
      "resumeAsyncPPRC",
      "terminateAsyncPPRC",
      "forceTerminateAsyncPPRC",
      "terminateSubordinateAsyncPPRC",
      "forceTerminateSubordinateAsyncPPRC" };

   /**
    * @param context com.ibm.provider.common.ProviderContext
    * @param sessionNumber com.ibm.cim.UnsignedInt16
    * @param sessionType java.lang.String
    * @param lss java.lang.String
    * @param operation com.ibm.cim.UnsignedInt16
    * 
    * @return com.ibm.cim.CIMValue
    * 
    * @throws com.ibm.cim.CIMException
    */
   public CIMValue ManageSession(
      ProviderContext context,
      UnsignedInt16 sessionNumber,
      String sessionType,
      String lss,
      UnsignedInt16 operation)
      throws CIMException {
      // Taken before the version check and the parsing, so the "Time for method manageSession" log
      // entries cover validation, the connection lookup and the NI call together.
      long startTime = System.currentTimeMillis();

      // check if the version is supported
      if (!context.config.checkVersionSupport("2.4")) {
         // Unsupported versions get return value 1 with an empty message before any parameter is
         // read and before a connection is requested.
         TransactionThread.log.debugError("Not Supported", "");
         return createReturnValue(1L, "");
      }

      TransactionThread.log.debugEntry("Input Parameter sessionNumber sessionType lss ", sessionNumber, sessionType, lss);
      TransactionThread.log.debugEntry("Input Parameter operation ", operation);

      // getNILSSID either returns a new NILSSID or throws, so the catch below is the path for
      // malformed LSS text. Both paths report INVALID_LSS and pass a null connection because none
      // has been fetched yet.
      NILSSID nilssid = null;
      try {
         nilssid = getNILSSID(lss);
         if (nilssid == null) {
            return createReturnValue(INVALID_LSS, "Could not create LLSID", null);
         }
      }
      catch (Exception e) {
         TransactionThread.log.exception(e);
         return createReturnValue(INVALID_LSS, "Invalid parameter LSS.", null);
      }

      // get the session id now
      NISessionID sessionId = null;
      try {
         // The session type is hex, taken from the text after the first 'x'. For "0x1F" the
         // substring is "1F", which gives 31. Without an 'x', indexOf returns -1 and the whole
         // string is parsed, so "1F" also gives 31. Text that is not hex raises
         // NumberFormatException and yields INVALID_SESSION_TYPE. A null type or number raises
         // NullPointerException, which the general catch turns into
         // INVALID_SESSION_NUMBER_OR_TYPE.
         int type = Integer.parseInt(sessionType.substring(sessionType.indexOf("x") + 1), 16);
         int session = sessionNumber.intValue();
         // Session numbers must lie in 1..255 inclusive. For example, 0 and 256 are both refused,
         // and the number itself is echoed as the message.
         if (session < 1 || session > 255) {
            return createReturnValue(INVALID_SESSION_NUMBER, sessionNumber + "", null);
         }
         // Any exception from the NISessionID constructor lands in the general catch and is
         // reported as INVALID_SESSION_NUMBER_OR_TYPE with both inputs in the message.
         sessionId = new NISessionID(type, session);
      }
      catch (NumberFormatException e1) {
         TransactionThread.log.exception(e1);
         return createReturnValue(INVALID_SESSION_TYPE, sessionType, null);
      }
      catch (Exception e2) {
         TransactionThread.log.exception(e2);
         return createReturnValue(INVALID_SESSION_NUMBER_OR_TYPE, "session number:" + sessionNumber + ", session type:" + sessionType, null);
      }

      // Only two operation codes exist here: 0 opens the session and 1 closes it. Any other value
      // returns CS_INVALID_OPERATION carrying that value, before a connection is touched.
      NISession[] options = null;
      switch (operation.intValue()) {
         case 0 :
            options = new NISession[] { NISessionOpen.Option };
            break;
         case 1 :
            options = new NISession[] { NISessionClose.Option };
            break;
         default :
            return createReturnValue(CS_INVALID_OPERATION, operation.intValue() + "", null);
      }
      // check connection
      NIConnection connection = NIConnectionManager.getInstance().getConnection(context.config.apiIpAddress);

      // A missing connection is reported with null-error code 1, and a connection that fails
      // checkNiConnection is reported through createConnectionFailValue. In both cases the NI call
      // is never attempted.
      if (connection == null)
         return createNULLErrorValue(1, null, connection);
      else if (!connection.checkNiConnection()) {
         return createConnectionFailValue(null, connection);
      }
      // The session service is looked up under byte code 14 and cast to NISessionService. A null
      // service is reported as null-error code 2 with the connection attached.
      NISessionService ni = (NISessionService) connection.getNIService((byte) 14);
      if (ni == null) {
         return createNULLErrorValue(2, "Cannot retrieve SessionService", connection);
      }

      NISessionResult rc = null;

      // Any exception from the NI call, or from the logging around it, is turned into an
      // internal-exception return value that carries the connection, so no exception escapes from
      // this step.
      try {
         // Builds the LSS in the same "sequence.type:lss:ssid" shape that getNILSSID parses,
         // followed by the "number-type" session pair and the chosen option.
         TransactionThread.log.debug("Calling ManageSession (" + nilssid.getESS().getSequence() + "." + nilssid.getESS().getType() + ":" + nilssid.getLSSNumber() + ":" + nilssid.getSSID() + "," + sessionId.getSessionNumber() + "-" + sessionId.getSessionType() + "," + options[0] + ")");
         long callTime = System.currentTimeMillis();
         Utils.showNIMethodParams("NISessionService", "manageSession", new Object[] { nilssid, sessionId, options });
         rc = ni.manageSession(nilssid, sessionId, options);
         Utils.logNIResultValue("NISessionService", "manageSession", rc);
         TransactionThread.log.getTime("Time for Internal Services call manageSession ", callTime, System.currentTimeMillis());
      } catch (Exception ise) {
         return createInternalExceptionValue(ise, "Exception occured when calling manageSession.", connection);
      }
      // Maps the outcome in this order. A non-null unsuccessful result with code 201 becomes
      // CS_SESSION_ALREADY_OPEN. Any other unsuccessful code goes through createNIReturnValue.
      // Success returns 0. A null result falls through to null-error code 7. Every failure message
      // ends with the parameter summary from getManageSessionParameters.
      if (rc != null) {
         if (!rc.isSuccessful()) {
            // The mapping to CS_SESSION_ALREADY_OPEN depends only on the NI code, so it applies to
            // both the open and the close operation.
            if (rc.getCode() == 201)
               return createReturnValue(CS_SESSION_ALREADY_OPEN, getManageSessionParameters(sessionNumber, sessionType, lss, operation), connection);
            TransactionThread.log.getTime("Time for method manageSession", startTime, System.currentTimeMillis());
            return createNIReturnValue(rc.getCode(), "Failed to execute ManageSession " + getManageSessionParameters(sessionNumber, sessionType, lss, operation), connection);
         }
         TransactionThread.log.getTime("Time for method manageSession", startTime, System.currentTimeMillis());
         TransactionThread.log.debugExit("Successfully executed ManageSession", "");
         return createReturnValue(0L, connection);
      }
      TransactionThread.log.getTime("Time for method manageSession", startTime, System.currentTimeMillis());
      return createNULLErrorValue(7, "Failed to execute ManageSession " + getManageSessionParameters(sessionNumber, sessionType, lss, operation), connection);

   }

   /**
    * @param context com.ibm.provider.common.ProviderContext
    * @param sessionNumber com.ibm.cim.UnsignedInt16
    * @param sessionType java.lang.String
    * @param lss java.lang.String
    * @param volume java.util.Vector
    * @param operation com.ibm.cim.UnsignedInt16
    * 
    * @return com.ibm.cim.CIMValue
    * 
    * @throws com.ibm.cim.CIMException
    */
   public CIMValue ManageSessionVolume(
      ProviderContext context,
      UnsignedInt16 sessionNumber,
      String sessionType,
      String lss,
      java.util.Vector volume,
      UnsignedInt16 operation)
      throws CIMException {
      // The start time is kept for the total-time log entries written on each exit path after the
      // NI call.
      long startTime = System.currentTimeMillis();

      // check if the version is supported
      if (!context.config.checkVersionSupport("2.4")) {
         // Below version 2.4, the call returns 1 before any logging or parsing.
         return createReturnValue(1L, "");
      }

      TransactionThread.log.debugEntry("Input Parameter sessionNumber sessionType lss ", sessionNumber, sessionType, lss);
      TransactionThread.log.debugEntry("Input Parameter volume operation ", volume, operation);

      // The LSS is parsed in the same way as in ManageSession. A null result and a thrown parse
      // error both give INVALID_LSS, each with its own message text.
      NILSSID nilssid = null;
      try {
         nilssid = getNILSSID(lss);
         if (nilssid == null) {
            return createReturnValue(INVALID_LSS, "Could not create LLSID.", null);
         }
      }
      catch (Exception e) {
         TransactionThread.log.exception(e);
         return createReturnValue(INVALID_LSS, "Invalid parameter LSS.", null);
      }

      // get the session id now
      NISessionID sessionId = null;
      try {
         // The session type and number follow the same rules as in ManageSession: hex after the
         // first 'x', and a number in 1..255.
         int type = Integer.parseInt(sessionType.substring(sessionType.indexOf("x") + 1), 16);
         int session = sessionNumber.intValue();
         if (session < 1 || session > 255) {
            return createReturnValue(INVALID_SESSION_NUMBER, sessionNumber + "", null);
         }
         sessionId = new NISessionID(type, session);
      }
      catch (NumberFormatException e1) {
         TransactionThread.log.exception(e1);
         return createReturnValue(INVALID_SESSION_TYPE, sessionType + "", null);
      }
      catch (Exception e2) {
         TransactionThread.log.exception(e2);
         return createReturnValue(INVALID_SESSION_NUMBER_OR_TYPE, "session number:" + sessionNumber + ", session type:" + sessionType, null);
      }

      // get volume(s)
      int volumes[] = new int[volume.size()];
      // Each volume entry must be a String holding a bare hex number. For example, "1f" gives 31,
      // while "0x1f" fails because parseInt does not accept a prefix. A parse failure or a
      // non-String element is reported as INVALID_VOLUME with the exception message. An empty
      // vector yields an empty array that is still passed to the NI call.
      try {
         for (int i = 0; i < volume.size(); i++)
            volumes[i] = Integer.parseInt((String) volume.elementAt(i), 16);
      }
      catch (Exception e) {
         TransactionThread.log.exception(e);
         return createReturnValue(INVALID_VOLUME, e.getMessage(), null);
      }

      // Code 0 adds the volumes to the session and code 1 removes them. Any other code is rejected
      // before connecting.
      NISession[] options = new NISession[1];
      switch (operation.intValue()) {
         case 0 :
            options[0] = NISessionMemberAdd.Option;
            break;
         case 1 :
            options[0] = NISessionMemberRemove.Option;
            break;
         default :
            return createReturnValue(CS_INVALID_OPERATION, operation.intValue() + "", null);
      }
      // check connection
      NIConnection connection = NIConnectionManager.getInstance().getConnection(context.config.apiIpAddress);
      if (connection == null)
         return createNULLErrorValue(1, null, connection);
      else if (!connection.checkNiConnection()) {
         return createConnectionFailValue(null, connection);
      }
      // Uses the same session service code 14 as ManageSession, with the same null handling.
      NISessionService ni = (NISessionService) connection.getNIService((byte) 14);
      if (ni == null) {
         return createNULLErrorValue(2, "Cannot retrieve SessionService", connection);
      }

      NISessionResult rc = null;
      try {
         // The volume and option arrays are concatenated with their default array toString, so the
         // log shows object identities rather than the values. The showNIMethodParams line below
         // records the actual parameters.
         TransactionThread.log.debug("Calling Internal Services manageMemberSession(" + nilssid.getESS() + ":" + nilssid.getLSSNumber() + ":" + nilssid.getSSID() + ",[" + sessionId.getSessionNumber() + "-" + sessionId.getSessionType() + "]" + "," + volumes + "," + options + ")");
         long callTime = System.currentTimeMillis();
         Utils.showNIMethodParams("NISessionService", "manageMemberSession", new Object[] { nilssid, sessionId, volumes, options });
         rc = ni.manageMemberSession(nilssid, sessionId, volumes, options);
         Utils.logNIResultValue("NISessionService", "manageMemberSession", rc);
         TransactionThread.log.getTime("Time for NI call manageMemberSession", callTime, System.currentTimeMillis());
      } catch (Exception ise) {
         return createInternalExceptionValue(ise, "Exception occured when calling manageMemberSession.", connection);
      }
      // A failing NI code goes through createNIReturnValue with the parameter summary. A null
      // result becomes null-error code 7. Success returns 0 with an empty message.
      if (rc != null) {
         if (!rc.isSuccessful()) {
            TransactionThread.log.getTime("Total time of method ManageSessionVolume", startTime, System.currentTimeMillis());
            return createNIReturnValue(rc.getCode(), "Failed to execute ManageSessionVolume " + getManageSessionVolumeParameters(sessionNumber, sessionType, lss, volume, operation), connection);
         }
         TransactionThread.log.getTime("Total elapsed time of method ManageSessionVolume", startTime, System.currentTimeMillis());
         TransactionThread.log.debugExit("Successfully executed ManageSessionVolume", "");
         return createReturnValue(0L, "");
      }
      TransactionThread.log.getTime("Total time of method ManageSessionVolume", startTime, System.currentTimeMillis());
      return createNULLErrorValue(7, "Failed to execute ManageSessionVolume " + getManageSessionVolumeParameters(sessionNumber, sessionType, lss, volume, operation), connection);

   }

   /**
    * @param context com.ibm.provider.common.ProviderContext
    * @param sessionNumber com.ibm.cim.UnsignedInt16
    * @param sessionType java.lang.String
    * @param masterEss java.lang.String
    * @param controlPath java.util.Vector
    * @param operation com.ibm.cim.UnsignedInt16
    * @param consistencyGroupInterval com.ibm.cim.UnsignedInt16
    * @param maxXDCCoordinationTime com.ibm.cim.UnsignedInt16
    * @param maxConsistencyGroupDrain com.ibm.cim.UnsignedInt16
    * @param subordinateLss java.util.Vector
    * 
    * @return com.ibm.cim.CIMValue
    * 
    * @throws com.ibm.cim.CIMException
    */
   public CIMValue ManageAsyncPPRC(
      ProviderContext context,
      UnsignedInt16 sessionNumber,
      String sessionType,
      String masterEss,
      java.util.Vector controlPath,
      UnsignedInt16 operation,
      UnsignedInt16 consistencyGroupInterval,
      UnsignedInt16 maxXDCCoordinationTime,
      UnsignedInt16 maxConsistencyGroupDrain,
      java.util.Vector subordinateLss)
      throws CIMException {
      // Marks the start of the whole request. The per-step and total timing logs further down
      // measure against this value and the separate callTime.
      long startTime = System.currentTimeMillis();

      // check if the version is supported
      if (!context.config.checkVersionSupport("2.4")) {
         return createReturnValue(1L, "");
      }

      // get the session id now
      NISessionID sessionId = null;
      String sessionIds = "";
      try {
         // Session parsing matches the other methods: a hex type after the first 'x' and a number
         // in 1..255. Here it runs before the master LSS is parsed, so a bad session is reported
         // even when the LSS is also bad.
         int type = Integer.parseInt(sessionType.substring(sessionType.indexOf("x") + 1), 16);
         int session = sessionNumber.intValue();
         if (session < 1 || session > 255) {
            return createReturnValue(INVALID_SESSION_NUMBER, sessionNumber + "", null);
         }
         sessionId = new NISessionID(type, session);
         sessionIds = sessionId.getSessionNumber() + "-" + sessionId.getSessionType();
      }
      catch (NumberFormatException e1) {
         TransactionThread.log.exception(e1);
         return createReturnValue(INVALID_SESSION_TYPE, sessionType + "", null);
      }
      catch (Exception e2) {
         TransactionThread.log.exception(e2);
         return createReturnValue(INVALID_SESSION_NUMBER_OR_TYPE, "session number:" + sessionNumber + ", session type:" + sessionType, null);
      }

      // masterEss is parsed as a full LSS string, "ess:lss[:ssid]", not as a bare ESS. A value
      // such as "AB.CD" without an LSS token fails inside getNILSSID and is reported as an invalid
      // MasterLSS parameter.
      NILSSID masterLss = null;
      try {
         masterLss = getNILSSID(masterEss);
         if (masterLss == null) {
            return createReturnValue(INVALID_LSS, "Could not create LSSID for MasterLSS.", null);
         }
      }
      catch (Exception e) {
         TransactionThread.log.exception(e);
         return createReturnValue(INVALID_LSS, "Invalid MasterLSS parameter.", null);
      }

      boolean master = true;
      // At least one of the control path and the subordinate LSS list must be supplied. Otherwise
      // the call returns CS_INVALID_CPATH_OR_SUBORDINATE with no message.
      if (controlPath == null && subordinateLss == null) {
         return createReturnValue(CS_INVALID_CPATH_OR_SUBORDINATE, null, null);
      }

      // master records whether a control path was supplied. It decides between the pair list and
      // the subordinate list in the loop below, and between the two branches of the log text.
      if (controlPath != null) {
         master = true;
      } else {
         master = false;
      }
      // parsing control path
      if (controlPath == null) {
         // A control path is required at this point. A null vector returns INVALID_CONTROL_PATH.
         return createReturnValue(INVALID_CONTROL_PATH, "Control Path cannot be null ", null);
      }

      // Valid operation codes are 0 through 4, matching the first five entries of operations. A
      // null operation or any code above 4 is rejected here, before the control paths are parsed.
      // Because UnsignedInt16 is unsigned, no negative code reaches this check.
      if (operation == null || operation.intValue() > 4) {
         return createReturnValue(CS_INVALID_OPERATION, null, null);
      }

      // handle Control Path
      // retrieve NIOption
      NIAsyncPPRC[] options = new NIAsyncPPRC[1];
      // The master variant uses the single NIAsyncPPRCMaster option. That one-element array is
      // passed unchanged to every NI call below.
      if (master) {
         options[0] = NIAsyncPPRCMaster.Option;
      } else {
         if (!(operation.intValue() == 3
            || operation.intValue() == 4)) {
            return createReturnValue(CS_INVALID_OPERATION, "Operation must be 3 or 4 (terminate/force terminate)", null);
         }
      }
      NILSSID lss = null;
      NIResourceIDPair[] endpoints = null;
      NILSSID subordinateLssIds[] = null;

      // get endpoint(s) if control path is specified
      if (master) {
         // Creates one NIResourceIDPair per control path string, in the order of the vector. Index
         // i of endpoints therefore matches element i of controlPath and entry i of the Result
         // array.
         endpoints = new NIResourceIDPair[controlPath.size()];
         try {
            // Each element must be "masterLss-slaveLss", and both halves are trimmed before
            // parsing. For example, "AB.CD:0a - EF.GH:1b" gives the master "AB.CD:0a" and the
            // slave "EF.GH:1b". Because the split is at the first dash, the master half cannot
            // contain one. A missing dash returns INVALID_CONTROL_PATH with a message that names
            // the delimiter.
            for (int i = 0; i < controlPath.size(); i++) {
               int dash = -1;

               String cpString = (String) controlPath.elementAt(i);

               // in form of ess1:lss1-ess2:lss2
               if ((dash = cpString.indexOf(CP_DELIMITATOR)) == -1)
                  return createReturnValue(INVALID_CONTROL_PATH, " (could not parse"
                  + "-delimitator \"" + CP_DELIMITATOR + "\" not found)", null);

               String msLss = cpString.substring(0, dash).trim();
               String slLss = cpString.substring(dash + 1).trim();
               // getNILSSID throws on malformed text rather than returning null. A bad LSS on
               // either side therefore reaches the catch below and returns INVALID_CONTROL_PATH
               // with an empty message. A non-String element does the same through
               // ClassCastException.
               NILSSID masterLssReturned = getNILSSID(msLss);
               if (masterLssReturned == null)
                  return createReturnValue(INVALID_LSS, "Could not retrieve LSSID for Master.", null);

               NILSSID slaveLssReturned = getNILSSID(slLss);
               if (slaveLssReturned == null)
                  return createReturnValue(INVALID_LSS, "Could not retrieve LSSID for Slave.", null);
               endpoints[i] = new NIResourceIDPair(masterLssReturned, slaveLssReturned);
            }
         }
         catch (Exception e) {
            TransactionThread.log.exception(e);
            return createReturnValue(INVALID_CONTROL_PATH, "", null);
         }
      }

      if (operation == null)
         return createReturnValue(CS_INVALID_OPERATION, " (argument is null)", null);

      // connect to services server
      NIConnection connection = NIConnectionManager.getInstance().getConnection(context.config.apiIpAddress);
      if (connection == null)
         return createNULLErrorValue(1, null, connection);
      else if (!connection.checkNiConnection()) {
         return createConnectionFailValue(null, connection);
      }
      // The async PPRC service is obtained under byte code 0 and cast to NIAsyncPPRCService. A
      // null service returns null-error code 2.
      NIAsyncPPRCService ni = (NIAsyncPPRCService) connection.getNIService((byte) 0);
      if (ni == null) {
         return createNULLErrorValue(2, "Cannot retrieve AsyncPPRCervice", connection);
      }

      // now call NIAsyncPPRCService based upon operation
      NIAsyncPPRCResult rc = null;
      // i lives outside the loop, and fail collects failures across all control paths. The method
      // reports 4 once at the end instead of stopping at the first failing path.
      int i = 0;
      long callTime = 0l;
      boolean fail = false;

      try {
         callTime = System.currentTimeMillis();

         int type = operation.intValue();
         // When master is set, the loop walks the parsed endpoints. An empty control path vector
         // gives a zero-length array, so no NI call is made, Result becomes an empty string array,
         // and the method returns 0.
         Object array[] = master ? (Object[]) endpoints : (Object[]) subordinateLssIds;
         // Collects one string per loop step: "0" for success, or "0x" followed by an error value
         // text. The strings are later placed into the Result output in the same order as the
         // control paths.
         Vector v = new Vector(array.length);
         NIResourceIDPair tmp[] = null;

         // Start, pause and resume are issued once per control path, each with a one-element pair
         // array. Three paths therefore lead to three NI calls and three Result entries.
         for (i = 0; i < array.length; i++) {
            // Measured per step so that the log shows how long each path's call took, apart from
            // the total since callTime.
            long thisTime = System.currentTimeMillis();
            try {
               if (master) {
                  // Wraps only the current pair. Start, pause and resume act on one path at a
                  // time, while terminate and force terminate below take the whole endpoints
                  // array.
                  tmp = new NIResourceIDPair[] { endpoints[i] };
                  // Logs the NI-style call text built by getNIManageAsyncPPRCParameters before the
                  // call, so a call that then throws still leaves a record of its parameters.
                  TransactionThread.log.debug(this.getNIManageAsyncPPRCParameters(sessionId, consistencyGroupInterval, maxXDCCoordinationTime, maxConsistencyGroupDrain, masterLss, endpoints[i], options[0], type, null, master));
               } else {
                  lss = subordinateLssIds[i];
                  type += 2; // shift to the subordinate variant of the operation
                  TransactionThread.log.debug(this.getNIManageAsyncPPRCParameters(sessionId, null, null, null, masterLss, null, options[0], type, lss, master));
               }
               // The switch is on the operation code. Its cases line up with the indexes of the
               // operations array used in the error and timing text.
               switch (type) {
                  case 0 : // start
                     Utils.showNIMethodParams("NIAsyncPPRCService", "startAsyncPPRC", new Object[] { sessionId, consistencyGroupInterval, maxXDCCoordinationTime, maxConsistencyGroupDrain, masterLss, tmp, options });
                     // Calling intValue on the three timing parameters means a null interval,
                     // coordination time or drain value throws inside the per-path try. That path
                     // is then recorded as failed, and the loop moves on to the next path.
                     rc = ni.startAsyncPPRC(sessionId, consistencyGroupInterval.intValue(), maxXDCCoordinationTime.intValue(), maxConsistencyGroupDrain.intValue(), masterLss, tmp, options);
                     Utils.logNIResultValue("NIAsyncPPRCService", "startAsyncPPRC", rc);
                     break;
                  case 1 : // pause
                     Utils.showNIMethodParams("NIAsyncPPRCService", "pauseAsyncPPRC", new Object[] { sessionId, masterLss, tmp, options });
                     // Pause takes only the session, the master LSS, the single pair and the
                     // options. The timing parameters are not passed for this operation.
                     rc = ni.pauseAsyncPPRC(sessionId, masterLss, tmp, options);
                     Utils.logNIResultValue("NIAsyncPPRCService", "pauseAsyncPPRC", rc);
                     break;
                  case 2 : // resume
                     Utils.showNIMethodParams("NIAsyncPPRCService", "resumeAsyncPPRC", new Object[] { sessionId, consistencyGroupInterval, maxXDCCoordinationTime, maxConsistencyGroupDrain, masterLss, tmp, options });
                     rc = ni.resumeAsyncPPRC(sessionId, consistencyGroupInterval.intValue(), maxXDCCoordinationTime.intValue(), maxConsistencyGroupDrain.intValue(), masterLss, tmp, options);
                     Utils.logNIResultValue("NIAsyncPPRCService", "resumeAsyncPPRC", rc);
                     break;
                  case 3 : // terminate
                     // Terminate acts on all control paths in one call on the first step. Later
                     // steps skip the call, so rc still holds the first result and each later step
                     // adds that same outcome to the Result array. For example, with three paths
                     // and a successful terminate, Result is ["0","0","0"].
                     if (i > 0) break; // issued once for all control paths
                     Utils.showNIMethodParams("NIAsyncPPRCService", "terminateAsyncPPRC", new Object[] { sessionId, masterLss, endpoints, options });
                     rc = ni.terminateAsyncPPRC(sessionId, masterLss, endpoints, options);
                     Utils.logNIResultValue("NIAsyncPPRCService", "terminateAsyncPPRC", rc);
                     break;
                  case 4 : // forceTerminate
                     // As with terminate, force terminate is issued once with the full endpoints
                     // array, and its outcome is repeated for each later path.
                     if (i > 0) break; // issued once for all control paths
                     Utils.showNIMethodParams("NIAsyncPPRCService", "forceTerminateAsyncPPRC", new Object[] { sessionId, masterLss, endpoints, options });
                     rc = ni.forceTerminateAsyncPPRC(sessionId, masterLss, endpoints, options);
                     Utils.logNIResultValue("NIAsyncPPRCService", "forceTerminateAsyncPPRC", rc);
                     break;
                  case 5 : // terminateSub
                  case 6 : // forceTerminateSub
                  default :
                     // Any code outside 0..4 ends the whole method with CS_INVALID_OPERATION. The
                     // strings already collected are discarded and no Result property is added.
                     return createReturnValue(CS_INVALID_OPERATION, "Operations for subordinate not supported", connection);
               }
            } catch (Exception ise) {
               // A thrown call counts against this path only. The error value's UnsignedInt32
               // payload is appended after "0x" together with the operation name, fail is set, and
               // continue skips the rc check, which would otherwise look at a stale or null
               // result.
               TransactionThread.log.exception(ise);
               v.add(
                  "0x"
                     + (UnsignedInt32) (
                        createInternalExceptionValue(
                           ise,
                           "Exception in executing ManageAsyncPPRC - failed for "
                              + operations[type]
                              + " "
                              + ise.getMessage(),
                           null))
                           .getValue()
                     + "");
               fail = true;
               continue;
            }
            // Logged only for steps that did not throw, because the catch above continues past
            // this line.
            TransactionThread.log.getTime("NI call for step " + i + " " + operations[type], thisTime, System.currentTimeMillis());
            // check response
            if (rc != null) {
               if (!rc.isSuccessful()) {
                  v.add(
                     "0x"
                        + createNIReturnValue(rc.getCode(),
                           "Internal Services returned "
                              + rc.getCode(),
                           null)
                     + "");
                  fail = true;
               } else {
                  v.add("0");
               }
            } else {
               v.add(
                  "0x"
                     + createNULLErrorValue(7,
                        "Internal services returned null for "
                           + operations[type], null)
                     + "");
               fail = true;
            }
         }

         // type still holds the operation code of the last step, which is the code of the request,
         // so the total-time entry names the operation.
         TransactionThread.log.getTime("Total time for NI call " + operations[type], callTime, System.currentTimeMillis());

         // context.out is created when absent, so the Result property is added next to any outputs
         // the caller already placed there.
         if (context.out == null)
            context.out = new Vector();
         // Returned as a string array in path order. For example, if the first of two paths
         // succeeds and the second fails, Result is ["0", "0x…"] and the return value is 4.
         context.out.add(new CIMProperty("Result", new CIMValue(v, DT_STRING_ARRAY)));

         TransactionThread.log.getTime("Total time for ManageAsyncPPRC", startTime, System.currentTimeMillis());
         // Any failing path makes the whole call return 4, while Result still shows which paths
         // succeeded. Return 0 is reached only when every step added "0".
         if (fail) {
            TransactionThread.log.debugExit("Failed to execute ManageAsyncPPRC " + getManageAsyncPPRCParameters(sessionNumber, sessionType, masterEss, controlPath, operation, consistencyGroupInterval, maxXDCCoordinationTime, maxConsistencyGroupDrain, subordinateLss), new Long(4L));
            return createReturnValue(4L, connection);
         }
      }
      catch (Exception e) {
         // Catches exceptions raised outside the per-path try, such as from building the Result
         // property, and reports 4 with the full parameter summary.
         TransactionThread.log.exception(e);
         TransactionThread.log.debugError("Exception while executing ManageAsyncPPRC " + getManageAsyncPPRCParameters(sessionNumber, sessionType, masterEss, controlPath, operation, consistencyGroupInterval, maxXDCCoordinationTime, maxConsistencyGroupDrain, subordinateLss), new Long(4L));
         return createReturnValue(4L, connection);
      }

      // Success path: no step set fail.
      TransactionThread.log.debugExit("Successfully executed ManageAsyncPPRC", "");
      TransactionThread.log.getTime("Total time for ManageAsyncPPRC", startTime, System.currentTimeMillis());
      return createReturnValue(0L, connection);
   }

   /**
    * @param context com.ibm.provider.common.ProviderContext
    * @param sessionNumber com.ibm.cim.UnsignedInt16
    * @param sessionType java.lang.String
    * @param scope java.lang.String
    * @param options java.util.Vector
    * 
    * @return com.ibm.cim.CIMValue
    * 
    * @throws com.ibm.cim.CIMException
    */
   public CIMValue QueryXDCIncrementStatus(
      ProviderContext context,
      UnsignedInt16 sessionNumber,
      String sessionType,
      String scope,
      java.util.Vector options)
      throws CIMException {

      // check if the version is supported
      if (!context.config.checkVersionSupport("2.4")) {
         // Unsupported versions return 1 before the parameters are read.
         return createReturnValue(1L, "");
      }

      TransactionThread.log.debugEntry("Input Parameter SessionNumber SessionType Scope", sessionNumber, sessionType, scope);

      // get the session id now
      NISessionID sessionId = null;
      // Exactly one of lss and ess ends up set when parsing succeeds. A scope that parses as an
      // LSS never has its ESS form tried.
      NILSSID lss = null;
      NIESSID ess = null;

      try {
         // Same session parsing rules as the manage methods. Failures here return empty messages,
         // except that the session range check echoes the number.
         int type = Integer.parseInt(sessionType.substring(sessionType.indexOf("x") + 1), 16);
         int session = sessionNumber.intValue();
         if (session < 1 || session > 255) {
            return createReturnValue(INVALID_SESSION_NUMBER, session + "", null);
         }
         sessionId = new NISessionID(type, session);

      }
      catch (NumberFormatException e1) {
         TransactionThread.log.exception(e1);
         return createReturnValue(INVALID_SESSION_TYPE, "", null);
      }
      catch (Exception e2) {
         TransactionThread.log.exception(e2);
         return createReturnValue(INVALID_SESSION_NUMBER_OR_TYPE, "", null);
      }

      try {
         // The scope is first read as "ess:lss[:ssid]". Because getNILSSID returns non-null or
         // throws, lss is null after this block only when the catch ran. The catch then tries the
         // scope as a bare "sequence.type" ESS, and INVALID_LSS with that exception's message is
         // returned only when both forms fail.
         lss = getNILSSID(scope);
      }
      catch (Exception lssException) {
         if (lss == null && ess == null) {
            try {
               ess = getNIESSID(scope);
            }
            catch (Exception essException) {
               return createReturnValue(INVALID_LSS, "Could not create ESSID/LSSID for Scope exception: " + essException.getMessage(), null);
            }
         }
      }

      // option 0 selects the whole box instead of a single LSS
      boolean checkLss = true;
      // Option 0 is taken out of the caller's vector by equals matching, and its presence switches
      // the query from LSS scope to box scope. For example, [0,1,0,3] becomes [1,3] with checkLss
      // false. Since the vector is changed in place, the caller sees the reduced list afterwards.
      if (options != null && options.size() > 0) {
         while (options.contains(new UnsignedInt16(0))) {
            options.remove(new UnsignedInt16(0));
            checkLss = false;
         }
      }

      NIXDCQueryIncr[] newOptions;

      // Slot 0 is kept for the scope option, and each remaining option takes one more slot. For
      // example, [1,3] after removing 0 gives a length of 3: [Box, CG, OOSBitmap].
      if (options != null && options.size() != 0)
         newOptions = new NIXDCQueryIncr[options.size() + 1];
      else
         newOptions = new NIXDCQueryIncr[1];

      if (checkLss)
         newOptions[0] = NIXDCQueryIncrLss.Option;
      else
         newOptions[0] = NIXDCQueryIncrBox.Option;

      if (options != null && options.size() > 0) {

         UnsignedInt16 option;
         // indx is incremented before each store, so the first mapped option lands in slot 1 and
         // slot 0 keeps the scope option chosen above.
         int indx = 0;

         for (int i = 0; i < options.size(); i++) {
            option = (UnsignedInt16) options.elementAt(i);
            int intOpt = option.intValue();

            TransactionThread.log.debugMessage("***** option = " + intOpt, null);

            // Maps 1 to the consistency group query, 2 to the FLC background query and 3 to the
            // OOS bitmap query. Duplicates are kept, so [1,1] yields two CG entries. Any other
            // value returns CS_INVALID_OPTION with that value, before a connection is fetched.
            switch (intOpt) {
               case 1 :
                  indx++;
                  newOptions[indx] = NIXDCQueryIncrCG.Option;
                  break;
               case 2 :
                  indx++;
                  newOptions[indx] = NIXDCQueryIncrFLCBackground.Option;
                  break;
               case 3 :
                  indx++;
                  newOptions[indx] = NIXDCQueryIncrOOSBitmap.Option;
                  break;
               default :
                  return createReturnValue(CS_INVALID_OPTION, "" + intOpt, null);
            }

         }
      }

      NIXDCIncrementStatus nirc = null;

      // check connection
      NIConnection connection = NIConnectionManager.getInstance().getConnection(context.config.apiIpAddress);
      // The connection checks match the other methods: null-error code 1 for a missing connection
      // and the connection-fail value for an unusable one.
      if (connection == null)
         return createNULLErrorValue(1, null, connection);
      else if (!connection.checkNiConnection()) {
         return createConnectionFailValue(null, connection);
      }
      // The async PPRC service code 0 is used here as in ManageAsyncPPRC.
      NIAsyncPPRCService ni = (NIAsyncPPRCService) connection.getNIService((byte) 0);
      if (ni == null) {
         return createNULLErrorValue(2, "Cannot retrieve AsyncPPRCervice", connection);
      }

      // When lss is null, the ESS parse has succeeded, so ess is non-null in the else branch and
      // the log line can call toString on it.
      if (lss != null) {
         TransactionThread.log.debugMessage("***Session Number=" + sessionId.getSessionNumber()
            + " Type=" + Integer.toHexString(sessionId.getSessionType()), null);
         TransactionThread.log.debugMessage("***NILSS Number="
            + lss.getLSSNumber()
            + " SSID="
            + lss.getSSID()
            + " ESS=\n"
            + lss.getESS().toString(), null);
      } else {
         TransactionThread.log.debugMessage("***Session Number=" + sessionId.getSessionNumber()
            + " Type=" + Integer.toHexString(sessionId.getSessionType()), null);
         TransactionThread.log.debugMessage("***NIESS=" + ess.toString(), null);
      }
      TransactionThread.log.debugMessage("***Options size=" + newOptions.length, null);
      for (int i = 0; i < newOptions.length; i++) {
         TransactionThread.log.debugMessage("***Options[" + i + "=" + newOptions[i].toString(), null);
      }

      try {
         TransactionThread.log.debugMessage("Calling NI method queryXDCIncrementStatus...", null);
         long callTime = System.currentTimeMillis();
         // Only an LSS scope reaches queryXDCIncrementStatus. A scope parsed only as an ESS
         // returns INVALID_LSS with the scope text, after the connection has been fetched.
         if (lss != null) {
            Utils.showNIMethodParams("NIAsyncPPRCService", "queryXDCIncrementStatus", new Object[] { sessionId, lss, newOptions });
            nirc = ni.queryXDCIncrementStatus(sessionId, lss, newOptions);
            Utils.logNIResultValue("NIAsyncPPRCService", "queryXDCIncrementStatus", nirc);
         } else {
            if (ess != null) {
               return createReturnValue(INVALID_LSS, scope, connection);
            } else {
               return createReturnValue(INVALID_LSS, scope, connection);
            }
         }
         // Logged only when the NI call completed without throwing. Exceptions go to the catch
         // below and skip this timing entry.
         TransactionThread.log.getTime("QueryXDCIncrementStatus: call queryXDCIncrementStatus duration - ", callTime, System.currentTimeMillis());
      }

      catch (Exception ise) {
         return createInternalExceptionValue(ise, "Exception occured when calling queryXDCIncrementStatus.", connection);
      }

      if (nirc != null) {
         if (nirc.isSuccessful()) {
            // The raw bytes are logged as hex with Integer.toHexString. Each byte is sign-extended
            // to an int first, so 0x1a prints as "1a" but byte -1 prints as "ffffffff". The last
            // byte is followed by '.' instead of ','.
            byte[] rawData = nirc.getRawData();
            String res = "Result is:";
            int i = 0;
            for (; i < rawData.length - 1; i++)
               res = res + Integer.toHexString(rawData[i]) + ",";
            res += (Integer.toHexString(rawData[rawData.length - 1]) + '.');
            TransactionThread.log.debugMessage(res, null);
            // The byte array is placed in a Result property declared as SINT32_ARRAY. Unlike
            // ManageAsyncPPRC, context.out is not created here, so the caller must have set it
            // beforehand.
            CIMProperty pa = new CIMProperty("Result", new CIMValue(rawData, new CIMDataType(CIMDataType.SINT32_ARRAY)));
            context.out.addElement(pa);

            // Reads the array back through the property to log its length, which confirms that the
            // CIMValue holds the byte[] itself.
            TransactionThread.log.debugExit("Output Parameter Sizes" + ((byte[]) pa.getValue().getValue()).length, null);
            TransactionThread.log.debugExit("Successfully executed QueryXDCIncrementStatus", null);
            return createReturnValue(0L, connection);
         } else {
            // An unsuccessful NI result is mapped from its code. A null result falls through to
            // null-error code 3 below, with the session and scope summary.
            return createNIReturnValue(nirc.getCode(), "Internal Services error in QueryXDCIncrementStatus ", connection);
         }
      }
      return createNULLErrorValue(3, "Failed to execute QueryXDCIncrementStatus " + getQueryStatus(sessionNumber, sessionType, scope), connection);
   }

   /**
    * @param context com.ibm.provider.common.ProviderContext
    * @param sessionNumber com.ibm.cim.UnsignedInt16
    * @param sessionType java.lang.String
    * @param scope java.lang.String
    * @param options java.util.Vector
    * 
    * @return com.ibm.cim.CIMValue
    * 
    * @throws com.ibm.cim.CIMException
    */
   public CIMValue QueryXDCOutOfSyncStatus(
      ProviderContext context,
      UnsignedInt16 sessionNumber,
      String sessionType,
      String scope,
      java.util.Vector options)
      throws CIMException {

      // check if the version is supported
      if (!context.config.checkVersionSupport("2.4")) {
         // Unsupported versions return 1 before the parameters are read.
         return createReturnValue(1L, "");
      }

      TransactionThread.log.debugEntry("Input Parameter SessionNumber SessionType Scope ", sessionNumber, sessionType, scope);

      // get the session id now
      NISessionID sessionId = null;
      NILSSID lss = null;
      NIESSID ess = null;

      try {
         // The session is parsed as in the other query methods, but every failure here is returned
         // with a null message.
         int type = Integer.parseInt(sessionType.substring(sessionType.indexOf("x") + 1), 16);
         int session = sessionNumber.intValue();
         if (session < 1 || session > 255) {
            return createReturnValue(INVALID_SESSION_NUMBER, null, null);
         }
         sessionId = new NISessionID(type, session);

      }
      catch (NumberFormatException e1) {
         TransactionThread.log.exception(e1);
         return createReturnValue(INVALID_SESSION_TYPE, null, null);
      }
      catch (Exception e2) {
         TransactionThread.log.exception(e2);
         return createReturnValue(INVALID_SESSION_NUMBER_OR_TYPE, null, null);
      }

      try {
         // Same LSS-then-ESS fallback as in QueryXDCIncrementStatus. INVALID_LSS is returned here
         // only when the scope fits neither form.
         lss = getNILSSID(scope);
      }
      catch (Exception lssException) {
         if (lss == null && ess == null) {
            try {
               ess = getNIESSID(scope);
            }
            catch (Exception essException) {
               return createReturnValue(INVALID_LSS, "Could not create ESSID/LSSID for Scope exception: " + essException.getMessage(), null);
            }
         }
      }

      // option 0 selects the whole box instead of a single LSS
      boolean checkLss = true;
      // Option 0 is removed from the caller's vector, and its presence switches slot 0 from the
      // LSS-scope option to the box-scope option.
      if (options != null && options.size() > 0) {
         while (options.contains(new UnsignedInt16(0))) {
            options.remove(new UnsignedInt16(0));
            checkLss = false;
         }
      }

      NIXDCQueryOOS[] newOptions;
      int i;
      // The array is sized for the remaining options plus the scope slot, but see the switch below
      // for which options are accepted.
      if (options != null && options.size() != 0)
         newOptions = new NIXDCQueryOOS[options.size() + 1];
      else
         newOptions = new NIXDCQueryOOS[1];

      if (checkLss)
         newOptions[0] = NIXDCQueryOOSLss.Option;
      else
         newOptions[0] = NIXDCQueryOOSBox.Option;

      if (options != null && options.size() > 0) {
         UnsignedInt16 option;
         int indx = 1;

         for (i = 0; i < options.size(); i++) {
            option = (UnsignedInt16) options.elementAt(i);
            int intOpt = option.intValue();

            TransactionThread.log.debugMessage("***** option = " + intOpt, null);

            // The switch has only a default branch, so any option left after removing the 0
            // entries returns CS_INVALID_OPTION. The query therefore runs only with the one scope
            // option. For example, [0] gives [Box], and [0,2] returns CS_INVALID_OPTION "2".
            switch (intOpt) {
               default :
                  return createReturnValue(CS_INVALID_OPTION, "" + intOpt, null);
            }

         }
      }

      NIXDCOutOfSyncStatus nirc = null;

      // check connection
      NIConnection connection = NIConnectionManager.getInstance().getConnection(context.config.apiIpAddress);
      if (connection == null)
         return createNULLErrorValue(1, null, connection);
      else if (!connection.checkNiConnection()) {
         return createConnectionFailValue(null, connection);
      }
      NIAsyncPPRCService ni = (NIAsyncPPRCService) connection.getNIService((byte) 0);
      if (ni == null) {
         return createNULLErrorValue(2, "Cannot retrieve AsyncPPRCervice", connection);
      }

      // When lss is null, the ESS form has parsed, so ess is set in the else branch.
      if (lss != null) {
         TransactionThread.log.debugMessage("***Session Number=" + sessionId.getSessionNumber()
            + " Type=" + Integer.toHexString(sessionId.getSessionType()), null);
         TransactionThread.log.debugMessage("***NILSS Number="
            + lss.getLSSNumber()
            + " SSID="
            + lss.getSSID()
            + " ESS=\n"
            + lss.getESS().toString(), null);
      } else {
         TransactionThread.log.debugMessage("***Session Number=" + sessionId.getSessionNumber()
            + " Type=" + Integer.toHexString(sessionId.getSessionType()), null);
         TransactionThread.log.debugMessage("***NIESS=" + ess.toString(), null);
      }
      TransactionThread.log.debugMessage("***Options size=" + newOptions.length, null);
      for (i = 0; i < newOptions.length; i++) {
         TransactionThread.log.debugMessage("***Options[" + i + "=" + newOptions[i].toString(), null);
      }

      try {
         TransactionThread.log.debugMessage("Calling Internal Services method queryXDCOutOfSync...", null);
         long callTime = System.currentTimeMillis();
         // Only an LSS scope is queried. An ESS-only scope returns INVALID_LSS with the scope text
         // after the connection has been fetched.
         if (lss != null) {
            Utils.showNIMethodParams("NIAsyncPPRCService", "queryXDCOutOfSync", new Object[] { sessionId, lss, newOptions });
            nirc = ni.queryXDCOutOfSync(sessionId, lss, newOptions);
            Utils.logNIResultValue("NIAsyncPPRCService", "queryXDCOutOfSync", nirc);
         } else {
            if (ess != null) {
               return createReturnValue(INVALID_LSS, scope, connection);
            } else {
               return createReturnValue(INVALID_LSS, scope, connection);
            }
         }
         TransactionThread.log.getTime("QueryXDCOutOfSyncStatus: call queryXDCOutOfSync duration - ", callTime, System.currentTimeMillis());
      }

      catch (Exception ise) {
         return createInternalExceptionValue(ise, "Exception occured when calling queryXDCOutOfSync.", connection);
      }
      if (nirc != null) {
         if (nirc.isSuccessful()) {
            // Logs each byte as sign-extended hex in the same way as the increment query, then
            // returns the bytes as a SINT32_ARRAY Result. context.out must already exist.
            byte[] rawData = nirc.getRawData();
            String res = "Result is:";
            short i0 = 0;
            for (; i0 < rawData.length - 1; i0++)
               res = res + Integer.toHexString(rawData[i0]) + ",";
            res += (Integer.toHexString(rawData[rawData.length - 1]) + '.');
            TransactionThread.log.debugMessage(res, null);
            CIMProperty pa = new CIMProperty("Result", new CIMValue(rawData, new CIMDataType(CIMDataType.SINT32_ARRAY)));
            context.out.addElement(pa);

            TransactionThread.log.debugExit("Output Parameter Sizes" + ((byte[]) pa.getValue().getValue()).length, null);
            TransactionThread.log.debugExit("Successfully executed QueryXDCOutOfSyncQuery", null);
            return createReturnValue(0L, connection);
         } else {
            // Unsuccessful NI codes go through createNIReturnValue, and a null result returns
            // null-error code 3 with the parameter summary.
            return createNIReturnValue(nirc.getCode(), "Internal Services error in QueryXDCOutOfSyncStatus ", connection);
         }
      } else {
         return createNULLErrorValue(3, "Failed to execute QueryXDCOutOfSyncStatus " + this.getQueryStatus(sessionNumber, sessionType, scope), connection);
      }
   }

   /**
    * @param context com.ibm.provider.common.ProviderContext
    * @param sessionNumber com.ibm.cim.UnsignedInt16
    * @param sessionType java.lang.String
    * @param scope java.lang.String
    * 
    * @return com.ibm.cim.CIMValue
    * 
    * @throws com.ibm.cim.CIMException
    */
   public CIMValue QueryXDCSessionsAndDevices(
      ProviderContext context,
      UnsignedInt16 sessionNumber,
      String sessionType,
      String scope)
      throws CIMException {

      // check if the version is supported
      if (!context.config.checkVersionSupport("2.4")) {
         // Unsupported versions return 1 before the parameters are read.
         return createReturnValue(1L, "");
      }

      TransactionThread.log.debugEntry("Input Parameter SessionNumber SessionType Scope ", sessionNumber, sessionType, scope);

      // get the session id now
      NISessionID sessionID = null;
      NILSSID lss = null;
      NIESSID ess = null;

      try {
         // The session number and type are validated and logged, but the NI call below takes only
         // the LSS and the option list. A bad session still stops the request.
         int type = Integer.parseInt(sessionType.substring(sessionType.indexOf("x") + 1), 16);
         int session = sessionNumber.intValue();
         if (session < 1 || session > 255) {
            return createReturnValue(INVALID_SESSION_NUMBER, session + "", null);
         }
         sessionID = new NISessionID(type, session);

      }
      catch (NumberFormatException e1) {
         TransactionThread.log.exception(e1);
         return createReturnValue(INVALID_SESSION_TYPE, "", null);
      }
      catch (Exception e2) {
         TransactionThread.log.exception(e2);
         return createReturnValue(INVALID_SESSION_NUMBER_OR_TYPE, "", null);
      }

      try {
         // Same LSS-then-ESS scope fallback. When both forms fail, the message is only the ESS
         // exception text.
         lss = getNILSSID(scope);
      }
      catch (Exception lssException) {
         if (lss == null && ess == null) {
            try {
               ess = getNIESSID(scope);
            }
            catch (Exception essException) {
               return createReturnValue(INVALID_LSS, essException.getMessage(), null);
            }
         }
      }

      NIXDCQuerySession[] newOptions;

      // No query options are offered for this call, so an empty option array is passed.
      newOptions = new NIXDCQuerySession[0];
      // check connection
      NIConnection connection = NIConnectionManager.getInstance().getConnection(context.config.apiIpAddress);
      if (connection == null)
         return createNULLErrorValue(1, null, connection);
      else if (!connection.checkNiConnection()) {
         return createConnectionFailValue(null, connection);
      }
      NIAsyncPPRCService ni = (NIAsyncPPRCService) connection.getNIService((byte) 0);
      if (ni == null) {
         return createNULLErrorValue(2, "Cannot retrieve AsyncPPRCervice", connection);
      }

      NIXDCSessionStatus nirc = null;
      // When lss is null, the ESS form has parsed, so ess is non-null in the else branch.
      if (lss != null) {
         TransactionThread.log.debugMessage("***Session Number=" + sessionID.getSessionNumber()
            + " Type=" + Integer.toHexString(sessionID.getSessionType()), null);
         TransactionThread.log.debugMessage("***NILSS Number="
            + lss.getLSSNumber()
            + " SSID="
            + lss.getSSID()
            + " ESS=\n"
            + lss.getESS().toString(), null);
      } else {
         TransactionThread.log.debugMessage("***Session Number=" + sessionID.getSessionNumber()
            + " Type=" + Integer.toHexString(sessionID.getSessionType()), null);
         TransactionThread.log.debugMessage("***NIESS=" + ess.toString(), null);
      }
      try {
         TransactionThread.log.debugMessage("Calling Internal Services method queryXDCSession...", null);
         long callTime = System.currentTimeMillis();
         // Only the LSS form is queried. An ESS-only scope returns INVALID_LSS with the scope
         // text.
         if (lss != null) {
            Utils.showNIMethodParams("NIAsyncPPRCService", "queryXDCSession", new Object[] { lss, newOptions });
            nirc = ni.queryXDCSession(lss, newOptions);
            Utils.logNIResultValue("NIAsyncPPRCService", "queryXDCSession", nirc);
         } else {
            if (ess != null) {
               return createReturnValue(INVALID_LSS, scope, connection);
            } else {
               return createReturnValue(INVALID_LSS, scope, connection);
            }
         }
         TransactionThread.log.getTime("QueryXDCSessionsAndDevices: call queryXDCSession duration - ", callTime, System.currentTimeMillis());
      }

      catch (Exception ise) {
         return createInternalExceptionValue(ise, "Exception occured when calling queryXDCSession.", connection);
      }
      if (nirc != null) {
         if (nirc.isSuccessful()) {
            // The raw result bytes are logged as sign-extended hex and returned as a SINT32_ARRAY
            // Result property on the existing context.out.
            byte[] rawData = nirc.getRawData();
            String res = "Result is:";
            short i = 0;
            for (; i < rawData.length - 1; i++)
               res = res + Integer.toHexString(rawData[i]) + ",";
            res += (Integer.toHexString(rawData[rawData.length - 1]) + '.');
            TransactionThread.log.debugMessage(res, null);
            CIMProperty pa = new CIMProperty("Result", new CIMValue(rawData, new CIMDataType(CIMDataType.SINT32_ARRAY)));
            context.out.addElement(pa);

            TransactionThread.log.debugExit("Output Parameter Sizes" + ((byte[]) pa.getValue().getValue()).length, null);
            TransactionThread.log.debugExit("Successfully executed QuerySessionsAndDevicesQuery", null);
            return createReturnValue(0L, connection);
         } else {
            // Unsuccessful NI results are mapped from their code. A null result gives null-error
            // code 3 with the session and scope summary.
            return createNIReturnValue(nirc.getCode(),
               "Internal Services error in QuerySessionsAndDevicesQuery",
               connection);
         }
      }
      return createNULLErrorValue(3,
         "Failed to execute QuerySessionsAndDevicesQuery "
            + getQueryStatus(sessionNumber, sessionType, scope),
            connection);
   }

   /**
    * @param context com.ibm.provider.common.ProviderContext
    * @param scope java.lang.String
    * 
    * @return com.ibm.cim.CIMValue
    * 
    * @throws com.ibm.cim.CIMException
    */
   public CIMValue QueryAsyncPPRCStatus(ProviderContext context, String scope) throws CIMException {

      // check if the version is supported
      if (!context.config.checkVersionSupport("2.4")) {
         // Unsupported versions return 1 before the scope is read.
         return createReturnValue(1L, "");
      }

      // No session applies to this query. The scope alone goes through the same LSS-then-ESS
      // parsing as in the other queries.
      NILSSID lss = null;
      NIESSID ess = null;
      try {
         lss = getNILSSID(scope);
      }
      catch (Exception lssException) {
         if (lss == null && ess == null) {
            try {
               ess = getNIESSID(scope);
            }
            catch (Exception essException) {
               return createReturnValue(INVALID_LSS, essException.getMessage(), null);
            }
         }
      }

      // The connection and service checks match the other async PPRC methods: codes 1 and 2 and
      // the connection-fail value.
      NIConnection connection = NIConnectionManager.getInstance().getConnection(context.config.apiIpAddress);
      if (connection == null)
         return createNULLErrorValue(1, null, connection);
      else if (!connection.checkNiConnection()) {
         return createConnectionFailValue(null, connection);
      }
      NIAsyncPPRCService ni = (NIAsyncPPRCService) connection.getNIService((byte) 0);
      if (ni == null) {
         return createNULLErrorValue(2, "Cannot retrieve AsyncPPRCervice", connection);
      }

      NIAsyncPPRCStatus nirc = null;
      // When lss is null, the ESS form has parsed, so the else branch can log ess.
      if (lss != null) {
         TransactionThread.log.debugMessage("***NILSS Number="
            + lss.getLSSNumber()
            + " SSID="
            + lss.getSSID()
            + " ESS=\n"
            + lss.getESS().toString(), null);
      } else {
         TransactionThread.log.debugMessage("***ESS=" + ess.toString(), null);
      }
      try {
         TransactionThread.log.debugMessage("Calling Internal Services method queryAsyncPPRC...", null);
         long callTime = System.currentTimeMillis();
         if (lss != null) {
            // queryAsyncPPRC takes only the LSS, so the lone LSS is handed to the parameter logger
            // in place of an argument array.
            Utils.showNIMethodParams("NIAsyncPPRCService", "queryAsyncPPRC", lss);
            nirc = ni.queryAsyncPPRC(lss);
            Utils.logNIResultValue("NIAsyncPPRCService", "queryAsyncPPRC", nirc);
         } else {
            if (ess != null) {
               return createReturnValue(INVALID_LSS, scope, connection);
            } else {
               return createReturnValue(INVALID_LSS, scope, connection);
            }
         }
         TransactionThread.log.getTime("QueryAsyncPPRCStatus: call queryAsyncPPRC duration - ", callTime, System.currentTimeMillis());
      }
      catch (Exception ise2) {
         return createInternalExceptionValue(ise2, "Exception occured when calling queryAsyncPPRC.", connection);
      }

      if (nirc != null) {
         if (nirc.isSuccessful()) {
            // The bytes are logged as sign-extended hex, one entry per byte, and returned
            // unchanged as a SINT32_ARRAY Result added to context.out.
            byte[] rawData = nirc.getRawData();
            String res = "Result is:";
            short i = 0;
            for (; i < rawData.length - 1; i++)
               res = res + Integer.toHexString(rawData[i]) + ",";
            res += (Integer.toHexString(rawData[rawData.length - 1]) + '.');
            TransactionThread.log.debugMessage(res, null);
            CIMProperty pa = new CIMProperty("Result", new CIMValue(rawData, new CIMDataType(CIMDataType.SINT32_ARRAY)));
            context.out.addElement(pa);
            TransactionThread.log.debugExit("Output Parameter Sizes " + ((byte[]) pa.getValue().getValue()).length, null);
            TransactionThread.log.debugExit("Successfully executed QueryAsyncPPRCStatus", null);
            return createReturnValue(0L, connection);
         } else {
            return createNIReturnValue(nirc.getCode(),
               "Internal Services error in QueryAsyncPPRCStatus ",
               connection);
         }
      }
      // A null NI result is reported with null-error code 3 and a summary that names only the
      // scope.
      return createNULLErrorValue(3,
         "Failed to execute QueryAsyncPPRCStatus "
            + getQueryStatus(scope), connection);
   }

   /**
    * Returns true at once when the NI service reports a live connection. Otherwise it reconnects
    * with retries and, on success, turns event handling back on for the provider's handler
    * registered under id.
    */
   private boolean checkNiConnection(GenericProvider provider, String id, NIServices ni) {
      // check to see if connected or not if not reconnect
      if (ni.checkConnection()) {
         return true;
      } else {
         try {
            int i = 0;
            while (true) {
               // A connect return code of 0 means success, and any other value counts as a failed
               // attempt. The loop makes up to maxRetry+1 attempts. For example, with maxRetry 2,
               // three failed connects with two sleeps in between return false.
               int rc = ni.connect();
               if (rc == 0) {
                  TransactionThread.log.debugMessage("Connection established to Internal Server", id);
                  ((EssProvider) provider).getEventHandler(id).handleEvents(true);

                  return true;
               }
               i++;
               if (i > TransactionThread.globalParms.maxRetry) {
                  return false;
               }
               // The pause between attempts comes from globalParms.retryInterval. An interrupt
               // during the sleep lands in the general catch below and returns false.
               Thread.sleep(TransactionThread.globalParms.retryInterval);
            }
         } catch (NIUnavailableServerException nue) {
            // The two NI exception types also send a process indication through EssCLICmdHandler,
            // so the failure is reported beyond the log. Other exceptions are only logged.
            TransactionThread.log.debug("Error connecting to Internal Services at " + id, nue);
            EssCLICmdHandler.sendProcessIndication(provider, ("Error connecting to Internal Services at " + id));
            return false;
         } catch (NIServerException ne) {
            TransactionThread.log.debug("Server exception for Internal Services at " + id, ne);
            EssCLICmdHandler.sendProcessIndication(provider, ("Server exception for Internal Services at " + id));
            return false;
         } catch (Exception e) {
            TransactionThread.log.exception(e);
         }
         return false;
      }

   }

   /**
    * Parses an LSS in the form ess:lss[:ssid], with lss and ssid in hex.
    */
   private NILSSID getNILSSID(String lss) throws CIMException {
      // -1 marks a missing LSS number or SSID. A missing LSS causes an error, while the SSID may
      // stay -1 and is passed to NILSSID as it is.
      int lssNumber = -1;
      int ssid = -1;
      NIESSID essid = null;
      // StringTokenizer skips empty tokens, so consecutive colons collapse. "AB.CD::1f" yields the
      // tokens "AB.CD" and "1f", and 1f is read as the LSS number 31, with no SSID.
      StringTokenizer st = new StringTokenizer(lss, DELIMITATOR);
      try {

         if (st.hasMoreElements()) {
            // The first token must be a "sequence.type" ESS. Its parse error is rethrown below as
            // a CIMException with the whole input in the message.
            essid = getNIESSID(st.nextToken());
         }
         if (essid == null)
            throw new CIMException("Error in getting NIESSID = null ");

         // The LSS number is hex. For example, "AB.CD:0a" gives 10, and "AB.CD:0a:1f" also sets
         // the SSID to 31. Tokens after the third are ignored.
         if (st.hasMoreElements())
            lssNumber = Integer.parseInt(st.nextToken(), 16);

         if (st.hasMoreElements()) {
            String s = st.nextToken();
            if (!s.equals(""))
               ssid = Integer.parseInt(s, 16);
         }
         // An input with only the ESS part, such as "AB.CD", leaves lssNumber at -1 and is
         // refused.
         if (lssNumber < 0)
            throw new Exception("Wrong format of lss parameter");
      }
      catch (Exception e) {
         // Every failure inside the try, including the CIMExceptions thrown there, is wrapped into
         // one CIMException that carries the input and the original message. Callers therefore see
         // a single exception type.
         throw new CIMException("Error in parsing lss parameter: " + lss
            + " exception[" + e.getMessage() + "]");
      }
      return new NILSSID(essid, lssNumber, ssid);
   }

   /**
    * Despite the parameter name, the input is an ESS string "x.y" that is split at its first '.'.
    * For example, "AB.CD.EF" gives "AB" and "CD.EF". The dot must exist and must not be the last
    * character, so "AB." and "AB" are refused, while ".AB" passes with an empty first part. The
    * two parts go into the first and third constructor arguments, with "Unknown" and 0L filling
    * the others.
    */
   public static NIESSID getNIESSID(String sessionId) throws Exception {
      NIESSID essid = null;
      int beginInd = -1;

      if ((beginInd = sessionId.indexOf(".")) != -1 && sessionId.indexOf(".") != sessionId.length() - 1)
         essid = new NIESSID(sessionId.substring(0, beginInd),
            "Unknown",
            sessionId.substring(beginInd + 1),
            0L);
      else
         throw new CIMException("Error in getting NIESSID invalid format");
      return essid;
   }

   private String getManageSessionParameters(
      UnsignedInt16 sessionNumber,
      String sessionType,
      String lss,
      UnsignedInt16 operation) {
      // Builds the parameter summary appended to ManageSession failure messages. Null inputs
      // appear as "null" through StringBuffer.append.
      StringBuffer sb = new StringBuffer(" Parameters : ");
      sb.append("sessionNumber=").append(sessionNumber);
      sb.append(" sessionType=").append(sessionType);
      sb.append(" lss=").append(lss);
      sb.append(" operation=").append(operation);
      return sb.toString();
   }

   private String getManageSessionVolumeParameters(
      UnsignedInt16 sessionNumber,
      String sessionType,
      String lss,
      Vector volume,
      UnsignedInt16 operation) {
      // Builds the ManageSessionVolume failure summary. The volume vector is shown through its own
      // toString, so the original hex strings appear as entered.
      StringBuffer sb = new StringBuffer(" Parameters : ");
      sb.append("sessionNumber=").append(sessionNumber);
      sb.append(" sessionType=").append(sessionType);
      sb.append(" lss=").append(lss);
      sb.append(" volume=").append(volume);
      sb.append(" operation=").append(operation);
      return sb.toString();
   }

   private String getManageAsyncPPRCParameters(
      UnsignedInt16 sessionNumber,
      String sessionType,
      String masterEss,
      java.util.Vector controlPath,
      UnsignedInt16 operation,
      UnsignedInt16 consistencyGroupInterval,
      UnsignedInt16 maxXDCCoordinationTime,
      UnsignedInt16 maxConsistencyGroupDrain,
      java.util.Vector subordinateLss) {
      // Builds the summary used in ManageAsyncPPRC's failure and exception log entries. All nine
      // request parameters appear in their original form, not the parsed one.
      StringBuffer sb = new StringBuffer(" Parameters : ");
      sb.append("sessionNumber=").append(sessionNumber);
      sb.append(" sessionType=").append(sessionType);
      sb.append(" masterEss=").append(masterEss);
      sb.append(" controlPath=").append(controlPath);
      sb.append(" operation=").append(operation);
      sb.append(" consistencyGroupInterval=").append(consistencyGroupInterval);
      sb.append(" maxXDCCoordinationTime=").append(maxXDCCoordinationTime);
      sb.append(" maxConsistencyGroupDrain=").append(maxConsistencyGroupDrain);
      sb.append(" subordinateLSS=").append(subordinateLss);
      return sb.toString();
   }

   private String getQueryStatus(
      UnsignedInt16 sessionNumber,
      String sessionType,
      String ess) {
      // Builds the summary for the three session-scoped query methods. The scope text is printed
      // under the label "Ess" whether it named an LSS or an ESS.
      StringBuffer sb = new StringBuffer(" Parameters : ");
      sb.append("sessionNumber=").append(sessionNumber);
      sb.append(" sessionType=").append(sessionType);
      sb.append(" Ess=").append(ess);
      return sb.toString();
   }

   private String getQueryStatus(String ess) {
      // The summary for QueryAsyncPPRCStatus contains only the scope, since that query has no
      // session.
      StringBuffer sb = new StringBuffer(" Parameter : ");
      sb.append("Ess=").append(ess);
      return sb.toString();
   }

   private String getNIManageAsyncPPRCParameters(NISessionID session, UnsignedInt16 consistencyGroup, UnsignedInt16 max, UnsignedInt16 maxdrain, NILSSID masterLss, NIResourceIDPair pairs, NIOption options, int type, NILSSID slaveLss, boolean master) {
      // operations[type] supplies the method name. ManageAsyncPPRC reaches this only after
      // checking that the operation is at most 4, which keeps the index inside the table. The
      // session type is printed in hex, so session 5 with type 31 appears as "sessionID=5-0x1f".
      StringBuffer sb = new StringBuffer("Calling Internal method " + operations[type]);
      sb.append("(sessionID=").append(session.getSessionNumber()).append("-0x").append(Integer.toHexString(session.getSessionType())).append(",");
      // start and resume carry the consistency group timings
      if (type == 0 || type == 2) {
         sb.append("consistencyGroupInterval=").append(consistencyGroup).append(",");
         sb.append("maxXDCCoordinationTime=").append(max).append(",");
         sb.append("maxConsistencyGroupDrain=").append(maxdrain).append(",");
      }
      // The master form prints the master LSS and the source-target pair of the current path. Each
      // pair side is cast to NILSSID because the pairs built in ManageAsyncPPRC are made from two
      // NILSSIDs.
      if (master) {
         sb.append("NIMasterLSS=").append(toString(masterLss)).append(",");
         sb.append("NIResourceIDPair=").append(toString((NILSSID) pairs.getSource()));
         sb.append("-").append(toString((NILSSID) pairs.getTarget())).append(",");
      } else {
         sb.append("subordinateLSSID=").append(toString(slaveLss)).append(",");
         sb.append("masterESSID").append(masterLss.getESS()).append(",");
      }
      // The option array element is appended through its own toString, and the closing parenthesis
      // completes the call-style text logged before each NI call.
      sb.append("options=").append(options);
      sb.append(")");
      return sb.toString();
   }
}
