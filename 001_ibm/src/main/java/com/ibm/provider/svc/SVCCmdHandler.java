/*
 * Fills a ProviderDictionary with every table the SVC provider needs to answer CIM requests for
 * the IBMTSSVC_ classes by running command-line tools. The single entry point, populateDictionary,
 * works in a fixed sequence. It sets the parsing basics, then the command templates and the
 * object-type words that fill them. Next come the maps from CLI column headings to typed CIM
 * properties, the per-class and per-association filters with their lookup commands, and the local
 * associations with property-copy rules. It ends with instance-support flags and MethodInfo
 * bindings to handler objects. The static pathToCli is read while the templates are built, so
 * setPathToCli must run first for the prefix to appear.
 */
package com.ibm.provider.svc;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt32;
import com.ibm.provider.common.Command;
import com.ibm.provider.common.CopyProperty;
import com.ibm.provider.common.MethodInfo;
import com.ibm.provider.common.ProviderDictionary;
import com.ibm.provider.svc.methods.BackendVolume;
import com.ibm.provider.svc.methods.Cluster;
import com.ibm.provider.svc.methods.ClusteringService;
import com.ibm.provider.svc.methods.ControllerConfigurationService;
import com.ibm.provider.svc.methods.LunMaskPrivilegeService;
import com.ibm.provider.svc.methods.MessageLog;
import com.ibm.provider.svc.methods.Provider;
import com.ibm.provider.svc.methods.ServiceModeService;
import com.ibm.provider.svc.methods.StorageConfigurationService;
import com.ibm.provider.svc.methods.StorageHardwareIDManagementService;
import com.ibm.provider.svc.methods.StoragePool;

import java.util.Vector;

/**
 *           This is Command Handler class for SVC provider. Add CIM class
 *           information here.
 */
public abstract class SVCCmdHandler implements SVCProviderConstants {
	
	/**
	 * Prefix put in front of every svinfo and svservicemodeinfo template, and in front of one
	 * "node" entry, at the moment populateDictionary runs. It is empty by default, so those
	 * commands are stored as bare tool names. The templates are built by string concatenation and
	 * Java strings are immutable, so changing this field after populateDictionary has run does not
	 * alter any template already handed to the dictionary. The CIM_SETPROPERTY templates and the
	 * method bindings are stored without this prefix.
	 */
	private static String pathToCli = "";
	
