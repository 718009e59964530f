/*
 * Abstract base for the method classes that turns the outcome of a method call into the UINT32 CIM
 * return value. The outcome can be a plain code, an internal message ID, an NI error code, a
 * caught exception or a null result. Each error builder logs through TransactionThread.log. Most
 * also release the NIConnection they are given, so callers must not use that connection
 * afterwards. NI error text comes from a resource bundle that is loaded lazily into a static field
 * shared by all instances and reloaded only while it is still null. Further helpers parse and
 * validate object path strings, pull a device ID out of a path key, find an output parameter by
 * name and flatten arrays into strings for logging.
 */
package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt32;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.Command;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NICopyServicesServerException;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Common methods used by all method classes
 */

public abstract class MethodHelper {

	// Basic return codes
	protected static final long SUCCESS = 0;
	/**
	 * These plain codes, together with SUCCESS above, are passed as the long argument of
	 * createReturnValue(long, ...); extractCOPsFromStringArray returns only SUCCESS or
	 * WRONG_ARGUMENT from this set.
	 */
	protected static final long NOT_SUPPORTED = 1;
	protected static final long FAILED = 2;
	protected static final long FAILED4 = 4;
	protected static final long WRONG_ARGUMENT = 5;

	// DTMF return codes
	protected static final long DTMF4096 = 4096;
	/**
	 * These codes start at 4096; DTMF4096 and DTMF4097 feed the two retInfo messages below, so
	 * those messages are logged as 0x1000 and 0x1001.
	 */
	protected static final long DTMF4097 = 4097;
	protected static final long DTMF4098 = 4098;

	// DTMF messages
	protected static final retInfo DTMF_STORAGEID_EXISTS =				new retInfo(DTMF4096, "StorageID already exists");
	protected static final retInfo DTMF_INVALID_IDTYPE =				new retInfo(DTMF4097, "Invalid IDType");

	// Error message parts
	protected static final String ErrorMessagePrefix = "Error Code ";
	/**
	 * createReturnValue joins these parts, for example "Error Code 0x8015 -> Invalid LSS -> "
	 * followed by the parameter text.
	 */
	protected static final String ErrorMessageSeparator = " -> ";
	protected static final String HexaPrefix = "0x";
	
	// Connection / null check defines
	protected static final int NULL_CONNECTION = 1;
	protected static final int NULL_SERVICE = 2;
	protected static final int NULL_RESULT_QUERY = 3;
	protected static final int NULL_RESULT_CREATE = 4;
	protected static final int NULL_RESULT_MODIFY = 5;
	protected static final int NULL_RESULT_DELETE = 6;
	protected static final int NULL_RESULT_MANAGE = 7;

	// InternalServiceMessages resource bundle
	private static ResourceBundle resource;
	/**
	 * This is the base name passed to ResourceBundle.getBundle, which looks for locale-specific
	 * variants of it on the class path.
	 */
	private static final String bundleName = "com.ibm.provider.ess.methods.InternalServiceMessages";
	/**
	 * This text is logged when the bundle loaded but has no entry for the error key.
	 */
	private static final String UNSPECIFIED_INTERNAL_MESSAGE = "Error code message is not specified";
	/**
	 * Unlike its neighbours this is an instance field; it is logged when resource is still null at
	 * lookup time.
	 */
	private final String NOT_FOUND_RESOURCE_FILE = bundleName+" file missing";

