/*
 * Implements the CIM methods that create and delete storage hardware IDs, which are host
 * connections tying a port WWN to a host name on the storage device. Each public method checks its
 * CIM arguments, then picks a path with dc.isESSNNN(): the NI path works on SCSI host ports
 * through the host configuration service, and the other path runs the external CLI to list, create
 * or delete host connections. Create writes the new InstanceID as "<device id>-<WWN>", and Delete
 * splits it back at the first dash, so both methods must keep that format. Results are return
 * codes built by createReturnValue, and a created HardwareID reference is appended to context.out.
 * After a change, the CLI path clears and re-primes the CLI cache, and the NI path flushes a
 * MethodCacheBuffer.
 */
package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.util.GlobalParms;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssCLICmdHandler;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.PrimeCache;
import com.ibm.provider.ess.Utils;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.resource.NIResourceFactory;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.ca.NIPortProfile;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.option.config.NIFabricTopologyScsiFcp;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * Title:
 *
 *     IBMTSESS_StorageHardwareIDManagementService
 *
 * Description:
 *
 *   Creates and deletes storage hardware IDs (host connections).
 */
public class StorageHardwareIDManagementService extends MethodLoadCommon  implements EssProviderConstants
{

    /**
     * Passed to Thread.sleep, so it counts milliseconds; both CLI paths block for this long after
     * a change before they start re-priming the cache. It is read once from GlobalParms when the
     * class loads.
     */
    public static final long UPDATE_SLEEP 	= GlobalParms.updatePause;
    /**
     * The only IDType value Create accepts; the CLI path also stores it as the IDType of the new
     * HardwareID instance.
     */
    private   final int USER_ID_TYPE_PortWWN = 2;


