/*
 * Holds the string constants this storage provider works from, in five kinds: class names of
 * managed elements, services, associations and setting data (VE_), method names (MD_), object
 * names and shell command templates for a command-line tool (LS_, AV_, BR_), and column keys for
 * reading that tool's list output. Fields of an interface are implicitly public, static and final,
 * so every implementing class or static import shares one fixed copy, and nothing here runs or
 * holds state. Templates carry numbered placeholders {0}, {1}, … that a caller fills in before
 * running the command, and the count and order of placeholders differ from template to template.
 */
package com.ibm.provider.svc;

/**
 * Constants used in SVC Provider.
 * 
 */
public interface SVCProviderConstants {

	/* Virtual element constants */
	
	public String VE_Cluster					= "IBMTSSVC_Cluster";
	/**
	 * In this element group, every value except the three CIM_ names and the two account names is
	 * the text held by LS_Vendor, an underscore, then a suffix. So LS_Vendor + "_Node" equals
	 * VE_Node.
	 */
	public String VE_Node						= "IBMTSSVC_Node";
	public String VE_RedundancyGroup			= "IBMTSSVC_RedundancyGroup";
	/**
	 * The value ends in BackendVolume, not Extent. Code that matches class names by text must use
	 * the value, so a search for "Extent" will not find this element.
	 */
	public String VE_StorageExtent				= "IBMTSSVC_BackendVolume";
	public String VE_StoragePool				= "IBMTSSVC_StoragePool";
	public String VE_StorageVolume				= "IBMTSSVC_StorageVolume";
	public String VE_FlashCopySyncSet			= "IBMTSSVC_FlashCopySynchronizedSet";
	public String VE_SyncCopySyncSet			= "IBMTSSVC_SyncCopySynchronizedSet";
	public String VE_StorageSettingPool			= "IBMTSSVC_StorageSettingPool";
	public String VE_Host						= "IBMTSSVC_Host";
	public String VE_Product					= "IBMTSSVC_Product";
	public String VE_Chassis					= "IBMTSSVC_Chassis";
	public String VE_StorageHardwareID			= "IBMTSSVC_StorageHardwareID";
	public String VE_Privilege					= "IBMTSSVC_Privilege";
	public String VE_Controller					= "IBMTSSVC_Controller";
	public String VE_FCPort						= "IBMTSSVC_FCPort";
	public String VE_CandidateNode				= "IBMTSSVC_CandidateNode";
	public String VE_TimeZone					= "IBMTSSVC_TimeZone";
	public String VE_RemoteCluster				= "IBMTSSVC_RemoteCluster";
	public String VE_CandidateCluster			= "IBMTSSVC_CandidateCluster";
	public String VE_CandidateVolume			= "IBMTSSVC_CandidateVolume";
	public String VE_RemoteVolume				= "IBMTSSVC_RemoteVolume";
	public String VE_Features					= "IBMTSSVC_Features";
	public String VE_CandidateStorageHardwareID	= "IBMTSSVC_CandidateStorageHardwareID";
	public String VE_BackendController			= "IBMTSSVC_BackendController";
	public String VE_NodeVPD					= "IBMTSSVC_NodeVPD";
	public String VE_Job						= "IBMTSSVC_Job";
	/**
	 * VE_Job and VE_Job1 are two distinct strings, so an equality test against one never matches
	 * the other.
	 */
	public String VE_Job1						= "IBMTSSVC_Job1";
	public String VE_Dumps						= "IBMTSSVC_Dumps";
	/**
	 * These three carry only the CIM_ schema prefix and no vendor prefix, so they name the generic
	 * Common Information Model classes rather than any class of this provider's own.
	 */
	public String VE_CIM_LogicalDevice			= "CIM_LogicalDevice";
	public String VE_CIM_ComputerSystem			= "CIM_ComputerSystem";
	public String VE_CIM_Volume					= "CIM_Volume";
	/**
	 * These two use a shorter vendor prefix than the rest of the group, so a name assembled as
	 * LS_Vendor + "_" + suffix never yields them; compare against the constants directly.
	 */
	public String VE_Account					= "IBMTS_Account";
	public String VE_SecurityAccountOnSystem	= "IBMTS_AccountOnSystem";
	/**
	 * VE_ServiceModeNode and VE_SMNode hold different strings and so name two classes. The
	 * SM-prefixed names here line up by suffix with the SM association names
	 * (VE_SMParticipatingCS, VE_SMSystemVPD, VE_SMSystemDumps) and with the LS_SM object names
	 * used with the service-mode templates.
	 */
	public String VE_ServiceModeNode			= "IBMTSSVC_ServiceModeNode";
	public String VE_SMNode						= "IBMTSSVC_SMNode";
	public String VE_SMNodeVPD					= "IBMTSSVC_SMNodeVPD";
	public String VE_SMCluster					= "IBMTSSVC_SMCluster";
	public String VE_SMDumps					= "IBMTSSVC_SMDumps";

	/* Service constants */

	public String VE_StorageConfigurationService			= "IBMTSSVC_StorageConfigurationService";
	/**
	 * Seven of these nine service names have a matching "ServiceForSystem" association below, e.g.
	 * VE_ClusteringService and VE_ClusteringServiceForSystem. VE_MessageLog pairs with
	 * VE_UseOfMessageLog instead, and VE_Provider has no such pair among these constants.
	 */
	public String VE_LunMaskPrivilegeService				= "IBMTSSVC_LunMaskPrivilegeService";
	public String VE_StorageHardwareIDManagementService		= "IBMTSSVC_StorageHardwareIDManagementService";
	public String VE_ClusteringService						= "IBMTSSVC_ClusteringService";
	public String VE_FilteringService						= "IBMTSSVC_FilteringService";
	public String VE_MessageLog								= "IBMTSSVC_MessageLog";
	public String VE_ServiceModeService						= "IBMTSSVC_ServiceModeService";
	public String VE_Provider								= "IBMTSSVC_Provider";
	public String VE_ControllerConfigurationService			= "IBMTSSVC_ControllerConfigurationService";

	/* Association constants */

