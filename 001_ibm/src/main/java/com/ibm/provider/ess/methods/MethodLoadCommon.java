/*
 * Wraps the NI logical, host and physical configuration services and the configuration advisor in
 * helpers that turn each query into a QueryResult, which pairs an error value with a resource
 * list. The helpers also work out the sizes a volume or pool request may take. Each query wrapper
 * logs its parameters and turns a thrown exception into an internal-exception error. The
 * configuration-service queries then pass the raw NIConfigQueryResult through buildResult, which
 * maps null results, failed codes and null lists to errors and reorders ID-targeted results.
 * Higher helpers filter volume-group lists or convert them to IDs. The size helpers resolve the
 * extent and RAID type names, then scale advisor capacities from gigabytes to bytes by 2^30.
 */
package com.ibm.provider.ess.methods;

import com.ibm.http.TransactionThread;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.Utils;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeMap;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.option.config.NIRaidType;
import com.ibm.storage.ess.ni.option.config.NIRaidType10;
import com.ibm.storage.ess.ni.option.config.NIRaidType5;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;

import java.util.List;
import java.util.Vector;

/**
 * Declares no fields, so its helpers share no state between calls beyond what they are passed.
 */
public class MethodLoadCommon extends MethodHelper implements EssProviderConstants {
	

	//
	// Low level Query methods
	//
    
	protected QueryResult getArrays(NILogicalConfigurationService service, NIESSID essID, NIConnection	connection,	String errorTail)
	{		
		// Stays null only if the call throws, and then the catch returns first; a null handed back
		// by the service itself is reported by buildResult instead.
		NIConfigQueryResult result = null;
		String prettyName = "Arrays query returned";
		
		try {
			Utils.showNIMethodParams("NILogicalConfigurationService", "getArrays", essID);
			result = service.getArrays(essID);
		} catch (Exception e) {
			// The error value carries the exception and a message ending in the caller's
			// errorTail; the list is null, so callers must test success before reading it.
			return new QueryResult(createInternalExceptionValue(e, prettyName + " with exception." + errorTail, connection), null);
		}
		
		// Passes false for checksEmpty, so an ESS with no arrays yields no error and an empty
		// list, and passes no IDs, so the list keeps the service's order.
		return buildResult(result, null, connection, prettyName, errorTail, false, null) ;
	}

	protected QueryResult getArraySites(NILogicalConfigurationService service, NIESSID essID, NIConnection	connection,	String errorTail_)
	{		
		NIConfigQueryResult result = null;
		String prettyName = "ArraySites query returned";
		
		try {
			Utils.showNIMethodParams("NILogicalConfigurationService", "getArraySites", essID);
			result = service.getArraySites(essID);
		} catch (Exception e) {
			return new QueryResult(createInternalExceptionValue(e, prettyName + " with exception." + errorTail_, connection), null);
		}
		
		return buildResult(result, null, connection, prettyName, errorTail_, false, null) ;
	}

	protected QueryResult getRanks(NILogicalConfigurationService service, NIESSID essID, NIConnection	connection,	String errorTail_)
	{		
		NIConfigQueryResult result = null;
		String prettyName = "Ranks query returned";
		
		try {
			Utils.showNIMethodParams("NILogicalConfigurationService", "getRanks", essID);
			result = service.getRanks(essID);
		} catch (Exception e) {
			return new QueryResult(createInternalExceptionValue(e, prettyName + " with exception." + errorTail_, connection), null);
		}
		
		return buildResult(result, null, connection, prettyName, errorTail_, false, null) ;
	}

	protected QueryResult getSCSIHostPorts(NIHostConfigurationService service, NIESSID essID, NIConnection	connection,	String errorTail_)
	{		
		NIConfigQueryResult result = null;
		String prettyName = "SCSIHostPorts query returned";
		
		try {
			// Goes through the host configuration service, unlike the neighbouring
			// logical-configuration queries.
			Utils.showNIMethodParams("NIHostConfigurationService", "getSCSIHostPorts", essID);
			result = service.getSCSIHostPorts(essID);
		} catch (Exception e) {
			return new QueryResult(createInternalExceptionValue(e, prettyName + " with exception." + errorTail_, connection), null);
		}
		
		return buildResult(result, null, connection, prettyName, errorTail_, false, null) ;
	}