    /**
     *
     * Create a HardwareID
     *
     */
    public CIMValue CreateStorageHardwareID(ProviderContext context, String ElementName, String StorageID, UnsignedInt16 IDType, String OtherIDType, CIMObjectPath Setting)
    {
        // Checks run in a fixed order: host name, IDType, then the client setting data that gives
        // the host profile, and only then the dispatch to a device path. Any exception not handled
        // inside lands in the final catch and returns 4.
        try
        {
            // Stays 0 when Setting is null, so the CLI path then gets the default profile name and
            // stores 0 as the profile number.
            int profilenum = 0;
            String profile;
            CIMProperty p = null;  CIMValue cv = null;
            CIMInstance ci = null;

            TransactionThread.log.debugEntry("Input Parameter ElementName StorageID ", ElementName, StorageID);
            TransactionThread.log.debugEntry("Input Parameter IDType OtherIDType ", IDType, OtherIDType);
            TransactionThread.log.debugEntry("Input Parameter Setting ", Setting);

            // Retrieve static context info
            CIMOMHandle ch     = context.source.getCIMOMHandle();
            GenericProvider gp = context.source;
            long tranNum       = context.transactionID;
            CIMObjectPath cop  = context.cop;
            // dc decides both the default profile name when no setting is given and which
            // implementation path runs.
            DeviceConfiguration dc = context.config;

            // verify that ElementName is a valid host name
            if (!Utils.isValidHostName(ElementName))
                return createReturnValue( INVALID_ELEMENTNAME, "Host name contains invalid character/sequence (':' ',' 'pC_' or 'hW_') or exceeds maximum number of characters", null);

            // verify idtype
            if ((IDType == null) || IDType.intValue() < 1 || IDType.intValue() > 4)
            {
                // A null IDType or a value outside 1..4 returns code 1; the values 1, 3 and 4 pass
                // this check and are rejected by the next one with DTMF_INVALID_IDTYPE.
                return createReturnValue(1L, "We only support 2 <PortWWN> as IDType.");
            }

            // verify storageID
            if (IDType.intValue() != USER_ID_TYPE_PortWWN)
            {
            	return createReturnValue(DTMF_INVALID_IDTYPE, "We only support 2 <PortWWN> as IDType. 1, 3, 4 are NOT SUPPORTED", null); // 452
            }

            // read in the clientsettingdata property field
            if (Setting == null)
            	if  (dc.isESSNNN()) profile = "Intel - Windows 2000";	//For ESS or DS8000: default is "Intel - Windows 2000"
            	else  profile = "NT4";		 //otherwise default is NT4
            else {

              // check if class name is correct.
                if (!Setting.getObjectName().equals("CIM_StorageClientSettingData") &&
                        !Setting.getObjectName().equals("IBMTSESS_StorageClientSettingData"))
                    return createReturnValue(INVALID_SETTING, null, null );

                // Any exception while reading the setting instance, such as a ClassCastException
                // when ClientTypes does not hold a Vector of UnsignedInt16 values, is mapped to
                // INVALID_SETTING rather than the generic 4.
                try {
                    // initialize instance from this sd class
                    ci = ch.getInstance(Setting, false);
                    if (ci == null )
                        return createReturnValue(INVALID_SETTING, null, null);

                    // retrieve clientsettingdata from instance
                    p = ci.getProperty("ClientTypes");
                    // Reset before the lookup so that a missing ClientTypes property returns
                    // INVALID_SETTING instead of reusing a stale value.
                    cv = null;
                    if (p != null)
                        cv = p.getValue();
                    if (cv == null)
                        return createReturnValue( INVALID_SETTING, null, null);

            		Vector cvector = (Vector)cv.getValue();
            		if (cvector == null || cvector.isEmpty())
            			return createReturnValue( INVALID_INITTYPE, null, null);

            		// pick only the first element of ClientTypes
            		UnsignedInt16 client = (UnsignedInt16)((CIMValue)cvector.elementAt(0)).getValue();

                    // The filter below accepts 3-7, 9-16 and the four values 32770, 32780, 32790
                    // and 32800. For example, 8 returns INVALID_INITTYPE, while 12 passes and the
                    // switch maps it to profile number 4.
                    int initType = client.intValue();

                    //check if the initiator type is supported.
                    if (
                    		(initType < 3 || initType == 8) ||
                                ((initType > 16) &&
                                (initType != 32770) &&
                                (initType != 32780) && (initType != 32790) && (initType != 32800))
                    	)

                        {
                         return createReturnValue(INVALID_INITTYPE, null, null);
                        }

                    //convert from CS initiator (host attach) type to corresponding host profile type
                    switch (initType)
                    {
                        // Types 3, 9, 14, 15 and 16 get their profile from the first entry of
                        // OtherClientTypeDescriptions. A missing, empty or null entry returns
                        // INVALID_INITTYPEQUAL, and a description that
                        // Utils.getProfileFromOtherCTDescription cannot map returns
                        // UNSUPP_INITTYPEQUAL.
                        case 3      : {
                        	        	  //initType = Other.(Check OtherClientTypeDescriptions).

                                    	p = ci.getProperty("OtherClientTypeDescriptions");
                                        cv = null;
                                           if (p != null)
                                               cv = p.getValue();
                                           if (cv == null)
                                               return createReturnValue(INVALID_INITTYPEQUAL,null,null);

                                        cvector = (Vector)cv.getValue();
                                        String strClientTypes = "";
                                        if (cvector == null || cvector.isEmpty())
                                        	return createReturnValue(INVALID_INITTYPEQUAL, null, null);

                               		    cv = (CIMValue)cvector.elementAt(0);
                               		    strClientTypes = (String) cv.getValue();

                    				    if (strClientTypes == null)
                    				    		return createReturnValue( INVALID_INITTYPEQUAL, null, null);

                    				     // Lower-cased before the lookup so that descriptions
                    				     // differing only in letter case produce the same key.
                    				     strClientTypes = strClientTypes.toLowerCase();
                                         Integer cType   = null;
                                         cType = Utils.getProfileFromOtherCTDescription(strClientTypes);

                                         if (cType == null)
                                        	 return createReturnValue( UNSUPP_INITTYPEQUAL, null, null);
                                         else profilenum = cType.intValue();

                                       break;
                                                              }

                    	// Fixed mappings from initiator type to profile number; for example, type
                    	// 5 gives profile 11 and type 7 gives profile 9.
                    	case 4  : profilenum = 3;  break;
                        case 5  : profilenum = 11; break;
                        case 6  : profilenum = 15; break;
                        case 7  : profilenum = 9;  break;
                        case 10 : profilenum = 1;  break;
                        case 11 : profilenum = 2;  break;
                        case 12 : profilenum = 4;  break;
                        case 13 : profilenum = 5;  break;
                        case 9  : //initType = Other.(Check OtherClientTypeDescriptions).
                        	      p = ci.getProperty("OtherClientTypeDescriptions");
                                  cv = null;
                                     if (p != null)
                                         cv = p.getValue();
                                     if (cv == null)
                                         return createReturnValue(INVALID_INITTYPEQUAL,null,null);

                                  cvector = (Vector)cv.getValue();
                                  String strClientTypes = "";
                                  if (cvector == null || cvector.isEmpty())
                                  	 return createReturnValue(INVALID_INITTYPEQUAL, null, null);

                         		  cv = (CIMValue)cvector.elementAt(0);
                         		  strClientTypes = (String) cv.getValue();

                  				  if (strClientTypes == null)
                  						 return createReturnValue( INVALID_INITTYPEQUAL, null, null);

                  				  strClientTypes = strClientTypes.toLowerCase();
                                  Integer cType   = null;
                                  cType = Utils.getProfileFromOtherCTDescription(strClientTypes);

                                  if (cType == null)
                                	  return createReturnValue( UNSUPP_INITTYPEQUAL, null, null);
                                  else profilenum = cType.intValue();
                                 break;
                        case 14 : //initType = Other.(Check OtherClientTypeDescriptions).
                        	      p = ci.getProperty("OtherClientTypeDescriptions");
                                  cv = null;
                                     if (p != null)
                                         cv = p.getValue();
                                     if (cv == null)
                                         return createReturnValue(INVALID_INITTYPEQUAL,null,null);

                                  cvector = (Vector)cv.getValue();
                                  // Reuses the strClientTypes and cType variables declared under
                                  // case 9. Switch-block scope makes them visible here, but a jump
                                  // straight to case 14 leaves them unassigned, so each is
                                  // assigned before it is read.
                                  strClientTypes = "";
                                  if (cvector == null || cvector.isEmpty())
                                  	 return createReturnValue(INVALID_INITTYPEQUAL, null, null);

                             	  cv = (CIMValue)cvector.elementAt(0);
                             	  strClientTypes = (String) cv.getValue();

                      			if (strClientTypes == null)
                      					 return createReturnValue( INVALID_INITTYPEQUAL, null, null);

                      			strClientTypes = strClientTypes.toLowerCase();

                                cType   = Utils.getProfileFromOtherCTDescription(strClientTypes);

                                if (cType == null)
                                    	 return createReturnValue( UNSUPP_INITTYPEQUAL, null, null);
                                else profilenum = cType.intValue();

                                break;
                        // Falls through, so type 15 runs exactly the same lookup as type 16.
                        case 15 : // handled like 16 (OtherClientTypeDescriptions)
                        case 16 : //initType = Other.(Check OtherClientTypeDescriptions).
                        	      p = ci.getProperty("OtherClientTypeDescriptions");
                                  cv = null;
                                     if (p != null)
                                         cv = p.getValue();
                                     if (cv == null)
                                         return createReturnValue(INVALID_INITTYPEQUAL,null,null);

                                  cvector = (Vector)cv.getValue();
                                  strClientTypes = "";
                                  if (cvector == null || cvector.isEmpty())
                           	         return createReturnValue(INVALID_INITTYPEQUAL, null, null);

                           		  cv = (CIMValue)cvector.elementAt(0);
                           		  strClientTypes = (String) cv.getValue();

                				  if (strClientTypes == null)
                						 return createReturnValue( INVALID_INITTYPEQUAL, null, null);

                				  strClientTypes = strClientTypes.toLowerCase();

                                  cType   = Utils.getProfileFromOtherCTDescription(strClientTypes);

                                  if (cType == null)
                                	  return createReturnValue( UNSUPP_INITTYPEQUAL, null, null);
                                  else profilenum = cType.intValue();
                                  break;
                        // The four high initiator types map straight to profile numbers 18, 20, 19
                        // and 26.
                        case 32770 : profilenum = 18; break;
                        case 32780 : profilenum = 20; break;
                        case 32790 : profilenum = 19; break;
                        case 32800 : profilenum = 26; break;
                        default: return createReturnValue( INVALID_INITTYPE, null, null);
                    }

                    // obtain instance of hostarray from profile
                    profile = Utils.getESSProfile(dc.isESSNNN(), profilenum);
                    if (profile == "")
                    {
                        //validation of inittype for unknown profiles
                        return createReturnValue( UNSUPP_SETTING, null, null);
                    }
                } catch (Exception e)
                {
                	// The exception is logged, and the caller sees only INVALID_SETTING.
                	TransactionThread.log.exception(e);

                    return createReturnValue( INVALID_SETTING, null, null);
                }
            } //End of else block

	          //Now determine if implementation is for ESS API, DS8000 API, or CLI
			  if (dc.isESSNNN()) {
				  // ESS or DS8000 implementation, use the same code.
				  return CreateStorageHardwareIDNNN(context, ElementName, StorageID, IDType,
						                            OtherIDType, profile);
			  }
			  // On the CLI path, the profile number travels with the name so it can be stored on
			  // the new HardwareID instance.
			  return CreateStorageHardwareID2105(context,  StorageID, ElementName, profile, profilenum);

        } catch (Exception e)
        {
        	TransactionThread.log.exception(e);

            // Generic internal-failure code, returned for any exception that escapes the checks or
            // either implementation path.
            return createReturnValue(4L, ""); // Internal failure
        }
    }