	public String VE_AllocatedFromStoragePool								= "IBMTSSVC_AllocatedFromStoragePool";
	/**
	 * In this association group, each value is the vendor prefix plus the constant's own name
	 * without VE_. The single exception is VE_SystemExtent, whose value ends in
	 * SystemBackendVolume.
	 */
	public String VE_StoragePoolComponent									= "IBMTSSVC_StoragePoolComponent";
	public String VE_AvailableTimeZone										= "IBMTSSVC_AvailableTimeZone";
	public String VE_CurrentTimeZone										= "IBMTSSVC_CurrentTimeZone";
	public String VE_ClusteringServiceForSystem								= "IBMTSSVC_ClusteringServiceForSystem";
	public String VE_ClusteringCandidate									= "IBMTSSVC_ClusteringCandidate";
	public String VE_ParticipatingCS										= "IBMTSSVC_ParticipatingCS";
	public String VE_ComputerSystemPackage									= "IBMTSSVC_ComputerSystemPackage";
	public String VE_RedundancyComponent									= "IBMTSSVC_RedundancyComponent";
	public String VE_ProductPhysicalComponent								= "IBMTSSVC_ProductPhysicalComponent";
	public String VE_StorageConfigurationServiceForSystem					= "IBMTSSVC_StorageConfigurationServiceForSystem";
	/**
	 * Holds the same string as VE_SystemBackendVolume, so the two constants are interchangeable in
	 * any equality test. Because both are compile-time constants, a switch on strings cannot list
	 * both as case labels.
	 */
	public String VE_SystemExtent											= "IBMTSSVC_SystemBackendVolume";
	public String VE_HostedStoragePool										= "IBMTSSVC_HostedStoragePool";
	public String VE_SystemVolume											= "IBMTSSVC_SystemVolume";
	public String VE_SystemFCPort											= "IBMTSSVC_SystemFCPort";
	public String VE_ProtocolControllerForPort								= "IBMTSSVC_ProtocolControllerForPort";
	public String VE_ProtocolControllerForUnit								= "IBMTSSVC_ProtocolControllerForUnit";
	public String VE_SystemController										= "IBMTSSVC_SystemController";
	public String VE_ManagesHost											= "IBMTSSVC_ManagesHost";
	public String VE_HostedPrivilege										= "IBMTSSVC_HostedPrivilege";
	public String VE_HostedJob												= "IBMTSSVC_HostedJob";
	public String VE_AuthorizedTarget										= "IBMTSSVC_AuthorizedTarget";
	public String VE_ManagesPrivilege										= "IBMTSSVC_ManagesPrivilege";
	public String VE_LunMaskPrivilegeServiceForSystem						= "IBMTSSVC_LunMaskPrivilegeServiceForSystem";
	public String VE_AuthorizedSubject										= "IBMTSSVC_AuthorizedSubject";
	public String VE_AuthorizedHost											= "IBMTSSVC_AuthorizedHost";
	public String VE_AuthorizedStorageHardwareID							= "IBMTSSVC_AuthorizedStorageHardwareID";
	public String VE_HostedHardwareID										= "IBMTSSVC_HostedHardwareID";
	public String VE_ManagesHardwareID										= "IBMTSSVC_ManagesHardwareID";
	public String VE_HardwareIDOnSystem										= "IBMTSSVC_HardwareIDOnSystem";
	public String VE_StorageHardwareIDManagementServiceForSystem			= "IBMTSSVC_StorageHardwareIDManagementServiceForSystem";
	public String VE_FlashCopyStorageSynchronized							= "IBMTSSVC_FlashCopyStorageSynchronized";
	public String VE_FlashCopySynchronizedMember							= "IBMTSSVC_FlashCopySynchronizedMember";
	public String VE_StorageSettingVolume									= "IBMTSSVC_StorageSettingVolume";
	public String VE_SyncCopyStorageSynchronized							= "IBMTSSVC_SyncCopyStorageSynchronized";
	public String VE_SyncCopySynchronizedMember								= "IBMTSSVC_SyncCopySynchronizedMember";
	public String VE_ClusterScopePrivilege									= "IBMTSSVC_ClusterScopePrivilege";
	/**
	 * Several ClusterScope suffixes (FCSet, SCSet, Redgroup) repeat no element constant's suffix,
	 * so match these by their full value rather than by building them from an element name.
	 */
	public String VE_ClusterScopeCandidateCluster							= "IBMTSSVC_ClusterScopeCandidateCluster";
	public String VE_ClusterScopeCandidateVolume							= "IBMTSSVC_ClusterScopeCandidateVolume";
	public String VE_ClusterScopeChassis									= "IBMTSSVC_ClusterScopeChassis";
	public String VE_ClusterScopeController									= "IBMTSSVC_ClusterScopeController";
	public String VE_ClusterScopeFCPort										= "IBMTSSVC_ClusterScopeFCPort";
	public String VE_ClusterScopeFCSet										= "IBMTSSVC_ClusterScopeFCSet";
	public String VE_ClusterScopeHost										= "IBMTSSVC_ClusterScopeHost";
	public String VE_ClusterScopeNodeVPD									= "IBMTSSVC_ClusterScopeNodeVPD";
	public String VE_ClusterScopeProduct									= "IBMTSSVC_ClusterScopeProduct";
	public String VE_ClusterScopeRedgroup									= "IBMTSSVC_ClusterScopeRedgroup";
	public String VE_ClusterScopeRemoteCluster								= "IBMTSSVC_ClusterScopeRemoteCluster";
	public String VE_ClusterScopeSCSet										= "IBMTSSVC_ClusterScopeSCSet";
	public String VE_ClusterScopeVolume										= "IBMTSSVC_ClusterScopeVolume";		
	public String VE_RemoteSystemVolume										= "IBMTSSVC_RemoteSystemVolume";
	public String VE_SystemFeatures											= "IBMTSSVC_SystemFeatures";
	public String VE_SystemRemoteSystem										= "IBMTSSVC_SystemRemoteSystem";
	public String VE_SystemVPD												= "IBMTSSVC_SystemVPD";
	public String VE_FilteringServiceForSystem								= "IBMTSSVC_FilteringServiceForSystem";
	public String VE_CandidateSystemVolume									= "IBMTSSVC_CandidateSystemVolume";
	public String VE_SystemBackendVolume									= "IBMTSSVC_SystemBackendVolume";
	public String VE_ConnectedBackendController								= "IBMTSSVC_ConnectedBackendController";
	public String VE_AvailableHardwareID									= "IBMTSSVC_AvailableHardwareID";	
	public String VE_BackendSCSILUN											= "IBMTSSVC_BackendSCSILUN";
	public String VE_CopyCandidate											= "IBMTSSVC_CopyCandidate";
	public String VE_BasedOn												= "IBMTSSVC_BasedOn";
	public String VE_UseOfMessageLog										= "IBMTSSVC_UseOfMessageLog";
	public String VE_ControllerConfigurationServiceForSystem				= "IBMTSSVC_ControllerConfigurationServiceForSystem";
	public String VE_ManagesController										= "IBMTSSVC_ManagesController";
	public String VE_ServiceModeServiceForSystem							= "IBMTSSVC_ServiceModeServiceForSystem";
	public String VE_SMParticipatingCS										= "IBMTSSVC_SMParticipatingCS";
	public String VE_SMSystemVPD											= "IBMTSSVC_SMSystemVPD";
	public String VE_SMSystemDumps											= "IBMTSSVC_SMSystemDumps";
	public String VE_SMComponentCS											= "IBMTSSVC_SMComponentCS";									
	public String VE_NodeDumps												= "IBMTSSVC_NodeDumps";
	public String VE_ClusterDumps											= "IBMTSSVC_ClusterDumps";
	
	/**
	 * The setting and capability names follow the same prefix-plus-name rule. VE_StorageSetting
	 * here and VE_StorageSettingPool in the element group are distinct strings.
	 */
	public String VE_StorageSetting											= "IBMTSSVC_StorageSetting";
	public String VE_StorageCapabilities									= "IBMTSSVC_StorageCapabilities";
	public String VE_InitiatorSettingData									= "IBMTSSVC_InitiatorSettingData";
	public String VE_VolumeSettingData										= "IBMTSSVC_VolumeSettingData";
	public String VE_PoolCapabilities										= "IBMTSSVC_PoolCapabilities";
	public String VE_InitiatorElementSettingData							= "IBMTSSVC_InitiatorElementSettingData";

	/**
	 * The profile names close the VE_ constants and keep the same prefix-plus-name rule as the
	 * association group.
	 */
	public String VE_RegisteredProfile										= "IBMTSSVC_RegisteredProfile";
	public String VE_RegisteredSubProfile									= "IBMTSSVC_RegisteredSubProfile";
	public String VE_SubProfileRequiresProfile								= "IBMTSSVC_SubProfileRequiresProfile";
	public String VE_ReferencedProfile										= "IBMTSSVC_ReferencedProfile";
	public String VE_ElementConformsToProfile								= "IBMTSSVC_ElementConformsToProfile";
	
	/* Method constants */

