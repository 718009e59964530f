/*
 * Implements CIM methods that create and delete hardware IDs (host ports) and hosts on a storage
 * cluster. Each method builds an svhost command line and runs it through
 * context.source.executeCmd. createStorageHardwareID and createHardwareIDCollection both go
 * through createHost; a host made for a single hardware ID gets a generated name starting with
 * "cimhwid", and deleteStorageHardwareID checks that prefix to choose between deleting the whole
 * host and removing one port. addPortsToHost, shared by createHardwareIDCollection and
 * addHardwareIDsToCollection, resolves each entry to a WWPN, force-deleting any referenced
 * hardware ID first, then adds all the WWPNs in one command. Instance IDs have the form
 * <ip>:<hostid>-<wwpn> for hardware IDs and <ip>:<hostid> for hosts, and the delete and add paths
 * parse the host id and WWPN back out of them. Each public method reports its outcome as a uint32
 * CIMValue: 0, a CLI return code, or a fixed code for a failed check.
 */
package com.ibm.provider.svc.methods;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt32;
import com.ibm.cimom.CIMOMHandleLocal;
import com.ibm.cimom.InternalProvider;
import com.ibm.http.TransactionThread;
import com.ibm.provider.InstanceProvider;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.svc.SVCProviderConstants;

import java.math.BigInteger;
import java.text.Format;
import java.text.MessageFormat;
import java.util.Vector;

/**
 * This SystemService is used to create and delete hardware account for a physical host port.
 *
 */

public class StorageHardwareIDManagementService implements SVCProviderConstants
{
    private InstanceProvider AssociatorProvider;

	public StorageHardwareIDManagementService()
    {
    }

    /**
     * Creates a hardware ID by creating a new host that holds only the given WWPN, and returns a
     * reference to it in context.out. The checks run in this order: userIdType must be 2 (else
     * 4097), then elementName and connectionFabric must both be null (else 32770). Only after
     * these checks does any CLI command run. The host name always comes from
     * generateUniqueHostName, so deleteStorageHardwareID later recognises this host by its cimhwid
     * prefix and deletes it as a whole.
     */
    public CIMValue createStorageHardwareID(ProviderContext context,
                                            String elementName,
                                            String wwpn,
                                            UnsignedInt16 userIdType,
                                            String hostName,
                                            CIMObjectPath connectionFabric)
        throws CIMException
    {
            // Only the WWPN is handed to the entry trace; the other inputs are not logged.
            TransactionThread.log.debugEntry("Not all Input Parameter are logged due to security reasons ", wwpn);
            Vector CLIOut = new Vector();
            String elementname = "";
            String portname = "";
            long transactionID = context.transactionID;

            // Any user ID type other than 2 returns 4097 before a host name is generated or a
            // command is built.
            if (userIdType.intValue() != 2)
            {
                TransactionThread.log.error("GPCVE2028E", "StorageHardwareIDManagementService ", "createStorageHardwareID ", new Integer(4097));
                TransactionThread.log.debugError("Error = Unsupported User ID Type ", new Integer(4097));
                return new CIMValue(new Integer(4097), CIMDataType.getPredefinedType(CIMDataType.UINT32));
            }
            else
            {
                // Setting either elementName or connectionFabric makes the method return 32770,
                // and nothing is created.
                if (elementName != null)
                {
                    TransactionThread.log.error("GPCVE2030E", "StorageHardwareIDManagementService ", "createStorageHardwareID ", new Integer(32769));
                    TransactionThread.log.debugError("Error = ElementName is required to be null",new Integer(32770));
                    return new CIMValue(new Integer(32770), CIMDataType.getPredefinedType(CIMDataType.UINT32));
                }

                if (connectionFabric != null)
                {
                    TransactionThread.log.error("GPCVE2030E", "StorageHardwareIDManagementService ", "createStorageHardwareID ", new Integer(32770));
                    TransactionThread.log.debugError("Error = Setting required to be null ",new Integer(32770));
                    return new CIMValue(new Integer(32770), CIMDataType.getPredefinedType(CIMDataType.UINT32));
                }

                /****************************************************************
                 * Generate host name
                 ***************************************************************/
                String hostname = generateUniqueHostName();

                /****************************************************************
                 * Create new host
                 ***************************************************************/
                int rc = createHost(context, hostname, wwpn, CLIOut);
                // rc is the result of createHost: 0 on success, 5 when the WWPN fails isCliToken,
                // otherwise the value returned by the CLI call.
                TransactionThread.log.debugMessage("CLI-Response = ", new Integer(rc));

                /****************************************************************
                 * Process return code
                 ***************************************************************/
                if (rc == 0)
                {
                    // The first CLI output element is the id of the new host; createHost reads the
                    // same element as newHostId. It becomes the middle part of the InstanceID.
                    String portId =(String)CLIOut.elementAt(0);

                    // The sixteen zeros are the padding source. For wwpn "ABC123" (6 characters),
                    // substring(6) leaves ten zeros, giving "0000000000ABC123". For a WWPN of 16
                    // or more characters, Math.min caps the index at 16, the substring is empty
                    // and the WWPN is used unchanged.
                    String formatWWPN="0000000000000000";
                    
                    // Left-pad the WWPN with zeros to 16 characters; a longer one is kept as it is
                    String formatHexWWPN = new StringBuffer().append(formatWWPN.substring(Math.min(wwpn.length(), formatWWPN.length()))).append(wwpn).toString();

                // The reference is keyed only by InstanceID, in the form <ip>:<host id>-<padded
                // WWPN>, for example <ip>:5-0000000000ABC123. deleteStorageHardwareID splits this
                // string at the first ':' and the first '-' to get the host id back.
                CIMObjectPath cop = new CIMObjectPath("IBMTSSVC_StorageHardwareID",
                                                      context.cop.getNameSpace());
                
                CIMProperty prop = new CIMProperty("InstanceID",
                				   new CIMValue(new StringBuffer().append(context.config.ipAddress).append(":").append(portId).append("-").append(formatHexWWPN).toString(),
					   	    CIMDataType.getPredefinedType(CIMDataType.STRING)));
                Vector keys = new Vector();
                keys.addElement(prop);
                cop.setKeys(keys);
                // The reference is returned as the HardwareID output parameter; the method's own
                // return value carries only the status 0.
                context.out.add(new CIMProperty("HardwareID",
                                                new CIMValue(cop,
                                                             CIMDataType.getPredefinedType(CIMDataType.REFERENCE))));

                TransactionThread.log.debugExit("Output Parameter ", new Integer(0));
                return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
            }
            else if (rc > 0)
            {
                // CLI return code 37846 is reported to the caller as 4096, and every other
                // positive code is passed through unchanged.
                if (rc == 37846)
                {
                    TransactionThread.log.error("GPCVE2003E", "StorageHardwareIDManagementService ", "createStorageHardwareID ", new Integer(4096));
                    TransactionThread.log.debugError("Error CLI-Response", new Integer(4096));
                    return new CIMValue(new Integer(4096), CIMDataType.getPredefinedType(CIMDataType.UINT32));
                }
                else
                {
                    TransactionThread.log.error("GPCVE2003E", "StorageHardwareIDManagementService ", "createStorageHardwareID ", new Integer(rc));
                    TransactionThread.log.debugError("Error CLI-Response", new Integer(rc));
                    return new CIMValue(new Integer(rc), CIMDataType.getPredefinedType(CIMDataType.UINT32));
                }
            }
            else
            {
                // A negative CLI result is reported as the generic code 2.
                TransactionThread.log.error("GPCVE2003E", "StorageHardwareIDManagementService ", "createStorageHardwareID ", new Integer(2));
                TransactionThread.log.debugError("Error CLI-Response", new Integer(2));
                return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
            }
            }
    }