    /**
     *
     * Delete a HardwareID
     *
     */
    public CIMValue DeleteStorageHardwareID(ProviderContext context, CIMObjectPath HardwareID)
    {
        // The outer catch turns any unexpected exception, including one from the InstanceID split
        // below, into return code 4.
        try
        {
            // Objects thru cimom util
            CIMOMHandle ch = null;

            TransactionThread.log.debugEntry("Input Parameter HardwareID ", HardwareID);

            // Retrieve static context info
            ch 				   = context.source.getCIMOMHandle();
            GenericProvider gp = context.source;
            long tranNum 	   = context.transactionID;
            CIMObjectPath cop  = context.cop;
            DeviceConfiguration dc = context.config;

        	//Verify that the object being passed is a StorageHardwareID path.
            CIMProperty keys = null;
            Vector objkeys = null;
            String HWId = null, storageId=null, ess_id = null, portWWN = null;
            int pos=0;

            // Only references to IBMTSESS_StorageHardwareID are accepted; a null reference also
            // returns INVALID_HWID.
            if (HardwareID == null || !HardwareID.getObjectName().equals("IBMTSESS_StorageHardwareID"))
                return createReturnValue(INVALID_HWID, null, null);

            // Scans every key of the reference; if InstanceID appears more than once, the last one
            // read wins.
            objkeys = HardwareID.getKeys();
            for (int n=0; n<objkeys.size(); n++) {
                keys = (CIMProperty) objkeys.get(n);
                if (keys.getName().equals("InstanceID"))
                    HWId = (String) keys.getValue().getValue();
            }  // end of for

            //split the InstanceID into the ess id and the part after the dash.
            if (HWId==null)
                return createReturnValue( INVALID_HWID, null, null);
            // Splits at the first dash. For example, "D1-10000000C9ABCDEF" gives ess_id "D1" and
            // portWWN "10000000C9ABCDEF". With no dash, pos is -1 and substring throws, which ends
            // in return code 4.
            pos = HWId.indexOf("-");
            ess_id = HWId.substring(0,pos);
            portWWN = HWId.substring(pos+1);

            //verify that it is the correct ess
            if (!dc.id.equalsIgnoreCase(ess_id))
              return  createReturnValue(SYSTEM_SCOPE, null, null);

            //get the storageID from hardwareID
            CIMValue pv = null;
            String hostName = null;

            // call the provider to get the storageID from hardwareID
            try
            {
              // storageId is set only after the ElementName lookup also succeeds. If either lookup
              // throws, the exception is only logged, storageId stays null, and the method returns
              // INVALID_HWID.
              pv = gp.getPropertyValue (tranNum, HardwareID,"IBMTSESS_StorageHardwareID","StorageID");
              hostName =  gp.getFastProperty (0L, HardwareID,HardwareID.getObjectName(),"ElementName").toString();
              if(pv != null)
                storageId = (String)pv.getValue();
            } catch (Exception e)
            {
            	TransactionThread.log.exception(e);

            	TransactionThread.log.debug("exception in retrieving IBMTSESS_StorageHardwareID's StorageID property", e);
            }
            if (storageId == null)
            {
                return  createReturnValue(INVALID_HWID, null, null);
            }

			//If this is DS8000, use NI Interface.
			if (dc.isESSNNN()) {
				// The NI path finds the port by the WWN taken from InstanceID, while the CLI path
				// uses the StorageID property and the host name.
				return DeleteStorageHardwareIDNNN(context, portWWN);
			}
			return DeleteStorageHardwareID2105(context, storageId, hostName);
        } catch (Exception e)
        {
        	TransactionThread.log.exception(e);
        	return createReturnValue(4L, "");
        }
    }

