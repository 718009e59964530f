/*
 * Answers CIM requests for one storage device from a per-device cache of rows, and registers the
 * lookup plans that drive it. populateDictionary fills the provider dictionary with command arrays
 * keyed by a class name, or by "result-source" for association requests, plus per-association
 * mappings from reference keys to cache columns. processRequest loads the device cache if needed,
 * builds that key, checks the source path and dispatches: association classes go to
 * processAssocObj, cached classes to processCachedObj, other planned classes to
 * processNonCachedObj, and classes without a plan to service or hardware processing.
 * processCachedObj walks a command chain from the source path's keys to a final cache lookup,
 * converting key values through needModifyKey and modifyKeyValue, and populateObject turns each
 * row into an instance or object path.
 */
package com.ibm.provider.ess;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.Command;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.common.ProviderDictionary;
import com.ibm.provider.common.RequestContext;
import com.ibm.provider.ess.cache.NCache;
import com.ibm.provider.ess.cache.NCacheLoad;

import java.util.HashMap;
import java.util.Vector;

public class EssNNNHandler implements EssProviderConstants {

	/**
	 * Source of class definitions; processNonCachedObj, processCachedObj and
	 * getRefInfoFromAssocClass reread classes from it by name and namespace before building
	 * instances or references.
	 */
	private CIMOMHandle cimomHandle;
	/**
	 * Supplies the dictionary and the shared steps: post-processing, static key values, key
	 * conversion for references, extra attributes and service processing.
	 */
	private GenericProvider genericProvider;
	/**
	 * Handles the Privilege/LunMaskPrivilegeService requests and the
	 * StorageClientSettingData/StorageHardwareID pairs, which are answered outside the cache
	 * plans.
	 */
	private EssProvider essProvider;
	
	public EssNNNHandler(CIMOMHandle cimomHandle, GenericProvider genericProvider, EssProvider essProvider) {
		this.cimomHandle = cimomHandle;
		this.genericProvider = genericProvider;
		this.essProvider = essProvider;
	}