	public String MD_CreateOrModifyStoragePool						= "CreateOrModifyStoragePool";
	/**
	 * Method names are matched as plain strings and carry no vendor prefix. Each value equals its
	 * constant name minus MD_, except MD_UpgradeCluster and MD_UpgradeSMNode.
	 */
	public String MD_AssignAccess									= "AssignAccess";
	public String MD_RemoveAccess									= "RemoveAccess";
	public String MD_CreateOrModifyElementFromStoragePool			= "CreateOrModifyElementFromStoragePool";
	public String MD_DeleteStoragePool								= "DeleteStoragePool";
	/**
	 * Forced variants are separate method names, not a flag on the plain name. Code comparing
	 * names must therefore handle both forms, e.g. MD_DeleteStoragePool and
	 * MD_ForcedDeleteStoragePool.
	 */
	public String MD_ForcedDeleteStoragePool						= "ForcedDeleteStoragePool";
	public String MD_ReturnToStoragePool							= "ReturnToStoragePool";
	public String MD_ForcedReturnToStoragePool						= "ForcedReturnToStoragePool";
	public String MD_CreateSynchronization							= "CreateSynchronization";
	public String MD_DeleteSynchronization							= "DeleteSynchronization";
	public String MD_ModifySynchronization							= "ModifySynchronization";
	public String MD_CreateFlashCopySynchronization					= "CreateFlashCopySynchronization";
	public String MD_CreateSyncCopySynchronization					= "CreateSyncCopySynchronization";
	public String MD_ForcedDeleteFlashCopySynchronization			= "ForcedDeleteFlashCopySynchronization";
	public String MD_ModifySyncCopySynchronization					= "ModifySyncCopySynchronization";
	public String MD_CreateStorageHardwareID						= "CreateStorageHardwareID";
	public String MD_DeleteStorageHardwareID						= "DeleteStorageHardwareID";
	public String MD_ForcedDeleteStorageHardwareID					= "ForcedDeleteStorageHardwareID";
	public String MD_CreateHardwareIDCollection						= "CreateHardwareIDCollection";
	public String MD_DeleteHardwareIDCollection						= "DeleteHardwareIDCollection";
	public String MD_AddHardwareIDsToCollection						= "AddHardwareIDsToCollection";
	public String MD_CreateProtocolController						= "CreateProtocolController";
	public String MD_CreateProtocolControllerWithPorts				= "CreateProtocolControllerWithPorts";
	public String MD_DeleteProtocolController						= "DeleteProtocolController";
	public String MD_AttachDevice									= "AttachDevice";
	public String MD_DetachDevice									= "DetachDevice";
	public String MD_GetSupportedSizeRange							= "GetSupportedSizeRange";
	public String MD_GetSupportedSizes								= "GetSupportedSizes";
	public String MD_StartService									= "StartService";
	public String MD_StopService									= "StopService";
	public String MD_AddNode										= "AddNode";
	public String MD_AddNodeToRedundancyGroup						= "AddNodeToRedundancyGroup";
	public String MD_EvictNode										= "EvictNode";
	public String MD_Shutdown										= "Shutdown";
	public String MD_SetTimeZone									= "SetTimeZone";
	public String MD_CompleteClusterCreation						= "CompleteClusterCreation";
	public String MD_SetLocale										= "SetLocale";
	public String MD_SetPasswords									= "SetPasswords";
	public String MD_ModifyResetPasswordChangeFeature				= "ModifyResetPasswordChangeFeature";
	public String MD_GetResetPasswordChangeFeatureStatus			= "GetResetPasswordChangeFeatureStatus";
	public String MD_StartStatisticsCollection						= "StartStatisticsCollection";
	public String MD_StopStatisticsCollection						= "StopStatisticsCollection";
	public String MD_DumpConfiguration								= "DumpConfiguration";
	public String MD_CreateGatewayAccount							= "CreateGatewayAccount";	
	public String MD_DeleteGatewayAccount							= "DeleteGatewayAccount";	
	public String MD_SetRedundancyGroup					            = "SetRedundancyGroup";
	public String MD_SetQuorum										= "SetQuorum";
	public String MD_IncludeBackendVolume							= "IncludeBackendVolume"; 
	public String MD_RequestDiscovery								= "RequestDiscovery";
	public String MD_MigrateVolume									= "MigrateVolume";
	public String MD_CreateRemoteClusterPartnership					= "CreateRemoteClusterPartnership";
	public String MD_DeleteRemoteClusterPartnership					= "DeleteRemoteClusterPartnership";
	public String MD_EnumerateInstances								= "EnumerateInstances";
	public String MD_ModifySynchronizedSet							= "ModifySynchronizedSet";
	public String MD_ModifySyncCopySynchronizedSet					= "ModifySyncCopySynchronizedSet";
	public String MD_DeleteSynchronizedSet							= "DeleteSynchronizedSet";
	public String MD_ForcedDeleteFlashCopySynchronizedSet			= "ForcedDeleteFlashCopySynchronizedSet";
	public String MD_ForcedDeleteSynchronizedSet					= "ForcedDeleteSynchronizedSet";
	public String MD_CreateSynchronizedSet							= "CreateSynchronizedSet";
	public String MD_CreateReplica									= "CreateReplica";
	public String MD_CreateSyncCopySynchronizedSet					= "CreateSyncCopySynchronizedSet";
	public String MD_Enter											= "Enter";
	public String MD_Exit											= "Exit";
	public String MD_Clean											= "Clean";
	public String MD_ClearLog										= "ClearLog";
	public String MD_PositionToFirstRecord							= "PositionToFirstRecord";
	public String MD_PositionToFirstRecordType						= "PositionToFirstRecordType";
	public String MD_PositionToFirstRecordRoot						= "PositionToFirstRecordRoot";
	public String MD_PositionAtRecord								= "PositionAtRecord";
	public String MD_GetRecord										= "GetRecord";
	public String MD_CancelIteration								= "CancelIteration";
	public String MD_FixRecord										= "FixRecord";
	public String MD_UnfixRecord									= "UnfixRecord";
	public String MD_ModifyErrorSettings							= "ModifyErrorSettings";
	public String MD_Dump											= "Dump";
	public String MD_GetDump										= "GetDump";
	public String MD_GetDumpDecoded									= "GetDumpDecoded";
	public String MD_Add2062Cluster									= "Add2062Cluster";
	public String MD_Add2145Cluster									= "Add2145Cluster";
	public String MD_Create2062Cluster								= "Create2062Cluster";
	public String MD_RemoveCluster									= "RemoveCluster";
	public String MD_Reset2062Node									= "Reset2062Node";
	public String MD_Reload2062Node									= "Reload2062Node";
	/**
	 * Shares the value "Upgrade" with MD_UpgradeSMNode, so a comparison on the method name alone
	 * cannot tell the two apart.
	 */
	public String MD_UpgradeCluster									= "Upgrade";
	public String MD_ModifyIPAddress								= "ModifyIPAddress";
	public String MD_GetAllRecords									= "GetAllRecords";
	public String MD_UpgradeSMNode									= "Upgrade";
	public String MD_GetFreeExtents									= "GetFreeExtents";

	/* List constants */

	/**
	 * Object names used by the list commands.
	 * 
	 * FORMAT:
	 * svinfo -x list -o <object> -l -t -[n <instance_id>] -[b <chunk_size>]
	 */
	public String LS_Cluster					= "cluster";
	/**
	 * Values in this first group are bare object names that fill {0} of LS_ConciseList or
	 * LS_DetailList. For example, LS_ConciseList with {0} = LS_VDisk, and a chunk size of 100
	 * appended after the trailing "-b ", gives "svinfo -x list -o vdisk -l -t -b 100".
	 */
	public String LS_Node						= "node";
	public String LS_Pair						= "io_grp";
	public String LS_Pool						= "mdisk_grp";
	public String LS_VDisk						= "vdisk";
	public String LS_MDisk						= "mdisk";
	public String LS_Host						= "host";
	public String LS_Flash						= "flash";
	public String LS_Remote						= "remote";
	public String LS_Controller					= "controller";
	/**
	 * From here the values already carry their own "-l -t" and sometimes "-o" options, so they fit
	 * the bare "svinfo -x {0}" of LS_ConciseListX. For example, {0} = LS_TimeZone gives "svinfo -x
	 * listtimezones -l -t". Placed in LS_ConciseList, the "-l -t" would appear twice.
	 */
	public String LS_VDiskHostMap				= "vdiskhostmap -l -t";
	public String LS_HostVDiskMap				= "hostvdiskmap -l -t";
	public String LS_CandidateNode				= "candidate -o node -l -t";
	public String LS_TimeZone					= "listtimezones -l -t";
	public String LS_CandidateCluster			= "candidate -o cluster -l -t";
	public String LS_CandidateRemoteauxvdisk	= "candidate -o remote -l -t";
	/**
	 * The two consistency-group names have no options and behave like the bare object names at the
	 * top of the group.
	 */
	public String LS_RcConstGrp					= "rc_const_grp";
	public String LS_FcConstGrp					= "fc_const_grp";
	public String LS_Features					= "feature -l -t";
	public String LS_CandidateHardwareAccount	= "candidate -o hbaport -l -t";
    /**
     * Progress and extent lists take a sub-object with "-o" inside the value itself, so each
     * object kind needs its own constant.
     */
    public String LS_ProgressVDisk              = "progress -o vdisk -l -t";
    public String LS_ProgressFlash              = "progress -o flash -l -t";
    public String LS_ExtentMdisk				= "extent -o mdisk -l -t";
    public String LS_ExtentVdisk				= "extent -o vdisk -l -t";
    /**
     * Service-mode object names, without options, that fill {0} of LS_ServiceMode. For example,
     * LS_SMNode gives "svservicemodeinfo -x listnodes -l -t". LS_DetailedServiceMode adds "-f {1}"
     * after the same prefix.
     */
    public String LS_ServiceModeNode			= "listservicenodes";
    public String LS_SMCluster					= "clustervpd";
    public String LS_SMNodeVPD					= "nodevpd";
    public String LS_SMDumps					= "listdumps";
    public String LS_SMNode						= "listnodes";
    
