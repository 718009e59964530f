package com.ibm.provider.ess;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMValue;
import com.ibm.cimom.CIMServer;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.RequestContext;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Concrete class extending the GenericProvider class (ess model specific classes)
 */
public class EssProvider extends GenericProvider
	implements EssProviderConstants{

	public static Hashtable id2DevConf = new Hashtable(); 
	Hashtable perfStatsThreads = new Hashtable();

	/**
	 * Process all local instances ultimately adding them (as a Vector) to the message context.
	 * @param request The context of the client request.
	 * @param config The configuration of the device in question.
	 * @param results A Vector of CIMObjectPaths that represent an enumeration of localized
	 * instances.
	 * @param nameSpace The namespace
	 * @param isAssociation Whether or not the "objectPath" represents a class association (instances)
	 * or a normal class (instances). 
	 * @return Boolean indicating whether or not this is was a localized request that was.
	 * handled in this method.
	 */
	public boolean processLocalInstances(RequestContext request,
											 DeviceConfiguration config,
											 Vector results,
											 String nameSpace,
											 boolean isAssociation){
		if ((request.cimClass.getName().equalsIgnoreCase("IBMTS_System") ||
			request.cimClass.getName().equalsIgnoreCase("IBMTS_IndicationFilter")) &&
			request.isAssociation){
			Enumeration e;
			try{
				e = CIMServer.CIMServerLocate().enumInstances(new CIMObjectPath(request.cimClass.getName(), request.nameSpace),true,false);
				// Anything already placed in results is discarded, so for these two classes the
				// CIMOM's own repository enumeration is the whole answer.
				results.removeAllElements();			
				while (e.hasMoreElements()){
					CIMInstance ci = (CIMInstance) e.nextElement();				
					if (request.pathOnly){
						results.add(new CIMObjectPath(ci));				
					} else {
						results.add(ci); 
					}
				} // while
			} catch (Exception exp){
				// Any failure while enumerating from the CIMOM falls back to the generic provider
				// handling instead of returning a partial result.
				return super.processLocalInstances(request, config, results, nameSpace,isAssociation);
			}
			return true;
		} else {
			String source = request.cimClass.getName();
			// A statistics object path arriving at a Volume, VolumeSpace, FCPort or StorageExtent
			// class is answered from the statistics id alone, without consulting the device; each
			// source class is only paired with its own statistics class.
			if (request.sourceCOP != null &&
				(source.equals("IBMTSESS_Volume") && request.sourceCOP.getObjectName().equals("IBMTSESS_VolumeStatistics") ||
				 source.equals("IBMTSESS_VolumeSpace") && request.sourceCOP.getObjectName().equals("IBMTSESS_VolumeSpaceStatistics") ||
			 	 source.equals("IBMTSESS_FCPort") && request.sourceCOP.getObjectName().equals("IBMTSESS_FCPortStatistics") || 
				 source.equals("IBMTSESS_StorageExtent") && request.sourceCOP.getObjectName().equals("IBMTSESS_StorageExtentStatistics"))){
				results.addAll(processPerformanceStatisticAssoc(0, request.sourceCOP, source, config, request.nameSpace, request.pathOnly));			
				return true;
			} else if (source.equals("IBMTSESS_VolumeStatistics") || source.equals("IBMTSESS_VolumeSpaceStatistics")
							|| source.equals("IBMTSESS_FCPortStatistics") || source.equals("IBMTSESS_StorageExtentStatistics")){
				// Plain enumeration of a statistics class; with a sourceCOP the lookup is narrowed
				// to that object's InstanceID, otherwise instanceId stays null.
				if (!request.isAssociation){
					String instanceId = null;
					if (request.sourceCOP != null){
						// association either to IBMTSESS_vOlume >IBMTESSVolumeStatistics or superclass
						try{
							instanceId = (String) getFastProperty(0, request.sourceCOP, source, "InstanceID").getValue();
						}catch (Exception e){
							TransactionThread.log.exception(e);
							// A failed property fetch still reports the request as handled, so
							// nothing is added and the generic handling is never tried.
							return true;
						}
					}
					// look up config in hashtable. If null return nothing else get instance from that
					// hash.
					PerformanceStatistics performStat = (PerformanceStatistics)perfStatsThreads.get(config.id);
					if ( performStat != null){
						performStat.addStatsInstances(request.cimClass.getName(), instanceId, request.pathOnly, results);
					}
					return true;
				}else{
					String assocClass = request.assocClass.getName();
					// Only the four StatisticalData associations with a source object are answered
					// here; any other association on a statistics class falls through to the
					// generic handling at the end of the method.
					if ((assocClass.equals("IBMTSESS_VolumeStatisticalData") ||
					    assocClass.equals("IBMTSESS_VolumeSpaceStatisticalData") || 
					    assocClass.equals("IBMTSESS_StorageExtentStatisticalData") ||
					    assocClass.equals("IBMTSESS_FCPortStatisticalData")) && request.sourceCOP != null ){
						try{
							CIMValue cimVal = null;
							if (assocClass.equals("IBMTSESS_VolumeStatisticalData")){
								cimVal = getFastProperty(0, request.sourceCOP, "IBMTSESS_Volume", "DeviceID");
							} else if (assocClass.equals("IBMTSESS_VolumeSpaceStatisticalData")){
								cimVal = getFastProperty(0, request.sourceCOP, "IBMTSESS_VolumeSpace", "InstanceID");
							} else if (assocClass.equals("IBMTSESS_FCPortStatisticalData")){
								cimVal = getFastProperty(0, request.sourceCOP, "IBMTSESS_FCPort", "DeviceID");
							} else if (assocClass.equals("IBMTSESS_StorageExtentStatisticalData")){
								cimVal = getFastProperty(0, request.sourceCOP, "IBMTSESS_StorageExtent", "DeviceID");
							}						
							PerformanceStatistics performStat = (PerformanceStatistics)perfStatsThreads.get(config.id);							
							if (performStat != null){
								// The key read above depends on the association: VolumeSpace is
								// matched by InstanceID, the other three by DeviceID.
								performStat.addStatsInstances(source, (String)cimVal.getValue(), request.pathOnly, results);
							}
							return true;
						}catch (CIMException ce){
							TransactionThread.log.exception(ce);
							return true;
						}						
					}
				}
			} else if (source.equals("IBMTSESS_PerformanceStatisticsService")){
				PerformanceStatistics performStat = (PerformanceStatistics)perfStatsThreads.get(config.id);
				if (performStat != null){
					performStat.addServiceInstance(request.pathOnly, results);
				} else {
					// The service instance is reported even when no statistics collector is
					// registered, as a disabled instance, so clients can always find it.
					PerformanceStatistics.addDisabledServiceInstance(getCIMOMHandle(), config.id, request.pathOnly, request.nameSpace, results);
				}				
				return true;
			} else {
				return super.processLocalInstances(request, config, results, nameSpace,isAssociation);
			}			
		}	
		return super.processLocalInstances(request, config, results, nameSpace,isAssociation);	
	}
	
	/**
	 * perfStatsThreads is keyed by DeviceConfiguration.id; these three methods are the only ways
	 * to register, fetch or drop a device's statistics collector.
	 */
	public PerformanceStatistics getPerformanceStatistics(String id){
		return (PerformanceStatistics)perfStatsThreads.get(id);
	}

	public void removePerformanceStatistics(String id){
		perfStatsThreads.remove(id);
	}

	public void putPerformanceStatistics(String id, PerformanceStatistics stats){
		perfStatsThreads.put(id, stats);
	}
	
	/**
	 * Process performance statistics association instances (from a statistics
	 * class to its volume, volume space, storage extent or FC port).
	 * @param cop The cop for the class in question.
	 * @param target The target class.
	 * @param config The configuration of the device in question.
	 * @param nameSpace The namespace
	 * @param pathOnly The object path only indicator.
	 */
	public Vector processPerformanceStatisticAssoc(long requestId,
												   CIMObjectPath cop,
												   String target,
												   DeviceConfiguration config,
												   String nameSpace,
												   boolean pathOnly ){
		boolean zeroKeysIndicator = false;
		Vector collection = new Vector();
		Vector instances = new Vector();
		if (cop != null){
			Vector keysToFilterArray = cop.getKeys();
			if (keysToFilterArray == null || keysToFilterArray.isEmpty())
				zeroKeysIndicator = true;
		}
		// A source path without keys means "all": every instance of the target class for this
		// device is enumerated and mapped, ignoring the statistics class.
		if(zeroKeysIndicator)
		{
			// enum all
			RequestContext request = new RequestContext( new CIMClass(target),"CIM_ENUMERATE",null,null,null,false,false,null,null);
			collection = processCimCommand(request,target,null,config);
			filterAssigned(collection,target);
			Vector na = new Vector();
			mapCmdToCim(target,collection,na,nameSpace,pathOnly,config);
			instances.addAll(na);
		} else {			
			// from PerformStatistics to other class 
			try{
				if (cop.getObjectName().equals("IBMTSESS_VolumeStatistics")){
					CIMValue cimValue = getFastProperty(requestId, cop, cop.getObjectName(),"InstanceID");
					String id = (String)cimValue.getValue();
					// InstanceID is split at the first "-": text before it must equal config.id
					// (case-insensitive) and the rest becomes the device key, e.g. "SYS1-1000"
					// gives system "SYS1" and device "1000". An id with no "-" makes indexOf
					// return -1, substring throws, and the catch below logs it and returns
					// whatever was collected so far (empty).
					String systemName = id.substring(0, id.indexOf("-"));
					String deviceId = id.substring(id.indexOf("-") + 1);
					
					// Only targets of the matching class that belong to this device produce a
					// result; otherwise the returned Vector stays empty.
					if (target.equals("IBMTSESS_Volume") && config.id.equalsIgnoreCase(systemName)){
						CIMObjectPath tempCop = new CIMObjectPath(target, nameSpace);
						tempCop.addKey("SystemName",new CIMValue(systemName,DT_STRING));
						tempCop.addKey("DeviceID",new CIMValue(deviceId,DT_STRING));
						tempCop.addKey("SystemCreationClassName", new CIMValue("IBMTSESS_StorageSystem", DT_STRING));
						tempCop.addKey("CreationClassName", new CIMValue("IBMTSESS_Volume", DT_STRING));
						if (pathOnly){
							instances.add(tempCop);
						} else {
							instances.add(getInstance(requestId, tempCop, cimomHandle.getClass(tempCop, false), false));
						}
					}
				} else if (cop.getObjectName().equals("IBMTSESS_VolumeSpaceStatistics")){
					CIMValue cimValue = getFastProperty(requestId, cop, cop.getObjectName(),"InstanceID");
					String id = (String)cimValue.getValue();
					String systemName = id.substring(0, id.indexOf("-"));
					String deviceId = id.substring(id.indexOf("-") + 1);

					if (target.equals("IBMTSESS_VolumeSpace") && config.id.equalsIgnoreCase(systemName)){
						CIMObjectPath tempCop = new CIMObjectPath(target, nameSpace);
						// The VolumeSpace key is rebuilt as systemName + "-" + deviceId, which
						// reproduces the statistics InstanceID in the same form.
						tempCop.addKey("InstanceID",new CIMValue(systemName+"-"+deviceId,DT_STRING ));
						if (pathOnly){
							instances.add(tempCop);
						} else {
							instances.add(getInstance(requestId, tempCop, cimomHandle.getClass(tempCop, false), false));
						}						
					}					
				} else if ( cop.getObjectName().equals("IBMTSESS_StorageExtentStatistics")){
					CIMValue cimValue = getFastProperty(requestId, cop, cop.getObjectName(),"InstanceID");
					String id = (String)cimValue.getValue();
					String systemName = id.substring(0, id.indexOf("-"));
					String deviceId = id.substring(id.indexOf("-") + 1);

					if (target.equals("IBMTSESS_StorageExtent") && config.id.equalsIgnoreCase(systemName)){
						CIMObjectPath tempCop = new CIMObjectPath(target, nameSpace);
						tempCop.addKey("CreationClassName",new CIMValue("IBMTSESS_StorageExtent",DT_STRING ));
						tempCop.addKey("DeviceID",new CIMValue(deviceId,DT_STRING ));
						tempCop.addKey("SystemCreationClassName",new CIMValue("IBMTSESS_StorageSystem",DT_STRING ));
						tempCop.addKey("SystemName",new CIMValue(systemName,DT_STRING ));		

						if (pathOnly){
							instances.add(tempCop);
						} else {
							instances.add(getInstance(requestId, tempCop, cimomHandle.getClass(tempCop, false), false));
						}						
					}											
				} else if (cop.getObjectName().equals("IBMTSESS_FCPortStatistics")){
					CIMValue cimValue = getFastProperty(requestId, cop, cop.getObjectName(),"InstanceID");
					String id = (String)cimValue.getValue();
					String systemName = id.substring(0, id.indexOf("-"));
					String deviceId = id.substring(id.indexOf("-") + 1);
				
					if (target.equals("IBMTSESS_FCPort") && config.id.equalsIgnoreCase(systemName)){
						CIMObjectPath tempCop = new CIMObjectPath(target, nameSpace);
						tempCop.addKey("CreationClassName",new CIMValue("IBMTSESS_FCPort",DT_STRING ));
						tempCop.addKey("DeviceID",new CIMValue(deviceId,DT_STRING ));
						tempCop.addKey("SystemCreationClassName",new CIMValue("IBMTSESS_StorageSystem",DT_STRING ));
						tempCop.addKey("SystemName",new CIMValue(systemName,DT_STRING ));		

						if (pathOnly){
							instances.add(tempCop);
						} else {
							instances.add(getInstance(requestId, tempCop, cimomHandle.getClass(tempCop, false), false));
						}						
					}					
				}			
			}catch (Exception e){
				TransactionThread.log.exception(e);
			}			
		}
		
		return instances;
	}

	/**
	 * Process association instances between the cluster and the storage system.
	 * @param cop The cop for the class in question.
	 * @param target The target class.
	 * @param nameSpace The namespace
	 * @param pathOnly The object path only indicator.
	 * @param config The configuration of the device in question.
	 */
	public Vector processClusterAssoc(long requestId,
											  CIMObjectPath cop,
											  String target, 
											  String nameSpace,
											  boolean pathOnly,
											  DeviceConfiguration config ){

		// it's relationship between cluster and storage system
		boolean zeroKeysIndicator = false;
		Vector collection = new Vector();
		Vector instances = new Vector();
		if (cop != null){
			Vector keysToFilterArray = cop.getKeys();
			if (keysToFilterArray == null || keysToFilterArray.isEmpty())
				zeroKeysIndicator = true;
		}
		// With no keys, direction is picked by class names alone: StorageSystem to Cluster lists
		// this device's clusters, Cluster to StorageSystem builds the single system named
		// config.id.
		if(zeroKeysIndicator)
		{
			// from cluster to storage system
			// from storage system to cluster
			if  (cop.getObjectName().trim().equalsIgnoreCase("IBMTSESS_StorageSystem") &&
				      target.trim().equals("IBMTSESS_Cluster")){
				instances = staticPhysicalComponentProcessing("IBMTSESS_Cluster", collection, config, nameSpace, pathOnly);
			}  else if (cop.getObjectName().trim().equalsIgnoreCase("IBMTSESS_Cluster") &&
						target.trim().equals("IBMTSESS_StorageSystem")) {
				CIMObjectPath temp = new CIMObjectPath("IBMTSESS_StorageSystem");
				temp.setNameSpace(nameSpace);
				CIMInstance tempClass = null, tempInstance = null;
				try{
					tempInstance = cimomHandle.getClass(temp, false).newInstance();
					tempInstance.setProperty("CreationClassName",new CIMValue(new String("IBMTSESS_StorageSystem"),DT_STRING ));
					tempInstance.setProperty("Name",new CIMValue(new String(config.id),DT_STRING ));
					// The key set is taken from a class-based instance so the path carries exactly
					// the class's key properties, filled with CreationClassName and Name.
					temp.setKeys(tempInstance.getKeyValuePairs());
					if (pathOnly){
						instances.add(temp);
					} else {
						instances.addElement(getInstance(requestId, temp, cimomHandle.getClass(temp, false), false));
					}
				}catch(Exception e){
					TransactionThread.log.exception(e);
					// Errors in this method return null rather than an empty Vector; callers must
					// handle both.
					return null;
				}				
			}								
		} else if (cop.getObjectName().trim().equalsIgnoreCase("IBMTSESS_StorageSystem") &&
				 target.trim().equals("IBMTSESS_Cluster")){
			// from storage system to cluster
			try{				
				CIMValue cimValue = getFastProperty(requestId, cop, cop.getObjectName(),"Name");
				// The system Name selects the DeviceConfiguration from the shared id2DevConf
				// table, which may be a different device than config.
				DeviceConfiguration realConfig = (DeviceConfiguration) id2DevConf.get((String)cimValue.getValue());			
				instances = staticPhysicalComponentProcessing("IBMTSESS_Cluster", collection, realConfig , nameSpace, pathOnly);
			}catch(CIMException e){
				TransactionThread.log.exception(e);
				return null;
			}
		} else if (cop.getObjectName().trim().equalsIgnoreCase("IBMTSESS_Cluster") &&
		  		   target.trim().equals("IBMTSESS_StorageSystem")){
			// from cluster to storage system
			try{
				CIMValue cimValue = getFastProperty(requestId, cop, cop.getObjectName(), "Name");
				String arg = new String((String)cimValue.getValue()); 
				// A cluster Name is expected to begin with the system name followed by "-", e.g.
				// "SYS1-0" gives "SYS1"; a name without "-" throws and the method returns null.
				String systemName = arg.substring(0,arg.indexOf("-"));
												
				CIMObjectPath temp = new CIMObjectPath("IBMTSESS_StorageSystem");
				temp.setNameSpace(nameSpace);		
						
				CIMInstance tempInstance = cimomHandle.getClass(temp, false).newInstance();
				tempInstance.setProperty("CreationClassName",new CIMValue(new String("IBMTSESS_StorageSystem"),DT_STRING ));
				tempInstance.setProperty("Name",new CIMValue(new String(systemName),DT_STRING ));
				temp.setKeys(tempInstance.getKeyValuePairs());
				if (pathOnly){
					instances.add(temp); 
				} else {
					instances.addElement(getInstance(requestId, temp, cimomHandle.getClass(temp, false), false));
				}					
			}catch(Exception e){
				TransactionThread.log.exception(e);
				return null;
			}
		}
		return instances;
	}

	/**
	 * Process Based On association instances between volumes and storage extents.
	 * @param cop The cop for the class in question.
	 * @param target The target class.
	 * @param config The configuration of the device in question.
	 * @param nameSpace The namespace
	 * @param pathOnly The object path only indicator.
	 */ 
	public Vector processBasedOn(long requestId,
											CIMObjectPath cop,
										    String target,
										    DeviceConfiguration config,
										    String nameSpace,
											boolean pathOnly ){
		boolean zeroKeysIndicator = false;
		Vector filterKeysArray = new Vector();
		Vector filterValuesArray = new Vector();
		Vector collection = new Vector();
		Vector instances = new Vector();
		if (cop != null){
			Vector keysToFilterArray = cop.getKeys();					
			if (keysToFilterArray == null || keysToFilterArray.isEmpty())
				zeroKeysIndicator = true;
			}
		// enumeration request used by both paths
		RequestContext request = new RequestContext( new CIMClass(target),"CIM_ENUMERATE",null,null,null,false,false,null,null);
		if(zeroKeysIndicator)
		{
				collection = processCimCommand(request,target,null,config);
				filterAssigned(collection,target);
				Vector na = new Vector();
				mapCmdToCim(target,collection,na,nameSpace,pathOnly,config);
				instances.addAll(na);		
				return instances;
			}else{
			try{
				if(cop.getObjectName().equals("IBMTSESS_Volume")){
					CIMValue cimValue = getFastProperty(requestId, cop, cop.getObjectName(),"vs");
					String id = (String)cimValue.getValue();				

					cimValue = getFastProperty(requestId, cop, cop.getObjectName(),"SystemName");
					String systemName = (String)cimValue.getValue();
					
					if (target.equals("IBMTSESS_StorageExtent") && config.id.equalsIgnoreCase(systemName)){
						cimValue = getFastProperty(requestId, cop, cop.getObjectName(),"Redundancy");
						String redundancy = (String)cimValue.getValue();
						// Volumes whose Redundancy is "undefined" have no backing extents, so
						// nothing is returned for them.
						if (!redundancy.equalsIgnoreCase("undefined")){
							// The filter pairs the volume's "vs" value with BasedOn=DG to collect
							// matching VolumeSpace entries; each result has the form key=value and
							// only the part after the first "=" is used as the extent DeviceID.
							filterValuesArray.add("vs");
							filterKeysArray.add("BasedOn=DG");
						
							Vector temp2 = processCimCommand(request,"IBMTSESS_VolumeSpace",filterValuesArray,config);
							Vector allArr = new Vector();
							filter(temp2, allArr, filterValuesArray, filterKeysArray, cop, 0);
						
							for (int i = 0 ; i < allArr.size(); i++){
								String temp = (String)allArr.get(i);
								String tempValue = temp.substring(temp.indexOf("=") + 1);							
								CIMObjectPath tempCop = new CIMObjectPath(target, nameSpace);
								tempCop.addKey("SystemName",new CIMValue(systemName,DT_STRING));
								tempCop.addKey("DeviceID", new CIMValue(tempValue, DT_STRING));
								tempCop.addKey("SystemCreationClassName", new CIMValue("IBMTSESS_StorageSystem",DT_STRING));
								tempCop.addKey("CreationClassName", new CIMValue("IBMTSESS_StorageExtent",DT_STRING));
								if (pathOnly){
									instances.add(tempCop);
								}  else {
									instances.add(getInstance(requestId, tempCop, cimomHandle.getClass(tempCop, false), false));
								}							
							} // for
						}						
					} 				
				}else if((cop.getObjectName().equals("IBMTSESS_StorageExtent"))){
					CIMValue cimValue = getFastProperty(requestId, cop, cop.getObjectName(),"DeviceID");
					String id = (String)cimValue.getValue();

					cimValue = getFastProperty(requestId, cop, cop.getObjectName(),"SystemName");
					String systemName = (String)cimValue.getValue();
				
					if (target.equals("IBMTSESS_Volume") && config.id.equalsIgnoreCase(systemName)){				
						// The reverse direction swaps the filter: DG=BasedOn finds the volume
						// spaces on this extent, then the volumes are filtered against that list
						// before being mapped to CIM.
						filterValuesArray.add("DG=BasedOn");
						filterKeysArray.add("vs");
					
						Vector temp = processCimCommand(request,"IBMTSESS_VolumeSpace",filterValuesArray,config);				
						Vector allArr = new Vector();
						filter(temp, allArr, filterValuesArray, filterKeysArray, cop, 0);
					
						Vector tempArray = processCimCommand(request,"IBMTSESS_Volume",filterValuesArray,config);
						filter(tempArray, allArr, null, null, cop, 0);
						Vector na = new Vector();
						mapCmdToCim(target,tempArray,na,nameSpace,pathOnly,config);
						instances.addAll(na);
					}										
				}
			}catch(Exception e){
				TransactionThread.log.exception(e);
			}				
		}
		return instances;
	}
	
	
}