	/**
	 * processRequest and processAssocObj only find plans registered here. A key "A-B" means result
	 * class A reached from a source path of class B; a command's aClass is the cache class that
	 * gets looked up, and a filter "from=to" reads the from key of the current keys and matches it
	 * against the to column of that class.
	 */
	public static void populateDictionary(ProviderDictionary dict){
		
		// An empty command array still counts as a plan: processRequest then skips service and
		// hardware processing for the key, and for a cached class processCachedObj runs no lookup
		// and returns nothing.
		Command[] KKcmd = new Command[0];
		
		// With both filters null, processCachedObj narrows the lookup by the source path's keys
		// only when the path is absent or of the command's class; a path of another class is
		// ignored and every cached row of aClass for the device comes back.
		dict.setNdevHash("IBMTSESS_StorageSystem",
			new Command[]{ new Command(){
			{ aClass = "IBMTSESS_StorageSystem";
			  filterName = null;
			}
		  } }
		);

		// When Product is itself a cached class its rows come from the StorageSystem cache, while
		// populateObject still names the columns by the Product class's cache property names.
		dict.setNdevHash("IBMTSESS_Product",
			new Command[]{ new Command(){
			{ aClass = "IBMTSESS_StorageSystem";
			  filterName = null;
			}
		  } }
		);

		dict.setNdevHash("IBMTSESS_SCSIProtocolController",  
			new Command[]{ new Command(){
			{ aClass = "IBMTSESS_SCSIProtocolController";
			  filterName = null;
			}
		  } }
		);

		dict.setNdevHash("IBMTSESS_Volume",
			new Command[]{ new Command(){
			{ aClass = "IBMTSESS_Volume";
			  filterName = null;
			}
		  } }
		);
		
		// For a single command, filterName "from=to" takes the from key of the source path and
		// looks up rows whose to column holds that value. With a StorageHardwareID path,
		// modifyKeyValue first strips the device prefix, so InstanceID "dev7-c1" selects the
		// controller row with DeviceID "c1".
		dict.setNdevHash("IBMTSESS_StorageHardwareID",
		    new Command[]{new Command(){
		    	{ aClass = "IBMTSESS_SCSIProtocolController";
		    	  filterName = new Vector();
		    	  filterName.add("InstanceID=DeviceID");
		    	  filterSeqName = null;
		    	}
		    }}
		);
		
		dict.setNdevHash("IBMTSESS_VolumeSpace",
			new Command[]{ new Command(){
			{ aClass = "IBMTSESS_VolumeSpace";
			  filterName = null;
			}
		  } }
		);

		dict.setNdevHash("IBMTSESS_DiskDrive",
			new Command[]{ new Command(){
			{ aClass = "IBMTSESS_DiskDrive";
			  filterName = null;
			}
		  } }
		);
		
		dict.setNdevHash("IBMTSESS_PhysicalPackage",
			new Command[]{ new Command(){
			{ aClass = "IBMTSESS_PhysicalPackage";
			  filterName = null;
			}
		  } }
			
		);
		
		dict.setNdevHash("IBMTSESS_V8Pack",
			new Command[]{ new Command(){
			{aClass = "IBMTSESS_PhysicalPackage";
			 // A filter without "=" reads and matches the same key name, here Tag; needModifyKey
			 // asks for a conversion when the source is V8Pack, but modifyKeyValue has no rule
			 // from V8Pack to V8Pack, so the value passes unchanged.
			 filterName = new Vector();
			 filterName.add("Tag");
			}
		   } }
		);

		dict.setNdevHash("IBMTSESS_StorageExtent",
			new Command[]{ new Command(){
			{ aClass = "IBMTSESS_StorageExtent";
			  filterName = null;
			}
		  } }
		);

		dict.setNdevHash("IBMTSESS_FCPort",
			new Command[]{ new Command(){
			{ aClass = "IBMTSESS_FCPort";
			  filterName = null;
			}
		  } }
		);
		
		dict.setNdevHash("IBMTSESS_Privilege",
			new Command[]{ new Command(){
			{ aClass = "IBMTSESS_SCSIProtocolController";
			  // Same mapping as StorageHardwareID: a Privilege path's InstanceID loses its device
			  // prefix and is matched against the controller DeviceID.
			  filterName = new Vector();
			  filterName.add("InstanceID=DeviceID");
			}
		  } }
		);
	
		
		dict.setNdevHash("IBMTSESS_SoftwareIdentity", KKcmd);
		
		dict.setNdevHash("IBMTSESS_Cluster",
			new Command[]{ new Command(){
			{ aClass = "IBMTSESS_Cluster";
			  filterName = null;
			}
		  } }
		);
		
		dict.setNdevHash("IBMTSESS_RDiskDrive", KKcmd);

		dict.setNdevHash("IBMTSESS_PrimordialStoragePool",
			new Command[]{ new Command(){
			{
				aClass = "IBMTSESS_PrimordialStoragePool";
				filterName = null;
			 }
		  } }
		);
 
		//****************************************************************
		//
		// Non-Keys And References
		//
		//****************************************************************/

		dict.setNdevHash("IBMTSESS_Volume-IBMTSESS_VolumeSpace",
			new Command[]{ new Command(){
			{
				// Volumes reached from a VolumeSpace path: the InstanceID is stripped of its
				// prefix because the source is VolumeSpace, then matched against the Volume vs
				// column, so "dev7-5" selects the volumes whose vs is "5".
				Vector vs = new Vector();
				vs.addElement("InstanceID=vs");
				aClass = "IBMTSESS_Volume";
				filterName = vs;
				filterSeqName = null;
			}
		} });

		// In a chain every step but the last uses only filterSeqName "from=to": it collects the
		// from column of its class's rows that match the current keys, or reads it straight from
		// the source path when the step's class is the source class, and carries it on as the
		// single to key. The last step looks up with that key; processCachedObj does not read its
		// filterName.
		Vector names = new Vector();
		Vector seqNames = new Vector();
		
		names.add("DeviceID");
		seqNames.add("vs=InstanceID");
		
		Command seqCmd = new Command();
		Command lastCmd = new Command();
		
		// A Volume's vs value "5" becomes InstanceID "dev7-5", because modifyKeyValue adds the
		// "<config id>-" prefix when the destination is VolumeSpace and the key is InstanceID; the
		// VolumeSpace rows are then looked up with that key.
		seqCmd.aClass = "IBMTSESS_Volume";
		seqCmd.filterName = names;
		seqCmd.filterSeqName = seqNames;
		
		// A fresh vector is needed: seqCmd still refers to the previous one, so clearing or
		// reusing it would change seqCmd's filter too.
		names = new Vector();
		names.add("InstanceID");
		lastCmd.aClass = "IBMTSESS_VolumeSpace";
		lastCmd.filterName = names;
		lastCmd.filterSeqName = null;
		
		dict.setNdevHash("IBMTSESS_VolumeSpace-IBMTSESS_Volume",
			new Command[]{seqCmd,lastCmd});
		
		dict.setNdevHash("IBMTSESS_VolumeSpace-IBMTSESS_StorageExtent",
				new Command[]{ new Command(){
					{
						// VolumeSpace rows whose RankID equals the source StorageExtent's
						// DeviceID; needModifyKey has no rule for DeviceID here, so the value is
						// used as it stands.
						Vector vs = new Vector();
						vs.addElement("DeviceID=RankID");
						aClass = "IBMTSESS_VolumeSpace";
						filterName = vs;
						filterSeqName = null;
					}
				} });
			
		names = new Vector();
		seqNames = new Vector();
		names.add("InstanceID");
		seqNames.add("RankID=DeviceID");
		seqCmd = new Command();
		lastCmd = new Command();
		
		// The VolumeSpace step takes RankID from the source path when the path carries it,
		// otherwise from the cached VolumeSpace rows matching the path's keys, and the extents are
		// looked up with DeviceID equal to that value.
		seqCmd.aClass = "IBMTSESS_VolumeSpace";
		seqCmd.filterName = names;
		seqCmd.filterSeqName = seqNames;
		
		names = new Vector();
		names.add("DeviceID");
		lastCmd.aClass = "IBMTSESS_StorageExtent";
		lastCmd.filterName = names;
		lastCmd.filterSeqName = null;
		
		dict.setNdevHash("IBMTSESS_StorageExtent-IBMTSESS_VolumeSpace",
			new Command[]{seqCmd,lastCmd});
		
		//----------------------------------------------------------------
		
		// Volumes of IBMTSESS_StorageExtent holds the DeviceIDs of its volumes.
		dict.setNdevHash("IBMTSESS_StorageExtent-IBMTSESS_Volume",
				new Command[]{ new Command(){
					{
						// A source Volume path with DeviceID "v1" selects the extent rows whose
						// Volumes column matches "v1"; how a value is matched against a
						// multi-valued column is decided by NCache.lookupCache.
						Vector vs = new Vector();
						vs.addElement("DeviceID=Volumes");
						aClass = "IBMTSESS_StorageExtent";
						filterName = vs;
						filterSeqName = null;
					}
				} });
			
		// When the extent step yields several Volumes values, processCachedObj passes them as one
		// array-valued DeviceID key to the final Volume lookup rather than running one lookup per
		// value.
		seqCmd = new Command();
		lastCmd = new Command();
		names = new Vector();
		seqNames = new Vector();
		
		names.add("DeviceID");
		seqNames.add("Volumes=DeviceID");
		seqCmd.aClass = "IBMTSESS_StorageExtent"; 
		seqCmd.filterName = names;
		seqCmd.filterSeqName = seqNames;
		
		names = new Vector();
		names.add("DeviceID");
		lastCmd.aClass = "IBMTSESS_Volume";
		lastCmd.filterName = names;
		lastCmd.filterSeqName = null;
		
		dict.setNdevHash("IBMTSESS_Volume-IBMTSESS_StorageExtent",
				new Command[]{seqCmd,lastCmd});
		//---------------------------------------------------------------------------
			
		// Volumes of IBMTSESS_SCSIProtocolController holds the DeviceIDs of its volumes.
		dict.setNdevHash("IBMTSESS_Volume-IBMTSESS_SCSIProtocolController",
			new Command[]{ new Command(){
			{
				// Same two steps as the Volume-StorageExtent plan, with the controller's Volumes
				// column feeding the Volume DeviceID lookup.
				Vector vs = new Vector();
				Vector vvs = new Vector();
				
				vs.addElement("DeviceID");
				vvs.addElement("Volumes=DeviceID");
				aClass = "IBMTSESS_SCSIProtocolController";
				filterName = vs;
				filterSeqName = vvs;
			}
			},
			new Command(){
			{
			Vector vs = new Vector();
			
			vs.add("DeviceID");
			aClass = "IBMTSESS_Volume";
			filterName = vs;
			filterSeqName = null;
			}
			}
		} );

		dict.setNdevHash("IBMTSESS_SCSIProtocolController-IBMTSESS_Volume",
			new Command[]{ new Command(){
			{
				Vector vs = new Vector();
				
				vs.addElement("DeviceID=Volumes");
				aClass = "IBMTSESS_SCSIProtocolController";
				filterName = vs;
				filterSeqName = null;
			}
			}
		} );
		
		dict.setNdevHash("IBMTSESS_Privilege-IBMTSESS_SCSIProtocolController",
			new Command[]{ new Command(){
			{
				// The null filters make this a lookup of the source controller's own row by its
				// path keys; processCachedObj then filters the rows under both the controller name
				// and the Privilege name, and each pass drops rows whose ElementName has "hW_"
				// without "pC_".
				aClass = "IBMTSESS_SCSIProtocolController";
				filterName = null;
			}
			}
		} );
				
		dict.setNdevHash("IBMTSESS_SCSIProtocolController-IBMTSESS_Privilege",
				new Command[]{ new Command(){
					{
						
						// A Privilege path's InstanceID, stripped of its prefix because the source
						// is Privilege, is matched against the controller DeviceID.
						Vector vv2 = new Vector();
						vv2.add("InstanceID=DeviceID");
						aClass = "IBMTSESS_SCSIProtocolController";
						filterName = vv2;
						filterSeqName = null;
					}
				} });
		
		dict.setNdevHash("IBMTSESS_StorageHardwareID-IBMTSESS_Privilege",
				new Command[]{ new Command(){
					{
						
						// In both directions between StorageHardwareID and Privilege the source's
						// InstanceID loses its device prefix before it is matched to a controller
						// DeviceID, since modifyKeyValue strips InstanceID for either class as
						// source.
						Vector vv2 = new Vector();
						vv2.add("InstanceID=DeviceID");
						aClass = "IBMTSESS_SCSIProtocolController";
						filterName = vv2;
						filterSeqName = null;
					}
				} });
		
		dict.setNdevHash("IBMTSESS_Privilege-IBMTSESS_StorageHardwareID",
				new Command[]{ new Command(){
					{
						
						Vector vv2 = new Vector();
						vv2.add("InstanceID=DeviceID");
						aClass = "IBMTSESS_SCSIProtocolController";
						filterName = vv2;
						filterSeqName = null;
					}
				} });
		
		dict.setNdevHash("IBMTSESS_SCSIProtocolController-IBMTSESS_ControllerConfigurationService",
				new Command[]{ new Command(){
					{
						// A controller result from a ControllerConfigurationService source: the
						// source class differs from aClass, so all cached controller rows of the
						// device are returned.
						aClass = "IBMTSESS_SCSIProtocolController";
						
						filterName = null;
					}
				} });
		
		dict.setNdevHash("IBMTSESS_StorageSystem-IBMTSESS_StorageConfigurationService",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_StorageSystem";
						
						filterName = null;
					}
				} });

		dict.setNdevHash("IBMTSESS_Volume-IBMTSESS_StorageSystem",
				new Command[]{ new Command(){
					{
						// With null filters and a StorageSystem source, the source keys are
						// ignored and every cached Volume of the device is returned; the reverse
						// plan below returns every StorageSystem row for a Volume source.
						aClass = "IBMTSESS_Volume";
						filterName = null;
					}
				} });

		dict.setNdevHash("IBMTSESS_StorageSystem-IBMTSESS_Volume",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_StorageSystem";
						filterName = null;
					}
				} });

		dict.setNdevHash("IBMTSESS_StorageExtent-IBMTSESS_StorageSystem",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_StorageExtent";
						filterName = null;
					}
				} });

		dict.setNdevHash("IBMTSESS_StorageSystem-IBMTSESS_StorageExtent",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_StorageSystem";
						filterName = null;
					}
				} });

		dict.setNdevHash("IBMTSESS_SCSIProtocolController-IBMTSESS_StorageSystem",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_SCSIProtocolController";
						filterName = null;
					}
				} });

		dict.setNdevHash("IBMTSESS_StorageSystem-IBMTSESS_SCSIProtocolController",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_StorageSystem";
						filterName = null;
					}
				} });

		dict.setNdevHash("IBMTSESS_FCPort-IBMTSESS_StorageSystem",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_FCPort";
						filterName = null;
					}
				} });
		
		dict.setNdevHash("IBMTSESS_StorageSystem-IBMTSESS_FCPort",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_StorageSystem";
						filterName = null;
					}
				} });
		
		dict.setNdevHash("IBMTSESS_StorageSystem-IBMTSESS_Chassis",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_StorageSystem";
						filterName = null;
					}
				} });
		
		dict.setNdevHash("IBMTSESS_StorageSystem-IBMTSESS_PhysicalPackage",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_StorageSystem";
						filterName = null;
					}
				} });
		
		dict.setNdevHash("IBMTSESS_PhysicalPackage-IBMTSESS_StorageSystem",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_PhysicalPackage";
						filterName = null;
					}
				} });
		
		dict.setNdevHash("IBMTSESS_StorageSystem-IBMTSESS_StorageProcessorCard",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_StorageSystem";
						filterName = null;
					}
				} });
		
		dict.setNdevHash("IBMTSESS_StorageSystem-IBMTSESS_ExtraCapacitySet",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_StorageSystem";
						filterName = null;
					}
				} });
		
		dict.setNdevHash("IBMTSESS_VolumeSpace-IBMTSESS_StorageCapabilities",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_VolumeSpace";
						filterName = null;
					}
				} });
		
		dict.setNdevHash("IBMTSESS_Volume-IBMTSESS_StorageSetting",
				new Command[]{ new Command(){
					{
						// Three-step chain from a StorageSetting source. Step one reads InstanceID
						// from the path, as its class is the source class, and carries it on as a
						// redundancy key; needModifyKey has no rule for that name, so the value is
						// unchanged.
						aClass = "IBMTSESS_StorageSetting";
						filterName = null;
						filterSeqName = new Vector();
						filterSeqName.add("InstanceID=redundancy");
					}
				}, new Command(){
					{
						// Step two collects InstanceID of the VolumeSpace rows with that
						// redundancy and passes them on as vs; for a StorageSetting source
						// modifyKeyValue strips each value through its first "-", so "dev7-5"
						// becomes "5".
						aClass = "IBMTSESS_VolumeSpace";
						filterName = null;
						filterSeqName = new Vector();
						filterSeqName.add("InstanceID=vs");
					}
				}, new Command(){
					{
						// The last step looks up the Volume rows holding those vs values; its
						// filterName is not read by processCachedObj.
						Vector vs = new Vector();
						vs.add("DeviceID");
						filterName = vs;
						aClass = "IBMTSESS_Volume";
					}
				} });
		
		dict.setNdevHash("IBMTSESS_Cluster-IBMTSESS_StorageSystem",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_Cluster";
						filterName = null;
					}
				} });
		
		dict.setNdevHash("IBMTSESS_StorageSystem-IBMTSESS_Cluster",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_StorageSystem";
						filterName = null;
					}
				} });
		
		dict.setNdevHash("IBMTSESS_RDiskDrive-IBMTSESS_SoftwareIdentity",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_RDiskDrive";
						filterName = null;
					}
				} });
		
		dict.setNdevHash("IBMTSESS_SoftwareIdentity-IBMTSESS_RDiskDrive",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_SoftwareIdentity";
						filterName = null;
					}
				} });	
		
		dict.setNdevHash("IBMTSESS_StorageSystem-IBMTSESS_VolumeSpace",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_StorageSystem";
						filterName = null;
					}
				} });
		
		dict.setNdevHash("IBMTSESS_VolumeSpace-IBMTSESS_StorageSystem",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_VolumeSpace";
						filterName = null;
					}
				} });
		
		dict.setNdevHash("IBMTSESS_PrimordialStoragePool-IBMTSESS_StorageSystem",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_PrimordialStoragePool";
						filterName = null;
					}
				} });
		
		dict.setNdevHash("IBMTSESS_StorageSystem-IBMTSESS_PrimordialStoragePool",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_StorageSystem";
						filterName = null;
					}
				} });	

		dict.setNdevHash("IBMTSESS_StorageSystem-IBMTSESS_RegisteredProfile",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_StorageSystem";
						filterName = null;
					}
				} });

		dict.setNdevHash("IBMTSESS_StorageSystem-IBMTSESS_RemoteServiceAccessPoint",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_StorageSystem";
						filterName = null;
					}
				} });
		 
		dict.setNdevHash("IBMTSESS_StorageSystem-IBMTSESS_LunMaskPrivilegeService",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_StorageSystem";
						filterName = null;
					}
				} });

		dict.setNdevHash("IBMTSESS_StorageSystem-IBMTSESS_StorageHardwareIDManagementService",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_StorageSystem";
						filterName = null;
					}
				} });

		dict.setNdevHash("IBMTSESS_StorageSystem-IBMTSESS_ControllerConfigurationService",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_StorageSystem";
						filterName = null;
					}
				} });
		// Registers whatever the dictionary returns for the ControllerConfigurationService key, so
		// both keys resolve the same way; that key must already be set at this point.
		dict.setNdevHash("IBMTSESS_StorageSystem-IBMTSESS_StorageAccessService",
				dict.getNdevHash("IBMTSESS_StorageSystem-IBMTSESS_ControllerConfigurationService"));
		
		dict.setNdevHash("IBMTSESS_PrimordialStoragePool-IBMTSESS_StorageCapabilities",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_PrimordialStoragePool";
						filterName = null;
					}
				} });
		
		dict.setNdevHash("IBMTSESS_SoftwareIdentity-IBMTSESS_StorageSystem",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_SoftwareIdentity";
						filterName = null;
					}
				} });

		dict.setNdevHash("IBMTSESS_StorageSystem-IBMTSESS_SoftwareIdentity",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_StorageSystem";
						filterName = null;
					}
				} });

		dict.setNdevHash("IBMTSESS_DiskDrive-IBMTSESS_StorageExtent",
				new Command[]{ new Command(){
					{
						Vector vs = new Vector();
						vs.addElement("DeviceID=RankID");
						// DiskDrive rows whose RankID equals the source StorageExtent's DeviceID,
						// used unchanged.
						aClass = "IBMTSESS_DiskDrive";
						filterName = vs;
						filterSeqName = null;
					}
				} });

		seqCmd = new Command();
		lastCmd = new Command();
		names = new Vector();
		seqNames = new Vector();
		
		names.add("DeviceID");
		seqNames.add("RankID=DeviceID");
		// Reverse of the previous plan: the DiskDrive step carries its RankID values as DeviceID
		// into the StorageExtent lookup.
		seqCmd.aClass = "IBMTSESS_DiskDrive";
		seqCmd.filterName = names;
		seqCmd.filterSeqName = seqNames;
		
		names = new Vector();
		names.add("DeviceID");
		lastCmd.aClass = "IBMTSESS_StorageExtent";
		lastCmd.filterName = names;
		lastCmd.filterSeqName = null;
		
		dict.setNdevHash("IBMTSESS_StorageExtent-IBMTSESS_DiskDrive",
			new Command[]{seqCmd,lastCmd});

		dict.setNdevHash("IBMTSESS_V8Pack-IBMTSESS_PhysicalPackage",
				new Command[]{ new Command(){
					{
					aClass = "IBMTSESS_PhysicalPackage";
					}
				} });

		dict.setNdevHash("IBMTSESS_PhysicalPackage-IBMTSESS_V8Pack",
				new Command[]{ new Command(){
					{
					aClass = "IBMTSESS_PhysicalPackage";
					filterName = null;
					// An empty rather than null filterSeqName keeps this single command out of the
					// null-filter case, so processCachedObj goes straight to the final lookup and
					// keeps the source V8Pack path's keys instead of dropping them as another
					// class's keys.
					filterSeqName = new Vector(0);
					}
				} });
		
		dict.setNdevHash("IBMTSESS_StorageSystem-IBMTSESS_ProtocolControllerMaskingCapabilities",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_StorageSystem";
					}
				} });

		dict.setNdevHash("IBMTSESS_VolumeSpace-IBMTSESS_PrimordialStoragePool",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_VolumeSpace";
					}
				} });

		dict.setNdevHash("IBMTSESS_PrimordialStoragePool-IBMTSESS_VolumeSpace",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_PrimordialStoragePool";
					}
				} });

		// Ports of IBMTSESS_SCSIProtocolController holds the DeviceIDs of its ports.
		seqCmd = new Command();
		lastCmd = new Command();
		names = new Vector();
		seqNames = new Vector();
		names.addElement("DeviceID");
		seqNames.addElement("Ports=DeviceID");
		seqCmd.aClass = "IBMTSESS_SCSIProtocolController";
		seqCmd.filterName = names;
		seqCmd.filterSeqName = seqNames;
		
		// lastCmd shares seqCmd's names vector, so any later change to it would alter both
		// commands.
		lastCmd.aClass = "IBMTSESS_FCPort";
		lastCmd.filterName = names;
		lastCmd.filterSeqName = null;
		
		dict.setNdevHash("IBMTSESS_FCPort-IBMTSESS_SCSIProtocolController",
				new Command[]{seqCmd,lastCmd});

		dict.setNdevHash("IBMTSESS_SCSIProtocolController-IBMTSESS_FCPort",
				new Command[]{ new Command(){
					{
						Vector vs = new Vector();
						vs.addElement("DeviceID=Ports");
						aClass = "IBMTSESS_SCSIProtocolController";
						filterName = vs;
						filterSeqName = null;
					}
				} });

		dict.setNdevHash("IBMTSESS_DiskDrive-IBMTSESS_PhysicalPackage",
				new Command[]{ new Command(){
					{
						Vector vs = new Vector(1);
						// A PhysicalPackage path's Tag is stripped of its prefix, since the source
						// is PhysicalPackage, and matched against the DiskDrive physicalPackage
						// column: "dev7-p3" selects the drives with "p3".
						vs.add("Tag=physicalPackage");
						aClass = "IBMTSESS_DiskDrive";
						filterName = vs;
					}
				} });
		
		seqCmd = new Command();
		lastCmd = new Command();
		names = new Vector(1);
		seqNames = new Vector(1);
		
		// The reverse chain carries physicalPackage values as Tag, and modifyKeyValue prefixes
		// them because the destination is PhysicalPackage, so "p3" becomes "dev7-p3" for the
		// PhysicalPackage lookup.
		names.add("DeviceID");
		seqNames.add("physicalPackage=Tag");
		seqCmd.aClass = "IBMTSESS_DiskDrive";
		seqCmd.filterName = names;
		seqCmd.filterSeqName = seqNames;
		
		names = new Vector(1);
		names.add("Tag");
		lastCmd.aClass = "IBMTSESS_PhysicalPackage";
		lastCmd.filterName = names;
		lastCmd.filterSeqName = null;

		dict.setNdevHash("IBMTSESS_PhysicalPackage-IBMTSESS_DiskDrive",
				new Command[]{seqCmd,lastCmd});
		
		seqCmd = new Command();
		lastCmd = new Command();
		names = new Vector(1);
		seqNames = new Vector(1);
		names.add("Tag");
		seqNames.add("RankID=DeviceID");
		// The PhysicalPackage step's class differs from the V8Pack source, so the RankID values
		// come from the cached PhysicalPackage rows matching the source keys; needModifyKey has no
		// DeviceID rule, so they reach the StorageExtent lookup unchanged.
		seqCmd.aClass = "IBMTSESS_PhysicalPackage";
		seqCmd.filterName = names;
		seqCmd.filterSeqName = seqNames;
		
		names = new Vector(1);
		names.add("DeviceID");
		lastCmd.aClass = "IBMTSESS_StorageExtent";
		lastCmd.filterName = names;
		
		dict.setNdevHash("IBMTSESS_StorageExtent-IBMTSESS_V8Pack",
				new Command[]{seqCmd,lastCmd});

		dict.setNdevHash("IBMTSESS_V8Pack-IBMTSESS_StorageExtent",
				new Command[]{ new Command(){
					{
					// Reads the source StorageExtent's DeviceID and matches it against the
					// PhysicalPackage RankID column; needModifyKey returns false for DeviceID
					// here, so no prefix is added or removed.
					Vector vs = new Vector(1);
					
					vs.add("DeviceID=RankID");
					aClass = "IBMTSESS_PhysicalPackage";
					filterName = vs;
					}
				} });
		
		dict.setNdevHash("IBMTSESS_DiskDrive-IBMTSESS_StorageSystem",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_DiskDrive";
						filterName = null;
					}
				} });

		dict.setNdevHash("IBMTSESS_StorageSystem-IBMTSESS_DiskDrive",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_StorageSystem";
						filterName = null;
					}
				} });
		
		dict.setNdevHash("IBMTSESS_StorageHardwareID-IBMTSESS_StorageHardwareIDManagementService",
				new Command[]{ new Command(){
					{
					// needModifyKey asks for a conversion because the result is StorageHardwareID,
					// but modifyKeyValue has no rule for this source class, so the InstanceID is
					// matched against the controller DeviceID unchanged.
					Vector vs = new Vector();
					vs.add("InstanceID=DeviceID");
						
					aClass = "IBMTSESS_SCSIProtocolController";
					filterName = vs;
					filterSeqName = null;
					}
				} });
		
		dict.setNdevHash("IBMTSESS_Product-IBMTSESS_Chassis",
				new Command[]{ new Command(){
					{
					aClass = "IBMTSESS_StorageSystem";
					filterName = null;
					filterSeqName = null;
						
					}
				} });
		
		
		//****************************************************************
		//
		// Association mappings
		//
		//****************************************************************/
		
		dict.setNdevHash("IBMTSESS_AllocatedFromStoragePool",
				new Command[]{ new Command(){
					{
					// processAssocObj reads only aClass from association plans: every cached row
					// of that class becomes a source row, giving one association per row, or one
					// per element when the target column holds an array.
					aClass = "IBMTSESS_Volume";
					filterName = null;
					filterSeqName = null;
					}
				} });
		
		// Arguments are association, reference property, key of the referenced class and cache
		// column; resolveReferences fills that key from the column, and the column name "essid"
		// stands for the device's config id instead of a cached value.
		dict.set2107RefAttribute("IBMTSESS_AllocatedFromStoragePool", "Antecedent", "InstanceID", "vs");
		dict.set2107RefAttribute("IBMTSESS_AllocatedFromStoragePool", "Dependent", "DeviceID", "DeviceID");
		dict.set2107RefAttribute("IBMTSESS_AllocatedFromStoragePool", "Dependent", "SystemName", "essid");
		
		dict.setNdevHash("IBMTSESS_ProtocolControllerForUnit",
				new Command[]{ new Command(){
					{
					aClass = "IBMTSESS_SCSIProtocolController";
					filterName = null;
					filterSeqName = null;
					}
				} });
		
		// When the source reference maps DeviceID to the DeviceID column and the target maps
		// DeviceID to Volumes, a row with DeviceID "c1" and Volumes ["v1","v2"] yields two
		// associations, each with SystemName set to the config id.
		dict.set2107RefAttribute("IBMTSESS_ProtocolControllerForUnit", "Antecedent", "DeviceID", "DeviceID");
		dict.set2107RefAttribute("IBMTSESS_ProtocolControllerForUnit", "Antecedent", "SystemName", "essid");
		dict.set2107RefAttribute("IBMTSESS_ProtocolControllerForUnit", "Dependent", "DeviceID", "Volumes");
		dict.set2107RefAttribute("IBMTSESS_ProtocolControllerForUnit", "Dependent", "SystemName", "essid");

		dict.setNdevHash("IBMTSESS_HostedStoragePool",
				new Command[]{ new Command(){
					{
					aClass = "IBMTSESS_VolumeSpace";
					filterName = null;
					filterSeqName = null;
					}
				} });
		
		// GroupComponent maps only to "essid", so its reference has no cache column and, provided
		// the reference matching aClass maps PoolID, each VolumeSpace row yields one association
		// whose GroupComponent Name is the config id.
		dict.set2107RefAttribute("IBMTSESS_HostedStoragePool", "GroupComponent", "Name", "essid");
		dict.set2107RefAttribute("IBMTSESS_HostedStoragePool", "PartComponent", "InstanceID", "PoolID");
		
		dict.setNdevHash("IBMTSESS_StorageSystemToPort",
				new Command[]{ new Command(){
					{
					aClass = "IBMTSESS_FCPort";
					filterName = null;
					filterSeqName = null;
					}
				} });
		
		dict.set2107RefAttribute("IBMTSESS_StorageSystemToPort", "GroupComponent", "Name", "essid");
		dict.set2107RefAttribute("IBMTSESS_StorageSystemToPort", "PartComponent", "DeviceID", "DeviceID");
		dict.set2107RefAttribute("IBMTSESS_StorageSystemToPort", "PartComponent", "SystemName", "essid");
		
		dict.setNdevHash("IBMTSESS_StorageSystemToController",
				new Command[]{ new Command(){
					{
					aClass = "IBMTSESS_SCSIProtocolController";
					filterName = null;
					filterSeqName = null;
					}
				} });
		
		dict.set2107RefAttribute("IBMTSESS_StorageSystemToController", "GroupComponent", "Name", "essid");
		dict.set2107RefAttribute("IBMTSESS_StorageSystemToController", "PartComponent", "DeviceID", "DeviceID");
		dict.set2107RefAttribute("IBMTSESS_StorageSystemToController", "PartComponent", "SystemName", "essid");
		
		dict.setNdevHash("IBMTSESS_ConcreteDependencyController",
				new Command[]{ new Command(){
					{
					aClass = "IBMTSESS_SCSIProtocolController";
					filterName = null;
					filterSeqName = null;
					}
				} });
		// The Antecedent maps only SystemName to "essid", so it gets no cache column; when the
		// Dependent is the source, each controller row yields one association.
		dict.set2107RefAttribute("IBMTSESS_ConcreteDependencyController", "Antecedent", "SystemName", "essid");
		dict.set2107RefAttribute("IBMTSESS_ConcreteDependencyController", "Dependent", "DeviceID", "DeviceID");
		dict.set2107RefAttribute("IBMTSESS_ConcreteDependencyController", "Dependent", "SystemName", "essid");
			
		dict.setNdevHash("IBMTSESS_ProtocolControllerForPort",
				new Command[]{ new Command(){
					{
					aClass = "IBMTSESS_SCSIProtocolController";
					filterName = null;
					filterSeqName = null;
					}
				} });
		dict.set2107RefAttribute("IBMTSESS_ProtocolControllerForPort", "Antecedent", "DeviceID", "DeviceID");
		dict.set2107RefAttribute("IBMTSESS_ProtocolControllerForPort", "Antecedent", "SystemName", "essid");
		// Ports plays the part Volumes plays for ProtocolControllerForUnit: an array of port ids
		// gives one association per id.
		dict.set2107RefAttribute("IBMTSESS_ProtocolControllerForPort", "Dependent", "DeviceID", "Ports");
		dict.set2107RefAttribute("IBMTSESS_ProtocolControllerForPort", "Dependent", "SystemName", "essid");
			
		dict.setNdevHash("IBMTSESS_InstalledSoftwareIdentity",
				new Command[]{ new Command(){
					{
					aClass = "IBMTSESS_StorageSystem";
					filterName = null;
					filterSeqName = null;
					}
				} });
		// Both references read the StorageSystem Name column, so fillUpInstances keeps one map
		// entry and both endpoints get the same row's Name.
		dict.set2107RefAttribute("IBMTSESS_InstalledSoftwareIdentity", "System", "Name", "Name");
		dict.set2107RefAttribute("IBMTSESS_InstalledSoftwareIdentity", "InstalledSoftware", "InstanceID", "Name");
		
		dict.setNdevHash("IBMTSESS_Pool2PrimordialPool",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_VolumeSpace";
						filterName = null;
						filterSeqName = null;
					}
				} });
		// The Antecedent InstanceID is the config id and the Dependent InstanceID is the
		// VolumeSpace row's PoolID.
		dict.set2107RefAttribute("IBMTSESS_Pool2PrimordialPool", "Antecedent", "InstanceID", "essid");
		dict.set2107RefAttribute("IBMTSESS_Pool2PrimordialPool", "Dependent", "InstanceID", "PoolID");
		
		
		dict.setNdevHash("IBMTSESS_StorageSystemToVolume",
				new Command[]{ new Command(){
					{
					aClass = "IBMTSESS_Volume";
					filterName = null;
					filterSeqName = null;
					}
				} });
		dict.set2107RefAttribute("IBMTSESS_StorageSystemToVolume", "GroupComponent", "Name", "essid");
		dict.set2107RefAttribute("IBMTSESS_StorageSystemToVolume", "PartComponent", "SystemName", "essid");
		dict.set2107RefAttribute("IBMTSESS_StorageSystemToVolume", "PartComponent", "DeviceID", "DeviceID");
		
		dict.setNdevHash("IBMTSESS_StorageSystemToStorageExtent",
				new Command[]{ new Command(){
					{
					aClass = "IBMTSESS_StorageExtent";
					filterName = null;
					filterSeqName = null;
					}
				} });
		dict.set2107RefAttribute("IBMTSESS_StorageSystemToStorageExtent", "GroupComponent", "Name", "essid");
		dict.set2107RefAttribute("IBMTSESS_StorageSystemToStorageExtent", "PartComponent", "SystemName", "essid");
		dict.set2107RefAttribute("IBMTSESS_StorageSystemToStorageExtent", "PartComponent", "DeviceID", "DeviceID");
		

		dict.setNdevHash("IBMTSESS_StorageSystem-IBMTSESS_PerformanceStatisticsService",
				new Command[]{ new Command(){
					{
						aClass = "IBMTSESS_StorageSystem";
						filterName = null;
						filterSeqName = null;
					}
				} });
		dict.setInstanceSupport("IBMTSESS_HostedService6", 1);
		dict.setPropertyForServerId("IBMTSESS_PerformanceStatisticsService", "SystemName");
		dict.setInstanceSupport("IBMTSESS_PerformanceStatisticsService", 1);
		
	}
	
	