    /**
     * Checks that storageID parses as hex, lists the device's host connections as initiator/host
     * pairs through the CLI, and decides from whether the initiator and the host name already
     * appear. It creates a connection only when neither appears, then builds the HardwareID
     * reference, clears the CLI cache and starts a re-prime. An existing initiator under the same
     * name returns DTMF_STORAGEID_EXISTS, and a mismatch in either direction returns
     * INVALID_ELEMENTNAME.
     */
    private CIMValue CreateStorageHardwareID2105(ProviderContext context, String storageID, String ElementName, String profileName, int profilenum) {

        boolean exists = false;
        boolean nameexists = false;
        Vector result = new Vector();

        // Retrieve static context info
        DeviceConfiguration dc = context.config;
        GenericProvider gp = context.source;
        CIMObjectPath cop  = context.cop;
        CIMOMHandle ch 	= context.source.getCIMOMHandle();

        // Used only in the log messages; the command itself builds the same argument again.
        String ess = "ess="+dc.id;

        // StorageID must be a port WWN in hexadecimal form
        try {
            if (storageID == null)
                return createReturnValue(INVALID_STORAGEID, null, null);
            // Called only to validate the input; the parsed value is discarded, and a null or
            // non-hex WWN returns INVALID_STORAGEID.
            Utils.hexToLong(storageID, 16);
        } catch (Exception e) {
            TransactionThread.log.exception(e);
            return createReturnValue(INVALID_STORAGEID, null, null);
        }

        try {
            // Credentials are masked in the trace line.
            TransactionThread.log.debugMessage("esscli -u ***** -p ***** -s "+ dc.ipAddress+" -nohdr -fmt init,host list hostconnection -d "+ess, null);

            //If second IP is present, "-b <second_ip>" is put in front of the other parameters.
            int offset = 0;
            // With a second address, the array grows to 9 entries: "-b" and the address take slots
            // 0 and 1, and "-nohdr" through "ess=<id>" move to slots 2..8. Without one, the array
            // has 7 entries, starting at slot 0.
            String secondIP = dc.ipAddressA;
            if (secondIP != null && !secondIP.equals("")) {
                offset = 2;
            }
            String[] strArray = new String[7+offset];
            if (offset == 2) {
                strArray[0] = "-b";
                strArray[1] = secondIP;
            }
            strArray[0+offset] = "-nohdr";
            strArray[1+offset] = "-fmt";
            strArray[2+offset] = "init,host";
            strArray[3+offset] = "list";
            strArray[4+offset] = "hostconnection";
            strArray[5+offset] = "-d";
            strArray[6+offset] = "ess=" + dc.id;
            String [] command2 = EssCLICmdHandler.buildCLICommand(dc, strArray);
            Process proc =null ;
            boolean retry = true;
            int i = 0;
            // The command runs again whenever the last output line contains "Operation Failed.".
            // Because i must exceed MAX_RETRY to stop, there are at most MAX_RETRY+1 runs. The
            // output is cleared even after the last failed run, so the checks below then see an
            // empty list.
            while (retry)
            {
           	 proc = Runtime.getRuntime().exec(command2);
           	 EssCLICmdHandler.getResultFromProcess(proc, result, true);

           	 if(result.size()>0 && ((String)result.get(result.size()-1)).indexOf("Operation Failed.") != -1)
           	 {
           		 retry = true;
           		 i++;
           		 if(i > EssCLICmdHandler.MAX_RETRY)
           		 {
           			 TransactionThread.log.debugMessage("failed to execute: esscli -u ***** -p ***** -s "+
           					 dc.ipAddress+" -nohdr -fmt init,host list hostconnection -d "+ess+", retry attempts exceeded",
           					 null);
           			 retry = false;
           		 }
           		 else
           		 {
           			 TransactionThread.log.debugMessage("failed to execute: esscli -u ***** -p ***** -s "+
           					 dc.ipAddress+" -nohdr -fmt init,host list hostconnection -d "+ess+", trying again...",
           					 null);
           			 Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
           		 }
           		// Cleared so the next run's output does not pile onto the failed one.
           		result.clear();
           	 }
           	 else retry =false;
            }         //end while

        } catch (Exception e) {
        	TransactionThread.log.exception(e);

        	return createReturnValue(EXCEPTION_LIST_HOSTCONNECTION, null, null);
        }

        String profile = profileName;

        // Each line is split on whitespace into initiator and host name. A line with fewer than
        // two tokens throws NoSuchElementException, which reaches the caller's outer catch and
        // returns 4.
        for (int i = 0; i < result.size(); i++) {
            String element = (String) result.get(i);
            StringTokenizer st = new StringTokenizer(element);
            String cli_init_user_id=st.nextToken();
            String cli_host_user_id=st.nextToken();
            if (cli_init_user_id.equalsIgnoreCase(storageID)) //do case insensitive I_compare
                exists=true;        //init exists
            // Also matches the "CIM_" form, because this method stores new host names with that
            // prefix.
            if (cli_host_user_id.equalsIgnoreCase(ElementName) || cli_host_user_id.equalsIgnoreCase("CIM_" + ElementName))
                nameexists = true;
        }

        if (exists == false && nameexists == true)  // name exists but init not mapped
           	return createReturnValue( INVALID_ELEMENTNAME, null, null );

        if (exists == true && nameexists == false) // init exists under another name
           	return createReturnValue(INVALID_ELEMENTNAME, null, null);

        if (exists==false && nameexists == false ) //Host Nick Name does not match, Init does not match -- new hc create
        {
            TransactionThread.log.debugMessage("hostconnection doesn't exist for this initiator",storageID);

            // user id has space, so surround it with quotes.
            String userid = ElementName;
            // Builds the CLI host name. For example, "db1" becomes "CIM_db1", "my host" becomes
            // "'CIM_my host'", and "'my host'" stays as it is because it already starts with a
            // quote. Double quotes inside a spaced name are replaced with single quotes.
            if (ElementName.indexOf(" ") != -1) {
                // do not use double-quote (") in userid.
                if (ElementName.indexOf("\"") != -1) {
                    // replace with single quote "'" character
                    userid = ElementName.replace('"', '\'');
                }

                if (!userid.startsWith("'")) {
                    userid = "'CIM_" + userid;
                }
                if (!userid.endsWith("'")) {
                    userid += "'";
                }
            } else {
                userid = "CIM_"+ElementName;
            }

            // Cleared before the create call; the call's result then replaces this vector.
            result.clear();

            String argList1 = "ess=" + dc.id + " host=" + userid + " init=" + storageID + " profile=" + profile;
            try {
                result = EssCLICmdHandler.execHostconnectionCmd ("create", argList1, dc, gp);
            } catch (Exception e) {
            	TransactionThread.log.exception(e);

            	return createReturnValue(LOGICAL_OP_CANNOT_CREATE_HOSTCONNECTION, null, null);
            }
            // Only the first output line is checked for success; an empty result would throw and
            // reach the caller's outer catch.
            if (((String) result.get(0)).indexOf("Operation Successful") == -1) {
                return  createReturnValue(LOGICAL_OP_CANNOT_CREATE_HOSTCONNECTION,  null, null);
            }

            //add HardwareID
            CIMObjectPath hcop = new CIMObjectPath("IBMTSESS_StorageHardwareID");
            // The new reference lives in the same namespace as the invoked path.
            hcop.setNameSpace(cop.getNameSpace());
            CIMInstance inst = null;
            try	{
                inst = ch.getClass(hcop, false).newInstance();
            } catch (Exception e 	) {
            	TransactionThread.log.exception(e);
            	return createReturnValue(EXCEPTION_CREATING_HWID_INSTANCE, null, null);
            }

            // Now set all the properties for this instance.
            inst.setProperty("InstanceID", new CIMValue(new String(dc.id+"-"+storageID), DT_STRING));
            inst.setProperty("StorageID", new CIMValue(storageID, DT_STRING));
            inst.setProperty("IDType", new CIMValue(new UnsignedInt16(USER_ID_TYPE_PortWWN), DT_UINT16));
            // Profile number 0 here means no setting was supplied.
            inst.setProperty("profile", new CIMValue(new UnsignedInt16(profilenum), DT_UINT16));
            // Stores the CLI host name, with the "CIM_" prefix and any quotes, which Delete later
            // compares with the listed host name.
            inst.setProperty("ElementName", new CIMValue(userid, DT_STRING));

            // now build up the object path
            Vector keys1 = new Vector();
            keys1 = inst.getKeyValuePairs();
            hcop.setKeys (keys1);

            // clear the cli cache
            EssCLICmdHandler.clearCache(dc.ipAddress);

            // refill the cache after sleeping
            try {
                // Blocks the call for UPDATE_SLEEP, then starts a PrimeCache thread. Failures here
                // are only logged, and the method still returns 0.
                Thread.sleep(UPDATE_SLEEP);
                PrimeCache hc_pcache = new PrimeCache(dc, ch);
                hc_pcache.start();
            } catch (Exception ee) {
            	TransactionThread.log.exception(ee);
            }
            CIMProperty p = new CIMProperty("HardwareID",   new CIMValue(hcop, DT_REFERENCE));
            // The output list is created on first use and then shared with the caller.
            if (context.out == null)
            {
            	context.out = new Vector<>();
            }

            context.out.addElement(p);

            TransactionThread.log.debugExit("Output Parameter HardwareID ",hcop);

            return createReturnValue(0L, "");
        } else {  // init exists, init mapped, naming does not matter.
            TransactionThread.log.debugMessage("hostconnection already exist", storageID);
           	// The initiator exists under the same host name, so nothing is created.
           	return createReturnValue(DTMF_STORAGEID_EXISTS, null, null);
        }
    }