	protected QueryResult getVolumeGroups(NILogicalConfigurationService service, NIESSID essID, NIConnection	connection,	String errorTail_)
	{		
		NIConfigQueryResult result = null;
		String prettyName = "VolumeGroups query returned";
		
		try {
			Utils.showNIMethodParams("NILogicalConfigurationService", "getVolumeGroups", essID);
			result = service.getVolumeGroups(essID);
		} catch (Exception e) {
			return new QueryResult(createInternalExceptionValue(e, prettyName + " with exception." + errorTail_, connection), null);
		}
		
		return buildResult(result, null, connection, prettyName, errorTail_, false, null) ;
	}

	protected QueryResult getFibreChannelPorts(NIPhysicalConfigurationService service, NIESSID essID, NIConnection	connection,	String errorTail_)
	{		
		NIConfigQueryResult result = null;
		String prettyName = "FibreChannelPorts query returned";
		
		try {
			// Goes through the physical configuration service; result handling is the same as for
			// the other ESS-wide queries.
			Utils.showNIMethodParams("NIPhysicalConfigurationService", "getFibreChannelPorts", essID);
			result = service.getFibreChannelPorts(essID);
		} catch (Exception e) {
			return new QueryResult(createInternalExceptionValue(e, prettyName + " with exception." + errorTail_, connection), null);
		}
		
		return buildResult(result, null, connection, prettyName, errorTail_, false, null) ;
	}

	protected QueryResult getLogicalSubsystems(NILogicalConfigurationService service, NIESSID essID, NIConnection	connection,	String errorTail_)
	{		
		NIConfigQueryResult result = null;
		String prettyName = "LogicalSubsystems query returned";
		
		try {
			Utils.showNIMethodParams("NILogicalConfigurationService", "getLogicalSubsystems", essID);
			result = service.getLogicalSubsystems(essID);
		} catch (Exception e) {
			return new QueryResult(createInternalExceptionValue(e, prettyName + " with exception." + errorTail_, connection), null);
		}
		
		return buildResult(result, null, connection, prettyName, errorTail_, false, null) ;
	}

	protected QueryResult getLogicalSubsystems(NILogicalConfigurationService service, NIESSID essID, NIDeviceType type, NIConnection	connection,	String errorTail_)
	{		
		NIConfigQueryResult result = null;
		String prettyName = "LogicalSubsystems query returned";
		
		try {
			// Both arguments are logged together as one array, matching the two-argument service
			// call.
			Utils.showNIMethodParams("NILogicalConfigurationService", "getLogicalSubsystems", new Object[] {essID, type});
			result = service.getLogicalSubsystems(essID, type);
		} catch (Exception e) {
			return new QueryResult(createInternalExceptionValue(e, prettyName + " with exception." + errorTail_, connection), null);
		}
		
		return buildResult(result, null, connection, prettyName, errorTail_, false, null) ;
	}

	protected QueryResult getLogicalSubsystems(NILogicalConfigurationService service, NILSSID [] lssIDs, NIConnection	connection,	String errorTail_)
	{		
		NIConfigQueryResult result = null;
		String prettyName = "LogicalSubsystems query returned";
		
		try {
			Utils.showNIMethodParams("NILogicalConfigurationService", "getLogicalSubsystems", lssIDs);
			result = service.getLogicalSubsystems(lssIDs);
		} catch (Exception e) {
			return new QueryResult(createInternalExceptionValue(e, prettyName + " with exception." + errorTail_, connection), null);
		}
		
		// Unlike the other ID-array queries, there is no empty-input guard and an empty list is
		// still accepted (checksEmpty false). The list is still reordered to follow lssIDs when
		// more than one ID is given.
		return buildResult(result, null, connection, prettyName, errorTail_, false, lssIDs) ;
	}



	
	protected QueryResult getArrays(NILogicalConfigurationService service, NIArrayID [] arrayIDs, NIConnection	connection,	String errorTail_)
	{
		// A null or empty ID array returns before any logging or service call, with no error and a
		// fresh empty Vector.
		if ((arrayIDs == null) || (arrayIDs.length == 0))
			return new QueryResult(null, new Vector());

        	NIConfigQueryResult result = null;
		String prettyName = "Arrays query returned";
		
		try {
			Utils.showNIMethodParams("NILogicalConfigurationService", "getArrays", arrayIDs);
			result = service.getArrays(arrayIDs);
		} catch (Exception e) {
			return new QueryResult(createInternalExceptionValue(e, prettyName + " with exception." + errorTail_, connection), null);
		}
		
		// The six-argument overload turns on the empty check, so a query matching none of the IDs
		// comes back as an NI_EMPTY_RESULT_QUERY error while still carrying the empty list.
		return buildResult(result, NI_EMPTY_RESULT_QUERY, connection, prettyName, errorTail_, arrayIDs) ;
	}