/***********************************************************************
*  Request processor.  Resolves the request through the cache, the
*  service processing or the storage hardware processing and returns
*  the resulting instances or object paths.
***************************************************************************/
	public Vector processRequest (RequestContext requestContext,
			DeviceConfiguration config) throws CIMException {
		TransactionThread.log.debug("Just entered processRequest");

		// Collects the results of every branch that runs; it is returned empty, without an
		// exception, when the cache cannot be loaded or the source path is rejected.
		Vector listHogErrorVector = new Vector();
		Command nCmd[] = null;
		if (config == null) {
			throw new CIMException("Cannot process request for null DeviceConfiguration");
		}
		// A failed cache load ends the request with an empty result rather than an error.
		if (needCacheLoading(config)) {
			
			if (!loadCache(new ProviderContext(0L,null,new Vector(0),config,genericProvider))) {
				return listHogErrorVector;
			}
		}

		try {
			CIMObjectPath cop = requestContext.sourceCOP;
			CIMClass keyProps = requestContext.cimClass;
			CIMClass assocProps = requestContext.assocClass;

			boolean isAssociation = requestContext.isAssociation;
			TransactionThread.log.debug("COP in processRequest " + cop);
			
			String cNmme = null;
			String sourceName = null;
			String keyForCmd = null;
			
			if(cop != null) {
				sourceName = cop.getObjectName();
			}
			if(keyProps != null) {
				cNmme = keyProps.getName();
			}
			// Association requests with a source path use "result-source" as key, e.g. a Volume
			// result from a StorageExtent path gives "IBMTSESS_Volume-IBMTSESS_StorageExtent"; all
			// other requests use the class name alone.
			if(sourceName != null && isAssociation) {
				keyForCmd = cNmme + "-" + sourceName;
			}
			else {
				keyForCmd = cNmme;
			}
			TransactionThread.log.debug("processRequest, keyForCmd "+keyForCmd);
			
			ProviderDictionary dict = genericProvider.getDictionary();

			// A source path of a cached class must carry that class's cache key, otherwise nothing
			// is returned.
			if (cop != null && !validateSourceCOP(dict, cop)) {	
				return listHogErrorVector;
			}
			nCmd = dict.getNdevHash(keyForCmd);
			if(nCmd != null) {
				//get content from cache
				boolean isAssocClass = keyProps.getQualifier("Association") != null;
				boolean isCached = NCache.isCached(cNmme);
												
				Vector rslt;
				if(isAssocClass) {
					rslt = processAssocObj(keyProps,
							requestContext.nameSpace, config, requestContext.pathOnly, nCmd);
				}
				else if(isCached) {
					TransactionThread.log.debug("Just in processRequest, result is null, a config "+config.id);
					rslt = processCachedObj(keyProps, cop, requestContext.nameSpace,
							config, requestContext.pathOnly, nCmd);
				}
				else {
					rslt = processNonCachedObj(keyProps, cop,
							requestContext.nameSpace, config, requestContext.pathOnly);
				}
				listHogErrorVector.addAll(rslt);
			}
		
			// By precedence this is (no plan and not a hardware pair) or a Privilege key, so a
			// Privilege request gets its cached rows and the service results together.
			if(nCmd==null && !needharwdareProcessing(sourceName, cNmme) || needAddMoreInst(keyForCmd)) {
				Vector rslt;
				if(!needSpecialProcessing(keyForCmd)) {
					rslt = genericProvider.doServiceProcessing(cNmme, config, requestContext.nameSpace, 
							requestContext.pathOnly, null);
				}
				else {
					TransactionThread.log.debug("in specialprocessing, index= "+keyForCmd.indexOf("IBMTSESS_Privilege"));
					// Privilege <-> LunMaskPrivilegeService associations are handled by the provider directly.
					rslt = essProvider.processACIAssoc(0L,cop, cNmme,
							assocProps.getName(),config,
							requestContext.nameSpace,
							requestContext.pathOnly);
				}
				listHogErrorVector.addAll(rslt);
			}

			// Only the StorageClientSettingData/StorageHardwareID pairs without a plan reach this
			// branch; the condition above keeps them out of service processing.
			if(nCmd==null && needharwdareProcessing(sourceName, cNmme)) {
				Vector rslt = essProvider.processStorageHardwareAssoc(
						0L,cop, cNmme,
						config, requestContext.nameSpace,
						requestContext.pathOnly);
				listHogErrorVector.addAll(rslt);
			}
			return listHogErrorVector;	
			
		} catch (CIMException cime) {
			// CIMExceptions pass through unchanged; any other failure is logged and wrapped.
			throw cime;
		} catch (Exception e) {
			TransactionThread.log.exception(e);
			throw new CIMException("Exception while processing Request", e);
		}
	}

	//Builds the single object of a class that is not cached.
	private Vector processNonCachedObj(
			CIMClass cimClass,
			CIMObjectPath cop,
			String namespace,
			DeviceConfiguration config,
			boolean pathOnly)
	throws CIMException {
		
		CIMClass keyProps = null;
		try {
			// The class is reread from the CIMOM by name, so the instance is built from that
			// definition rather than from the request's class object.
			CIMObjectPath searchpath = new CIMObjectPath(cimClass.getName());
			searchpath.setNameSpace(namespace);
			keyProps = cimomHandle.getClass(searchpath, false); 
		}
		catch (CIMException ce) {
			TransactionThread.log.exception(ce);
			throw ce;
		}

		Vector litErrIR = new Vector();
		// With no cache row, only post-processing and static key values fill the instance, and
		// exactly one result is returned.
		Object obj = populateObject(keyProps, namespace, null, config, pathOnly);
		litErrIR.add(obj);
		return litErrIR;
	}
	
	//Look thru the cache for the source class of the command and
	//build the instances of the "NNN" assoc class from the data.
		private Vector processAssocObj(
				CIMClass cimClass,   //assoc CIM class
				String namespace,
				DeviceConfiguration config,
				boolean pathOnly,
				Command nCmd[])
		throws CIMException {
					
			Vector litErrIR = new Vector();
			
			if(nCmd==null){
				TransactionThread.log.debugMessage("nCmd is null ...returning empty vector", this);
				return litErrIR;
			}
			// Association plans must hold exactly one command, since only its aClass is used.
			if(nCmd.length!=1) {
				TransactionThread.log.debugMessage("invalid nCmd received ...returning empty vector", this);
				return litErrIR;
			}
			
			Vector v = null;
			String ipaddr = config.id;
			String sourceClassName = nCmd[0].aClass;
						
			// All cached rows of the device are read with no key filter, so every row can produce
			// associations.
			v = NCache.lookupCache(sourceClassName, ipaddr, null);
			v = filterCacheResult(sourceClassName, v);
			
			if(v==null || v.size()==0) {
				TransactionThread.log.debugMessage("No data found in cache for class "+sourceClassName, this);
				return litErrIR;
			}

			CIMInstance inst;
			// refInfo[0] and refInfo[1] are the reference properties in declaration order;
			// convertDataForAssoc decides which is the source.
			AssocRefInfo[] refInfo = getRefInfoFromAssocClass(cimClass, namespace);
			ProviderDictionary dict = genericProvider.getDictionary();						
			Vector vv = convertDataForAssoc(cimClass.getName(), 
					              sourceClassName, 
					              refInfo[0], 
					              refInfo[1],
					              v,dict);
			//populate the data for each hash then add the instance
			//or its path to the result.
			for(int i=0; i<vv.size(); i++) {
				// cop is only used when pathOnly is set; otherwise the instance itself is
				// returned.
				CIMObjectPath cop = new CIMObjectPath(cimClass.getName());
				inst = cimClass.newInstance();
				resolveReferences(cimClass, refInfo[0], namespace, (HashMap)vv.elementAt(i), 
						config, dict, inst);

				resolveReferences(cimClass, refInfo[1], namespace, (HashMap)vv.elementAt(i), 
						config, dict, inst);

				// Post-processing runs after both references are set on the instance.
				genericProvider.doPostProcessing(cimClass,
						namespace, new HashMap(), inst, config, new Vector());
				if (!pathOnly) {
					litErrIR.addElement(inst);
				} else { // pathOnly = true
					cop.setNameSpace(namespace);
					cop.setHost("$$Not$$Set$$"); //placeholder host
					cop.setKeys(inst.getKeyValuePairs());
					litErrIR.addElement(cop);
				}
			}
			return litErrIR;
		}
		
		// Collects the two reference keys of the assoc class together with the keys of the referenced classes.
		private AssocRefInfo[] getRefInfoFromAssocClass(CIMClass cClass, String nameSpace) 
		                   throws CIMException {
			AssocRefInfo[] refInfo = new AssocRefInfo[2]; 
			Vector cProps = cClass.getProperties();
			// An association class handled here must have exactly its
			// reference properties as keys, and at most two of them.
			int index = 0;
			String assocClassName = cClass.getName(); 
			// Any key that is not a reference, or reference that is not a key, raises
			// CIM_ERR_INVALID_CLASS, and a third reference fails once index reaches 2; with a
			// single reference refInfo[1] stays null.
			for(int i=0; i<cProps.size(); i++){
				CIMProperty classProp = (CIMProperty) cProps.elementAt(i);
				if (classProp.isReference()){
					if(classProp.getQualifier("Key") == null) {
						throw new CIMException(CIMException.CIM_ERR_INVALID_CLASS, "found the non key " 
								        + classProp.getName() + " that is a ref in assoc class " + assocClassName );
					}
					if (index > 1){
						throw new CIMException(CIMException.CIM_ERR_INVALID_CLASS, "assoc class " + 
								               assocClassName + " has more than two ref keys" );
					}
					refInfo[index] = new AssocRefInfo();
					refInfo[index].sPropName = classProp.getName();
					refInfo[index].sClassName = classProp.getType().getRefClassName();
					// The referenced class is read so its key list drives both getIndexForKey and
					// resolveReferences.
					CIMClass refClass = cimomHandle.getClass(
							new CIMObjectPath(refInfo[index].sClassName, nameSpace), false);
					refInfo[index].vClassKeys = refClass.getKeys();
					index ++;
				}
				else {
					if(classProp.getQualifier("Key") != null){
						throw new CIMException(CIMException.CIM_ERR_INVALID_CLASS, "found the key " + classProp.getName() + 
								               " that is not ref in assoc class " + assocClassName);
					}
				}
			}
			return refInfo;
		}
		
		// Finds the cache column that holds the key of the given reference.
		private void getIndexForKey(String cacheClassName, String[] primaryKeysFromCache, AssocRefInfo refInfo, ProviderDictionary dict) 
		throws CIMException {
			for(int j=0; j<refInfo.vClassKeys.size(); j++){
				String sPropName = ((CIMProperty)refInfo.vClassKeys.elementAt(j)).getName();
				String cachedSourceKeyName = "";
				cachedSourceKeyName = dict.get2107RefAttribute(cacheClassName, refInfo.sPropName, sPropName); 

				// Keys with no mapping or mapped to "essid" have no cache column;
				// resolveReferences fills them from static values or the config id.
				if(cachedSourceKeyName == null || cachedSourceKeyName.equals("essid")){
					continue;
				}

				int location = getIndexPosition(primaryKeysFromCache, cachedSourceKeyName);
				// A reference may resolve to at most one column present in the rows; a second
				// raises CIM_ERR_FAILED, so each endpoint stays a single cached value. A mapped
				// column missing from the rows is skipped.
				if (location > -1){
					if(refInfo.ki == null){
						refInfo.ki = new KeyNameIndexRelation();
						refInfo.ki.iSourceInstanceCacheIndex = location;
						refInfo.ki.sCachedPropertyName = cachedSourceKeyName;
					} else {
						throw new CIMException(CIMException.CIM_ERR_FAILED,
								"more then one cop primary key found in dictionary ("+ cachedSourceKeyName + ")");
					}
				}
			}
		}
		
		//utility method
		private int getIndexPosition(String[] keyFromCache, String key) 
		throws CIMException {
			// Case-sensitive linear search; -1 when the column is not cached, which getIndexForKey
			// treats as no match.
			for(int i=0; i<keyFromCache.length; i++){
				if(key.equals(keyFromCache[i])){
					return i;
				}
			}
			return -1;
		}
		
		// converts the cached rows into one key map per association instance
		private Vector convertDataForAssoc(String cimClassName, 
				String sourceClassName, 
				AssocRefInfo refInfo1, 
				AssocRefInfo refInfo2,
                Vector v,
                ProviderDictionary dict) 
		        throws CIMException  {
			Vector convertedData = new Vector();
			// Column names in row order, used to turn a mapped column name into a row index.
			String[] primaryKeysFromCache = NCache.getPropertyNames(sourceClassName); 

			AssocRefInfo sourceRef;
			AssocRefInfo targetRef;
			// The reference whose class equals the cache class is the source and the other the
			// target; if refInfo1 does not match, refInfo2 is taken as the source.
			if(refInfo1.sClassName.equals(sourceClassName)){
				sourceRef = refInfo1;
				targetRef = refInfo2;
			}
			else {
				sourceRef = refInfo2;
				targetRef = refInfo1;
			}

			getIndexForKey(cimClassName, primaryKeysFromCache, sourceRef, dict);
			getIndexForKey(cimClassName, primaryKeysFromCache, targetRef, dict);

			// Only the source must resolve to a column; a target without one gives a single-key
			// map per row.
			if(sourceRef.ki == null){
				throw new CIMException(CIMException.CIM_ERR_FAILED,
						"source " + sourceClassName + " must have cached key values");
			}
			Object[] sourceInstance;
			for(int i=0; i<v.size(); i++){
				sourceInstance = (Object[])v.elementAt(i);
				fillUpInstances(convertedData, sourceRef, targetRef, sourceInstance);
			}
			return convertedData;
		}
		
		/**
		 * Appends to source one map per association for a cache row, keyed by cached column names:
		 * DeviceID "c1" with target column Volumes ["v1","v2"] gives {DeviceID=c1, Volumes=v1} and
		 * {DeviceID=c1, Volumes=v2}.
		 */
		private void fillUpInstances(Vector source, AssocRefInfo ref1, AssocRefInfo ref2, Object[] sourceInstance) 
		                                         throws CIMException  {
			Object sobject = sourceInstance[ref1.ki.iSourceInstanceCacheIndex];
			Object tobject = null;
			Class csource = sobject.getClass();

			// The source value must be scalar; an array raises CIM_ERR_FAILED.
			if(csource.isArray()){
				throw new CIMException(CIMException.CIM_ERR_FAILED,
						"source must not be an array");
			}
			if(ref2.ki == null){
				HashMap hh = new HashMap();
				hh.put(ref1.ki.sCachedPropertyName, sobject);
				source.addElement(hh);
			} else {
				tobject = sourceInstance[ref2.ki.iSourceInstanceCacheIndex];
				// A row whose target value is null produces no association; an empty target array
				// likewise adds nothing.
				if(tobject == null){
					TransactionThread.log.debug("Object is null for this class/property :"+ref2.sClassName + "/" + ref2.ki.sCachedPropertyName);
					return;
				}
				Class cTarget = tobject.getClass();
				if(cTarget.isArray()){
					for(int i=0; i<((Object[])tobject).length; i++){
						Object targetObject = ((Object[])tobject)[i];
						HashMap hh = new HashMap();
						hh.put(ref1.ki.sCachedPropertyName, sobject);
						hh.put(ref2.ki.sCachedPropertyName, targetObject);
						source.addElement(hh);
					}
				}
				else {
					// If both references use the same column name, the second put replaces the
					// first with the same row's value, so one entry remains.
					HashMap hh = new HashMap();
					hh.put(ref1.ki.sCachedPropertyName, sobject);
					hh.put(ref2.ki.sCachedPropertyName, tobject);
					source.addElement(hh);
				}
			}
		}
		
		/**
		 * Builds the object path of one endpoint from the referenced class's keys and stores it as
		 * reference property ri.sPropName of cInst, which is also returned.
		 */
		private CIMInstance resolveReferences(
				CIMClass associationClass,
				AssocRefInfo ri, 
				String namespace, 
				HashMap ref,
				DeviceConfiguration config,
				ProviderDictionary dict,
				CIMInstance cInst)
		throws CIMException {
			CIMObjectPath cop = new CIMObjectPath(ri.sClassName, namespace);
			cop.setHost("$$Not$$Set$$");  //placeholder host
			for(int j=0; j<ri.vClassKeys.size(); j++){
				CIMProperty ckey = (CIMProperty)ri.vClassKeys.elementAt(j);
				String sPropName = ckey.getName();
				CIMDataType type = ckey.getType();
				CIMValue cimv=null;
				String sval = null;
				// Per key: a provider-specific conversion wins, then "essid" gives the config id,
				// then the raw map value; keys with no mapping take the referenced class's static
				// key value.
				String cachedSourceKeyName = dict.get2107RefAttribute(associationClass.getName(), ri.sPropName, sPropName); 
				if (cachedSourceKeyName != null) {
					// Map values are cast to String, so mapped cache columns must hold strings.
					sval = (String)ref.get(cachedSourceKeyName);
					if(genericProvider.needModifyKey(associationClass.getName(),
							ri.sClassName, ri.sPropName, sPropName)) {
						String pClassName = associationClass.getName();
						sval = genericProvider.modifyKeyValue(pClassName,  ri.sClassName, new HashMap(), sPropName, 
								cachedSourceKeyName, sval+"",config);
						cimv = new CIMValue(sval, type);
					}
					else if (cachedSourceKeyName.equals("essid")) {
						cimv = new CIMValue(config.id, type);
					}
					else {
						cimv = new CIMValue(sval, type);
					}
				}
				else {
					cimv = genericProvider.getStaticKeyValue(ri.sClassName,
							namespace, sPropName, type);
				}
 				cop.addKey(sPropName, cimv);
			}
			cInst.setProperty(ri.sPropName, new CIMValue(cop, CIMDataType.getPredefinedType(CIMDataType.REFERENCE)));
			return cInst;
		}

		
	/*
	 * Look thru the cache for the given SourceCop.  If the cache is available
	 * then get the cached data.
	 */
	private Vector processCachedObj(
			CIMClass cimClass,
			CIMObjectPath sourceCop,
			String namespace,
			DeviceConfiguration config,
			boolean pathOnly,
			Command nCmds[])
	throws CIMException {
		
		Vector listHogErrorVector = null;
		listHogErrorVector = new Vector();

		String ipaddr = config.id;
		// sourceKeys is the working key set: it starts as the source path's keys and each step
		// replaces it with the single key it carries on.
		Vector pKeys = (sourceCop == null) ? null: sourceCop.getKeys();
		Vector sourceKeys = new Vector();

		if (pKeys != null) {
			sourceKeys.addAll(pKeys);
		}
		
		Vector sourceColumn = null;
		Vector sourceColumns = null;
		if(nCmds!=null) {
			for(int nCmdCnt = 0; nCmdCnt < nCmds.length; nCmdCnt++) {
				String cmdClass = nCmds[nCmdCnt].aClass;
				Vector filterName = nCmds[nCmdCnt].filterName;
				Vector filterSeqName = nCmds[nCmdCnt].filterSeqName;
				TransactionThread.log.debug("processcachedInst, cmd class "+cmdClass +
						filterName+ filterSeqName);
				if(filterName==null && filterSeqName==null){
					Vector iv = null;					
					if(sourceCop==null || sourceCop.getObjectName().equalsIgnoreCase(cmdClass)) {
						iv = NCache.lookupCache(cmdClass, ipaddr, sourceKeys);
					}
					else {
						iv = NCache.lookupCache(cmdClass, ipaddr, null);
					}
					sourceColumns = filterCacheResult(cmdClass, iv);
					continue;
				}

				// A lone command with filterName reads the from key of the source path and carries
				// its value as the to key for the lookup.
				if(nCmds.length == 1 && null != filterName) {
					String fromKeyName;
					String toKeyName;
					int fIndex = ((String)filterName.get(0)).indexOf("=");
					if(fIndex == -1) {
						fromKeyName = (String)filterName.get(0);
						toKeyName = fromKeyName;
					}
					else {
						fromKeyName = ((String)filterName.get(0)).substring(0, fIndex);
						toKeyName = ((String)filterName.get(0)).substring(fIndex+1);
					}
					Object fValue = null;
					CIMProperty nKey;
					// Only the first source key whose name matches from, ignoring case, is used;
					// if none matches, the lookup runs with a null value.
					for(int cnt=0; cnt< sourceKeys.size(); cnt++) {
						nKey = (CIMProperty)pKeys.get(cnt);
						String name = nKey.getName();
						if(name.equalsIgnoreCase(fromKeyName)) {
							fValue = nKey.getValue()!=null?nKey.getValue().getValue():null;
							if(needModifyKey(sourceCop.getObjectName(),cimClass.getName(),fromKeyName)) {
								fValue = modifyKeyValue(sourceCop.getObjectName(),cimClass.getName(),fromKeyName, (String)fValue, config);
							}
							break;
						}
					}

					sourceKeys.clear();
					sourceKeys.add(new CIMProperty(toKeyName, new CIMValue(fValue)) );
					TransactionThread.log.debug("processCachedInst, final/first lookup cache, keys is "+ toKeyName + "=" + fValue);
					Vector val = NCache.lookupCache(cmdClass, ipaddr, sourceKeys);
					sourceColumns = val;
					continue;
				}
				// Middle step of a chain. A filterSeqName without "=" leaves sourceKeys untouched
				// for the next step.
				if(nCmds.length>1 && nCmdCnt!=(nCmds.length-1)) {
					int fIndex = ((String)filterSeqName.get(0)).indexOf("=");
					TransactionThread.log.debug("processCachedInst, not final lookup cache, fseqIndex "+fIndex);
					if(fIndex != -1) {
						String fromKeyName = ((String)filterSeqName.get(0)).substring(0, fIndex);
						String toKeyName = ((String)filterSeqName.get(0)).substring(fIndex+1);
						sourceColumn = new Vector();
						if(cmdClass.equalsIgnoreCase(sourceCop.getObjectName()) && null!=pKeys) {
							for(int cnt=0; cnt<pKeys.size(); cnt++) {
								if(((CIMProperty)pKeys.get(cnt)).getName().equalsIgnoreCase(fromKeyName)) {
									sourceColumn.add(((CIMProperty)pKeys.get(cnt)).getValue().getValue());
									break;
								}
							}
						}
						//if keys doesnt have the value, then search from the cache
						if(sourceColumn.size()==0) {
							sourceColumn = NCache.lookupCacheProperty(cmdClass, ipaddr, sourceKeys, fromKeyName);
						}
						TransactionThread.log.debug("processCachedInst, after lookup first cache "+ sourceColumn);
						sourceKeys.clear();
						CIMProperty nKey = null;
						Object fValue = null;
						// One value is carried as a scalar key; none or several are carried as an
						// array key, and an empty array results when nothing matched.
						if(sourceColumn.size()==1) {
							fValue = sourceColumn.get(0);
							if(needModifyKey(sourceCop.getObjectName(),cimClass.getName(),toKeyName))
								fValue = modifyKeyValue(sourceCop.getObjectName(),cimClass.getName(),toKeyName, (String)fValue, config);
							nKey = new CIMProperty(toKeyName, new CIMValue(fValue));
						} else {
							Object[] fArray = new Object[sourceColumn.size()];
							for(int idx=0; idx<sourceColumn.size(); idx++) {
								fValue = sourceColumn.get(idx);
								if(needModifyKey(sourceCop.getObjectName(),cimClass.getName(),toKeyName)) {
									fValue = modifyKeyValue(sourceCop.getObjectName(),cimClass.getName(),toKeyName, (String)fValue, config);
								}
								fArray[idx] = fValue;
							}
							nKey = new CIMProperty(toKeyName, new CIMValue(fArray));
						}
						TransactionThread.log.debug("processCachedInst, name to set next key is "+nKey.getName());
						sourceKeys.add( nKey );
					}
				}
				//final cache lookup
				else if(nCmdCnt==(nCmds.length-1)) {
					// Final step: aClass is looked up with whatever keys the previous steps left.
					Vector val = NCache.lookupCache(cmdClass, ipaddr, sourceKeys);
					if(null!=val)
						TransactionThread.log.debug("processCachedInst, after final lookup cache "+ val.size());
					sourceColumns = val;
				}
			}//end of for
		}

		try {
			if(sourceColumns != null && sourceColumns.size() != 0) {
				// Rows are filtered again under the result class name, which drops
				// controller-marked rows even when the plan's cache class differs from that name.
				sourceColumns = filterCacheResult(cimClass, sourceColumns);
				if(sourceColumns == null || sourceColumns.size() == 0) {
					TransactionThread.log.debugMessage("No data found in cache for keys", pKeys);
				}

				Vector extraAttributes = null;
				// Extra attributes are fetched once and handed to the post-processing of every
				// row.
				extraAttributes = genericProvider.populateExtraAttribute(
						cimClass.getName(), config);

				Object poppedInstance = null;
				CIMClass propCimClass = null;
				try {
					CIMObjectPath searchpath = new CIMObjectPath(cimClass.getName());
					searchpath.setNameSpace(namespace);
					propCimClass = cimomHandle.getClass(searchpath, false); 
				}
				catch (CIMException ce) {
					TransactionThread.log.exception(ce);
					throw ce;
				}

				for (int i = 0; i < sourceColumns.size(); i++) {
					poppedInstance = populateObject(propCimClass, namespace,
							(Object [])sourceColumns.elementAt(i), config, pathOnly, extraAttributes);
			        listHogErrorVector.add(poppedInstance);
				}
			}
			else {
				TransactionThread.log.debugMessage("No data found in cache for keys", pKeys);
			}

			return listHogErrorVector;
		} catch (Exception e) {
			throw new CIMException("Exception processing cached instances", e);
		}
	}
	

	/**
	 * Tells whether the key value must be converted between its cached
	 * and its CIM form when navigating between the two classes.
	 */
	private boolean needModifyKey(String sourceClass, String destClass,
			String keyName) {
		// True for the key and class pairs whose cached value differs from the CIM value by the
		// "<config id>-" prefix: InstanceID with VolumeSpace, Privilege or StorageHardwareID on
		// either side, vs toward Volume or from StorageSetting, and Tag toward StorageExtent or
		// PhysicalPackage or from V8Pack or PhysicalPackage.
		boolean flag = false;
		if((keyName.equalsIgnoreCase("InstanceID") &&
				(destClass.equalsIgnoreCase("IBMTSESS_VolumeSpace") || sourceClass.equalsIgnoreCase("IBMTSESS_VolumeSpace"))) ||
				(keyName.equalsIgnoreCase("InstanceID") &&
						(destClass.equalsIgnoreCase("IBMTSESS_Privilege") || sourceClass.equalsIgnoreCase("IBMTSESS_Privilege"))) ||	
				(keyName.equalsIgnoreCase("vs") &&
						(destClass.equalsIgnoreCase("IBMTSESS_Volume") || sourceClass.equalsIgnoreCase("IBMTSESS_StorageSetting"))) ||
						(keyName.equalsIgnoreCase("InstanceID") &&
								(destClass.equalsIgnoreCase("IBMTSESS_StorageHardwareID") || sourceClass.equalsIgnoreCase("IBMTSESS_StorageHardwareID"))) ||	
						(keyName.equalsIgnoreCase("Tag") &&
						(destClass.equalsIgnoreCase("IBMTSESS_StorageExtent") || sourceClass.equalsIgnoreCase("IBMTSESS_V8Pack"))) ||
						(keyName.equalsIgnoreCase("Tag") &&
						(destClass.equalsIgnoreCase("IBMTSESS_PhysicalPackage") || sourceClass.equalsIgnoreCase("IBMTSESS_PhysicalPackage")))	)		
			flag = true;

		return flag;
	}
	
	// adds or strips the "<config id>-" prefix of the key value
	private String modifyKeyValue(String sourceClass, String destClass, String keyName, String keyValue, DeviceConfiguration config) {
		// Prefixing rules are tried before stripping ones, so a pair matching both is prefixed.
		// With config id "dev7", InstanceID "5" toward VolumeSpace gives "dev7-5", and "dev7-5"
		// from VolumeSpace gives "5".
		if((destClass.equalsIgnoreCase("IBMTSESS_VolumeSpace") && keyName.equalsIgnoreCase("InstanceID")) ||
				(destClass.equalsIgnoreCase("IBMTSESS_V8Pack") && sourceClass.equalsIgnoreCase("IBMTSESS_StorageExtent") && keyName.equalsIgnoreCase("DeviceID")) ||
				(destClass.equalsIgnoreCase("IBMTSESS_PhysicalPackage") && keyName.equalsIgnoreCase("Tag")))
			keyValue = config.id + "-" + keyValue;
		else if((sourceClass.equalsIgnoreCase("IBMTSESS_VolumeSpace") && keyName.equalsIgnoreCase("InstanceID"))||
				(sourceClass.equalsIgnoreCase("IBMTSESS_Privilege") && keyName.equalsIgnoreCase("InstanceID"))||
				(sourceClass.equalsIgnoreCase("IBMTSESS_StorageSetting") && keyName.equalsIgnoreCase("vs"))||
				(sourceClass.equalsIgnoreCase("IBMTSESS_StorageHardwareID") && keyName.equalsIgnoreCase("InstanceID"))||
				(sourceClass.equalsIgnoreCase("IBMTSESS_V8Pack") && destClass.equalsIgnoreCase("IBMTSESS_StorageExtent") && keyName.equalsIgnoreCase("Tag"))||
				(sourceClass.equalsIgnoreCase("IBMTSESS_PhysicalPackage") && keyName.equalsIgnoreCase("Tag")) ) 
			keyValue = keyValue.substring(keyValue.indexOf("-")+1);
		return keyValue;
	}
	
	/**
	 * Build a java structure given the cimClass and object[] to set the value in the instance
	 * If retPath is true, it returns the object path built from the instance keys; otherwise
	 * it returns the populated instance.
	 */
	private Object populateObject(CIMClass keyprops, String namespace, Object[] instance, DeviceConfiguration conf, boolean retPath,
			Vector eAttributes) throws CIMException {
		
		TransactionThread.log.debugEntry("cimClass", keyprops.getName());
		TransactionThread.log.debugEntry("inst", instance);
		
		CIMInstance listhog = null;
		String pathClassName = keyprops.getName();
		// The returned path gets no namespace or host here; only keys are set on it.
		CIMObjectPath listhogErrorIndex = new CIMObjectPath(pathClassName);

		String fname = null;

		if (keyprops == null) {
			TransactionThread.log.debugError("CIMClass cannot be null", keyprops);
			throw new CIMException(CIMException.CIM_ERR_FAILED);
		}
		listhog = keyprops.newInstance();
		StringBuffer cMessage = new StringBuffer("Populate instance for " + pathClassName);

		if(instance != null) {
			cMessage.append(" from cache");
			// Column j of the row fills the property named at position j of the class's cache
			// names; blank names mark columns with no property.
			String[] pnames = NCache.getPropertyNames(pathClassName);
			for (int j = 0; j < pnames.length; j++) {
				fname = pnames[j];
				if(fname.equals("")) continue;
				try {
					cMessage.append(" [" + fname + "]=" + instance[j]);
					listhog.setProperty(fname, new CIMValue(instance[j]));
				} catch (Exception e) {
					TransactionThread.log.exception(e);
					throw new CIMException("Exception handling property " + fname +
							" for class " + pathClassName, e);
				}
			}
		}

        HashMap extraInfo = new HashMap();
        // The key fill below runs after post-processing, so static values only cover keys that
        // post-processing also left empty.
        genericProvider.doPostProcessing(keyprops, namespace, extraInfo, listhog, conf, eAttributes);
		// Keys that neither the cache nor the post-processing set take the static key values, as
		// the keys of the references do.
		Vector keys = keyprops.getKeys();
		for (int k = 0; k < keys.size(); k++) {
			CIMProperty key = (CIMProperty) keys.elementAt(k);
			CIMProperty set = listhog.getProperty(key.getName());
			if (set == null || set.getValue() == null || set.getValue().getValue() == null)
				listhog.setProperty(key.getName(), genericProvider.getStaticKeyValue(pathClassName, namespace,
						key.getName(), key.getType()));
		}

		// retPath returns only the key bindings; otherwise the full populated instance is
		// returned.
		if (retPath) {
			listhogErrorIndex.setKeys(listhog.getKeyValuePairs());
	        TransactionThread.log.debug("path before return "+listhogErrorIndex.toString());
			return listhogErrorIndex;
		} else {
			return (Object)listhog;
		}
	}
	
	/**
	 * Same as the private version without extra attributes; processNonCachedObj builds its single
	 * instance through it.
	 */
	public Object populateObject(CIMClass keyprops, String namespace, Object[] instance, DeviceConfiguration conf, boolean retPath
			) throws CIMException {
		return populateObject(keyprops, namespace, instance, conf, retPath, null);
	}
	
	private boolean needAddMoreInst(String keyForCmd) {
		boolean flag = false;
		
		// Only a plain Privilege request, not a Privilege association key, also gets
		// service-processing results.
		if(keyForCmd.equalsIgnoreCase("IBMTSESS_Privilege")
				)
			flag = true;
		
		return flag;
	}
	
	private boolean needSpecialProcessing(String keyForCmd) {
		boolean flag = false;
		
		// These two association keys go to the device provider's processACIAssoc instead of
		// service processing.
		if(keyForCmd.equalsIgnoreCase("IBMTSESS_Privilege-IBMTSESS_LunMaskPrivilegeService") ||
				keyForCmd.equalsIgnoreCase("IBMTSESS_LunMaskPrivilegeService-IBMTSESS_Privilege") 
				)
			flag = true;
		
		return flag;
	}

	private boolean isBasedOn_ESS_Controller(String name) {
		// Names whose rows come from the controller cache and are filtered by ElementName.
		return 
		(null != name
		  && (name.equalsIgnoreCase("IBMTSESS_SCSIProtocolController") 
					|| name.equalsIgnoreCase("IBMTSESS_StorageSystemToController")
					|| name.equalsIgnoreCase("IBMTSESS_ConcreteDependencyController")
					|| name.equalsIgnoreCase("IBMTSESS_Privilege")));
	}
	
	/* Filters the cached controller rows by their ElementName: rows marked "pC_"
	 * are kept, rows marked "hW_" are dropped.
	 */
	private Vector filterCacheResult(CIMClass consumersCIMClass, Vector results) throws CIMException {
		// A null class yields an empty result rather than the unfiltered rows.
		if(null != consumersCIMClass){
			return filterCacheResult(consumersCIMClass.getName(), results);
		}
		else 
			return new Vector(0);
	}
	
	private Vector filterCacheResult(String cName, Vector rows) throws CIMException {
		
		Vector newRows = rows;
		if(null == rows || rows.isEmpty())
			return rows;
		
		// The ElementName index is taken from the controller class for every controller-based
		// name, so the rows passed in must share the controller layout; without that column
		// nothing survives.
		if (isBasedOn_ESS_Controller(cName)){
			newRows = new Vector();
			int index = NCache.getIndex("IBMTSESS_SCSIProtocolController", "ElementName");
			if (index != -1){
				for (int i = 0; i < rows.size(); i++){
					Object[] cachedRow = (Object[])rows.elementAt(i);
					
					if(null != cachedRow) {
						String elName = null;
						elName = (String)cachedRow[index];
						
						// Null rows and null names are dropped; "pC_" keeps a row even if it also
						// has "hW_": "hW_pC_1" is kept, "hW_1" dropped, "x1" kept.
						if (elName != null){
							if (elName.indexOf("pC_") != -1){
								newRows.add(cachedRow);
							}
							else if (elName.indexOf("hW_") == -1){
								newRows.add(cachedRow);
							}
						}
					}
				}
			}
		}
		
		return newRows;
	}
	
	private boolean needCacheLoading(DeviceConfiguration conf) {
		boolean bReturn = false;
		
		// Loading is needed whenever the configuration is not marked as loaded.
		if (!conf.cacheLoaded) {
			bReturn = true;
		}
		
		return bReturn;
	}
	
	private boolean loadCache(ProviderContext pContext) {
		boolean bReturn = false;
		
		NCacheLoad loader = new NCacheLoad();
		// Success is any non-null result; the returned object is not used further.
		Object retObj = loader.processCacheLoading(pContext);
		if (null != retObj) {
			bReturn = true;
		}
		
		return bReturn;
	}

	private boolean validateSourceCOP(ProviderDictionary dict, CIMObjectPath sourceCop){

		try {
			
			Vector keys = sourceCop.getKeys();
			String source = sourceCop.getObjectName();
			
			// A path without keys is accepted, as is any path of a class that is not cached.
			if(null == keys || keys.isEmpty()) {
				return true;
			}
			
			if(NCache.isCached(source)) {
				String key = NCache.getKeyForClass(source);
				// A cached class without a key column rejects every keyed path.
				if(key == null) {
					return false;  // cached class without a key column
				}
				CIMProperty cProp;
				// The path must contain the class's cache key by exact, case-sensitive name; other
				// keys alone do not qualify.
				for(int i=0; i<keys.size(); i++){
					cProp = (CIMProperty)keys.get(i);
					if(key.equals(cProp.getName())){
						return true;
					}
				}
				return false;
			}
			else {
				return true;
			}
		}
		catch (Exception e) {
			// Any exception is logged and counted as a rejected path.
			TransactionThread.log.exception(e);
		}
		
		return false;
	}
	
	/**
	 * Called with the source class name first and the result class second; only the two
	 * StorageClientSettingData/StorageHardwareID pairings qualify, compared case-sensitively, and
	 * a null name never does.
	 */
	private boolean needharwdareProcessing(String sourcecop, String keyfor) {
		if(sourcecop!=null && keyfor!=null && (sourcecop.equals("IBMTSESS_StorageClientSettingData")&& keyfor.equals("IBMTSESS_StorageHardwareID") ||
				sourcecop.equals("IBMTSESS_StorageHardwareID")&&keyfor.equals("IBMTSESS_StorageClientSettingData")))
			return true;
		return false;
	}
}