	// for shell command 
	
	public String LS_ConciseList				= "svinfo -x list -o {0} -l -t -b ";
	/**
	 * {0} is the object name and {1} the instance id; both sit before the trailing "-b ". For
	 * example, {0} = "host", {1} = "3", then "50" appended gives "svinfo -x list -o host -l -t -n
	 * 3 -b 50". If nothing is appended, the command ends in a bare "-b".
	 */
	public String LS_DetailList					= "svinfo -x list -o {0} -l -t -n {1} -b ";
	public String LS_ServiceMode				= "svservicemodeinfo -x {0} -l -t";
	public String LS_DetailedServiceMode		= "svservicemodeinfo -x {0} -l -t -f {1}";	                    
	/**
	 * {0} follows -l and {1} follows -w. LS_CreateHost_woName drops the -l pair, so its only
	 * placeholder {0} holds what {1} holds in LS_CreateHost.
	 */
	public String LS_CreateHost					= "svhost -x create -l {0} -w {1} -f";
	public String LS_CreateHost_woName			= "svhost -x create -w {0} -f";
	public String LS_AddPort					= "svhost -x addport -n {0} -w {1} -f";
	public String LS_DeleteHost					= "svhost -x delete -n {0}";
	public String LS_DeleteHostForce			= "svhost -x delete -n {0} -f";
	public String LS_RemovePortFromHost			= "svhost -x deleteport -n {0} -w {1}";
	/**
	 * LS_CreateMapWithLUN adds "-s {2}" before the closing -f. Both map templates end in -f, so
	 * any text concatenated onto them lands after it.
	 */
	public String LS_CreateMap					= "svvdisk -x createmap -n {0} -j {1} -f";
	public String LS_CreateMapWithLUN			= "svvdisk -x createmap -n {0} -j {1} -s {2} -f";
	public String LS_DeleteMap					= "svvdisk -x deletemap -n {0} -j {1}";
	/**
	 * For example, LS_DetailListX with {0} = LS_ExtentMdisk and {1} = "2" gives "svinfo -x extent
	 * -o mdisk -l -t -n 2"; unlike LS_DetailList, there is no trailing "-b ".
	 */
	public String LS_ConciseListX				= "svinfo -x {0}";
	public String LS_DetailListX				= "svinfo -x {0} -n {1}";
	public String LS_DeleteStoragePool			= "svmdiskgrp -x delete -n {0}";
	public String LS_ForceDeleteStoragePool		= "svmdiskgrp -x delete -n {0} -f";
	/**
	 * Returning a volume to its pool is expressed here as the vdisk delete command, with the
	 * forced form adding -f.
	 */
	public String LS_ReturnToStoragePool		= "svvdisk -x delete -n {0}";
	public String LS_ForcedReturnToStoragePool	= "svvdisk -x delete -n {0} -f";
	/**
	 * These are four pool-creation templates: with a -m list or empty, and each with or without a
	 * trailing -l value. In the empty forms the placeholders shift down by one, so the value after
	 * -c is {0} there but {1} in LS_CreateStoragePool.
	 */
	public String LS_CreateStoragePool			= "svmdiskgrp -x create -m {0} -c {1}";
	public String LS_CreateStoragePoolFromSetting	= "svmdiskgrp -x create -m {0} -c {1} -l {2}";
	public String LS_CreateEmptyStoragePool		= "svmdiskgrp -x create -c {0}";
	public String LS_CreateEmptyStoragePoolFromSetting	= "svmdiskgrp -x create -c {0} -l {1}";
	/**
	 * Adding and removing an mdisk both take the pool in {0} and the mdisk list in {1}. Only
	 * removal has a forced form.
	 */
	public String LS_ModifyStoragePool			= "svmdiskgrp -x addmdisk -n {0} -m {1}";
	public String LS_DeleteMDisk					= "svmdiskgrp -x deletemdisk -n {0} -m {1}";
	public String LS_ForcedDeleteMDisk			= "svmdiskgrp -x deletemdisk -n {0} -m {1} -f";
	public String LS_IncludeBackendVolume		= "svmdisk -x include -n {0}";
	/**
	 * Every vdisk create and modify template in this group ends its size options with the fixed
	 * "-u kb", so any size passed to them must be given in that unit.
	 */
	public String LS_CreateElementFromStoragePool	= "svvdisk -x create -g {0} -c {1} -w {2} -u kb";
	public String LS_CreateElementFromStoragePoolImageMode	    = "svvdisk -x create -g {0} -w {1} -v image -m {2} {3}  -u kb";
	/**
	 * Sequential mode takes its arguments in this order: {0} after -g, {1} after -w, {2} after -m,
	 * {3} after -c, and {4} as trailing text. Striped mode has no -m, so its -c value is {2} and
	 * its trailing text {3}. For example, striped with ("0", "1", "2048", "") gives "svvdisk -x
	 * create -g 0 -w 1 -v striped -c 2048 -u kb ".
	 */
	public String LS_CreateElementFromStoragePoolSeguentialMode	= "svvdisk -x create -g {0} -w {1} -v seq -m {2} -c {3} -u kb {4}";
	public String LS_CreateElementFromStoragePoolStripedMode	= "svvdisk -x create -g {0} -w {1} -v striped -c {2} -u kb {3}";
	/**
	 * {0} is the subcommand itself, so one template serves several vdisk operations. For example,
	 * ("modify", "7", "1024", "") gives "svvdisk -x modify -n 7 -c 1024 -u kb ".
	 */
	public String LS_ModifyElementFromStoragePool= "svvdisk -x {0} -n {1} -c {2} -u kb {3}";
	/**
	 * Flash maps are created with -s and -d, and remote relationships with -m and -a. Deletion of
	 * either takes only the map or relationship in {0}.
	 */
	public String LS_CreateFlashSynchronization	= "svflash -x createmap -s {0} -d {1}";
	public String LS_CreateRemoteSynchronization	= "svremote -x createrel -m {0} -a {1}";
	public String LS_DeleteFlashSynchronization	= "svflash -x deletemap -n {0}";
	public String LS_DeleteRemoteSynchronization	= "svremote -x deleterel -n {0}";
	/**
	 * The start, stop, prepare and switch templates have no placeholder. Filling in arguments
	 * leaves them unchanged, so anything further they take has to be concatenated onto the end.
	 */
	public String LS_StartFlashCopyMapping		= "svflash -x start";
	public String LS_StartRemoteCopyMapping		= "svremote -x start";
	public String LS_StopFlashCopyMapping		= "svflash -x stop";
	public String LS_StopRemoteCopyMapping		= "svremote -x stop";
	public String LS_PrepareFlashCopyMapping	= "svflash -x prepare";	
	public String LS_SwitchRemoteCopyMapping	= "svremote -x switch";
	/**
	 * Gives the same detail list as LS_DetailList with {0} fixed to vdisk. The instance id comes
	 * first as {0}, and no "-b " follows.
	 */
	public String LS_ListSourceVDiskInfo		= "svinfo -x list -o vdisk -n {0} -l -t";	
    /**
     * LS_AddNode and LS_AddNodeToRedundancyGroup hold identical text. The named form adds "-l {2}"
     * after the same two arguments.
     */
    public String LS_AddNode                    = "svcluster -x addnode -i {0} -w {1}";
    public String LS_AddNodeToRedundancyGroup   = "svcluster -x addnode -i {0} -w {1}";
    public String LS_AddNodeWithNameToRedundancyGroup   = "svcluster -x addnode -i {0} -w {1} -l {2}";
    public String LS_EvictNode                  = "svcluster -x deletenode -n {0}";
    public String LS_ShutdownCluster            = "svcluster -x shutdown";
    /**
     * Cluster shutdown takes no argument, while node shutdown takes the node in {0}; the forced
     * node form appends -f.
     */
    public String LS_ShutdownNode               = "svcluster -x shutdown -n {0}";
    public String LS_ForceShutdownNode          = "svcluster -x shutdown -n {0} -f";
    public String LS_SetTimeZone                = "svcluster -x settimezone -t {0}";    // arg is integer index from output of listtimezones command.
    /**
     * LS_SetPasswords sets both values in one command, {0} after -a and {1} after -r.
     * LS_SetAdminPw and LS_SetServicePw each set one, always through {0}.
     */
    public String LS_SetPasswords               = "svcluster -x modify -a {0} -r {1}";
    public String LS_SetAdminPw                 = "svcluster -x modify -a {0}";
    public String LS_SetServicePw               = "svcluster -x modify -r {0}";
    public String LS_SetLocale                  = "svservice -x locale -c {0}";
    /**
     * Enable, disable and status take no placeholder, so the choice is made by picking the
     * constant.
     */
    public String LS_ModifyResetPasswordChangeFeatureEnable     = "svcluster -x admin -e";
    public String LS_ModifyResetPasswordChangeFeatureDisable    = "svcluster -x admin -d";
    public String LS_GetResetPasswordChangeFeatureStatus        = "svcluster -x admin -s";
    public String LS_StartStatisticsCollection   	            = "svcluster -x startstats -t {0}"; // arg is minutes
    public String LS_StopStatisticsCollection	                = "svcluster -x stopstats";
    public String LS_DumpConfigurationWithPrefix                = "svcluster -x dumpconfig -f {0}"; // argument is file prefix
    /**
     * The no-prefix form of the line above; it holds the same text as LS_DumpConfigLog.
     */
    public String LS_DumpConfiguration                          = "svcluster -x dumpconfig"; 
    /**
     * Holds the same text as LS_DeleteHostForce, so either constant builds the same command.
     */
    public String LS_ForcedDeleteHost                           = "svhost -x delete -n {0} -f";
    public String LS_SetRedundancyGroup                         = "svvdisk -x modify -n {0} -w {1}";
	/**
	 * Identical to LS_SetRedundancyGroup apart from the closing -f.
	 */
	public String LS_SetRedundancyGroupForce                    = "svvdisk -x modify -n {0} -w {1} -f";
	/**
	 * {0} is the mdisk after -n and {1} the value after -q.
	 */
	public String LS_SetQuorum				    	            = "svmdisk -x quorum -n {0} -q {1}";
    public String LS_RequestDiscovery                           = "svcluster -x discovery";
	/**
	 * Takes three arguments in order: {0} after -n, {1} after -g and {2} after -a.
	 */
	public String LS_MigrateVolume                              = "svmigrate -x vdisk -n {0} -g {1} -a {2}";
	/**
	 * Each consistency-group create has a plain form with no placeholder and a form that passes
	 * one value after -l.
	 */
	public String LS_CreateFlashCopyConsistencySet              = "svflash -x createconstgrp";
	public String LS_CreateFlashCopyConsistencySetWithPrefix    = "svflash -x createconstgrp -l {0}";
	public String LS_CreateRemoteCopyConsistencyGroup           = "svremote -x createconstgrp";
	public String LS_CreateRemoteCopyConsistencyGroupWithPrefix = "svremote -x createconstgrp -l {0}"; 
	public String LS_CreateRemoteClusterPartnership             = "svremote -x createpartnership -n {0}";
	public String LS_DeleteRemoteClusterPartnership             = "svremote -x deletepartnership -n {0}";
    /**
     * Adding to a set and removing from it use the same modify subcommand. The add forms pass {1}
     * after -c, while the remove forms take only {0} and end with -f.
     */
    public String LS_AddToFlashCopySynchSet                     = "svflash -x modifymap -n {0} -c {1}";         
    public String LS_RemoveFromFlashCopySynchSet                = "svflash -x modifymap -n {0} -f";         
    public String LS_AddToSyncCopySynchSet                      = "svremote -x modifyrel -n {0} -c {1}";         
    public String LS_RemoveSyncFromCopySynchSet                 = "svremote -x modifyrel -n {0} -f";         
    /**
     * Only the flash set has a forced delete form; the remote set delete takes just {0}.
     */
    public String LS_DeleteFlashCopySynchSet                    = "svflash -x deleteconstgrp -n {0}";
    public String LS_DeleteRemoteCopySynchSet                   = "svremote -x deleteconstgrp -n {0}";
    public String LS_ForcedDeleteFlashCopySynchSet              = "svflash -x deleteconstgrp -n {0} -f";
    /**
     * Service-mode exit and clean take no argument. LS_Clean instead targets the cluster command
     * and passes {0} after -f.
     */
    public String LS_ExitServiceMode      	    				= "svservicemode -x exit";
    public String LS_ServiceModeClean      						= "svservicemode -x clean -f";
    public String LS_Clean      								= "svcluster -x clean -f {0}";
    public String LS_ServiceModeDump      						= "svservicemode -x dumpelog";
    public String LS_ClearLog      								= "sverrorlog -x clearlog -f";
    /**
     * Fix and unfix differ only by the trailing -u; both take the entry in {0} after -d.
     */
    public String LS_FixEntry      								= "sverrorlog -x fix -d {0}";
    public String LS_UnfixEntry      							= "sverrorlog -x fix -d {0} -u";
    public String LS_ModifyErrorLog 							= "sverrorlog -x modify";
    public String LS_DumpErrorLog      							= "sverrorlog -x dumplog";
    /**
     * Holds the same text as LS_DumpConfiguration.
     */
    public String LS_DumpConfigLog      						= "svcluster -x dumpconfig";
    public String LS_DumpFeatureLog      						= "svfeature -x dumplog";    
    public String LS_ServiceListdumpsElog      					= "svservicemodeinfo -x listdumps -o elog";
    public String LS_ModifyIPAddress                            = "svcluster -x modify -c {0}";
    public String LS_ModifyPoolname                             = "svmdiskgrp -x modify -n {0} -l {1}";
    public String LS_ModifyVdiskname                            = "svvdisk -x modify -n {0} -l {1}";
    /**
     * Takes {0} after -f and {1} after -n.
     */
    public String LS_RetrieveDumps                              = "svcluster -x retrievedumps -f {0} -n {1}";
	/**
	 * The three error-log listings take no placeholder and differ only in the info subcommand.
	 */
	public String LS_Elog                                       = "svinfo -x elog -l -t";  
	public String LS_ElogByType                                 = "svinfo -x elogbytype -l -t";  
	public String LS_ElogBySeqNum                               = "svinfo -x elogbyseqnum -l -t";
	public String LS_GetFreeExtents                             = "svinfo -x freeextents -n {0}";
    /**
     * Held as text, so it is parsed before use; e.g. Integer.parseInt gives 16, and 10 extents
     * then span 10 × 16 = 160 MB.
     */
    public String LS_ExtentSize                                 = "16";                     // in MB. Size of an extent allocated from a pool
    /**
     * A system property key, not a command. Its text is the name to look the path up by, not the
     * path itself.
     */
    public String pathSystemProp                                = "svc.cli.path";
	/**
	 * Differs from LS_Pool_CapacityMB, which carries a "virtual " prefix, so an equality test on
	 * one never matches the other.
	 */
	public String LS_CapacityMB                                 = "capacityMB";
	/**
	 * These markers start with "+", unlike every object name and command above, so they cannot
	 * equal any of those values. Each comes as an End/Value pair, except LS_VolumeExtentAssoc.
	 */
	public String LS_ControllerFromHost                         = "+listControllerFromHostEnd";
	public String LS_ControllerFromHostValue                    = "+listControllerFromHostValue";
	public String LS_ControllerFromVolume                       = "+listControllerFromVolumeEnd";
	public String LS_ControllerFromVolumeValue                  = "+listControllerFromVolumeValue";
	public String LS_ControllerToVolume                         = "+listControllerToVolumeEnd";
	public String LS_ControllerToVolumeValue                    = "+listControllerToVolumeValue";
	/**
	 * These two are the values the location column carries, per the comment on
	 * LS_Cluster_Location. LS_Location_remote holds the same text as LS_Remote, so a plain
	 * "remote" string cannot show which of the two was meant.
	 */
	public String LS_Location_local     						= "local";
	public String LS_Location_remote    						= "remote";
	public String LS_VolumeExtentAssoc                          = "+listVolumeExtentAssoc";
	