	// Internal MessageIDs
	protected static final retInfo INVALID_IDENTITY =					new retInfo(0x8001L, "Invalid Identity");
	protected static final retInfo INVALID_ELEMENTNAME =				new retInfo(0x8002L, "Invalid ElementName");
	protected static final retInfo INVALID_PROTOCOL = 					new retInfo(0x8003L, "Invalid Protocol");
	protected static final retInfo INVALID_PRIVILEGE = 					new retInfo(0x8004L, "Invalid Privilege");
	protected static final retInfo INVALID_PROTOCOLCONTROLLER = 		new retInfo(0x8005L, "Invalid ProtocolController");
	protected static final retInfo INVALID_ELEMENTTYPE = 				new retInfo(0x8006L, "Invalid ElementType");
	protected static final retInfo INVALID_SETTINGTYPE =				new retInfo(0x8007L, "Invalid SettingType");
	protected static final retInfo INVALID_HWID =						new retInfo(0x8008L, "Invalid HardwareID");
	protected static final retInfo INVALID_SETTING =					new retInfo(0x8009L, "Invalid Setting");
	protected static final retInfo INVALID_INITTYPE =					new retInfo(0x800aL, "Invalid InitiatorType in Setting");
	protected static final retInfo INVALID_INITTYPEQUAL =				new retInfo(0x800bL, "Invalid InitiatorTypeQualifier in Setting");
	protected static final retInfo UNSUPP_INITTYPEQUAL =				new retInfo(0x800cL, "Unsupported InitiatorTypeQualifier in Setting");
	protected static final retInfo UNSUPP_SETTING =						new retInfo(0x800dL, "Unsupported Setting for this systemn");
	protected static final retInfo INVALID_STORAGEID =					new retInfo(0x800eL, "Invalid StorageID");
	protected static final retInfo INVALID_GOAL =						new retInfo(0x800fL, "Invalid Goal");
	protected static final retInfo INVALID_INPOOL =						new retInfo(0x8010L, "Invalid InPool");
	protected static final retInfo INVALID_INPOOL_REDUNDANCY =			new retInfo(0x8011L, "Invalid redundancy in InPool");
	protected static final retInfo INVALID_SIZE =						new retInfo(0x8012L, "Invalid Size");
	protected static final retInfo INVALID_INPOOL_DATATYPE =			new retInfo(0x8013L, "Datatype and Datatype in InPool does not match");
	protected static final retInfo INVALID_DATATYPE =					new retInfo(0x8014L, "Invalid Datatype");
	protected static final retInfo INVALID_LSS =						new retInfo(0x8015L, "Invalid LSS");
	protected static final retInfo INVALID_THEELEMENT =					new retInfo(0x8016L, "Invalid TheElement");
	protected static final retInfo INVALID_VOLTYPE =					new retInfo(0x8017L, "Invalid VolType");
	protected static final retInfo INVALID_POOL =						new retInfo(0x8018L, "Invalid Pool");
	protected static final retInfo INVALID_INPOOLS =					new retInfo(0x8019L, "Invalid InPools");
	protected static final retInfo INVALID_INEXTENTS =					new retInfo(0x801aL, "Invalid InExtents");
	protected static final retInfo INVALID_SESSION_NUMBER =				new retInfo(0x801bL, "Invalid session number");
	protected static final retInfo INVALID_SESSION_TYPE =				new retInfo(0x801cL, "Invalid session type");
	protected static final retInfo INVALID_SESSION_NUMBER_OR_TYPE =		new retInfo(0x801dL, "Invalid session number or type");
	protected static final retInfo INVALID_VOLUME =						new retInfo(0x801eL, "Invalid volume");
	protected static final retInfo INVALID_CONTROL_PATH =				new retInfo(0x801fL, "Invalid input parameter ControlPath");
	protected static final retInfo INVALID_VOLUME_TYPES =				new retInfo(0x8020L, "Volumes are from different types");
	protected static final retInfo	INVALID_MODIFICATION_PARAM = 		new retInfo(0x8021L, "No parameters specified for modification");
	protected static final retInfo	INVALID_INPOOLS_INEXTENTS = 		new retInfo(0x8022L, "Either InPools or InExtents should be defined, but not both");
	protected static final retInfo	INVALID_PORTS = 					new retInfo(0x8023L, "Invalid Ports");
	protected static final retInfo	INVALID_NUM_VOLUMES = 				new retInfo(0x8024L, "Too many volumes");
	protected static final retInfo	INVALID_PORT_PROFILE = 				new retInfo(0x8025L, "The Protocol Controller has an invalid Port Profile");
	protected static final retInfo	INVALID_EXTENTTYPE = 				new retInfo(0x8027L, "Invalid ExtentType");

	protected static final retInfo SYSTEM_SCOPE = 						new retInfo(0x8100L, "One or more parameters are in wrong SystemScope");

	// Logical
	protected static final retInfo LOGICAL_OP_CANNOT_DELETE_HOSTCONNECTION =new retInfo(0x8200L, "Could not delete hostconnection");
	protected static final retInfo LOGICAL_OP_CANNOT_CREATE_HOSTCONNECTION =new retInfo(0x8201L, "Could not create hostconnection");
	protected static final retInfo LOGICAL_OP_CANNOT_SET_HOSTCONNECTION =	new retInfo(0x8202L, "Could not set hostconnection");
	protected static final retInfo LOGICAL_OP_CANNOT_DETACH_FROM_VG =		new retInfo(0x8203L, "Cannot detach from this VolumesGroup");
	protected static final retInfo LOGICAL_OP_CANNOT_GET_VG =				new retInfo(0x8204L, "Cannot get VolumesGroup for this Controller");
	protected static final retInfo LOGICAL_OP_CANNOT_GET_STORAGESETTING =	new retInfo(0x8205L, "Cannot get StorageSetting");
	protected static final retInfo LOGICAL_OP_CANNOT_CREATE_VOLUME =		new retInfo(0x8206L, "Cannot create volume");
	protected static final retInfo LOGICAL_OP_CANNOT_ASSIGN_RANKS =			new retInfo(0x8207L, "No rank was assigned");
	protected static final retInfo LOGICAL_OP_CANNOT_CREATE_VOLUMESPACE =	new retInfo(0x8208L, "Cannot create volumespace");
	protected static final retInfo LOGICAL_OP_CANNOT_UNASSIGN_RANKS =		new retInfo(0x8209L, "No rank was unassigned");
	protected static final retInfo LOGICAL_OP_CANNOT_RESERVE_RANKS =		new retInfo(0x820aL, "No rank was reserved");
	protected static final retInfo LOGICAL_OP_CANNOT_DELETE_VOLUME =		new retInfo(0x820bL, "Cannot delete volume");
	protected static final retInfo LOGICAL_OP_CANNOT_DELETE_ARRAY =			new retInfo(0x820cL, "Cannot delete array");
	protected static final retInfo LOGICAL_OP_CANNOT_CREATE_RANK =			new retInfo(0x820dL, "Cannot create rank");
	protected static final retInfo LOGICAL_OP_CANNOT_GET_VOLUME_NUMBER =	new retInfo(0x820eL, "Cannot find an available volume number to create volume");

