/*
 * Grants and removes LUN-masking access between a subject (an IBMTSSVC_StorageHardwareID or
 * IBMTSSVC_Host path) and IBMTSSVC_Controller instances, returning a UINT32 status CIMValue where
 * 0 is success. assignAccess validates the subject, then parses and checks every target through
 * checkController, then calls assignOneController for each target. assignOneController ensures an
 * IBMTSSVC_Privilege instance exists and recreates the controller with DeviceID
 * "<ioGroup>-<hostID>" and AccessGranted true. removeAccess pairs privilege strings with target
 * strings by index, checks each pair with checkPrivilegeAndTarget, then calls deleteInstances,
 * which recreates the controller as "<ioGroup>-" with AccessGranted false and deletes the
 * privilege. In both operations every input is validated before any instance is changed, and all
 * repository access goes through context.source and the internal InstanceProvider of its CIMOM
 * handle, in the namespace of context.cop.
 */
package com.ibm.provider.svc.methods;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt32;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.CIMOMHandleLocal;
import com.ibm.http.TransactionThread;
import com.ibm.provider.InstanceProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.svc.SVCProviderConstants;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds no fields; every method takes its transaction ID, namespace and repository access from the
 * ProviderContext passed in, so calls share no state except the CIM instances they change.
 */
public class LunMaskPrivilegeService implements SVCProviderConstants 
{

    /**
     * Returns 0 after revoking every pair, or the first nonzero status found. Entries of
     * anAccessRights and targets are object path strings paired by index, so targets must hold at
     * least as many entries as anAccessRights, and extra targets are ignored. With an empty
     * anAccessRights, nothing is checked beyond the subject and 0 is returned.
     */
    public CIMValue removeAccess(ProviderContext context, CIMObjectPath aSubject, Vector anAccessRights,Vector targets)
    {
         TransactionThread.log.debugEntry("Input Parameter: aSubject: " + aSubject, null);
        // Status 5 is used for an unparsable privilege or target string and when the subject's
        // server check throws.
        CIMValue statusFail = new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        long transactionID = context.transactionID;
        String nameSpace = context.cop.getNameSpace();

        // The subject must be of one of the two classes accepted by checkClassName; otherwise
        // 0x00001000 is returned before any privilege or target is looked at.
        if (!context.source.checkClassName(transactionID, aSubject, "IBMTSSVC_StorageHardwareID") &&
            !context.source.checkClassName(transactionID, aSubject, "IBMTSSVC_Host"))
        {
            CIMValue status = new CIMValue(new Integer(0x00001000), CIMDataType.getPredefinedType(CIMDataType.UINT32));
            TransactionThread.log.error("GPCVE2033E", "LunMaskPrivilegeService ", "removeAccess ", status);
            TransactionThread.log.debugError("Error -> Unsupported Subject ", status);
            return status;
        }

        try
        {
            // compareServerIP compares the subject path with context.cop; a false result gives
            // 0x00008100, while any exception it throws gives 5 through the catch below.
            if (!context.source.compareServerIP(context.cop, aSubject, transactionID))
            {
                CIMValue status = new CIMValue(new Integer(0x00008100), CIMDataType.getPredefinedType(CIMDataType.UINT32));
                TransactionThread.log.error("GPCVE2033E", "LunMaskPrivilegeService ", "removeAccess ", status);
                TransactionThread.log.debugError("Error -> Subject has a cluster scope violation ", status);
                return status;
            }
        }
        catch (Exception ex)
        {
             TransactionThread.log.error("GPCVE2012E", "LunMaskPrivilegeService", "removeAccess ", statusFail);
            TransactionThread.log.debugError("Error = Invalid subject", statusFail);
            return statusFail;
        }

        // Parsed paths are collected in two parallel lists so that nothing is deleted until every
        // pair has passed checkPrivilegeAndTarget.
        Vector anAccessRightsCIMOP = new Vector();
        Vector targetsCIMOP = new Vector();

        //Verify the privilege and parse it
        for (int i = 0; i < anAccessRights.size(); i++)
        {
            CIMObjectPath accessRightObjectPath = new CIMObjectPath();
            try
            {
                 // After parsing, the path's namespace is overwritten with the namespace of
                 // context.cop, so every lookup below uses the request namespace whatever the
                 // string held.
                 accessRightObjectPath.parse((String) anAccessRights.elementAt(i));
            }
            catch (CIMException ex)
            {
                //Write error in log
                TransactionThread.log.error("GPCVE2036E", "LunMaskPrivilegeService", "removeAccess ", new Integer(5));
                TransactionThread.log.debugError("Error = Invalid Privilege: " + anAccessRights.elementAt(i), statusFail);
                return statusFail;
            }

            //Now you can work with the objectpath
            accessRightObjectPath.setNameSpace(nameSpace);

            // Start target checking and parse

            CIMObjectPath targetObjectPath = new CIMObjectPath();
            try
            {
                 // The same index i is used for the target as for the privilege, which is what
                 // pairs them.
                 targetObjectPath.parse((String) targets.elementAt(i));
            }
            catch (CIMException ex)
            {
                //Write error in log
                TransactionThread.log.error("GPCVE2012E", "LunMaskPrivilegeService", "removeAccess ", new Integer(5));
                TransactionThread.log.debugError("Error = Invalid target: " + targets.elementAt(i), statusFail);
                return statusFail;
            }

            //Now you can work with the objectpath
            targetObjectPath.setNameSpace(nameSpace);
            
            // A non-null result is the status of the first failed check for this pair; it is
            // returned at once, and no pair has been changed yet.
            CIMValue status = checkPrivilegeAndTarget(context , accessRightObjectPath, aSubject,targetObjectPath);
            if (status != null)
            {
                return status;
            }

            targetsCIMOP.add(targetObjectPath);
            anAccessRightsCIMOP.add(accessRightObjectPath);
        }

        // Remove all instances.
        for (int i = 0; i < targetsCIMOP.size(); i++)
        {
            // Deletion runs pair by pair; if one pair fails, status 2 is returned, pairs before it
            // stay revoked and later pairs are not processed.
            CIMValue status = deleteInstances(context, (CIMObjectPath) anAccessRightsCIMOP.elementAt(i),
                                              aSubject, (CIMObjectPath) targetsCIMOP.elementAt(i));

            if (status != null)
            {
                TransactionThread.log.debugExit("Output Parameter", status);
                return status;
            }
        }

        // Reached only when every pair was deleted, or when there were no pairs.
        CIMValue status = new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        TransactionThread.log.debugExit("Output Parameter", status);
        return status;
    }


