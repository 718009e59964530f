package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssProvider;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.Utils;
import com.ibm.provider.ess.cache.NCache;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NIESCONDirectCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NIESCONSwitchCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NIFCPCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NIPPRCCandidateConnection;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPath;
import com.ibm.storage.ess.ni.option.config.NIESSStateOnline;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class provides the support for the StorageConfigurationService methods.
 *
 * Note that each method requires a ProviderContext as the first argument.
 */
public class StorageConfigurationService extends MethodLoadCommon implements EssProviderConstants
{
    /**
     * Returns the candidate PPRC paths between two 2105 LSS objects.
     * Type 1 asks for FCP paths, type 0 for ESCON paths.
     */
    public CIMValue getCandidatePPRCPaths(
            ProviderContext context,
            UnsignedInt16 Type,
            CIMObjectPath Source,
            CIMObjectPath Target,
            Vector SourcePorts,
            Vector TargetPorts,
            UnsignedInt16 MaxCandidates,
            String TargetLSSNumber,
            String TargetSSID,
            String TargetESSSequenceNumber,
                    String TargetIdentifier ) throws CIMException {

        TransactionThread.log.debugEntry( "Source Target ", Source, Target  );
        TransactionThread.log.debugEntry( "SourcePorts TargetPorts ", SourcePorts, TargetPorts  );
        TransactionThread.log.debugEntry( "TargetLSSNumber TargetSSID TargetESSSequenceNumber ", TargetLSSNumber, TargetSSID, TargetESSSequenceNumber );

        GenericProvider provider = context.source;
        long transactionID = context.transactionID;
        NIPPRCCandidateConnection results[] = null;

        // Only 0 (ESCON) and 1 (FCP) are accepted. This range check also guarantees that one of
        // the two lookups below runs, so results cannot stay null because of the type.
        if (Type.intValue() < 0 || Type.intValue() > 1) {
            return createReturnValue(CS_INVALID_TYPE, "Invalid Type number", null);
        }

        // see if the volumes are 2105 based...
        String ID = (String)provider.getFastProperty( context.transactionID, Source, "IBMTSESS_VolumeSpace", "InstanceID").getValue();

        // The InstanceID prefix separates 2105 volume spaces from others. The prefix check runs
        // before validateCOP, so the source must already resolve as an IBMTSESS_VolumeSpace for
        // getFastProperty to return a value.
        if (!ID.startsWith("2105.")) {
            return createReturnValue(CS_INVALID_METHOD_CALL, "Please use getCandidatePPRCPaths2107 call",
                null );
        }

        if (Target != null) {
            ID = (String)provider.getFastProperty( context.transactionID, Target, "IBMTSESS_VolumeSpace", "InstanceID").getValue();

            if (!ID.startsWith("2105.")) {
                return createReturnValue(CS_INVALID_METHOD_CALL, "Please use getCandidatePPRCPaths2107 call",
                    null );
            }
        }


        // ensure source and target are volume space objects
        if (!provider.validateCOP (transactionID, Source, "IBMTSESS_VolumeSpace")) {
                return createReturnValue (CS_INVALID_SOURCE, "passed in source reference is not an IBMTSESS_VolumeSpace",
                        null);
        }

        if (Target != null && !provider.validateCOP (transactionID, Target, "IBMTSESS_VolumeSpace")) {
                return createReturnValue (CS_INVALID_TARGET, "passed in target reference is not an IBMTSESS_VolumeSpace",
                        null);
        }


        // Without a Target path, the target LSS is built from its sequence number, LSS number and
        // SSID, so all three must be present. TargetIdentifier may be null.
        if (Target == null && (TargetLSSNumber == null || TargetSSID == null || TargetESSSequenceNumber == null)) {
                return createReturnValue (CS_INVALID_TARGET, "missing target LSS information", null);
        }


        // getInstance the source and target cops
        CIMClass cc = new CIMClass("IBMTSESS_VolumeSpace");
        NILSSID  sourceNILSSID = null;
        NILSSID   targetNILSSID = null;

        try {
            // getNILSSIDFromInst and createNILSSID both run before any connection is opened. This
            // means a bad LSS reference is reported without contacting the storage system.
            sourceNILSSID = getNILSSIDFromInst( context, provider.getInstance(transactionID, Source, cc, true));

            if (Target != null)
                targetNILSSID = getNILSSIDFromInst( context, provider.getInstance(transactionID, Target, cc, true));
            else
                targetNILSSID = createNILSSID( context, TargetESSSequenceNumber, TargetLSSNumber,
                    TargetSSID, TargetIdentifier );
        } catch (CIMException exc) {
            TransactionThread.log.exception( exc );
            return createReturnValue( EXCEPTION_RETRIEVING_INSTANCE, "LSS objects", null);
        }

        // The connection uses the API address of the provider's current configuration, not one
        // derived from the Source path.
        NIConnection conn = NIConnectionManager.getInstance().
            getConnection( context.config.apiIpAddress);

        if ( conn == null ) {
            return createNULLErrorValue( 1, null, conn);
        }

        if ( !conn.checkNiConnection() ) {
            return createConnectionFailValue( null, conn);
        }

        // 12 is the PPRC copy service
        NIPPRCService pprcCopyService = (NIPPRCService)
            conn.getNIService((byte) 12);

        if ( pprcCopyService == null ) {
            return createNULLErrorValue( 2, "Cannot retrieve PPRCCopyService", conn);
        }

        //invoke the NI call
        try {
            if(Type.intValue() == 1)
                results = getFCPCandidateConnections(pprcCopyService, sourceNILSSID, targetNILSSID, SourcePorts, TargetPorts);
            if(Type.intValue() == 0)
                results = getESCONCandidateConnections(pprcCopyService, sourceNILSSID, targetNILSSID, SourcePorts, TargetPorts);

            if (results == null )
                return createNULLErrorValue( 3, "Could not get Candidate Connections (Connection Array is null)", conn );
        }
        catch (Exception e) {
            return createInternalExceptionValue( e, "Could not get Candidate Connections", conn);
        }

        // cut down the amount to max possibles if given MaxCandidates
        if (MaxCandidates != null && MaxCandidates.intValue() < results.length) {
            NIPPRCCandidateConnection tempReturns[] = new NIPPRCCandidateConnection[MaxCandidates.intValue()];
            System.arraycopy(results, 0, tempReturns, 0, MaxCandidates.intValue() );
            results = tempReturns;
        }

        // fill in the return value
        Vector results2 = new Vector();

        //use results array to pick out the info we need
        for( int i=0 ; i< results.length ; i++ ) {
        	String tempReturn ;

                // Each entry has the form <kind>:<source WWNN hex>:<source port>:<attached WWNN
                // hex>:<port>. For example, FCP:5005076300c00000:4:5005076300c00001:8. For a
                // switch connection the last field is the switch port reduced to 0..255 by
                // cleanSwitchPort.
                String src = new StringBuffer().append(":").append(
                    Long.toHexString(results[i].getSourcePort().getESS().getWWNN())).append(":").append(
                    results[i].getSourcePort().getPortID() ).append( ":" ).toString();

                // Candidates of any other subclass are skipped, so the output can be shorter than
                // the candidate array.
                if ( results[i] instanceof NIFCPCandidateConnection) {
                    NIFCPCandidateConnection fcpCandidates = (NIFCPCandidateConnection)results[i];
                    tempReturn = new StringBuffer().append("FCP").append(src).append(
                        Long.toHexString(fcpCandidates.getAttachedPort().getESS().getWWNN()) ).append(":").append(
                        fcpCandidates.getAttachedPort().getPortID()).toString();

                    results2.add( tempReturn );
                }
                else if ( results[i] instanceof NIESCONDirectCandidateConnection ) {
                    NIESCONDirectCandidateConnection escondCandidates = (NIESCONDirectCandidateConnection)results[i];
                    tempReturn = new StringBuffer().append("ESCONDirect").append(src).append(
                        Long.toHexString(escondCandidates.getAttachedPort().getESS().getWWNN()) ).append(":").append(
                        escondCandidates.getAttachedPort().getPortID()).toString();

                    results2.add( tempReturn );
                }
                else if ( results[i] instanceof NIESCONSwitchCandidateConnection ) {
                    NIESCONSwitchCandidateConnection esconswCandidates = (NIESCONSwitchCandidateConnection)results[i];
                    tempReturn = new StringBuffer().append("ESCONSwitch").append(src).append(
                        Long.toHexString(esconswCandidates.getAttachedESS().getWWNN()) ).append(":").append(
                        cleanSwitchPort(esconswCandidates.getSwitchPort().getPort())).toString();

                    results2.add( tempReturn );
                }
    	}

        // Output properties are collected in context.out, which is created lazily so that earlier
        // outputs from the same context are kept.
        if (context.out == null) context.out = new Vector();
        CIMProperty prop = new CIMProperty( "CandidatePPRCPaths",
                new CIMValue( results2, DT_STRING_ARRAY));

        context.out.add( prop );

        return createReturnValue(   0L, conn );
    }