	// Data disparency
	protected static final retInfo LOGICAL_DATA_NO_PORTS_AVAILABLE =		new retInfo(0x8250L, "No ports available in this configuration");
	protected static final retInfo LOGICAL_DATA_CANNOT_GET_STATFILES =		new retInfo(0x8251L, "Cannot get Statistics Files");
	protected static final retInfo LOGICAL_DATA_CONTROLLER_NOT_CREATED =	new retInfo(0x8252L, "Controller needs to be created first");
	protected static final retInfo LOGICAL_DATA_NO_ATTACHED_VOLUMES =		new retInfo(0x8253L, "No Volumes are attached to this Controller");
	protected static final retInfo LOGICAL_DATA_NO_EXTENTS =				new retInfo(0x8254L, "No StorageExtents available");
	protected static final retInfo LOGICAL_DATA_STATS_NOT_CACHED =			new retInfo(0x8255L, "The requested Statistics are not cached");
	protected static final retInfo LOGICAL_DATA_NO_LSS_AVAILABLE =			new retInfo(0x8256L, "No LSS available");

	// State Exceptions
	protected static final retInfo LOGICAL_STATE_COLLECTION_STARTED =			new retInfo(0x8300L, "StatisticsCollection already started");
	protected static final retInfo LOGICAL_STATE_COLLECTION_STOPPED =			new retInfo(0x8301L, "StatisticsCollection not started");
	protected static final retInfo LOGICAL_STATE_VOLUME_NOT_ATTACHED_TO_PORT =	new retInfo(0x8302L, "Volume is not attached to this hostport");
	protected static final retInfo LOGICAL_STATE_CONTROLLER_NOT_DELETED =		new retInfo(0x8303L, "Controller needs to be deleted first");
	protected static final retInfo LOGICAL_STATE_LSS_FULL =						new retInfo(0x8304L, "LSS already contains maximum number of volumes");
	protected static final retInfo LOGICAL_STATE_INSUFFICIENT_VOLUME_ADDRESSES =new retInfo(0x8305L, "Insufficient volumes addresses in given LSS");
	protected static final retInfo LOGICAL_STATE_REGISTRATION_UPDATED =			new retInfo(0x8306L, "User account registration for StatisticsCollection updated");
	protected static final retInfo LOGICAL_STATE_NOT_REGISTERED =				new retInfo(0x8307L, "User account has not registered for StatisticsCollection");

	// esscli
	protected static final retInfo ESSCLI_CREATE_VOLUMEACCESS_FAILED =	new retInfo(0x8400L, "esscli create volumeaccess failed");
	protected static final retInfo ESSCLI_LIST_VOLUMEACCESS_FAILED =	new retInfo(0x8401L, "esscli list volumeaccess failed");
	protected static final retInfo ESSCLI_DELETE_VOLUMEACCESS_FAILED =	new retInfo(0x8402L, "esscli delete volumeaccess failed");
	protected static final retInfo ESSCLI_LIST_VOLUMESPACE_FAILED =		new retInfo(0x8403L, "esscli list volumespace failed");
	protected static final retInfo ESSCLI_DELETE_VOLUMESPACE_FAILED =	new retInfo(0x8404L, "esscli delete volumespace failed");
	protected static final retInfo ESSCLI_CREATE_VOLUMESPACE_FAILED =	new retInfo(0x8405L, "esscli create volumespace failed");

	// Copyservices Exceptions
	protected static final retInfo CS_INSUFFICIENT_CANDIDATE_CONNECTIONS =		new retInfo(0x8420L, "Not enough CandidateConnections to establish PPRC path");
	protected static final retInfo CS_PPRC_PATH_FAIL =							new retInfo(0x8421L, "Failed to establish PPRC path");
	/**
	 * Several of these texts end in ": " or "of ", but createReturnValue still inserts the " -> "
	 * separator before the parameter it is given.
	 */
	protected static final retInfo CS_INVALID_OPTION =							new retInfo(0x8422L, "Invalid option for Copy Services: ");
	protected static final retInfo CS_OPTIONS_MISMATCH =						new retInfo(0x8423L, "Invalid combinaton of options: ");
	protected static final retInfo CS_NO_SYNC =									new retInfo(0x8424L, "NO Synchronizations Or RemoteSynchronizations exists");
	protected static final retInfo CS_INVALID_SOURCE =							new retInfo(0x8425L, "Invalid source volume: ");
	protected static final retInfo CS_INVALID_TARGET =							new retInfo(0x8426L, "Invalid target volume: ");
	protected static final retInfo CS_INVALID_SOURCE_OR_TARGET =				new retInfo(0x8427L, "Invalid source or target volume");
	protected static final retInfo CS_INVALID_OPERATION =						new retInfo(0x8428L, "Invalid operation: ");
	protected static final retInfo CS_INVALID_FC_OPERATION =					new retInfo(0x8429L, "Invalid operation on FC: ");
	protected static final retInfo CS_INVALID_PPRC_OPERATION =					new retInfo(0x842aL, "Invalid operation on PPRC: ");
	protected static final retInfo CS_INVALID_COPY_TYPE =						new retInfo(0x842bL, "Invalid CopyType of ");
	protected static final retInfo CS_SESSION_ALREADY_OPEN =					new retInfo(0x842cL, "Session already open");
	protected static final retInfo CS_INVALID_SOURCEINFO_OR_TARGETINFO =		new retInfo(0x842dL, "Number of SourceInfo or TargetInfo is wrong");
	protected static final retInfo CS_INVALID_SYNCHRONIZATIONS =				new retInfo(0x842eL, "Invalid synchronizations: ");
	protected static final retInfo CS_INVALID_TYPE =							new retInfo(0x842fL, "Invalid Type number: ");
	protected static final retInfo CS_INVALID_CPATH_OR_SUBORDINATE =			new retInfo(0x8430L, "Missing ControlPath or SubordinateLSS parameter");
	protected static final retInfo CS_INVALID_METHOD_CALL =						new retInfo(0x8431L, "Wrong Method Call");

