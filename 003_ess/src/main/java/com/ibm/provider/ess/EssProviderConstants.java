/*
 * Collects the fixed names and codes the ESS provider shares: CIM data type objects, CIM class and
 * association names, extrinsic method names, CLI noun and verb words, and two separate integer
 * codings of host operating systems. Because these are interface fields, they are implicitly
 * public, static and final, and any class that implements the interface can use them unqualified.
 * The String and int fields are compile-time constants, so javac copies their values into each
 * class that reads them, and a changed value only reaches those classes once they are recompiled.
 * The CIMDataType fields are instead set by method calls when the interface is initialized.
 */
package com.ibm.provider.ess;

import com.ibm.cim.CIMDataType;

public interface EssProviderConstants {
    /**
     * Each type object is fetched from CIMDataType.getPredefinedType by a numeric code, and the
     * field name records which CIM type that code is taken to be, so a code and its name must be
     * changed together. These calls run once, during interface initialization. If one throws, the
     * error surfaces as an ExceptionInInitializerError at the first access to one of these type
     * fields.
     */
    public static final CIMDataType DT_DATE = CIMDataType.getPredefinedType(13);
    public static final CIMDataType DT_UINT8 = CIMDataType.getPredefinedType(1);
    public static final CIMDataType DT_UINT16 = CIMDataType.getPredefinedType(3);
    public static final CIMDataType DT_UINT32 = CIMDataType.getPredefinedType(5);
    public static final CIMDataType DT_UINT64 = CIMDataType.getPredefinedType(7);
    public static final CIMDataType DT_STRING = CIMDataType.getPredefinedType(9);
    public static final CIMDataType DT_REAL32 = CIMDataType.getPredefinedType(11);
    public static final CIMDataType DT_BOOLEAN = CIMDataType.getPredefinedType(10);
    public static final CIMDataType DT_REFERENCE = CIMDataType.getPredefinedType(41);
    /**
     * The array types are fetched by their own literal codes, not worked out from the scalar
     * fields above, so adding a new array type needs its own code here.
     */
    public static final CIMDataType DT_UINT16_ARRAY = CIMDataType.getPredefinedType(23);
    public static final CIMDataType DT_UINT32_ARRAY = CIMDataType.getPredefinedType(25);
    public static final CIMDataType DT_UINT64_ARRAY = CIMDataType.getPredefinedType(27);
    public static final CIMDataType DT_STRING_ARRAY = CIMDataType.getPredefinedType(29);
    /**
     * These are CIM class names, all with the IBMTSESS_ prefix. The Java identifier and the string
     * do not always match. For example, ESS_AccountManagementService holds
     * IBMTSESS_StorageHardwareIDManagementService and ESS_AccessControlInformation holds
     * IBMTSESS_Privilege, so matching must go by the string value, not by what the identifier
     * suggests.
     */
    public static final String ESS_StorageSystem = "IBMTSESS_StorageSystem";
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
     * The identifier says StandardProfile, but the class name stored is
     * IBMTSESS_RegisteredProfile.
     */
    public static final String ESS_StandardProfile = "IBMTSESS_RegisteredProfile";
    public static final String ESS_ObjectManager = "IBMTSESS_ObjectManager";
    public static final String ESS_Namespace = "IBMTSESS_Namespace";
    public static final String ESS_Location = "IBMTSESS_Location";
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
     * Unlike its neighbours, this name uses the IBMTS_ prefix without ESS, so any test for the
     * IBMTSESS_ prefix would not match it.
     */
    public static final String MP_IndicationFilter = "IBMTS_IndicationFilter";
    /**
     * From here the strings are mostly association class names linking the classes above. As
     * before, several identifiers differ from the stored names.
     */
    public static final String ESS_AllocatedFromStoragePool = "IBMTSESS_AllocatedFromStoragePool";
    public static final String ESS_StorageSystemToVolume = "IBMTSESS_StorageSystemToVolume";
    public static final String ESS_StorageSystemToPort = "IBMTSESS_StorageSystemToPort";
    public static final String ESS_HostToInitiator = "IBMTSESS_HostToInitiator";
    public static final String ESS_InitiatorAccess = "IBMTSESS_InitiatorAccess";
    /**
     * The identifier says ControllerToVolume, but the value is IBMTSESS_ProtocolControllerForUnit.
     */
    public static final String ESS_ControllerToVolume = "IBMTSESS_ProtocolControllerForUnit";
    public static final String ESS_HostedService = "IBMTSESS_HostedService";
    /**
     * The numbered HostedService variants are separate class names, each with its own string. The
     * series continues with HostedService5 and HostedService6 further down, so a new variant must
     * not reuse one of those numbers.
     */
    public static final String ESS_HostedService2 = "IBMTSESS_HostedService2";
    public static final String ESS_HostedService3 = "IBMTSESS_HostedService3";
    public static final String ESS_HostedService4 = "IBMTSESS_HostedService4";
    /**
     * ESS_ConcreteIdentityPort holds IBMTSESS_ProtocolControllerForPort, and ESS_ManagesAccount on
     * the next line holds a ConcreteDependency name, so again the identifiers do not spell out the
     * values.
     */
    public static final String ESS_ConcreteIdentityPort = "IBMTSESS_ProtocolControllerForPort";
    public static final String ESS_ManagesAccount = "IBMTSESS_ConcreteDependencyStorageHardwareID";
    public static final String ESS_AuthorizationSubject = "IBMTSESS_AuthorizedSubject";
    public static final String ESS_AuthorizationTarget = "IBMTSESS_AuthorizedTarget";
    public static final String ESS_AuthorizedUse = "IBMTSESS_ConcreteDependencyPrivilege";
    public static final String ESS_HostedStoragePool = "IBMTSESS_HostedStoragePool";
    public static final String ESS_ElementSetting = "IBMTSESS_ElementSettingData";
    public static final String ESS_ElementCapabilities = "IBMTSESS_ElementCapabilities";
    public static final String ESS_StorageSystemToController = "IBMTSESS_StorageSystemToController";
    public static final String ESS_ConcreteIdentityInitiator = "IBMTSESS_ConcreteIdentityInitiator";
    public static final String ESS_ComputerSystemPackage = "IBMTSESS_ComputerSystemPackage";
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
    public static final String ESS_ElementCapabilitiesMasking = "IBMTSESS_ElementCapabilitiesMasking";
    public static final String ESS_HostedAccessPointCommunicationMech = "IBMTSESS_HostedAccessPointCommunicationMech";
    /**
     * The identifiers say Standard, while the stored names say Profile. The NameSpace variant
     * further down follows the same pattern.
     */
    public static final String ESS_ElementConformsToStandard = "IBMTSESS_ElementConformsToProfile";
    public static final String ESS_IndicationFiltersConformsToStandard = "IBMTSESS_IndicationFiltersConformsToProfile";
    public static final String ESS_IndicationFiltersConformsToSubProfile = "IBMTSESS_IndicationFiltersConformsToSubProfile";
    public static final String ESS_SubProfileExtendsProfile = "IBMTSESS_SubProfileExtendsProfile";
    public static final String ESS_HostedService5 = "IBMTSESS_HostedService5";
    public static final String ESS_ConcreteDependencyProfile = "IBMTSESS_ConcreteDependencyProfile";
    public static final String ESS_NamespaceInManager = "IBMTSESS_NamespaceInManager";
    public static final String ESS_ElementConformsToStandardNameSpace = "IBMTSESS_ElementConformsToProfileNameSpace";
    public static final String ESS_PhysicalElementLocation = "IBMTSESS_PhysicalElementLocation";
    public static final String ESS_InitiatorElementSettingData = "IBMTSESS_InitiatorElementSettingData";
    public static final String ESS_MediaPresentExtent = "IBMTSESS_MediaPresentExtent";
    public static final String ESS_Component = "IBMTSESS_Component";
    public static final String ESS_HostedPrimordialStoragePool = "IBMTSESS_HostedPrimordialStoragePool";
    public static final String ESS_EltCapabilitiesStgPool = "IBMTSESS_EltCapabilitiesStgPool";
    public static final String ESS_StorageSynchronized = "IBMTSESS_StorageSynchronized";
    public static final String ESS_RemoteSourceStorageSynchronized = "IBMTSESS_RemoteSourceStorageSynchronized";
    public static final String ESS_RemoteTargetStorageSynchronized = "IBMTSESS_RemoteTargetStorageSynchronized";
    public static final String ESS_ObjectManagerIsProvider = "IBMTSESS_ObjectManagerIsProvider";
    /**
     * These are the class names for volume and volume-space statistics and for the service
     * exposing them. The three method-name strings after them carry no class prefix.
     */
    public static final String ESS_VolumeStatistics = "IBMTSESS_VolumeStatistics";
    public static final String ESS_VolumeSpaceStatistics = "IBMTSESS_VolumeSpaceStatistics";
    public static final String ESS_VolumeStatisticalData = "IBMTSESS_VolumeStatisticalData";
    public static final String ESS_VolumeSpaceStatisticalData = "IBMTSESS_VolumeSpaceStatisticalData";
    public static final String ESS_PerformanceStatisticsService = "IBMTSESS_PerformanceStatisticsService";
    public static final String ESS_HostedService6 = "IBMTSESS_HostedService6";
    /**
     * These are bare method names with no class prefix, and the constant identifiers start lower
     * case while the values start upper case.
     */
    public static final String getStatisticsFiles = "GetStatisticsFiles";
    public static final String startStatisticsCollection = "StartStatisticsCollection";
    public static final String stopStatisticsCollection = "StopStatisticsCollection";
    public static final String ESS_SubProfileRequiresProfile = "IBMTSESS_SubProfileRequiresProfile";
    public static final String ESS_ComponentCS = "IBMTSESS_ComponentCS";
    public static final String ESS_BasedOn = "IBMTSESS_BasedOn";
    public static final String ESS_PCMEltCapabilities = "IBMTSESS_PCMEltCapabilities";
    public static final String ESS_SAPAvailableForElement = "IBMTSESS_SAPAvailableForElement";
    public static final String ESS_V8Pack = "IBMTSESS_V8Pack";
    public static final String ESS_RealizesExtent = "IBMTSESS_RealizesExtent";
    public static final String ESS_PackagedComponent = "IBMTSESS_PackagedComponent";
    public static final String ESS_InstalledSoftwareIdentity = "IBMTSESS_InstalledSoftwareIdentity";
    public static final String ESS_DeviceSoftwareIdentity = "IBMTSESS_DeviceSoftwareIdentity";
    public static final String ESS_RDiskDrive = "IBMTSESS_RDiskDrive";
    public static final String ESS_StgConfigSrvEltCapabilities = "IBMTSESS_StgConfigSrvEltCapabilities";
    public static final String ESS_Pool2PrimordialPool = "IBMTSESS_Pool2PrimordialPool";
    public static final String ESS_AsyncPPRCService = "IBMTSESS_AsyncPPRCService";
    public static final String ESS_HostedDependency = "IBMTSESS_HostedDependency";
    public static final String ESS_StorageSystemCard = "IBMTSESS_StorageSystemCard";
    public static final String ESS_StorageSystemToStorageSystemCard = "IBMTSESS_StorageSystemToStorageSystemCard";
    public static final String ESS_StorageSystemCardToPort = "IBMTSESS_StorageSystemCardToPort";
    /**
     * These are plain property names with no prefix, shared by several of the classes above.
     */
    public static final String Name = "Name";
    public static final String SystemName = "SystemName";
    public static final String IdentifyingNumber = "IdentifyingNumber";
    /**
     * These are CLI words: the nouns run up to diskgroup and the verbs start at list. CLI_host
     * holds hostconnection, not host, so the identifier cannot be used to build the command word.
     */
    public static final String CLI_server = "server";
    public static final String CLI_port = "port";
    public static final String CLI_volumespace = "volumespace";
    public static final String CLI_volume = "volume";
    public static final String CLI_host = "hostconnection";
    public static final String CLI_volumeaccess = "volumeaccess";
    public static final String CLI_diskgroup = "diskgroup";
    public static final String CLI_list = "list";
    public static final String CLI_create = "create";
    public static final String CLI_delete = "delete";
    public static final String CLI_set = "set";
    /**
     * These are method names. The first two values start lower case and the rest start upper case,
     * so the exact string stored here is what counts. createVolAccess holds Expose, and createHA
     * and deleteHA hold CreateStorageHardwareID and DeleteStorageHardwareID.
     */
    public static final String createVolume = "createVolume";
    public static final String modifyVolume = "modifyVolume";
    public static final String removeDevice = "RemoveDevice";
    public static final String attachDevice = "AttachDevice";
    public static final String createVolAccess = "Expose";
    public static final String createHA = "CreateStorageHardwareID";
    public static final String deleteHA = "DeleteStorageHardwareID";
    public static final String assignAccess = "AssignAccess";
    public static final String removeAccess = "RemoveAccess";
    /**
     * These method names cover sessions, asynchronous remote copy and its status queries. Each one
     * is a separate literal, so renaming one changes only that name.
     */
    public static final String manageSession = "ManageSession";
    public static final String manageSessionVolume = "ManageSessionVolume";
    public static final String manageAsyncPPRC = "ManageAsyncPPRC";
    public static final String queryXDCIncrementStatus = "QueryXDCIncrementStatus";
    public static final String queryXDCOutOfSyncStatus = "QueryXDCOutOfSyncStatus";
    public static final String queryXDCSessionsAndDevices = "QueryXDCSessionsAndDevices";
    public static final String queryAsyncPPRCStatus = "QueryAsyncPPRCStatus";
    /**
     * This is a fixed message string with spaces, unlike the identifier-style strings around it.
     */
    public static final String operationSuccess = "Operation Successful";
    /**
     * This is an int compile-time constant with the value 8. Because javac inlines it into reading
     * classes, changing it only takes effect in classes that are recompiled.
     */
    public static final int numOfDiskPerDiskGrp = 8;
    /**
     * This holds IBMTS_ObjectManager, which differs from ESS_ObjectManager, which holds
     * IBMTSESS_ObjectManager. The two names are distinct and must not be swapped.
     */
    public static final String ESSMP_ObjectManager = "IBMTS_ObjectManager";
    /**
     * The path is relative, so it resolves against the working directory of the running process,
     * not against any install location.
     */
    public static final String PERFSSTATS_OUTPUTDIR = "./perfstats";
    /**
     * The TS_ codes run from 0 to 16 without gaps, one per host type listed.
     */
    public static final int TS_AIX = 0;
    public static final int TS_DGUX = 1;
    public static final int TS_DYNIX = 2;
    public static final int TS_HPUX = 3;
    public static final int TS_IRIX = 4;
    public static final int TS_ISCSI = 5;
    public static final int TS_LINUX = 6;
    public static final int TS_LINUXPPC = 7;
    public static final int TS_LINUX390 = 8;
    public static final int TS_NETWARE = 9;
    public static final int TS_NT4 = 10;
    public static final int TS_OPENVMS = 11;
    public static final int TS_OS400 = 12;
    public static final int TS_SOLARIS251 = 13;
    public static final int TS_SOLARIS26 = 14;
    public static final int TS_TRU64 = 15;
    public static final int TS_SVC = 16;
    /**
     * The CT_ codes are a second, separate numbering. They start at 3 and overlap the TS_ values,
     * so 3 is TS_HPUX in one set and CT_SOLARIS in the other. A bare int therefore does not say
     * which set it belongs to. The sets also differ in members: TS_ has two Solaris codes, NT4 and
     * two extra Linux codes, while CT_ has SEQUENT and WINDOWS, so no one-to-one mapping exists.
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
    /**
     * CT_SVC breaks the otherwise dense run from 3 to 16 with the value 32770. The CT_ codes
     * therefore cannot serve as compact array indexes; a switch or a map handles them without
     * sizing anything to 32771 entries.
     */
    public static final int CT_SVC = 32770;
}