	/**
	 * Both are held as strings and compared as text, so "04" or " 4" would not equal the id.
	 */
	public String LS_RecoveryIOGroupID							= "4";
	public String LS_RecoveryIOGroupName						= "recovery_io_grp";
	
	/**
	 * Equals the text before the underscore in most VE_ values; the element group notes which
	 * names do not follow it.
	 */
	public String LS_Vendor               = "IBMTSSVC";
	public String LS_cimhwid              = "cimhwid";
	
    // Attribute columns in output of the CLI list commands 
	
	public String LS_Cluster_ID                 = "id";
    /**
     * Column keys for the cluster list output. Plain words such as "id", "name" and "status" recur
     * in many object groups below, so a key identifies a column only within rows from its own
     * object's list command.
     */
    public String LS_Cluster_Name               = "name";
    public String LS_Cluster_StatusDescription  = "cluster status description";
	public String LS_Cluster_IP                 = "cluster IP address";
	public String LS_Cluster_Email_ID           = "email id";
    public String LS_Cluster_Subnet             = "subnet mask";
    public String LS_Cluster_Gateway            = "default gateway";
    public String LS_Cluster_Service            = "cluster service ip address";
    /**
     * Differs from LS_Cluster_Service only in the case of "IP address". String equality is
     * case-sensitive, so a test on one key will not match the other; the same holds for the SNMP
     * setting pair below.
     */
    public String LS_Cluster_ServicePFS3        = "cluster service IP address";        
    public String LS_Cluster_Stats              = "statistics frequency";
    public String LS_Cluster_Req_Mem            = "required memory";
    public String LS_Cluster_Locale        		= "cluster locale";
    public String LS_Cluster_SNMP_Setting       = "SNMP Setting";
    public String LS_Cluster_SNMP_SettingPFS3   = "SNMP setting";
    public String LS_Cluster_SNMP_Community     = "SNMP community";
    public String LS_Cluster_SNMP_IP            = "SNMP server IP address";
    public String LS_Cluster_TZ                 = "time zone";
    public String LS_Cluster_CL              	= "code level";                
    public String LS_Cluster_Partnership        = "partnership";
    public String LS_Cluster_Bandwidth          = "bandwidth";
    public String LS_Cluster_FCPortSpeed        = "FC port speed";
    public String LS_Cluster_TotalMDiskCapacity = "total mdisk capacity";
    public String LS_Cluster_SpaceMDiskGrps     = "space in mdisk_grps";
    public String LS_Cluster_SpaceVDisks        = "space allocated to vdisks";
    public String LS_Cluster_TotalFreeSpace     = "total free space";
    public String LS_Cluster_StatisticsStatus   = "statistics status";
    public String LS_Cluster_EmailSetting       = "email setting";
    /**
     * "opstatus" and "status" are separate columns, so LS_Cluster_OperationalStatus and
     * LS_Cluster_Status read different values.
     */
    public String LS_Cluster_OperationalStatus  = "opstatus";
    public String LS_Cluster_Status            	= "status"; 
    public String LS_Cluster_Location 			= "location";                // local/remote
    public String LS_Cluster_VirtualType 		= "virtual cluster type";