	// NI generated Exceptions
	private static final retInfo NI_CONNECTION_INTERNAL_FAIL = 					new retInfo(0x8501L, "Cannot connect to Internal service");
	private static final retInfo NI_CONNECTION_NULL_CONNECTION =				new retInfo(0x8502L, "Connection is null");
	private static final retInfo NI_CONNECTION_NULL_SERVICE = 					new retInfo(0x8503L, "Internal service returned null for requested service");
	private static final retInfo NI_NULL_RESULT_QUERY = 						new retInfo(0x8504L, "Internal service returned null on query");
	private static final retInfo NI_NULL_RESULT_CREATE = 						new retInfo(0x8505L, "Internal service returned null on create");
	private static final retInfo NI_NULL_RESULT_MODIFY =						new retInfo(0x8506L, "Internal service returned null on modify");
	private static final retInfo NI_NULL_RESULT_DELETE =						new retInfo(0x8507L, "Internal service returned null on delete");
	private static final retInfo NI_NULL_RESULT_MANAGE =						new retInfo(0x8508L, "Internal service returned null on manage");
	/**
	 * This entry and NI_NULL_UNKNOWN_REASON are protected, unlike the private null-result codes
	 * around them. NI_NULL_UNKNOWN_REASON is also the default branch of createNULLErrorValue.
	 */
	protected static final retInfo NI_EMPTY_RESULT_QUERY = 						new retInfo(0x8509L, "Internal service cannot retrieve requested resource");
	protected static final retInfo NI_NULL_UNKNOWN_REASON =						new retInfo(0x8600L, "Unknown NULL reason");

	/**
	 * createInternalExceptionValue picks from this group by the class of the exception it
	 * receives.
	 */
	protected static final retInfo EXCEPTION_AUTHENTICATION_FAILURE_SERVER =	new retInfo(0x8601L, "Unable to authenticate to Internal Service");
	protected static final retInfo EXCEPTION_COPY_SERVICES_SERVER =				new retInfo(0x8602L, "Copy Services internal exception");
	protected static final retInfo EXCEPTION_PARAMETER_INVALID_SERVER =			new retInfo(0x8603L, "Invalid parameter used in internal call");
	protected static final retInfo EXCEPTION_TIMEOUT_SERVER =					new retInfo(0x8604L, "Operation timed-out in internal call");
	protected static final retInfo EXCEPTION_UNAUTHORIZED_SERVER =				new retInfo(0x8605L, "Access denied on Internal Service function");
	protected static final retInfo EXCEPTION_UNAVAILABLE_SERVER =				new retInfo(0x8606L, "Cannot reach Internal Service");
	protected static final retInfo EXCEPTION_UNSUPPORTED_SERVER = 				new retInfo(0x8607L, "Unsupported Internal Service exception");

	protected static final retInfo EXCEPTION_CREATING_HWID_INSTANCE =			new retInfo(0x8650L, "Exception in creating StorageHardwareID instance");
	protected static final retInfo EXCEPTION_CREATING_INDICATIONS =				new retInfo(0x8651L, "Exception in creating indications");
	protected static final retInfo EXCEPTION_PROC_PORTS_HOSTNAME =				new retInfo(0x8652L, "Exception while processing ports/hostname");
	protected static final retInfo EXCEPTION_LIST_HOSTCONNECTION =				new retInfo(0x8653L, "Exception in list hostconnection");
	protected static final retInfo EXCEPTION_DURING_CREATING_OUTPUT =			new retInfo(0x8654L, "Exception during creation output parameters");
	protected static final retInfo EXCEPTION_RETRIEVING_INSTANCE =				new retInfo(0x8655L, "Internal exception while retrieving instance");
	protected static final retInfo EXCEPTION_PROC_VSINFO =						new retInfo(0x8656L, "Exception while processing volume space information");
	protected static final retInfo EXCEPTION_PROC_PRIMORDIAL =					new retInfo(0x8657L, "Exception while processing Primordial Pool information");
	protected static final retInfo EXCEPTION_UPDATING_CACHE =					new retInfo(0x8658L, "Exception updating data in cache");

	protected static final retInfo PARTIAL_SUCCESS =							new retInfo(0x8700L, "Partially succesful");
	protected static final retInfo EXCEPTION_UNSUPPORTED_INTERNAL =				new retInfo(0x8701L, "Unsupported exception");