    /**
     * Parses the WWN as a hex long, opens the NI connection and host configuration service, and
     * scans the device's SCSI host ports. A port with the same WWN whose user host name contains
     * userID is reused; the same WWN under any other name returns INVALID_ELEMENTNAME. Otherwise a
     * port named "hW_"+userID is created, read back, tuned with its profile's recommended
     * settings, and flushed into the method cache. interfaceID receives the profile name chosen by
     * the caller.
     */
    private CIMValue CreateStorageHardwareIDNNN(ProviderContext context, String userID,
			String StorageID, UnsignedInt16 iDType, String sWInitiatorType,
		String interfaceID) {

		// Retrieve DeviceConfiguration
		NIESSID essid = (NIESSID) context.config.apiRelatedObj;

		// Retrieve static context info
		CIMOMHandle ch     = context.source.getCIMOMHandle();
		CIMObjectPath cop  = context.cop;
		long arraySlot = 0;

		// Get WWPN from path name
		try {
			// The WWN as a long is what gets compared with each port's getWWPN(); a value that
			// does not parse returns INVALID_STORAGEID.
			arraySlot = Utils.hexToLong(StorageID, 16);
		} catch (Exception e) {
			TransactionThread.log.exception(e);
			return createReturnValue(INVALID_STORAGEID , null, null);
		}

		// Get connection so we can get the log Id for tracing
		NIConnection niConn = NIConnectionManager.getInstance().getConnection(context.config.apiIpAddress);
        // Without a connection there is nothing to release, so the error carries the null
        // connection.
        if (niConn == null)
        {
            return createNULLErrorValue(1, null, niConn);
        }

		if (niConn.checkNiConnection() == false)
		{
		    return createConnectionFailValue( "Cannot connect to Internal services at " + context.config.apiIpAddress, niConn);
		}

		// Get host config service
		NIHostConfigurationService niRHService =
			(NIHostConfigurationService) niConn.getNIService((byte) 7);

		if (niRHService == null)
		{
			return createNULLErrorValue( 2, "Cannot retrieve HostConfigurationService", niConn);//ni
		}

		// Find the target port among the SCSI host ports
		QueryResult qr = getSCSIHostPorts(niRHService, essid, niConn, "");
		if (!qr.isSuccessful()) {
			return qr.getError();
		}
		List scsiPortList = qr.getResourceList();

		NISCSIHostPort scsiPort = null;
		// Check if existing SCSIHostPort has a WWPN that matches; its name
		// must contain the user id
		if (scsiPortList != null && !scsiPortList.isEmpty())
		{
			Iterator itr = scsiPortList.iterator();
			while (itr.hasNext()) {
				NISCSIHostPort candidate = (NISCSIHostPort) itr.next();
				if (candidate == null)
					continue;

				// Only the first port with this WWN decides the outcome. Its name is tested by
				// containment, so a port named "hW_db1" is reused for userID "db1".
				if (arraySlot == candidate.getWWPN()) {
					String nickName = candidate.getUserHostName();
					if (nickName != null && nickName.indexOf(userID) != -1)
					{
						scsiPort = candidate;
						break;
					} else
					{
						return createReturnValue(INVALID_ELEMENTNAME, null, niConn);
					}
				}
			}
		}

	    // If scsiPort is null, create new SCSIHostPort
		if (scsiPort == null) {
			// The new port carries the WWN, the profile name passed in as interfaceID, and the
			// "hW_" name. An exception or a null port returns
			// LOGICAL_OP_CANNOT_CREATE_HOSTCONNECTION.
			try {
				scsiPort =
				    NIResourceFactory.newSCSIHostPort(essid, arraySlot, interfaceID, "hW_" + userID, "");
			} catch (Exception e) {
				TransactionThread.log.exception(e);
			}
			if (scsiPort == null) {
				return createReturnValue(LOGICAL_OP_CANNOT_CREATE_HOSTCONNECTION, null, niConn);
			}

			NIConfigCreatedResult cResult = null;

			try {
				Utils.showNIMethodParams("NIHostConfigurationService", "createHostPort", scsiPort);
				cResult = niRHService.createHostPort(scsiPort);
				Utils.logNIResultValue("NIHostConfigurationService", "createHostPort", cResult);
			} catch (Exception e) {
				return createInternalExceptionValue(e, "Cannot retrieve SCSIHostPorts", niConn);
			}

			if (cResult == null) {
				return createNULLErrorValue( 4, "Internal returned null creating SCSIHostPort", niConn);//ni
			}

			// Could have returned some messages along with NI return code.
			if (cResult != null && !cResult.isSuccessful()) {
				return createNIReturnValue( cResult.getCode(),
						"Error creating SCSIHostPort", niConn);
			} else {
				// Successful, capture the ID
				NISCSIHostPortID scsiId = (NISCSIHostPortID) cResult.getResourceID();
				cResult = null;
				NISCSIHostPortID[] temp={scsiId};
				qr = getSCSIHostPorts(niRHService, temp, null, "");
				if (!qr.isSuccessful()) {

				}
				scsiPort = (NISCSIHostPort) qr.getResourceList().get(0);

				//send the recommended settings with NIHostConfigurationService.modifyHostPort
				NIPortProfile profile = Utils.getPortProfile(scsiPort.getPortProfile());
				if(profile != null){
					scsiPort.setAddressDiscovery(profile.getRecommendedAddressDiscovery ());
					scsiPort.setLogicalBlockSize(profile.getRecommendedLogicalBlockSize());
					scsiPort.setAttachingPortTopology(NIFabricTopologyScsiFcp.Option);
					NIConfigResult result = null;
					//send the port with recommended settings for SCSI-FCP
					try {
						Utils.showNIMethodParams("NIHostConfigurationService", "modifyHostPort", scsiPort);
                        result = niRHService.modifyHostPort(scsiPort);
                        Utils.logNIResultValue("NIHostConfigurationService", "modifyHostPort", result);
					}
					catch(Exception e){
						TransactionThread.log.exception(e);
					}
					if(result == null){
						TransactionThread.log.error("NIHostConfigurationService.modifyHostPort returned null."); //non-nls-1
					} else if (!result.isSuccessful()) {
						TransactionThread.log.error("NIHostConfigurationService.modifyHostPort returned " + result.getCode()); //non-nls-1
					}
				}else{
					TransactionThread.log.error("This Protocol Controller has an invalid PortProfile"); //non-nls-1
				}

			    // Both services are needed to build the cache buffer. If either is missing, the
			    // cache is not refreshed, but the method still goes on to return the new
			    // reference.
			    NILogicalConfigurationService niLCService = (NILogicalConfigurationService)
			        niConn.getNIService((byte) 8);

				NIPhysicalConfigurationService niPCService = (NIPhysicalConfigurationService)
				    niConn.getNIService((byte) 11);
			    if (niLCService == null) {
			        TransactionThread.log.error("Cannot retrieve LogicalConfigurationService. Unable to update cache.");
			    } else {
					if (niPCService == null) {
			            TransactionThread.log.error("Cannot retrieve PhysicalConfigurationService. Unable to update cache.");
					} else {
					    if (scsiPort != null) {
					        MethodCacheBuffer mcb =
					            new MethodCacheBuffer(essid, niLCService, niPCService,
	       						niRHService, null);

					        // Pushes the new port into the cached controller data so that later
					        // reads see it without a full reload.
					        mcb.flushControllerUpdate(scsiPort, null);
					    }
					}
			    }
			}
		}

		// If this far, build the HardwareID reference to send back
	    CIMObjectPath hcop = new CIMObjectPath("IBMTSESS_StorageHardwareID");
		// Built for both a reused and a newly created port. StorageID goes in exactly as given,
		// and DeleteStorageHardwareIDNNN later parses the part after the dash as hex.
		hcop.setNameSpace(cop.getNameSpace());
		CIMInstance inst = null;
		try	{
			inst = ch.getClass(hcop, false).newInstance();

			// Now set the InstanceID property for this instance.
			inst.setProperty("InstanceID",
					         new CIMValue(new String(context.config.id+"-"+StorageID)));

			// now build up the object path
			Vector keys1 = new Vector();
			keys1 = inst.getKeyValuePairs();
			hcop.setKeys (keys1);
		} catch (Exception e) {
			TransactionThread.log.exception(e);
			return createReturnValue(EXCEPTION_CREATING_HWID_INSTANCE, null, niConn);
		}

		CIMProperty p = new CIMProperty("HardwareID",   new CIMValue(hcop, DT_REFERENCE));
		if (context.out == null)
		{
			// Created on first use with room for the one output parameter.
			context.out = new Vector<>(1);
		}
		context.out.addElement(p);

		TransactionThread.log.debugExit("Output Parameter HardwareID ", hcop);

		return createReturnValue(0L, niConn);
	}