    /**
     * Reverses assignOneController for one target: the controller is recreated with its DeviceID
     * cut back to the I/O group prefix and AccessGranted false, then the privilege instance is
     * deleted. Returns null on success, or status 2 if either step throws a CIMException. The two
     * steps sit in separate try blocks, so when deleting the privilege fails, the controller has
     * already been reset.
     */
    private CIMValue deleteInstances(ProviderContext context, CIMObjectPath anAccessRight,
                                     CIMObjectPath aSubject, CIMObjectPath aTarget)
    {
        long transactionID = context.transactionID;
        String nameSpace = context.cop.getNameSpace();

        try
        {
            InstanceProvider instProvider = ((CIMOMHandleLocal) context.source.getCIMOMHandle()).getInternalProvider();
            // getFastProperty reads the controller's current DeviceID, for example "1-7" after a
            // grant.
            CIMValue controllerDeviceID = context.source.getFastProperty(transactionID, aTarget, "IBMTSSVC_Controller", "DeviceID");
            String originalControllerDeviceID = (String) controllerDeviceID.getValue();
            // Only the text before the first "-" is kept, so "1-7" gives ioGroupID "1" and the new
            // DeviceID "1-"; for groups 0 to 3 that is the form checkController accepts in a later
            // assignAccess.
            StringTokenizer checkToken = new StringTokenizer(originalControllerDeviceID , "-");
            String ioGroupID = checkToken.nextToken();
            String newControllerDeviceID = ioGroupID + "-";
            CIMValue newDeviceIDValue = new CIMValue(newControllerDeviceID , CIMDataType.getPredefinedType(CIMDataType.STRING));

            // The full instance is fetched before deletion so that its other properties carry over
            // into the recreated controller.
            CIMInstance theController = instProvider.getInstance( transactionID , aTarget ,
                                                               new CIMClass("IBMTSSVC_Controller"),
                                                               true);
            //can't delete properties in the controller so
            // update the keys , delete the old instance , then create a new one.
            // 
            instProvider.deleteInstance(transactionID , aTarget );

            CIMValue newName = new CIMValue( (ioGroupID + "-") , CIMDataType.getPredefinedType(CIMDataType.STRING));
            // The DeviceID entry in the key Vector from aTarget.getKeys() is replaced with the new
            // value; the loop stops at the first key named DeviceID and changes nothing if there
            // is none.
            Vector v = aTarget.getKeys();

            for (int i = 0; i < v.size(); i++)
            {
                if ( ( (CIMProperty) v.get(i)).getName().equals("DeviceID"))
                {
                    v.set(i, new CIMProperty("DeviceID", newDeviceIDValue));
                    break;
                }
            }
             // Name gets the same value as DeviceID, matching what assignOneController does with
             // "<ioGroup>-<hostID>".
             theController.setProperty("DeviceID",  newDeviceIDValue );
             theController.setProperty("Name",  newDeviceIDValue );

             // The boolean is built from the string "false", the way assignOneController builds
             // "true".
             CIMValue notGranted = new CIMValue("false", CIMDataType.getPredefinedType(CIMDataType.BOOLEAN));
             theController.setProperty( "AccessGranted", notGranted );
             // This completes the delete-and-recreate sequence; if it throws, the old controller
             // has already been deleted and 2 is returned.
             instProvider.createInstance(transactionID, aTarget , theController );

        }
        catch (CIMException ex)
        {
            TransactionThread.log.debug( this, ex );
            TransactionThread.log.debugError( "Failed", new Integer(2) );
            return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        }


        try
        {
            InstanceProvider instProvider = ((CIMOMHandleLocal) context.source.getCIMOMHandle()).getInternalProvider();
            // The privilege path comes from the caller's string with the request namespace set,
            // and checkPrivilegeAndTarget has confirmed it is associated with both subject and
            // target.
            instProvider.deleteInstance(transactionID, anAccessRight);
            TransactionThread.log.debugExit( "Output Parameter", new Integer( 0 ) );
            return null;
        }
        catch (CIMException ex)
        {
            TransactionThread.log.debug(this, ex );
            TransactionThread.log.err( "Failed", new Integer(2) );
            return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        }
    }