	/**
	 * Node keys. "IO group id" and "IO group name" are the same text as the vdisk keys of that
	 * name.
	 */
	public String LS_Node_ID                    = "id";
	public String LS_Node_Name                  = "name";
	public String LS_Node_Status                = "status";
	public String LS_Node_StatusDescription     = "node status description";
	public String LS_Node_HWS_ID                = "IO group id";
	public String LS_Node_HWS_Name              = "IO group name";
	public String LS_Node_Partner_Name          = "partner node name";
	public String LS_Node_Partner_ID            = "partner node id";
	/**
	 * The node's WWNN is read under this key. LS_Controller_WWNN and LS_SMListNode_WWNN hold the
	 * same "WWNN" text.
	 */
	public String LS_Node_WS_ID                 = "WWNN";
    public String LS_Node_ConfigFlag            = "config node";
    public String LS_Node_StatusForNative       = "virtual status for native";
    /**
     * The per-port keys share the node group but read port columns, so their values belong to one
     * port rather than to the node.
     */
    public String LS_Node_Port_ID				= "port id";
    public String LS_Node_Port_Status			= "port status";
    public String LS_Node_Port_StatusDescription= "port status description";

	
	/**
	 * LS_Pair_HostCount reads the "node count" column; match by the value, not the constant's
	 * name.
	 */
	public String LS_Pair_ID                    = "id";
	public String LS_Pair_Name                  = "name";
    public String LS_Pair_HostCount             = "node count";
    public String LS_Pair_VdiskCount            = "vdisk count";
	
	/**
	 * Pool keys. "capacity" here has the same text as LS_VDisk_DiskSize and LS_MDisk_Capacity.
	 */
	public String LS_Pool_ID                    = "id";
	public String LS_Pool_Name                  = "name";
	public String LS_Pool_Status                = "status";
	public String LS_Pool_StatusDescription     = "pool status description";
	public String LS_Pool_Capacity              = "capacity";
	public String LS_Pool_FreeCapacity          = "free capacity";
	public String LS_Pool_ExtentSize            = "extent size";
    public String LS_Pool_NumberPhyDisks        = "mdisk count";
    public String LS_Pool_NumberVirDisks        = "vdisk count";
    public String LS_Pool_StatusForNative       = "virtual status for native";
    /**
     * These MB keys carry a "virtual " prefix and so never equal the plain capacity keys above.
     */
    public String LS_Pool_CapacityMB            = "virtual capacityMB";
    public String LS_Pool_FreeCapacityMB        = "virtual free capacityMB";
	
	/**
	 * Vdisk keys. The size is read from "capacity" through LS_VDisk_DiskSize.
	 */
	public String LS_VDisk_ID                   = "id";
	public String LS_VDisk_Name                 = "name";
	public String LS_VDisk_Status               = "status";
	public String LS_VDisk_StatusDescription    = "vdisk status description";
	public String LS_VDisk_HWS_ID               = "IO group id";
	public String LS_VDisk_HWS_Name             = "IO group name";
	public String LS_VDisk_DiskSize             = "capacity";
	public String LS_VDisk_PoolID               = "mdisk_grp id";
	public String LS_VDisk_PoolName             = "mdisk_grp name";
	public String LS_VDisk_Type                 = "type";
    public String LS_VDisk_Formatted            = "formatted";
    public String LS_VDisk_isMapped             = "is_mapped";
	public String LS_VDisk_MDiskID              = "mdisk id";
	public String LS_VDisk_MDiskName            = "mdisk name";
	public String LS_VDisk_FCID                 = "FC id";
	public String LS_VDisk_FCName               = "FC name";
	public String LS_VDisk_RCID                 = "RC id";
	public String LS_VDisk_RCName               = "RC name";
	public String LS_VDisk_Throttling           = "throttling";
    public String LS_VDisk_StatusForNative      = "virtual status for native";
    public String LS_VDisk_PrefferedNodeId      = "preferred node id";
	
