package com.ibm.provider.ess.methods;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cimom.util.GlobalParms;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssCLICmdHandler;
import com.ibm.provider.ess.EssProvider;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.Utils;
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.results.NICandidateConnectionResult;
import com.ibm.storage.ess.ni.application.results.NIESCONCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NIESCONDirectCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NIESCONSwitchCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPath;
import com.ibm.storage.ess.ni.application.results.NILogicalPathQueryResult;
import com.ibm.storage.ess.ni.application.results.NIPPRCCandidateConnection;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESCONPortID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import java.util.Vector;

public class StorageConfigurationService extends MethodLoadCommon implements
        EssProviderConstants {

    private NIPPRCCandidateConnection[] queryESCONAvailableForPPRC(
            NIPPRCService nipprcService, NILSSID sourceLSSID, NILSSID targetLSSID)
            throws Exception {
        long starttime = System.currentTimeMillis();
        NICandidateConnectionResult nicCandidateConnectionQueryResult = null;

        NIESCONCandidateConnection niesconCandidateConnections[] = null;

        // Break the candidate connections into two groups, those with bridge
        // ports on switches and those with direct connected
        Vector vNiesconDirectCandidateConnections = new Vector();
        Vector vNiesconSwitchCandidateConnections = new Vector();
        try {
            Utils.showNIMethodParams("NIPPRCService", "queryESCONAvailableForPPRC",
                    new Object[] {sourceLSSID, targetLSSID});
            nicCandidateConnectionQueryResult = nipprcService
                .queryESCONAvailableForPPRC(sourceLSSID, targetLSSID);
            TransactionThread.log.getTime("queryESCONAvailableForPPRC: call queryESCONAvailableForPPRC",
                    starttime, System.currentTimeMillis());
        } catch (NIUnsupportedException nionex) {
            TransactionThread.log.exception(nionex);
            return null;
        }

        if (nicCandidateConnectionQueryResult != null
                && nicCandidateConnectionQueryResult.isSuccessful()) { // START SUCCESSFUL BREAK
            TransactionThread.log.debugInternalCall("ESCONCandidates.size="
                    + nicCandidateConnectionQueryResult.getESCONCandidates().length);
            // An empty candidate array from a successful query returns null at once, so callers
            // see the same result as for an unsupported or failed query.
            if (nicCandidateConnectionQueryResult.getESCONCandidates().length == 0) {
                return (null);
            } else {
                niesconCandidateConnections = nicCandidateConnectionQueryResult
                    .getESCONCandidates();

                for (int i = 0; i < niesconCandidateConnections.length; i++) {
                    // Candidates that are neither direct nor switch connections fall into neither
                    // vector and are left out of the merged result.
                    if (niesconCandidateConnections[i] instanceof NIESCONDirectCandidateConnection) {
                        vNiesconDirectCandidateConnections
                            .add((NIESCONDirectCandidateConnection) niesconCandidateConnections[i]);
                    } else if (niesconCandidateConnections[i] instanceof NIESCONSwitchCandidateConnection) {
                        vNiesconSwitchCandidateConnections
                            .add((NIESCONSwitchCandidateConnection) niesconCandidateConnections[i]);
                    }
                }
                // BEGIN ALL PATHS CODE
                NIHostPortID[] niHostPortIDs = new NIHostPortID[vNiesconDirectCandidateConnections
                    .size()];
                int domIndex = 0;
                for (int i = 0; i < vNiesconDirectCandidateConnections.size(); ++i) {
                    NIESCONPortID niesconPortID = ((NIESCONDirectCandidateConnection) vNiesconDirectCandidateConnections
                        .get(i)).getAttachedPort();
                    if (niesconPortID != null) {
                        // domIndex only advances for non-null attached ports, so any direct
                        // candidate without one leaves a trailing null slot in niHostPortIDs; the
                        // array is sized to all direct candidates, not to the ports actually
                        // found.
                        niHostPortIDs[domIndex++] = niesconPortID;
                    }
                }
                Utils.showNIMethodParams("NIPPRCService", "queryPPRCPath", niHostPortIDs);
                NILogicalPathQueryResult niLogicalPathQueryResult = nipprcService
                    .queryPPRCPath(niHostPortIDs);
                if ((niLogicalPathQueryResult != null)
                        && niLogicalPathQueryResult.isSuccessful()) {
                    TransactionThread.log.debugInternalCall("LogicalPPRCPaths.size="
                            + niLogicalPathQueryResult.getLogicalPPRCPaths().size());
                    // If no paths found, OK
                    if (niLogicalPathQueryResult.getLogicalPPRCPaths().size() > 0) {
                        // Verify that vDirectESCONCandidates does not contain any
                        // port pairs that exist in LogicalPPRCPaths
                        Vector vQueryPPRCPaths = niLogicalPathQueryResult
                            .getLogicalPPRCPaths();
                        Vector vDirectESCONCandidatesNoPaths = new Vector();
                        // Iterate thru Vector of direct candidates, comparing
                        // to logical pprc paths
                        boolean foundPortPair = false;
                        // The logical path list is searched linearly for each direct candidate, so
                        // this costs direct candidates times existing paths comparisons.
                        for (int iDirect = 0; iDirect < vNiesconDirectCandidateConnections
                            .size(); iDirect++) {
                            try {
                                int sourcePortID = ((NIESCONDirectCandidateConnection) vNiesconDirectCandidateConnections
                                    .get(iDirect)).getAttachedPort().getPortID();
                                NIESSID sourceESSID = ((NIESCONDirectCandidateConnection) vNiesconDirectCandidateConnections
                                    .get(iDirect)).getAttachedPort().getESS();
                                foundPortPair = false;
                                for (int iPPRC = 0; iPPRC < vQueryPPRCPaths.size(); iPPRC++) {
                                    try {
                                        NIHostPortID lppcSourceHostPortID = ((NILogicalPPRCPath) vQueryPPRCPaths
                                            .elementAt(iPPRC)).getPort();
                                        int lppcPathSourcePortID = lppcSourceHostPortID
                                            .getPortID();
                                        NIESSID lppcPathSourceESSID = lppcSourceHostPortID
                                            .getESS();
                                        // A direct candidate counts as already pathed only when
                                        // both the port ID and the ESS match; a matching port
                                        // number on a different ESS is not a match.
                                        if (lppcPathSourcePortID == sourcePortID
                                                && lppcPathSourceESSID
                                                    .compareTo(sourceESSID) == 0) {
                                            foundPortPair = true;
                                            break;
                                        }
                                    } catch (Exception ex) {
                                        TransactionThread.log.exception(ex);
                                    }
                                }
                                if (!foundPortPair) {
                                    // Add this one to vDirectESCONCandidatesNoPaths
                                    vDirectESCONCandidatesNoPaths
                                        .add((NIESCONDirectCandidateConnection) vNiesconDirectCandidateConnections
                                            .get(iDirect));
                                }
                            } catch (Exception e) {
                                TransactionThread.log.exception(e);
                            }
                        }
                        if (!vDirectESCONCandidatesNoPaths.isEmpty()) {
                            // The direct list is only replaced when at least one candidate has no
                            // existing path; if every direct candidate already has a logical path,
                            // the unfiltered list is kept rather than emptied.
                            vNiesconDirectCandidateConnections.clear();
                            vNiesconDirectCandidateConnections
                                .addAll(vDirectESCONCandidatesNoPaths);
                        }
                    } // If no paths found, OK

                } else {
                    Utils.logNIResultValue("NIPPRCService", "queryPPRCPath",
                            niLogicalPathQueryResult);
                } // END ALL PATHS CODE
            }
            // Ensure no duplicate sources remain
            Vector vDirectESCONCandidates = new Vector();
            {
                // Current sourcePort.getPortID() value
                int sourcePortID = -1;
                int iDirect;
                for (iDirect = 0; iDirect < vNiesconDirectCandidateConnections.size(); iDirect++) {
                    sourcePortID = ((NIESCONDirectCandidateConnection) vNiesconDirectCandidateConnections
                        .get(iDirect)).getSourcePort().getPortID();
                    // Save direct candidate if portid not present in vDirectESCONCandidates
                    boolean foundOneToCopy = true;
                    for (int iSource = 0; iSource < vDirectESCONCandidates.size(); iSource++) {
                        // This compares a candidate's source port ID against the attached port ID
                        // of candidates already kept, not against their source port IDs, so two
                        // entries sharing a source port can both survive this pass.
                        if (sourcePortID == ((NIESCONDirectCandidateConnection) vDirectESCONCandidates
                            .get(iSource)).getAttachedPort().getPortID()) {
                            foundOneToCopy = false;
                            break;
                        }
                    }
                    if (foundOneToCopy) {
                        vDirectESCONCandidates
                            .add((NIESCONDirectCandidateConnection) vNiesconDirectCandidateConnections
                                .get(iDirect));
                    }
                }
            }
            ////////////////////////////////////////////////////////////
            // merge the two sets of candidate connections into one
            ////////////////////////////////////////////////////////////
            NIPPRCCandidateConnection nipccArray[] = new NIPPRCCandidateConnection[vDirectESCONCandidates.size()
                    + vNiesconSwitchCandidateConnections.size()];
            for (int i = 0; i < vDirectESCONCandidates.size(); i++) {
                nipccArray[i] = (NIPPRCCandidateConnection) vDirectESCONCandidates
                    .get(i);
            }
            for (int i = 0; i < vNiesconSwitchCandidateConnections.size(); i++) {
                nipccArray[vDirectESCONCandidates.size() + i] = (NIPPRCCandidateConnection) vNiesconSwitchCandidateConnections
                    .get(i);
            }
            // Return a null array if the array length is zero elements in length
            if (nipccArray.length == 0) {
                return null;
            }
            // This loop only writes debug output and leaves nipccArray unchanged.
            for (int i = 0; i < nipccArray.length; i++) {
                int sourcePortID = nipccArray[i].getSourcePort().getPortID();
                String sourceESSSequence = nipccArray[i].getSourcePort().getESS()
                    .getSequence();
                // For candidates of neither known subclass the log line keeps port 0 and a null
                // network string.
                int targetPortID = 0;
                String targetNetworkString = null;
                if (nipccArray[i] instanceof NIESCONDirectCandidateConnection) {
                    targetPortID = ((NIESCONDirectCandidateConnection) nipccArray[i])
                        .getAttachedPort().getPortID();
                    targetNetworkString = "ESS "
                            + ((NIESCONDirectCandidateConnection) nipccArray[i])
                                .getAttachedPort().getESS().getSequence();
                } else if (nipccArray[i] instanceof NIESCONSwitchCandidateConnection) {
                    // The switch port byte is widened with sign extension, so a byte above 127 is
                    // logged as a negative port number.
                    targetPortID = new Byte(
                            ((NIESCONSwitchCandidateConnection) nipccArray[i])
                                .getSwitchPort().getPort()).intValue();
                    targetNetworkString = "Switch "
                            + ((NIESCONSwitchCandidateConnection) nipccArray[i])
                                .getSwitchPort().getSwitch().getSequence();
                }
                TransactionThread.log.debug("PPRC ESCON candidate ESS " + sourceESSSequence + " port "
                        + sourcePortID + " --> " + targetNetworkString + " port "
                        + targetPortID);
            }

            return (nipccArray);
        } // END SUCCESSFUL BREAK

        else {
            Utils.logNIResultValue("NIPPRCService", "queryESCONAvailableForPPRC",
                    nicCandidateConnectionQueryResult);
            return null;
        }
    }

    private boolean checkNiConnection(GenericProvider provider, String nodeName,
            NIServices niServices) {
        // An existing live connection is reused with no reconnect and no event handler restart.
        if (niServices.checkConnection()) {
            return true;
        } else {
            // Set up retry parameters
            int maxRetry = 0;
            try {
                while (true) {
                    // A zero return from connect() means success; on it, event handling for this
                    // node is turned on before returning true.
                    if (niServices.connect() == 0) {
                        TransactionThread.log.debugMessage("Connection established to Internal Server",
                                nodeName);
                        ((EssProvider) provider).getEventHandler(nodeName)
                            .handleEvents(true);
                        return true;
                    }
                    maxRetry++;
                    // connect() is tried once and then retried until maxRetry passes
                    // GlobalParms.maxRetry, so with maxRetry set to 2 there are three attempts and
                    // two sleeps in total.
                    if (maxRetry > GlobalParms.maxRetry) {
                        break; // Return false
                    }
                    // The sleep runs only between failed attempts, never after the last one.
                    Thread.sleep(GlobalParms.retryInterval);
                }
            } catch (NIUnavailableServerException ex) {
                TransactionThread.log.debug("Error connecting to internal server at " + nodeName, ex);
                EssCLICmdHandler.sendProcessIndication(provider,
                        "Error connecting to internal server at " + nodeName);
            } catch (NIServerException ex) {
                TransactionThread.log.debug("Internal server exception at " + nodeName, ex);
                EssCLICmdHandler.sendProcessIndication(provider,
                        "Internal server exception at " + nodeName);
            } catch (Exception ex) {
                TransactionThread.log.exception(ex);
            }
            // Reached after retries run out or after any exception, so false covers both outcomes.
            return false;
        }
    }

    public CIMValue ModifySynchronization(ProviderContext ctx, UnsignedInt16 Operation,
            CIMObjectPath Synchronization, Vector Options,
            CIMObjectPath RemoteSynchronization, Boolean DetachPath,
            UnsignedInt16 CopyType) {
        long starttime = System.currentTimeMillis();
        TransactionThread.log.getTime("ModifySynchronization: begin", starttime,
                System.currentTimeMillis());

        TransactionThread.log.debugEntry("Input Parameter Operation Synchronization Options ",
                Operation, Synchronization, Options);
        TransactionThread.log.debugEntry("Input Parameter RemoteSynchronization DetachPath CopyType ",
                RemoteSynchronization, DetachPath, CopyType);

        // Add the one OBJECTPATH INSTANCEOF CIM_StorageSynchronized to a Vector
        // called SynchronizationObjectPaths
        Vector synchronizationObjectPaths = new Vector();
        Vector remoteSynchronizationObjectPaths = new Vector();
        // With a null Synchronization the vector stays empty and the call is still passed on to
        // ModifySynchronizations.
        if (Synchronization != null) {
            synchronizationObjectPaths.addElement(Synchronization.toString());
        }

        // Return NOT_SUPPORTED if a RemoteSynchronization is given
        if (RemoteSynchronization != null) {
            return createReturnValue(1L,
                    "ModifySynchronization doesn't support Remote Synchronizations. Use ModifySynchronizations instead.");
        } else {
            // The single-path call is passed on to the plural form with an empty remote list and
            // null for the two extra arguments.
            CIMValue returnValue = ModifySynchronizations(ctx, Operation,
                    synchronizationObjectPaths, Options,
                    remoteSynchronizationObjectPaths, DetachPath, null, null, CopyType);
            // ctx.out is cleared after the delegated call, so no output parameters filled in by
            // ModifySynchronizations reach this method's caller.
            ctx.out.clear();
            return returnValue;
        }
    }
}