	public CIMValue GetESS4ActiveNIServs(ProviderContext context, java.util.Vector StorageSystem)
	{
		TransactionThread.log.debugEntry( "StorageSystem ", StorageSystem);

		String namespace = context.cop.getNameSpace();
		long transactionID = context.transactionID;
		CIMOMHandle ch = context.source.getCIMOMHandle();
		GenericProvider provider = context.source;

                Vector systemIds = new Vector();
                Vector activeSystemIds = new Vector();
                DeviceConfiguration[] essList = null;

		if (StorageSystem == null) {
                        essList = ((EssProvider)context.source).getBranch( null );

                        // get one CIMObjectPath for each DeviceConfiguration
                        for ( int i = 0; i < essList.length; i++ ) {
                            CIMObjectPath essCop = new CIMObjectPath( "IBMTSESS_StorageSystem" );
                            essCop.setNameSpace( namespace );

                            // Now get the actual class so we can make up an instance to retrieve the keys for building an object name
                            CIMClass esscc = null;
                            CIMInstance essci;

                            // get one cop for each ess instance
                            try
                            {
                                esscc = ch.getClass( essCop, false );
                                essci = esscc.newInstance();
                            }
                            catch( Exception e )
                            {
                                TransactionThread.log.exception( e );
                                // Failing to build the key for any one system ends the whole call
                                // with return code 4, discarding the paths already built.
                                return createReturnValue( 4L, "" );
                            }

                            // Fill in the key properties
                            essci.setProperty( "CreationClassName", new CIMValue( "IBMTSESS_StorageSystem", DT_STRING ) );
                            essci.setProperty( "Name", new CIMValue( essList[i].id, DT_STRING ) );
                            essCop.setKeys(essci.getKeyValuePairs());
                            systemIds.add( essCop.toString() );
                        }
		}
		else{
                    int size = StorageSystem.size();
                    String strStorageSystem = null;

                    String systemId = null;
                    Vector internalList = new Vector();
                    DeviceConfiguration tempConf = null;

                    // we have to find the key names and convert the key values to IDs
                    for ( int i = 0; i < size; i++ ) {
                        strStorageSystem = (String)StorageSystem.get( i );

                        // need to find the "Name" within each COP
                        StringTokenizer tokens = new StringTokenizer( strStorageSystem, "," );
                        String token = null;

                        while ( tokens.hasMoreTokens() ) {
                            token = tokens.nextToken();

                            // Tokens are split on commas only, so a key value that itself contains
                            // a comma is cut apart here. Any token containing "Name" counts, so
                            // CreationClassName must be skipped next; otherwise its value would be
                            // taken as the system id.
                            if (token.indexOf("Name") == -1) {
                                continue;
                            }

                            if (token.indexOf("CreationClassName") != -1) {
                                continue;
                            }

                            // The key value is taken from just past the first double quote up to,
                            // but not including, the token's last character. For Name="ABC" that
                            // yields ABC. The token must therefore end with the closing quote; a
                            // token with no quote gives the whole token minus its last character.
                            systemId = token.substring(token.indexOf("\"") + 1, token.length() - 1);

                            // we found our systemId so use the devcfg to get the EssObject
                            EssProvider essProvider = (EssProvider)context.source;
                            tempConf = (DeviceConfiguration)essProvider.id2DevConf.get( systemId);

                            // if we got a tempConf then add to our internalList and
                            // add to the systemIds Vector
                            if (tempConf != null) {
                                internalList.addElement(tempConf);
                                systemIds.addElement( strStorageSystem );
                            }

                            // we found our token so break out of this inner loop
                            break;
                        }
                    }

                    // put our internal list into a DeviceConfiguration array
                    int sz = internalList.size();
                    essList = new DeviceConfiguration[sz];

                    for (int i = 0; i < sz; i++)
                        essList[i] = (DeviceConfiguration)internalList.get(i);
                }

                if (essList != null) {
                    // we should have an array of valid storagesystems now
                    // use em' to see if they are actually online in NI
                    // loop through the device configurations and check their status
                    // make sure device config points to something

                    for (int i = 0; i < essList.length; i++) {

                        int found = 0;

                        String essHost = essList[i].apiIpAddress;

                        // A configuration without an API address is skipped silently and never
                        // appears in the active list. It does not cause an error return.
                        if ( essHost == null) {
                            continue;
                        }

		        NIConnection conn = NIConnectionManager.getInstance().getConnection( essHost );

		        if ( conn == null )
		        {
		            return createNULLErrorValue( 1, null, conn);
		        }

		        if ( !conn.checkNiConnection() )
		        {
		            return createConnectionFailValue(
		                "Cannot connect to Internal Services at " + essHost, conn );
		        }
                        else {
                            found = 0;

                            try {

                                // 3 is the domain service
                                NIDomainService domainService = (NIDomainService)
                                conn.getNIService((byte) 3);

                                if ( domainService != null ) {
                                    NIConfigQueryResult cqResult = null;
                                    List works = null;

    				    cqResult = domainService.getESSs();

    				    if( cqResult != null ) {
    				        works = cqResult.getResourceList();
    				    }

                                    if ( works != null && works.size() != 0 ) {
                                        for ( Iterator iter = works.iterator(); iter.hasNext(); ) {
                                            NIESS ess = ( NIESS )iter.next();

                                            // make sure ess is online...
                                            if(!((Object) ess.getState() instanceof NIESSStateOnline))
                                                continue;
                                            else {
                                                String systemId = NCache.getStorageSystemID( (NIESSID) (Object) ess.getID());

                                                // compare the systemID to our device configuration. This will
                                                // tell us if we found the right id
                                                if ( systemId.equalsIgnoreCase( essList[i].id ) ) {
                                                    found = 1;
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // if we found one put it in the list
                                    if ( found == 1 )
                                       activeSystemIds.addElement(systemIds.get(i));
                                }
                                else {
                                    return createNULLErrorValue( 2, "Cannot retrieve HostConfigurationService", conn);
                                }
                            }
                            catch ( NIUnauthorizedServerException e ) {

                                return createInternalExceptionValue( e, null, null);
                            }
                            catch ( Exception e ) {
                                // Unlike the unauthorized case above, other exceptions do not end
                                // the call. The return value is discarded and the loop moves on to
                                // the next storage system, which is then left out of the active
                                // list.
                                createInternalExceptionValue( e, null, null);
                            }
                        }
                    }
                }

                // setup the output if anything was active
                if (activeSystemIds.size() > 0) {
                    if (context.out == null) context.out = new Vector();
                    CIMProperty prop = new CIMProperty( "StorageSystem",
                            new CIMValue( activeSystemIds, DT_STRING_ARRAY));

                    context.out.add( prop );
                }

		return createReturnValue( 0L, "" );
	}

    // builds the object path of a concrete job from the config address, the transaction and the job id
    private CIMObjectPath createJobCop(ProviderContext context, String transactionID, String myID) {

        CIMObjectPath path = new CIMObjectPath("IBMTSESS_ConcreteJob");
        path.setNameSpace( context.cop.getNameSpace() );
        path.setObjectName("IBMTSESS_ConcreteJob");
        Vector props = new Vector();
        String instanceID = new StringBuffer().append( context.config.ipAddress )
        .append( context.source.getDictionary().getSeperator() )
        .append( transactionID ).append("-")
        .append( myID ).toString();
        props.add( new CIMProperty( "InstanceID", new CIMValue(
            instanceID, CIMDataType.getPredefinedType(9)) ) );

        // now add to the cop
        path.setKeys(props);
        return path;
    }

    // keeps only the low byte of the switch port as an unsigned value
    private int cleanSwitchPort(byte port) {

        int retVal = 0;
        // Integer.toHexString sign-extends a negative byte, so (byte)0xF3 gives "fffffff3";
        // keeping the last two digits gives "f3", parsed as 243. Non-negative ports give one or
        // two digits and pass through unchanged, so the result is always 0..255.
        String tempHex = Integer.toHexString(port);

        if (tempHex.length() > 2)
            tempHex = tempHex.substring(tempHex.length() - 2);

        // convert to int for readability
        retVal = Integer.parseInt( tempHex, 16 );
        return retVal;
    }

    /**
     * Establishes FCP PPRC paths between an LSS of the source storage system and
     * an LSS of the target storage system.
     */
    public CIMValue attachPaths2107(
            ProviderContext context,
            CIMObjectPath Source,
            CIMObjectPath Target,
            Vector SourcePorts,
            Vector TargetPorts,
            UnsignedInt16 MaxCandidates,
            Vector PathOptions,
            String SourceLSSNumber,
            String TargetLSSNumber,
            String TargetESSSequenceNumber,
            String TargetIdentifier ) throws CIMException {

        GenericProvider provider = context.source;
        long transactionID = context.transactionID;

        // ensure source and target are storage systems
        if (!provider.validateCOP (transactionID, Source, "IBMTSESS_StorageSystem")) {
                return createReturnValue (CS_INVALID_SOURCE, "passed in source reference is not an IBMTSESS_StorageSystem",
                        null);
        }

        if (Target != null && !provider.validateCOP (transactionID, Target, "IBMTSESS_StorageSystem")) {
                return createReturnValue (CS_INVALID_TARGET, "passed in target reference is not an IBMTSESS_StorageSystem",
                        null);
        }

        // With no Target path only the sequence number is required here. TargetLSSNumber is still
        // parsed later, and the SSID is always passed as null.
        if (Target == null && TargetESSSequenceNumber == null) {
                return createReturnValue (CS_INVALID_TARGET, "missing target LSS information", null);
        }

        String sourceName = (String)provider.getFastProperty( context.transactionID, Source, "IBMTSESS_StorageSystem", "Name").getValue();
        EssProvider essProvider = (EssProvider)context.source;
        DeviceConfiguration sourceConf = (DeviceConfiguration)essProvider.id2DevConf.get( sourceName );

        if ( sourceConf == null ) {
            return createReturnValue (CS_INVALID_SOURCE, "invalid source name", null);
        }

        NIESSID sourceESSID = (NIESSID)sourceConf.apiRelatedObj;
        // The LSS number is parsed as hexadecimal, so "1A" means LSS 26. A null or non-hex
        // SourceLSSNumber throws NumberFormatException, which is not a CIMException and is not
        // caught here.
        NILSSID sourceNILSSID = new NILSSID( sourceESSID, Integer.parseInt(SourceLSSNumber, 16), -1 );
        NILSSID targetNILSSID = null;

        if (Target != null) {
            String targetName = (String)provider.getFastProperty( context.transactionID, Target, "IBMTSESS_StorageSystem", "Name").getValue();
            DeviceConfiguration targetConf = (DeviceConfiguration)essProvider.id2DevConf.get( targetName );

            if ( targetConf == null ) {
                return createReturnValue (CS_INVALID_TARGET, "invalid target name", null);
            }

            NIESSID targetESSID = (NIESSID)targetConf.apiRelatedObj;
            targetNILSSID = new NILSSID( targetESSID, Integer.parseInt(TargetLSSNumber, 16), -1 );
        }
        else
            targetNILSSID = createNILSSID( context, TargetESSSequenceNumber, TargetLSSNumber,
                null, TargetIdentifier );

        NIConnection conn = NIConnectionManager.getInstance().
            getConnection( context.config.apiIpAddress);

        if ( conn == null ) {
            return createNULLErrorValue( 1, null, conn);
        }

        if ( !conn.checkNiConnection() ) {
            return createConnectionFailValue( null, conn);
        }

        // 12 is the PPRC copy service
        NIPPRCService pprcCopyService = (NIPPRCService)
            conn.getNIService((byte) 12);

        if ( pprcCopyService == null ) {
            return createNULLErrorValue( 2, "Cannot retrieve PPRCCopyService", conn);
        }

        NIPPRCCandidateConnection results[] = null;

        try {
            results = getFCPCandidateConnections(pprcCopyService, sourceNILSSID, targetNILSSID, SourcePorts, TargetPorts);

            // An empty candidate list is treated as an error here because establishPath needs at
            // least one connection to use. getCandidatePPRCPaths, by contrast, accepts an empty
            // list.
            if (results == null || results.length == 0)
                return createNULLErrorValue( 3, "Could not get Candidate Connections (Connection Array is empty", conn );
        }
        catch (Exception e) {
            return createInternalExceptionValue( e, "Could not get CandidateConnections from Internal Services.", conn);
        }

        // cut down the amount to max possibles if given MaxCandidates
        if (MaxCandidates != null && MaxCandidates.intValue() < results.length) {
            NIPPRCCandidateConnection tempReturns[] = new NIPPRCCandidateConnection[MaxCandidates.intValue()];
            System.arraycopy(results, 0, tempReturns, 0, MaxCandidates.intValue() );
            results = tempReturns;
        }

        // The options are built before the establish call, so a problem in PathOptions surfaces
        // outside the try block below.
        NIPPRCEstablishPath[] options = setPathOptions( PathOptions );

        //invoke the NI call
        try {
            Utils.showNIMethodParams( "NIPPRCService", "establishPath",
                new Object[] { sourceNILSSID, targetNILSSID, options, results } );
            NICopyResult copyResult = pprcCopyService.establishPath( sourceNILSSID, targetNILSSID, options, results );
            Utils.logNIResultValue( "NIPPRCService", "establishPath", copyResult );

            // A result that is not successful is mapped to the PPRC path failure message together
            // with the service's own code, so callers can tell the service's refusal apart from an
            // exception.
            if ( copyResult.isSuccessful() ) {
                TransactionThread.log.debugExit( "Successfully created paths", null );
                return createReturnValue( 0L, conn );
            }

            return createNIReturnValue( copyResult.getCode(), CS_PPRC_PATH_FAIL.retMsg, conn );
        }
        catch (Exception e) {
            return createInternalExceptionValue( e, CS_PPRC_PATH_FAIL.retMsg, conn);
        }
    }

}