    /**
     * Lists host connections through the same retried CLI call as the create path and looks for
     * the first line whose initiator equals storageID. The delete runs only when that line's host
     * equals hostName and contains "CIM_". A matching host without "CIM_" returns
     * LOGICAL_STATE_CONTROLLER_NOT_DELETED, and another host returns INVALID_HWID. When no line
     * has the initiator, no branch applies and the method returns 0 without deleting anything.
     */
    private CIMValue DeleteStorageHardwareID2105 (ProviderContext context, String storageID, String hostName) 
    {
        CIMOMHandle ch = context.source.getCIMOMHandle(); //non-nls-1
        DeviceConfiguration dc = context.config;
        GenericProvider gp = context.source;
        boolean checkHost = false;
        // hostMatches and secondConnector act as 0/1 flags and are set only from the line whose
        // initiator matched.
        int hostMatches = 0;
        int secondConnector = 0;
        Vector result = new Vector();
        String ess = "ess="+dc.id; //non-nls-1
        
        try
        {
            TransactionThread.log.debugMessage("esscli -u ***** -p ***** -s "+ dc.ipAddress +" -nohdr -fmt init,host list hostconnection -d "+ess, null);
            
            //If second IP is present, "-b <second_ip>" is put in front of the other parameters.
            int offset = 0;
            String secondIP = dc.ipAddressA; 
            if(secondIP != null && !secondIP.equals("")) {
                offset = 2;
            }
            // Same layout as the create path: 7 entries, or 9 when "-b" and the second address
            // come first.
            String [] strArray = new String[7+offset];
            if (offset == 2) {
        	    strArray[0] = "-b";
            	strArray[1] = secondIP;
            }
        	strArray[0+offset] = "-nohdr"; //non-nls-1
            strArray[1+offset] = "-fmt"; //non-nls-1
            strArray[2+offset] = "init,host"; //non-nls-1
            strArray[3+offset] = "list";
            strArray[4+offset] = "hostconnection";
            strArray[5+offset] = "-d";
            strArray[6+offset] = "ess=" + dc.id;
            String [] command = EssCLICmdHandler.buildCLICommand(dc, strArray);            
            Process proc1 =null ;
            boolean retry = true;
            int i = 0;
            // Same retry rule as the create path: at most MAX_RETRY+1 runs, and the output is
            // cleared after the last failure.
            while (retry)
            {
           	 proc1 = Runtime.getRuntime().exec(command);
           	 EssCLICmdHandler.getResultFromProcess(proc1, result, true);
           	 if(result.size()>0 && ((String)result.get(result.size()-1)).indexOf("Operation Failed.") != -1)
           	 {
           		 retry = true;
           		 i++;
           		 if(i > EssCLICmdHandler.MAX_RETRY)
           		 {
           			 TransactionThread.log.debugMessage("failed to execute: esscli -u ***** -p ***** -s "+ dc.ipAddress +" -nohdr -fmt init,host list hostconnection -d "+ess+", retry attempts exceeded", 
           					 null);                   			 
           			 retry = false;
           		 }
           		 else
           		 {
           			 TransactionThread.log.debugMessage("failed to execute: esscli -u ***** -p ***** -s "+ dc.ipAddress +" -nohdr -fmt init,host list hostconnection -d "+ess+", trying again...", 
           					 null);
           			 Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
           		 }
           		result.clear();
           	 }
           	 else retry =false;
            }         //end while

        } catch (Exception e)
        {
            TransactionThread.log.exception(e);
            return createReturnValue( EXCEPTION_LIST_HOSTCONNECTION, null, null); 
        }
        
        for (int i = 0; i < result.size(); i++)
        {
            String element = (String) result.get(i);
            StringTokenizer st = new StringTokenizer (element);
            // Any line with fewer than two tokens throws and reaches the caller's outer catch.
            String initiator=st.nextToken();
            String host = st.nextToken();
            if (initiator.equalsIgnoreCase(storageID))          
            { 
                checkHost = true ;
                System.out.println("checkHost " + checkHost);
                // hostName comes from the instance's ElementName, which on this path is the stored
                // CLI name, such as "CIM_db1".
                if(host.equalsIgnoreCase(hostName))
                {
                    hostMatches = 1;
                }
                // Looks for "CIM_" anywhere in the name, not only as a prefix.
                if ((host.indexOf("CIM_")) != -1) 
                    secondConnector = 1;
                // Only the first line with this initiator is considered.
                break;
            }
        }
        
        
        if ( checkHost == false && hostMatches == 1) 
            return createReturnValue(INVALID_HWID, null, null );
            
        if ( checkHost == true && hostMatches == 0)
            return createReturnValue(INVALID_HWID, null, null );
        
        if ( checkHost == true && hostMatches == 1 && secondConnector == 1)
        {
            TransactionThread.log.debugMessage("hostconnection exists",storageID);
            result.clear();
            // The delete is keyed by device and initiator only; the host name was already checked
            // above.
            String argList = "ess=" + dc.id + " init=" + storageID ;  
            try 
            {
                result = EssCLICmdHandler.execHostconnectionCmd ("delete", argList, dc, gp);
            } catch (Exception e) 
            {
                TransactionThread.log.exception(e);
                return createReturnValue(LOGICAL_OP_CANNOT_DELETE_HOSTCONNECTION, null, null);
            }
            // Success is judged from the first output line only.
            if ( ((String) result.get(0)).indexOf("Operation Successful") == -1)
                return  createReturnValue(LOGICAL_OP_CANNOT_DELETE_HOSTCONNECTION,  null, null);
            
            // clear the cli cache
            EssCLICmdHandler.clearCache(dc.ipAddress);
            // refill the cache after sleeping
            try
            {
                // Blocks for UPDATE_SLEEP before starting the PrimeCache thread; failures are
                // logged and the method still returns 0.
                Thread.sleep(UPDATE_SLEEP);
            	PrimeCache hc_pcache = new PrimeCache(dc, ch);
                hc_pcache.start();
            } catch (Exception ee)
            {
                TransactionThread.log.exception(ee);
                TransactionThread.log.debug("exception in thread execution", ee);
            }   
            return createReturnValue(0L, "");
        } else if ( checkHost == true && hostMatches == 1 && secondConnector == 0)
        {
            return createReturnValue(LOGICAL_STATE_CONTROLLER_NOT_DELETED, null, null);
        }
        
        TransactionThread.log.debugExit("Output Parameter ", 0);
        
         // Reached only when no listed connection had this initiator.
         return createReturnValue(0L, "");
    }