    /**
     * Builds "cimhwid" followed by exactly eight digits from the millisecond clock, which gives a
     * 15-character name. For example, time 1234567890123 gives "cimhwid67890123". Names repeat
     * only when the last eight digits of the clock repeat. The cimhwid prefix is what
     * deleteStorageHardwareID uses to treat a host as belonging to a single hardware ID, and what
     * createHardwareIDCollection refuses in names supplied by callers.
     */
    private String generateUniqueHostName()
    {
        // Host name is "cimhwid" followed by the last 8 digits of the current time
        String timeString = String.valueOf(System.currentTimeMillis());
        int len = timeString.length();
        // A shorter string is left-padded: "00000000".substring(len) supplies exactly 8 - len
        // zeros, so a 5-digit value gains three leading zeros.
        if (len < 8)
        {
            // Add leading zeros
            timeString = new StringBuffer().append(  "00000000"
                                                          .substring(len))
                .append(timeString)
                .toString();
        }
        else if (len > 8) // 8 = hostname length rest
        {
            // Cut left
            timeString = timeString.substring(len - 8);
        }
        return new StringBuffer().append("cimhwid")
            .append(timeString)
            .toString();
    }

    /**
     * Returns a 16-character string built from the millisecond clock, which createHost uses as a
     * placeholder WWPN when it is given none. For a 13-digit time, the pad string's substring(13)
     * supplies its last three characters as a prefix. A time string longer than 16 keeps only its
     * last 16 digits.
     */
    private String generateUniqueWWPN()
    {
        // WWPN is max 16 charactors
        String timeString = String.valueOf(System.currentTimeMillis());
        int len = timeString.length();
        if (len < 16)
        {
            // Pad with leading digits
            timeString = new StringBuffer().append(  "1592374861923468"
                                                          .substring(len))
                .append(timeString)
                .toString();
        }
        else if (len > 16) // 16 = max length
        {
            // Cut left
            timeString = timeString.substring(len - 16);
        }
        return timeString;
    }