	protected QueryResult getExtentPools(NILogicalConfigurationService service, NIExtentPoolID [] extentPoolIDs, NIConnection	connection,	String errorTail_)
	{
		if ((extentPoolIDs == null) || (extentPoolIDs.length == 0))
			return new QueryResult(null, new Vector());

        	NIConfigQueryResult result = null;
		String prettyName = "ExtentPools query returned";
		
		try {
			Utils.showNIMethodParams("NILogicalConfigurationService", "getExtentPools", extentPoolIDs);
			result = service.getExtentPools(extentPoolIDs);
		} catch (Exception e) {
			return new QueryResult(createInternalExceptionValue(e, prettyName + " with exception." + errorTail_, connection), null);
		}
		
		return buildResult(result, NI_EMPTY_RESULT_QUERY, connection, prettyName, errorTail_, extentPoolIDs) ;
	}

	protected QueryResult getRanks(NILogicalConfigurationService service, NIRankID [] rankIDs, NIConnection	connection,	String errorTail_)
	{
		if ((rankIDs == null) || (rankIDs.length == 0))
			return new QueryResult(null, new Vector());

        	NIConfigQueryResult result = null;
		String prettyName = "Ranks query returned";
		
		try {
			Utils.showNIMethodParams("NILogicalConfigurationService", "getRanks", rankIDs);
			result = service.getRanks(rankIDs);
		} catch (Exception e) {
			return new QueryResult(createInternalExceptionValue(e, prettyName + " with exception." + errorTail_, connection), null);
		}
		
		return buildResult(result, NI_EMPTY_RESULT_QUERY, connection, prettyName, errorTail_, rankIDs) ;
	}

	protected QueryResult getSCSIHostPorts(NIHostConfigurationService service, NISCSIHostPortID [] hostPortIDs, NIConnection	connection,	String errorTail_)
	{
		if ((hostPortIDs == null) || (hostPortIDs.length == 0))
			return new QueryResult(null, new Vector());

        	NIConfigQueryResult result = null;
		String prettyName = "SCSIHostPorts query returned";
		
		try {
			Utils.showNIMethodParams("NIHostConfigurationService", "getSCSIHostPorts", hostPortIDs);
			result = service.getSCSIHostPorts(hostPortIDs);
		} catch (Exception e) {
			return new QueryResult(createInternalExceptionValue(e, prettyName + " with exception." + errorTail_, connection), null);
		}
		
		// Routed through Object so the array can be passed as NIResourceID[]; the cast is checked
		// at run time against the array's actual element type.
		return buildResult(result, NI_EMPTY_RESULT_QUERY, connection, prettyName, errorTail_, (NIResourceID[]) (Object) hostPortIDs) ;
	}

	protected QueryResult getVolumes(NILogicalConfigurationService service, NIVolumeID [] volumeIDs, NIConnection	connection,	String errorTail_)
	{
		if ((volumeIDs == null) || (volumeIDs.length == 0))
			return new QueryResult(null, new Vector());

        	NIConfigQueryResult result = null;
		String prettyName = "Volumes query returned";
		
		try {
			Utils.showNIMethodParams("NILogicalConfigurationService", "getVolumes", volumeIDs);
			result = service.getVolumes(volumeIDs);
		} catch (Exception e) {
			return new QueryResult(createInternalExceptionValue(e, prettyName + " with exception." + errorTail_, connection), null);
		}
		
		return buildResult(result, NI_EMPTY_RESULT_QUERY, connection, prettyName, errorTail_, volumeIDs) ;
	}