	// retries
	protected static final String MSG_RETRY_EXCEEDED =						" Retry attempts exceeded";
	protected static final String MSG_TRYING_AGAIN =						" Trying again...";

/**
 * createInternalExceptionValue logs this text when an NIParameterInvalidServerException reports an
 * LSS mismatch.
 */
protected static final String MSG_EXCEPTION_PARAMETER_INVALID_SERVER_LSS_MISMATCH_MESSAGE = "All source volumes are not on the same source LSS or all target volumes are not on the same target LSS";

 // NI null return error
protected static final String NULL_LOGICAL_CONF_SERVICE =	"Cannot retrieve LogicalConfigurationService";
protected static final String NULL_HOST_CONF_SERVICE = 		"Cannot retrieve HostConfigurationService";
protected static final String NULL_PHYSICAL_CONF_SERVICE =	"Cannot retrieve PhsyicalConfigurationService";
protected static final String NULL_DOMAIN_SERVICE = 		"Cannot retrieve DomainService";
protected static final String NULL_ASYNC_PPRC_SERVICE = 	"Cannot retrieve AsyncPPRCervice";
protected static final String NULL_PERF_STAT_SERVICE = 		"Cannot retrieve PerformanceService";
protected static final String NULL_FLASH_COPY_SERVICE = 	"Cannot retrieve FlashCopyService";
protected static final String NULL_PPRC_COPY_SERVICE = 		"Cannot retrieve PPRCCopyService";
protected static final String NULL_SESSION_SERVICE = 		"Cannot retrieve SessionService";
protected static final String NULL_COPY_COMMON_SERVICE = 	"Cannot retrieve CopyCommonService";
protected static final String NULL_CONFIGURATION_ADVISOR = 	"Cannot retrieve ConfigurationAdvisor";


	/**
	 * Creates a CIMValue from object.
	 * @param obj - the object to be converted to CIMValue.
	 * @return a CIMValue object.
	 */
	protected CIMValue createCIMValue(Object obj) {
		// An object path is typed by its own object name, as a reference type; every other value
		// gets the predefined type that CIMDataType.findType picks from its Java class.
		if (obj instanceof CIMObjectPath) {
			CIMObjectPath cop = (CIMObjectPath) obj;
			return new CIMValue(obj, new CIMDataType(cop.getObjectName()));
		}
		return new CIMValue(obj, CIMDataType.getPredefinedType(CIMDataType.findType(obj)));
	}

	/**
	 * The type argument is a CIMDataType type constant, such as CIMDataType.UINT32, and is not
	 * inferred from obj.
	 */
	protected CIMValue createCIMValue(Object obj, int type) {
		return new CIMValue(obj, CIMDataType.getPredefinedType(type));
	}

	/**
	 * This overload only logs, and only when msg is non-empty; it releases no connection. A code
	 * such as WRONG_ARGUMENT is returned as the UINT32 value 5.
	 */
	protected CIMValue createReturnValue(long returnValue, String msg) {
		if (( msg != null ) && ( msg.length() > 0 ) ){
			TransactionThread.log.debugError(msg, "");
		}
		return new CIMValue(new UnsignedInt32(returnValue), CIMDataType.getPredefinedType(CIMDataType.UINT32));
	}

	/**
	 * The connection is released before the value is built, so a caller returning this value must
	 * not touch the connection again.
	 */
	protected CIMValue createReturnValue(long returnValue, NIConnection connection) {
		if (connection != null)
			connection.release();
		return new CIMValue(new UnsignedInt32(returnValue), CIMDataType.getPredefinedType(CIMDataType.UINT32));
	}

	protected CIMValue createReturnValue(retInfo messageID, String parameter, NIConnection connection) {
		// The code is turned into upper-case hex with the "0x" prefix, for example 0x820aL becomes
		// "0x820A". That string is also the second argument to debugError.
		String errorCode = HexaPrefix+Long.toHexString(messageID.retCode).toUpperCase();
		// A null parameter logs an empty tail but keeps the separator, giving "Error Code 0x8001
		// -> Invalid Identity -> ".
		TransactionThread.log.debugError(ErrorMessagePrefix + errorCode + ErrorMessageSeparator +
											messageID.retMsg + ErrorMessageSeparator +
											(parameter == null ? "" : parameter), errorCode);
		if (connection != null)
			connection.release();
		return new CIMValue(new UnsignedInt32(messageID.retCode), CIMDataType.getPredefinedType(CIMDataType.UINT32));
	}

	/**
	 * Logs the error with the element (an instance or a path) it concerns.
	 */
	protected CIMValue createReturnValue(retInfo messageID, String parameter, Object element) {
		// Casting null selects the NIConnection overload, so this variant never releases a
		// connection. The element is appended after ": " through string concatenation, so its
		// toString text is logged.
		return createReturnValue(messageID, element == null ? parameter : parameter + ": " + element, (NIConnection) null);
	}