	/**
	 * Writes everything straight into the dictionary argument and returns nothing; the only state
	 * this class adds is whatever pathToCli contributes to the template strings. Calling it twice
	 * on one dictionary repeats every registration, and how repeated keys are treated is up to the
	 * dictionary. A null dictionary fails with a NullPointerException at the first dictionary
	 * call, the setSeperator call, because the lines before it only build local values.
	 */
	public static void populateDictionary(ProviderDictionary dictionary) {
		
		// Placeholder values whose job is to fix the CIM type of each mapped property. The scalar
		// ones carry an empty string, and the array ones an empty Vector with initial capacity 1.
		// Each object is handed, as the same instance, to every CIMProperty built from it in this
		// method; StrEmpty alone backs well over a hundred property mappings across all the
		// classes.
		CIMValue		StrEmpty			=	new CIMValue("", CIMDataType.getPredefinedType(CIMDataType.STRING));
		// The UINT8 placeholder backs only BackendVolume "quorum index" and the two
		// BackendController peripheral columns, "peripheral dev type" and "peripheral qualifier".
		CIMValue		uint8Empty			=	new CIMValue("", CIMDataType.getPredefinedType(CIMDataType.UINT8));
		CIMValue		uint16Empty			=	new CIMValue("", CIMDataType.getPredefinedType(CIMDataType.UINT16));
		// The empty UINT16 array backs OperationalStatus for Node, StoragePool, StorageVolume,
		// BackendVolume, FCPort and BackendController's "degraded" column. IBMTSSVC_Cluster is the
		// exception and uses StatusEmpty further down instead.
		CIMValue		uint16ArrayEmpty	=	new CIMValue(new Vector(1),CIMDataType.getPredefinedType(CIMDataType.UINT16_ARRAY));
		CIMValue		uint32Empty			=	new CIMValue("", CIMDataType.getPredefinedType(CIMDataType.UINT32));
		new CIMValue(new Vector(1),CIMDataType.getPredefinedType(CIMDataType.UINT32_ARRAY));
		CIMValue		uint64Empty			=	new CIMValue("", CIMDataType.getPredefinedType(CIMDataType.UINT64));
		// The empty UINT64 array is used only for the two BackendController per-WWPN columns,
		// "path count" and "max path count". It sits alongside the string-array Wwpn property of
		// that same class.
		CIMValue		uint64ArrayEmpty	=	new CIMValue(new Vector(1),CIMDataType.getPredefinedType(CIMDataType.UINT64_ARRAY));
		// The empty string array backs list-valued properties: every StatusDescriptions property,
		// Host PortWWN, BackendController Wwpn, NodeVPD and SMNodeVPD NodeVPD, and the six
		// dump-list properties of Dumps and SMDumps.
		CIMValue		StrArrayEmpty		=	new CIMValue(new Vector(1),CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY));
		// The BOOLEAN placeholder carries an empty string like the other scalars, and only its
		// type differs. It feeds flags such as StatisticsStatus, IsConfigNode, IsFormatted,
		// AccessGranted, Controlled, CurrentlyAuthenticated, Connected and SyncMaintained.
		CIMValue		boolEmpty			=	new CIMValue("", CIMDataType.getPredefinedType(CIMDataType.BOOLEAN));
		// Unlike the empty placeholders, the five IndexEmpty values each hold one digit string,
		// "0" through "4". Every CLI column mapped onto an OtherIdentifyingInfo property uses one
		// of them, and different columns of one class use different digits. For IBMTSSVC_Cluster,
		// cluster IP address gets 0, subnet mask 1, default gateway 2, service IP address 3 and
		// virtual cluster type 4.
		Vector			index0				= new Vector();
		index0.add("0");
		CIMValue		IndexEmpty0			= 	new CIMValue(index0, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY));
		Vector			index1				= new Vector();
		index1.add("1");
		CIMValue		IndexEmpty1			=	new CIMValue(index1, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY));
		Vector			index2				= new Vector();
		index2.add("2");
		CIMValue		IndexEmpty2			=	new CIMValue(index2, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY));
		Vector			index3				= new Vector();
		index3.add("3");
		// The digit of each IndexEmpty value is assigned per class, not globally. "cluster service
		// ip address" is 3 for Cluster and SMCluster but 1 for RemoteCluster, so the same digit
		// can sit beside different headings in different classes.
		CIMValue		IndexEmpty3			=	new CIMValue(index3, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY));		
		Vector			index4				= new Vector();
		index4.add("4");
		CIMValue		IndexEmpty4			=	new CIMValue(index4, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY));
		// StatusEmpty is a UINT16 array that already holds "0" instead of being empty. Its one use
		// is the Cluster "opstatus" column mapped to OperationalStatus; every other class maps
		// OperationalStatus through uint16ArrayEmpty.
		Vector			status0				= new Vector();
		status0.add("0");
		CIMValue		StatusEmpty			=	new CIMValue(status0, CIMDataType.getPredefinedType(CIMDataType.UINT16_ARRAY));			
		
		// One-element lists of CIM key property names. Each is later assigned to
		// Command.filterName, and every Command given the same list holds the same Vector object.
		// devnameListStr, for example, is shared by the StorageVolume, BackendVolume,
		// BackendController, Controller, CandidateVolume and RemoteVolume filters and by several
		// association filters.
		Vector			devnameListStr		= new Vector(1);
		devnameListStr.addElement("DeviceID");					
		
		// keynameListStr ("Name") is the most widely shared list. It serves the Cluster,
		// RemoteCluster, Node, RedundancyGroup, candidate and copy-relationship filters, plus many
		// association filters whose first class is keyed by Name.
		Vector			keynameListStr 		= new Vector(1);
		keynameListStr.addElement("Name");
		
		Vector			keyinstIdStr		= new Vector(1);
		keyinstIdStr.addElement("InstanceID");	
				
		// keypoolIdStr names PoolID, the property that the StoragePool "id" column fills alongside
		// InstanceID and Name. The pool-to-volume and volume-to-pool association filters select on
		// it.
		Vector 			keypoolIdStr		= new Vector(1);
		keypoolIdStr.addElement("PoolID");
		
		Vector			keyTagStr			= new Vector(1);
		keyTagStr.addElement("Tag");						
		
		Vector			keysysnameStr		= new Vector(1);
		keysysnameStr.addElement("SystemName");			
		
		Vector			keyGroupIDStr		= new Vector(1);
		keyGroupIDStr.addElement("GroupID");	
		
		Vector			keyIdentifyingStr	= new Vector(1);
		keyIdentifyingStr.addElement("IdentifyingNumber");
		
		Vector			keyzoneStr			= new Vector(1);
		keyzoneStr.addElement("TimeZoneID");
		
		Vector			keyTimeZoneStr		= new Vector(1);
		keyTimeZoneStr.addElement("TimeZone");
		
		Vector			keyotherinfoStr		= new Vector(1);
		keyotherinfoStr.addElement("OtherIdentifyingInfo");
		
		Vector			keysyncsetStr 		= new Vector(1);
		keysyncsetStr.addElement("SynchronizedSetID");
		
		Vector			keyauxclusStr		= new Vector(1);
		keyauxclusStr.addElement("AuxClusterID");
		
		// keysmnodeipStr holds "Caption". Its only use is the CandidateVolume-to-RemoteCluster
		// association filter, whose paired lookup reads RemoteCluster's Caption into " -f
		// name={0}" on the cluster listing.
		Vector			keysmnodeipStr		= new Vector(1);
		keysmnodeipStr.addElement("Caption");
		
		// The colon given here is the same character that begins the ":{0}" lookup arguments and
		// that the service-mode CopyProperty rules pass as their separator further down.
		dictionary.setSeperator(":");
		
		// The header index 0 and the record-start index 1 are one apart, so the CLI output is
		// described as one header line followed directly by records, with no line skipped between
		// them.
		dictionary.setHeaderLineNumber(0);
	
		dictionary.setRecordStartLineNumber(1);
		
    	// Defaults keyed only by CIM operation. In both templates {0} sits right after -o, which
    	// is where a bare object-type word registered below fits: IBMTSSVC_StoragePool's
    	// "mdisk_grp" gives "svinfo -x list -o mdisk_grp -l -t -b". The CIM_GETINSTANCE form adds
    	// a second slot, {1}, after -n.
    	dictionary.setDeviceCommand("CIM_ENUMERATE",  pathToCli+"svinfo -x list -o {0} -l -t -b ");
		
    	dictionary.setDeviceCommand("CIM_GETINSTANCE",  pathToCli+"svinfo -x list -o {0} -l -t -n {1} -b ");
    
    	// Per-class CIM_ENUMERATE overrides for classes whose object type is a whole sub-command
    	// instead of a bare word. Here the template is just "svinfo -x {0}", so
    	// IBMTSSVC_CandidateNode's type "candidate -o node -l -t" yields "svinfo -x candidate -o
    	// node -l -t". TimeZone, CandidateCluster, Features, CandidateStorageHardwareID, Job, Job1
    	// and BasedOn follow the same shape, and their object types below are likewise full
    	// sub-commands.
    	dictionary.setDeviceCommand("IBMTSSVC_CandidateNode","CIM_ENUMERATE", pathToCli+"svinfo -x {0}");
    	
    	dictionary.setDeviceCommand("IBMTSSVC_TimeZone","CIM_ENUMERATE", pathToCli+"svinfo -x {0}");
    	
    	dictionary.setDeviceCommand("IBMTSSVC_CandidateCluster","CIM_ENUMERATE", pathToCli+"svinfo -x {0}");
    
    	dictionary.setDeviceCommand("IBMTSSVC_Features","CIM_ENUMERATE", pathToCli+"svinfo -x {0}");
    
    	dictionary.setDeviceCommand("IBMTSSVC_CandidateStorageHardwareID","CIM_ENUMERATE", pathToCli+"svinfo -x {0}");
	
    	// IBMTSSVC_Job and IBMTSSVC_Job1 share this template and differ only in their object types
    	// below, "progress -o flash -l -t" and "progress -o vdisk -l -t". The Job filter later
    	// registers one Command for each of them under the single key "IBMTSSVC_Job".
    	dictionary.setDeviceCommand("IBMTSSVC_Job","CIM_ENUMERATE", pathToCli+"svinfo -x {0}");
	
    	dictionary.setDeviceCommand("IBMTSSVC_Job1","CIM_ENUMERATE", pathToCli+"svinfo -x {0}");

      
    	// BasedOn's object type "extent -o mdisk -l -t" turns this into an extent listing. The
    	// class's two references are built from that listing's "virtual mdisk id" and "id" columns
    	// further down.
    	dictionary.setDeviceCommand("IBMTSSVC_BasedOn","CIM_ENUMERATE", pathToCli+"svinfo -x {0}");

    	// The service-mode classes use the svservicemodeinfo tool for both operations instead of
    	// the svinfo defaults. CIM_GETINSTANCE appends "-f {1}", while {0} takes the bare
    	// service-mode object word registered below, such as "listservicenodes".
    	dictionary.setDeviceCommand("IBMTSSVC_ServiceModeNode","CIM_ENUMERATE", pathToCli+"svservicemodeinfo -x {0} -l -t");
    	
      dictionary.setDeviceCommand("IBMTSSVC_ServiceModeNode","CIM_GETINSTANCE", pathToCli+"svservicemodeinfo -x {0} -l -t -f {1}");
    

    	// SMCluster's object type "clustervpd" fills {0}, giving "svservicemodeinfo -x clustervpd
    	// -l -t" for enumeration.
    	dictionary.setDeviceCommand("IBMTSSVC_SMCluster","CIM_ENUMERATE", pathToCli+"svservicemodeinfo -x {0} -l -t");
    
    	dictionary.setDeviceCommand("IBMTSSVC_SMCluster","CIM_GETINSTANCE", pathToCli+"svservicemodeinfo -x {0} -l -t -f {1}");

    
    	// SMNodeVPD is paired with the object type "nodevpd", so both of its templates list node
    	// VPD through svservicemodeinfo.
    	dictionary.setDeviceCommand("IBMTSSVC_SMNodeVPD","CIM_ENUMERATE", pathToCli+"svservicemodeinfo -x {0} -l -t");
    
    	dictionary.setDeviceCommand("IBMTSSVC_SMNodeVPD","CIM_GETINSTANCE", pathToCli+"svservicemodeinfo -x {0} -l -t -f {1}");

    	// SMDumps is paired with "listdumps" and SMNode with "listnodes". Each service-mode class
    	// therefore reads its own listing even though all five share the same template text.
    	dictionary.setDeviceCommand("IBMTSSVC_SMDumps","CIM_ENUMERATE", pathToCli+"svservicemodeinfo -x {0} -l -t");
    
      	dictionary.setDeviceCommand("IBMTSSVC_SMDumps","CIM_GETINSTANCE", pathToCli+"svservicemodeinfo -x {0} -l -t -f {1}");
    	
    	dictionary.setDeviceCommand("IBMTSSVC_SMNode","CIM_ENUMERATE", pathToCli+"svservicemodeinfo -x {0} -l -t");
    
      	dictionary.setDeviceCommand("IBMTSSVC_SMNode","CIM_GETINSTANCE", pathToCli+"svservicemodeinfo -x {0} -l -t -f {1}");

    	// Object-type words for the classes that use the generic svinfo list templates. Several
    	// CIM classes share one word and so read the same CLI listing. "node" backs Node, Product,
    	// Chassis, FCPort, NodeVPD and Dumps; "io_grp" backs RedundancyGroup, Privilege,
    	// Controller and ProtocolControllerForUnit; "host" backs Host and StorageHardwareID.
    	dictionary.setDeviceObjType("IBMTSSVC_Cluster","cluster");
    	
    	dictionary.setDeviceObjType("IBMTSSVC_Node","node");
    	
    	dictionary.setDeviceObjType("IBMTSSVC_RedundancyGroup","io_grp");
    	
    	dictionary.setDeviceObjType("IBMTSSVC_BackendVolume","mdisk");
    	
    	dictionary.setDeviceObjType("IBMTSSVC_StoragePool","mdisk_grp");
    	
    	// "vdisk" is the listing behind StorageVolume. The same word is also the first argument of
    	// the vdisk lookups registered in the association section, which filter this listing by
    	// iogrpid, mdiskgrpid or a "+" token.
    	dictionary.setDeviceObjType("IBMTSSVC_StorageVolume","vdisk");
    	
    	// The two synchronized-set classes read separate consistency-group listings,
    	// "fc_const_grp" and "rc_const_grp". These same words reappear as the object types of the
    	// set lookups in the association section.
    	dictionary.setDeviceObjType("IBMTSSVC_FlashCopySynchronizedSet","fc_const_grp");
    	
    	dictionary.setDeviceObjType("IBMTSSVC_SyncCopySynchronizedSet","rc_const_grp");

    	dictionary.setDeviceObjType("IBMTSSVC_Host","host");
    	
    	dictionary.setDeviceObjType("IBMTSSVC_Product","node");
    	
    	dictionary.setDeviceObjType("IBMTSSVC_Chassis","node");
    	
    	dictionary.setDeviceObjType("IBMTSSVC_Privilege","io_grp");
    	
    	dictionary.setDeviceObjType("IBMTSSVC_StorageHardwareID","host");
    	
    	dictionary.setDeviceObjType("IBMTSSVC_FCPort","node");
    
      	// The CandidateNode value is a complete sub-command that already carries its own "-o node
      	// -l -t". It only works with the "svinfo -x {0}" override above, not with the generic list
      	// template, which would add a second -o.
      	dictionary.setDeviceObjType("IBMTSSVC_CandidateNode","candidate -o node -l -t");
    	
        dictionary.setDeviceObjType("IBMTSSVC_TimeZone","listtimezones -l -t");
      
        dictionary.setDeviceObjType("IBMTSSVC_Controller","io_grp");
    	 	
    	dictionary.setDeviceObjType("IBMTSSVC_CandidateCluster","candidate -o cluster -l -t");
    	
    	// CandidateVolume and RemoteCluster both read the "cluster" listing, the same word as
    	// Cluster itself, while RemoteVolume reads "remote".
    	dictionary.setDeviceObjType("IBMTSSVC_CandidateVolume","cluster");
    	
    	dictionary.setDeviceObjType("IBMTSSVC_RemoteVolume","remote");
    	
    	dictionary.setDeviceObjType("IBMTSSVC_Features","feature -l -t");
    	
    	dictionary.setDeviceObjType("IBMTSSVC_CandidateStorageHardwareID","candidate -o hbaport -l -t");
    	
    	dictionary.setDeviceObjType("IBMTSSVC_FlashCopyStorageSynchronized","flash");
    	
    	// "remote" backs both RemoteVolume and SyncCopyStorageSynchronized, and "flash" backs
    	// FlashCopyStorageSynchronized. The copy-relationship lookups later filter these listings
    	// by source or target vdisk and cluster id.
    	dictionary.setDeviceObjType("IBMTSSVC_SyncCopyStorageSynchronized","remote");
    
    	dictionary.setDeviceObjType("IBMTSSVC_BackendController","controller");
    	
    	dictionary.setDeviceObjType("IBMTSSVC_NodeVPD","node");

    	// The two Job classes differ only in the -o argument of their progress listing, vdisk for
    	// Job1 and flash for Job. This pairs them with the shared "svinfo -x {0}" override.
    	dictionary.setDeviceObjType("IBMTSSVC_Job1","progress -o vdisk -l -t");
    	
    	dictionary.setDeviceObjType("IBMTSSVC_Job","progress -o flash -l -t");

    	dictionary.setDeviceObjType("IBMTSSVC_ProtocolControllerForUnit","io_grp");

    	dictionary.setDeviceObjType("IBMTSSVC_RemoteCluster","cluster");

    	// BasedOn's extent listing supplies the "virtual mdisk id", "id" and "number of extents"
    	// columns that are mapped to its references and its ExtentCount property further down.
    	dictionary.setDeviceObjType("IBMTSSVC_BasedOn","extent -o mdisk -l -t");

       	dictionary.setDeviceObjType("IBMTSSVC_Dumps","node");
      
        // Service-mode object words are bare, like "mdisk", because the svservicemodeinfo
        // templates already carry "-l -t" after {0}.
        dictionary.setDeviceObjType("IBMTSSVC_ServiceModeNode","listservicenodes");

        dictionary.setDeviceObjType("IBMTSSVC_SMCluster","clustervpd");

        dictionary.setDeviceObjType("IBMTSSVC_SMNodeVPD","nodevpd");


        dictionary.setDeviceObjType("IBMTSSVC_SMDumps","listdumps");

    	
        dictionary.setDeviceObjType("IBMTSSVC_SMNode","listnodes");

    	// All five service classes and MessageLog read the "cluster" listing. Their only mapped
    	// column is "cluster IP address", which is sent to Name.
    	dictionary.setDeviceObjType("IBMTSSVC_StorageHardwareIDManagementService","cluster");

    	dictionary.setDeviceObjType("IBMTSSVC_StorageConfigurationService","cluster");

    	dictionary.setDeviceObjType("IBMTSSVC_LunMaskPrivilegeService","cluster");

    	dictionary.setDeviceObjType("IBMTSSVC_ClusteringService","cluster");
    	
    	dictionary.setDeviceObjType("IBMTSSVC_MessageLog","cluster");
    	
    	dictionary.setDeviceObjType("IBMTSSVC_ControllerConfigurationService","cluster");
    	
       	// Each setCimProperty call maps one CLI column heading of a class's listing to the CIM
       	// properties it fills, and the placeholder gives each target's CIM type. An array with
       	// several entries fans one column out to all of them, as "name" does here for Caption and
       	// ElementName.
       	dictionary.setCimProperty("IBMTSSVC_Cluster","id", new CIMProperty[]{new CIMProperty("Name",StrEmpty) });
       	
    	dictionary.setCimProperty("IBMTSSVC_Cluster","name", new CIMProperty[]{new CIMProperty("Caption",StrEmpty),
    																			new CIMProperty("ElementName",StrEmpty) });
    	// The Cluster's network settings all land in the single array property
    	// OtherIdentifyingInfo. The IndexEmpty digit, 0 here, is what keeps the entries for the
    	// different columns apart.
    	dictionary.setCimProperty("IBMTSSVC_Cluster","cluster IP address", new CIMProperty[]{new CIMProperty("OtherIdentifyingInfo",IndexEmpty0) });
    	
    	dictionary.setCimProperty("IBMTSSVC_Cluster","subnet mask", new CIMProperty[]{new CIMProperty("OtherIdentifyingInfo",IndexEmpty1) });
    	
    	dictionary.setCimProperty("IBMTSSVC_Cluster","default gateway", new CIMProperty[]{new CIMProperty("OtherIdentifyingInfo",IndexEmpty2) });
    	
    	dictionary.setCimProperty("IBMTSSVC_Cluster","cluster service ip address", new CIMProperty[]{new CIMProperty("OtherIdentifyingInfo",IndexEmpty3) });
    	
    	// Two headings that differ only in the case of "IP" are both registered, both to digit 3,
    	// so either spelling in the output has an entry. The "SNMP Setting" and "SNMP setting"
    	// pair below follows the same pattern for SNMPSetting.
    	dictionary.setCimProperty("IBMTSSVC_Cluster","cluster service IP address", new CIMProperty[]{new CIMProperty("OtherIdentifyingInfo",IndexEmpty3) });
    	
    	dictionary.setCimProperty("IBMTSSVC_Cluster","virtual cluster type", new CIMProperty[]{new CIMProperty("OtherIdentifyingInfo",IndexEmpty4) });
    	
    	dictionary.setCimProperty("IBMTSSVC_Cluster","email id", new CIMProperty[]{new CIMProperty("PrimaryOwnerContact",StrEmpty) });
    	
    	// Frequency and memory figures are typed UINT32, while the capacity columns a few lines
    	// down are typed UINT64.
    	dictionary.setCimProperty("IBMTSSVC_Cluster","statistics frequency", new CIMProperty[]{new CIMProperty("StatisticsFrequency",uint32Empty) });
    	
    	dictionary.setCimProperty("IBMTSSVC_Cluster","required memory", new CIMProperty[]{new CIMProperty("RequiredMemory",uint32Empty) });
    	
    	dictionary.setCimProperty("IBMTSSVC_Cluster","cluster locale", new CIMProperty[]{new CIMProperty("Locale",StrEmpty) });
    	
    	dictionary.setCimProperty("IBMTSSVC_Cluster","SNMP Setting", new CIMProperty[]{new CIMProperty("SNMPSetting",StrEmpty) });
    	
    	dictionary.setCimProperty("IBMTSSVC_Cluster","SNMP setting", new CIMProperty[]{new CIMProperty("SNMPSetting",StrEmpty) });

    	dictionary.setCimProperty("IBMTSSVC_Cluster","SNMP community", new CIMProperty[]{new CIMProperty("SNMPCommunity",StrEmpty) });
    	
    	dictionary.setCimProperty("IBMTSSVC_Cluster","SNMP server IP address", new CIMProperty[]{new CIMProperty("SNMPServerIP",StrEmpty) });
    	
    	dictionary.setCimProperty("IBMTSSVC_Cluster","time zone", new CIMProperty[]{new CIMProperty("TimeZone",StrEmpty) });
    	
    	dictionary.setCimProperty("IBMTSSVC_Cluster","code level", new CIMProperty[]{new CIMProperty("CodeLevel",StrEmpty) });
    	
    	// The four capacity headings (total mdisk, space in mdisk_grps, space allocated to vdisks
    	// and total free space) become UINT64 properties. SMCluster repeats the identical mapping
    	// further down.
    	dictionary.setCimProperty("IBMTSSVC_Cluster","total mdisk capacity", new CIMProperty[]{new CIMProperty("BackendstorageCapacity",uint64Empty) });
    	
    	dictionary.setCimProperty("IBMTSSVC_Cluster","space in mdisk_grps", new CIMProperty[]{new CIMProperty("PoolCapacity",uint64Empty) });
    	
    	dictionary.setCimProperty("IBMTSSVC_Cluster","space allocated to vdisks", new CIMProperty[]{new CIMProperty("AllocatedCapacity",uint64Empty) });
    	
    	dictionary.setCimProperty("IBMTSSVC_Cluster","total free space", new CIMProperty[]{new CIMProperty("AvailableCapacity",uint64Empty) });
    	
    	// "statistics status" is typed BOOLEAN, so the Cluster's StatisticsStatus property is
    	// declared as a flag instead of the string the column heading might suggest.
    	dictionary.setCimProperty("IBMTSSVC_Cluster","statistics status", new CIMProperty[]{new CIMProperty("StatisticsStatus",boolEmpty) });
    	
    	dictionary.setCimProperty("IBMTSSVC_Cluster","email setting", new CIMProperty[]{new CIMProperty("EmailSetting",StrEmpty) });
    	
    	dictionary.setCimProperty("IBMTSSVC_Cluster","FC port speed", new CIMProperty[]{new CIMProperty("FcPortSpeed",uint64Empty) });
    	
    	// "opstatus" feeds OperationalStatus through StatusEmpty, a UINT16 array preloaded with
    	// "0", while "status" feeds the separate string property Status.
    	dictionary.setCimProperty("IBMTSSVC_Cluster","opstatus", new CIMProperty[]{new CIMProperty("OperationalStatus",StatusEmpty) });
    	
      	dictionary.setCimProperty("IBMTSSVC_Cluster","status", new CIMProperty[]{new CIMProperty("Status",StrEmpty) });
       	

       	// RemoteCluster reuses the Cluster headings it shares, but only two of them go to
       	// OtherIdentifyingInfo. Here the service address is digit 1, not 3, because the digits are
       	// counted per class.
       	dictionary.setCimProperty("IBMTSSVC_RemoteCluster","id", new CIMProperty[]{new CIMProperty("Name",StrEmpty) });
       	
    	dictionary.setCimProperty("IBMTSSVC_RemoteCluster","name", new CIMProperty[]{new CIMProperty("Caption",StrEmpty),
    																				new CIMProperty("ElementName",StrEmpty) });
    	dictionary.setCimProperty("IBMTSSVC_RemoteCluster","cluster IP address", new CIMProperty[]{new CIMProperty("OtherIdentifyingInfo",IndexEmpty0) });
   	
     	dictionary.setCimProperty("IBMTSSVC_RemoteCluster","cluster service ip address", new CIMProperty[]{new CIMProperty("OtherIdentifyingInfo",IndexEmpty1) });

    	dictionary.setCimProperty("IBMTSSVC_RemoteCluster","partnership", new CIMProperty[]{new CIMProperty("PartnershipStatus",StrEmpty) });
    	
    	// Partnership state and bandwidth are both typed string. PartnershipBandwidth is also the
    	// one RemoteCluster property given a CIM_SETPROPERTY command further down, running
    	// svremote modifypartnership.
    	dictionary.setCimProperty("IBMTSSVC_RemoteCluster","bandwidth", new CIMProperty[]{new CIMProperty("PartnershipBandwidth",StrEmpty) });
    	
    	
    	// For Node the "id" column becomes Name, which is also the key in the Node filter and the
    	// property registered for the server id.
    	dictionary.setCimProperty("IBMTSSVC_Node","id", new CIMProperty[]{new CIMProperty("Name",StrEmpty) });
    	
     	dictionary.setCimProperty("IBMTSSVC_Node","name", new CIMProperty[]{new CIMProperty("ElementName",StrEmpty),
    																		new CIMProperty("Caption",StrEmpty) });
     	
    	// Node's "status" column goes to the OperationalStatus array, while "node status
    	// description" fills StatusDescriptions as a string array.
    	dictionary.setCimProperty("IBMTSSVC_Node","status", new CIMProperty[]{new CIMProperty("OperationalStatus",uint16ArrayEmpty) });
      	
    	dictionary.setCimProperty("IBMTSSVC_Node","node status description", new CIMProperty[]{new CIMProperty("StatusDescriptions",StrArrayEmpty) });
    	
    	// Node uses all five digits: IO group name 0, IO group id 1, partner node name 2, partner
    	// node id 3 and WWNN 4. The io_grp lookup for the RedundancyGroup-Node association passes
    	// "1", the digit of IO group id.
    	dictionary.setCimProperty("IBMTSSVC_Node","IO group name", new CIMProperty[]{new CIMProperty("OtherIdentifyingInfo",IndexEmpty0) });

    	dictionary.setCimProperty("IBMTSSVC_Node","IO group id", new CIMProperty[]{new CIMProperty("OtherIdentifyingInfo",IndexEmpty1) });
    
    	dictionary.setCimProperty("IBMTSSVC_Node","partner node name", new CIMProperty[]{new CIMProperty("OtherIdentifyingInfo",IndexEmpty2) });
 
    	dictionary.setCimProperty("IBMTSSVC_Node","partner node id", new CIMProperty[]{new CIMProperty("OtherIdentifyingInfo",IndexEmpty3) });
   
    	dictionary.setCimProperty("IBMTSSVC_Node","WWNN", new CIMProperty[]{new CIMProperty("OtherIdentifyingInfo",IndexEmpty4) });
   
    	// "config node" is typed BOOLEAN as IsConfigNode. "virtual status for native" is one of
    	// the virtual headings, mapped to the UINT16 NativeStatus, which StoragePool,
    	// StorageVolume and BackendVolume also carry.
    	dictionary.setCimProperty("IBMTSSVC_Node","config node", new CIMProperty[]{new CIMProperty("IsConfigNode",boolEmpty) });

    	dictionary.setCimProperty("IBMTSSVC_Node","virtual status for native", new CIMProperty[]{new CIMProperty("NativeStatus",uint16Empty) });
    
    	
    	// For RedundancyGroup the Name comes from "id". That Name is what the four io_grp, node
    	// and vdisk lookups in the association section place into their filters when
    	// RedundancyGroup is the second class.
    	dictionary.setCimProperty("IBMTSSVC_RedundancyGroup","id", new CIMProperty[]{new CIMProperty("Name",StrEmpty) });
    
     	dictionary.setCimProperty("IBMTSSVC_RedundancyGroup","name", new CIMProperty[]{new CIMProperty("ElementName",StrEmpty),
    																					new CIMProperty("Caption",StrEmpty) });
    
     	dictionary.setCimProperty("IBMTSSVC_RedundancyGroup","node count", new CIMProperty[]{new CIMProperty("NumberOfNodes",uint32Empty) });

     	dictionary.setCimProperty("IBMTSSVC_RedundancyGroup","vdisk count", new CIMProperty[]{new CIMProperty("NumberOfVolumes",uint32Empty) });

     
     	// A single "id" column fills three StoragePool properties: InstanceID, Name and PoolID.
     	// InstanceID is the key of the class filter, while PoolID is what the pool-volume
     	// association filters and lookups match on.
     	dictionary.setCimProperty("IBMTSSVC_StoragePool","id", new CIMProperty[]{new CIMProperty("InstanceID",StrEmpty),
     																			 new CIMProperty("Name",StrEmpty),
     																			 new CIMProperty("PoolID",StrEmpty) });	
     																			
     																			
     	dictionary.setCimProperty("IBMTSSVC_StoragePool","name", new CIMProperty[]{new CIMProperty("Caption",StrEmpty),
     																				new CIMProperty("ElementName",StrEmpty)});
     	
    	dictionary.setCimProperty("IBMTSSVC_StoragePool","status", new CIMProperty[]{new CIMProperty("OperationalStatus",uint16ArrayEmpty) });
      	
    	dictionary.setCimProperty("IBMTSSVC_StoragePool","pool status description", new CIMProperty[]{new CIMProperty("StatusDescriptions",StrArrayEmpty) });
     	
     	// Pool space comes in two sets: "free capacity" and "capacity" go to the Managed Space
     	// properties, and the "virtual ... capacityMB" headings go to their InMB counterparts. All
     	// four are typed UINT64.
     	dictionary.setCimProperty("IBMTSSVC_StoragePool","free capacity", new CIMProperty[]{new CIMProperty("RemainingManagedSpace",uint64Empty) });
    			
     	dictionary.setCimProperty("IBMTSSVC_StoragePool","capacity", new CIMProperty[]{new CIMProperty("TotalManagedSpace",uint64Empty) });
     	
     	dictionary.setCimProperty("IBMTSSVC_StoragePool","virtual free capacityMB", new CIMProperty[]{new CIMProperty("RemainingManagedSpaceInMB",uint64Empty) });

     	dictionary.setCimProperty("IBMTSSVC_StoragePool","virtual capacityMB", new CIMProperty[]{new CIMProperty("TotalManagedSpaceInMB",uint64Empty) });

     	// Extent size and the mdisk and vdisk counts are typed UINT16 for StoragePool, whereas the
     	// node and vdisk counts of RedundancyGroup are typed UINT32.
     	dictionary.setCimProperty("IBMTSSVC_StoragePool","extent size", new CIMProperty[]{new CIMProperty("ExtentSize",uint16Empty) });

     	dictionary.setCimProperty("IBMTSSVC_StoragePool","mdisk count", new CIMProperty[]{new CIMProperty("NumberOfBackendVolumes",uint16Empty) });

     	dictionary.setCimProperty("IBMTSSVC_StoragePool","vdisk count", new CIMProperty[]{new CIMProperty("NumberOfStorageVolumes",uint16Empty) });
     	
    	dictionary.setCimProperty("IBMTSSVC_StoragePool","virtual status for native", new CIMProperty[]{new CIMProperty("NativeStatus",uint16Empty) });

     	
     	// StorageVolume's "id" fills both Name and DeviceID. DeviceID is the key in the
     	// devnameListStr filter and the value read by the volume-side lookups in the association
     	// section.
     	dictionary.setCimProperty("IBMTSSVC_StorageVolume","id", new CIMProperty[]{new CIMProperty("Name",StrEmpty),
    																				new CIMProperty("DeviceID",StrEmpty) });		
    																				

    	dictionary.setCimProperty("IBMTSSVC_StorageVolume","name", new CIMProperty[]{new CIMProperty("Caption",StrEmpty), 
    																					new CIMProperty("ElementName",StrEmpty) });
    	
    	dictionary.setCimProperty("IBMTSSVC_StorageVolume","status", new CIMProperty[]{new CIMProperty("OperationalStatus",uint16ArrayEmpty) });
      	
    	dictionary.setCimProperty("IBMTSSVC_StorageVolume","vdisk status description", new CIMProperty[]{new CIMProperty("StatusDescriptions",StrArrayEmpty) });
 		
    	// GroupID and GroupName carry the volume's IO group. GroupID is what the io_grp lookup for
    	// the RedundancyGroup-StorageVolume association reads into -f "id={0}".
    	dictionary.setCimProperty("IBMTSSVC_StorageVolume","IO group id", new CIMProperty[]{new CIMProperty("GroupID",StrEmpty) });
    	
    	dictionary.setCimProperty("IBMTSSVC_StorageVolume","IO group name", new CIMProperty[]{new CIMProperty("GroupName",StrEmpty) });
    		
    	// One "capacity" column is sent to both NumberOfBlocks and ConsumableBlocks, so the two
    	// properties are filled from the same value.
    	dictionary.setCimProperty("IBMTSSVC_StorageVolume","capacity", new CIMProperty[]{new CIMProperty("NumberOfBlocks",uint64Empty),
    																							new CIMProperty("ConsumableBlocks",uint64Empty) });
    																						
    	// PoolID on a volume holds the mdisk_grp id. The StoragePool-StorageVolume lookup uses it
    	// to list mdisk_grp with -f "id={0}".
    	dictionary.setCimProperty("IBMTSSVC_StorageVolume","mdisk_grp id", new CIMProperty[]{new CIMProperty("PoolID",StrEmpty) });


    	dictionary.setCimProperty("IBMTSSVC_StorageVolume","mdisk_grp name", new CIMProperty[]{new CIMProperty("PoolName",StrEmpty) });

    	dictionary.setCimProperty("IBMTSSVC_StorageVolume","type", new CIMProperty[]{new CIMProperty("Type",uint32Empty) });

    	dictionary.setCimProperty("IBMTSSVC_StorageVolume","formatted", new CIMProperty[]{new CIMProperty("IsFormatted",boolEmpty) });
    	
    	
    	dictionary.setCimProperty("IBMTSSVC_StorageVolume","mdisk id", new CIMProperty[]{new CIMProperty("BackendVolumeID",StrEmpty) });
     	
    	dictionary.setCimProperty("IBMTSSVC_StorageVolume","mdisk name", new CIMProperty[]{new CIMProperty("BackendVolumeName",StrEmpty) });

    	dictionary.setCimProperty("IBMTSSVC_StorageVolume","FC id", new CIMProperty[]{new CIMProperty("FCID",StrEmpty) });
 
    	dictionary.setCimProperty("IBMTSSVC_StorageVolume","FC name", new CIMProperty[]{new CIMProperty("FCName",StrEmpty) });

    	// The "RC id" and "RC name" columns are mapped to SCID and SCName, named as they stand
    	// here, next to the FCID and FCName pair for flash copy.
    	dictionary.setCimProperty("IBMTSSVC_StorageVolume","RC id", new CIMProperty[]{new CIMProperty("SCID",StrEmpty) });

    	dictionary.setCimProperty("IBMTSSVC_StorageVolume","RC name", new CIMProperty[]{new CIMProperty("SCName",StrEmpty) });

    	// Throttle is typed UINT64, and it is the only StorageVolume property whose set command
    	// uses -t instead of -l.
    	dictionary.setCimProperty("IBMTSSVC_StorageVolume","throttling", new CIMProperty[]{new CIMProperty("Throttle",uint64Empty) });

    	dictionary.setCimProperty("IBMTSSVC_StorageVolume","virtual status for native", new CIMProperty[]{new CIMProperty("NativeStatus",uint16Empty) });

    	dictionary.setCimProperty("IBMTSSVC_StorageVolume","preferred node id", new CIMProperty[]{new CIMProperty("PreferredNode",StrEmpty) });
   	
    	// "is_mapped" is sent to two BOOLEAN properties, AccessGranted and Controlled, so both
    	// carry the same column.
    	dictionary.setCimProperty("IBMTSSVC_StorageVolume","is_mapped", new CIMProperty[]{new CIMProperty("AccessGranted",boolEmpty), 
    																						new CIMProperty("Controlled",boolEmpty) });
    	
      
    	
    	// For BackendVolume the "id" column becomes DeviceID, while Name comes from "ctrl LUN #".
    	// The key, DeviceID, and Name therefore hold different columns here, unlike StorageVolume.
    	dictionary.setCimProperty("IBMTSSVC_BackendVolume","id", new CIMProperty[]{new CIMProperty("DeviceID",StrEmpty)});
    
    	dictionary.setCimProperty("IBMTSSVC_BackendVolume","ctrl LUN #",	new CIMProperty[]{new CIMProperty("Name",StrEmpty)});
    	
    	dictionary.setCimProperty("IBMTSSVC_BackendVolume","name", new CIMProperty[]{new CIMProperty("Caption",StrEmpty), 
    																					new CIMProperty("ElementName",StrEmpty) });
	
    	// "status" fills both the OperationalStatus array and the scalar Availability, so one
    	// column drives two differently typed properties.
    	dictionary.setCimProperty("IBMTSSVC_BackendVolume","status", new CIMProperty[]{new CIMProperty("OperationalStatus",uint16ArrayEmpty),
		 																				 new CIMProperty("Availability",uint16Empty)
    																					}); 

    	dictionary.setCimProperty("IBMTSSVC_BackendVolume","physical disk status description", new CIMProperty[]{new CIMProperty("StatusDescriptions",StrArrayEmpty) });
      
    	dictionary.setCimProperty("IBMTSSVC_BackendVolume","mode", new CIMProperty[]{new CIMProperty("Mode",uint32Empty) });

    	dictionary.setCimProperty("IBMTSSVC_BackendVolume","block size", new CIMProperty[]{new CIMProperty("BlockSize",uint64Empty) });
     
    	dictionary.setCimProperty("IBMTSSVC_BackendVolume","mdisk_grp id", new CIMProperty[]{new CIMProperty("PoolID",StrEmpty) });

    	dictionary.setCimProperty("IBMTSSVC_BackendVolume","mdisk_grp name", new CIMProperty[]{new CIMProperty("PoolName",StrEmpty) });

    	// "capacity" goes to NumberOfBlocks and "capacityMB" to Capacity, both UINT64, so the
    	// block count and the MB figure stay separate.
    	dictionary.setCimProperty("IBMTSSVC_BackendVolume","capacity", new CIMProperty[]{new CIMProperty("NumberOfBlocks",uint64Empty) });

    	dictionary.setCimProperty("IBMTSSVC_BackendVolume","capacityMB", new CIMProperty[]{new CIMProperty("Capacity",uint64Empty) });

    	// The quorum index is the only UINT8 property of BackendVolume. Path counts use UINT32,
    	// and block size uses UINT64.
    	dictionary.setCimProperty("IBMTSSVC_BackendVolume","quorum index", new CIMProperty[]{new CIMProperty("QuorumIndex",uint8Empty) });
    
    	dictionary.setCimProperty("IBMTSSVC_BackendVolume","path count", new CIMProperty[]{new CIMProperty("PathCount",uint32Empty) });

    	dictionary.setCimProperty("IBMTSSVC_BackendVolume","max path count", new CIMProperty[]{new CIMProperty("MaxPathCount",uint32Empty) });
    
    	// BackendVolume fills OtherIdentifyingInfo digits 0 to 3: controller name 0, ctrl type 1,
    	// ctrl WWNN 2 and controller id 3. The controller lookup for the
    	// BackendController-BackendVolume association passes "3", the digit of controller id, so
    	// renumbering either one breaks the match.
    	dictionary.setCimProperty("IBMTSSVC_BackendVolume","ctrl type", new CIMProperty[]{new CIMProperty("OtherIdentifyingInfo",IndexEmpty1) });
    
     	dictionary.setCimProperty("IBMTSSVC_BackendVolume","ctrl WWNN", new CIMProperty[]{new CIMProperty("OtherIdentifyingInfo",IndexEmpty2) });

     	dictionary.setCimProperty("IBMTSSVC_BackendVolume","controller id", new CIMProperty[]{new CIMProperty("OtherIdentifyingInfo",IndexEmpty3) });

      	// "controller name" fills ControllerName and also OtherIdentifyingInfo digit 0. It is the
      	// only BackendVolume column here that writes both a plain property and a slot of that
      	// array.
      	dictionary.setCimProperty("IBMTSSVC_BackendVolume","controller name", new CIMProperty[]{new CIMProperty("ControllerName",StrEmpty),
     																								     new CIMProperty("OtherIdentifyingInfo",IndexEmpty0) });
     	 
     	dictionary.setCimProperty("IBMTSSVC_BackendVolume","virtual status for native", new CIMProperty[]{new CIMProperty("NativeStatus",uint16Empty) });
    	
     	
     	
        // Host's "id" becomes InstanceID, the key of its filter and the value read by the host and
        // io_grp lookups for the Host associations.
        dictionary.setCimProperty("IBMTSSVC_Host","id", new CIMProperty[]{new CIMProperty("InstanceID",StrEmpty)});
      
    	dictionary.setCimProperty("IBMTSSVC_Host","name", new CIMProperty[]{new CIMProperty("ElementName",StrEmpty), 
    																					new CIMProperty("Caption",StrEmpty) });
    	
    	dictionary.setCimProperty("IBMTSSVC_Host","port count",	new CIMProperty[]{new CIMProperty("NumberOfPorts",uint32Empty)});

    	// A Host's WWPNs fill PortWWN as a string array, while the port and path counts are
    	// UINT32.
    	dictionary.setCimProperty("IBMTSSVC_Host","WWPN",	new CIMProperty[]{new CIMProperty("PortWWN",StrArrayEmpty)});
    
        dictionary.setCimProperty("IBMTSSVC_Host","path count", new CIMProperty[]{new CIMProperty("PathCount",uint32Empty) });

        dictionary.setCimProperty("IBMTSSVC_Host","max path count", new CIMProperty[]{new CIMProperty("MaxPathCount",uint32Empty) });
                   								      
     	
        // StorageHardwareID is built from the host listing using virtual headings: "virtual id
        // WWPN" gives InstanceID and "virtual name WWPN" gives Caption and ElementName. The plain
        // "WWPN" column becomes StorageID.
        dictionary.setCimProperty("IBMTSSVC_StorageHardwareID","virtual name WWPN", new CIMProperty[]{new CIMProperty("Caption",StrEmpty), 
     																									  new CIMProperty("ElementName",StrEmpty) });
      	
     	dictionary.setCimProperty("IBMTSSVC_StorageHardwareID","port logged in count", new CIMProperty[]{new CIMProperty("CurrentlyAuthenticated",boolEmpty) });
     	
     	dictionary.setCimProperty("IBMTSSVC_StorageHardwareID","virtual id WWPN", new CIMProperty[]{new CIMProperty("InstanceID",StrEmpty) });
     	
     	dictionary.setCimProperty("IBMTSSVC_StorageHardwareID","WWPN", new CIMProperty[]{new CIMProperty("StorageID",StrEmpty) });


        // Product and Chassis both read the node listing. Product's "id" becomes
        // IdentifyingNumber, and Chassis' "id" fills Tag and SerialNumber, with Tag serving as its
        // filter key.
        dictionary.setCimProperty("IBMTSSVC_Product","id", new CIMProperty[]{new CIMProperty("IdentifyingNumber",StrEmpty)});

        dictionary.setCimProperty("IBMTSSVC_Product","name", new CIMProperty[]{new CIMProperty("ElementName",StrEmpty)});
   
        
        dictionary.setCimProperty("IBMTSSVC_Chassis","id", new CIMProperty[]{new CIMProperty("Tag",StrEmpty),
        																	new CIMProperty("SerialNumber",StrEmpty)});

        dictionary.setCimProperty("IBMTSSVC_Chassis","name", new CIMProperty[]{new CIMProperty("ElementName",StrEmpty), 
        																			new CIMProperty("Name",StrEmpty)});
        

        
        // Privilege and Controller are both built from the io_grp listing via "virtual iogrp-host
        // id": Privilege takes it as InstanceID, and Controller as Name and DeviceID. The
        // Privilege-to-Controller copy rules later relate InstanceID to those two properties.
        dictionary.setCimProperty("IBMTSSVC_Privilege","virtual iogrp-host id", new CIMProperty[]{new CIMProperty("InstanceID",StrEmpty)});

        
        dictionary.setCimProperty("IBMTSSVC_Controller","virtual iogrp-host id", new CIMProperty[]{new CIMProperty("Name",StrEmpty),
        																							new CIMProperty("DeviceID",StrEmpty)});

        
        // FCPort reads the node listing. Its SystemName comes from the node "id", and "port id"
        // fills DeviceID, PermanentAddress and ElementName.
        dictionary.setCimProperty("IBMTSSVC_FCPort","id", new CIMProperty[]{new CIMProperty("SystemName",StrEmpty)});

        dictionary.setCimProperty("IBMTSSVC_FCPort","port id", new CIMProperty[]{new CIMProperty("DeviceID",StrEmpty), 
        																			new CIMProperty("PermanentAddress",StrEmpty),
        																			new CIMProperty("ElementName",StrEmpty)});
    
        // The FCPort IO group id goes to digit 0 of OtherIdentifyingInfo. The io_grp lookup for
        // the Controller-FCPort association passes "0" to pick it.
        dictionary.setCimProperty("IBMTSSVC_FCPort","IO group id", new CIMProperty[]{new CIMProperty("OtherIdentifyingInfo",IndexEmpty0)});
      
        dictionary.setCimProperty("IBMTSSVC_FCPort","port status", new CIMProperty[]{new CIMProperty("OperationalStatus",uint16ArrayEmpty) });
      	
        dictionary.setCimProperty("IBMTSSVC_FCPort","port status description", new CIMProperty[]{new CIMProperty("StatusDescriptions",StrArrayEmpty) });
     
        
        
		// Reference properties are registered differently from plain ones: setDeviceRefAttribute
		// names the association, the reference role, the key property of the referenced object and
		// the column that supplies it. Here the Antecedent's DeviceID comes from "virtual
		// iogrp-host id", and the Dependent's from the volume "id".
		dictionary.setDeviceRefAttribute("IBMTSSVC_ProtocolControllerForUnit","Antecedent","DeviceID","virtual iogrp-host id");
		
		dictionary.setDeviceRefAttribute("IBMTSSVC_ProtocolControllerForUnit","Dependent","DeviceID","id");
		
        // SCSI id and vdisk UID are ordinary string properties on ProtocolControllerForUnit, set
        // next to the two references above.
        dictionary.setCimProperty("IBMTSSVC_ProtocolControllerForUnit","SCSI id",new CIMProperty[]{new CIMProperty("DeviceNumber",StrEmpty)});
        
        dictionary.setCimProperty("IBMTSSVC_ProtocolControllerForUnit","vdisk UID",new CIMProperty[]{new CIMProperty("UniqueID",StrEmpty)});

        
        // CandidateNode takes Name from "id" and its display names from "node cover name". Its
        // listing comes from the "svinfo -x candidate -o node -l -t" override.
        dictionary.setCimProperty("IBMTSSVC_CandidateNode","id", new CIMProperty[]{new CIMProperty("Name",StrEmpty)});

        dictionary.setCimProperty("IBMTSSVC_CandidateNode","node cover name", new CIMProperty[]{new CIMProperty("Caption",StrEmpty), 
        																						new CIMProperty("ElementName",StrEmpty)});
        
        
        // A TimeZone's "id" fills both SettingID and TimeZoneID. TimeZoneID is the filter key and
        // the value used with ":{0}" in the Cluster-TimeZone lookup.
        dictionary.setCimProperty("IBMTSSVC_TimeZone","id", new CIMProperty[]{new CIMProperty("SettingID",StrEmpty),
        																	new CIMProperty("TimeZoneID",StrEmpty)});
      
        dictionary.setCimProperty("IBMTSSVC_TimeZone","timezone", new CIMProperty[]{new CIMProperty("StandardName",StrEmpty), 
        																			new CIMProperty("ElementName",StrEmpty)});
        
        
        // CandidateCluster maps "configured" to the BOOLEAN IsConfigured. The rest follows the
        // Name, Caption and ElementName pattern of the other candidate classes.
        dictionary.setCimProperty("IBMTSSVC_CandidateCluster","id", new CIMProperty[]{new CIMProperty("Name",StrEmpty)});

        dictionary.setCimProperty("IBMTSSVC_CandidateCluster","cluster name", new CIMProperty[]{new CIMProperty("Caption",StrEmpty), 
        																						new CIMProperty("ElementName",StrEmpty)});
        
        dictionary.setCimProperty("IBMTSSVC_CandidateCluster","configured", new CIMProperty[]{new CIMProperty("IsConfigured",boolEmpty)});
 
        
        // CandidateVolume keeps its aux cluster and source vdisk in two virtual columns.
        // AuxClusterID feeds the RemoteCluster lookup, and SourceVolumeID pairs with
        // StorageVolume's DeviceID in the local association further down.
        dictionary.setCimProperty("IBMTSSVC_CandidateVolume","id", new CIMProperty[]{new CIMProperty("Name",StrEmpty)});

        dictionary.setCimProperty("IBMTSSVC_CandidateVolume","virtual aux cluster", new CIMProperty[]{new CIMProperty("AuxClusterID",StrEmpty)});

        dictionary.setCimProperty("IBMTSSVC_CandidateVolume","virtual source vdisk", new CIMProperty[]{new CIMProperty("SourceVolumeID",StrEmpty)});
     
        dictionary.setCimProperty("IBMTSSVC_CandidateVolume","vdisk name", new CIMProperty[]{new CIMProperty("ElementName",StrEmpty),
        																					new CIMProperty("Caption",StrEmpty) });
           
        
        // For FlashCopySynchronizedSet, "status" is typed UINT32, and "id" is the InstanceID on
        // which the set's own filter and the flash constgrpid lookup rely.
        dictionary.setCimProperty("IBMTSSVC_FlashCopySynchronizedSet","name", new CIMProperty[]{new CIMProperty("Caption",StrEmpty), 
        																						new CIMProperty("ElementName",StrEmpty)});
    	
        dictionary.setCimProperty("IBMTSSVC_FlashCopySynchronizedSet","status", new CIMProperty[]{new CIMProperty("Status",uint32Empty)});
        
        dictionary.setCimProperty("IBMTSSVC_FlashCopySynchronizedSet","id", new CIMProperty[]{new CIMProperty("InstanceID",StrEmpty)});


        // SyncCopySynchronizedSet keeps the auxiliary and master cluster ids and names as separate
        // string properties. Its "status" column goes to Availability and "state" to Status.
        dictionary.setCimProperty("IBMTSSVC_SyncCopySynchronizedSet","id", new CIMProperty[]{new CIMProperty("InstanceID",StrEmpty)});
    	
    	dictionary.setCimProperty("IBMTSSVC_SyncCopySynchronizedSet","aux cluster id", new CIMProperty[]{new CIMProperty("AuxilaryID",StrEmpty)});

     	dictionary.setCimProperty("IBMTSSVC_SyncCopySynchronizedSet","aux cluster name", new CIMProperty[]{new CIMProperty("AuxilaryName",StrEmpty)});

      	dictionary.setCimProperty("IBMTSSVC_SyncCopySynchronizedSet","status", new CIMProperty[]{new CIMProperty("Availability",uint32Empty)});
       
      	dictionary.setCimProperty("IBMTSSVC_SyncCopySynchronizedSet","name", new CIMProperty[]{new CIMProperty("Caption",StrEmpty),
   																								new CIMProperty("ElementName",StrEmpty)});

      	// "virtual boolean state" is sent to Connected, while "virtual state for native" later
      	// becomes the UINT16 NativeState. These two virtual columns sit beside the raw "state".
      	dictionary.setCimProperty("IBMTSSVC_SyncCopySynchronizedSet","virtual boolean state", new CIMProperty[]{new CIMProperty("Connected",boolEmpty)});

       	dictionary.setCimProperty("IBMTSSVC_SyncCopySynchronizedSet","freeze_time", new CIMProperty[]{new CIMProperty("FreezeTime",StrEmpty)});

       	dictionary.setCimProperty("IBMTSSVC_SyncCopySynchronizedSet","master cluster id", new CIMProperty[]{new CIMProperty("MasterID",StrEmpty)});

       	dictionary.setCimProperty("IBMTSSVC_SyncCopySynchronizedSet","master cluster name", new CIMProperty[]{new CIMProperty("MasterName",StrEmpty)});
        
       	dictionary.setCimProperty("IBMTSSVC_SyncCopySynchronizedSet","primary", new CIMProperty[]{new CIMProperty("Primary",uint32Empty)});
     
       	dictionary.setCimProperty("IBMTSSVC_SyncCopySynchronizedSet","state", new CIMProperty[]{new CIMProperty("Status",uint32Empty)});

       	dictionary.setCimProperty("IBMTSSVC_SyncCopySynchronizedSet","sync", new CIMProperty[]{new CIMProperty("SyncMaintained",boolEmpty)});

       	dictionary.setCimProperty("IBMTSSVC_SyncCopySynchronizedSet","relationship count", new CIMProperty[]{new CIMProperty("ElementCount",uint32Empty)});
   
       	dictionary.setCimProperty("IBMTSSVC_SyncCopySynchronizedSet","virtual state for native", new CIMProperty[]{new CIMProperty("NativeState",uint16Empty)});

      
       	// RemoteVolume's aux vdisk id becomes Name, the value that the remote lookups for the
       	// RemoteVolume association read.
       	dictionary.setCimProperty("IBMTSSVC_RemoteVolume","aux cluster id", new CIMProperty[]{new CIMProperty("ClusterId",StrEmpty)});

       	dictionary.setCimProperty("IBMTSSVC_RemoteVolume","aux cluster name", new CIMProperty[]{new CIMProperty("ClusterName",StrEmpty)});
    	
       	dictionary.setCimProperty("IBMTSSVC_RemoteVolume","aux vdisk id", new CIMProperty[]{new CIMProperty("Name",StrEmpty)});

       	dictionary.setCimProperty("IBMTSSVC_RemoteVolume","aux vdisk name", new CIMProperty[]{new CIMProperty("ElementName",StrEmpty),
    																									new CIMProperty("Caption",StrEmpty)});

     	
       	// The three Features columns are the ones given CIM_SETPROPERTY commands further down:
       	// FlashCopy and RemoteCopy are typed BOOLEAN, and MaximumCapacity UINT64.
       	dictionary.setCimProperty("IBMTSSVC_Features","feature flash", new CIMProperty[]{new CIMProperty("FlashCopy",boolEmpty)});

       	dictionary.setCimProperty("IBMTSSVC_Features","feature num gb", new CIMProperty[]{new CIMProperty("MaximumCapacity",uint64Empty)});

       	dictionary.setCimProperty("IBMTSSVC_Features","feature remote", new CIMProperty[]{new CIMProperty("RemoteCopy",boolEmpty)});
       
       	
       	// CandidateStorageHardwareID copies one "id" into both InstanceID and StorageID.
       	dictionary.setCimProperty("IBMTSSVC_CandidateStorageHardwareID","id", new CIMProperty[]{new CIMProperty("InstanceID",StrEmpty),
        				   																new CIMProperty("StorageID",StrEmpty)});

       		
       	// Job and Job1 get identical column maps; only their listings differ, via their object
       	// types. "progress" is typed UINT16 as PercentComplete.
       	dictionary.setCimProperty("IBMTSSVC_Job","virtual type-id", new CIMProperty[]{new CIMProperty("InstanceID",StrEmpty)});
       	
       	dictionary.setCimProperty("IBMTSSVC_Job","id", new CIMProperty[]{new CIMProperty("Name",StrEmpty)});

       	dictionary.setCimProperty("IBMTSSVC_Job","progress", new CIMProperty[]{new CIMProperty("PercentComplete",uint16Empty)});
       
       	
       	dictionary.setCimProperty("IBMTSSVC_Job1","virtual type-id", new CIMProperty[]{new CIMProperty("InstanceID",StrEmpty)});
       	
       	dictionary.setCimProperty("IBMTSSVC_Job1","id", new CIMProperty[]{new CIMProperty("Name",StrEmpty)});

       	dictionary.setCimProperty("IBMTSSVC_Job1","progress", new CIMProperty[]{new CIMProperty("PercentComplete",uint16Empty)});
       	

       	
       	// Each service class maps only "cluster IP address" to Name from the cluster listing. The
       	// local associations later pair that Name with the Cluster's Name.
       	dictionary.setCimProperty("IBMTSSVC_ClusteringService","cluster IP address", new CIMProperty[]{new CIMProperty("Name",StrEmpty)});

       	
       	dictionary.setCimProperty("IBMTSSVC_StorageConfigurationService","cluster IP address", new CIMProperty[]{new CIMProperty("Name",StrEmpty)});

       	
       	dictionary.setCimProperty("IBMTSSVC_LunMaskPrivilegeService","cluster IP address", new CIMProperty[]{new CIMProperty("Name",StrEmpty)});

       	

       	dictionary.setCimProperty("IBMTSSVC_StorageHardwareIDManagementService","cluster IP address", new CIMProperty[]{new CIMProperty("Name",StrEmpty)});

       	
       	dictionary.setCimProperty("IBMTSSVC_ControllerConfigurationService","cluster IP address", new CIMProperty[]{new CIMProperty("Name",StrEmpty)});
       	
       	

       	
 	
      	// FlashCopyStorageSynchronized refers to source and target volumes through DeviceID keys
      	// taken from the "source vdisk id" and "target vdisk id" columns.
      	dictionary.setDeviceRefAttribute("IBMTSSVC_FlashCopyStorageSynchronized","SystemElement","DeviceID","source vdisk id");

       	dictionary.setDeviceRefAttribute("IBMTSSVC_FlashCopyStorageSynchronized","SyncedElement","DeviceID","target vdisk id");

       	 
       	// The flash-copy map's properties: CopyRate (UINT16) is also settable through svflash
       	// modifymap -b, and "group id" becomes SynchronizedSetID, the value read by the
       	// fc_const_grp lookup.
       	dictionary.setCimProperty("IBMTSSVC_FlashCopyStorageSynchronized","copy rate", new CIMProperty[]{new CIMProperty("CopyRate",uint16Empty)});
      
       	dictionary.setCimProperty("IBMTSSVC_FlashCopyStorageSynchronized","name", new CIMProperty[]{new CIMProperty("ElementName",StrEmpty)});
      
       	dictionary.setCimProperty("IBMTSSVC_FlashCopyStorageSynchronized","id", new CIMProperty[]{new CIMProperty("Name",StrEmpty)});

       	dictionary.setCimProperty("IBMTSSVC_FlashCopyStorageSynchronized","group name", new CIMProperty[]{new CIMProperty("SynchronizedSet",StrEmpty)});

       	dictionary.setCimProperty("IBMTSSVC_FlashCopyStorageSynchronized","group id", new CIMProperty[]{new CIMProperty("SynchronizedSetID",StrEmpty)});

       	dictionary.setCimProperty("IBMTSSVC_FlashCopyStorageSynchronized","progress", new CIMProperty[]{new CIMProperty("Progress",uint32Empty)});
       	
       	dictionary.setCimProperty("IBMTSSVC_FlashCopyStorageSynchronized","status", new CIMProperty[]{new CIMProperty("SyncState",uint16Empty)});

       	// The vdisk names are also kept as plain strings, SystemElementName and SyncedElementName,
       	// beside the references built from the vdisk ids.
       	dictionary.setCimProperty("IBMTSSVC_FlashCopyStorageSynchronized","source vdisk name", new CIMProperty[]{new CIMProperty("SystemElementName",StrEmpty)});

       	dictionary.setCimProperty("IBMTSSVC_FlashCopyStorageSynchronized","target vdisk name", new CIMProperty[]{new CIMProperty("SyncedElementName",StrEmpty)});



       	
       	// For the remote copy, each reference role is given three key properties. DeviceID and
       	// Name both come from the vdisk id column, and ClusterID from the matching cluster id
       	// column, so each end carries both its vdisk and its cluster.
       	dictionary.setDeviceRefAttribute("IBMTSSVC_SyncCopyStorageSynchronized","SystemElement","DeviceID","master vdisk id");
       
     	dictionary.setDeviceRefAttribute("IBMTSSVC_SyncCopyStorageSynchronized","SystemElement","Name","master vdisk id");
  
      	dictionary.setDeviceRefAttribute("IBMTSSVC_SyncCopyStorageSynchronized","SystemElement","ClusterID","master cluster id");
        
       	// The SyncedElement mirror of the three SystemElement entries above takes its values from
       	// the "aux" columns instead of the "master" ones.
       	dictionary.setDeviceRefAttribute("IBMTSSVC_SyncCopyStorageSynchronized","SyncedElement","DeviceID","aux vdisk id");

      	dictionary.setDeviceRefAttribute("IBMTSSVC_SyncCopyStorageSynchronized","SyncedElement","Name","aux vdisk id");

      	dictionary.setDeviceRefAttribute("IBMTSSVC_SyncCopyStorageSynchronized","SyncedElement","ClusterID","aux cluster id");
       
       	dictionary.setCimProperty("IBMTSSVC_SyncCopyStorageSynchronized","name", new CIMProperty[]{new CIMProperty("ElementName",StrEmpty)});
        
       	dictionary.setCimProperty("IBMTSSVC_SyncCopyStorageSynchronized","id", new CIMProperty[]{new CIMProperty("Name",StrEmpty)});

       	dictionary.setCimProperty("IBMTSSVC_SyncCopyStorageSynchronized","consistency group name", new CIMProperty[]{new CIMProperty("SynchronizedSet",StrEmpty)});

       	dictionary.setCimProperty("IBMTSSVC_SyncCopyStorageSynchronized","consistency group id", new CIMProperty[]{new CIMProperty("SynchronizedSetID",StrEmpty)});
    
       	dictionary.setCimProperty("IBMTSSVC_SyncCopyStorageSynchronized","bg_copy_priority", new CIMProperty[]{new CIMProperty("BackgroundCopyPriority",uint16Empty)});

       	dictionary.setCimProperty("IBMTSSVC_SyncCopyStorageSynchronized","state boolean", new CIMProperty[]{new CIMProperty("Connected",boolEmpty)});

       	dictionary.setCimProperty("IBMTSSVC_SyncCopyStorageSynchronized","consistency group id", new CIMProperty[]{new CIMProperty("SynchronizedSetID",StrEmpty)});

       	// Three status columns are kept separate here: "state" goes to the UINT16 NativeState,
       	// "state CIM" to SyncState, and "status" to Status.
       	dictionary.setCimProperty("IBMTSSVC_SyncCopyStorageSynchronized","state", new CIMProperty[]{new CIMProperty("NativeState",uint16Empty)});
       	
       	dictionary.setCimProperty("IBMTSSVC_SyncCopyStorageSynchronized","freeze_time", new CIMProperty[]{new CIMProperty("FreezeTime",StrEmpty)});

       	dictionary.setCimProperty("IBMTSSVC_SyncCopyStorageSynchronized","whensync", new CIMProperty[]{new CIMProperty("WhenSynced",StrEmpty)});

       	dictionary.setCimProperty("IBMTSSVC_SyncCopyStorageSynchronized","primary", new CIMProperty[]{new CIMProperty("Primary",uint32Empty)});

       	dictionary.setCimProperty("IBMTSSVC_SyncCopyStorageSynchronized","progress", new CIMProperty[]{new CIMProperty("Progress",uint32Empty)});
       	
       	dictionary.setCimProperty("IBMTSSVC_SyncCopyStorageSynchronized","sync", new CIMProperty[]{new CIMProperty("SyncMaintained",boolEmpty)});

       	dictionary.setCimProperty("IBMTSSVC_SyncCopyStorageSynchronized","state CIM", new CIMProperty[]{new CIMProperty("SyncState",uint16Empty)});

       	dictionary.setCimProperty("IBMTSSVC_SyncCopyStorageSynchronized","status", new CIMProperty[]{new CIMProperty("Status",uint16Empty)});

      	// As well as the references, the vdisk and cluster names and ids of both ends are stored
      	// as plain string properties on the relationship.
      	dictionary.setCimProperty("IBMTSSVC_SyncCopyStorageSynchronized","master vdisk name", new CIMProperty[]{new CIMProperty("SystemElementName",StrEmpty)});
      	
      	dictionary.setCimProperty("IBMTSSVC_SyncCopyStorageSynchronized","master vdisk id", new CIMProperty[]{new CIMProperty("SystemElementID",StrEmpty)});

      	dictionary.setCimProperty("IBMTSSVC_SyncCopyStorageSynchronized","aux vdisk name", new CIMProperty[]{new CIMProperty("SyncedElementName",StrEmpty)});
      	
      	dictionary.setCimProperty("IBMTSSVC_SyncCopyStorageSynchronized","aux vdisk id", new CIMProperty[]{new CIMProperty("SyncedElementID",StrEmpty)});

      	dictionary.setCimProperty("IBMTSSVC_SyncCopyStorageSynchronized","master cluster name", new CIMProperty[]{new CIMProperty("SystemElementClusterName",StrEmpty)});

      	dictionary.setCimProperty("IBMTSSVC_SyncCopyStorageSynchronized","master cluster id", new CIMProperty[]{new CIMProperty("SystemElementClusterID",StrEmpty)});

      	dictionary.setCimProperty("IBMTSSVC_SyncCopyStorageSynchronized","aux cluster name", new CIMProperty[]{new CIMProperty("SyncedElementClusterName",StrEmpty)});

      	dictionary.setCimProperty("IBMTSSVC_SyncCopyStorageSynchronized","aux cluster id", new CIMProperty[]{new CIMProperty("SyncedElementClusterID",StrEmpty)});
      	
      	
      	
      	// BackendController takes DeviceID from "id" and Name from "controller name". Name is also
      	// given a set command, svcontroller modify.
      	dictionary.setCimProperty("IBMTSSVC_BackendController","id", new CIMProperty[]{new CIMProperty("DeviceID",StrEmpty)});

      	dictionary.setCimProperty("IBMTSSVC_BackendController","controller name", new CIMProperty[]{new CIMProperty("Name",StrEmpty)});
      	    	
      	dictionary.setCimProperty("IBMTSSVC_BackendController","peripheral dev type", new CIMProperty[]{new CIMProperty("PeripheralDeviceType",uint8Empty)});

      	dictionary.setCimProperty("IBMTSSVC_BackendController","peripheral qualifier", new CIMProperty[]{new CIMProperty("PeripheralQualifier",uint8Empty)});
        
      	dictionary.setCimProperty("IBMTSSVC_BackendController","product id high", new CIMProperty[]{new CIMProperty("ProductIdHigh",StrEmpty)});
      
        dictionary.setCimProperty("IBMTSSVC_BackendController","product id low", new CIMProperty[]{new CIMProperty("ProductIdLow",StrEmpty)});

      	dictionary.setCimProperty("IBMTSSVC_BackendController","vendor id", new CIMProperty[]{new CIMProperty("VendorID",StrEmpty)});

      	// The product revision, type and mdisk link counts are typed UINT32, and the vendor and
      	// product id strings are kept as strings.
      	dictionary.setCimProperty("IBMTSSVC_BackendController","product revision", new CIMProperty[]{new CIMProperty("ProductRevision",uint32Empty)});

      	dictionary.setCimProperty("IBMTSSVC_BackendController","ctrl s/n", new CIMProperty[]{new CIMProperty("ProductSerialNumber",StrEmpty)});
         
      	dictionary.setCimProperty("IBMTSSVC_BackendController","type", new CIMProperty[]{new CIMProperty("Type",uint32Empty)});

        dictionary.setCimProperty("IBMTSSVC_BackendController","mdisk link count", new CIMProperty[]{new CIMProperty("VolumeLinkCount",uint32Empty)});
     
        dictionary.setCimProperty("IBMTSSVC_BackendController","max mdisk link count", new CIMProperty[]{new CIMProperty("VolumeMaxLinkCount",uint32Empty)});
      	
      	dictionary.setCimProperty("IBMTSSVC_BackendController","WWNN", new CIMProperty[]{new CIMProperty("WWNN",StrEmpty)});
      
        // WWPN and its two per-port path counts are arrays: a string array for the names and
        // UINT64 arrays for the counts.
        dictionary.setCimProperty("IBMTSSVC_BackendController","WWPN", new CIMProperty[]{new CIMProperty("Wwpn",StrArrayEmpty)});

        dictionary.setCimProperty("IBMTSSVC_BackendController","path count", new CIMProperty[]{new CIMProperty("WwpnPathCount",uint64ArrayEmpty)});

        dictionary.setCimProperty("IBMTSSVC_BackendController","max path count", new CIMProperty[]{new CIMProperty("WwpnMaxPathCount",uint64ArrayEmpty)});

        // "degraded" fills OperationalStatus, and the separate "degraded for availability" heading
        // fills Availability.
        dictionary.setCimProperty("IBMTSSVC_BackendController","degraded", new CIMProperty[]{new CIMProperty("OperationalStatus",uint16ArrayEmpty) });
 
        dictionary.setCimProperty("IBMTSSVC_BackendController","degraded for availability", new CIMProperty[]{new CIMProperty("Availability",uint16Empty) });
                           
        
      	// NodeVPD reads the node listing. It keeps its InstanceID from "id" and gathers the VPD
      	// lines into the string array NodeVPD through a virtual column.
      	dictionary.setCimProperty("IBMTSSVC_NodeVPD","id", new CIMProperty[]{new CIMProperty("InstanceID",StrEmpty)});

        dictionary.setCimProperty("IBMTSSVC_NodeVPD","virtual nodevpd info", new CIMProperty[]{new CIMProperty("NodeVPD",StrArrayEmpty)});
     
        dictionary.setCimProperty("IBMTSSVC_NodeVPD","ethernet", new CIMProperty[]{new CIMProperty("EthernetIP",StrEmpty)});

        dictionary.setCimProperty("IBMTSSVC_NodeVPD","front panel", new CIMProperty[]{new CIMProperty("FrontPanelID",StrEmpty)});

        // BasedOn's two references both use DeviceID as the key: the Antecedent's comes from
        // "virtual mdisk id", and the Dependent's from the extent listing's "id".
        dictionary.setDeviceRefAttribute("IBMTSSVC_BasedOn","Antecedent","DeviceID","virtual mdisk id");

        dictionary.setDeviceRefAttribute("IBMTSSVC_BasedOn","Dependent","DeviceID","id");

        dictionary.setCimProperty("IBMTSSVC_BasedOn","number of extents", new CIMProperty[]{new CIMProperty("ExtentCount",uint64Empty)});
      
            
      	// The Dumps dump-list headings, including the one named "2145", each fill a string-array
      	// property. SMDumps repeats the same six headings for its own listing.
      	dictionary.setCimProperty("IBMTSSVC_Dumps","id", new CIMProperty[]{new CIMProperty("InstanceID",StrEmpty)});

        dictionary.setCimProperty("IBMTSSVC_Dumps","2145", new CIMProperty[]{new CIMProperty("Admin",StrArrayEmpty)});
      
        dictionary.setCimProperty("IBMTSSVC_Dumps","config", new CIMProperty[]{new CIMProperty("Configs",StrArrayEmpty)});
      
        dictionary.setCimProperty("IBMTSSVC_Dumps","elog", new CIMProperty[]{new CIMProperty("Elogs",StrArrayEmpty)});
      
        dictionary.setCimProperty("IBMTSSVC_Dumps","feature", new CIMProperty[]{new CIMProperty("Feature",StrArrayEmpty)});
      
        dictionary.setCimProperty("IBMTSSVC_Dumps","iostats", new CIMProperty[]{new CIMProperty("Iostats",StrArrayEmpty)});
      
        dictionary.setCimProperty("IBMTSSVC_Dumps","iotrace", new CIMProperty[]{new CIMProperty("Iotrace",StrArrayEmpty)});

       	
        // ServiceModeNode takes Name from "virtual smnode ipid", while the other service-mode
        // classes take InstanceID from that same heading.
        dictionary.setCimProperty("IBMTSSVC_ServiceModeNode","virtual smnode ipid", new CIMProperty[]{new CIMProperty("Name",StrEmpty)});

        dictionary.setCimProperty("IBMTSSVC_SMNode","virtual smnode ipid", new CIMProperty[]{new CIMProperty("InstanceID",StrEmpty)});

        dictionary.setCimProperty("IBMTSSVC_SMNode","node name", new CIMProperty[]{new CIMProperty("ElementName",StrEmpty),
        																			new CIMProperty("Caption",StrEmpty)});
        
        
        
        // SMCluster repeats the Cluster column map with InstanceID in place of Name. It has no
        // "virtual cluster type", "opstatus" or "status" entries.
        dictionary.setCimProperty("IBMTSSVC_SMCluster","virtual smnode ipid", new CIMProperty[]{new CIMProperty("InstanceID",StrEmpty)});

        dictionary.setCimProperty("IBMTSSVC_SMCluster","name", new CIMProperty[]{new CIMProperty("Caption",StrEmpty), 
        						 														new CIMProperty("ElementName",StrEmpty)});
    
        dictionary.setCimProperty("IBMTSSVC_SMCluster","cluster IP address", new CIMProperty[]{new CIMProperty("OtherIdentifyingInfo",IndexEmpty0) });
        
        dictionary.setCimProperty("IBMTSSVC_SMCluster","subnet mask", new CIMProperty[]{new CIMProperty("OtherIdentifyingInfo",IndexEmpty1) });
        
        dictionary.setCimProperty("IBMTSSVC_SMCluster","default gateway", new CIMProperty[]{new CIMProperty("OtherIdentifyingInfo",IndexEmpty2) });
        
        dictionary.setCimProperty("IBMTSSVC_SMCluster","cluster service ip address", new CIMProperty[]{new CIMProperty("OtherIdentifyingInfo",IndexEmpty3) });
        
        dictionary.setCimProperty("IBMTSSVC_SMCluster","cluster service IP address", new CIMProperty[]{new CIMProperty("OtherIdentifyingInfo",IndexEmpty3) });
        
        dictionary.setCimProperty("IBMTSSVC_SMCluster","email id", new CIMProperty[]{new CIMProperty("PrimaryOwnerContact",StrEmpty) });
        
        dictionary.setCimProperty("IBMTSSVC_SMCluster","statistics frequency", new CIMProperty[]{new CIMProperty("StatisticsFrequency",uint32Empty) });
        
        dictionary.setCimProperty("IBMTSSVC_SMCluster","required memory", new CIMProperty[]{new CIMProperty("RequiredMemory",uint32Empty) });
        
        dictionary.setCimProperty("IBMTSSVC_SMCluster","cluster locale", new CIMProperty[]{new CIMProperty("Locale",StrEmpty) });
        
        dictionary.setCimProperty("IBMTSSVC_SMCluster","SNMP Setting", new CIMProperty[]{new CIMProperty("SNMPSetting",StrEmpty) });
        
        dictionary.setCimProperty("IBMTSSVC_SMCluster","SNMP setting", new CIMProperty[]{new CIMProperty("SNMPSetting",StrEmpty) });
        
        dictionary.setCimProperty("IBMTSSVC_SMCluster","SNMP community", new CIMProperty[]{new CIMProperty("SNMPCommunity",StrEmpty) });
        
        dictionary.setCimProperty("IBMTSSVC_SMCluster","SNMP server IP address", new CIMProperty[]{new CIMProperty("SNMPServerIP",StrEmpty) });
        
        dictionary.setCimProperty("IBMTSSVC_SMCluster","time zone", new CIMProperty[]{new CIMProperty("TimeZone",StrEmpty) });
        
        dictionary.setCimProperty("IBMTSSVC_SMCluster","code level", new CIMProperty[]{new CIMProperty("CodeLevel",StrEmpty) });
        
        dictionary.setCimProperty("IBMTSSVC_SMCluster","total mdisk capacity", new CIMProperty[]{new CIMProperty("BackendstorageCapacity",uint64Empty) });

        dictionary.setCimProperty("IBMTSSVC_SMCluster","space in mdisk_grps", new CIMProperty[]{new CIMProperty("PoolCapacity",uint64Empty) });

    	dictionary.setCimProperty("IBMTSSVC_SMCluster","space allocated to vdisks", new CIMProperty[]{new CIMProperty("AllocatedCapacity",uint64Empty) });

    	dictionary.setCimProperty("IBMTSSVC_SMCluster","total free space", new CIMProperty[]{new CIMProperty("AvailableCapacity",uint64Empty) });
    	
    	dictionary.setCimProperty("IBMTSSVC_SMCluster","statistics status", new CIMProperty[]{new CIMProperty("StatisticsStatus",boolEmpty) });
    	
    	dictionary.setCimProperty("IBMTSSVC_SMCluster","email setting", new CIMProperty[]{new CIMProperty("EmailSetting",StrEmpty) });
    	
    	dictionary.setCimProperty("IBMTSSVC_SMCluster","FC port speed", new CIMProperty[]{new CIMProperty("FcPortSpeed",uint64Empty) });
        
        
        // SMNodeVPD mirrors NodeVPD's map, keyed on InstanceID taken from the service-mode node
        // id.
        dictionary.setCimProperty("IBMTSSVC_SMNodeVPD","virtual smnode ipid", new CIMProperty[]{new CIMProperty("InstanceID",StrEmpty)});

        dictionary.setCimProperty("IBMTSSVC_SMNodeVPD","virtual nodevpd info", new CIMProperty[]{new CIMProperty("NodeVPD",StrArrayEmpty)});
     
        dictionary.setCimProperty("IBMTSSVC_SMNodeVPD","ethernet", new CIMProperty[]{new CIMProperty("EthernetIP",StrEmpty)});

        dictionary.setCimProperty("IBMTSSVC_SMNodeVPD","front panel", new CIMProperty[]{new CIMProperty("FrontPanelID",StrEmpty)});
        
        
        
        // SMDumps mirrors the six Dumps dump-list headings, so both classes expose the same
        // string-array properties.
        dictionary.setCimProperty("IBMTSSVC_SMDumps","virtual smnode ipid", new CIMProperty[]{new CIMProperty("InstanceID",StrEmpty)});
      
        dictionary.setCimProperty("IBMTSSVC_SMDumps","2145", new CIMProperty[]{new CIMProperty("Admin",StrArrayEmpty)});
      
        dictionary.setCimProperty("IBMTSSVC_SMDumps","config", new CIMProperty[]{new CIMProperty("Configs",StrArrayEmpty)});
      
        dictionary.setCimProperty("IBMTSSVC_SMDumps","elog", new CIMProperty[]{new CIMProperty("Elogs",StrArrayEmpty)});
      
        dictionary.setCimProperty("IBMTSSVC_SMDumps","feature", new CIMProperty[]{new CIMProperty("Feature",StrArrayEmpty)});
      
        dictionary.setCimProperty("IBMTSSVC_SMDumps","iostats", new CIMProperty[]{new CIMProperty("Iostats",StrArrayEmpty)});
      
        dictionary.setCimProperty("IBMTSSVC_SMDumps","iotrace", new CIMProperty[]{new CIMProperty("Iotrace",StrArrayEmpty)});
        
        
        // Class-level filters: each Command names a class and, through filterName, its key
        // property list. setDevObjFilter registers it under the class's own name with a trailing
        // number; some classes pass 2 and others 1. A fresh Command is created before each
        // registration, so assigning aClass and filterName for the next class never touches one
        // already handed to the dictionary.
        Command cmdObj = new Command();
 	  	
	   	cmdObj.aClass = "IBMTSSVC_Cluster";
	   	cmdObj.filterName = keynameListStr;
	   	dictionary.setDevObjFilter("IBMTSSVC_Cluster",new Command[] {cmdObj},2);

	   	cmdObj = new Command();
	   	cmdObj.aClass = "IBMTSSVC_RemoteCluster";
		cmdObj.filterName = keynameListStr;
	   	dictionary.setDevObjFilter("IBMTSSVC_RemoteCluster",new Command[] {cmdObj},2);
	   	
       	// The set-property form is keyed by class, CIM property and operation. Its template
       	// carries two slots, {0} after -n and {1} after the flag for the new value. These
       	// templates are stored without the pathToCli prefix.
       	dictionary.setDeviceCommand("IBMTSSVC_RemoteCluster","PartnershipBandwidth","CIM_SETPROPERTY",
     		"svremote -x modifypartnership -n {0} -w {1} ");

		cmdObj = new Command();
  	  	cmdObj.aClass = "IBMTSSVC_Node";
	   	cmdObj.filterName = keynameListStr;
	   	dictionary.setDevObjFilter("IBMTSSVC_Node",new Command[] {cmdObj},2);

	   	// ElementName and Caption both map to one identical modifynode -l command, which matches
	   	// the Node "name" column that fills both properties.
	   	dictionary.setDeviceCommand("IBMTSSVC_Node","ElementName","CIM_SETPROPERTY",
	    	"svcluster -x modifynode -n {0} -l {1} ");
	   	
	   	dictionary.setDeviceCommand("IBMTSSVC_Node","Caption","CIM_SETPROPERTY",
	    	"svcluster -x modifynode -n {0} -l {1} ");

	   	cmdObj = new Command();
	    cmdObj.aClass = "IBMTSSVC_RedundancyGroup";
	    cmdObj.filterName = keynameListStr;
	   	dictionary.setDevObjFilter("IBMTSSVC_RedundancyGroup",new Command[] {cmdObj},2);

	   	dictionary.setDeviceCommand("IBMTSSVC_RedundancyGroup","ElementName","CIM_SETPROPERTY",
    		"svcluster -x modifyiogrp -n {0} -l {1} ");
	   	
	   	dictionary.setDeviceCommand("IBMTSSVC_RedundancyGroup","Caption","CIM_SETPROPERTY",
    		"svcluster -x modifyiogrp -n {0} -l {1} ");

	   	// StoragePool filters on InstanceID, one of the three properties filled from the "id"
	   	// column.
	   	cmdObj = new Command();
	   	cmdObj.aClass = "IBMTSSVC_StoragePool";
	   	cmdObj.filterName = keyinstIdStr;
	   	dictionary.setDevObjFilter("IBMTSSVC_StoragePool",new Command[] {cmdObj},2);
		
	   	dictionary.setDeviceCommand("IBMTSSVC_StoragePool","ElementName","CIM_SETPROPERTY",
	    	"svmdiskgrp -x modify -n {0} -l {1} ");

	   	dictionary.setDeviceCommand("IBMTSSVC_StoragePool","Caption","CIM_SETPROPERTY",
	    	"svmdiskgrp -x modify -n {0} -l {1} ");

		// StorageVolume filters on DeviceID and has three set commands. ElementName and Caption
		// share one svvdisk modify -l form, while Throttle uses -t.
		cmdObj = new Command();
	   	cmdObj.aClass = "IBMTSSVC_StorageVolume";
	   	cmdObj.filterName = devnameListStr;
	   	dictionary.setDevObjFilter("IBMTSSVC_StorageVolume",new Command[] {cmdObj},2);
	
	   	dictionary.setDeviceCommand("IBMTSSVC_StorageVolume","ElementName","CIM_SETPROPERTY",
	    	"svvdisk -x modify -n {0} -l {1} ");

        dictionary.setDeviceCommand("IBMTSSVC_StorageVolume","Caption","CIM_SETPROPERTY",
	    	"svvdisk -x modify -n {0} -l {1} ");

        dictionary.setDeviceCommand("IBMTSSVC_StorageVolume","Throttle","CIM_SETPROPERTY",
	    	"svvdisk -x modify -n {0} -t {1}");
         
	   	cmdObj = new Command();
	   	cmdObj.aClass = "IBMTSSVC_BackendVolume";
	   	cmdObj.filterName = devnameListStr;
	   	dictionary.setDevObjFilter("IBMTSSVC_BackendVolume",new Command[] {cmdObj},2);
		
	   	dictionary.setDeviceCommand("IBMTSSVC_BackendVolume","ElementName","CIM_SETPROPERTY",
	    	"svmdisk -x modify -n {0} -l {1} ");

	   	dictionary.setDeviceCommand("IBMTSSVC_BackendVolume","Caption","CIM_SETPROPERTY",
	    	"svmdisk -x modify -n {0} -l {1} ");

        cmdObj = new Command();
	   	cmdObj.aClass = "IBMTSSVC_Host";
	   	cmdObj.filterName = keyinstIdStr;
	   	dictionary.setDevObjFilter("IBMTSSVC_Host",new Command[] {cmdObj},2);

	   	dictionary.setDeviceCommand("IBMTSSVC_Host","ElementName","CIM_SETPROPERTY",
	    	"svhost -x modify -n {0} -l {1} ");

	   	dictionary.setDeviceCommand("IBMTSSVC_Host","Caption","CIM_SETPROPERTY",
	    	"svhost -x modify -n {0} -l {1} ");

		// StorageHardwareID and Privilege filter on InstanceID and pass 1 where the neighbouring
		// Host passes 2.
		cmdObj = new Command();
	   	cmdObj.aClass = "IBMTSSVC_StorageHardwareID";
	   	cmdObj.filterName = keyinstIdStr;
	   	dictionary.setDevObjFilter("IBMTSSVC_StorageHardwareID",new Command[] {cmdObj},1);

		cmdObj = new Command();
	   	cmdObj.aClass = "IBMTSSVC_Product";
	   	cmdObj.filterName = keyIdentifyingStr;
	   	dictionary.setDevObjFilter("IBMTSSVC_Product",new Command[] {cmdObj},2);

    	// Chassis filters on Tag, the property its "id" column fills together with SerialNumber.
    	cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_Chassis";
        cmdObj.filterName = keyTagStr;
        dictionary.setDevObjFilter("IBMTSSVC_Chassis",new Command[] {cmdObj},2);
        
    	cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_Privilege";
        cmdObj.filterName = keyinstIdStr;
        dictionary.setDevObjFilter("IBMTSSVC_Privilege",new Command[] {cmdObj},1);
        
    	// FCPort filters on SystemName, the node id, instead of its port DeviceID.
    	cmdObj = new Command();
		cmdObj.aClass = "IBMTSSVC_FCPort";
        cmdObj.filterName = keysysnameStr;
		dictionary.setDevObjFilter("IBMTSSVC_FCPort",new Command[] {cmdObj},1);
     		
		cmdObj = new Command();
		cmdObj.aClass = "IBMTSSVC_CandidateNode";
        cmdObj.filterName = keynameListStr;
		dictionary.setDevObjFilter("IBMTSSVC_CandidateNode",new Command[] {cmdObj},1);

		// TimeZone filters on TimeZoneID, the value also used with ":{0}" in the Cluster-TimeZone
		// lookup.
		cmdObj = new Command();
		cmdObj.aClass = "IBMTSSVC_TimeZone";
        cmdObj.filterName = keyzoneStr;
		dictionary.setDevObjFilter("IBMTSSVC_TimeZone",new Command[] {cmdObj},1);
	
	    cmdObj = new Command();
	    cmdObj.aClass = "IBMTSSVC_CandidateCluster";
        cmdObj.filterName = keynameListStr;
	    dictionary.setDevObjFilter("IBMTSSVC_CandidateCluster",new Command[] {cmdObj},1);

	    cmdObj = new Command();
	    cmdObj.aClass = "IBMTSSVC_CandidateVolume";
        cmdObj.filterName = devnameListStr;
	    dictionary.setDevObjFilter("IBMTSSVC_CandidateVolume",new Command[] {cmdObj},1);

	    cmdObj = new Command();
	    cmdObj.aClass = "IBMTSSVC_RemoteVolume";
        cmdObj.filterName = devnameListStr;
	    dictionary.setDevObjFilter("IBMTSSVC_RemoteVolume",new Command[] {cmdObj},1);
	    
        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_Features";
        cmdObj.filterName = keyinstIdStr;
        dictionary.setDevObjFilter("IBMTSSVC_Features",new Command[] {cmdObj},1);

        // The Features templates contain only {1}, so no instance name is written into the
        // svfeature command text.
        dictionary.setDeviceCommand("IBMTSSVC_Features","FlashCopy","CIM_SETPROPERTY",
            "svfeature -x modify -flash {1} ");
        
        dictionary.setDeviceCommand("IBMTSSVC_Features","RemoteCopy","CIM_SETPROPERTY",
            "svfeature -x modify -remote {1} ");

        dictionary.setDeviceCommand("IBMTSSVC_Features","MaximumCapacity","CIM_SETPROPERTY",
            "svfeature -x modify -c {1} ");
        
        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_CandidateStorageHardwareID";
        cmdObj.filterName = keynameListStr;
        dictionary.setDevObjFilter("IBMTSSVC_CandidateStorageHardwareID",new Command[] {cmdObj},1);

        // FlashCopyStorageSynchronized filters on Name. ElementName and CopyRate are set through
        // svflash modifymap, with -l and -b respectively.
        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_FlashCopyStorageSynchronized";
        cmdObj.filterName = keynameListStr;
        dictionary.setDevObjFilter("IBMTSSVC_FlashCopyStorageSynchronized",new Command[] {cmdObj},2);
        
    	dictionary.setDeviceCommand("IBMTSSVC_FlashCopyStorageSynchronized","ElementName","CIM_SETPROPERTY",
    			"svflash -x modifymap -n {0} -l {1} ");
    	
       	dictionary.setDeviceCommand("IBMTSSVC_FlashCopyStorageSynchronized","CopyRate","CIM_SETPROPERTY",
			"svflash -x modifymap -n {0} -b {1} ");

    	
        // For the remote relationship, ElementName uses svremote modifyrel -l and
        // BackgroundCopyPriority uses -b.
        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_SyncCopyStorageSynchronized";
        cmdObj.filterName = keynameListStr;
        dictionary.setDevObjFilter("IBMTSSVC_SyncCopyStorageSynchronized",new Command[] {cmdObj},2);

    	dictionary.setDeviceCommand("IBMTSSVC_SyncCopyStorageSynchronized","ElementName","CIM_SETPROPERTY",
			"svremote -x modifyrel -n {0} -l {1} ");
    	
       	dictionary.setDeviceCommand("IBMTSSVC_SyncCopyStorageSynchronized","BackgroundCopyPriority","CIM_SETPROPERTY",
			"svremote -x modifyrel -n {0} -b {1} ");

        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_BackendController";
        cmdObj.filterName = devnameListStr;
        dictionary.setDevObjFilter("IBMTSSVC_BackendController",new Command[] {cmdObj},2);

    	dictionary.setDeviceCommand("IBMTSSVC_BackendController","Name","CIM_SETPROPERTY",
			"svcontroller -x modify -n {0} -l {1} ");
    	    	
     	

     	// Both synchronized-set classes filter on InstanceID. ElementName and Caption share one
     	// modifyconstgrp -l command per tool, svflash or svremote.
     	cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_FlashCopySynchronizedSet";
        cmdObj.filterName = keyinstIdStr;
        dictionary.setDevObjFilter("IBMTSSVC_FlashCopySynchronizedSet",new Command[] {cmdObj},2);
        
    	dictionary.setDeviceCommand("IBMTSSVC_FlashCopySynchronizedSet","ElementName","CIM_SETPROPERTY",
    			"svflash -x modifyconstgrp -n {0} -l {1} ");
    	
       	dictionary.setDeviceCommand("IBMTSSVC_FlashCopySynchronizedSet","Caption","CIM_SETPROPERTY",
			"svflash -x modifyconstgrp -n {0} -l {1} ");

        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_SyncCopySynchronizedSet";
        cmdObj.filterName = keyinstIdStr;
        dictionary.setDevObjFilter("IBMTSSVC_SyncCopySynchronizedSet",new Command[] {cmdObj},2);
        
    	dictionary.setDeviceCommand("IBMTSSVC_SyncCopySynchronizedSet","ElementName","CIM_SETPROPERTY",
			"svremote -x modifyconstgrp -n {0} -l {1} ");
    	
       	dictionary.setDeviceCommand("IBMTSSVC_SyncCopySynchronizedSet","Caption","CIM_SETPROPERTY",
			"svremote -x modifyconstgrp -n {0} -l {1} ");
        
        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_NodeVPD";
        cmdObj.filterName = keyinstIdStr;
        dictionary.setDevObjFilter("IBMTSSVC_NodeVPD",new Command[] {cmdObj},2);


        // ProtocolControllerForUnit and BasedOn are registered with a Command whose aClass is set
        // but which is given no filterName.
        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_ProtocolControllerForUnit";
        dictionary.setDevObjFilter("IBMTSSVC_ProtocolControllerForUnit",new Command[] {cmdObj},1);

        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_BasedOn";
        dictionary.setDevObjFilter("IBMTSSVC_BasedOn",new Command[] {cmdObj},1);
        
        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_Dumps";
        cmdObj.filterName = keyinstIdStr;
        dictionary.setDevObjFilter("IBMTSSVC_Dumps",new Command[] {cmdObj},2);


        // Controller filters on DeviceID, filled from "virtual iogrp-host id" together with Name.
        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_Controller";
        cmdObj.filterName = devnameListStr;
        dictionary.setDevObjFilter("IBMTSSVC_Controller",new Command[] {cmdObj},1);
        
        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_ServiceModeNode";
        cmdObj.filterName = keynameListStr;
        dictionary.setDevObjFilter("IBMTSSVC_ServiceModeNode",new Command[] {cmdObj},2);

        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_SMNode";
        cmdObj.filterName = keyinstIdStr;
        dictionary.setDevObjFilter("IBMTSSVC_SMNode",new Command[] {cmdObj},2);

        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_SMCluster";
        cmdObj.filterName = keyinstIdStr;
        dictionary.setDevObjFilter("IBMTSSVC_SMCluster",new Command[] {cmdObj},2);

        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_SMNodeVPD";
        cmdObj.filterName = keyinstIdStr;
        dictionary.setDevObjFilter("IBMTSSVC_SMNodeVPD",new Command[] {cmdObj},2);
        
       
        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_SMDumps";
        cmdObj.filterName = keyinstIdStr;
        dictionary.setDevObjFilter("IBMTSSVC_SMDumps",new Command[] {cmdObj},2);
        
        // The service classes and MessageLog are registered with no filterName, each with the
        // number 1.
        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_ServiceModeService";
        dictionary.setDevObjFilter("IBMTSSVC_ServiceModeService",new Command[] {cmdObj},1);
        
      	cmdObj = new Command();
      	cmdObj.aClass = "IBMTSSVC_StorageConfigurationService";
      	dictionary.setDevObjFilter("IBMTSSVC_StorageConfigurationService",new Command[] {cmdObj},1);
	
      	cmdObj = new Command();
      	cmdObj.aClass = "IBMTSSVC_StorageHardwareIDManagementService";
      	dictionary.setDevObjFilter("IBMTSSVC_StorageHardwareIDManagementService",new Command[] {cmdObj},1);
	
      	cmdObj = new Command();
      	cmdObj.aClass = "IBMTSSVC_LunMaskPrivilegeService";
      	dictionary.setDevObjFilter("IBMTSSVC_LunMaskPrivilegeService",new Command[] {cmdObj},1);
	
        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_ClusteringService";
        dictionary.setDevObjFilter("IBMTSSVC_ClusteringService",new Command[] {cmdObj},1);

        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_ControllerConfigurationService";
        dictionary.setDevObjFilter("IBMTSSVC_ControllerConfigurationService",new Command[] {cmdObj},1);
        
        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_MessageLog";
        dictionary.setDevObjFilter("IBMTSSVC_MessageLog",new Command[] {cmdObj},1);


        // The Job filter holds two Commands, Job1 and then Job, under the one key "IBMTSSVC_Job",
        // so both progress listings, vdisk and flash, sit behind a single class registration.
        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_Job1";
        cmdObj.filterName = keyinstIdStr;
        Command cmdObj1 = new Command();
        cmdObj1.aClass = "IBMTSSVC_Job";
        cmdObj1.filterName = keyinstIdStr;
        
        dictionary.setDevObjFilter("IBMTSSVC_Job",new Command[] {cmdObj,cmdObj1},1);

        
      //Key property that carries the server id for each class
        
        dictionary.setPropertyForServerId("IBMTSSVC_Node","Name");
        dictionary.setPropertyForServerId("IBMTSSVC_Host","InstanceID");
        dictionary.setPropertyForServerId("IBMTSSVC_StorageHardwareID","InstanceID");
        dictionary.setPropertyForServerId("IBMTSSVC_RedundancyGroup","Name");
        dictionary.setPropertyForServerId("IBMTSSVC_Cluster","Name");
        dictionary.setPropertyForServerId("IBMTSSVC_RemoteCluster","Name");
        dictionary.setPropertyForServerId("IBMTSSVC_StoragePool","InstanceID");
        // The volume-like classes, the candidate and remote volumes, the controller classes and
        // the five services register SystemName here. For several of them this differs from the
        // key their filter uses (DeviceID or none).
        dictionary.setPropertyForServerId("IBMTSSVC_StorageVolume","SystemName");
        dictionary.setPropertyForServerId("IBMTSSVC_BackendVolume","SystemName");
        dictionary.setPropertyForServerId("IBMTSSVC_Chassis","Tag");
        dictionary.setPropertyForServerId("IBMTSSVC_Privilege","InstanceID");
        dictionary.setPropertyForServerId("IBMTSSVC_FCPort","SystemName");
        dictionary.setPropertyForServerId("IBMTSSVC_Product","IdentifyingNumber");
        dictionary.setPropertyForServerId("IBMTSSVC_CandidateNode","Name");
        dictionary.setPropertyForServerId("IBMTSSVC_Controller","SystemName");
        dictionary.setPropertyForServerId("IBMTSSVC_TimeZone","TimeZoneID");
        dictionary.setPropertyForServerId("IBMTSSVC_CandidateCluster","Name");
        dictionary.setPropertyForServerId("IBMTSSVC_CandidateVolume","SystemName");
        dictionary.setPropertyForServerId("IBMTSSVC_RemoteVolume","SystemName");
        dictionary.setPropertyForServerId("IBMTSSVC_Features","InstanceID");
        dictionary.setPropertyForServerId("IBMTSSVC_CandidateStorageHardwareID","InstanceID");
        dictionary.setPropertyForServerId("IBMTSSVC_BackendController","SystemName");
        dictionary.setPropertyForServerId("IBMTSSVC_NodeVPD","InstanceID");
        dictionary.setPropertyForServerId("IBMTSSVC_FlashCopySynchronizedSet","InstanceID");
        dictionary.setPropertyForServerId("IBMTSSVC_SyncCopySynchronizedSet","InstanceID");
        dictionary.setPropertyForServerId("IBMTSSVC_Job","InstanceID");
        dictionary.setPropertyForServerId("IBMTSSVC_Dumps","InstanceID");

        // The service-mode classes follow the same split as their ordinary counterparts:
        // ServiceModeNode uses Name, and the rest use InstanceID.
        dictionary.setPropertyForServerId("IBMTSSVC_ServiceModeNode","Name");
        dictionary.setPropertyForServerId("IBMTSSVC_SMCluster","InstanceID");
        dictionary.setPropertyForServerId("IBMTSSVC_SMNodeVPD","InstanceID");
        dictionary.setPropertyForServerId("IBMTSSVC_SMDumps","InstanceID"); 
        dictionary.setPropertyForServerId("IBMTSSVC_SMNode","InstanceID");
        dictionary.setPropertyForServerId("IBMTSSVC_MessageLog","Name");
        
        dictionary.setPropertyForServerId("IBMTSSVC_StorageConfigurationService","SystemName");
        dictionary.setPropertyForServerId("IBMTSSVC_LunMaskPrivilegeService","SystemName");
        dictionary.setPropertyForServerId("IBMTSSVC_StorageHardwareIDManagementService","SystemName");
        dictionary.setPropertyForServerId("IBMTSSVC_ClusteringService","SystemName");
        dictionary.setPropertyForServerId("IBMTSSVC_ControllerConfigurationService","SystemName");
        
        /*
         * Register the instance support type of each class and collect the
         * class names advertised by the provider in enumInstancesValue.
         */
        
        Vector enumInstancesValue = new Vector<String>();
        // For each class the name is appended to enumInstancesValue and its support number is set,
        // so the vector ends up holding the classes listed in this section in the order they are
        // added.
        enumInstancesValue.add("IBMTSSVC_AllocatedFromStoragePool");
        dictionary.setInstanceSupport("IBMTSSVC_AllocatedFromStoragePool", 1);
        
        enumInstancesValue.add("IBMTSSVC_AuthorizedHost");
        dictionary.setInstanceSupport("IBMTSSVC_AuthorizedHost", 1);

        enumInstancesValue.add("IBMTSSVC_AuthorizedStorageHardwareID");
        dictionary.setInstanceSupport("IBMTSSVC_AuthorizedStorageHardwareID", 1);
        
        enumInstancesValue.add("IBMTSSVC_AuthorizedTarget");
        dictionary.setInstanceSupport("IBMTSSVC_AuthorizedTarget", 1);
        
        enumInstancesValue.add("IBMTSSVC_AvailableHardwareID");
        dictionary.setInstanceSupport("IBMTSSVC_AvailableHardwareID", 1);
       
        enumInstancesValue.add("IBMTSSVC_AvailableTimeZone");
        dictionary.setInstanceSupport("IBMTSSVC_AvailableTimeZone", 1);
         
        enumInstancesValue.add("IBMTSSVC_BackendSCSILUN");    
        dictionary.setInstanceSupport("IBMTSSVC_BackendSCSILUN", 1);
        
        enumInstancesValue.add("IBMTSSVC_BasedOn");    
        dictionary.setInstanceSupport("IBMTSSVC_BasedOn", 1);
        
        enumInstancesValue.add("IBMTSSVC_ClusteringCandidate");    
        dictionary.setInstanceSupport("IBMTSSVC_ClusteringCandidate", 1);
        
        enumInstancesValue.add("IBMTSSVC_ClusteringServiceForSystem");    
        dictionary.setInstanceSupport("IBMTSSVC_ClusteringServiceForSystem", 1);
          
        enumInstancesValue.add("IBMTSSVC_ControllerConfigurationServiceForSystem");    
        dictionary.setInstanceSupport("IBMTSSVC_ControllerConfigurationServiceForSystem", 1);
          
        enumInstancesValue.add("IBMTSSVC_ClusterScopePrivilege");    
        dictionary.setInstanceSupport("IBMTSSVC_ClusterScopePrivilege", 1);
        
        enumInstancesValue.add("IBMTSSVC_ClusterScopeCandidateCluster");    
        dictionary.setInstanceSupport("IBMTSSVC_ClusterScopeCandidateCluster", 1);

        enumInstancesValue.add("IBMTSSVC_ClusterScopeCandidateVolume");    
        dictionary.setInstanceSupport("IBMTSSVC_ClusterScopeCandidateVolume", 1);
        
        enumInstancesValue.add("IBMTSSVC_ClusterScopeChassis");    
        dictionary.setInstanceSupport("IBMTSSVC_ClusterScopeChassis", 1);

        enumInstancesValue.add("IBMTSSVC_ClusterScopeController");    
        dictionary.setInstanceSupport("IBMTSSVC_ClusterScopeController", 1);
        
        enumInstancesValue.add("IBMTSSVC_ClusterScopeFCPort");    
        dictionary.setInstanceSupport("IBMTSSVC_ClusterScopeFCPort", 1);

        enumInstancesValue.add("IBMTSSVC_ClusterScopeFCSet");    
        dictionary.setInstanceSupport("IBMTSSVC_ClusterScopeFCSet", 1);
        
        enumInstancesValue.add("IBMTSSVC_ClusterScopeHost");    
        dictionary.setInstanceSupport("IBMTSSVC_ClusterScopeHost", 1);

        enumInstancesValue.add("IBMTSSVC_ClusterScopeNodeVPD");    
        dictionary.setInstanceSupport("IBMTSSVC_ClusterScopeNodeVPD", 1);
        
        enumInstancesValue.add("IBMTSSVC_ClusterScopeProduct");    
        dictionary.setInstanceSupport("IBMTSSVC_ClusterScopeProduct", 1);

        enumInstancesValue.add("IBMTSSVC_ClusterScopeRedgroup");    
        dictionary.setInstanceSupport("IBMTSSVC_ClusterScopeRedgroup", 1);
        
        enumInstancesValue.add("IBMTSSVC_ClusterScopeRemoteCluster");    
        dictionary.setInstanceSupport("IBMTSSVC_ClusterScopeRemoteCluster", 1);

        enumInstancesValue.add("IBMTSSVC_ClusterScopeSCSet");    
        dictionary.setInstanceSupport("IBMTSSVC_ClusterScopeSCSet", 1);
        
        enumInstancesValue.add("IBMTSSVC_ClusterScopeVolume");    
        dictionary.setInstanceSupport("IBMTSSVC_ClusterScopeVolume", 1);
        
        enumInstancesValue.add("IBMTSSVC_ComputerSystemPackage");    
        dictionary.setInstanceSupport("IBMTSSVC_ComputerSystemPackage", 1);
               
        enumInstancesValue.add("IBMTSSVC_ConnectedBackendController");    
        dictionary.setInstanceSupport("IBMTSSVC_ConnectedBackendController", 1);
        
        enumInstancesValue.add("IBMTSSVC_CopyCandidate");    
        dictionary.setInstanceSupport("IBMTSSVC_CopyCandidate", 1);

        enumInstancesValue.add("IBMTSSVC_CurrentTimeZone");    
        dictionary.setInstanceSupport("IBMTSSVC_CurrentTimeZone", 1);

        enumInstancesValue.add("IBMTSSVC_NodeDumps");    
        dictionary.setInstanceSupport("IBMTSSVC_NodeDumps", 1);

        enumInstancesValue.add("IBMTSSVC_ClusterDumps");    
        dictionary.setInstanceSupport("IBMTSSVC_ClusterDumps", 1);
        
        enumInstancesValue.add("IBMTSSVC_FlashCopyStorageSynchronized");    
        dictionary.setInstanceSupport("IBMTSSVC_FlashCopyStorageSynchronized", 1);

        enumInstancesValue.add("IBMTSSVC_FlashCopySynchronizedMember"); 
        dictionary.setInstanceSupport("IBMTSSVC_FlashCopySynchronizedMember", 1);
      
        enumInstancesValue.add("IBMTSSVC_HardwareIDOnSystem");    
        dictionary.setInstanceSupport("IBMTSSVC_HardwareIDOnSystem", 1);

        enumInstancesValue.add("IBMTSSVC_HostedHardwareID");   
        dictionary.setInstanceSupport("IBMTSSVC_HostedHardwareID", 1);

        enumInstancesValue.add("IBMTSSVC_HostedPrivilege");    
        dictionary.setInstanceSupport("IBMTSSVC_HostedPrivilege", 1);

        enumInstancesValue.add("IBMTSSVC_HostedJob");    
        dictionary.setInstanceSupport("IBMTSSVC_HostedJob", 1);
      
        enumInstancesValue.add("IBMTSSVC_HostedStoragePool");    
        dictionary.setInstanceSupport("IBMTSSVC_HostedStoragePool", 1);
      
        enumInstancesValue.add("IBMTSSVC_LunMaskPrivilegeServiceForSystem"); 
        dictionary.setInstanceSupport("IBMTSSVC_LunMaskPrivilegeServiceForSystem", 1);
  
        enumInstancesValue.add("IBMTSSVC_ManagesController"); 
        dictionary.setInstanceSupport("IBMTSSVC_ManagesController", 1);
        
        enumInstancesValue.add("IBMTSSVC_ManagesHost"); 
        dictionary.setInstanceSupport("IBMTSSVC_ManagesHost", 1);
   
        enumInstancesValue.add("IBMTSSVC_ManagesHardwareID"); 
        dictionary.setInstanceSupport("IBMTSSVC_ManagesHardwareID", 1);

        enumInstancesValue.add("IBMTSSVC_ManagesPrivilege"); 
        dictionary.setInstanceSupport("IBMTSSVC_ManagesPrivilege", 1);
        
        enumInstancesValue.add("IBMTSSVC_ParticipatingCS"); 
        dictionary.setInstanceSupport("IBMTSSVC_ParticipatingCS", 1);

        enumInstancesValue.add("IBMTSSVC_ProductPhysicalComponent"); 
        dictionary.setInstanceSupport("IBMTSSVC_ProductPhysicalComponent", 1);

        enumInstancesValue.add("IBMTSSVC_ProtocolControllerForPort"); 
        dictionary.setInstanceSupport("IBMTSSVC_ProtocolControllerForPort", 1);

        enumInstancesValue.add("IBMTSSVC_ProtocolControllerForUnit"); 
        dictionary.setInstanceSupport("IBMTSSVC_ProtocolControllerForUnit", 1);
        
        enumInstancesValue.add("IBMTSSVC_RedundancyComponent"); 
        dictionary.setInstanceSupport("IBMTSSVC_RedundancyComponent", 1);
        
        enumInstancesValue.add("IBMTSSVC_RemoteSystemVolume"); 
        dictionary.setInstanceSupport("IBMTSSVC_RemoteSystemVolume", 1);

        enumInstancesValue.add("IBMTSSVC_ServiceModeServiceForSystem"); 
        dictionary.setInstanceSupport("IBMTSSVC_ServiceModeServiceForSystem", 1);
           
        enumInstancesValue.add("IBMTSSVC_SMComponentCS"); 
        dictionary.setInstanceSupport("IBMTSSVC_SMComponentCS", 1);
        
        enumInstancesValue.add("IBMTSSVC_SMParticipatingCS"); 
        dictionary.setInstanceSupport("IBMTSSVC_SMParticipatingCS", 1);
        
        enumInstancesValue.add("IBMTSSVC_SMSystemDumps"); 
        dictionary.setInstanceSupport("IBMTSSVC_SMSystemDumps", 1);
        
        enumInstancesValue.add("IBMTSSVC_SMSystemVPD"); 
        dictionary.setInstanceSupport("IBMTSSVC_SMSystemVPD", 1);

        enumInstancesValue.add("IBMTSSVC_StorageConfigurationServiceForSystem"); 
        dictionary.setInstanceSupport("IBMTSSVC_StorageConfigurationServiceForSystem", 1);
        
        enumInstancesValue.add("IBMTSSVC_StorageHardwareIDManagementServiceForSystem"); 
        dictionary.setInstanceSupport("IBMTSSVC_StorageHardwareIDManagementServiceForSystem", 1);
        
        enumInstancesValue.add("IBMTSSVC_StoragePoolComponent"); 
        dictionary.setInstanceSupport("IBMTSSVC_StoragePoolComponent", 1);
       
        // IBMTSSVC_SyncCopyStorageSynchronized is the only class in this section given 2; every
        // other setInstanceSupport call here passes 1.
        enumInstancesValue.add("IBMTSSVC_SyncCopyStorageSynchronized"); 
        dictionary.setInstanceSupport("IBMTSSVC_SyncCopyStorageSynchronized", 2);
        
        enumInstancesValue.add("IBMTSSVC_SyncCopySynchronizedMember"); 
        dictionary.setInstanceSupport("IBMTSSVC_SyncCopySynchronizedMember", 1);
              
        enumInstancesValue.add("IBMTSSVC_SystemController"); 
        dictionary.setInstanceSupport("IBMTSSVC_SystemController", 1);

        enumInstancesValue.add("IBMTSSVC_SystemBackendVolume"); 
        dictionary.setInstanceSupport("IBMTSSVC_SystemBackendVolume", 1);
        
        enumInstancesValue.add("IBMTSSVC_SystemFCPort"); 
        dictionary.setInstanceSupport("IBMTSSVC_SystemFCPort", 1);
       
        enumInstancesValue.add("IBMTSSVC_SystemFeatures"); 
        dictionary.setInstanceSupport("IBMTSSVC_SystemFeatures", 1);

        enumInstancesValue.add("IBMTSSVC_SystemVolume"); 
        dictionary.setInstanceSupport("IBMTSSVC_SystemVolume", 1);
        
        enumInstancesValue.add("IBMTSSVC_SystemVPD"); 
        dictionary.setInstanceSupport("IBMTSSVC_SystemVPD", 1);
        
        enumInstancesValue.add("IBMTSSVC_UseOfMessageLog"); 
        dictionary.setInstanceSupport("IBMTSSVC_UseOfMessageLog", 1);

        // StorageSetting, StorageCapabilities, InitiatorSettingData and RegisteredProfile get a
        // support number but are not added to enumInstancesValue. VolumeSettingData,
        // PoolCapabilities and InitiatorElementSettingData are added, each right after its flag.
        dictionary.setInstanceSupport("IBMTSSVC_StorageSetting", 1);
        
        dictionary.setInstanceSupport("IBMTSSVC_VolumeSettingData", 1);

        enumInstancesValue.add("IBMTSSVC_VolumeSettingData");
        
        dictionary.setInstanceSupport("IBMTSSVC_StorageCapabilities", 1);
        
        dictionary.setInstanceSupport("IBMTSSVC_PoolCapabilities", 1);

        enumInstancesValue.add("IBMTSSVC_PoolCapabilities");
 
        dictionary.setInstanceSupport("IBMTSSVC_InitiatorSettingData", 1);

        dictionary.setInstanceSupport("IBMTSSVC_InitiatorElementSettingData", 1);

        enumInstancesValue.add("IBMTSSVC_InitiatorElementSettingData");
         
        dictionary.setInstanceSupport("IBMTSSVC_RegisteredProfile", 1);
        
        // setAllCIMClasses receives the vector only after the last add, so the list it is given is
        // complete at the time of the call.
        dictionary.setAllCIMClasses(enumInstancesValue); 

       	
    	// Association filters are keyed "ClassA-ClassB" and registered through the two-argument
    	// setDevObjFilter, with no trailing number; the Command builds ClassA. When a
    	// setDeviceParam follows, its class argument is ClassB and its property is the ClassB
    	// value meant for the {0} of the filter text. For StoragePool-BackendVolume, a
    	// BackendVolume's PoolID goes into -f "id={0}" on the mdisk_grp listing.
    	cmdObj = new Command();
    	cmdObj.aClass = "IBMTSSVC_Cluster";
    	// A pair with no filterName and no setDeviceParam, as here with Cluster first, consists of
    	// the Command alone.
    	dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_BackendController",new Command[] {cmdObj});
      	
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_BackendVolume";
       	cmdObj.filterName = keynameListStr;
       	dictionary.setDevObjFilter("IBMTSSVC_BackendVolume-IBMTSSVC_BackendController",new Command[] {cmdObj});
    	
	    // To find backend volumes for a BackendController, the mdisk listing is filtered by
	    // cntrlname, taken from the controller's Name, which comes from its "controller name"
	    // column.
	    dictionary.setDeviceParam("mdisk",
	     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
	     		"IBMTSSVC_BackendController","Name",new String[] {"-f \"cntrlname={0}\""});

	    cmdObj = new Command();
	    cmdObj.aClass = "IBMTSSVC_StoragePool";
	    cmdObj.filterName = keypoolIdStr;
	   	dictionary.setDevObjFilter("IBMTSSVC_StoragePool-IBMTSSVC_BackendVolume",new Command[] {cmdObj});
		
	    dictionary.setDeviceParam("mdisk_grp",
	     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
	     		"IBMTSSVC_BackendVolume","PoolID",new String[] {"-f \"id={0}\""});
	    
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_BackendController";
       	cmdObj.filterName = keyotherinfoStr;
       	dictionary.setDevObjFilter("IBMTSSVC_BackendController-IBMTSSVC_BackendVolume",new Command[] {cmdObj});
    	
	    // The extra "3" after the filter text is the same digit that BackendVolume's "controller
	    // id" heading uses in OtherIdentifyingInfo. The controller list is therefore filtered by
	    // the controller id stored in that slot.
	    dictionary.setDeviceParam("controller",
	     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
	     		"IBMTSSVC_BackendVolume","OtherIdentifyingInfo",new String[] {"-f \"id={0}\" ","3"});
	    
	   	cmdObj = new Command();
	   	cmdObj.aClass = "IBMTSSVC_Cluster";
	   	dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_BackendVolume",new Command[] {cmdObj});
	    
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_StorageVolume";
       	cmdObj.filterName = devnameListStr;
       	dictionary.setDevObjFilter("IBMTSSVC_StorageVolume-IBMTSSVC_BackendVolume",new Command[] {cmdObj});
				
		// This argument starts with "+" instead of a -f or -n flag. The same
		// "+listVolumeExtentAssoc -n {0}" text is used for the reverse mdisk lookup from a
		// StorageVolume, so both directions of the volume/backend-volume association go through
		// it.
		dictionary.setDeviceParam("vdisk",
	     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
	     		"IBMTSSVC_BackendVolume","DeviceID",new String[] {"+listVolumeExtentAssoc -n {0}"});
       	

	   	cmdObj = new Command();
	   	cmdObj.aClass = "IBMTSSVC_Cluster";
	   	dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_CandidateCluster",new Command[] {cmdObj});

	    // A local association has no lookup command. Instead setCopyProperty pairs a property of
	    // the first class, the third argument (here InstanceID), with the second class's
	    // properties named in each CopyProperty (here Name, flagged "L").
	    dictionary.addLocalAssociation("IBMTSSVC_CandidateStorageHardwareID", "IBMTSSVC_StorageHardwareIDManagementService");
        // getInst and PropList are reassigned to a fresh Vector before each setCopyProperty, so
        // rules already handed over are never appended to by later ones.
        Vector getInst = new Vector();
        getInst.add(new CopyProperty("Name","L"));
        dictionary.setCopyProperty("IBMTSSVC_CandidateStorageHardwareID", "IBMTSSVC_StorageHardwareIDManagementService", "InstanceID",getInst);
	   
    	
    	cmdObj = new Command();
    	cmdObj.aClass = "IBMTSSVC_Cluster";
    	dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_CandidateNode",new Command[] {cmdObj});

    	cmdObj = new Command();
    	cmdObj.aClass = "IBMTSSVC_RemoteCluster";
    	cmdObj.filterName = keyauxclusStr;
    	dictionary.setDevObjFilter("IBMTSSVC_RemoteCluster-IBMTSSVC_CandidateVolume",new Command[] {cmdObj});

		dictionary.setDeviceParam("cluster",
	     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
	     		"IBMTSSVC_CandidateVolume","AuxClusterID",new String[] {" -f id={0}"});
	    
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_Cluster";
       	dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_CandidateVolume",new Command[] {cmdObj});

		dictionary.addLocalAssociation("IBMTSSVC_CandidateVolume", "IBMTSSVC_StorageVolume");
		Vector PropList = new Vector();
        PropList.add(new CopyProperty("DeviceID"));
		// CandidateVolume's SourceVolumeID is paired with StorageVolume's DeviceID, with no flag
		// passed, unlike the "L" and "R" forms elsewhere.
		dictionary.setCopyProperty("IBMTSSVC_CandidateVolume","IBMTSSVC_StorageVolume","SourceVolumeID",PropList);

		
    	cmdObj = new Command();
    	cmdObj.aClass = "IBMTSSVC_Cluster";
    	dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_Chassis",new Command[] {cmdObj});
  
		// Node-Chassis filters on Tag, because a Chassis Tag comes from the node "id". The node
		// lookup that follows filters the listing by that id.
		cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_Node";
        cmdObj.filterName = keyTagStr;
		dictionary.setDevObjFilter("IBMTSSVC_Node-IBMTSSVC_Chassis",new Command[] {cmdObj});

		dictionary.setDeviceParam("node",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_Chassis","Tag",new String[] {" -f id={0}"});
     	

        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_Product";
        cmdObj.filterName = keyTagStr;
        dictionary.setDevObjFilter("IBMTSSVC_Product-IBMTSSVC_Chassis",new Command[] {cmdObj});

     	dictionary.setDeviceParam("node",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_Chassis","Tag",new String[] {"-f id={0}"});
	
     	// The Cluster's Name is paired with each service's Name in its local association, and both
     	// come from the same "cluster IP address" and "id" style columns of the cluster listing.
     	dictionary.addLocalAssociation("IBMTSSVC_Cluster","IBMTSSVC_StorageHardwareIDManagementService");
        getInst = new Vector();
        getInst.add(new CopyProperty("Name","L"));
        dictionary.setCopyProperty("IBMTSSVC_Cluster","IBMTSSVC_StorageHardwareIDManagementService","Name",getInst);
        
        cmdObj = new Command();
		cmdObj.aClass = "IBMTSSVC_StorageHardwareID";
		dictionary.setDevObjFilter("IBMTSSVC_StorageHardwareID-IBMTSSVC_Cluster",new Command[] {cmdObj});

     	// Cluster-IBMTS_Account is the only local association here with a class outside the
     	// IBMTSSVC_ prefix, and, like Cluster-MessageLog, it is given no copy rule.
     	dictionary.addLocalAssociation("IBMTSSVC_Cluster","IBMTS_Account");
		
     	dictionary.addLocalAssociation("IBMTSSVC_Cluster","IBMTSSVC_LunMaskPrivilegeService");
        getInst = new Vector();
        getInst.add(new CopyProperty("Name","L"));
        dictionary.setCopyProperty("IBMTSSVC_Cluster","IBMTSSVC_LunMaskPrivilegeService","Name",getInst);
       	
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_Privilege";
       	dictionary.setDevObjFilter("IBMTSSVC_Privilege-IBMTSSVC_Cluster",new Command[] {cmdObj});

    	// From here a run of "ClassX-IBMTSSVC_Cluster" pairs carry neither a filterName nor a
    	// lookup command.
    	cmdObj = new Command();
    	cmdObj.aClass = "IBMTSSVC_CandidateCluster";
    	dictionary.setDevObjFilter("IBMTSSVC_CandidateCluster-IBMTSSVC_Cluster",new Command[] {cmdObj});
       
		cmdObj = new Command();
		cmdObj.aClass = "IBMTSSVC_CandidateVolume";
		dictionary.setDevObjFilter("IBMTSSVC_CandidateVolume-IBMTSSVC_Cluster",new Command[] {cmdObj});

		cmdObj = new Command();
		cmdObj.aClass = "IBMTSSVC_Chassis";
		dictionary.setDevObjFilter("IBMTSSVC_Chassis-IBMTSSVC_Cluster",new Command[] {cmdObj});
		
		cmdObj = new Command();
		cmdObj.aClass = "IBMTSSVC_Controller";
		dictionary.setDevObjFilter("IBMTSSVC_Controller-IBMTSSVC_Cluster",new Command[] {cmdObj});

		cmdObj = new Command();
		cmdObj.aClass = "IBMTSSVC_Dumps";
		dictionary.setDevObjFilter("IBMTSSVC_Dumps-IBMTSSVC_Cluster",new Command[] {cmdObj});

		cmdObj = new Command();
		cmdObj.aClass = "IBMTSSVC_FCPort";
		dictionary.setDevObjFilter("IBMTSSVC_FCPort-IBMTSSVC_Cluster",new Command[] {cmdObj});

		cmdObj = new Command();
		cmdObj.aClass = "IBMTSSVC_FlashCopySynchronizedSet";
		dictionary.setDevObjFilter("IBMTSSVC_FlashCopySynchronizedSet-IBMTSSVC_Cluster",new Command[] {cmdObj});

		cmdObj = new Command();
		cmdObj.aClass = "IBMTSSVC_Host";
		dictionary.setDevObjFilter("IBMTSSVC_Host-IBMTSSVC_Cluster",new Command[] {cmdObj});

		cmdObj = new Command();
		cmdObj.aClass = "IBMTSSVC_NodeVPD";
		dictionary.setDevObjFilter("IBMTSSVC_NodeVPD-IBMTSSVC_Cluster",new Command[] {cmdObj});

		cmdObj = new Command();
		cmdObj.aClass = "IBMTSSVC_Product";
		dictionary.setDevObjFilter("IBMTSSVC_Product-IBMTSSVC_Cluster",new Command[] {cmdObj});

		cmdObj = new Command();
		cmdObj.aClass = "IBMTSSVC_RedundancyGroup";
		dictionary.setDevObjFilter("IBMTSSVC_RedundancyGroup-IBMTSSVC_Cluster",new Command[] {cmdObj});

		cmdObj = new Command();
		cmdObj.aClass = "IBMTSSVC_RemoteCluster";
		dictionary.setDevObjFilter("IBMTSSVC_RemoteCluster-IBMTSSVC_Cluster",new Command[] {cmdObj});

		cmdObj = new Command();
		cmdObj.aClass = "IBMTSSVC_SyncCopySynchronizedSet";
		dictionary.setDevObjFilter("IBMTSSVC_SyncCopySynchronizedSet-IBMTSSVC_Cluster",new Command[] {cmdObj});

		cmdObj = new Command();
		cmdObj.aClass = "IBMTSSVC_StorageVolume";
		dictionary.setDevObjFilter("IBMTSSVC_StorageVolume-IBMTSSVC_Cluster",new Command[] {cmdObj});

		cmdObj = new Command();
		cmdObj.aClass = "IBMTSSVC_CandidateNode";
		dictionary.setDevObjFilter("IBMTSSVC_CandidateNode-IBMTSSVC_Cluster",new Command[] {cmdObj});

		dictionary.addLocalAssociation("IBMTSSVC_Cluster","IBMTSSVC_ClusteringService");
        getInst = new Vector();
        getInst.add(new CopyProperty("Name","L"));
        dictionary.setCopyProperty("IBMTSSVC_Cluster","IBMTSSVC_ClusteringService","Name",getInst);
		
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_BackendController";
       	dictionary.setDevObjFilter("IBMTSSVC_BackendController-IBMTSSVC_Cluster",new Command[] {cmdObj});


     	// TimeZone-Cluster filters on the TimeZone property. Its lookup argument is a single space
     	// with no {0}, so the Cluster's TimeZone is not written into the "svinfo -x listtimezones
     	// -l -t" command text.
     	cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_TimeZone";
        cmdObj.filterName = keyTimeZoneStr;
        dictionary.setDevObjFilter("IBMTSSVC_TimeZone-IBMTSSVC_Cluster",new Command[] {cmdObj});
     	
     	dictionary.setDeviceParam("listtimezones -l -t",
         		pathToCli+"svinfo -x {0}",
         		"IBMTSSVC_Cluster","TimeZone",new String[] {" "});

     	dictionary.addLocalAssociation("IBMTSSVC_Cluster","IBMTSSVC_ControllerConfigurationService");
        getInst = new Vector();
        getInst.add(new CopyProperty("Name","L"));
        dictionary.setCopyProperty("IBMTSSVC_Cluster","IBMTSSVC_ControllerConfigurationService","Name",getInst);
     	
    	// Like the class-level Job filter, the Job-Cluster filter carries two Commands, Job1 then
    	// Job, built as separate objects so that both remain distinct.
    	cmdObj = new Command();
    	Command cmdObj2 = new Command();        
    	cmdObj.aClass = "IBMTSSVC_Job1";
        cmdObj2.aClass = "IBMTSSVC_Job";
    	dictionary.setDevObjFilter("IBMTSSVC_Job-IBMTSSVC_Cluster",new Command[] {cmdObj,cmdObj2});

       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_StoragePool";
       	dictionary.setDevObjFilter("IBMTSSVC_StoragePool-IBMTSSVC_Cluster",new Command[] {cmdObj});
        
        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_Node";
		dictionary.setDevObjFilter("IBMTSSVC_Node-IBMTSSVC_Cluster",new Command[] {cmdObj});

        dictionary.addLocalAssociation("IBMTSSVC_Cluster","IBMTSSVC_StorageConfigurationService");
        getInst = new Vector();
        getInst.add(new CopyProperty("Name","L"));
        dictionary.setCopyProperty("IBMTSSVC_Cluster","IBMTSSVC_StorageConfigurationService","Name",getInst);        

       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_BackendVolume";
       	dictionary.setDevObjFilter("IBMTSSVC_BackendVolume-IBMTSSVC_Cluster",new Command[] {cmdObj});
    	
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_Features";
       	dictionary.setDevObjFilter("IBMTSSVC_Features-IBMTSSVC_Cluster",new Command[] {cmdObj});

        dictionary.addLocalAssociation("IBMTSSVC_Cluster","IBMTSSVC_MessageLog");

		
    	cmdObj = new Command();
    	cmdObj.aClass = "IBMTSSVC_TimeZone";
    	dictionary.setDevObjFilter("IBMTSSVC_TimeZone-IBMTSSVC_ClusteringService",new Command[] {cmdObj});

    	cmdObj = new Command();
    	cmdObj.aClass = "IBMTSSVC_Cluster";
    	dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_ClusteringService",new Command[] {cmdObj});

		
		// Controller's DeviceID is paired with Privilege's InstanceID. Both are filled from the
		// io_grp listing's "virtual iogrp-host id".
		dictionary.addLocalAssociation("IBMTSSVC_Controller","IBMTSSVC_Privilege");
        getInst = new Vector();
        getInst.add(new CopyProperty("InstanceID"));
        dictionary.setCopyProperty("IBMTSSVC_Controller","IBMTSSVC_Privilege","DeviceID",getInst);
		
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_Cluster";
       	dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_Controller",new Command[] {cmdObj});

	   	cmdObj = new Command();
  	  	cmdObj.aClass = "IBMTSSVC_ControllerConfigurationService";
  	   	dictionary.setDevObjFilter("IBMTSSVC_ControllerConfigurationService-IBMTSSVC_Controller",new Command[] {cmdObj});

    	cmdObj = new Command();
    	cmdObj.aClass = "IBMTSSVC_FCPort";
        cmdObj.filterName = devnameListStr;
    	dictionary.setDevObjFilter("IBMTSSVC_FCPort-IBMTSSVC_Controller",new Command[] {cmdObj});		

        // The node listing is filtered by iogrpid taken from the Controller's DeviceID, with the
        // extra flag "L" after the filter text.
        dictionary.setDeviceParam("node",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_Controller","DeviceID",new String[] {"-f \"iogrpid={0}\"","L"});	
		
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_StorageVolume";
       	cmdObj.filterName = devnameListStr;
       	dictionary.setDevObjFilter("IBMTSSVC_StorageVolume-IBMTSSVC_Controller",new Command[] {cmdObj});

        // Volumes for a Controller are found with a "-f iogrpid=" filter wrapped in
        // "+listControllerToVolume" tokens around {0}.
        dictionary.setDeviceParam("vdisk",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_Controller","DeviceID",new String[] {"-f iogrpid=+listControllerToVolumeValue{0}+listControllerToVolumeEnd"});	
        

        dictionary.addLocalAssociation("IBMTSSVC_Controller","IBMTSSVC_RedundancyGroup");
        getInst = new Vector();
        // This CopyProperty adds a third argument, "-", as its separator. The
        // Privilege-to-RedundancyGroup and Privilege-to-Controller rules below use the same dash.
        getInst.add(new CopyProperty("Name","L","-"));
        dictionary.setCopyProperty("IBMTSSVC_Controller","IBMTSSVC_RedundancyGroup","DeviceID",getInst);
       	
	   	cmdObj = new Command();
  	  	cmdObj.aClass = "IBMTSSVC_Controller";
  	   	dictionary.setDevObjFilter("IBMTSSVC_Controller-IBMTSSVC_ControllerConfigurationService",new Command[] {cmdObj});
  	   	
	   	cmdObj = new Command();
  	  	cmdObj.aClass = "IBMTSSVC_Cluster";
  	   	dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_ControllerConfigurationService",new Command[] {cmdObj});

  	   	cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_Node";
        cmdObj.filterName = keyinstIdStr;
		dictionary.setDevObjFilter("IBMTSSVC_Node-IBMTSSVC_Dumps",new Command[] {cmdObj});
		
		// The node listing is filtered by id, taken from the Dumps InstanceID.
		dictionary.setDeviceParam("node",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_Dumps","InstanceID",new String[] {"-f \"id={0}\" "});
		
        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_Cluster";
        cmdObj.filterName = keyinstIdStr;
        dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_Dumps",new Command[] {cmdObj});

        // For the cluster side of Dumps the argument starts with the ":" separator set at the top,
        // not with a CLI flag.
        dictionary.setDeviceParam("cluster",
         		pathToCli+"svinfo -x list -o {0} -l -t -b ",
         		"IBMTSSVC_Dumps","InstanceID",new String[] {":{0}"});

    	cmdObj = new Command();
    	cmdObj.aClass = "IBMTSSVC_Cluster";
    	dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_FCPort",new Command[] {cmdObj});

       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_Controller";
       	cmdObj.filterName = keyotherinfoStr;
       	dictionary.setDevObjFilter("IBMTSSVC_Controller-IBMTSSVC_FCPort",new Command[] {cmdObj});

       	// The "0" matches FCPort's IO group id slot in OtherIdentifyingInfo, so the io_grp listing
       	// is filtered by the port's IO group.
       	dictionary.setDeviceParam("io_grp",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_FCPort","OtherIdentifyingInfo",new String[] {"-f \"id={0}\" ","0"});	
       	
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_Node";
       	cmdObj.filterName = keysysnameStr;
       	dictionary.setDevObjFilter("IBMTSSVC_Node-IBMTSSVC_FCPort",new Command[] {cmdObj});
       	
       	// A port's node is found with -n, taken from its SystemName, the node id that the FCPort
       	// "id" column fills.
       	dictionary.setDeviceParam("node",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_FCPort","SystemName",new String[] {" -n {0}"});
 
    	cmdObj = new Command();
    	cmdObj.aClass = "IBMTSSVC_Cluster";
    	dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_FlashCopySynchronizedSet",new Command[] {cmdObj});
       	
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_FlashCopyStorageSynchronized";
       	cmdObj.filterName = keyinstIdStr;
       	dictionary.setDevObjFilter("IBMTSSVC_FlashCopyStorageSynchronized-IBMTSSVC_FlashCopySynchronizedSet",new Command[] {cmdObj});
       	
	     // Flash mappings of a set are found by constgrpid, taken from the set's InstanceID. The
	     // fc_const_grp lookup below goes the other way, by SynchronizedSetID.
	     dictionary.setDeviceParam("flash",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_FlashCopySynchronizedSet","InstanceID",new String[] {"-f \"constgrpid={0}\""});	
	     
	     cmdObj = new Command();
	     cmdObj.aClass = "IBMTSSVC_FlashCopySynchronizedSet";
	     cmdObj.filterName = keysyncsetStr;
	     dictionary.setDevObjFilter("IBMTSSVC_FlashCopySynchronizedSet-IBMTSSVC_FlashCopyStorageSynchronized",new Command[] {cmdObj});
	     	
	     dictionary.setDeviceParam("fc_const_grp",
	     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
	     		"IBMTSSVC_FlashCopyStorageSynchronized","SynchronizedSetID",new String[] {"-f \"id={0}\""});	

		
    	cmdObj = new Command();
    	cmdObj.aClass = "IBMTSSVC_Cluster";
    	dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_Features",new Command[] {cmdObj});


    	cmdObj = new Command();
    	cmdObj.aClass = "IBMTSSVC_Cluster";
    	dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_Job",new Command[] {cmdObj});
      	
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_StorageHardwareID";
       	cmdObj.filterName = keyinstIdStr;
       	dictionary.setDevObjFilter("IBMTSSVC_StorageHardwareID-IBMTSSVC_Host",new Command[] {cmdObj});
  	      	
       	// A Host's hardware ids come from the host listing with -n, taken from the Host
       	// InstanceID.
       	dictionary.setDeviceParam("host",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_Host","InstanceID",new String[] {"-n {0}"});	

   	
       	
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_Cluster";
       	dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_Host",new Command[] {cmdObj});
  	    	
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_Privilege";
       	cmdObj.filterName = keyinstIdStr;
       	dictionary.setDevObjFilter("IBMTSSVC_Privilege-IBMTSSVC_Host",new Command[] {cmdObj});		
		
       	// The io_grp lookup from a Host wraps {0} in the "+listControllerFromHost" tokens instead
       	// of a -f filter.
       	dictionary.setDeviceParam("io_grp",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_Host","InstanceID",new String[] {"+listControllerFromHostValue{0}+listControllerFromHostEnd"});	
	
       	// The Host's InstanceID is paired with the service's Name, flagged "L", the same rule that
       	// StorageHardwareID gets further down.
       	dictionary.addLocalAssociation("IBMTSSVC_Host","IBMTSSVC_StorageHardwareIDManagementService");
        getInst = new Vector();
        getInst.add(new CopyProperty("Name","L"));
        dictionary.setCopyProperty("IBMTSSVC_Host","IBMTSSVC_StorageHardwareIDManagementService","InstanceID",getInst);
        
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_Cluster";
       	dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_LunMaskPrivilegeService",new Command[] {cmdObj});
  	    	
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_Privilege";
       	dictionary.setDevObjFilter("IBMTSSVC_Privilege-IBMTSSVC_LunMaskPrivilegeService",new Command[] {cmdObj});

       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_Cluster";
       	dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_MessageLog",new Command[] {cmdObj});
  	    	
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_RedundancyGroup";
       	cmdObj.filterName = keyotherinfoStr;
       	dictionary.setDevObjFilter("IBMTSSVC_RedundancyGroup-IBMTSSVC_Node",new Command[] {cmdObj});

		// The "1" matches Node's IO group id slot in OtherIdentifyingInfo, so the node's IO group
		// is looked up by that id.
		dictionary.setDeviceParam("io_grp",pathToCli+"svinfo -x list -o {0} -l -t -b ","IBMTSSVC_Node","OtherIdentifyingInfo",new String[] {"-f \"id={0}\"","1"});
	
       	
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_Chassis";
       	cmdObj.filterName = keynameListStr;
       	dictionary.setDevObjFilter("IBMTSSVC_Chassis-IBMTSSVC_Node",new Command[] {cmdObj});

		// Chassis-Node and Dumps-Node both look a node up with -f id={0}, taken from the Node's
		// Name.
		dictionary.setDeviceParam("node",pathToCli+"svinfo -x list -o {0} -l -t -b ","IBMTSSVC_Node","Name",new String[] {"-f id={0}"});
		
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_Dumps";
       	cmdObj.filterName = keynameListStr;
       	dictionary.setDevObjFilter("IBMTSSVC_Dumps-IBMTSSVC_Node",new Command[] {cmdObj});

		dictionary.setDeviceParam("node",pathToCli+"svinfo -x list -o {0} -l -t -b ","IBMTSSVC_Node","Name",new String[] {"-f id={0}"});

		cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_Cluster";
       	dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_Node",new Command[] {cmdObj});
		
		
       	cmdObj = new Command();
     	cmdObj.aClass = "IBMTSSVC_Node";
       	cmdObj.filterName = keynameListStr;
      	dictionary.setDevObjFilter("IBMTSSVC_Dumps-IBMTSSVC_Node",new Command[] {cmdObj});

      	
        dictionary.setDeviceParam("node",pathToCli+"node",
    			"IBMTSSVC_Node","Name",new String[] {"-f \"id={0}\" "});
      	
       	cmdObj = new Command();
      	cmdObj.aClass = "IBMTSSVC_FCPort";
       	cmdObj.filterName = keynameListStr;
      	dictionary.setDevObjFilter("IBMTSSVC_FCPort-IBMTSSVC_Node",new Command[] {cmdObj});

		// FCPort-Node uses " -n {0}" on the node listing instead of -f id={0}.
		dictionary.setDeviceParam("node",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_Node","Name",new String[] {" -n {0}"});

		// Node and NodeVPD are linked both ways. Node's Name is paired with NodeVPD's InstanceID
		// here, and the reverse rule below pairs them the other way, both using the five-argument
		// CopyProperty with "R" flags and null separators.
		dictionary.addLocalAssociation("IBMTSSVC_Node","IBMTSSVC_NodeVPD");
        
        PropList = new Vector();
        PropList.add(new CopyProperty("InstanceID","R",null,"R",null));
        dictionary.setCopyProperty("IBMTSSVC_Node","IBMTSSVC_NodeVPD","Name",PropList);
        
        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_Cluster";
        dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_NodeVPD",new Command[] {cmdObj});
 
		dictionary.addLocalAssociation("IBMTSSVC_NodeVPD","IBMTSSVC_Node");
		PropList = new Vector();
		PropList.add(new CopyProperty("Name","R",null,"R",null));
		dictionary.setCopyProperty("IBMTSSVC_NodeVPD","IBMTSSVC_Node","InstanceID",PropList);

		
		cmdObj = new Command();
 		cmdObj.aClass = "IBMTSSVC_Host";
 		cmdObj.filterName = keyinstIdStr;
 		dictionary.setDevObjFilter("IBMTSSVC_Host-IBMTSSVC_Privilege",new Command[] {cmdObj});
		
		// Host-Privilege and StorageHardwareID-Privilege both filter the host listing by id from
		// the Privilege's InstanceID, with the flag "R", where the StorageHardwareID lookup
		// further down uses "L".
		dictionary.setDeviceParam("host",
		 		pathToCli+"svinfo -x list -o {0} -l -t -b ",
		 		"IBMTSSVC_Privilege","InstanceID",new String[] {" -f id={0}","R"});
	
		
		cmdObj = new Command();
		cmdObj.aClass = "IBMTSSVC_StorageHardwareID";
		cmdObj.filterName = keyinstIdStr;
		dictionary.setDevObjFilter("IBMTSSVC_StorageHardwareID-IBMTSSVC_Privilege",new Command[] {cmdObj});

		dictionary.setDeviceParam("host",
		 		pathToCli+"svinfo -x list -o {0} -l -t -b ",
		 		"IBMTSSVC_Privilege","InstanceID",new String[] {" -f id={0}","R"});
		
		// Four rules pair Privilege's InstanceID with Controller's DeviceID and Name, each
		// property once with "L" and once with "R", all with the "-" separator.
		dictionary.addLocalAssociation("IBMTSSVC_Privilege","IBMTSSVC_Controller");
        PropList = new Vector();
        PropList.add(new CopyProperty("DeviceID","L","-","L","-"));
        PropList.add(new CopyProperty("DeviceID","R","-","R","-"));
        PropList.add(new CopyProperty("Name","L","-","L","-"));
        PropList.add(new CopyProperty("Name","R","-","R","-"));
        dictionary.setCopyProperty("IBMTSSVC_Privilege","IBMTSSVC_Controller","InstanceID",PropList);
        
		cmdObj = new Command();
		cmdObj.aClass = "IBMTSSVC_LunMaskPrivilegeService";
		dictionary.setDevObjFilter("IBMTSSVC_LunMaskPrivilegeService-IBMTSSVC_Privilege",new Command[] {cmdObj});
		
		cmdObj = new Command();
		cmdObj.aClass = "IBMTSSVC_Cluster";
		dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_Privilege",new Command[] {cmdObj});

		// Privilege-to-RedundancyGroup pairs InstanceID with Name using only "L" and "-", with no
		// "R" rule.
		dictionary.addLocalAssociation("IBMTSSVC_Privilege","IBMTSSVC_RedundancyGroup");
        PropList = new Vector();
        PropList.add(new CopyProperty("Name","L","-"));
        dictionary.setCopyProperty("IBMTSSVC_Privilege","IBMTSSVC_RedundancyGroup","InstanceID",PropList);

   		cmdObj = new Command();
   		cmdObj.aClass = "IBMTSSVC_Cluster";
   		dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_Product",new Command[] {cmdObj});	

    	cmdObj = new Command();
    	cmdObj.aClass = "IBMTSSVC_Chassis";
    	cmdObj.filterName = keyIdentifyingStr;
    	dictionary.setDevObjFilter("IBMTSSVC_Chassis-IBMTSSVC_Product",new Command[] {cmdObj});
    	
		// A Product's chassis is looked up with -n, taken from its IdentifyingNumber, the node id.
		dictionary.setDeviceParam("node",
	     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
	     		"IBMTSSVC_Product","IdentifyingNumber",new String[] {"-n {0}"});

    	
    	cmdObj = new Command();
    	cmdObj.aClass = "IBMTSSVC_Cluster";
    	dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_RedundancyGroup",new Command[] {cmdObj});
    	
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_Privilege";
       	cmdObj.filterName = keynameListStr;
       	dictionary.setDevObjFilter("IBMTSSVC_Privilege-IBMTSSVC_RedundancyGroup",new Command[] {cmdObj});

       	// With RedundancyGroup as the second class, its Name feeds four lookups: io_grp by id for
       	// Privilege and for Controller, and node and vdisk by iogrpid.
       	dictionary.setDeviceParam("io_grp",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_RedundancyGroup","Name",new String[] {"-f \"id={0}\""});	

       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_Node";
       	cmdObj.filterName = keynameListStr;
       	dictionary.setDevObjFilter("IBMTSSVC_Node-IBMTSSVC_RedundancyGroup",new Command[] {cmdObj});
    	
       	dictionary.setDeviceParam("node",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_RedundancyGroup","Name",new String[] {"-f \"iogrpid={0}\""});
       	
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_Controller";
       	cmdObj.filterName = keynameListStr;
       	dictionary.setDevObjFilter("IBMTSSVC_Controller-IBMTSSVC_RedundancyGroup",new Command[] {cmdObj});

       	dictionary.setDeviceParam("io_grp",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_RedundancyGroup","Name",new String[] {"-f \"id={0}\""});

       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_StorageVolume";
       	cmdObj.filterName = keynameListStr;
       	dictionary.setDevObjFilter("IBMTSSVC_StorageVolume-IBMTSSVC_RedundancyGroup",new Command[] {cmdObj});

       	dictionary.setDeviceParam("vdisk",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_RedundancyGroup","Name",new String[] {"-f \"iogrpid={0}\""});
       	
    	cmdObj = new Command();
    	cmdObj.aClass = "IBMTSSVC_Cluster";
    	dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_RegisteredProfile",new Command[] {cmdObj});

    	cmdObj = new Command();
    	cmdObj.aClass = "IBMTSSVC_Cluster";
    	dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_RemoteCluster",new Command[] {cmdObj});  	

    	cmdObj = new Command();
    	cmdObj.aClass = "IBMTSSVC_CandidateVolume";
    	cmdObj.filterName = keysmnodeipStr;
    	dictionary.setDevObjFilter("IBMTSSVC_CandidateVolume-IBMTSSVC_RemoteCluster",new Command[] {cmdObj});  	

    	// The remote cluster for a candidate volume is found by name, taken from the
    	// RemoteCluster's Caption, which is why keysmnodeipStr holds "Caption".
    	dictionary.setDeviceParam("cluster",
	     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
	     		"IBMTSSVC_RemoteCluster","Caption",new String[] {" -f name={0}"});