	protected QueryResult getVolumeGroups(NILogicalConfigurationService service, NIVolumeGroupID [] volumeGroupIDs, NIConnection	connection,	String errorTail_)
	{
		if ((volumeGroupIDs == null) || (volumeGroupIDs.length == 0))
			return new QueryResult(null, new Vector());

        	NIConfigQueryResult result = null;
		String prettyName = "VolumeGroups query returned";
		
		try {
			Utils.showNIMethodParams("NILogicalConfigurationService", "getVolumeGroups", volumeGroupIDs);
			result = service.getVolumeGroups(volumeGroupIDs);
		} catch (Exception e) {
			return new QueryResult(createInternalExceptionValue(e, prettyName + " with exception." + errorTail_, connection), null);
		}
		
		// Same Object-routed cast as for the host ports, so the groups can be reordered by ID.
		return buildResult(result, NI_EMPTY_RESULT_QUERY, connection, prettyName, errorTail_, (NIResourceID[]) (Object) volumeGroupIDs) ;
	}


		
	/**
	 * Calls the advisor rather than a configuration service, so there is no result code to
	 * inspect: only a thrown exception or a null list is an error, an empty list counts as a
	 * result, and nothing is reordered.
	 */
	protected QueryResult getRanksInExtentPool(NIConfigurationAdvisor	advisor, NIExtentPoolID	extentPoolID, NIConnection	connection,	String		errorTail_)
	{
		List			resultList	= null;
		Exception		exception	= null;
		String prettyName = "RanksInExtentPool query returned";
		
		retInfo retInfo = null;

		try {
			Utils.showNIMethodParams("NIConfigurationAdvisor", "getRanksInExtentPool", extentPoolID);
			resultList = advisor.getRanksInExtentPool(extentPoolID);
		} catch (Exception e) { 
			return new QueryResult(createInternalExceptionValue(e, prettyName + " with exception." + errorTail_, connection), null);
		}
		
		if (resultList == null) {
			// Code 3 is the same one buildResult uses for a null query result or a null list.
			return new QueryResult(createNULLErrorValue(3, prettyName + " null list." + errorTail_, connection), null);
		} else {
			TransactionThread.log.debugInternalCall("resultList.size() = " + resultList.size());
			return new QueryResult(null, resultList);
		}
	}

	/**
	 * retInfo comes from the caller and decides which error createReturnValue reports when no LCU
	 * is available.
	 */
	protected QueryResult getAvailableLcusForVolumes(NIConfigurationAdvisor	advisor, NILSS []	lss, NIExtentPool pool, NIConnection connection, String errorTail_, retInfo retInfo)
	{
		List			availableLCUs	= null;
		Exception		ncpException	= null;
		String prettyName = "AvailableLcusForVolumes query returned";
		
		try {
			Utils.showNIMethodParams("NIConfigurationAdvisor", "getAvailableLcusForVolumes", new Object[] {lss, pool});
			availableLCUs = advisor.getAvailableLcusForVolumes(lss, pool);
		} catch (Exception e) { 
			return new QueryResult(createInternalExceptionValue(e, prettyName + " with exception." + errorTail_, connection), null);
		}

		if (availableLCUs != null)
			TransactionThread.log.debugInternalCall("availableLCUs.size() = " + availableLCUs.size());
		
		// if error case, call function below to return the appropriate reason
		if ((availableLCUs == null) || (availableLCUs.size() == 0) || (availableLCUs.get(0) == null))
		{
			// A null list, an empty list and a list whose first entry is null are all treated
			// alike; no message text is passed, leaving the reason to retInfo.
			return new QueryResult(createReturnValue(retInfo, null, connection), null);
		} 
		
		return new QueryResult(null, availableLCUs);

	}

	/**
	 * Looks volumes up by rank; as with the ESS-wide queries, an empty list is not an error.
	 */
	protected QueryResult queryVolumes(NILogicalConfigurationService service, NIRankID rankID, NIConnection	connection,	String errorTail_)
	{		
		NIConfigQueryResult result = null;
		String prettyName = "QueryVolumes returned";
		
		try {
			Utils.showNIMethodParams("NILogicalConfigurationService", "queryVolumes", rankID);
			result = service.queryVolumes(rankID);
		} catch (Exception e) {
			return new QueryResult(createInternalExceptionValue(e, prettyName + " with exception." + errorTail_, connection), null);
		}
		
		return buildResult(result, null, connection, prettyName, errorTail_, false, null) ;
	}