	/**
	 * Converts an NI error code into a CIM value.
	 * @param ex - the NI error code
	 * @param parameter - message to be logged, if any
	 * @param con - connection to be released
	 * @return the error code as an UINT32 CIM value
	 */
	public CIMValue createNIReturnValue (int ex, String parameter, NIConnection con) {
		//release connection
		if (con != null)
			con.release();

		//debug specified parameter, if one exists
		if (parameter != null && parameter.length() != 0 )
			TransactionThread.log.debugMessage(parameter, null);

		//debug passed error code
		TransactionThread.log.debugMessage("Error code to be processed is: "+ex, null);

		// cliErrorCode starts as the raw code and is rewritten only in the general-error case
		// below.
		int cliErrorCode = ex;

		// A zero top byte marks a general CLI code. Otherwise bits 16 to 23 hold a description
		// byte: its high nibble is the severity and its low nibble is the processor.
		boolean cliGeneralError = ((ex & 0xFF000000) == 0x00000000);
		// Masking comes before the shift so that only bits 16 to 23 remain. For 0x01240005 this
		// gives description 0x24, severity 2 and processor 4.
		int description = ((ex & 0x00FF0000) >> 16);
		int severity = (description & 0x000000F0) / 0x00000010;
		int processor = (description & 0x0000000F);

		// General codes are offset by 0x9000, so 0x123 becomes 0x9123 (37155). Codes with a
		// non-zero top byte keep their value in every severity and processor branch.
		if (cliGeneralError)
			cliErrorCode = ex + 0x9000;
		else
			switch (severity) {
				case 0x01:
					// WARNING
					break;
				case 0x02:
					// ERROR
					switch (processor) {
						case 0x01:
							// cimserver failure
							break;
						case 0x02:
							// agent failure
							break;
						case 0x03:
							// operating system
							break;
						case 0x04:
							// esscli
							break;
						case 0x05:
							// ni
							break;
						case 0x06:
							// storage controller
							break;
						case 0x09: {
							// general
							break;
						}
					}
					break;
				case 0x04:
					// FATAL ERROR
					switch (processor) {
						case 0x01:
							// cimserver failure
							break;
						case 0x02:
							// agent failure
							break;
						case 0x03:
							// operating system
							break;
						case 0x04:
							// esscli
							break;
						case 0x05:
							// ni
							break;
						case 0x06:
							// storage controller
							break;
						case 0x09:
							// general
							break;
				}
				default :
		}

		// The bundle is loaded on first use. If loading fails, resource stays null and loading is
		// tried again on the next call. Because the field is static, the locale of the first
		// successful load applies to every later caller.
		if (resource == null) loadInternalServiceMessages();
		printExceptionFromResourceFile(cliErrorCode);

		//now return the exception as a UINT32 value
		long lErrorCode;
		// A negative int means bit 31 is set, and adding 2^32 gives the unsigned value. For
		// example, 0x80000001 is -2147483647 as an int and 2147483649 as the resulting long.
		if (cliErrorCode < 0) {
			//if most significant bit is set, "ff" should fill up remaining 4 bytes
			//fill up remaining 4 bytes with 1 ("ff"), stored as a long, to create a UINT32
			lErrorCode = 0x100000000L + (long)cliErrorCode;
		} else {
			lErrorCode = (long)cliErrorCode;
		}
		UnsignedInt32 returnCode = new UnsignedInt32(lErrorCode);
		// This uses the single-argument CIMValue constructor, with the type taken from the
		// UnsignedInt32 rather than passed explicitly.
		return new CIMValue (returnCode);
	}

	/**
	 * Being public and static, this can be called to preload the bundle. It replaces the shared
	 * field, which may end up null.
	 */
	public static void loadInternalServiceMessages(){
		resource = getBundle(bundleName, getLocale());
	}

	private void printExceptionFromResourceFile(int error){
		// The lookup key is the upper-case hex of the code without a prefix. For example, 0x9123
		// is looked up as "9123" and tagged "0x9123 [37155]" in the log.
		String messageError = HexaPrefix+Integer.toHexString(error).toUpperCase()+" ["+error+"]";
		try {
			TransactionThread.log.debugError(ErrorMessagePrefix + messageError + ErrorMessageSeparator + resource.getString(Integer.toHexString(error).toUpperCase()), messageError);
		} catch (MissingResourceException ex) {
			TransactionThread.log.debugError(UNSPECIFIED_INTERNAL_MESSAGE, messageError);
		} catch (NullPointerException ex) {
			TransactionThread.log.debugError(NOT_FOUND_RESOURCE_FILE, messageError);
		}
	}

	private static Locale getLocale() {
		try {
			// The cast throws ClassCastException when the current thread is not a
			// TransactionThread. The catch below then falls back to the default locale.
			String language = TransactionThread.getLanguage((TransactionThread) Thread.currentThread());
			if (language != null) {
				// The locale has the language only, with an empty country.
				return new Locale(language,"");
			} else {
				return Locale.getDefault();
			}
		} catch (Exception e) {
			return Locale.getDefault();
		}
	}

	/**
	 * Loads are serialised by the class lock. A missing bundle or a null argument gives null
	 * instead of an exception, so callers must handle null.
	 */
	private static synchronized ResourceBundle getBundle(String theName, Locale theLocale) {
		ResourceBundle result = null;
		try	{
			result = ResourceBundle.getBundle(theName, theLocale);
		}
		catch (MissingResourceException ex)
		{
			result = null;
		}
		catch (NullPointerException ex)
		{
			result = null;
		}
		return result;
	}