    /**
     * Creates a host on the cluster. If no WWPN is given, a generated one is
     * used and its port is removed again once the host exists.
     *
     * @return the CLI return code
     */
    private int createHost(ProviderContext context,
                           String hostName,
                           String wwpn,
                           Vector out)
    {

        // cmd is always replaced by one of the two formatted create commands below.
        String cmd = new String();
        // Records whether the WWPN is a placeholder; this decides below whether its port is
        // removed again once the host exists.
        boolean wwpnGenerated = false;

        /*************************************************************************
         * Generate WWPN if none was given
         ************************************************************************/
        if (wwpn == null)
        {
            // A null WWPN is replaced by a clock-based placeholder. createHardwareIDCollection
            // relies on this to get a host with no lasting ports.
            wwpnGenerated = true;
            wwpn = generateUniqueWWPN();
        }

        // Both values are inserted into a CLI command line, so each must pass isCliToken. The host
        // name is checked only when it is not blank, because a blank name selects the command
        // without -l. A failed check returns 5 without running anything.
        if (!isCliToken(wwpn) || ((hostName != null) && (hostName.trim().length() > 0) && !isCliToken(hostName.trim())))
        {
            TransactionThread.log.debugError("Invalid parameter ", new Integer(5));
            return(5);
        }

        /*************************************************************************
         * Build command
         ************************************************************************/
         
            if ((hostName != null) && (hostName.trim().length() > 0))
            {
                // With a name the host is created with -l, for example "svhost -x create -l
                // cimhwid67890123 -w 0000000000ABC123 -f". The pattern holds no quote characters,
                // so MessageFormat inserts the String arguments as they are.
                Format createHost = null;
                createHost = new MessageFormat("svhost -x create -l {0} -w {1} -f");
                Object[] oArg = new Object[2];
                oArg[0] = hostName;
                oArg[1] = wwpn;

                cmd = createHost.format(oArg);
            }
            else
            {
		        Format createHost = null;

                // Without a usable name, only the WWPN is passed and no -l option is given.
                createHost = new MessageFormat("svhost -x create -w {0} -f");
                Object[] oArg = new Object[1];
                oArg[0] = wwpn;

                cmd = createHost.format(oArg);

            }

        String[] command = { cmd };

        // out receives the CLI output. On success its first element is read as the new host id,
        // both here and by the callers.
        int retValue = context.source.executeCmd(command,
                                                   context.config,
                                                   null,
                                                   null,
                                                   out);

        // If the WWPN was generated, remove its port from the new host again
        if ((retValue == 0) && (wwpnGenerated))
        {
            // Delete port
            String newHostId = (String) out.elementAt(0);
            // The host id comes from the first output element of the create command. Removing the
            // placeholder port leaves the new host with no ports, and that is how
            // createHardwareIDCollection gets an empty host.
            Format deleteWWPN = new MessageFormat("svhost -x deleteport -n {0} -w {1}");
            Object[] oArgDelete = new Object[2];
            oArgDelete[0] = newHostId;
            oArgDelete[1] = wwpn;
            String[] aCommand = new String[1];
            aCommand[0] = deleteWWPN.format(oArgDelete);
            Vector cliOut = new Vector();
            retValue = context.source.executeCmd(aCommand,
                                                 context.config,
                                                 null,
                                                 null,
                                                 cliOut);

            // A failed deleteport is retried once, with the same command and the same output
            // vector.
            if (retValue != 0)
            {
                // Try again
                retValue = context.source.executeCmd(aCommand,
                                                     context.config,
                                                     null,
                                                     null,
                                                     cliOut);
                // If the retry also fails, the host is force-deleted and the result of that delete
                // is not checked. The method then returns 2, so callers treat the creation as
                // failed.
                if (retValue != 0)
                {
                    // Try to delete full host
                    Format deleteHost = new MessageFormat("svhost -x delete -n {0} -f");
                    Object[] oArgHDelete = new Object[1];
                    oArgHDelete[0] = newHostId;
                    String[] aCommandH = new String[1];
                    aCommandH[0] = deleteHost.format(oArgHDelete);
                    context.source.executeCmd(aCommandH,
                                              context.config,
                                              null,
                                              null,
                                              cliOut);


                    // throw always an error because wwpn is not correct bound to a host
                    TransactionThread.log.debugExit("Return code ", new Integer(2));
                    return(2);
                }
            }
        }

        // For a placeholder WWPN this is the deleteport result, which is 0 on this path; otherwise
        // it is the result of the create command.
        return retValue;
    }