    /**
     * HWID is the part of InstanceID after the dash, parsed as a hex WWN. The first SCSI host port
     * with that WWN is deleted through the host configuration service. On success, the port is
     * removed from the method cache and its volume group is deleted on a best-effort basis.
     */
    private CIMValue DeleteStorageHardwareIDNNN(ProviderContext context, String HWID) {
    	// Retrieve the DeviceConfiguration instance
		NIESSID essid = (NIESSID) context.config.apiRelatedObj;

		long arraySlot = 0;
		NISCSIHostPort port = null;

		// Get WWPN from path name
		try {
			// A value that does not parse returns INVALID_HWID before any connection is opened.
			arraySlot = Utils.hexToLong(HWID, 16);
		} catch (Exception e) {
			TransactionThread.log.exception(e);
			return createReturnValue(INVALID_HWID, null, null);
		}

		// Get connection so we can get the log Id for tracing
		NIConnection niConn = NIConnectionManager.getInstance().getConnection(context.config.apiIpAddress);
        if (niConn == null)
        {
            return createNULLErrorValue(1, null, niConn);
        }

		if (niConn.checkNiConnection() == false)
		{
			return createConnectionFailValue("Cannot connect to Internal services at " + context.config.apiIpAddress, niConn);
		}

		// Get host config service
		NIHostConfigurationService hcService =
			(NIHostConfigurationService) niConn.getNIService((byte) 7);
		if (hcService == null)
		{
			return createNULLErrorValue( 2, "Cannot retrieve NIHostConfigurationService", niConn);
		}

		// Find the target port among the SCSI host ports
		QueryResult qr = getSCSIHostPorts(hcService, essid, niConn, "");
		// Returns the error value that getSCSIHostPorts has already built.
		if (!qr.isSuccessful()) {
			return qr.getError();
		}

		List scsiPortList = qr.getResourceList();
		if (scsiPortList != null && !scsiPortList.isEmpty()) {
			Iterator itr = scsiPortList.iterator();
			while (itr.hasNext()) {
				NISCSIHostPort candidate = (NISCSIHostPort) itr.next();
				if (candidate == null)
					continue;

				// The first port with a matching WWN is chosen, whatever its host name.
				if (arraySlot == candidate.getWWPN()) {
					port = candidate;
					break;
				}
			}
		}

		// No port on the device has this WWN.
		if (port == null) {
			return createReturnValue(INVALID_HWID, null, niConn);
		}

		// Found, now delete it.
		NIConfigResult nir = null;
		try {
			Utils.showNIMethodParams("NIHostConfigurationService", "deleteHostPort", (NISCSIHostPortID)port.getID());
		    // The port is deleted by its NI ID rather than by its WWN.
		    nir = hcService.deleteHostPort((NISCSIHostPortID)port.getID());
		    Utils.logNIResultValue("NIHostConfigurationService", "deleteHostPort", nir);
		} catch (Exception e) {
			return createInternalExceptionValue(e, "Cannot delete SCSIHostPort", niConn);
		}

		if (nir == null) {
			return createNULLErrorValue( 6, "Internal returned null when deleting SCSIHostPort", niConn);
		}

		// Could have returned some messages along with NI return code.
		if (!nir.isSuccessful()) {
			return createNIReturnValue( nir.getCode(),
					"Error deleting SCSIHostPort", niConn);
		} else {
			// Only the device ID is needed to drop the deleted port from the cache.
			MethodCacheBuffer mcb =
				new MethodCacheBuffer(essid, null, null,
						null, null);

			mcb.flushControllerDelete(port);
			// Runs after the port is gone; whatever happens to the volume group, the result stays
			// 0.
			deleteVolumeGroup(context, port.getVolumeGroup());
			TransactionThread.log.debugExit("Output Parameter ", new Integer(0));
			return createReturnValue(0L,  niConn);
		}
    }