	/**
	 * Mdisk keys. LS_MDisk_WWNNPFS3 reads "ctrl WWNN", which differs from the plain "WWNN" key.
	 */
	public String LS_MDisk_ID                   = "id";
	public String LS_MDisk_WWNNPFS3             = "ctrl WWNN";
	public String LS_MDisk_Name                 = "name";
	public String LS_MDisk_Status               = "status";
	public String LS_MDisk_StatusDescription    = "physical disk status description";
	/**
	 * Reads the "mode" column, whatever the constant's name suggests.
	 */
	public String LS_MDisk_Degraded             = "mode";
	public String LS_MDisk_BlockSize            = "block size";
	public String LS_MDisk_PoolID               = "mdisk_grp id";
	public String LS_MDisk_PoolName             = "mdisk_grp name";
	public String LS_MDisk_Capacity             = "capacity";
	public String LS_MDisk_Quorum               = "quorum index";
	public String LS_MDisk_PathCount            = "path count";
	public String LS_MDisk_MaxPathCount         = "max path count";
	public String LS_MDisk_CtrlLUN              = "ctrl LUN #";  // has a space and "#" sign as part of the attribute name.
	public String LS_MDisk_CtrlID               = "controller id";
	public String LS_MDisk_CtrlType             = "ctrl type";
	public String LS_MDisk_CtrlName             = "controller name";
	public String LS_MDisk_StatusForNative      = "virtual status for native";
	
	
	/**
	 * Host keys. "WWPN" is the same text as LS_Controller_WWPNtablePFS3.
	 */
	public String LS_Host_ID                    = "id";
	public String LS_Host_Name                  = "name";
	public String LS_Host_PortCount             = "port count";
	public String LS_Host_PathCount             = "path count";
	public String LS_Host_MaxPathCount          = "max path count";
	public String LS_Host_WWPN                  = "WWPN";
	/**
	 * LS_Host_Status reads "port logged in count", a count column, not a status word.
	 */
	public String LS_Host_Status                = "port logged in count";    
	
	/**
	 * Both WWPN keys carry the "virtual " prefix and so do not equal the plain "WWPN" key.
	 */
	public String LS_ID_WWPN                    = "virtual id WWPN";
	public String LS_Name_WWPN                  = "virtual name WWPN";
	

	/**
	 * Map keys. "SCSI id" has the same text in the vdisk-to-host and host-to-vdisk groups.
	 */
	public String LS_VDiskHostMap_ID            = "id";
	public String LS_VDiskHostMap_Name          = "name";
	public String LS_VDiskHostMap_Host_ID       = "host id";
	public String LS_VDiskHostMap_Host_Name     = "host name";
	public String LS_VDiskHostMap_SCSI_ID       = "SCSI id";
	public String LS_VDiskHostMap_WWPN          = "vdisk WWPN";
	public String LS_VDiskHostMap_IOGRP_ID      = "virtual iogrp id";
	public String LS_VDiskHostMap_IOGRP_HOST_ID = "virtual iogrp-host id";
	public String LS_HostVDiskMap_ID            = "id";
	public String LS_HostVDiskMap_Name          = "name";
	public String LS_HostVDiskMap_VDisk_ID      = "vdisk id";
	public String LS_HostVDiskMap_VDisk_Name    = "vdisk name";
	public String LS_HostVDiskMap_SCSI_ID       = "SCSI id";
	public String LS_HostVDiskMap_IOGRP_ID      = "virtual iogrp id";
	/**
	 * Belongs with the vdisk-to-host keys even though it sits after the host-to-vdisk ones.
	 */
	public String LS_VDiskHostMap_UID           = "vdisk UID";
	
    public String LS_CandidateNode_ID           = "id";
    /**
     * The candidate node's name is read from the "node cover name" column, not from "name".
     */
    public String LS_CandidateNode_Name         = "node cover name";
    
    public String LS_TimeZone_ID                = "id";
    public String LS_TimeZone_Name              = "timezone";

    /**
     * The candidate cluster's name is read from "cluster name", and "configured" is a separate
     * column.
     */
    public String LS_CandidateCluster_ID        = "id";
    public String LS_CandidateCluster_Name      = "cluster name";
    public String LS_CandidateCluster_Configured= "configured";

    /**
     * Remote candidate keys. The two "virtual" keys do not equal the master or aux keys of
     * LS_Remote.
     */
    public String LS_CandidateRemoteauxvdisk_ID          	   = "id";
    public String LS_CandidateRemoteauxvdisk_Name          	   = "vdisk name";
    public String LS_CandidateRemoteauxvdisk_VirtSourceVDisk   = "virtual source vdisk";
    public String LS_CandidateRemoteauxvdisk_VirtAuxCluster    = "virtual aux cluster";
    public String LS_CandidateHardwareAccount_ID               = "id";

    /**
     * The flash and remote consistency groups share "id", "name" and "status", so those keys only
     * make sense for rows from their own list command.
     */
    public String LS_FcConstGrp_ID                      = "id";
    public String LS_FcConstGrp_Name                    = "name";
    public String LS_FcConstGrp_Status                	= "status";
    
    public String LS_RcConstGrp_ID                      = "id";
    public String LS_RcConstGrp_Name                    = "name";
    public String LS_RcConstGrp_MasterID                = "master cluster id";
    public String LS_RcConstGrp_MasterName              = "master cluster name";
    public String LS_RcConstGrp_AuxID                   = "aux cluster id";
    public String LS_RcConstGrp_AuxName                 = "aux cluster name";
    public String LS_RcConstGrp_Primary                 = "primary";
    public String LS_RcConstGrp_State                   = "state";
    /**
     * "virtual boolean state" differs from LS_Remote_StateBolean's "state boolean", so the two
     * keys never match each other.
     */
    public String LS_RcConstGrp_StateBoolean            = "virtual boolean state";
    public String LS_RcConstGrp_ElementCount            = "relationship count";  
    public String LS_RcConstGrp_FreezeTime              = "freeze_time";
    public String LS_RcConstGrp_StatusPFS3              = "status";
    public String LS_RcConstGrp_Sync              		= "sync";
    public String LS_RcConstGrp_StateForNative          = "virtual state for native";
    
    /**
     * Feature keys. LS_Features_NumTb reads "feature num gb"; match by the value.
     */
    public String LS_Features_Flash             = "feature flash";
    public String LS_Features_NumTb             = "feature num gb";
    public String LS_Features_Remote            = "feature remote";
    
    /**
     * Flash map keys. The Dst constants read the "target" columns and the Src constants the
     * "source" columns.
     */
    public String LS_Flash_ID                    = "id";
    public String LS_Flash_Name                  = "name";
    public String LS_Flash_SrcVDiskID             = "source vdisk id";
    public String LS_Flash_SrcVDiskName           = "source vdisk name";
    public String LS_Flash_DstVDiskID             = "target vdisk id";
    public String LS_Flash_DstVDiskName           = "target vdisk name";
    public String LS_Flash_GroupID               = "group id";
    public String LS_Flash_GroupName             = "group name";
    public String LS_Flash_Status               = "status";
    public String LS_Flash_Progress             = "progress";
    public String LS_Flash_CopyRate             = "copy rate";
    
