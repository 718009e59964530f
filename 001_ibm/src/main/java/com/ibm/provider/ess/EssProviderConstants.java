/*
 * Collects the fixed values a CIM storage provider shares across its code: cached CIMDataType
 * instances for typing properties, the CIM class and association names it publishes, the extrinsic
 * method names it answers to, command-line keywords and column-format strings, numeric codes for
 * host types, services and storage settings, and byte-size multipliers. Classes implement or
 * import the interface to read these fields. No state changes at run time and no call order
 * matters; the only work done is resolving the CIMDataType fields once, when the interface is
 * initialized. Interface fields are implicitly public, static and final, so the explicit modifiers
 * add nothing.
 */
package com.ibm.provider.ess;

import com.ibm.cim.CIMDataType;

/**
 * IBM ESS
 *
 * Constants 
 */
public interface EssProviderConstants {

	/**
	 * Each DT_ field holds the result of one getPredefinedType call made at interface
	 * initialization, so code that types many properties reuses these objects instead of repeating
	 * the lookup; array types exist here only for UINT16, UINT32, UINT64 and STRING.
	 */
	public static final CIMDataType DT_DATE = CIMDataType.getPredefinedType(CIMDataType.DATETIME);
	public static final CIMDataType DT_UINT8 = CIMDataType.getPredefinedType(CIMDataType.UINT8);
	public static final CIMDataType DT_UINT16 = CIMDataType.getPredefinedType(CIMDataType.UINT16);
	public static final CIMDataType DT_UINT32 = CIMDataType.getPredefinedType(CIMDataType.UINT32);
	public static final CIMDataType DT_UINT64 = CIMDataType.getPredefinedType(CIMDataType.UINT64);
	public static final CIMDataType DT_STRING = CIMDataType.getPredefinedType(CIMDataType.STRING);
	public static final CIMDataType DT_REAL32 = CIMDataType.getPredefinedType(CIMDataType.REAL32);
	public static final CIMDataType DT_BOOLEAN = CIMDataType.getPredefinedType(CIMDataType.BOOLEAN);
	public static final CIMDataType DT_REFERENCE = CIMDataType.getPredefinedType(CIMDataType.REFERENCE);
	public static final CIMDataType DT_UINT16_ARRAY = CIMDataType.getPredefinedType(CIMDataType.UINT16_ARRAY);
	public static final CIMDataType DT_UINT32_ARRAY = CIMDataType.getPredefinedType(CIMDataType.UINT32_ARRAY);
	public static final CIMDataType DT_UINT64_ARRAY = CIMDataType.getPredefinedType(CIMDataType.UINT64_ARRAY);
	public static final CIMDataType DT_STRING_ARRAY = CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY);


	/**
	 * Constants for the IBMTSESS classes, properties, etc.
	 */

	// Classes
	public static final String ESS_StorageSystem = "IBMTSESS_StorageSystem";

	/**
	 * Field names and the CIM class strings they hold often differ, e.g. ESS_Controller holds the
	 * SCSI protocol controller class, so search by string value rather than field name when
	 * tracing a class through the provider.
	 */
	public static final String ESS_Controller = "IBMTSESS_SCSIProtocolController"; 
	public static final String ESS_VolumeSpace = "IBMTSESS_VolumeSpace"; 
	public static final String ESS_Volume = "IBMTSESS_Volume";
	public static final String ESS_RemoteVolume = "IBMTSESS_RemoteVolume";
	public static final String ESS_Host = "IBMTSESS_Host"; 
	public static final String ESS_Initiator = "IBMTSESS_Initiator";
	
	public static final String ESS_StorageConfigurationService = "IBMTSESS_StorageConfigurationService";
	public static final String ESS_StorageAccessService = "IBMTSESS_StorageAccessService";
	public static final String ESS_Product = "IBMTSESS_Product";

	public static final String ESS_FCPort = "IBMTSESS_FCPort";

	/**
	 * These five pair generic field names with differently named classes: account management is
	 * the hardware ID management service, authorization is the LUN mask privilege service, a
	 * hardware account is a StorageHardwareID and access control information is a Privilege.
	 */
	public static final String ESS_AccountManagementService = "IBMTSESS_StorageHardwareIDManagementService";
	public static final String ESS_AuthorizationService = "IBMTSESS_LunMaskPrivilegeService";
	public static final String ESS_HardwareAccount = "IBMTSESS_StorageHardwareID";
	public static final String ESS_AccessControlInformation = "IBMTSESS_Privilege";
	public static final String ESS_ControllerAccess = "IBMTSESS_ControllerAccess";

	public static final String ESS_StorageSetting = "IBMTSESS_StorageSetting";
	public static final String ESS_StorageCapabilities = "IBMTSESS_StorageCapabilities";
	
	public static final String ESS_Chassis = "IBMTSESS_Chassis";
	public static final String ESS_ExtraCapacitySet = "IBMTSESS_ExtraCapacitySet";

	public static final String ESS_RemoteServiceAccessPoint = "IBMTSESS_RemoteServiceAccessPoint";

	public static final String ESS_StorageProcessorCard = "IBMTSESS_StorageProcessorCard";

	public static final String ESS_DiskDrive = "IBMTSESS_DiskDrive";
	public static final String ESS_PhysicalPackage = "IBMTSESS_PhysicalPackage";
	public static final String ESS_CIMXMLCommunicationMechanism = "IBMTSESS_CIMXMLCommunicationMechanism";
	public static final String ESS_ControllerConfigurationService = "IBMTSESS_ControllerConfigurationService";
	public static final String ESS_DeviceMaskingCapabilities = "IBMTSESS_DeviceMaskingCapabilities";
	/**
	 * ESS_StandardProfile holds the RegisteredProfile class name; throughout this interface
	 * "Standard" in a field name corresponds to "Profile" in the value.
	 */
	public static final String ESS_StandardProfile = "IBMTSESS_RegisteredProfile";
	public static final String ESS_ObjectManager = "IBMTSESS_ObjectManager";
	public static final String ESS_Namespace = "IBMTSESS_Namespace";

	public static final String ESS_Location = "IBMTSESS_Location";
	/**
	 * The field says InitiatorSettingData but the class is StorageClientSettingData.
	 */
	public static final String ESS_InitiatorSettingData = "IBMTSESS_StorageClientSettingData";
	public static final String ESS_StorageExtent = "IBMTSESS_StorageExtent";
	public static final String ESS_PrimordialStoragePool = "IBMTSESS_PrimordialStoragePool";
	public static final String ESS_Provider = "IBMTSESS_Provider";
	public static final String ESS_PPRCPath = "IBMTSESS_PPRCPath";
	public static final String ESS_RegisteredSubProfile = "IBMTSESS_RegisteredSubProfile";

	public static final String ESS_Cluster = "IBMTSESS_Cluster";
	public static final String ESS_ProtocolControllerMaskingCapabilities = "IBMTSESS_ProtocolControllerMaskingCapabilities";

	public static final String ESS_SoftwareIdentity = "IBMTSESS_SoftwareIdentity";
	public static final String ESS_StorageConfigurationCapabilities = "IBMTSESS_StorageConfigurationCapabilities";

	/**
	 * MP_ values carry the shorter IBMTS_ prefix, without the ESS segment every ESS_ value has, so
	 * they name classes outside the IBMTSESS_ family.
	 */
	public static final String MP_IndicationFilter = "IBMTS_IndicationFilter";
	public static final String MP_System = "IBMTS_System";

	/**
	 * ESS_Job names the ConcreteJob class.
	 */
	public static final String ESS_Job = "IBMTSESS_ConcreteJob";


	// Associations
	public static final String ESS_AllocatedFromStoragePool = "IBMTSESS_AllocatedFromStoragePool";
	/**
	 * Association class names follow; as with the classes above, several differ from their field
	 * names, e.g. ESS_ControllerToVolume is ProtocolControllerForUnit and ESS_ConcreteIdentityPort
	 * is ProtocolControllerForPort.
	 */
	public static final String ESS_StorageSystemToVolume = "IBMTSESS_StorageSystemToVolume"; 
	public static final String ESS_StorageSystemToStorageExtent = "IBMTSESS_StorageSystemToStorageExtent"; 
	public static final String ESS_StorageSystemToPort = "IBMTSESS_StorageSystemToPort"; 
	public static final String ESS_HostToInitiator = "IBMTSESS_HostToInitiator";
	public static final String ESS_InitiatorAccess  = "IBMTSESS_InitiatorAccess";
	public static final String ESS_ControllerToVolume = "IBMTSESS_ProtocolControllerForUnit"; 
	/**
	 * HostedService and its numbered variants 2 through 6 (5 and 6 are declared further down) are
	 * separate association class names, not aliases of one another.
	 */
	public static final String ESS_HostedService = "IBMTSESS_HostedService";
	public static final String ESS_HostedService2 = "IBMTSESS_HostedService2";
	public static final String ESS_HostedService3 = "IBMTSESS_HostedService3";
	public static final String ESS_HostedService4 = "IBMTSESS_HostedService4";
	public static final String ESS_ConcreteIdentityPort = "IBMTSESS_ProtocolControllerForPort";

	/**
	 * ESS_ManagesAccount and ESS_AuthorizedUse both hold ConcreteDependency classes, one for
	 * hardware IDs and one for privileges.
	 */
	public static final String ESS_ManagesAccount  = "IBMTSESS_ConcreteDependencyStorageHardwareID";
	public static final String ESS_AuthorizationSubject  = "IBMTSESS_AuthorizedSubject";
	public static final String ESS_AuthorizationTarget  = "IBMTSESS_AuthorizedTarget";
	public static final String ESS_AuthorizedUse  = "IBMTSESS_ConcreteDependencyPrivilege";

	public static final String ESS_HostedStoragePool = "IBMTSESS_HostedStoragePool";
	public static final String ESS_ElementSetting = "IBMTSESS_ElementSettingData";
	public static final String ESS_ElementCapabilities = "IBMTSESS_ElementCapabilities";
	public static final String ESS_StorageSystemToController = "IBMTSESS_StorageSystemToController";

	public static final String ESS_ConcreteIdentityInitiator = "IBMTSESS_ConcreteIdentityInitiator"; 
	public static final String ESS_ComputerSystemPackage = "IBMTSESS_ComputerSystemPackage"; 
	public static final String ESS_ComputerSystemPhysicalPackage = "IBMTSESS_ComputerSystemPhysicalPackage"; 
	public static final String ESS_ConcreteIdentityCapSet = "IBMTSESS_ConcreteIdentityCapSet";
	public static final String ESS_ProductPhysicalComponent = "IBMTSESS_ProductPhysicalComponent";
	public static final String ESS_HostedAccessPoint = "IBMTSESS_HostedAccessPoint";
	public static final String ESS_ComputerSystemPackageCard = "IBMTSESS_ComputerSystemPackageCard";
	public static final String ESS_MemberOfCollection = "IBMTSESS_MemberOfCollection";
	public static final String ESS_MediaPresent = "IBMTSESS_MediaPresent";

	public static final String ESS_Realizes = "IBMTSESS_Realizes";
	public static final String ESS_SystemDevice = "IBMTSESS_SystemDevice";
	public static final String ESS_AuthorizedTargetToVolume = "IBMTSESS_AuthorizedTargetToVolume";
	public static final String ESS_ConcreteDependencyController = "IBMTSESS_ConcreteDependencyController";

	public static final String ESS_ElementCapabilitiesMasking	= "IBMTSESS_ElementCapabilitiesMasking";
	public static final String ESS_HostedAccessPointCommunicationMech = "IBMTSESS_HostedAccessPointCommunicationMech"; 

	/**
	 * The ConformsTo values end in Profile even though the field names end in Standard.
	 */
	public static final String ESS_ElementConformsToStandard = "IBMTSESS_ElementConformsToProfile";
	public static final String ESS_IndicationFiltersConformsToStandard = "IBMTSESS_IndicationFiltersConformsToProfile";
	public static final String ESS_IndicationFiltersConformsToSubProfile = "IBMTSESS_IndicationFiltersConformsToSubProfile";
	public static final String ESS_SubProfileExtendsProfile = "IBMTSESS_SubProfileExtendsProfile";
	public static final String ESS_HostedService5= "IBMTSESS_HostedService5";
	public static final String ESS_ConcreteDependencyProfile = "IBMTSESS_ConcreteDependencyProfile";
	public static final String ESS_NamespaceInManager = "IBMTSESS_NamespaceInManager";
	public static final String ESS_ElementConformsToStandardNameSpace = "IBMTSESS_ElementConformsToProfileNameSpace";
	public static final String ESS_PhysicalElementLocation = "IBMTSESS_PhysicalElementLocation";
	public static final String ESS_InitiatorElementSettingData = "IBMTSESS_InitiatorElementSettingData";
	public static final String ESS_MediaPresentExtent = "IBMTSESS_MediaPresentExtent";
	public static final String ESS_Component = "IBMTSESS_Component";

	public static final String ESS_HostedPrimordialStoragePool = "IBMTSESS_HostedPrimordialStoragePool";
	public static final String ESS_EltCapabilitiesStgPool = "IBMTSESS_EltCapabilitiesStgPool";
	/**
	 * The local StorageSynchronized class is paired with remote source and remote target variants,
	 * giving three distinct association names.
	 */
	public static final String ESS_StorageSynchronized = "IBMTSESS_StorageSynchronized";
	public static final String ESS_RemoteSourceStorageSynchronized = "IBMTSESS_RemoteSourceStorageSynchronized";
	public static final String ESS_RemoteTargetStorageSynchronized = "IBMTSESS_RemoteTargetStorageSynchronized";
    public static final String ESS_ObjectManagerIsProvider = "IBMTSESS_ObjectManagerIsProvider";
    
    /**
     * Statistics names come in pairs of a Statistics and a StatisticalData class for volumes,
     * volume spaces, storage extents and FC ports; the Get...Statistics method names further down
     * cover the same four element kinds.
     */
    public static final String ESS_VolumeStatistics="IBMTSESS_VolumeStatistics";
	public static final String ESS_VolumeSpaceStatistics="IBMTSESS_VolumeSpaceStatistics";
	public static final String ESS_VolumeStatisticalData="IBMTSESS_VolumeStatisticalData";
	public static final String ESS_VolumeSpaceStatisticalData="IBMTSESS_VolumeSpaceStatisticalData";
	public static final String ESS_StorageExtentStatistics="IBMTSESS_StorageExtentStatistics";
	public static final String ESS_StorageExtentStatisticalData="IBMTSESS_StorageExtentStatisticalData";
	public static final String ESS_FCPortStatistics="IBMTSESS_FCPortStatistics";
	public static final String ESS_FCPortStatisticalData="IBMTSESS_FCPortStatisticalData";
	public static final String ESS_PerformanceStatisticsService="IBMTSESS_PerformanceStatisticsService";
	public static final String ESS_HostedService6="IBMTSESS_HostedService6";
    public static final String ESS_SubProfileRequiresProfile="IBMTSESS_SubProfileRequiresProfile";
    public static final String ESS_ComponentCS="IBMTSESS_ComponentCS";
 	
	/**
	 * Multiple profiles
	 */
	public static final String ESS_BasedOn = "IBMTSESS_BasedOn";
	/**
	 * Grouped by profile below; the grouping comments are the only link between a name and its
	 * profile, since the values themselves carry no profile marker.
	 */
	public static final String ESS_PCMEltCapabilities = "IBMTSESS_PCMEltCapabilities";

    /**
	 * Availability Suite profile
	 */
	public static final String ESS_SAPAvailableForElement = "IBMTSESS_SAPAvailableForElement";
	public static final String ESS_V8Pack = "IBMTSESS_V8Pack";
	public static final String ESS_RealizesExtent = "IBMTSESS_RealizesExtent";

    /**
	 * Software profile
	 */
	public static final String ESS_PackagedComponent = "IBMTSESS_PackagedComponent";
	public static final String ESS_InstalledSoftwareIdentity = "IBMTSESS_InstalledSoftwareIdentity";
	public static final String ESS_DeviceSoftwareIdentity = "IBMTSESS_DeviceSoftwareIdentity";

    /**
	 * Ficon profile
	 */
	public static final String ESS_RDiskDrive = "IBMTSESS_RDiskDrive";

    /**
	 * Integrated configuration profile
	 */
	public static final String ESS_StgConfigSrvEltCapabilities = "IBMTSESS_StgConfigSrvEltCapabilities";
	/**
	 * ESS_Pool2PrimordialPool keeps the digit 2 in its class name, so it must be matched exactly.
	 */
	public static final String ESS_Pool2PrimordialPool = "IBMTSESS_Pool2PrimordialPool";

	/**
	 * PPRC profile
	 */
	public static final String ESS_AsyncPPRCService = "IBMTSESS_AsyncPPRCService";

	/**
	 * These two sit after the PPRC group but their names carry no PPRC marker.
	 */
	public static final String ESS_HostedDependency = "IBMTSESS_HostedDependency";
	public static final String ESS_SystemElementSettingData = "IBMTSESS_SystemElementSettingData";

	



	// Properties
	public static final String Name = "Name";
	/**
	 * Property names whose values equal their field names.
	 */
	public static final String SystemName = "SystemName";
	public static final String IdentifyingNumber = "IdentifyingNumber";

	/**
	 * Object keywords for the command-line interface; CLI_host holds "hostconnection", not "host".
	 */
	public static final String CLI_server = "server";
	public static final String CLI_port = "port";
	public static final String CLI_volumespace = "volumespace";
	public static final String CLI_volume = "volume";
	public static final String CLI_host = "hostconnection";
	public static final String CLI_volumeaccess = "volumeaccess";
	public static final String CLI_diskgroup = "diskgroup";

	/**
	 * Action keywords, all lower case, paired with the object keywords above.
	 */
	public static final String CLI_list = "list";
	public static final String CLI_create = "create";
	public static final String CLI_delete = "delete";
	public static final String CLI_set = "set";


	/**
	 * Method names; createVolume and modifyVolume are lower camel case, while createModifyVolume
	 * and createVolAccess hold the CIM-style names CreateOrModifyElementFromStoragePool and
	 * Expose, so the field name does not predict the value.
	 */
	public static final String createVolume = "createVolume";
	public static final String modifyVolume = "modifyVolume";
	public static final String createModifyVolume = "CreateOrModifyElementFromStoragePool";
	public static final String removeDevice = "RemoveDevice";
	public static final String attachDevice = "AttachDevice";
	public static final String createVolAccess = "Expose";
	public static final String createHA = "CreateStorageHardwareID";
	public static final String deleteHA = "DeleteStorageHardwareID";
	public static final String assignAccess = "AssignAccess";
	public static final String removeAccess = "RemoveAccess";

	/**
	 * Session management names, one for a session and one for its volumes.
	 */
	public static final String manageSession = "ManageSession";
	public static final String manageSessionVolume = "ManageSessionVolume";

	/**
	 * One management method and four query methods for the asynchronous copy service.
	 */
	public static final String manageAsyncPPRC = "ManageAsyncPPRC";
	public static final String queryXDCIncrementStatus = "QueryXDCIncrementStatus";
	public static final String queryXDCOutOfSyncStatus = "QueryXDCOutOfSyncStatus";
	public static final String queryXDCSessionsAndDevices = "QueryXDCSessionsAndDevices";
	public static final String queryAsyncPPRCStatus = "QueryAsyncPPRCStatus";

	/**
	 * register and deregister hold the full RegisterForStatisticsCollection and
	 * DeRegisterForStatisticsCollection names.
	 */
	public static final String getStatisticsFiles = "GetStatisticsFiles";
	public static final String startStatisticsCollection = "StartStatisticsCollection";
	public static final String stopStatisticsCollection = "StopStatisticsCollection";
	public static final String startService = "StartService";
	public static final String stopService = "StopService";
	public static final String getVolumeStatistics = "GetVolumeStatistics";
	public static final String getVolumeSpaceStatistics = "GetVolumeSpaceStatistics";
	public static final String getStorageExtentStatistics = "GetStorageExtentStatistics";
	public static final String getFCPortStatistics = "GetFCPortStatistics";
	public static final String register = "RegisterForStatisticsCollection";
	public static final String deregister = "DeRegisterForStatisticsCollection";
	/**
	 * operationSuccess is a message text, not a method name, and contains a space.
	 */
	public static final String operationSuccess = "Operation Successful";

	/**
	 * Eight disks per disk group, so for example 3 groups hold 3 * 8 = 24 disks.
	 */
	public static final int numOfDiskPerDiskGrp = 8;
	/**
	 * Each format string holds an object keyword, a "-", the text fmt and then a comma-separated
	 * column list; diskgroupFmt lists 8 columns and volumeFmt lists 8, while volumeSpaceFmt lists
	 * 10, so column counts differ between objects.
	 */
	public static final String diskgroupFmt = "diskgroup-fmtdg,raid,width,dcap,rpm,dd,loc,status";

	public static final String volumeFmt = "volume-fmtvol,cap,units,voltype,lss,vs,label,volser";
	public static final String volumeSpaceFmt = "volumespace-fmtvs,raid,cap,free,fmt,on,vols,lss,status,ssid";
	/**
	 * Holds IBMTS_ObjectManager, which differs from ESS_ObjectManager (IBMTSESS_ObjectManager);
	 * the two must not be swapped.
	 */
	public static final String ESSMP_ObjectManager = "IBMTS_ObjectManager";
	/**
	 * A relative path, so Java resolves it against the working directory of the running process,
	 * and the output location changes with where that process is started.
	 */
	public static final String PERFSSTATS_OUTPUTDIR = "./perfstats";
	
	
	// HostTypes
	public static final int TS_AIX = 0;
	public static final int TS_DGUX = 1;
	public static final int TS_DYNIX = 2;
	public static final int TS_HPUX = 3;
	public static final int TS_IRIX = 4;
	public static final int TS_ISCSI = 5;
	public static final int TS_LINUX = 6;
	public static final int TS_LINUXPPRC = 7;
	public static final int TS_LINUX390 = 8;
	public static final int TS_NETWARE = 9;
	public static final int TS_NT4 = 10;
	public static final int TS_OPENVMS = 11;
	public static final int TS_OS400 = 12;
	public static final int TS_SOLARIS251 = 13;
	public static final int TS_SOLARIS26 = 14;
	public static final int TS_TRU64 = 15;
	public static final int TS_SANFILESYSTEMAIX = 16; 
	public static final int TS_SANFILESYSTEMLINUX = 17;
	public static final int TS_SANVOLCONTROLLER = 18; 
	public static final int TS_SUNMPXIO = 19;
	public static final int TS_VMWARE = 20;
	public static final int TS_OS400_B = 21;
	public static final int TS_PLINUX = 22;
	public static final int TS_FUJITSU = 23;
	public static final int TS_AMDLINUXRHEL = 24;
	public static final int TS_AMDLINUXSUSE = 25;
	public static final int TS_APPLEOSX = 26;
	public static final int TS_LINUXRHEL = 27;
	public static final int TS_LINUXSUSE = 28;
	public static final int TS_LINUXRF = 29;
	public static final int TS_LINUXDT = 30;
	public static final int TS_WIN2000 = 31;
	public static final int TS_WIN2003 = 32;

	/**
	 * CT_ codes use a separate numbering from TS_, e.g. TS_AIX is 0 but CT_AIX is 9, and not every
	 * TS_ type has a CT_ counterpart, so converting between them needs an explicit mapping rather
	 * than arithmetic.
	 */
	public static final int CT_SOLARIS = 3;
	public static final int CT_HPUX = 4;
	public static final int CT_OPENVMS = 5;
	public static final int CT_TRU64 = 6;
	public static final int CT_NETWARE = 7;
	public static final int CT_SEQUENT = 8;
	public static final int CT_AIX = 9;
	public static final int CT_DGUX = 10;
	public static final int CT_DYNIX = 11;
	public static final int CT_IRIX = 12;
	public static final int CT_ISCSI = 13;
	public static final int CT_LINUX = 14;
	public static final int CT_WINDOWS = 15;
	public static final int CT_OS400 = 16;
	public static final int CT_SUNVOLCONTROLLER = 32770;
	public static final int CT_VMWARE = 32780;
	public static final int CT_SUNMPXIO = 32790;
	public static final int CT_APPLEOSX = 32800;

	// NIService names
	public static final byte NI_ASYNC_PPRC_SERVICE = 0;
	public static final byte NI_CONFIGURATION_RECOVERY_SERVICE = 1;
	public static final byte NI_COPY_COMMON_SERVICE = 2;
	public static final byte NI_DOMAIN_SERVICE = 3;
	public static final byte NI_ENTERPRISE_SERVICE = 4;
	public static final byte NI_EVENT_SERVICE = 5;
	public static final byte NI_FLASHCOPY_SERVICE = 6;
	public static final byte NI_HOST_CONFIGURATION_SERVICE = 7;
	public static final byte NI_LOGICAL_CONFIGURATION_SERVICE = 8;
	public static final byte NI_OFFLINE_DOMAIN_SERVICE = 9;
	public static final byte NI_PERFORMANCE_SERVICE = 10;
	public static final byte NI_PHYSICAL_CONFIGURATION_SERVICE = 11;
	public static final byte NI_PPRC_SERVICE = 12;
	public static final byte NI_SECURITY_SERVICE = 13;
	public static final byte NI_SESSION_SERVICE = 14;
	public static final byte NI_ESSNI_SERVICE = 15;

	//String representation of the same
	public static final String NIAsyncPPRCService = "NIAsyncPPRCService";
	public static final String NIConfigurationRecoveryService = "NIConfigurationRecoveryService";
	public static final String NICopyCommonService = "NICopyCommonService";
	public static final String NIDomainService = "NIDomainService";
	public static final String NIEnterpriseService = "NIEnterpriseService";
	public static final String NIEventService = "NIEventService";
	public static final String NIFlashCopyService = "NIFlashCopyService";
	public static final String NIHostConfigurationService = "NIHostConfigurationService";
	public static final String NILogicalConfigurationService = "NILogicalConfigurationService";
	public static final String NIOfflineDomainService = "NIOfflineDomainService";
	public static final String NIPerformanceService = "NIPerformanceService";
	public static final String NIPhysicalConfigurationService = "NIPhysicalConfigurationService";
	public static final String NIPPRCService = "NIPPRCService";
	/**
	 * The value capitalizes SCSI in full although the field name writes Scsi.
	 */
	public static final String NIScsiHostPort = "NISCSIHostPort";
	public static final String NISecurityService = "NISecurityService";
	public static final String NISessionService = "NISessionService";

	public static final String NIConfigurationAdvisor = "NIConfigurationAdvisor";

	/**
	 * Advisor codes reuse 0 and 1, which are also service codes above, so a byte alone does not
	 * say which set it belongs to; only the configuration advisor has a string name.
	 */
	public static final byte NI_CONFIGURATION_ADVISOR = 0;
	public static final byte NI_ENTERPRISE_ADVISOR = 1;


	//Management Objectname prefixes
	public static final String NI_HARDWARE_ID = "hW_";
	public static final String NI_PROTOCOL_CONTROLLER = "pC_";

	/**
	 * Placeholder text used when no element name is available.
	 */
	public static final String DEFAULT_ELEMENT_NAME = "NOT SET";
	public static final String SERVER_NAME = "IBM TotalStorage";
	public static final String SYSTEM_NAME = "Enterprise Storage System";

	/**
	 * Display names and four-digit type codes are Strings, so compare them with equals, not ==.
	 */
	public static final String SERVER_NAME_DS800 = "ESS 800";
	public static final String SERVER_NAME_DS8000 = "DS8000";
	public static final String SERVER_NAME_DS6000 = "DS6000";

	public static final String SERVER_TYPE_2107 = "2107";
	public static final String SERVER_TYPE_1750 = "1750";

	/**
	 * PRODUCT_NAME holds the same text as SERVER_NAME.
	 */
	public static final String PRODUCT_NAME = "IBM TotalStorage";
	public static final String productVendor = "IBM";
	public static final String EssID = "essid";
	/**
	 * Splitting one of the format strings above on this delimiter yields the object keyword first,
	 * e.g. "diskgroup" from diskgroupFmt.
	 */
	public static final String delimiter = "-";


	/**
	 * Decimal multipliers, each 1000 times the previous one; oneTerra2105 needs the L suffix
	 * because 10^12 is beyond the int maximum 2147483647, and zeroPointOneGiga2105 is exactly one
	 * tenth of oneGiga2105; 5 * oneGiga2105 gives 5000000000 as a long.
	 */
	public static final long oneKilo2105 = 1000;
	public static final long oneMega2105 = 1000000;
	public static final long oneGiga2105 = 1000000000;
	public static final long oneTerra2105 = 1000000000000L;
	public static final long zeroPointOneGiga2105 = 100000000;

	/**
	 * Binary multipliers, each 1024 times the previous one: oneGiga is 2^30 and still fits an int,
	 * oneTerra is 2^40 and needs L; zeroPointOneGiga is 2^30 / 10 = 107374182.4 truncated, so ten
	 * of them make 1073741820, 4 short of oneGiga, while 3 * oneGiga is 3221225472.
	 */
	public static final long oneKilo = 1024;
	public static final long oneMega = 1048576;
	public static final long oneGiga = 1073741824;
	public static final long oneTerra = 1099511627776L;
	public static final long zeroPointOneGiga = 107374182;

	/**
	 * NONE is 0 and ALL is 3, which equals STORAGE_SETTING_2105 | STORAGE_SETTING_2107 (1 | 2), so
	 * combining the two single settings bitwise gives ALL.
	 */
	public static final byte STORAGE_SETTING_NONE = 0;
	public static final byte STORAGE_SETTING_2105 = 1;
	public static final byte STORAGE_SETTING_2107 = 2;
	public static final byte STORAGE_SETTING_ALL = 3;

	/**
	 * Lower-case RAID type strings; a value such as "RAID5" does not equal them under equals.
	 */
	public static final String RAID_TYPE_5 = "raid5";
	public static final String RAID_TYPE_10 = "raid10";

	/**
	 * The escapes make the runtime value \root\ibm with single backslashes, 9 characters; a
	 * slash-separated spelling of the same path does not match it under equals.
	 */
	public static final String DEFAULT_NAMESPACE = "\\root\\ibm";

    /**
     * Three distinct volume-group codes spaced ten apart, so a switch over them has one case for
     * each.
     */
    public static final int VG_NUMBER_FICONESCONALL = 10; 
	public static final int VG_NUMBER_SCSIAll = 20; 
	public static final int VG_NUMBER_SCSI520All = 30; 

	// For recognising the format specified for the volume
	
	public static final String FORMAT_3380 = "3380";
	public static final String FORMAT_3390 = "3390";
	public static final String FORMAT_BLOCK512 = "Block512";
	public static final String FORMAT_BLOCK520PROTECTED = "Block520Protected";
	public static final String FORMAT_BLOCK520UNPROTECTED = "Block520Unprotected";
}