	/**
	 * Asks the service for the groups that hold one volume; getVolumeGroupIDs(service, id, ...)
	 * converts this list to IDs.
	 */
	protected QueryResult getVolumeGroups(NILogicalConfigurationService service, NIVolumeID id, NIConnection	connection,	String errorTail_)
	{		
		NIConfigQueryResult result = null;
		String prettyName = "VolumeGroups query returned";
		
		try {
			Utils.showNIMethodParams("NILogicalConfigurationService", "getVolumeGroups", id);
			result = service.getVolumeGroups(id);
		} catch (Exception e) {
			return new QueryResult(createInternalExceptionValue(e, prettyName + " with exception." + errorTail_, connection), null);
		}
		
		return buildResult(result, null, connection, prettyName, errorTail_, false, null) ;
	}

	/**
	 * Unlike the query wrappers, exceptions from the advisor propagate to the caller instead of
	 * becoming an error value, and the gigabyte figure is returned unconverted.
	 */
	protected double getAvailableStorageGB(NIConfigurationAdvisor advisor, NIExtentPool extentPool)
		throws Exception
	{
		Utils.showNIMethodParams("NIConfigurationAdvisor", "getAvailableStorageGB", extentPool);
		double result = advisor.getAvailableStorageGB(extentPool);
		Utils.logNIResultValue("NIConfigurationAdvisor", "getAvailableStorageGB", result);

		return result;
	}


/**
 * Rebuilds the list in the order of IDs, taking for each ID the first resource whose getID()
 * equals it. Resources matching no ID are dropped, and an ID matching nothing adds nothing. For
 * IDs [B, A] and a list [A, B, C] the result is [B, A], after IDs.length times list.size()
 * comparisons at most.
 */
private List reorderResultsBasedOnID(List list, NIResourceID[] IDs) {
	if(list==null)
		return null;
	
	// A single ID needs no ordering, so the service's list is returned as is.
	if(IDs==null || IDs.length == 1)
		return list;
	
	// A new Vector is built, so the list taken from the query result is not modified.
	Vector result = new Vector();
	
	for(int i=0; i < IDs.length; i++){
		for(int j=0; j < list.size(); j++) {		
			NIResource resource = (NIResource)list.get(j);
			if(IDs[i].equals(resource.getID())) {
				result.add(resource);
				// Stopping at the first match means a resource is added once per ID; a repeated ID
				// in IDs adds its resource again.
				break;
			}	
		}	
	}
	return result;	
}

/**
 * Shorthand for the ID-array queries that fixes checksEmpty to true.
 */
private QueryResult buildResult(
	NIConfigQueryResult result, 
	retInfo retInfo, 
	NIConnection connection, 
	String prettyName, 
	String errorTail_,
	NIResourceID[] IDs) {

	return buildResult(result, retInfo, connection, prettyName, errorTail_, true, IDs);	
}

/**
 * Checks in a fixed order: null result, failed result code, null resource list, then optionally an
 * empty list. Reordering runs before the empty test, so with two or more IDs a non-empty list
 * whose entries match none of them also counts as empty.
 */
private QueryResult buildResult(
	NIConfigQueryResult result, 
	retInfo retInfo, 
	NIConnection connection, 
	String prettyName, 
	String errorTail_,
	boolean checksEmpty,
	NIResourceID[] IDs) {

	List resultList = null;
	
	if (result == null) {
		return new QueryResult(createNULLErrorValue(3, prettyName + " null query result." + errorTail_, connection), null);
	}

	if (!result.isSuccessful()) {
		TransactionThread.log.debugInternalCall("result.getCode=" + result.getCode());
		// Passes the service's own result code on, so the error reflects the device's reason.
		return new QueryResult(
			createNIReturnValue(result.getCode(), 
					prettyName + " errored query result." + errorTail_, connection), null);
	}

	resultList = result.getResourceList();
	
	if (resultList == null) {
		return new QueryResult(createNULLErrorValue(3, prettyName + " null list." + errorTail_, connection), null);
	}
	
	resultList = reorderResultsBasedOnID(resultList, IDs);
	
	
	// This return should not be checked in the case where empty results are acceptable.
	if (checksEmpty && resultList.isEmpty()) 
		return new QueryResult(createReturnValue(retInfo, prettyName + " empty list." + errorTail_, connection), resultList);

	TransactionThread.log.debugInternalCall("resultList.size() = " + resultList.size());
	
	// Here the list is non-null, and non-empty whenever checksEmpty is true.
	return new QueryResult(null, resultList);
}

// we will build this based upon a getVolumeGroups query based upon the set of volumes passed in.
protected List getVolumeGroupIDs(NILogicalConfigurationService	service, NIESSID essID,  NIVolumeID[]	volumeIDs,   NIConnection	connection,	String	errorTail_){
	
	// The list from the overload below may be null on query failure; null is then passed back.
	List volumeGroups = getVolumeGroups(service, essID, volumeIDs, connection, errorTail_);
	// A null means the ESS-wide query failed; an empty list means it succeeded but no group holds
	// any of the volumes.
	if(volumeGroups == null)
		return null;
	
	// Overwrites elements in place, so the returned list is the one the overload built and holds
	// IDs, not NIVolumeGroup objects.
	for(int i=0; i < volumeGroups.size(); i++){
		// replace the volume group with its ID
		volumeGroups.set(i, ((NIVolumeGroup)volumeGroups.get(i)).getID());
	}
	
	return volumeGroups;
}

/**
 * Fetches every volume group of the ESS and keeps, in the service's order, each group whose volume
 * map contains at least one of volumeIDs. volumeIDs must be non-null whenever the ESS has groups.
 */
protected List getVolumeGroups(NILogicalConfigurationService service,  
			       NIESSID essID,  
			       NIVolumeID[] volumeIDs, 
			       NIConnection	connection,	
			       String errorTail_){ 
	
	// get all volume groups within the storage facility
	QueryResult negativeResult = getVolumeGroups(service, essID, connection, errorTail_);
	
	// The ESS-wide query accepts an empty list, so only a failed query reaches this null return.
	if(!negativeResult.isSuccessful())
		return null;
	
	List volumeGroups = negativeResult.getResourceList();

	// were only interested in those that match the given criteria
	List result = new Vector();

	NIVolumeGroup currentVG;

	for(int i=0; i < volumeGroups.size(); i++){
		
		// we can query only a single volume group's
		// volume map, hence the only way to know if a
		// volume is in a volume group is to look at
		// that volume groups' volume map.
			
		currentVG = (NIVolumeGroup)volumeGroups.get(i);
		NIVolumeMap volumeMap = currentVG.getVolumeMap(); 
		
		// just in case...
		if(volumeMap==null)
			continue;

		// the NIVolumeMap class provides us with a convenient 
		// way to check if a give NIVolumeID is within that  
		// volume map.

		for(int j=0; j < volumeIDs.length; j++){
			if(volumeMap.contains(volumeIDs[j])){
				// add this volume group to our result
				result.add(currentVG);
				// The break adds a group once even when several of the given volumes are in it;
				// for G1 holding V1 and G2 holding V2 and V3, volumeIDs [V2, V3] gives [G2].
				break;
			}
		}
	}
	
		
	return result;

}

/**
 * Queries the groups of one volume directly instead of scanning all groups. It returns null on
 * failure; otherwise it returns the service list with each group replaced in place by its ID.
 */
protected List getVolumeGroupIDs(NILogicalConfigurationService	service, NIVolumeID id,  NIConnection	connection,	String	errorTail_){
	
	List volumeGroups = null;
	
	QueryResult queryResult = getVolumeGroups(service, id, connection, errorTail_);
	if(!queryResult.isSuccessful())
		return volumeGroups;
		
	volumeGroups = queryResult.getResourceList();		

	for(int i=0; i < volumeGroups.size(); i++){
		// replace the volume group with its ID
		volumeGroups.set(i, ((NIVolumeGroup)volumeGroups.get(i)).getID());
	}
	
	return volumeGroups;
}

/**
 * A null name defaults to RAID 5 and matching ignores case, so "RAID10" and "raid10" both select
 * RAID 10; any other text yields an INVALID_GOAL error and no option.
 */
protected RaidTypeResult getRaidType(String raidTypeName, NIConnection connection){
	
	if(raidTypeName==null || raidTypeName.equalsIgnoreCase("raid5")){
		return new RaidTypeResult(null, NIRaidType5.Option);
	}
	
	if(raidTypeName.equalsIgnoreCase("raid10")){
		return new RaidTypeResult(null, NIRaidType10.Option);
	}

	// if neither of the above are true, return with an error
	return new RaidTypeResult(createReturnValue(INVALID_GOAL, null, connection), null);
}


/**
 * A null name defaults to FB and matching ignores case; any name other than FB or CKD yields an
 * INVALID_EXTENTTYPE error and no option.
 */
protected ExtentTypeResult getExtentType(String extentTypeName, NIConnection connection){

	if(extentTypeName == null || extentTypeName.equalsIgnoreCase("FB")){
		return new ExtentTypeResult(null, NIExtentTypeFB.Option);
	}
	
	if(extentTypeName.equalsIgnoreCase("CKD")){
		return new ExtentTypeResult(null, NIExtentTypeCKD.Option);
	}

	return new ExtentTypeResult(createReturnValue(INVALID_EXTENTTYPE, null, connection), null);
}
	
	

/**
 * Reports {lower, upper, step} in bytes for a pool of the given extent and RAID types: lower and
 * step are one unit, and upper is the advisor's figure converted to bytes. The extent type is
 * resolved first, so when both names are invalid the extent-type error is returned.
 */
protected CommonResult getSupportedSizeRangePSP(NIConfigurationAdvisor advisor, NIESS ess, String goal,
						String extentTypeName, NIConnection connection)
	throws Exception
{
	ExtentTypeResult result_0 = this.getExtentType(extentTypeName, connection);
	if(!result_0.isSuccessful())
		return new CommonResult(result_0.getError(), null);
	
	NIExtentType extentType = result_0.getExtentType();

	RaidTypeResult result_1 = this.getRaidType(goal, connection);
	if(!result_1.isSuccessful())
		return new CommonResult(result_1.getError(), null);

	NIRaidType raidType = result_1.getRaidType();
	
	
	// 2^30 bytes, the same factor written as 1.073741824E9d in the conversions in this class.
	long unit = 1073741824;
	
	// remaining LGs are not included in the rank search
	boolean includeRemainingLGs = false;
	
	// The flag is boxed so it can sit in the logged Object array.
	Utils.showNIMethodParams("NIConfigurationAdvisor", "getAvailableStorageGBForFutureExtentPool", new Object[] {ess, extentType, raidType, new Boolean(includeRemainingLGs)});
	double storageInGB = advisor.getAvailableStorageGBForFutureExtentPool(ess, extentType, raidType, includeRemainingLGs);
	Utils.logNIResultValue(0, "NIConfigurationAdvisor", "getAvailableStorageGBForFutureExtentPool", storageInGB);

	
	// The cast truncates toward zero, so 10.5 GB becomes 11274289152 bytes; the value is not
	// rounded to a multiple of unit.
	long storageInBytes = (long)(storageInGB * 1.073741824E9d);
	
	long[] maxRangeResult = {
		unit,
		storageInBytes,
		unit
	};
	
	return new CommonResult(null, maxRangeResult);
}


/**
 * Returns {lower, upper, unit} in bytes for data types 1 and 3; any other type that passes the
 * pool check returns no error and a null array.
 */
protected CommonResult getSupportedSizeRangeVS(
				NIConfigurationAdvisor advisor, NIExtentPool inPool, 
				int type, NIConnection connection)
	throws Exception {
	
	// input check
	if(inPool==null) {
		return new CommonResult(createReturnValue(INVALID_POOL, "Null Inpool", connection), null);
	}

	// An FB pool accepts only types 2 and above and a CKD pool only types 2 and below, so type 2
	// passes either check; a mismatch returns INVALID_DATATYPE before the advisor is called.
	if((inPool.getExtentType().equals(NIExtentTypeFB.Option) && type < 2) ||
	   (inPool.getExtentType().equals(NIExtentTypeCKD.Option) && type > 2))
		return new CommonResult(createReturnValue(INVALID_DATATYPE, "DataType does not match ExtentType", connection), null);

	// non-input check
	double storageInGB = -1D;
	long unit;
	long lower;
	long upper;
	// Math.round takes the nearest byte, unlike the truncating cast in getSupportedSizeRangePSP;
	// exceptions from the advisor propagate.
	long capacity = Math.round(advisor.getAvailableStorageGB(inPool) * 1.073741824E9d);
	
	long[] result = null;

	// pick the size range for the given data type
	switch(type){
		// With a capacity of 1000 bytes the range is {512, 512, 512}; below 512 bytes it becomes
		// {0, 0, 512}, because not even one unit fits.
		case 3:
			unit = 512;
			upper = 2199023255552L;

			lower = unit;
			if (lower > capacity) {
				lower = 0;
				upper = 0;
			} else
				upper = calculateMax( upper, capacity, unit);
			result = new long[] {lower, upper, unit};
			break;

		// The fixed upper bound is exactly 65520 units of 849960 bytes, so whichever branch
		// calculateMax takes, a nonzero upper stays a whole multiple of the unit.
		case 1:
			unit = 849960;
			upper = 55689379200L;

			// adjust MVS bounds as well.
			lower = unit;
			if (lower > capacity) {
				lower = 0;
				upper = 0;
			} else
				upper = calculateMax( upper, capacity, unit);

			result = new long[] {lower, upper, unit};
		
			break;		
	}

	return new CommonResult(null, result);
}


// type is one of OSType
// 0: OSTYPEiseries
// 4: OSTYPETPF
// 5: 05 (handled like OSTYPETPF)
protected CommonResult getSupportedSizesVS(NIConfigurationAdvisor advisor, 
					   NIExtentPool inPool, int type,
					   NIConnection connection)
	throws Exception
{
	// input check
	if(inPool==null) {
		return new CommonResult(createReturnValue(INVALID_POOL, "Null Inpool", connection), null);
	}
	
	if((inPool.getExtentType().equals(NIExtentTypeFB.Option) && type < 2) ||
	   (inPool.getExtentType().equals(NIExtentTypeCKD.Option) && type > 2))
		return new CommonResult(createReturnValue(INVALID_DATATYPE, "DataType does not match ExtentType", connection), null);
      
	// non-input check
	double storageInGB = -1D;
	// Kept in gigabytes as a double; each case scales it to bytes before picking sizes.
	double capacity = advisor.getAvailableStorageGB(inPool);
	long[] result = null;
	
	// Type 0 passes the pool check only on a non-FB pool, and types 4 and 5 only on a non-CKD
	// pool; any other type that passes returns no error and a null array.
	switch(type){				
		case 4:
			result = calculate520(capacity*1.073741824E9d);
			break;
		case 5:
			result = calculate520(capacity*1.073741824E9d);
			break;		
		case 0:
			result = calculate3380(capacity*1.073741824E9d);
			break;		
	}			
	return new CommonResult(null, result);
}
	
/**
 * Caps the range maximum at the available bytes: inMax if it fits, else the largest whole number
 * of units within inAvail. For inMax 2199023255552, inAvail 1000 and inUnit 512 it returns 512.
 * inUnit must be nonzero; both callers pass a positive constant.
 */
private long calculateMax(long inMax, long inAvail, long inUnit){
		//max is based on unit..
		
		//test to see if inMax < inAvail
		if(inMax<=inAvail){
			//return inMax		
			return inMax;
		}
		else {
			//inMax > inAvail: round the available space down to whole units
			return (inAvail/inUnit)*inUnit;
		}		
	}

/**
 * The argument is in bytes. Returns the leading prefix of the ascending
 * table whose entries all fit; e.g. a capacity between the second and third entries yields the
 * first two entries, and a capacity below the first yields an empty array, never null.
 */
private long[] calculate520(double inCapacityBytes){
	
	// Must stay ascending, since the search below treats the largest fitting entry as proof that
	// all earlier ones fit.
	long[] tmp = new long[]{8589934592L, 17548967936L, 35165044736L, 
			70564970496L, 141129940992L, 282259881984L};

	long cap = Math.round(inCapacityBytes);
	long[] stateChoiceVect = new long[0];
		
	// For a capacity of 20000000000 bytes the scan skips the four largest entries and stops at
	// 17548967936, copying the first two.
	for(int i = tmp.length-1; i >=0 ; i--) {
		if(tmp[i] <= cap) {
			stateChoiceVect = new long[i+1];
			System.arraycopy(tmp, 0, stateChoiceVect, 0, i+1);
			break;
		}						
	}
	
	return stateChoiceVect;
}

/**
 * Offers one or two fixed sizes, listing v1 first; the array is empty when the capacity is below
 * v1.
 */
private long[] calculate3380(double inCapacityBytes){
		
	long v1 = 1584822960L; 
	// Multiplying before the integer division loses nothing because v1 is even: 1584822960 * 3 / 2
	// = 2377234440.
	long v2 = v1 * 3/2;
	
	long cap = Math.round(inCapacityBytes);
	long[] stateChoiceVect = new long[0];
		
	if(v2 <= cap)
		stateChoiceVect = new long[]{v1,v2};
	else if(v1 <= cap)
		stateChoiceVect = new long[]{v1};

	return stateChoiceVect;
}


}