    /**
     * Remote relationship keys. LS_Remote_SyncRate holds "sync", the same text as
     * LS_RcConstGrp_Sync.
     */
    public String LS_Remote_ID                   = "id";
    public String LS_Remote_Name                 = "name";
    public String LS_Remote_MasterClusterID       = "master cluster id";
    public String LS_Remote_MasterClusterName     = "master cluster name";
    public String LS_Remote_MasterVDiskID         = "master vdisk id";
    public String LS_Remote_MasterVDiskName       = "master vdisk name";
    public String LS_Remote_AuxClusterID          = "aux cluster id";
    public String LS_Remote_AuxClusterName        = "aux cluster name";
    public String LS_Remote_AuxVDiskID            = "aux vdisk id";
    public String LS_Remote_AuxVDiskName          = "aux vdisk name";
    public String LS_Remote_GroupID               = "consistency group id";
    public String LS_Remote_GroupName             = "consistency group name";
    public String LS_Remote_Status              = "status";
    public String LS_Remote_SyncRate            = "sync";
    public String LS_Remote_BGCopyPrio          = "bg_copy_priority";
    public String LS_Remote_State               = "state";
    /**
     * These two keys hold no "virtual " prefix but are still distinct from "state".
     */
    public String LS_Remote_StateBolean 		= "state boolean";
    public String LS_Remote_StateCIM 			= "state CIM";
   
    public String LS_Remote_Primary             = "primary";
    public String LS_Remote_FreezeTime          = "freeze_time";
    public String LS_Remote_Progress            = "progress";
    public String LS_Remote_WhenSync            = "whensync";
    
    /**
     * Controller keys. The name is read from "controller name", not from "name".
     */
    public String LS_Controller_ID                  = "id";
    public String LS_Controller_Name                = "controller name";
    public String LS_Controller_VendorID            = "vendor id";
    public String LS_Controller_ProdIDLow           = "product id low";
    public String LS_Controller_ProdIDHigh          = "product id high";
    public String LS_Controller_WWNN                = "WWNN";
    public String LS_Controller_VLUNlcount          = "mdisk link count";
    public String LS_Controller_VLUNmaxcount        = "max mdisk link count";
    public String LS_Controller_Degraded            = "degraded";
    public String LS_Controller_ProdRev             = "product revision";
    public String LS_Controller_ProdSerial          = "ctrl s/n";
    public String LS_Controller_WWPNtablePFS3       = "WWPN";
    public String LS_Controller_PathCount           = "path count";
    public String LS_Controller_MaxPathCount        = "max path count";
    public String LS_Controller_DegradedForAvailabilty="degraded for availability";
    public String LS_Controller_PerDevType          = "peripheral dev type";
    public String LS_Controller_PerQual             = "peripheral qualifier";
    public String LS_Controller_Type                = "type";

    /**
     * Node VPD keys. "ethernet" and "front panel" are separate columns from the virtual info key.
     */
    public String LS_NodeVPD_Info				= "virtual nodevpd info";
    public String LS_NodeVPD_EthernetInfo		= "ethernet";
    public String LS_NodeVPD_FrontPanel			= "front panel";
    
    /**
     * Progress keys. The type-id key carries the "virtual " prefix, and "progress" is the same
     * text as LS_Flash_Progress and LS_Remote_Progress.
     */
    public String LS_Progress_ID                    = "id";
    public String LS_Progress_TypeID                = "virtual type-id";
    public String LS_Progress_Progress              = "progress";    
    
    /**
     * The mdisk extent key is "virtual mdisk id", while the vdisk extent key is plain "id".
     */
    public String LS_Extent_MDisk_ID                = "virtual mdisk id";
    public String LS_Extent_VDisk_ID                = "id";
    public String LS_Extent_MDisk_Number            = "number of extents";
    
    /**
     * All three service-mode node keys carry the "virtual smnode" prefix.
     */
    public String LS_SMNode_IP_ID	= "virtual smnode ipid";
    public String LS_SMNode_IP		= "virtual smnode ip";
    public String LS_SMNode_ID		= "virtual smnode id";

    /**
     * The SM dump type names repeat the LS_Dump_ values exactly, item for item, so comparing with
     * either set gives the same result.
     */
    public String LS_SMDump_2145_Data = "2145";
    public String LS_SMDump_IoTrace_Data= "iotrace";
    public String LS_SMDump_IoStats_Data= "iostats";
    public String LS_SMDump_Config_Data= "config";
    public String LS_SMDump_elog_Data= "elog";
    public String LS_SMDump_Feature_Data= "feature";
    public String LS_SMDump_Software_Data= "software";
    
    /**
     * Service-mode node list keys. "cluster" and "fabric" are plain column words here.
     */
    public String LS_SMListNode_ID= "id";
    public String LS_SMListNode_WWNN= "WWNN";
    public String LS_SMListNode_FrontPanelID= "front panel id";
    public String LS_SMListNode_NodeName= "node name";
    public String LS_SMListNode_Cluster= "cluster";
    public String LS_SMListNode_Fabric= "fabric";
    
    public String LS_Dump_2145_Data = "2145";
    public String LS_Dump_IoTrace_Data= "iotrace";
    public String LS_Dump_IoStats_Data= "iostats";
    public String LS_Dump_Config_Data= "config";
    public String LS_Dump_elog_Data= "elog";
    public String LS_Dump_Feature_Data= "feature";
    public String LS_Dump_Software_Data= "software";
    
	public String AV_ClusterAdd					= "cluster add {0} ip {1} node svc {2}/{3}";    //args: ClusterName, IPAddr, Username, Pw
	public String AV_ResetNode					= "node svc {0}/{1} delete";    //args: SVCNodeName, Pw
	public String AV_ReloadNode					= "node svc {0}/{1} reload";    //args: SVCNodeName, Pw
	public String AV_UpgradeCluster				= "cluster name {0} upgrade svc-system {1}";    //args: SVCClusterName, Pw
	/**
	 * Takes {0}/{1} in the same shape as AV_ResetNode, then {2} after "upgrade svc-system".
	 */
	public String AV_UpgradeSMNode				= "node svc {0}/{1} upgrade svc-system {2}";
	/**
	 * Carries the LS_ prefix but has the same "node svc {0}/{1}" shape as the AV_ node templates.
	 */
	public String LS_EnterServiceMode			= "node svc {0}/{1} servicemode";    //args: SVCNodeName, Pw
	/**
	 * Takes no placeholder and is used as it stands.
	 */
	public String AV_ShowEolStatus              = "show eol status";
	/**
	 * {0} follows "username" and {1} follows "sshkey".
	 */
	public String AV_AddSSHKey              = "username {0} sshkey {1}";
	/**
	 * All three are relative names, with "." as the root; joined with "/" they give
	 * "./backup/svc.config.backup.xml".
	 */
	public String BR_BackupDir                   = "backup";
	public String BR_RootDir                    = ".";
    public String BR_BackupFile                 = "svc.config.backup.xml";
	/**
	 * The backup template puts its only placeholder last, while the restore template takes {0}
	 * before "-v on" and {1} after it.
	 */
	public String LS_BackupConfiguration                = "svcconfig backup -v on {0}";
    public String LS_RestoreConfiguration               = "svcconfig restore {0} -v on {1}";
    public String LS_ClearConfiguration             = "svcconfig clear -all -v on";
    /**
     * BR_Force and BR_Format start with a space, so they can be concatenated directly onto a
     * command. BR_Format also ends with a space, so " -fmt " + "value" gives " -fmt value".
     * BR_RestorePrepare and BR_RestoreExecute have no leading space, so the caller must supply
     * one.
     */
    public String BR_Force                      = " -f";
    public String BR_Format                     = " -fmt ";
    public String BR_RestorePrepare             = "-prepare";
    public String BR_RestoreExecute             = "-execute";
    

    /**
     * The backup method names follow the same MD_ rule as the method group above: each value is
     * the constant name without MD_.
     */
    public String MD_BackupConfiguration         = "BackupConfiguration";
    public String MD_RestoreConfiguration        = "RestoreConfiguration";
    public String MD_ListConfigurationBackups    = "ListConfigurationBackups";
    public String MD_DeleteConfigurationBackup   = "DeleteConfigurationBackup";
        
}