	/**
	 * Convert Exception to CIM Value.
	 * @param ex - input exception
	 * @param parameter - exception parameter.
	 * @param con - connection object
	 * @return Exception represented in CIM Value.
	 */
	protected CIMValue createInternalExceptionValue(Exception ex, String parameter, NIConnection con){
		if (con != null)
			con.release();

		// A null exception cannot be classified, so it is logged and answered directly with 0x8701
		// (EXCEPTION_UNSUPPORTED_INTERNAL).
		if ( ex == null ){
			TransactionThread.log.debugMessage("NULL exception passed in", null);
	 		String errorCode = HexaPrefix+Long.toHexString(EXCEPTION_UNSUPPORTED_INTERNAL.retCode).toUpperCase();
			TransactionThread.log.debugError(ErrorMessagePrefix + errorCode + ErrorMessageSeparator + EXCEPTION_UNSUPPORTED_INTERNAL.retMsg, errorCode);
			return new CIMValue(new UnsignedInt32(EXCEPTION_UNSUPPORTED_INTERNAL.retCode), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
		// The full exception is logged before mapping, so the stack is kept even though only a
		// code is returned.
		TransactionThread.log.exception(ex);
		if (parameter != null && parameter.length() != 0 )
			TransactionThread.log.debugMessage(parameter, null);

		retInfo resultCode;
        // The checks run in order and the first matching instanceof wins. Any exception type not
        // listed falls to EXCEPTION_UNSUPPORTED_INTERNAL.
        if (ex instanceof NIAuthenticationFailureException)
        	resultCode = EXCEPTION_UNAUTHORIZED_SERVER;
		else if (ex instanceof NICopyServicesServerException)
			resultCode = EXCEPTION_COPY_SERVICES_SERVER;
		else if (ex instanceof NIParameterInvalidServerException) {
			resultCode = EXCEPTION_PARAMETER_INVALID_SERVER;
			if (((NIParameterInvalidServerException)ex).isLSSMisMatch() ) {
				TransactionThread.log.debugMessage(MSG_EXCEPTION_PARAMETER_INVALID_SERVER_LSS_MISMATCH_MESSAGE, null);
			} else {
				// The invalid parameter reported by the exception is passed as the second argument
				// to debugMessage.
				TransactionThread.log.debugMessage("Invalid parameter: ", ((NIParameterInvalidServerException)ex).getParameter());
			}
		}
		else if (ex instanceof NITimeoutServerException)
			resultCode = EXCEPTION_TIMEOUT_SERVER;
		else if (ex instanceof NIUnauthorizedServerException)
			resultCode = EXCEPTION_UNAUTHORIZED_SERVER;
		else if (ex instanceof NIUnavailableServerException)
			resultCode = EXCEPTION_UNAVAILABLE_SERVER;
		else if (ex instanceof NIUnsupportedException)
			resultCode = EXCEPTION_UNSUPPORTED_SERVER;
		else
			resultCode = EXCEPTION_UNSUPPORTED_INTERNAL;

		// The two nulls resolve to the NIConnection overload because it is the more specific one.
		// The connection was already released above, so none is passed again.
		return createReturnValue(resultCode, null, null);
	}

	/**
	 * Returns the internal connection failure code as a CIM Value.
	 * @param parameter - message to be logged, if any
	 * @param con - connection object
	 * @return connection failure represented in CIM Value.
	 */
	protected CIMValue createConnectionFailValue(String parameter, NIConnection con) {

		// Like the other error builders, this one releases the connection first, so the caller
		// must not reuse it.
		if (con != null)
			con.release();

		if (parameter != null && parameter.length() != 0 )
			TransactionThread.log.debugMessage(parameter, null);

 		String errorCode = HexaPrefix+Long.toHexString(NI_CONNECTION_INTERNAL_FAIL.retCode).toUpperCase();
		TransactionThread.log.debugError(ErrorMessagePrefix + errorCode + ErrorMessageSeparator + NI_CONNECTION_INTERNAL_FAIL.retMsg, errorCode);
		// The value goes through createCIMValue, so its type comes from CIMDataType.findType for a
		// Long rather than from an explicit UINT32.
		return createCIMValue(new Long(NI_CONNECTION_INTERNAL_FAIL.retCode));
	}

	/**
	 * Convert a null result error to CIM Value.
	 * @param error - type of error
	 * @param parameter - message to be logged, if any
	 * @param con - connection object
	 * @return error represented in CIM Value.
	 */
	protected CIMValue createNULLErrorValue(int error, String parameter, NIConnection con) {

		if (con != null)
			con.release();

		if (parameter != null && parameter.length() != 0 )
			TransactionThread.log.debugMessage(parameter, null);

		retInfo resultCode;
		// Each NULL_ selector maps to its matching private NI_ code; for example
		// NULL_RESULT_DELETE (6) gives 0x8507.
		switch (error) {
			case NULL_CONNECTION: 		resultCode = NI_CONNECTION_NULL_CONNECTION; break;
			case NULL_SERVICE: 			resultCode = NI_CONNECTION_NULL_SERVICE; break;
			case NULL_RESULT_QUERY:		resultCode = NI_NULL_RESULT_QUERY; break;
			case NULL_RESULT_CREATE:	resultCode = NI_NULL_RESULT_CREATE; break;
			case NULL_RESULT_MODIFY: 	resultCode = NI_NULL_RESULT_MODIFY; break;
			case NULL_RESULT_DELETE: 	resultCode = NI_NULL_RESULT_DELETE; break;
			case NULL_RESULT_MANAGE: 	resultCode = NI_NULL_RESULT_MANAGE; break;
			default : resultCode = NI_NULL_UNKNOWN_REASON; break;
		}

		return createReturnValue(resultCode, null, null);
	}

	/**
	 * Checks whether a number is contained in the given array of number.
	 * @param enums
	 * @param number
	 * @return true if number is contained in the given array of number.
	 */
	protected boolean isContained(int[] enums, int number) {
		// binarySearch needs sorted input, so the caller's array is sorted in place and stays
		// reordered after the call. An empty array returns false, and duplicates do not change the
		// result.
		Arrays.sort(enums);
		final int result = Arrays.binarySearch(enums, number);
		return (result >= 0);
	}

	// get device ID from COP
	protected String getIDFromCOP(ProviderContext pc, CIMObjectPath cop) {
		// Filters are looked up by the path's class name; when there are none, the method returns
		// null without reading any key.
		Command[] commands = pc.source.getDictionary().getDevObjFilter(cop.getObjectName());
		if (commands.length < 1) return null;

		// only the first filter is used
		String filterName = commands[0].filterName.firstElement().toString();

		// The key whose name equals the first filter name, ignoring case, supplies the ID.
		for (int i = 0; i < cop.getKeys().size(); i++) {
			CIMProperty p = (CIMProperty) cop.getKeys().elementAt(i);
			if (p.getName().equalsIgnoreCase(filterName)) {
				// With separator "+", the value "A+B" yields "B", "A+B+C" also yields "B", and a
				// plain "B" yields "B". An empty value has no token, so nextToken throws
				// NoSuchElementException.
				StringTokenizer st = new StringTokenizer(p.getValue().toString(), pc.source.getDictionary().getSeperator());
				if (st.countTokens() > 1) //skip sourceID
					st.nextToken();
				return st.nextToken();
			}
		}
		// null is returned when no key matches the filter name.
		return null;
	}

	/**
	 * Each string is parsed into a path, given the caller's namespace and validated against
	 * cimObject; valid paths are appended to COPs. A null parameters vector returns SUCCESS and
	 * leaves COPs unchanged.
	 */
	protected long extractCOPsFromStringArray(ProviderContext pc, Vector parameters, String cimObject, Vector COPs) {
		CIMObjectPath cop = null;

		try {
			// Any exception, including one raised here when pc.cop is null, is caught below and
			// reported as WRONG_ARGUMENT.
			String nameSpace = pc.cop.getNameSpace();

			if (parameters == null)
				return MethodHelper.SUCCESS;
			for (int i = 0; i < parameters.size(); i++) {
				cop = getCOP(parameters.elementAt(i).toString());
				// This overrides the fixed namespace that getCOP sets, so validation sees the
				// namespace of the current request.
				cop.setNameSpace(nameSpace);

				// Processing stops at the first invalid path; COPs keeps the paths added before
				// it.
				if (!pc.source.validateCOP(pc.transactionID, cop, cimObject))
					return MethodHelper.WRONG_ARGUMENT;
				else
					COPs.add(cop);
			}
			return MethodHelper.SUCCESS;
		} catch (Exception e) {
			return MethodHelper.WRONG_ARGUMENT;
		}
	}

	/**
	 * The name match ignores case and the first match wins. null means no match, and any element
	 * that is not a CIMProperty throws ClassCastException.
	 */
	protected CIMValue getOutParm(Vector OutParms, String name) {
		for (int i = 0; i < OutParms.size(); i++)
			if (((CIMProperty) OutParms.elementAt(i)).getName().equalsIgnoreCase(name))
				return ((CIMProperty) OutParms.elementAt(i)).getValue();
		return null;
	}

	/* Transforms a String into a CIMObjectPath */
	protected CIMObjectPath getCOP(String objectPathString) {
		try {
			CIMObjectPath objectPath = new CIMObjectPath();
			// Only a string that begins with "//" is cut, and everything up to and including its
			// first colon is dropped. For example, "//h:Cls.K=1" is parsed as "Cls.K=1".
			if (objectPathString.indexOf("//") == 0) {
				objectPath.parse(objectPathString.substring(objectPathString.indexOf(":") + 1, objectPathString.length()));
			} else {
				objectPath.parse(objectPathString);
			}
			// Every parsed path gets this fixed namespace; extractCOPsFromStringArray replaces it
			// afterwards.
			objectPath.setNameSpace("\\root\\ibm");
			return objectPath;
		} catch (Exception e) {
			// A parse failure returns an empty path instead of throwing, so the caller must rely
			// on later validation to reject it.
			return new CIMObjectPath();
		}
	}

	protected String toString(Object obj) {
		// Nested arrays are flattened recursively, all joined by ";". For example, {1, {2, 3}}
		// becomes "1;2;3", and an empty array becomes "".
		if (obj.getClass().isArray()) {
			int length = Array.getLength(obj);
			StringBuffer sb = new StringBuffer(100);
			for (int i = 0; i < length; i++) {
				sb.append(toString(Array.get(obj, i))).append(";");
			}
			// drop the trailing separator
			if (sb.length() > 0)
				sb.deleteCharAt(sb.length()-1);
			return sb.toString();
		}
		// obj must be non-null, and so must every array element, because getClass and toString are
		// called on each.
		return obj.toString();
	}
}