    /**
     * Deletes the volume group of a removed port on its own NI connection and reports nothing
     * back. The connection is released on the failure exits and after a successful delete.
     */
    private void  deleteVolumeGroup(ProviderContext context, NIVolumeGroupID volGroupID)
    {
    	// A null ID or a group number of -1 skips the delete.
    	if (volGroupID == null || volGroupID.getVolumeGroupNumber() == -1) return;

        NIConnectionManager niConMgr = NIConnectionManager.getInstance();
        NIConnection niConn = null;
        NIConfigResult niConfigResult = null;

        // Get a connection
        niConn = niConMgr.getConnection(context.config.apiIpAddress);
        if (niConn == null) {
         	return;
        }
        if (niConn.checkNiConnection() == false) {
            niConn.release();
            return;
        }

        // Get Logical services
        NILogicalConfigurationService niLCService =
        	(NILogicalConfigurationService) niConn.getNIService((byte) 8);
        if (niLCService == null) {
            niConn.release();
            return;
        }

        try {
			Utils.showNIMethodParams("NILogicalConfigurationService" , "deleteVolumeGroup" , volGroupID);
            niConfigResult = niLCService.deleteVolumeGroup(volGroupID);
            Utils.logNIResultValue("NILogicalConfigurationService" , "deleteVolumeGroup" , niConfigResult);
        }
        catch(Exception e) {
        	TransactionThread.log.debug("Exception while deleting VolumeGroup " + e);
         	niConn.release();
        	return;
        }

        // A failed delete is only logged; the caller cannot tell whether the group was removed.
        if(niConfigResult.isSuccessful() != true) {
        	TransactionThread.log.debug("The VolumeGroup is attached to another hostport");
        	niConn.release();
        }
        else {
        	niConn.release();
        	return;
        }
    }
}