    /**
     * Validates one privilege/target pair for removeAccess and returns null when it may be
     * revoked, or else an error status. The checks run in a fixed order and the first failure
     * wins: privilege class, privilege and target server scope, the privilege among the subject's
     * IBMTSSVC_AuthorizedSubject associators, the privilege among the target's
     * IBMTSSVC_AuthorizedTarget associators, and finally no IBMTSSVC_StorageVolume reachable from
     * the target through IBMTSSVC_ProtocolControllerForUnit.
     */
    private CIMValue checkPrivilegeAndTarget(ProviderContext context , CIMObjectPath anAccessRightObjectPath,
                                             CIMObjectPath aSubjectObjectPath,
                                             CIMObjectPath aTargetObjectPath)
    {
        long transactionID = context.transactionID;
        String nameSpace = context.cop.getNameSpace();

        // A privilege path of any other class gives 0x00001001.
        if (!context.source.checkClassName(transactionID, anAccessRightObjectPath, "IBMTSSVC_Privilege"))
        {
            TransactionThread.log.error( "GPCVE2036E", "AutorizationService", "removeAccess",
                          new Integer(0x00001001) );
            TransactionThread.log.debugError("error -> Unsupported Access Rights",
                          new Integer(0x00001001));
            return new CIMValue(new Integer(0x00001001), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        }

        try
        {
            // A false result gives 0x00008100, while an exception from the check gives 0x00001001.
            if (!context.source.compareServerIP(context.cop, anAccessRightObjectPath,transactionID))
            {
                TransactionThread.log.error( "GPCVE2036E", "AutorizationService", "removeAccess",
                          new Integer(0x00008100) );
                TransactionThread.log.debugError("Error -> AccessRights has a cluster scope violation",
                          new Integer(0x00008100));
                return new CIMValue(new Integer(0x00008100), CIMDataType.getPredefinedType(CIMDataType.UINT32));
            }
        }
        catch (CIMException ex)
        {
             TransactionThread.log.error( "GPCVE2036E", "AutorizationService", "removeAccess",
                          new Integer(0x00001001) );
            TransactionThread.log.debugError("error -> Unsupported Access Rights",
                          new Integer(0x00001001));
            return new CIMValue(new Integer(0x00001001), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        }

        try
        {
            // For the target, an exception from the scope check gives 0x00001002 instead of the
            // 0x00001001 used for the privilege.
            if (!context.source.compareServerIP(context.cop, aTargetObjectPath , transactionID))
            {
                CIMValue status = new CIMValue(new Integer(0x00008100), CIMDataType.getPredefinedType(CIMDataType.UINT32));
                TransactionThread.log.error("GPCVE2033E", "LunMaskPrivilegeService ", "removeAccess ", new Integer(0x00008100));

                TransactionThread.log.debugError("Error -> Target has a cluster scope violation ", new Integer(0x00008100));
                return status;
            }
        }
        catch (Exception ex)
        {
             TransactionThread.log.error("GPCVE2012E", "LunMaskPrivilegeService", "removeAccess ", new Integer(0x00001002));
            TransactionThread.log.debugError("Error = Invalid target", new Integer(0x00001002));
            return new CIMValue(new Integer(0x00001002), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        }


        // Check association between the Privilege instance and the AuthorizedSubject instance
        CIMObjectPath subjectPrivilegeClgpPath = new CIMObjectPath("IBMTSSVC_AuthorizedSubject", nameSpace);
        // An empty association list gives 0x00001000, a non-empty list without the privilege gives
        // 0x00001001, and an exception from the lookup gives 0x00001000.
        try
        {
            // Get all privileges associated with the subject
            // associatedAddressSpaces contains a list of CIMObjectPaths of class IBMTSSVC_Privilege
            Vector associatedAddressSpaces = context.source.associatorNames(transactionID, subjectPrivilegeClgpPath,
                                                                            aSubjectObjectPath, "IBMTSSVC_Privilege", null, null);

            if (associatedAddressSpaces.size() == 0)
            {
                // No privilege found for the subject.
                TransactionThread.log.error( "GPCVE2035E", "AutorizationService", "removeAccess",
                              new Integer(0x00001000));
                TransactionThread.log.debugError("Error -> Invalid Subject ", new Integer(0x00001000));
                return new CIMValue(new Integer(0x00001000), CIMDataType.getPredefinedType(CIMDataType.UINT32));
            }
            else
            {
                //Check if any of the found privileges matches the access right inputparameter
                boolean match = false;
                // Matching uses CIMObjectPath.equals against each associated path, so the
                // privilege parsed from the caller's string must equal one of the returned paths
                // for the pair to pass.
                for (int i = 0; i < associatedAddressSpaces.size(); i++)
                {
                    if (anAccessRightObjectPath.equals( (CIMObjectPath) associatedAddressSpaces.elementAt(i)))
                    {
                        match = true;
                        break;
                    }
                }

                // Privileges exist for the subject, but none matches the access right.
                if (!match)
                {
                    TransactionThread.log.error( "GPCVE2036E", "AutorizationService", "removeAccess",
                                  new Integer(0x00001001));
                    TransactionThread.log.debugError("error -> Unsupported Access Rights",
                                  new Integer(0x00001001));
                    return new CIMValue(new Integer(0x00001001), CIMDataType.getPredefinedType(CIMDataType.UINT32));
                }
            }
        }

        catch (Exception ex)
        {
            TransactionThread.log.error( "GPCVE2035E", "AutorizationService", "removeAccess",
                          new Integer(0x00001000));
            TransactionThread.log.debugError("Error -> Invalid Subject ", new Integer(0x00001000));
            return new CIMValue(new Integer(0x00001000), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        }

        // Check association between the Privilege instance and the AuthorizedTarget instance
        CIMObjectPath targetPrivilegeClgpPath = new CIMObjectPath("IBMTSSVC_AuthorizedTarget", nameSpace);
        // Same pattern as the subject check, but every failure here, including a missing match,
        // gives 0x00001002.
        try
        {
            // Get all privileges associated with the target
            // associatedTargetSpaces contains a list of CIMObjectPaths of class IBMTSSVC_Privilege
            Vector associatedTargetSpaces = context.source.associatorNames(transactionID, targetPrivilegeClgpPath,
                                                                           aTargetObjectPath, "IBMTSSVC_Privilege", null, null);

            if (associatedTargetSpaces.size() == 0)
            {
                // No privilege found for the target.
                TransactionThread.log.error( "GPCVE2037E", "AutorizationService", "removeAccess",
                              new Integer(0x00001002));
                TransactionThread.log.debugError("Error -> Invalid Target ", new Integer(0x00001002));
                return new CIMValue(new Integer(0x00001002), CIMDataType.getPredefinedType(CIMDataType.UINT32));
            }
            else
            {
                //Check if any of the found privileges matches the access right inputparameter
                boolean match = false;
                for (int i = 0; i < associatedTargetSpaces.size(); i++)
                {
                    if (anAccessRightObjectPath.equals( (CIMObjectPath) associatedTargetSpaces.elementAt(i)))
                    {
                        match = true;
                        break;
                    }
                }

                // Privileges exist for the target, but none matches the access right.
                if (!match)
                {
                    TransactionThread.log.error( "GPCVE2036E", "AutorizationService", "removeAccess",
                                  new Integer(0x00001002));
                    TransactionThread.log.debugError("Error -> Invalid Target ", new Integer(0x00001002));
                    return new CIMValue(new Integer(0x00001002), CIMDataType.getPredefinedType(CIMDataType.UINT32));
                }
            }
        }

        catch (Exception ex)
        {
            TransactionThread.log.error( "GPCVE2035E", "AutorizationService", "removeAccess",
                          new Integer(0x00001002));
            TransactionThread.log.debugError("Error -> Invalid Target ", new Integer(0x00001002));
            return new CIMValue(new Integer(0x00001002), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        }

        // Check if the Target is available
        CIMObjectPath volumeGrppPath = new CIMObjectPath("IBMTSSVC_ProtocolControllerForUnit", nameSpace);
        // Any volume still associated with the controller blocks removal with 0x00001002, as does
        // an exception from the lookup.
        try
        {
            // Get all StorageVolumes related to AccessTarget instance
            // associatedStorages contains a list of CIMObjectPaths of class IBMTSSVC_StorageVolume
            Vector associatedStorages = context.source.associatorNames(transactionID, volumeGrppPath,
                                                                       aTargetObjectPath, "IBMTSSVC_StorageVolume", null, null);

            if (associatedStorages.size() > 0)
            {
                // The target still has volumes attached
                TransactionThread.log.error( "GPCVE2037E", "AutorizationService", "removeAccess",
                              new Integer(0x00001002));
                TransactionThread.log.debugError("Error -> Invalid Target ", new Integer(0x00001002));
                return new CIMValue(new Integer(0x00001002), CIMDataType.getPredefinedType(CIMDataType.UINT32));
            }
        }

        catch (Exception ex)
        {
            TransactionThread.log.error( "GPCVE2037E", "AutorizationService", "removeAccess",
                          new Integer(0x00001002));
            TransactionThread.log.debugError("Error -> Invalid Target ", new Integer(0x00001002));
            return new CIMValue(new Integer(0x00001002), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        }


        // Null tells removeAccess that the pair passed every check.
        return null;
    }



    /**
     * Grants the subject access to every controller in targets and returns 0, or the first error
     * status. A null privilegeGranted is treated like true, while false gives 0x00001001 before
     * the subject is examined.
     */
    public CIMValue assignAccess ( ProviderContext context , CIMObjectPath aSubject,
                                   Boolean privilegeGranted , Vector anAccessRights,
                                   Vector nameSpaces, Vector classNames,
                                   Vector targets )
    {
        // Status 5 is used when the subject's server check throws and for an unparsable target
        // string.
        CIMValue status = new CIMValue(new UnsignedInt32(5L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        CIMValue statusUnknownClassPrivilege = new CIMValue(new UnsignedInt32(0x00001001L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        TransactionThread.log.debugEntry( "Input Parameter: aSubject " + " anAccessRights",
                                          aSubject, anAccessRights );
        long transactionID = context.transactionID;
        String nameSpace = context.cop.getNameSpace();

        if ( privilegeGranted != null )
        {
            if ( !privilegeGranted.booleanValue() )
            {
                TransactionThread.log.error( "GPCVE2012E", "LunMaskPrivilegeService", "assignAccess",
                              statusUnknownClassPrivilege );
                TransactionThread.log.debugError("Error = PrivilegeGranted must be TRUE",
                              statusUnknownClassPrivilege );
                return statusUnknownClassPrivilege;
            }
        }


        if ( !context.source.checkClassName( transactionID, aSubject, "IBMTSSVC_StorageHardwareID"  )&&
             !context.source.checkClassName( transactionID, aSubject, "IBMTSSVC_Host" )  )
        {
            CIMValue errorStatus = new CIMValue( new UnsignedInt32( 0x00001000L ), CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
            TransactionThread.log.error( "GPCVE2033E",
                          "LunMaskPrivilegeService ", "assignAccess ",
                          errorStatus );
            TransactionThread.log.debugError( "Error -> Unsupported Subject " ,errorStatus );
            return errorStatus;
        }
        // a hardware ID that belongs to a host is not accepted as subject
        if ( (context.source.checkClassName( transactionID, aSubject, "IBMTSSVC_StorageHardwareID"  ) ) &&
             ( context.source.associatorNames( transactionID, new CIMObjectPath(
                                                                      "IBMTSSVC_HostedHardwareID" , nameSpace ),
                                         aSubject,null,null,null).size() > 0 ) )
        {
            // Reached only when the subject is a hardware ID with at least one
            // IBMTSSVC_HostedHardwareID associator; this association lookup sits outside any try,
            // so an exception from it propagates to the caller instead of becoming a status.
            CIMValue errorStatus = new CIMValue( new UnsignedInt32( 0x00001000L ), CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
            TransactionThread.log.error( "GPCVE2033E",
                          "LunMaskPrivilegeService ", "assignAccess ",
                          errorStatus );
            TransactionThread.log.debugError( "Error -> Unsupported Subject " ,errorStatus );
            return errorStatus;
        }

        try
        {
            // Same subject scope check as in removeAccess: false gives 0x00008100, an exception
            // gives 5.
            if (!context.source.compareServerIP(context.cop, aSubject , transactionID ) )
            {
                CIMValue SystemIdNotAvailable = new CIMValue(new Integer(0x00008100), CIMDataType.getPredefinedType(CIMDataType.UINT32));

                TransactionThread.log.error("GPCVE2033E",
                              "LunMaskPrivilegeService ", "assignAccess ",
                              SystemIdNotAvailable);

                TransactionThread.log.debugError( "Error -> Subject has a cluster scope violation " ,SystemIdNotAvailable );
                return SystemIdNotAvailable;
            }
        }
        catch (Exception ex)
        {
            TransactionThread.log.error("GPCVE2012E",
                          "LunMaskPrivilegeService", "assignAccess", status );
            TransactionThread.log.debugError( "Error = Invalid subject" , status);
            return status;
        }

        // All targets are parsed and checked before any is granted, so one invalid target rejects
        // the request with no controller changed.
        Vector targetsCIMOP = new Vector();

        for (int i = 0; i < targets.size(); i++)
        {
            // Tokenize the key and set the namespace
            CIMObjectPath namePathProtocolController = new CIMObjectPath();
            try
            {
                // A string that fails to parse gives status 5; a parsed path then takes the
                // namespace of context.cop.
                namePathProtocolController.parse((String) targets.elementAt(i));
            }
            catch (CIMException ex)
            {
                //Write error in log
                TransactionThread.log.error("GPCVE2012E", "LunMaskPrivilegeService", "assignAccess", new Integer(5));
                TransactionThread.log.debugError("Error = Invalid target: " + targets.elementAt(i), status);
                return status;
            }

            //Now you can work with the objectpath
            namePathProtocolController.setNameSpace(nameSpace);

            // Null means the controller is of the right class, in scope and not yet assigned;
            // otherwise its status is returned immediately.
            CIMValue returnValue = checkController( context , namePathProtocolController );
            if( returnValue != null )
                return returnValue;

            targetsCIMOP.add( namePathProtocolController );

        } // end of for

        // grant access on all controllers
        for (int i = 0; i < targetsCIMOP.size(); i++)
        {
            try
            {
                // assignOneController replaces the keys of the path it is given, so entries of
                // targetsCIMOP end up naming the recreated controllers.
                assignOneController( context , (CIMObjectPath) targetsCIMOP.elementAt(i) , aSubject );
            }
            catch (CIMException cimex)
            {
                TransactionThread.log.debug( this, cimex );

                // A CIMException here returns 2, and controllers earlier in the list keep the
                // grant already made.
                return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
            }
        } // end of for

        status = new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        TransactionThread.log.debugExit( "Output Parameter", status );
        return status;
    }


    /**
     * Returns null when namePathController is an IBMTSSVC_Controller in scope whose DeviceID is
     * "<n>-" for n from 0 to 3, otherwise an error status: 0x00001002 for a wrong class or
     * DeviceID form, 0x00008100 for a scope mismatch, and 5 when the scope check throws or the
     * instance or its DeviceID cannot be read.
     */
    private CIMValue checkController(   ProviderContext context ,
                                        CIMObjectPath namePathController
                                    )
    {
        CIMValue statusFail = new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        long transactionID = context.transactionID;
        String nameSpace = context.cop.getNameSpace();

        // Check if the target is an controller

        if (!context.source.checkClassName(transactionID, namePathController, "IBMTSSVC_Controller"))
        {
            TransactionThread.log.debugError("Error -> Unsupported Target ",
                                      new Integer(0x00001002));
            TransactionThread.log.error("GPCVE2034E",
                          "LunMaskPrivilegeService ", "assignAccess ",
                          new Integer(0x00001002));

            return new CIMValue(new Integer(0x00001002), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        }

        try
        {
            if (!context.source.compareServerIP(context.cop, namePathController , transactionID ) )
            {
                CIMValue status = new CIMValue(new Integer(0x00008100), CIMDataType.getPredefinedType(CIMDataType.UINT32));
                TransactionThread.log.error("GPCVE2033E", "AuthorizationService ", "assignAccess ", new Integer(0x00008100));

                TransactionThread.log.debugError("Error -> Target has a cluster scope violation ", new Integer(0x00008100));
                return status;
            }
        }
        catch (Exception ex)
        {
            TransactionThread.log.error("GPCVE2012E",
                          "LunMaskPrivilegeService", "removeAccess", new Integer(5) );
            TransactionThread.log.debugError( "Error = Invalid target" , statusFail);
            return statusFail;
        }

        CIMValue targetDeviceID;

        try
        {
            // Any exception while reading the instance or its DeviceID property gives status 5.
            CIMInstance targetController = context.source.getInstance(transactionID, namePathController,
                                                                             new CIMClass("IBMTSSVC_Controller"), true);

            targetDeviceID = targetController.getProperty("DeviceID").getValue();
        }
        catch (Exception x)
        {
           TransactionThread.log.debugError("Seems to be a wrong Controller without DeviceID ", new Integer(5) );
            TransactionThread.log.error( "GPCVE2034E", "AuthorizationService ", "assignAccess ", new Integer(5));
            return statusFail;
        }

        
        // getValue() can also return null without throwing; that case gives 5 as well.
        if( targetDeviceID == null)
        {
            TransactionThread.log.debugError("Seems to be a wrong Controller without DeviceID ", new Integer(5) );
            TransactionThread.log.error( "GPCVE2034E", "AuthorizationService ", "assignAccess ", new Integer(5));
            return statusFail;
        }

        // Whitespace around the DeviceID is trimmed before the form check, so " 1- " is still
        // accepted.
        String newDeviceID = ((String)targetDeviceID.getValue()).trim();
        boolean found = false;

        // only a controller whose DeviceID is "<ioGroup>-" is accepted
        if ( newDeviceID.length() == 2 )
        {
            // The loop compares against "0-", "1-", "2-" and "3-". The length test above already
            // rules out values such as "10-" or "1-7", so a controller that has been granted
            // already is rejected with 0x00001002.
            int ioGroups = Integer.parseInt("4");
            for (int i = 0; i < ioGroups; i++)
            {
                if (newDeviceID.equals( i + "-"))
                {
                    found = true;
                    break;
                }
            }
        }

        if ( !found )
        {
            TransactionThread.log.debugError( "Error -> Unsupported Target ", new Integer(0x00001002));
            TransactionThread.log.error( "GPCVE2034E", "AuthorizationService ", "assignAccess ", new Integer(0x00001002));
            return new CIMValue(new Integer(0x00001002), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        }

        return null;
    }



    /**
     * Grants one controller to the subject: it ensures an IBMTSSVC_Privilege instance exists, then
     * recreates the controller with DeviceID and Name "<ioGroup>-<hostID>" and AccessGranted true.
     * It expects checkController to have passed, so the DeviceID ends in "-". CIMExceptions
     * propagate to assignAccess, which maps them to 2, and the target path passed in is changed to
     * carry the new controller's keys.
     */
    private void assignOneController(   ProviderContext context,
                                        CIMObjectPath target,
                                        CIMObjectPath aSubject
                                    )
        throws CIMException
    {

        CIMOMHandle cimomHandle = context.source.getCIMOMHandle();
        long transactionID = context.transactionID;
        String nameSpace = context.cop.getNameSpace();

        // strip the trailing character of the controller DeviceID to get the I/O group

        String controllerDeviceID = (String) context.source.getFastProperty( transactionID, target,
                                                                             "IBMTSSVC_Controller", "DeviceID" ).getValue();

        // Drops the last character, so DeviceID "1-" gives ioGrp "1".
        String ioGrp = controllerDeviceID.substring(0, controllerDeviceID.length()-1);

        String hostID = null;

        // getObjectName() is compared exactly; every other class name, IBMTSSVC_Host included,
        // takes the else branch.
        if( aSubject.getObjectName().equals( "IBMTSSVC_StorageHardwareID" ) )
        {
            CIMValue instanceID = context.source.getFastProperty( transactionID, aSubject, "IBMTSSVC_StorageHardwareID", "InstanceID");
            // The InstanceID is split on both ':' and '-' and the second token becomes the host
            // ID, so "a:7-b" gives "7"; fewer than two tokens makes nextToken throw
            // NoSuchElementException.
            StringTokenizer st = new StringTokenizer( (String)instanceID.getValue() , ":-");
            st.nextToken(); hostID = st.nextToken();
        }
        else
        {
            // For a host, the InstanceID is split on ':' only, so "a:7" gives "7".
            CIMValue instanceID = context.source.getFastProperty( transactionID, aSubject, "IBMTSSVC_Host", "InstanceID");
            StringTokenizer st = new StringTokenizer( (String)instanceID.getValue() , ":");
            st.nextToken(); hostID = st.nextToken();
        }

        StringBuffer myBuffer = new StringBuffer();
        // With ioGrp "1" and hostID "7" the buffer holds "1-7", which becomes the controller's new
        // DeviceID and Name.
        myBuffer.append( ioGrp ).append("-").append( hostID );

        CIMValue newInstanceID = new CIMValue( myBuffer.toString() , CIMDataType.getPredefinedType( CIMDataType.STRING ) );
        // newInstanceID was already built from "1-7", so prefixing context.config.ipAddress and
        // ':' affects only the privilege InstanceID, giving "<ipAddress>:1-7".
        myBuffer.insert(0,':').insert(0 , context.config.ipAddress );
        CIMValue newAccesRights = new CIMValue( myBuffer.toString(), CIMDataType.getPredefinedType(CIMDataType.STRING));

        CIMObjectPath accessRightClgpPath =
                new CIMObjectPath( "IBMTSSVC_Privilege", nameSpace );
        // The privilege instance is built from the class definition, and its key values then give
        // the path that is looked up and, if needed, created.
        CIMClass accessRightClass = cimomHandle.getClass( accessRightClgpPath, false);
        CIMInstance newAccessRights = accessRightClass.newInstance();
        newAccessRights.setProperty("InstanceID",newAccesRights);

        accessRightClgpPath.setKeys(newAccessRights.getKeyValuePairs());
        InstanceProvider instProvider = ((CIMOMHandleLocal) cimomHandle).getInternalProvider();

        try
        {
            // A CIMException from this lookup is taken to mean the privilege does not exist yet,
            // and only then is it created; an existing one is reused, so repeated grants do not
            // create a duplicate.
            CIMInstance access = context.source.getInstance(transactionID,accessRightClgpPath, accessRightClass, true);
        }
        catch( CIMException ignore )
        {
            instProvider.createInstance( transactionID,
                                         accessRightClgpPath, newAccessRights);
        }

        // re-create the controller with the new DeviceID
        CIMInstance newController = instProvider.getInstance(transactionID, target,
                                                           new CIMClass("IBMTSSVC_Controller"), true);

        //can't delete properties in the controller so
        // update the keys , delete the old instance , then create a new one.
        //
        instProvider.deleteInstance(transactionID, target );

        // The controller was fetched before deletion, so its other properties carry over and only
        // DeviceID, Name and AccessGranted change.
        newController.setProperty( "DeviceID", newInstanceID );
        newController.setProperty( "Name", newInstanceID );

        CIMValue isGranted = new CIMValue("true", CIMDataType.getPredefinedType(CIMDataType.BOOLEAN));
        newController.setProperty( "AccessGranted", isGranted );

        // target takes the keys of the changed instance, so from here on the caller's path names
        // the recreated controller instead of the deleted one.
        target.setKeys(newController.getKeyValuePairs());
        // The class for the lookup below is read from the CIMOM handle using the updated path.
        CIMClass gmgc = cimomHandle.getClass(target, false);

        try
        {
            // create the instance only if it does not exist yet
            CIMInstance ccc = context.source.getInstance(transactionID, target, gmgc, true);
        }
        catch( CIMException ignore )
        {
            // Creation uses the updated target path and the instance with the new DeviceID; the
            // old controller was already deleted above, before this lookup.
            instProvider.createInstance(transactionID, target, newController);
        }
    }
}