    /**
     * Deletes the hardware ID at hwaPath. A host whose ElementName starts with cimhwid is deleted
     * as a whole; for any other host, only the WWPN's port is removed. Return codes: 5 for an
     * invalid path, 33024 for a path on another cluster, 4096 when no instance exists, 32768 when
     * Privilege associations exist without force, 2 for an unexpected error, otherwise the CLI
     * code.
     */
    public CIMValue deleteStorageHardwareID(ProviderContext context, CIMObjectPath hwaPath, Boolean deletePersistence)
    {
        // deletePersistence may be null, which counts as false. When true, it allows deletion
        // despite Privilege associations and also removes the persisted Privilege and target
        // instances.
        boolean forceDelete = deletePersistence!=null?deletePersistence.booleanValue():false;
        TransactionThread.log.debugEntry("Input Parameter aAccount ", hwaPath);
        int rc = 0;

        long transactionID = context.transactionID;
        String nameSpace = context.cop.getNameSpace();
        Vector CLIOut = new Vector();

        GenericProvider gp = context.source;

        // Validate the COP before proceeding
        if (context.source.validateCOP(transactionID, hwaPath, "IBMTSSVC_StorageHardwareID"))
        {
            /****************************************************************
             * Check if correct SVC cluster (Cluster scope violation)
             ***************************************************************/
            try
            {
                // compareServerIP checks that hwaPath belongs to the same cluster as the object
                // the method was invoked on. A false result gives 33024, and any exception gives
                // 2.
                if (context.source.compareServerIP(context.cop, hwaPath, transactionID) == false)
                {
                    TransactionThread.log.error("GPCVE2004E", "StorageHardwareIDManagementService ", "deleteStorageHardwareID ", new Integer(33024));
                    TransactionThread.log.debugError("Error = Cluster Scope Violation ", new Integer(33024));
                    return new CIMValue(new UnsignedInt32(33024L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
                }
            }
            catch (Exception e)
            {
                TransactionThread.log.error("GPCVE2003E", "StorageHardwareIDManagementService ", "deleteStorageHardwareID ", new Integer(2));
                TransactionThread.log.debugError("Error = Unexpected Error ", new Integer(2));
                TransactionThread.log.debugError("Exception in method deleteHWA ", e);
                return new CIMValue(new UnsignedInt32(2L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
            }

            /****************************************************************
             * Check if host port id exists
             ***************************************************************/
            CIMInstance sthwid = null;

            try
            {
                // The instance is fetched to prove it exists and to read InstanceID and
                // ElementName. An exception and a null result both give 4096.
                sthwid = gp.getInstance(transactionID,
                                        hwaPath,
                                        new CIMClass("IBMTSSVC_StorageHardwareID"),
                                        false);

            }
            catch (CIMException e)
            {
                TransactionThread.log.error("GPCVE2003E", "StorageHardwareIDManagementService ", "deleteStorageHardwareID ", new Integer(4096));
                TransactionThread.log.debugError("Port Instance does not exist - CIMException ", new Integer(4096));
                TransactionThread.log.debugError("Exception in method deleteHWA ", e);
                return new CIMValue(new UnsignedInt32(4096L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
            }
            if ((sthwid == null))
            {
                TransactionThread.log.error("GPCVE2003E", "StorageHardwareIDManagementService ", "deleteStorageHardwareID ", new Integer(4096));
                TransactionThread.log.debugError("Port Instance does not exist", new Integer(4096));
                return new CIMValue(new UnsignedInt32(4096L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
            }

            try
            {
                String tmp = (String) sthwid.getProperty("InstanceID").getValue().getValue();
                // The host id is the text between the first ':' and the first '-':
                // "<ip>:5-0000000000ABC123" gives "5".
                String sthwidHostId = tmp.substring(tmp.indexOf(":") + 1, tmp.indexOf("-"));

                tmp = (String)sthwid.getProperty("ElementName").getValue().getValue();
                // The cimhwid prefix marks a host created by createStorageHardwareID. Such a host
                // holds only this one port, so the whole host is deleted rather than the port.
                if(tmp.startsWith("cimhwid"))
                {
                 /*************************************************************************
                  * Build command
                 ************************************************************************/
                    // First check if the StorageHardwareID is associated with a Privilege
                    Vector result = gp.associatorNames(transactionID,
                            new CIMObjectPath("IBMTSSVC_AuthorizedSubject", nameSpace),
                            hwaPath,
                            "IBMTSSVC_Privilege",
                            null,
                            null);
                    Format deleteHost = null;
                    // Without forceDelete, an existing Privilege association blocks the delete
                    // with 32768 before any CLI command runs.
                    if (result.size() > 0 && !forceDelete)
                    {
                        TransactionThread.log.error("GPCVE2031E", "StorageHardwareIDManagementService ", "deleteStorageHardwareID ", new Integer(32768));
                        TransactionThread.log.debugError("Error = Hardware Account is associated to ACI ", new Integer(32768));
                        return new CIMValue(new UnsignedInt32(32768L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
                    }
                    Vector priv2del = null;
                    InternalProvider prov = null;
                    // With force, the delete uses -f. The matching Privilege paths are gathered
                    // from the internal provider before the CLI delete and are removed only after
                    // it succeeds.
                    if(forceDelete) {
                      deleteHost = new MessageFormat("svhost -x delete -n {0} -f");
                      //handle persistence for authorized hardware account if forced delete
                      prov = (InternalProvider)((CIMOMHandleLocal)context.source.getCIMOMHandle()).getInternalProvider();
                      priv2del = new Vector();
                      // Every Privilege instance is enumerated, and an instance is kept when its
                      // keys equal those of an associated Privilege path. priv2del therefore holds
                      // paths as the internal provider stores them.
                      Vector inst = prov.enumInstances(transactionID, new CIMObjectPath("IBMTSSVC_Privilege", nameSpace), true, new CIMClass("IBMTSSVC_Privilege"));
                      for(int i=0; i < result.size(); i++) {
                        CIMObjectPath privPath = (CIMObjectPath)result.get(i);
                        for(int j=0; j < inst.size(); j++) {
                          CIMObjectPath tstPath = (CIMObjectPath) inst.get(j);
                          if(tstPath.getKeys().equals(privPath.getKeys()))
                              priv2del.add(tstPath);
                        }
                      }
                    } else {
                      // Without forceDelete the host delete omits -f.
                      deleteHost = new MessageFormat("svhost -x delete -n {0}");
                    }
                    Object[] oArgHDelete = new Object[1];
                    oArgHDelete[0] = sthwidHostId;
                    String[] aCommandH = new String[1];
                    aCommandH[0] = deleteHost.format(oArgHDelete);
                    // The rc from this command is what the shared return-code handling after the
                    // try block reports.
                    rc = context.source.executeCmd(aCommandH,
                            context.config,
                            null,
                            null,
                            CLIOut);
                    TransactionThread.log.debugMessage("CLI-Response = ", new Integer(rc));
                    // priv2del is non-null only when forceDelete is true. Because forceDelete is
                    // tested first, the && short-circuits before size() can be called on null.
                    if(forceDelete && (rc == 0) && (priv2del.size() > 0))
                    {
                        TransactionThread.log.debugMessage("Clean-up persistence (ACI & Controller)", null);
                        for(int i=0; i < priv2del.size(); i++) {
                          try
                          {
                            // Each Privilege is reloaded, its AuthorizedTarget associate is looked
                            // up (only the first result is used), and both instances are deleted
                            // from the internal provider. A CIMException for one Privilege is
                            // logged, the loop continues, and rc is unchanged.
                            CIMInstance privInst = prov.getInstance(transactionID, (CIMObjectPath)priv2del.get(i),
                                                                       new CIMClass("IBMTSSVC_Privilege"),true);
                            CIMObjectPath privPath = new CIMObjectPath(privInst, nameSpace);
                            CIMObjectPath trgPath = (CIMObjectPath)gp.associatorNames(transactionID,
                                                                                      new CIMObjectPath("IBMTSSVC_AuthorizedTarget", nameSpace),
                                                                                      privPath, null, null, null).get(0);
                            prov.deleteInstance(transactionID, privPath);
                            prov.deleteInstance(transactionID, trgPath);
                          }
                          catch(CIMException cimEx)
                          {
                            TransactionThread.log.debugError("Error = Could not clean up persistence", null);
                          }
                        }
                    }

                }
                else
                {
                /**
                 * Build Command
                 */
                tmp = (String)gp.getFastProperty(transactionID, hwaPath, "IBMTSSVC_StorageHardwareID", "InstanceID").getValue();

                // Get WWPN from STHWID InstanceID (<ip>:<hostid>-<wwpn>)
                String sthwidWWPN = getWWPNFromSTHWIDII(tmp);

                // For a host that is not a cimhwid host, only this port is removed, for example
                // "svhost -x deleteport -n 5 -w 0000000000ABC123". The WWPN is the zero-padded
                // form that was stored in InstanceID at creation.
                Format deleteWWPN = new MessageFormat("svhost -x deleteport -n {0} -w {1}");
                Object[] oArgDelete = new Object[2];
                oArgDelete[0] = sthwidHostId;
                oArgDelete[1] = sthwidWWPN;
                String[] aCommand = new String[1];
                aCommand[0] = deleteWWPN.format(oArgDelete);
                rc = context.source.executeCmd(aCommand,
                        context.config,
                        null,
                        null,
                        CLIOut);
                TransactionThread.log.debugMessage("CLI-Response = ", new Integer(rc));
             }
            }
            catch (CIMException e)
            {
                // A CIMException from reading properties or associators, or from enumerating
                // Privilege instances, is reported as 2.
                TransactionThread.log.error("GPCVE2003E", "StorageHardwareIDManagementService ", "deleteStorageHardwareID ", new Integer(2));
                TransactionThread.log.debugError("Error = Unexpected Error ", new Integer(2));
                TransactionThread.log.debugError("Exception in method deleteHWA ", e);
                return new CIMValue(new UnsignedInt32(2L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
            }

            /****************************************************************
             * Process return code
             ***************************************************************/
            if (rc == 0)
            {
                // The mapping matches creation, except that 37846 is not translated: 0 means
                // success, positive CLI codes pass through, and negative ones become 2.
                TransactionThread.log.debugExit("Output Parameter ", new Integer(0));
                return new CIMValue(new UnsignedInt32(0L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
            }
            else if (rc > 0)
            {
                TransactionThread.log.error("GPCVE2003E", "StorageHardwareIDManagementService ", "deleteStorageHardwareID ", new Integer(rc));
                TransactionThread.log.debugError("Error CLI Response ", new Integer(rc));
                return new CIMValue(new UnsignedInt32(rc), CIMDataType.getPredefinedType(CIMDataType.UINT32));
            }
            else
            {
                TransactionThread.log.error("GPCVE2003E", "StorageHardwareIDManagementService ", "deleteStorageHardwareID ", new Integer(2));
                TransactionThread.log.debugError("Error CLI Response ", new Integer(2));
                return new CIMValue(new UnsignedInt32(2L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
            }
         }
         else
         {
             // validateCOP rejected hwaPath as a StorageHardwareID path, which gives 5.
             TransactionThread.log.error("GPCVE2004E", "StorageHardwareIDManagementService ", "deleteStorageHardwareID ", new Integer(5));
             TransactionThread.log.debugError("Error = Invalid account ", new Integer(5));
             return new CIMValue(new UnsignedInt32(5L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
         }

    }

    /**
     * Creates a host named hostName, or a host with no -l name when hostName is null or blank.
     * createHost gives it a placeholder WWPN and removes that WWPN again. The method then adds the
     * given ports and returns a reference to the host in context.out as Collection. Names starting
     * with cimhwid are refused with 5, since deleteStorageHardwareID deletes whole hosts that
     * carry that prefix.
     */
    public CIMValue createHardwareIDCollection(ProviderContext context,
            String hostName,
            Vector portIDs)
    {
        long transactionID = context.transactionID;
        if(hostName != null && hostName.startsWith("cimhwid"))
        {
            TransactionThread.log.error("GPCVE2012E", "StorageHardwareIDManagementService ", "createHardwareIDCollection ", new Integer(5));
            TransactionThread.log.debugError("Host must not start with cimhwid ", new Integer(5));
            return new CIMValue(new UnsignedInt32(5L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        }
        int rc = -1;
        Vector CLIOut = new Vector();

        // Create the host first
        rc = createHost(context, hostName, null, CLIOut);
        // retVal starts as createHost's code. If that code is nonzero, nothing further runs and no
        // Collection reference is added.
        CIMValue retVal = new CIMValue(new UnsignedInt32(rc), CIMDataType.getPredefinedType(CIMDataType.UINT32));

        if(rc == 0) {
            // The first output element of the create command is the new host id.
            String hostId = (String)CLIOut.elementAt(0);
            // With no ports, the empty host is reported as it stands.
            if(portIDs == null || portIDs.size() == 0) {
                //populate the Collection ref since we are done
            }
            else {
                // retVal now carries the uint32 status from addPortsToHost, which replaces
                // createHost's 0.
                retVal = addPortsToHost(context, hostId, portIDs);
                UnsignedInt32 err = (UnsignedInt32)retVal.getValue();
                if(err.intValue() != 0) //If adding ports to Host fails, remove the host we just Added
                {
                    Format deleteHost = null;

                    // On failure the new host is force-deleted. The delete's result is not
                    // checked, and the error from adding ports is what the method returns; CLIOut
                    // is reused and only appended to.
                    deleteHost = new MessageFormat("svhost -x delete -n {0} -f");
                    Object[] oArgDelete = new Object[1];
                    oArgDelete[0] = hostId;
                    String[] aCommand = new String[1];
                    aCommand[0] = deleteHost.format(oArgDelete);
                    context.source.executeCmd(aCommand, context.config, null, null, CLIOut);

                    TransactionThread.log.debugExit("Return code ", retVal);
                    return retVal;
                }
            }
            // The Collection reference is keyed by InstanceID "<ip>:<host id>", for example
            // "<ip>:7". deleteHardwareIDCollection and addHardwareIDsToCollection split this form
            // at the first ':'.
            CIMObjectPath cop = new CIMObjectPath("IBMTSSVC_Host",
                                                      context.cop.getNameSpace());
                
                CIMProperty prop = new CIMProperty("InstanceID",
                				   new CIMValue(new StringBuffer().append(context.config.ipAddress).append(":").append(hostId).toString(),
					   	    CIMDataType.getPredefinedType(CIMDataType.STRING)));
                Vector keys = new Vector();
                keys.addElement(prop);
                cop.setKeys(keys);
                context.out.add(new CIMProperty("Collection",
                                                new CIMValue(cop,
                                                             CIMDataType.getPredefinedType(CIMDataType.REFERENCE))));

        }
        TransactionThread.log.debugExit("Return code ", retVal);
        return retVal;
    }

    /**
     * Deletes the host at the given Host path, with the same association and force rules as
     * deleteStorageHardwareID, and null deletePersistence again counts as false. Return codes: 5
     * for an invalid path, 33024 for another cluster, 32768 for associated Privileges without
     * force, 2 for a CIMException, otherwise the host delete's CLI code wrapped as it is.
     */
    public CIMValue deleteHardwareIDCollection(ProviderContext context,
                                               CIMObjectPath host,
                                               Boolean deletePersistence)
    {
        boolean forceDelete = deletePersistence!=null?deletePersistence.booleanValue():false;
        TransactionThread.log.debugEntry("Input Parameter aHost ", host);
        int rc = 0;

        long transactionID = context.transactionID;
        String nameSpace = context.cop.getNameSpace();

        Vector CLIOut = new Vector();

        GenericProvider gp = context.source;

        /****************************************************************
         * Validate the COP before proceeding
         ***************************************************************/
        if (context.source.validateCOP(transactionID, host, "IBMTSSVC_Host") == false)
        {
            TransactionThread.log.error("GPCVE2004E", "StorageHardwareIDManagementService ", "deleteHardwareIDCollection ", new Integer(5));
            TransactionThread.log.debugError("Error = Invalid CIMObjectPath ", new Integer(5));
            return new CIMValue(new UnsignedInt32(5L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        }

        /****************************************************************
         * Check if correct SVC cluster (Cluster scope violation)
         ***************************************************************/
        try
        {
            // A false result means the host belongs to another cluster (33024); any exception from
            // the comparison gives 2.
            boolean b= context.source.compareServerIP(context.cop, host, transactionID);
            if(b == false)
            {
                TransactionThread.log.error("GPCVE2004E", "StorageHardwareIDManagementService ", "deleteHardwareIDCollection ", new Integer(33024));
                TransactionThread.log.debugError("Error = Cluster Scope Violation ", new Integer(33024));
                return new CIMValue(new UnsignedInt32(33024L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
            }
        }
        catch (Exception e)
        {
            TransactionThread.log.error("GPCVE2003E", "StorageHardwareIDManagementService ", "deleteHardwareIDCollection ", new Integer(2));
            TransactionThread.log.debugError("Error = Unexpected Error ", new Integer(2));
            TransactionThread.log.debugError("Exception in method deleteHardwareIDCollection ", e);
            return new CIMValue(new UnsignedInt32(2L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        }

        try
        {
            String tmp = (String)gp.getFastProperty(transactionID, host, "IBMTSSVC_Host", "InstanceID").getValue();
            // The host id is everything after the first ':' of InstanceID: "<ip>:7" gives "7".
            String hostId = tmp.substring(tmp.indexOf(":") + 1, tmp.length());

            Vector result = gp.associatorNames(transactionID,
                                               new CIMObjectPath("IBMTSSVC_AuthorizedSubject", nameSpace),
                                               host,
                                               "IBMTSSVC_Privilege",
                                               null,
                                               null);
            Format deleteHost = null;
            // Associated Privileges block a non-forced delete with 32768 before the CLI runs.
            if (result.size() > 0 && !forceDelete)
            {
                TransactionThread.log.error("GPCVE2031E", "StorageHardwareIDManagementService ", "deleteHardwareIDCollection ", new Integer(32768));
                TransactionThread.log.debugError("Error = Hardware Account is associated to Privilege ", new Integer(32768));
                return new CIMValue(new UnsignedInt32(32768L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
            }
            Vector priv2del = null;
            InternalProvider prov = null;
            // As in deleteStorageHardwareID, a forced deletion uses -f and collects the internal
            // provider's Privilege paths whose keys match the associated ones.
            if(forceDelete) {
                //handle persistence for authorized hardware accounts if forced delete
                deleteHost = new MessageFormat("svhost -x delete -n {0} -f");
                prov = (InternalProvider)((CIMOMHandleLocal)context.source.getCIMOMHandle()).getInternalProvider();
                priv2del = new Vector();
                Vector inst = prov.enumInstances(transactionID, new CIMObjectPath("IBMTSSVC_Privilege", nameSpace), true, new CIMClass("IBMTSSVC_Privilege"));
                for(int i=0; i < result.size(); i++) {
                    CIMObjectPath privPath = (CIMObjectPath)result.get(i);
                    for(int j=0; j < inst.size(); j++) {
                        CIMObjectPath tstPath = (CIMObjectPath) inst.get(j);
                        if(tstPath.getKeys().equals(privPath.getKeys()))
                        priv2del.add(tstPath);
                    }
                }
            }
            else {
                deleteHost = new MessageFormat("svhost -x delete -n {0}");
            }

            Object[] oArgDelete = new Object[1];
            oArgDelete[0] = hostId;
            String[] aCommand = new String[1];
            aCommand[0] = deleteHost.format(oArgDelete);
            rc = context.source.executeCmd(aCommand,
                                           context.config,
                                           null,
                                           null,
                                           CLIOut);
            TransactionThread.log.debugMessage("CLI-Response = ", new Integer(rc));
            // Persistence cleanup follows only a successful forced delete. A failure for one
            // Privilege is logged and skipped, and does not affect the returned rc.
            if(forceDelete && (rc == 0) && (priv2del.size() > 0))
            {
              TransactionThread.log.debugMessage("Clean-up persistence (Privilege & Controller)", null);
              for(int i=0; i < priv2del.size(); i++) {
                try
                {
                    CIMInstance privInst = prov.getInstance(transactionID, (CIMObjectPath)priv2del.get(i),
                                                            new CIMClass("IBMTSSVC_Privilege"),true);
                    CIMObjectPath privPath = new CIMObjectPath(privInst, nameSpace);
                    CIMObjectPath trgPath = (CIMObjectPath)gp.associatorNames(transactionID,
                                                                               new CIMObjectPath("IBMTSSVC_AuthorizedTarget", nameSpace),
                                                                               privPath, null, null, null).get(0);
                    prov.deleteInstance(transactionID, privPath);
                    prov.deleteInstance(transactionID, trgPath);
                }
                catch(CIMException cimEx)
                {
                    TransactionThread.log.debugError("Error = Could not clean up persistence", null);
                }
              }
            }
        }
        catch (CIMException e)
        {
            TransactionThread.log.error("GPCVE2003E", "StorageHardwareIDManagementService ", "deleteHardwareIDCollection ", new Integer(2));
            TransactionThread.log.debugError("Error = Unexpected Error ", new Integer(2));
            TransactionThread.log.debugError("Exception in method deleteHardwareIDCollection ", e);
            return new CIMValue(new UnsignedInt32(2L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        }

        // rc is the result of the host delete command.
        return new CIMValue(new UnsignedInt32(rc), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    }

    /**
     * Adds ports to an existing host with one addport command. Each entry of portIDs is either a
     * StorageHardwareID object path or a plain WWPN. A first pass checks every entry, so an
     * invalid one returns 5 or 4096 before any CLI command runs. A second pass force-deletes each
     * referenced hardware ID, which frees its WWPN, and appends that WWPN. Returns 0, an error
     * code from the delete, 2, or the addport CLI code.
     */
    private CIMValue addPortsToHost(ProviderContext context, String hostId, Vector portIDs)
    {
        Vector CLIOut = new Vector();
        String ports = new String();
        Vector hwpaths = new Vector();
        long transactionID = context.transactionID;

        // All WWPNs go into one command joined by ':', for example "svhost -x addport -n 7 -w
        // AAA:BBB -f".
        Format cmd = new MessageFormat("svhost -x addport -n {0} -w {1} -f");
        String nameSpace = context.cop.getNameSpace();

        for(int i=0; i < portIDs.size(); i++) {
            String portName = (String)portIDs.elementAt(i);
            CIMObjectPath portCOP = null;
            try
            {
                portCOP = new CIMObjectPath("IBMTSSVC_StorageHardwareID", nameSpace);
                // Parsing decides what kind of entry this is: text that parses as an object path
                // is a hardware ID reference, and anything else ends up in the catch.
                portCOP.parse(portName);
            }
            catch (CIMException e)
            {
                // Not an object path: treat the entry as a plain WWPN
                TransactionThread.log.debug("WWPN will be added to host: " + portName);
                portCOP = null;
                if (!isCliToken(portName)) {
                    TransactionThread.log.error("GPCVE2003E", "StorageHardwareIDManagementService ", "addPortsToHost ", new Integer(5));
                    TransactionThread.log.debugError("Invalid parameter ", new Integer(5));
                    return new CIMValue(new UnsignedInt32(5L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
                }
                // ports always starts with ':'; the leading separator is stripped when the command
                // is built.
                ports = new StringBuffer().append(ports).append(":").append(portName).toString();
            }

            if (portCOP != null)
            {

                // A referenced hardware ID must be a valid StorageHardwareID path (else 5) and
                // must exist (else 4096).
                if (context.source.validateCOP(transactionID, portCOP, "IBMTSSVC_StorageHardwareID") == false) {
                    TransactionThread.log.error("GPCVE2003E", "StorageHardwareIDManagementService ", "addPortsToHost ", new Integer(5));
                    TransactionThread.log.debugError("Invalid parameter ", new Integer(5));
                    return new CIMValue(new UnsignedInt32(5L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
                }
                CIMInstance portInstance = null;
                try {
                    portInstance = context.source.getInstance(transactionID, portCOP, new
                        CIMClass("IBMTSSVC_StorageHardwareID"), false);
                }
                catch (CIMException cimEx) {
                    TransactionThread.log.error("GPCVE2003E", "StorageHardwareIDManagementService ", "addPortsToHost ", new Integer(5));
                    TransactionThread.log.debugError("Invalid HardwareID instance ", new Integer(4096));
                    return new CIMValue(new UnsignedInt32(4096L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
                }

                if (portInstance == null) {
                    TransactionThread.log.error("GPCVE2003E", "StorageHardwareIDManagementService ", "addPortsToHost ", new Integer(5));
                    TransactionThread.log.debugError("Invalid HardwareID instance ", new Integer(4096));
                    return new CIMValue(new UnsignedInt32(4096L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
                }
                // Paths are only collected here; deletion waits until every entry has passed its
                // checks.
                hwpaths.addElement(portCOP);
            }

        }

        for(int i=0; i < hwpaths.size(); i++) {
            String wwpn = null;
            try
            {

                CIMObjectPath hwid = (CIMObjectPath)hwpaths.elementAt(i);
                // Force-deleting removes the hardware ID's port, or its cimhwid host, together
                // with its Privilege persistence, so the WWPN can be added to this host. Any
                // nonzero code stops the loop and is returned.
                CIMValue delRet = deleteStorageHardwareID(context, hwid, new Boolean(true));
                UnsignedInt32 rc = ((UnsignedInt32)delRet.getValue());
                if(rc.intValue() == 0) {
                    // The WWPN is read from InstanceID after the delete; it is the text after the
                    // first '-'.
                    wwpn = (String)context.source.getFastProperty(transactionID, hwid, "IBMTSSVC_StorageHardwareID", "InstanceID").getValue();
                    wwpn = getWWPNFromSTHWIDII(wwpn);
                }
                else {
                    return new CIMValue(rc, CIMDataType.getPredefinedType(CIMDataType.UINT32)); //return error code from delete
                }

            }
            catch (CIMException e)
            {
                TransactionThread.log.error("GPCVE2003E", "StorageHardwareIDManagementService ", "addPortsToHost ", new Integer(2));
                TransactionThread.log.debugError("Unexpected error ", new Integer(2));
                TransactionThread.log.debugError("Exception in method addPortsToHost ", e);
                return new CIMValue(new UnsignedInt32(2L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
            }
            // Each freed WWPN is appended with a leading ':', the same as the plain entries.
            ports = new StringBuffer(ports).append(":").append(wwpn).toString();
        }
        /**
         * Build command
         */
        Object[] oArg = new Object[2];
        oArg[0] = hostId;
        // substring(1) drops the leading ':', so ":AAA:BBB" becomes "AAA:BBB". An empty portIDs
        // would leave ports empty and substring(1) would throw, so at least one entry is required.
        oArg[1] = ports.substring(1);
        String[] command = { cmd.format(oArg) };

        int retValue = context.source.executeCmd(command,
                                                   context.config,
                                                   null,
                                                   null,
                                                   CLIOut);
        TransactionThread.log.debugMessage("CLI-Response = ", new Integer(retValue));
        // A nonzero addport code is returned as it is. WWPNs freed in the second pass stay removed
        // from their previous hosts.
        if(retValue != 0) {
            return new CIMValue(new UnsignedInt32(retValue),
                    CIMDataType.getPredefinedType(CIMDataType.UINT32));
        }
        return new CIMValue(new UnsignedInt32(0L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    } //addPortsToHost

    /**
     * Adds ports to the existing host at the given Host path. The cluster check runs before
     * validateCOP. Return codes: 33024 for another cluster, 5 for an invalid path, 2 for a
     * CIMException, otherwise the status from addPortsToHost.
     */
    public CIMValue addHardwareIDsToCollection(ProviderContext context,
                                               Vector portIDs,
                                               CIMObjectPath host)
    {
        long transactionID = context.transactionID;

        GenericProvider gp = context.source;
        try
        {
            boolean b= gp.compareServerIP(context.cop, host, transactionID);
            if(b == false)
            {
                TransactionThread.log.error("GPCVE2004E", "StorageHardwareIDManagementService ", "addHardwareIDsToCollection ", new Integer(33024));
                TransactionThread.log.debugError("Error = Cluster Scope Violation ", new Integer(33024));
                return new CIMValue(new UnsignedInt32(33024L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
            }

            /****************************************************************
             * Validate the COP before proceeding
             ***************************************************************/
            if (gp.validateCOP(transactionID, host, "IBMTSSVC_Host") == false) {
                TransactionThread.log.error("GPCVE2003E", "StorageHardwareIDManagementService ", "addHardwareIDsToCollection ", new Integer(5));
                TransactionThread.log.debugError("Invalid parameter ", new Integer(5));
                return new CIMValue(new UnsignedInt32(5L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
            }

            String tmp = (String)gp.getFastProperty(transactionID, host, "IBMTSSVC_Host", "InstanceID").getValue();
            // The host id is the text after the first ':' of InstanceID, as in
            // deleteHardwareIDCollection.
            tmp = tmp.substring(tmp.indexOf(":") + 1, tmp.length());
            CIMValue retVal = addPortsToHost(context, tmp, portIDs);
            TransactionThread.log.debugExit("Output Parameter ", retVal);
            return retVal;
        }
        catch (CIMException e)
        {
            TransactionThread.log.error("GPCVE2003E", "StorageHardwareIDManagementService ", "addHardwareIDsToCollection ", new Integer(2));
            TransactionThread.log.debugError("Error = Unexpected Error ", new Integer(2));
            TransactionThread.log.debugError("Exception in method addHardwareIDsToCollection ", e);
            return new CIMValue(new UnsignedInt32(2L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        }
    }

    /**
     * Returns the text after the first '-' in a hardware ID's InstanceID:
     * "<ip>:5-0000000000ABC123" gives "0000000000ABC123". Without any '-', indexOf returns -1 and
     * the whole string comes back.
     */
    private String getWWPNFromSTHWIDII(String id) {
        return id.substring(id.indexOf("-") + 1);
    }

    /**
     * Accepts a value for a CLI command line only if it is non-empty and does not start with '-',
     * so it cannot be read as an option. It must also contain no whitespace, quote, backslash or
     * character from the listed set. For example, "0000000000ABC123" passes, while "-x", "a b" and
     * "a;b" fail.
     */
    private boolean isCliToken(String s) {
        if (s == null || s.length() == 0 || s.startsWith("-")) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (Character.isWhitespace(s.charAt(i)) || ";&|`$<>()'\"\\".indexOf(s.charAt(i)) != -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Converts a decimal WWN string to hex after subtracting one. BigInteger.toByteArray gives
     * big-endian two's-complement bytes, and each byte is converted on its own without zero
     * padding. For example, "256" becomes 255, then bytes [0x00, 0xFF], then "0ff". A string that
     * is not decimal makes the BigInteger constructor throw NumberFormatException.
     */
    private String decWWNToHex(String s) {
    	BigInteger b = new BigInteger(s);
        BigInteger c = new BigInteger("1");
        b = b.subtract(c);
        byte[] ba = b.toByteArray();
        String hexIt = "";
        String tmpStr="";
        for(int i=0; i < ba.length; i++)
        {
        	int add = 1;
        	Byte ib= new Byte(ba[i]);
        	// The byte is widened to int before Long.toHexString. Byte 10 gives "a", a single
        	// digit, while byte -1 gives "ffffffffffffffff", whose characters 14 and 15 are "ff".
        	String tst = Long.toHexString(ib.intValue());
        	// Negative bytes widen to 16 hex digits; keep only the last two
        	if(tst.length() > 2) {
        		tmpStr = new StringBuffer().append(tmpStr).append(tst.substring(14, 16)).toString();
        	} else {
        		tmpStr = new StringBuffer().append(tmpStr).append(tst).toString();
        	}	
        }	

        return tmpStr;
    }
}