//SM commands
    	
    	cmdObj = new Command();
    	// ServiceModeNode and ServiceModeService are registered as association filters in both
    	// directions, each with a plain Command.
    	cmdObj.aClass = "IBMTSSVC_ServiceModeNode";
    	dictionary.setDevObjFilter("IBMTSSVC_ServiceModeNode-IBMTSSVC_ServiceModeService",new Command[] {cmdObj});  	

    	cmdObj = new Command();
    	cmdObj.aClass = "IBMTSSVC_ServiceModeService";
    	dictionary.setDevObjFilter("IBMTSSVC_ServiceModeService-IBMTSSVC_ServiceModeNode",new Command[] {cmdObj});  	
        
		// The service-mode local associations pair ServiceModeNode's Name with each SM class's
		// InstanceID using the ":" separator, and each has a mirror rule further down.
		dictionary.addLocalAssociation("IBMTSSVC_ServiceModeNode","IBMTSSVC_SMCluster");
        PropList = new Vector();
        PropList.add(new CopyProperty("InstanceID","R",":"));
        dictionary.setCopyProperty("IBMTSSVC_ServiceModeNode","IBMTSSVC_SMCluster","Name",PropList);

        
        cmdObj = new Command();
		cmdObj.aClass = "IBMTSSVC_SMNode";
		cmdObj.filterName = keynameListStr;
		dictionary.setDevObjFilter("IBMTSSVC_SMNode-IBMTSSVC_ServiceModeNode",new Command[] {cmdObj});

       	// Service-mode lookups use a bare "-f {0}" filter, with no "id=" prefix, on the
       	// svservicemodeinfo listing.
       	dictionary.setDeviceParam("listnodes",
     		pathToCli+"svservicemodeinfo -x {0} -l -t",
     		"IBMTSSVC_ServiceModeNode","Name",new String[] {"-f {0}"});
       	
		dictionary.addLocalAssociation("IBMTSSVC_ServiceModeNode","IBMTSSVC_SMNodeVPD");
        PropList = new Vector();
        PropList.add(new CopyProperty("InstanceID","R",":"));
        dictionary.setCopyProperty("IBMTSSVC_ServiceModeNode","IBMTSSVC_SMNodeVPD","Name",PropList);
		
		dictionary.addLocalAssociation("IBMTSSVC_ServiceModeNode","IBMTSSVC_SMDumps");
        PropList = new Vector();
        PropList.add(new CopyProperty("InstanceID","R",":"));
        dictionary.setCopyProperty("IBMTSSVC_ServiceModeNode","IBMTSSVC_SMDumps","Name",PropList);

		
		// The reverse rules pair SMCluster, SMDumps and SMNodeVPD InstanceID with ServiceModeNode
		// Name, again with "R" and ":".
		dictionary.addLocalAssociation("IBMTSSVC_SMCluster","IBMTSSVC_ServiceModeNode");
        PropList = new Vector();
        PropList.add(new CopyProperty("Name","R",":"));
        dictionary.setCopyProperty("IBMTSSVC_SMCluster","IBMTSSVC_ServiceModeNode","InstanceID",PropList);
      
		dictionary.addLocalAssociation("IBMTSSVC_SMDumps","IBMTSSVC_ServiceModeNode");
        PropList = new Vector();
        PropList.add(new CopyProperty("Name","R",":"));
        dictionary.setCopyProperty("IBMTSSVC_SMDumps","IBMTSSVC_ServiceModeNode","InstanceID",PropList);
      
		dictionary.addLocalAssociation("IBMTSSVC_SMNodeVPD","IBMTSSVC_ServiceModeNode");
        PropList = new Vector();
        PropList.add(new CopyProperty("Name","R",":"));
        dictionary.setCopyProperty("IBMTSSVC_SMNodeVPD","IBMTSSVC_ServiceModeNode","InstanceID",PropList);

        cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_ServiceModeNode";
        cmdObj.filterName = keyinstIdStr;
        dictionary.setDevObjFilter("IBMTSSVC_ServiceModeNode-IBMTSSVC_SMNode",new Command[] {cmdObj});

        dictionary.setDeviceParam("listservicenodes",
         		pathToCli+"svservicemodeinfo -x {0} -l -t",
         		"IBMTSSVC_SMNode","InstanceID",new String[] {"-f {0}"});

      	cmdObj = new Command();
      	cmdObj.aClass = "IBMTSSVC_Cluster";
      	dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_StorageConfigurationService",new Command[] {cmdObj});
	
      	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_Cluster";
       	dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_StorageHardwareID",new Command[] {cmdObj});
      	
      	cmdObj = new Command();
      	cmdObj.aClass = "IBMTSSVC_Host";
      	cmdObj.filterName = keyinstIdStr;
      	dictionary.setDevObjFilter("IBMTSSVC_Host-IBMTSSVC_StorageHardwareID",new Command[] {cmdObj});

      	// The host lookup from a StorageHardwareID filters by id from its InstanceID with the flag
      	// "L".
      	dictionary.setDeviceParam("host",
      		pathToCli+"svinfo -x list -o {0} -l -t -b ",
      		"IBMTSSVC_StorageHardwareID","InstanceID",new String[] {" -f id={0}","L"});
      	      	
      	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_Privilege";
       	cmdObj.filterName = keyinstIdStr;
       	dictionary.setDevObjFilter("IBMTSSVC_Privilege-IBMTSSVC_StorageHardwareID",new Command[] {cmdObj});

       	// The io_grp lookup from a StorageHardwareID uses the same "+listControllerFromHost"
       	// tokens as the Host lookup above.
       	dictionary.setDeviceParam("io_grp",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_StorageHardwareID","InstanceID",new String[] {"+listControllerFromHostValue{0}+listControllerFromHostEnd"});
	

     	
        // StorageHardwareID's InstanceID is paired with the service's Name, matching the Host rule
        // above.
        dictionary.addLocalAssociation("IBMTSSVC_StorageHardwareID","IBMTSSVC_StorageHardwareIDManagementService");
        getInst = new Vector();
        getInst.add(new CopyProperty("Name","L"));
        dictionary.setCopyProperty("IBMTSSVC_StorageHardwareID","IBMTSSVC_StorageHardwareIDManagementService","InstanceID",getInst);
        
      	cmdObj = new Command();
      	cmdObj.aClass = "IBMTSSVC_Cluster";
      	dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_StorageHardwareIDManagementService",new Command[] {cmdObj});

    	cmdObj = new Command();
    	cmdObj.aClass = "IBMTSSVC_StorageHardwareID";
    	dictionary.setDevObjFilter("IBMTSSVC_StorageHardwareID-IBMTSSVC_StorageHardwareIDManagementService",new Command[] {cmdObj});

    	cmdObj = new Command();
    	cmdObj.aClass = "IBMTSSVC_CandidateStorageHardwareID";
    	dictionary.setDevObjFilter("IBMTSSVC_CandidateStorageHardwareID-IBMTSSVC_StorageHardwareIDManagementService",new Command[] {cmdObj});

    	cmdObj = new Command();
    	cmdObj.aClass = "IBMTSSVC_Host";
    	dictionary.setDevObjFilter("IBMTSSVC_Host-IBMTSSVC_StorageHardwareIDManagementService",new Command[] {cmdObj});

    	cmdObj = new Command();
        cmdObj.aClass = "IBMTSSVC_StorageVolume";
        cmdObj.filterName = keypoolIdStr;
		dictionary.setDevObjFilter("IBMTSSVC_StorageVolume-IBMTSSVC_StoragePool",new Command[] {cmdObj});
		    
		// Volumes and backend volumes of a pool are both found by mdiskgrpid, taken from the
		// pool's PoolID.
		dictionary.setDeviceParam("vdisk",
	     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
	     		"IBMTSSVC_StoragePool","PoolID",new String[] {"-f \"mdiskgrpid={0}\""});
     
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_BackendVolume";
       	cmdObj.filterName = keypoolIdStr;
       	dictionary.setDevObjFilter("IBMTSSVC_BackendVolume-IBMTSSVC_StoragePool",new Command[] {cmdObj});

   		dictionary.setDeviceParam("mdisk",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_StoragePool","PoolID",new String[] {"-f \"mdiskgrpid={0}\""});
            
   		cmdObj = new Command();
   		cmdObj.aClass = "IBMTSSVC_Cluster";
    	dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_StoragePool",new Command[] {cmdObj});
   		
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_StoragePool";
       	cmdObj.filterName = keypoolIdStr;
       	dictionary.setDevObjFilter("IBMTSSVC_StoragePool-IBMTSSVC_StorageVolume",new Command[] {cmdObj});
    	
		    
		dictionary.setDeviceParam("mdisk_grp",
	     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
	     		"IBMTSSVC_StorageVolume","PoolID",new String[] {"-f \"id={0}\""});
           
		cmdObj = new Command();
		cmdObj.aClass = "IBMTSSVC_Cluster";
		dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_StorageVolume",new Command[] {cmdObj});
		
		cmdObj = new Command();
		cmdObj.aClass = "IBMTSSVC_CandidateVolume";
		cmdObj.filterName = devnameListStr;
		dictionary.setDevObjFilter("IBMTSSVC_CandidateVolume-IBMTSSVC_StorageVolume",new Command[] {cmdObj});

		// A volume's candidate-volume cluster lookup uses the ":{0}" form, taken from the
		// StorageVolume DeviceID.
		dictionary.setDeviceParam("cluster",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_StorageVolume","DeviceID",new String[] {":{0}"});
		
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_FlashCopyStorageSynchronized";
		cmdObj.filterName = devnameListStr;
       	dictionary.setDevObjFilter("IBMTSSVC_FlashCopyStorageSynchronized-IBMTSSVC_StorageVolume",new Command[] {cmdObj});

   		// The class argument joins IBMTSSVC_StorageVolume with a reference role from
   		// setDeviceRefAttribute (SystemElement or SyncedElement). This gives separate entries that
   		// filter the flash listing by srcvdiskid and by tgtvdiskid.
   		dictionary.setDeviceParam("flash",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_StorageVolumeSystemElement","DeviceID",new String[] {"-f \"srcvdiskid={0}\""});
   		
   		dictionary.setDeviceParam("flash",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_StorageVolumeSyncedElement","DeviceID",new String[] {"-f \"tgtvdiskid={0}\""});
		
   		cmdObj = new Command();
   		cmdObj.aClass = "IBMTSSVC_Controller";
		cmdObj.filterName = devnameListStr;
		dictionary.setDevObjFilter("IBMTSSVC_Controller-IBMTSSVC_StorageVolume",new Command[] {cmdObj});

        dictionary.setDeviceParam("io_grp",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_StorageVolume","DeviceID",new String[] {"+listControllerFromVolumeValue{0}+listControllerFromVolumeEnd"});	
 
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_SyncCopyStorageSynchronized";
       	cmdObj.filterName = devnameListStr;
       	dictionary.setDevObjFilter("IBMTSSVC_SyncCopyStorageSynchronized-IBMTSSVC_StorageVolume",new Command[] {cmdObj});

   		// The remote filters carry both {0} and {1}, a vdisk id and a cluster id. This matches the
   		// DeviceID and ClusterID keys registered for each reference role of
   		// SyncCopyStorageSynchronized.
   		dictionary.setDeviceParam("remote",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_StorageVolumeSystemElement","DeviceID",new String[] {"-f \"srcvdiskid={0}:srcclusterid={1}\""});

   		dictionary.setDeviceParam("remote",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_StorageVolumeSyncedElement","DeviceID",new String[] {"-f \"tgtvdiskid={0}:tgtclusterid={1}\""});

   		cmdObj = new Command();
   		cmdObj.aClass = "IBMTSSVC_SyncCopyStorageSynchronized";
		cmdObj.filterName = keynameListStr;
		dictionary.setDevObjFilter("IBMTSSVC_SyncCopyStorageSynchronized-IBMTSSVC_RemoteVolume",new Command[] {cmdObj});

		// RemoteVolume uses the same two-slot remote filters, keyed on Name, the aux vdisk id.
		dictionary.setDeviceParam("remote",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_RemoteVolumeSystemElement","Name",new String[] {"-f \"srcvdiskid={0}:srcclusterid={1}\""});

		dictionary.setDeviceParam("remote",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_RemoteVolumeSyncedElement","Name",new String[] {"-f \"tgtvdiskid={0}:tgtclusterid={1}\""});

		cmdObj = new Command();
   		cmdObj.aClass = "IBMTSSVC_RedundancyGroup";
		cmdObj.filterName = keyGroupIDStr;
		dictionary.setDevObjFilter("IBMTSSVC_RedundancyGroup-IBMTSSVC_StorageVolume",new Command[] {cmdObj});

        // The IO group of a volume is looked up by id, taken from the StorageVolume's GroupID.
        dictionary.setDeviceParam("io_grp",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_StorageVolume","GroupID",new String[] {"-f \"id={0}\""});	

       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_BackendVolume";
       	cmdObj.filterName = devnameListStr;
       	dictionary.setDevObjFilter("IBMTSSVC_BackendVolume-IBMTSSVC_StorageVolume",new Command[] {cmdObj});

   		// The mdisk lookup from a StorageVolume uses the same "+listVolumeExtentAssoc" token as
   		// the reverse vdisk lookup from a BackendVolume.
   		dictionary.setDeviceParam("mdisk",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_StorageVolume","DeviceID",new String[] {"+listVolumeExtentAssoc -n {0}"});
	

       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_Cluster";
       	dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_SyncCopySynchronizedSet",new Command[] {cmdObj});
		       	
       	cmdObj = new Command();
       	cmdObj.aClass = "IBMTSSVC_SyncCopyStorageSynchronized";
       	cmdObj.filterName = keyinstIdStr;
       	dictionary.setDevObjFilter("IBMTSSVC_SyncCopyStorageSynchronized-IBMTSSVC_SyncCopySynchronizedSet",new Command[] {cmdObj});

	     // Remote relationships of a set are found by constgrpid, and the rc_const_grp lookup
	     // below returns from a relationship's SynchronizedSetID to its set.
	     dictionary.setDeviceParam("remote",
     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
     		"IBMTSSVC_SyncCopySynchronizedSet","InstanceID",new String[] {"-f \"constgrpid={0}\""});	
	     
	     cmdObj = new Command();
	     cmdObj.aClass = "IBMTSSVC_SyncCopySynchronizedSet";
	     cmdObj.filterName = keysyncsetStr;
	     dictionary.setDevObjFilter("IBMTSSVC_SyncCopySynchronizedSet-IBMTSSVC_SyncCopyStorageSynchronized",new Command[] {cmdObj});
	     	
	     dictionary.setDeviceParam("rc_const_grp",
	     		pathToCli+"svinfo -x list -o {0} -l -t -b ",
	     		"IBMTSSVC_SyncCopyStorageSynchronized","SynchronizedSetID",new String[] {"-f \"id={0}\""});

	     
	     // TimeZone's TimeZoneID is paired with ClusteringService's Name, flagged "L".
	     dictionary.addLocalAssociation("IBMTSSVC_TimeZone","IBMTSSVC_ClusteringService");
	        PropList = new Vector();
	        PropList.add(new CopyProperty("Name","L"));
	        dictionary.setCopyProperty("IBMTSSVC_TimeZone","IBMTSSVC_ClusteringService","TimeZoneID",PropList);

	    cmdObj = new Command();
	    cmdObj.aClass = "IBMTSSVC_Cluster";
	    cmdObj.filterName = keyzoneStr;
	    dictionary.setDevObjFilter("IBMTSSVC_Cluster-IBMTSSVC_TimeZone",new Command[] {cmdObj});
     		     	
	    // The Cluster for a TimeZone is looked up with ":{0}", taken from TimeZoneID.
	    dictionary.setDeviceParam("cluster",
         		pathToCli+"svinfo -x list -o {0} -l -t -b ",
         		"IBMTSSVC_TimeZone","TimeZoneID",new String[] {":{0}"});
     	
     	// The setting and capability classes get association filters whose Command builds the
     	// volume, hardware-id or pool side, with no filter or lookup.
     	cmdObj = new Command();
     	cmdObj.aClass = "IBMTSSVC_StorageVolume";
     	dictionary.setDevObjFilter("IBMTSSVC_StorageVolume-IBMTSSVC_StorageSetting",new Command[] {cmdObj});

     	cmdObj = new Command();
     	cmdObj.aClass = "IBMTSSVC_StorageHardwareID";
     	dictionary.setDevObjFilter("IBMTSSVC_StorageHardwareID-IBMTSSVC_InitiatorSettingData",new Command[] {cmdObj});

     	cmdObj = new Command();
     	cmdObj.aClass = "IBMTSSVC_StoragePool";
     	dictionary.setDevObjFilter("IBMTSSVC_StoragePool-IBMTSSVC_StorageCapabilities",new Command[] {cmdObj});
       	
        // Method bindings: setMethodInfo maps a class and a CIM method name to a MethodInfo. With
        // a Java method name and handler object, the name is the lowerCamel form of the CIM name
        // (StartService to startService), and a UINT32 CIMValue (1, 2 or 5 in this section) goes
        // with it. addParameter lists input names in call order, each with a boolean.
        StorageConfigurationService scs = new StorageConfigurationService();

        // scs is one instance shared by every StorageConfigurationService MethodInfo below, so any
        // state it keeps is common to all of those methods.
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "StartService",new MethodInfo("startService",null,new CIMValue(new Integer(1),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs));
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "StopService",new MethodInfo("stopService",null,new CIMValue(new Integer(1),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs));

        // CreateOrModifyStoragePool lists six parameters, all flagged false.
        MethodInfo CreateOrModifyStoragePoolObj = new MethodInfo("createOrModifyStoragePool",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        CreateOrModifyStoragePoolObj.addParameter("ElementName",false);
        CreateOrModifyStoragePoolObj.addParameter("Pool",false);
        CreateOrModifyStoragePoolObj.addParameter("InPools",false);
        CreateOrModifyStoragePoolObj.addParameter("InExtents",false);
        CreateOrModifyStoragePoolObj.addParameter("Goal",false);
        CreateOrModifyStoragePoolObj.addParameter("Size",false);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "CreateOrModifyStoragePool", CreateOrModifyStoragePoolObj);
        
        // Of CreateOrModifyElementFromStoragePool's six parameters, only ElementType is flagged
        // true.
        MethodInfo CreateOrModifyElementFromStoragePoolObj = new MethodInfo("createOrModifyElementFromStoragePool",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        CreateOrModifyElementFromStoragePoolObj.addParameter("ElementName",false);
        CreateOrModifyElementFromStoragePoolObj.addParameter("ElementType",true);
        CreateOrModifyElementFromStoragePoolObj.addParameter("Goal",false);
        CreateOrModifyElementFromStoragePoolObj.addParameter("Size",false);
        CreateOrModifyElementFromStoragePoolObj.addParameter("InPool",false);
        CreateOrModifyElementFromStoragePoolObj.addParameter("TheElement",false);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "CreateOrModifyElementFromStoragePool", CreateOrModifyElementFromStoragePoolObj);
        
        MethodInfo DeleteStoragePoolObj = new MethodInfo("deleteStoragePool",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        DeleteStoragePoolObj.addParameter("Pool",true);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "DeleteStoragePool", DeleteStoragePoolObj);
        
        MethodInfo ForcedDeleteStoragePoolObj = new MethodInfo("forcedDeleteStoragePool",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        ForcedDeleteStoragePoolObj.addParameter("Pool",true);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "ForcedDeleteStoragePool", ForcedDeleteStoragePoolObj);
        
        MethodInfo ReturnToStoragePoolObj = new MethodInfo("returnToStoragePool",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        ReturnToStoragePoolObj.addParameter("TheElement",true);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "ReturnToStoragePool", ReturnToStoragePoolObj);
        
        MethodInfo ForcedReturnToStoragePoolObj = new MethodInfo("forcedReturnToStoragePool",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        ForcedReturnToStoragePoolObj.addParameter("TheElement",true);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "ForcedReturnToStoragePool", ForcedReturnToStoragePoolObj);
 
        MethodInfo SetRedundancyGroupObj = new MethodInfo("setRedundancyGroup",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        SetRedundancyGroupObj.addParameter("Volume",true);
        SetRedundancyGroupObj.addParameter("RedundancyGroup",true);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "SetRedundancyGroup", SetRedundancyGroupObj);
        
        MethodInfo SetQuorumObj = new MethodInfo("setQuorum",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        SetQuorumObj.addParameter("Volume",true);
        SetQuorumObj.addParameter("QuorumID",true);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "SetQuorum", SetQuorumObj);
 
        MethodInfo CreateSyncCopySynchronizedSetObj = new MethodInfo("createSyncCopySynchronizedSet",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        CreateSyncCopySynchronizedSetObj.addParameter("ElementName",false);
        CreateSyncCopySynchronizedSetObj.addParameter("RemoteCluster",false);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "CreateSyncCopySynchronizedSet", CreateSyncCopySynchronizedSetObj);
 
        // CreateReplica flags SourceElement and CopyType true, and ElementName, TargetSettingGoal
        // and TargetPool false.
        MethodInfo CreateReplicaObj = new MethodInfo("createReplica",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        CreateReplicaObj.addParameter("ElementName",false);
        CreateReplicaObj.addParameter("SourceElement",true);
        CreateReplicaObj.addParameter("TargetSettingGoal",false);
        CreateReplicaObj.addParameter("TargetPool",false);
        CreateReplicaObj.addParameter("CopyType",true);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "CreateReplica", CreateReplicaObj);

        MethodInfo IncludeBackendVolumeObj = new MethodInfo("includeBackendVolume",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        IncludeBackendVolumeObj.addParameter("Volume",true);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "IncludeBackendVolume", IncludeBackendVolumeObj);
 
        // RequestDiscovery is bound with no parameters at all.
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "RequestDiscovery",new MethodInfo("requestDiscovery",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs));
  
        // MigrateVolume flags all three of its parameters true: Volume, TargetPool and
        // NumberOfThreads.
        MethodInfo MigrateVolumeObj = new MethodInfo("migrateVolume",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        MigrateVolumeObj.addParameter("Volume",true);
        MigrateVolumeObj.addParameter("TargetPool",true);
        MigrateVolumeObj.addParameter("NumberOfThreads",true);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "MigrateVolume", MigrateVolumeObj);
        
        MethodInfo CreateRemoteClusterPartnershipObj = new MethodInfo("createRemoteClusterPartnership",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        CreateRemoteClusterPartnershipObj.addParameter("RemoteCluster",true);
        CreateRemoteClusterPartnershipObj.addParameter("Bandwidth",false);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "CreateRemoteClusterPartnership", CreateRemoteClusterPartnershipObj);
        
        MethodInfo DeleteRemoteClusterPartnershipObj = new MethodInfo("deleteRemoteClusterPartnership",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        DeleteRemoteClusterPartnershipObj.addParameter("RemoteCluster",true);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "DeleteRemoteClusterPartnership", DeleteRemoteClusterPartnershipObj);
        
        // CreateSynchronization, CreateFlashCopySynchronization and CreateSyncCopySynchronization
        // each flag both element references true. The flash and sync forms add BackgroundCopyRate,
        // and the sync form adds Synchronized.
        MethodInfo CreateSynchronizationObj = new MethodInfo("createSynchronization",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        CreateSynchronizationObj.addParameter("SystemElement",true);
        CreateSynchronizationObj.addParameter("SyncedElement",true);
        CreateSynchronizationObj.addParameter("CopyType",true);
        CreateSynchronizationObj.addParameter("ElementName",false);
        CreateSynchronizationObj.addParameter("Set",false);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "CreateSynchronization", CreateSynchronizationObj);
        
        MethodInfo CreateFlashCopySynchronizationObj = new MethodInfo("createFlashCopySynchronization",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        CreateFlashCopySynchronizationObj.addParameter("SystemElement",true);
        CreateFlashCopySynchronizationObj.addParameter("SyncedElement",true);
        CreateFlashCopySynchronizationObj.addParameter("ElementName",false);
        CreateFlashCopySynchronizationObj.addParameter("Set",false);
        CreateFlashCopySynchronizationObj.addParameter("BackgroundCopyRate",false);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "CreateFlashCopySynchronization", CreateFlashCopySynchronizationObj);
       
        MethodInfo CreateSynchronizedSetObj = new MethodInfo("createSynchronizedSet",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        CreateSynchronizedSetObj.addParameter("CopyType",true);
        CreateSynchronizedSetObj.addParameter("ElementName",false);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "CreateSynchronizedSet", CreateSynchronizedSetObj);

        MethodInfo SetQuorumVolumeObj = new MethodInfo("setQuorum",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        SetQuorumVolumeObj.addParameter("Volume",true);
        SetQuorumVolumeObj.addParameter("QuorumID",true);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "SetQuorum", SetQuorumVolumeObj);

        MethodInfo SetRedundancyGroupVolumeObj = new MethodInfo("setRedundancyGroup",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        SetRedundancyGroupVolumeObj.addParameter("Volume",true);
        SetRedundancyGroupVolumeObj.addParameter("RedundancyGroup",true);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "SetRedundancyGroup", SetRedundancyGroupVolumeObj);
        
        MethodInfo CreateSyncCopySynchronizationObj = new MethodInfo("createSyncCopySynchronization",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        CreateSyncCopySynchronizationObj.addParameter("SystemElement",true);
        CreateSyncCopySynchronizationObj.addParameter("SyncedElement",true);
        CreateSyncCopySynchronizationObj.addParameter("ElementName",false);
        CreateSyncCopySynchronizationObj.addParameter("Set",false);
        CreateSyncCopySynchronizationObj.addParameter("BackgroundCopyRate",false);
        CreateSyncCopySynchronizationObj.addParameter("Synchronized",false);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "CreateSyncCopySynchronization", CreateSyncCopySynchronizationObj);
        
        MethodInfo DeleteSynchronizationObj = new MethodInfo("deleteSynchronization",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        DeleteSynchronizationObj.addParameter("CopyRelation",true);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "DeleteSynchronization", DeleteSynchronizationObj);
 
        MethodInfo ForcedDeleteFlashCopySynchronizationObj = new MethodInfo("forcedDeleteFlashCopySynchronization",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        ForcedDeleteFlashCopySynchronizationObj.addParameter("CopyRelation",true);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "ForcedDeleteFlashCopySynchronization", ForcedDeleteFlashCopySynchronizationObj);

        MethodInfo ModifySynchronizationObj = new MethodInfo("modifySynchronization",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        ModifySynchronizationObj.addParameter("Operation",true);
        ModifySynchronizationObj.addParameter("Synchronization",true);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "ModifySynchronization", ModifySynchronizationObj);
 
        // The sync-copy modify methods add Direction, Force, Clean and Access, all flagged false,
        // to the flash-copy form. They take Synchronization or Set as the target.
        MethodInfo ModifySyncCopySynchronizationObj = new MethodInfo("modifySyncCopySynchronization",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        ModifySyncCopySynchronizationObj.addParameter("Operation",true);
        ModifySyncCopySynchronizationObj.addParameter("Direction",false);
        ModifySyncCopySynchronizationObj.addParameter("Force",false);
        ModifySyncCopySynchronizationObj.addParameter("Clean",false);
        ModifySyncCopySynchronizationObj.addParameter("Access",false);
        ModifySyncCopySynchronizationObj.addParameter("Synchronization",true);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "ModifySyncCopySynchronization", ModifySyncCopySynchronizationObj);
        
        MethodInfo ModifySynchronizedSetObj = new MethodInfo("modifySynchronizedSet",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        ModifySynchronizedSetObj.addParameter("Operation",true);
        ModifySynchronizedSetObj.addParameter("SynchronizedSet",true);
        ModifySynchronizedSetObj.addParameter("StorageElement",false);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "ModifySynchronizedSet", ModifySynchronizedSetObj);

        MethodInfo ModifySyncCopySynchronizedSetObj = new MethodInfo("modifySyncCopySynchronizedSet",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        ModifySyncCopySynchronizedSetObj.addParameter("Operation",true);
        ModifySyncCopySynchronizedSetObj.addParameter("Direction",false);
        ModifySyncCopySynchronizedSetObj.addParameter("Force",false);
        ModifySyncCopySynchronizedSetObj.addParameter("Clean",false);
        ModifySyncCopySynchronizedSetObj.addParameter("Access",false);
        ModifySyncCopySynchronizedSetObj.addParameter("Set",true);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "ModifySyncCopySynchronizedSet", ModifySyncCopySynchronizedSetObj);
       
        MethodInfo DeleteSynchronizedSetObj = new MethodInfo("deleteSynchronizedSet",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        DeleteSynchronizedSetObj.addParameter("Set",true);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "DeleteSynchronizedSet", DeleteSynchronizedSetObj);
        
        MethodInfo ForcedDeleteFlashCopySynchronizedSetObj = new MethodInfo("forcedDeleteFlashCopySynchronizedSet",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        ForcedDeleteFlashCopySynchronizedSetObj.addParameter("Set",true);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "ForcedDeleteFlashCopySynchronizedSet", ForcedDeleteFlashCopySynchronizedSetObj);
        
        MethodInfo ForcedDeleteSynchronizedSetObj = new MethodInfo("forcedDeleteSynchronizedSet",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),scs);
        ForcedDeleteSynchronizedSetObj.addParameter("Set",true);
        dictionary.setMethodInfo("IBMTSSVC_StorageConfigurationService", "ForcedDeleteSynchronizedSet", ForcedDeleteSynchronizedSetObj);

        // These StartService and StopService entries use the three-argument MethodInfo with no
        // Java method name and a null handler, unlike the StorageConfigurationService ones, which
        // point at scs.
        dictionary.setMethodInfo("IBMTSSVC_LunMaskPrivilegeService", "StartService",new MethodInfo(null,new CIMValue(new Integer(1),CIMDataType.getPredefinedType(CIMDataType.UINT32)),null));
        dictionary.setMethodInfo("IBMTSSVC_LunMaskPrivilegeService", "StopService",new MethodInfo(null,new CIMValue(new Integer(1),CIMDataType.getPredefinedType(CIMDataType.UINT32)),null));

        // lmps is shared by AssignAccess and RemoveAccess.
        LunMaskPrivilegeService lmps = new LunMaskPrivilegeService();
        
        // AssignAccess flags Subject and Target true and its four privilege-shape parameters
        // false. RemoveAccess flags all three of its parameters true.
        MethodInfo AssignAccessObj = new MethodInfo("assignAccess",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),lmps);
        AssignAccessObj.addParameter("Subject",true);
        AssignAccessObj.addParameter("PrivilegeGranted",false);
        AssignAccessObj.addParameter("Activities",false);
        AssignAccessObj.addParameter("ActivityQualifiers",false);
        AssignAccessObj.addParameter("QualifierFormats",false);
        AssignAccessObj.addParameter("Target",true);
        dictionary.setMethodInfo("IBMTSSVC_LunMaskPrivilegeService", "AssignAccess", AssignAccessObj);
        
        MethodInfo RemoveAccessObj = new MethodInfo("removeAccess",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),lmps);
        RemoveAccessObj.addParameter("Subject",true);
        RemoveAccessObj.addParameter("Privilege",true);
        RemoveAccessObj.addParameter("Target",true);
        dictionary.setMethodInfo("IBMTSSVC_LunMaskPrivilegeService", "RemoveAccess", RemoveAccessObj);
        
        // shms backs the hardware-id and collection methods, while Start/StopService and the two
        // gateway-account methods are bound with no handler.
        StorageHardwareIDManagementService shms = new StorageHardwareIDManagementService();

        dictionary.setMethodInfo("IBMTSSVC_StorageHardwareIDManagementService", "StartService",new MethodInfo(null,new CIMValue(new Integer(1),CIMDataType.getPredefinedType(CIMDataType.UINT32)),null));
        dictionary.setMethodInfo("IBMTSSVC_StorageHardwareIDManagementService", "StopService",new MethodInfo(null,new CIMValue(new Integer(1),CIMDataType.getPredefinedType(CIMDataType.UINT32)),null));

        MethodInfo CreateStorageHardwareIDHostObj = new MethodInfo("createStorageHardwareID",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),shms);
        CreateStorageHardwareIDHostObj.addParameter("ElementName",false);
        CreateStorageHardwareIDHostObj.addParameter("StorageID",true);
        CreateStorageHardwareIDHostObj.addParameter("IDType",true);
        CreateStorageHardwareIDHostObj.addParameter("OtherIDType",false);
        CreateStorageHardwareIDHostObj.addParameter("Setting",false);
        dictionary.setMethodInfo("IBMTSSVC_StorageHardwareIDManagementService", "CreateStorageHardwareID", CreateStorageHardwareIDHostObj);
        
        MethodInfo DeleteStorageHardwareIDHostObj = new MethodInfo("deleteStorageHardwareID",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),shms);
        DeleteStorageHardwareIDHostObj.addParameter("HardwareID",true);
        DeleteStorageHardwareIDHostObj.addParameter("Force",false);
        dictionary.setMethodInfo("IBMTSSVC_StorageHardwareIDManagementService", "DeleteStorageHardwareID", DeleteStorageHardwareIDHostObj);

        MethodInfo CreateHardwareIDCollectionHostObj = new MethodInfo("createHardwareIDCollection",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),shms);
        CreateHardwareIDCollectionHostObj.addParameter("ElementName",false);
        CreateHardwareIDCollectionHostObj.addParameter("HardwareIDs",false);
        dictionary.setMethodInfo("IBMTSSVC_StorageHardwareIDManagementService", "CreateHardwareIDCollection", CreateHardwareIDCollectionHostObj);
       
        MethodInfo DeleteHardwareIDCollectionHostObj = new MethodInfo("deleteHardwareIDCollection",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),shms);
        DeleteHardwareIDCollectionHostObj.addParameter("Host",true);
        DeleteHardwareIDCollectionHostObj.addParameter("Force",false);
        dictionary.setMethodInfo("IBMTSSVC_StorageHardwareIDManagementService", "DeleteHardwareIDCollection", DeleteHardwareIDCollectionHostObj);
 
        MethodInfo AddHardwareIDsToCollectionHostObj = new MethodInfo("addHardwareIDsToCollection",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),shms);
        AddHardwareIDsToCollectionHostObj.addParameter("HardwareIDs",true);
        AddHardwareIDsToCollectionHostObj.addParameter("Collection",true);
        dictionary.setMethodInfo("IBMTSSVC_StorageHardwareIDManagementService", "AddHardwareIDsToCollection", AddHardwareIDsToCollectionHostObj);
        
        // CreateGatewayAccount and DeleteGatewayAccount are bound with a null handler and no
        // parameters.
        dictionary.setMethodInfo("IBMTSSVC_StorageHardwareIDManagementService", "CreateGatewayAccount",new MethodInfo(null,new CIMValue(new Integer(1),CIMDataType.getPredefinedType(CIMDataType.UINT32)),null));
       
        dictionary.setMethodInfo("IBMTSSVC_StorageHardwareIDManagementService", "DeleteGatewayAccount",new MethodInfo(null,new CIMValue(new Integer(1),CIMDataType.getPredefinedType(CIMDataType.UINT32)),null));
        
    	// ccs is shared by the four protocol-controller methods and the attach/detach methods
    	// below.
    	ControllerConfigurationService ccs = new ControllerConfigurationService();

    	MethodInfo CreateProtocolControllerObj = new MethodInfo("createProtocolController",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),ccs);
    	CreateProtocolControllerObj.addParameter("ElementName",false);
    	CreateProtocolControllerObj.addParameter("Ports",true);
    	CreateProtocolControllerObj.addParameter("Protocol",true);
        dictionary.setMethodInfo("IBMTSSVC_ControllerConfigurationService", "CreateProtocolController", CreateProtocolControllerObj);

    	// CreateProtocolControllerWithPorts adds Identity (true) and Privilege (false) to the
    	// three parameters of CreateProtocolController.
    	MethodInfo CreateProtocolControllerWithPortsObj = new MethodInfo("createProtocolControllerWithPorts",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),ccs);
    	CreateProtocolControllerWithPortsObj.addParameter("ElementName",false);
    	CreateProtocolControllerWithPortsObj.addParameter("Ports",true);
    	CreateProtocolControllerWithPortsObj.addParameter("Protocol",true);
    	CreateProtocolControllerWithPortsObj.addParameter("Identity",true);
    	CreateProtocolControllerWithPortsObj.addParameter("Privilege",false);
        dictionary.setMethodInfo("IBMTSSVC_ControllerConfigurationService", "CreateProtocolControllerWithPorts", CreateProtocolControllerWithPortsObj);

    	MethodInfo DeleteProtocolControllerObj = new MethodInfo("deleteProtocolController",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),ccs);
    	DeleteProtocolControllerObj.addParameter("ProtocolController",true);
    	DeleteProtocolControllerObj.addParameter("DeleteChildrenProtocolControllers",false);
    	DeleteProtocolControllerObj.addParameter("DeleteLogicalUnits",false);
        dictionary.setMethodInfo("IBMTSSVC_ControllerConfigurationService", "DeleteProtocolController", DeleteProtocolControllerObj);

    	MethodInfo AttachDeviceObj = new MethodInfo("attachDevice",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),ccs);
    	AttachDeviceObj.addParameter("ProtocolController",true);
    	AttachDeviceObj.addParameter("Device",true);
    	AttachDeviceObj.addParameter("DeviceNumber",false);
        dictionary.setMethodInfo("IBMTSSVC_ControllerConfigurationService", "AttachDevice", AttachDeviceObj);

    	MethodInfo DetachDeviceObj = new MethodInfo("detachDevice",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),ccs);
    	DetachDeviceObj.addParameter("ProtocolController",true);
    	DetachDeviceObj.addParameter("Device",true);
        dictionary.setMethodInfo("IBMTSSVC_ControllerConfigurationService", "DetachDevice", DetachDeviceObj);

       	// GetSupportedSizes has a null handler, while GetSupportedSizeRange is bound to a
       	// StoragePool handler object held in a variable named getSupportedSizeRange.
       	dictionary.setMethodInfo("IBMTSSVC_StoragePool", "GetSupportedSizes",new MethodInfo(null,new CIMValue(new Integer(2),CIMDataType.getPredefinedType(CIMDataType.UINT32)),null));

        StoragePool getSupportedSizeRange = new StoragePool();

    	MethodInfo GetSupportedSizeRangeObj = new MethodInfo("getSupportedSizeRange",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),getSupportedSizeRange);
    	GetSupportedSizeRangeObj.addParameter("ElementType",true);
    	GetSupportedSizeRangeObj.addParameter("Goal",false);
        dictionary.setMethodInfo("IBMTSSVC_StoragePool", "GetSupportedSizeRange", GetSupportedSizeRangeObj);

        // The BackendVolume handler object is held in a variable named getFreeExtents and is bound
        // with no parameters.
        BackendVolume getFreeExtents = new BackendVolume();
 
       	dictionary.setMethodInfo("IBMTSSVC_BackendVolume", "GetFreeExtents",new MethodInfo("getFreeExtents",null,new CIMValue(new Integer(2),CIMDataType.getPredefinedType(CIMDataType.UINT32)),getFreeExtents));
       	
	    
       	// These bindings are keyed by CIM_ComputerSystem and CIM_LogicalDevice instead of an
       	// IBMTSSVC_ class, and each has a null handler.
       	dictionary.setMethodInfo("CIM_ComputerSystem", "SetPowerState",new MethodInfo(null,new CIMValue(new Integer(1),CIMDataType.getPredefinedType(CIMDataType.UINT32)),null));

       	dictionary.setMethodInfo("CIM_LogicalDevice", "SetPowerState",new MethodInfo(null,new CIMValue(new Integer(1),CIMDataType.getPredefinedType(CIMDataType.UINT32)),null));

       	dictionary.setMethodInfo("CIM_LogicalDevice", "Reset",new MethodInfo(null,new CIMValue(new Integer(1),CIMDataType.getPredefinedType(CIMDataType.UINT32)),null));
       	
       	dictionary.setMethodInfo("CIM_LogicalDevice", "EnableDevice",new MethodInfo(null,new CIMValue(new Integer(1),CIMDataType.getPredefinedType(CIMDataType.UINT32)),null));

       	dictionary.setMethodInfo("CIM_LogicalDevice", "OnlineDevice",new MethodInfo(null,new CIMValue(new Integer(1),CIMDataType.getPredefinedType(CIMDataType.UINT32)),null));

       	dictionary.setMethodInfo("CIM_LogicalDevice", "QuiesceDevice",new MethodInfo(null,new CIMValue(new Integer(1),CIMDataType.getPredefinedType(CIMDataType.UINT32)),null));

       	dictionary.setMethodInfo("CIM_LogicalDevice", "SaveProperties",new MethodInfo(null,new CIMValue(new Integer(1),CIMDataType.getPredefinedType(CIMDataType.UINT32)),null));

       	dictionary.setMethodInfo("CIM_LogicalDevice", "RestoreProperties",new MethodInfo(null,new CIMValue(new Integer(1),CIMDataType.getPredefinedType(CIMDataType.UINT32)),null));
      
        // clusteringService is the one handler for every ClusteringService method, including
        // StartService and StopService, which are bound to it here.
        ClusteringService clusteringService = new ClusteringService();

        dictionary.setMethodInfo("IBMTSSVC_ClusteringService", "StartService",new MethodInfo("startService",null,new CIMValue(new Integer(1),CIMDataType.getPredefinedType(CIMDataType.UINT32)),clusteringService));
        dictionary.setMethodInfo("IBMTSSVC_ClusteringService", "StopService",new MethodInfo("stopService",null,new CIMValue(new Integer(1),CIMDataType.getPredefinedType(CIMDataType.UINT32)),clusteringService));

        // AddNode and EvictNode each take one parameter, CS, flagged true.
        MethodInfo addNodeObj = new MethodInfo("addNode",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),clusteringService);
        addNodeObj.addParameter("CS",true);
        dictionary.setMethodInfo("IBMTSSVC_ClusteringService", "AddNode", addNodeObj);

        MethodInfo evictNodeObj = new MethodInfo("evictNode",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),clusteringService);
        evictNodeObj.addParameter("CS",true);
        dictionary.setMethodInfo("IBMTSSVC_ClusteringService", "EvictNode", evictNodeObj);

        // The variable addNodeToIOGroupObj registers the CIM method AddNodeToRedundancyGroup, with
        // Node and Group flagged true and Name flagged false.
        MethodInfo addNodeToIOGroupObj = new MethodInfo("addNodeToRedundancyGroup",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),clusteringService);
        addNodeToIOGroupObj.addParameter("Node",true);
        addNodeToIOGroupObj.addParameter("Group",true);
        addNodeToIOGroupObj.addParameter("Name",false);
        dictionary.setMethodInfo("IBMTSSVC_ClusteringService", "AddNodeToRedundancyGroup", addNodeToIOGroupObj);
        
        MethodInfo ShutdownObj = new MethodInfo("shutdown",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),clusteringService);
        ShutdownObj.addParameter("System",true);
        ShutdownObj.addParameter("Force",false);
        dictionary.setMethodInfo("IBMTSSVC_ClusteringService", "Shutdown", ShutdownObj);

        MethodInfo SetTimeZoneObj  = new MethodInfo("setTimeZone",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),clusteringService);
        SetTimeZoneObj.addParameter("Zone",true);
        dictionary.setMethodInfo("IBMTSSVC_ClusteringService", "SetTimeZone", SetTimeZoneObj);

        // SetPasswords flags both of its password parameters false.
        MethodInfo SetPasswordsObj  = new MethodInfo("setPasswords",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),clusteringService);
        SetPasswordsObj.addParameter("AdminPw",false);
        SetPasswordsObj.addParameter("ServicePw",false);
        dictionary.setMethodInfo("IBMTSSVC_ClusteringService", "SetPasswords", SetPasswordsObj);

        MethodInfo ModifyResetPasswordChangeFeatureObj  = new MethodInfo("modifyResetPasswordChangeFeature",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),clusteringService);
        ModifyResetPasswordChangeFeatureObj.addParameter("Enable",true);
        dictionary.setMethodInfo("IBMTSSVC_ClusteringService", "ModifyResetPasswordChangeFeature", ModifyResetPasswordChangeFeatureObj);

        dictionary.setMethodInfo("IBMTSSVC_ClusteringService", "GetResetPasswordChangeFeatureStatus",new MethodInfo("getResetPasswordChangeFeatureStatus",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),clusteringService));
        
        MethodInfo StartStatisticsCollectionObj  = new MethodInfo("startStatisticsCollection",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),clusteringService);
        StartStatisticsCollectionObj.addParameter("Interval",true);
        dictionary.setMethodInfo("IBMTSSVC_ClusteringService", "StartStatisticsCollection", StartStatisticsCollectionObj);

        dictionary.setMethodInfo("IBMTSSVC_ClusteringService", "StopStatisticsCollection",new MethodInfo("stopStatisticsCollection",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),clusteringService));
 
        MethodInfo DumpConfigurationObj  = new MethodInfo("dumpConfiguration",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),clusteringService);
        DumpConfigurationObj.addParameter("Prefix",true);
        dictionary.setMethodInfo("IBMTSSVC_ClusteringService", "DumpConfiguration", DumpConfigurationObj);
        
        MethodInfo UpgradeObj  = new MethodInfo("upgrade",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),clusteringService);
        UpgradeObj.addParameter("FilePath",true);
        dictionary.setMethodInfo("IBMTSSVC_ClusteringService", "Upgrade", UpgradeObj);

        MethodInfo ModifyIPAddressObj = new MethodInfo("modifyIPAddress",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),clusteringService);       
        ModifyIPAddressObj.addParameter("ClusterIP",true);
        dictionary.setMethodInfo("IBMTSSVC_ClusteringService", "ModifyIPAddress",ModifyIPAddressObj);
        
        // ClusteringService Clean and ServiceModeService Clean both use the Java name "clean", on
        // different handler objects.
        MethodInfo clean = new MethodInfo("clean",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),clusteringService);
        clean.addParameter("Filter",true);
        clean.addParameter("Node",false);
        dictionary.setMethodInfo("IBMTSSVC_ClusteringService", "Clean", clean);
        
        MethodInfo dump = new MethodInfo("dump",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),clusteringService);
        dump.addParameter("Type",true);
        dump.addParameter("FileNamePrefix",false);
        dictionary.setMethodInfo("IBMTSSVC_ClusteringService", "Dump", dump);
        
        // From GetDump onward the ClusteringService bindings build their UINT32 value with
        // UnsignedInt32(5L) instead of Integer(5), while keeping the same CIM type.
        MethodInfo getDump = new MethodInfo("getDump",null,new CIMValue(new UnsignedInt32(5L),CIMDataType.getPredefinedType(CIMDataType.UINT32)),clusteringService);
        getDump.addParameter("FilePath",true);
        getDump.addParameter("Node",false);
        dictionary.setMethodInfo("IBMTSSVC_ClusteringService", "GetDump", getDump);

        MethodInfo backupConfiguration = new MethodInfo("backupConfiguration",null,new CIMValue(new UnsignedInt32(5L),CIMDataType.getPredefinedType(CIMDataType.UINT32)),clusteringService);
        backupConfiguration.addParameter("Force",false);
        dictionary.setMethodInfo("IBMTSSVC_ClusteringService", "BackupConfiguration", backupConfiguration);
  
        MethodInfo restoreConfiguration = new MethodInfo("restoreConfiguration",null,new CIMValue(new UnsignedInt32(5L),CIMDataType.getPredefinedType(CIMDataType.UINT32)),clusteringService);
        restoreConfiguration.addParameter("Force",false);
        restoreConfiguration.addParameter("Format",false);
        restoreConfiguration.addParameter("Phase",false);
        dictionary.setMethodInfo("IBMTSSVC_ClusteringService", "RestoreConfiguration", restoreConfiguration);
        
        // ListConfigurationBackups is bound with no parameters. DeleteConfigurationBackup takes
        // only Backup, flagged true.
        dictionary.setMethodInfo("IBMTSSVC_ClusteringService", "ListConfigurationBackups",new MethodInfo("listConfigurationBackups",null,new CIMValue(new UnsignedInt32(5L),CIMDataType.getPredefinedType(CIMDataType.UINT32)),clusteringService));

        MethodInfo deleteConfigurationBackup = new MethodInfo("deleteConfigurationBackup",null,new CIMValue(new UnsignedInt32(5L),CIMDataType.getPredefinedType(CIMDataType.UINT32)),clusteringService);
        deleteConfigurationBackup.addParameter("Backup",true);
        dictionary.setMethodInfo("IBMTSSVC_ClusteringService", "DeleteConfigurationBackup",deleteConfigurationBackup);

        // cluster handles the two IBMTSSVC_Cluster methods. CompleteClusterCreation uses 1 as its
        // UINT32 value and flags all four of its parameters true.
        Cluster cluster = new Cluster();
        
        MethodInfo CompleteClusterCreationObj  = new MethodInfo("completeClusterCreation",null,new CIMValue(new Integer(1),CIMDataType.getPredefinedType(CIMDataType.UINT32)),cluster);
        CompleteClusterCreationObj.addParameter("Name",true);
        CompleteClusterCreationObj.addParameter("ServiceIP",true);
        CompleteClusterCreationObj.addParameter("ServicePassword",true);
        CompleteClusterCreationObj.addParameter("FabricSpeed",true);
        dictionary.setMethodInfo("IBMTSSVC_Cluster", "CompleteClusterCreation", CompleteClusterCreationObj);

        MethodInfo SetLocaleObj  = new MethodInfo("setLocale",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),cluster);
        SetLocaleObj.addParameter("Locale",true);
        dictionary.setMethodInfo("IBMTSSVC_Cluster", "SetLocale", SetLocaleObj);
        
        // serviceModeService backs all seven service-mode methods. Enter takes Node, while the
        // others take SMNode, each flagged true.
        ServiceModeService serviceModeService = new ServiceModeService();
        
		MethodInfo enter = new MethodInfo("enter",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),serviceModeService);
		enter.addParameter("Node",true);
		dictionary.setMethodInfo("IBMTSSVC_ServiceModeService", "Enter", enter);
		
		MethodInfo exit = new MethodInfo("exit",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),serviceModeService);
		exit.addParameter("SMNode",true);
		dictionary.setMethodInfo("IBMTSSVC_ServiceModeService", "Exit", exit);
		
		MethodInfo smClean = new MethodInfo("clean",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),serviceModeService);
		smClean.addParameter("SMNode",true);
		smClean.addParameter("Filter",true);
		dictionary.setMethodInfo("IBMTSSVC_ServiceModeService", "Clean", smClean);
		
		MethodInfo smDump = new MethodInfo("dump",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),serviceModeService);
		smDump.addParameter("SMNode",true);
		smDump.addParameter("FileNamePrefix",false);
		dictionary.setMethodInfo("IBMTSSVC_ServiceModeService", "Dump", smDump);
	
		MethodInfo smGetDump = new MethodInfo("getDump",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),serviceModeService);
		smGetDump.addParameter("SMNode",true);
		smGetDump.addParameter("FilePath",true);
		dictionary.setMethodInfo("IBMTSSVC_ServiceModeService", "GetDump", smGetDump);
		
		// GetDumpDecoded takes the same SMNode and FilePath pair as GetDump and is bound to its
		// own Java method.
		MethodInfo smGetDumpDecoded = new MethodInfo("getDumpDecoded",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),serviceModeService);
		smGetDumpDecoded.addParameter("SMNode",true);
		smGetDumpDecoded.addParameter("FilePath",true);
		dictionary.setMethodInfo("IBMTSSVC_ServiceModeService", "GetDumpDecoded", smGetDumpDecoded);
		
		MethodInfo smUpgradeObj = new MethodInfo("upgrade",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),serviceModeService);
		smUpgradeObj.addParameter("SMNode",true);
		smUpgradeObj.addParameter("FilePath",true);
		dictionary.setMethodInfo("IBMTSSVC_ServiceModeService", "Upgrade", smUpgradeObj);
	
		// messagelog is shared by every MessageLog method. ClearLog and PositionToFirstRecord are
		// bound with no parameters.
		MessageLog messagelog = new MessageLog();
		
		dictionary.setMethodInfo("IBMTSSVC_MessageLog", "ClearLog",new MethodInfo("clearLog",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),messagelog));
		
		dictionary.setMethodInfo("IBMTSSVC_MessageLog", "PositionToFirstRecord",new MethodInfo("positionToFirstRecord",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),messagelog));
	    
		// PositionToFirstRecordType takes four parameters, all flagged false.
		MethodInfo positionToFirstRecordType = new MethodInfo("positionToFirstRecordType",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),messagelog);
		positionToFirstRecordType.addParameter("ObjectType",false);
		positionToFirstRecordType.addParameter("ObjectID",false);
		positionToFirstRecordType.addParameter("ConfigOnly",false);
		positionToFirstRecordType.addParameter("UnfixedOnly",false);
		dictionary.setMethodInfo("IBMTSSVC_MessageLog", "PositionToFirstRecordType", positionToFirstRecordType);
		
		MethodInfo positionToFirstRecordRoot = new MethodInfo("positionToFirstRecordRoot",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),messagelog);
		positionToFirstRecordRoot.addParameter("RootSequenceNumber",true);
		dictionary.setMethodInfo("IBMTSSVC_MessageLog", "PositionToFirstRecordRoot", positionToFirstRecordRoot);
	    
		// PositionAtRecord flags MoveAbsolute and recordNumber true, and IterationIdentifier
		// false.
		MethodInfo positionAtRecord = new MethodInfo("positionAtRecord",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),messagelog);
		positionAtRecord.addParameter("IterationIdentifier",false);
		positionAtRecord.addParameter("MoveAbsolute",true);
		positionAtRecord.addParameter("recordNumber",true);
		dictionary.setMethodInfo("IBMTSSVC_MessageLog", "PositionAtRecord", positionAtRecord);
	    
		MethodInfo getRecord = new MethodInfo("getRecord",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),messagelog);
		getRecord.addParameter("IterationIdentifier",true);
		getRecord.addParameter("PositionToNext",true);
		dictionary.setMethodInfo("IBMTSSVC_MessageLog", "GetRecord", getRecord);
		
		MethodInfo cancelIteration = new MethodInfo("cancelIteration",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),messagelog);
		cancelIteration.addParameter("IterationIdentifier",false);
		dictionary.setMethodInfo("IBMTSSVC_MessageLog", "CancelIteration", cancelIteration);
		
		MethodInfo fixRecord = new MethodInfo("fixRecord",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),messagelog);
		fixRecord.addParameter("RecordNumber",true);
		dictionary.setMethodInfo("IBMTSSVC_MessageLog", "FixRecord", fixRecord);
		
		MethodInfo unfixRecord = new MethodInfo("unfixRecord",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),messagelog);
		unfixRecord.addParameter("RecordNumber",true);
		dictionary.setMethodInfo("IBMTSSVC_MessageLog", "UnfixRecord", unfixRecord);
	
		// ModifyErrorSettings lists its five SNMP and e-mail parameters, all flagged false.
		MethodInfo modifyErrorSettings = new MethodInfo("modifyErrorSettings",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),messagelog);
		modifyErrorSettings.addParameter("SNMPTrap",false);
		modifyErrorSettings.addParameter("SNMPManagerIP",false);
		modifyErrorSettings.addParameter("SNMPCommunity",false);
		modifyErrorSettings.addParameter("EmailAlert",false);
		modifyErrorSettings.addParameter("EmailAddress",false);
		dictionary.setMethodInfo("IBMTSSVC_MessageLog", "ModifyErrorSettings", modifyErrorSettings);

		MethodInfo getAllRecords = new MethodInfo("getAllRecords",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),messagelog);
		getAllRecords.addParameter("ErrorOnly",false);
		dictionary.setMethodInfo("IBMTSSVC_MessageLog", "GetAllRecords", getAllRecords);

		//Provider
		Provider providerObj = new Provider();
		
		// The IBMTSSVC_Provider methods are all bound to providerObj, and every parameter they
		// list is flagged true.
		MethodInfo add2062Cluster = new MethodInfo("add2062Cluster",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),providerObj);
		add2062Cluster.addParameter("User",true);
		add2062Cluster.addParameter("Password",true);
		add2062Cluster.addParameter("ClusterIP",true);
		add2062Cluster.addParameter("ClusterName",true);
		add2062Cluster.addParameter("SwitchIDs",true);
		dictionary.setMethodInfo("IBMTSSVC_Provider", "Add2062Cluster", add2062Cluster);

		MethodInfo add2145Cluster = new MethodInfo("add2145Cluster",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),providerObj);
		add2145Cluster.addParameter("ClusterIP",true);
		dictionary.setMethodInfo("IBMTSSVC_Provider", "Add2145Cluster", add2145Cluster);

		// Create2062Cluster lists eight parameters, the largest list in this method.
		// Add2145Cluster and RemoveCluster take ClusterIP alone.
		MethodInfo create2062Cluster = new MethodInfo("create2062Cluster",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),providerObj);
		create2062Cluster.addParameter("SwitchIP",true);
		create2062Cluster.addParameter("User",true);
		create2062Cluster.addParameter("Password",true);
		create2062Cluster.addParameter("ClusterIP",true);
		create2062Cluster.addParameter("ClusterName",true);
		create2062Cluster.addParameter("Slot",true);
		create2062Cluster.addParameter("Node",true);
		create2062Cluster.addParameter("SwitchIDs",true);
		dictionary.setMethodInfo("IBMTSSVC_Provider", "Create2062Cluster", create2062Cluster);

		MethodInfo removeCluster = new MethodInfo("removeCluster",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),providerObj);
		removeCluster.addParameter("ClusterIP",true);
		dictionary.setMethodInfo("IBMTSSVC_Provider", "RemoveCluster", removeCluster);

		MethodInfo reset2062Node = new MethodInfo("reset2062Node",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),providerObj);
		reset2062Node.addParameter("SwitchIP",true);
		reset2062Node.addParameter("User",true);
		reset2062Node.addParameter("Password",true);
		reset2062Node.addParameter("Slot",true);
		reset2062Node.addParameter("Node",true);
		dictionary.setMethodInfo("IBMTSSVC_Provider", "Reset2062Node", reset2062Node);
		
		MethodInfo reload2062Node = new MethodInfo("reload2062Node",null,new CIMValue(new Integer(5),CIMDataType.getPredefinedType(CIMDataType.UINT32)),providerObj);
		reload2062Node.addParameter("SwitchIP",true);
		reload2062Node.addParameter("User",true);
		reload2062Node.addParameter("Password",true);
		reload2062Node.addParameter("Slot",true);
		reload2062Node.addParameter("Node",true);
		dictionary.setMethodInfo("IBMTSSVC_Provider", "Reload2062Node", reload2062Node);
		
    	}

	/**
	 * Returns the prefix as currently set. Templates already registered keep the value that was
	 * read during populateDictionary.
	 */
	public static String getPathToCli() {
		return pathToCli;
	}

	/**
	 * @param pathToCli the pathToCli to set
	 */
	public static void setPathToCli(String pathToCli) {
		// Stores the prefix without any checks, and only populateDictionary calls made afterwards
		// see it. A null value would make those templates begin with the text "null", because Java
		// string concatenation writes null that way.
		SVCCmdHandler.pathToCli = pathToCli;
	}

}
