package com.ibm.provider.ess;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt32;
import com.ibm.cim.UnsignedInt64;
import com.ibm.cim.UnsignedInt8;
import com.ibm.cimom.CIMOM;
import com.ibm.cimom.util.GlobalParms;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Provider that builds fixed or derived CIM instances for the ESS device classes. Device
 * configurations are shared through the static id2DevConf table.
 */
public class EssProvider extends GenericProvider implements com.ibm.provider.ess.EssProviderConstants {

	/**
	 * Shared by every caller and every thread. Lookups below expect an entry for each storage
	 * system Name and each hardware-ID prefix, so entries must be registered before those classes
	 * are enumerated.
	 */
	public static Hashtable id2DevConf = new Hashtable(); // DeviceConfiguration objects keyed by device id

	/**
	 * doServiceProcessing generates CIMInstances of all the
	 * service and related classes
	 * @param assocClassName String
	 *            class name for which the
	 *            instance is to be created
	 * @param dev DeviceConfiguration
	 *            device being configured
	 * @param nameSpace String
	 *            namespace
	 * @param keysOnly boolean
	 *          if true, only the object path containing only
	 *          key properties is returned.
	 * @param opath CIMObjectPath
	 *          if it names IBMTSESS_Privilege, only the entry
	 *          matching its keys is returned; may be null.
	 * @return Vector
	 *         containing the CIMInstance(s) or object paths,
	 *         null on error
	 */
	public Vector doServiceProcessing(String assocClassName, DeviceConfiguration dev,	String nameSpace, boolean keysOnly, CIMObjectPath opath) {
		CIMObjectPath newCop = null;
		CIMInstance newInstance = null;
		Vector returnVector = new Vector();

		String deviceId = null;
		String apiIpAddress = null;
		// When dev is null, deviceId and apiIpAddress stay null. Branches that wrap deviceId in
		// new String or call dev methods then throw, so a non-null dev is required for all
		// device-scoped classes.
		if( dev != null) {
			deviceId = dev.id;
			// ESSNNN devices are reached through a separate API address; other devices use their
			// plain IP address.
			if (dev.isESSNNN()) {
				apiIpAddress = dev.apiIpAddress;
			} else {
				apiIpAddress = dev.ipAddress;
			}
		}

		// All of these classes yield exactly one instance per call. Their keys are filled per
		// class below, and a single keysOnly switch after the chain turns the instance into a
		// path.
		if (assocClassName.equals("IBMTSESS_StorageConfigurationService") ||
				assocClassName.equals("IBMTSESS_StorageAccessService") || 
				assocClassName.equals("IBMTSESS_StorageHardwareIDManagementService") || 
				assocClassName.equals("IBMTSESS_LunMaskPrivilegeService") ||
				assocClassName.equals("IBMTSESS_Privilege") ||
				assocClassName.equals("IBMTSESS_RemoteServiceAccessPoint") ||
				assocClassName.equals("IBMTSESS_ControllerConfigurationService") ||
				assocClassName.equals("IBMTSESS_AsyncPPRCService") ){
			//construct the object path of the requested service class
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);
			
			newInstance = null;
			CIMClass newClass = null;
			// A failure to get the class or create the instance is logged and makes the whole call
			// return null rather than a partial vector.
			try {
				newClass = cimomHandle.getClass(newCop, false);
				newInstance = newClass.newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			
			if (assocClassName.equals("IBMTSESS_AsyncPPRCService")) {
				newInstance.setProperty("SystemCreationClassName", new CIMValue(new String("IBMTSESS_StorageSystem"),DT_STRING)); 
				newInstance.setProperty("SystemName", new CIMValue(new String(deviceId),DT_STRING)); 
				newInstance.setProperty("CreationClassName", new CIMValue(new String("IBMTSESS_AsyncPPRCService"),DT_STRING)); 
				newInstance.setProperty("Name", new CIMValue(new String("AsyncPPRCService"),DT_STRING));
				newInstance.setProperty("ElementName", new CIMValue(new String("AsyncPPRCService"),DT_STRING));
			}
			else if (assocClassName.equals("IBMTSESS_StorageConfigurationService")) {
				newInstance.setProperty("SystemCreationClassName", new CIMValue(new String("IBMTSESS_StorageSystem"),DT_STRING)); 
				newInstance.setProperty("SystemName", new CIMValue(new String(deviceId),DT_STRING)); 
				newInstance.setProperty("CreationClassName", new CIMValue(new String("IBMTSESS_StorageConfigurationService"),DT_STRING)); 
				newInstance.setProperty("Name", new CIMValue(new String("ConfigService"),DT_STRING));
				newInstance.setProperty("ElementName", new CIMValue(new String("StorageConfigurationService"),DT_STRING));
			} else if (assocClassName.equals("IBMTSESS_StorageAccessService"))  {
				newInstance.setProperty("CreationClassName", new CIMValue(new String("IBMTSESS_StorageAccessService"),DT_STRING)); 
				newInstance.setProperty("Name", new CIMValue(new String("AccessService"),DT_STRING));
			} else if (assocClassName.equals("IBMTSESS_StorageHardwareIDManagementService")) {
				newInstance.setProperty("SystemCreationClassName", new CIMValue(new String("IBMTSESS_StorageSystem"),DT_STRING)); 
				newInstance.setProperty("SystemName", new CIMValue(new String(deviceId),DT_STRING)); 
				newInstance.setProperty("CreationClassName", new CIMValue(new String("IBMTSESS_StorageHardwareIDManagementService"),DT_STRING)); 
				newInstance.setProperty("Name", new CIMValue(new String("StorageHardwareIDManagementService"),DT_STRING));
				newInstance.setProperty("ElementName", new CIMValue(new String("StorageHardwareIDManagementService"),DT_STRING));
			} else if (assocClassName.equals("IBMTSESS_LunMaskPrivilegeService")) {
				newInstance.setProperty("SystemCreationClassName", new CIMValue(new String("IBMTSESS_StorageSystem"),DT_STRING)); 
				newInstance.setProperty("SystemName", new CIMValue(new String(deviceId),DT_STRING)); 
				newInstance.setProperty("CreationClassName", new CIMValue(new String("IBMTSESS_LunMaskPrivilegeService"),DT_STRING)); 
				newInstance.setProperty("Name", new CIMValue(new String("LunMaskPrivilegeService"),DT_STRING));
				newInstance.setProperty("ElementName", new CIMValue(new String("LunMaskPrivilegeService"),DT_STRING));
			} else if (assocClassName.equals("IBMTSESS_Privilege")) {
				// The device id serves as both key and display name, so each device has one
				// Privilege entry. The opath filter at the end matches on this key.
				newInstance.setProperty("InstanceID", new CIMValue(deviceId, DT_STRING)); 
				newInstance.setProperty("ElementName", new CIMValue(deviceId, DT_STRING)); 
				Vector activities = new Vector();
				// These activity codes are passed through as given; the list order is the order
				// the values appear in the array property.
				activities.add(new UnsignedInt16(5));
				activities.add(new UnsignedInt16(6));
				newInstance.setProperty("Activities", new CIMValue(activities,DT_UINT16_ARRAY)); 
				newInstance.setProperty("PrivilegeGranted",new CIMValue(new Boolean(true),DT_BOOLEAN)); 
			} else if ( assocClassName.equals("IBMTSESS_RemoteServiceAccessPoint")) {  
				newInstance.setProperty("SystemCreationClassName", new CIMValue(new String("IBMTSESS_StorageSystem"),DT_STRING)); 
				newInstance.setProperty("SystemName", new CIMValue(new String(deviceId),DT_STRING)); 
				newInstance.setProperty("CreationClassName", new CIMValue(new String("IBMTSESS_RemoteServiceAccessPoint"),DT_STRING)); 
				newInstance.setProperty("Name", new CIMValue(new String("RemoteServiceAccessPoint"),DT_STRING));
				newInstance.setProperty("InfoFormat", new CIMValue(new UnsignedInt16(200),DT_UINT16));
				newInstance.setProperty("ElementName", new CIMValue(new String("System Management URL"),DT_STRING));
				String accessInfo = null;
				if (!dev.isESSNNN()) {
					accessInfo = "http://" + apiIpAddress;
				} else {
					if (dev.id.startsWith("1750")) {
						accessInfo = GlobalParms.GUIProtocol + "://" + apiIpAddress + ":" + GlobalParms.GUIPort + "/DS6000";
					} else if (dev.id.startsWith("2107")) {
						accessInfo = GlobalParms.GUIProtocol + "://" + apiIpAddress + ":" + GlobalParms.GUIPort + "/DS8000";
					}
				}
				// For an ESSNNN id starting with neither "1750" nor "2107", accessInfo is still
				// null at this point, so the String copy throws before the property is set.
				newInstance.setProperty("AccessInfo", new CIMValue(new String(accessInfo),DT_STRING));
			} else if (assocClassName.equals("IBMTSESS_ControllerConfigurationService")) {
				newInstance.setProperty("SystemCreationClassName", new CIMValue(new String("IBMTSESS_StorageSystem"),DT_STRING)); 
				newInstance.setProperty("SystemName", new CIMValue(new String(deviceId),DT_STRING)); 
				newInstance.setProperty("CreationClassName", new CIMValue(new String("IBMTSESS_ControllerConfigurationService"),DT_STRING)); 
				newInstance.setProperty("Name", new CIMValue(new String("Controller Configuration Service"),DT_STRING));
				newInstance.setProperty("ElementName", new CIMValue(new String("ControllerConfigurationService"),DT_STRING));
			}
			
			// In keysOnly mode the class-only path gets the instance's key values and is returned
			// in place of the instance, so keys must be set above before this step.
			if( keysOnly == true ) {
				newCop.setKeys(newInstance.getKeyValuePairs());
				returnVector.addElement(newCop);
			} else {
				returnVector.addElement(newInstance);
			}
		} else if (assocClassName.equals("IBMTSESS_StorageSetting") || assocClassName.equals("IBMTSESS_StorageCapabilities")) {
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);

			// A second path is needed because StorageSetting returns two entries, one for RAID5
			// and one for RAID10. StorageCapabilities uses only the first.
			CIMObjectPath newCop2 = new CIMObjectPath(assocClassName);
			newCop2.setNameSpace(nameSpace);

			newInstance = null;
			CIMInstance newInstance2 = null;

			try {
				CIMClass newClass = cimomHandle.getClass(newCop, false);
				newInstance = newClass.newInstance();
				// Both instances are created from the class fetched for the first path. This
				// call's result is not used.
				cimomHandle.getClass(newCop2, false);
				newInstance2 = newClass.newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}

			if (assocClassName.equals("IBMTSESS_StorageSetting")) {
				// The RAID5 and RAID10 settings differ only in InstanceID, ElementName and the
				// data redundancy values (1 versus 2). All other goals, minimums and maximums are
				// the same.
				newInstance.setProperty("InstanceID", new CIMValue(new String("raid5"), DT_STRING));
				newInstance.setProperty("NoSinglePointOfFailure", new CIMValue(new Boolean(true), DT_BOOLEAN));
				newInstance.setProperty("DataRedundancyMax", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance.setProperty("DataRedundancyMin", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance.setProperty("PackageRedundancyGoal", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance.setProperty("PackageRedundancyMax", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance.setProperty("PackageRedundancyMin", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance.setProperty("DataRedundancyGoal", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				// DeltaReservation is sent as uint8 here but as uint16 in StorageCapabilities
				// below; the types must match what each class declares.
				newInstance.setProperty("DeltaReservationMax", new CIMValue(new UnsignedInt8("100"), DT_UINT8));
				newInstance.setProperty("DeltaReservationMin", new CIMValue(new UnsignedInt8("100"), DT_UINT8));
				newInstance.setProperty("DeltaReservationGoal", new CIMValue(new UnsignedInt8("100"), DT_UINT8));
				newInstance.setProperty("ElementName", new CIMValue(new String("Storage Setting for RAID5"), DT_STRING));

				newInstance2.setProperty("InstanceID", new CIMValue(new String("raid10"), DT_STRING));
				newInstance2.setProperty("NoSinglePointOfFailure", new CIMValue(new Boolean(true), DT_BOOLEAN));
				newInstance2.setProperty("DataRedundancyMax", new CIMValue(new UnsignedInt16(2), DT_UINT16));
				newInstance2.setProperty("DataRedundancyMin", new CIMValue(new UnsignedInt16(2), DT_UINT16));
				newInstance2.setProperty("PackageRedundancyGoal", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance2.setProperty("PackageRedundancyMax", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance2.setProperty("PackageRedundancyMin", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance2.setProperty("DataRedundancyGoal", new CIMValue(new UnsignedInt16(2), DT_UINT16));
				newInstance2.setProperty("DeltaReservationMax", new CIMValue(new UnsignedInt8("100"), DT_UINT8));
				newInstance2.setProperty("DeltaReservationMin", new CIMValue(new UnsignedInt8("100"), DT_UINT8));
				newInstance2.setProperty("DeltaReservationGoal", new CIMValue(new UnsignedInt8("100"), DT_UINT8));
				newInstance2.setProperty("ElementName", new CIMValue(new String("Storage Setting for RAID10"), DT_STRING));

				// The entry order is fixed: RAID5 first, then RAID10, in both modes.
				if( keysOnly == true ) {
					newCop.setKeys(newInstance.getKeyValuePairs());
					newCop2.setKeys(newInstance2.getKeyValuePairs());
					returnVector.addElement(newCop);
					returnVector.addElement(newCop2);
				} else {
					returnVector.addElement(newInstance);
					returnVector.addElement(newInstance2);
				}
			} else {
				// A single capabilities entry keyed by the constant "IBMTSESS", independent of the
				// device.
				newInstance.setProperty("InstanceID", new CIMValue(new String("IBMTSESS"), DT_STRING));
				newInstance.setProperty("NoSinglePointOfFailure", new CIMValue(new Boolean(true), DT_BOOLEAN));
				newInstance.setProperty("NoSinglePointOfFailureDefault", new CIMValue(new Boolean(true), DT_BOOLEAN));
				newInstance.setProperty("DataRedundancyMax", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance.setProperty("DataRedundancyMin", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance.setProperty("DataRedundancyDefault", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance.setProperty("DeltaReservationMax", new CIMValue(new UnsignedInt16(100), DT_UINT16));
				newInstance.setProperty("DeltaReservationMin", new CIMValue(new UnsignedInt16(100), DT_UINT16));
				newInstance.setProperty("DeltaReservationDefault", new CIMValue(new UnsignedInt16(100), DT_UINT16));
				newInstance.setProperty("PackageRedundancyMin", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance.setProperty("PackageRedundancyMax", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance.setProperty("PackageRedundancyDefault", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance.setProperty("ElementName", new CIMValue(new String("Storage Capabilities for VolumeSpace"), DT_STRING));
				newInstance.setProperty("ElementType", new CIMValue(new UnsignedInt16(5), DT_UINT16));

				if( keysOnly == true ) {
					newCop.setKeys(newInstance.getKeyValuePairs());
					returnVector.addElement(newCop);
				} else {
					returnVector.addElement(newInstance);
				}
			}
		} else if (assocClassName.equals("IBMTSESS_Chassis")) {
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);

			newInstance = null;
			try {
				newInstance = cimomHandle.getClass(newCop, false).newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			// The chassis is keyed by the device id through Tag.
			newInstance.setProperty("Tag", new CIMValue(new String(deviceId), DT_STRING));
			newInstance.setProperty("CreationClassName", new CIMValue(new String("IBMTSESS_Chassis"), DT_STRING));
			newInstance.setProperty("NumberOfPowerCords", new CIMValue(new UnsignedInt16(2), DT_UINT16));
			// This property is sent with a predefined type looked up by number, not one of the DT_
			// constants, and holds -1.
			newInstance.setProperty("CurrentRequiredOrProduced", new CIMValue(new Integer(-1), CIMDataType.getPredefinedType(4)));
			newInstance.setProperty("HeatGeneration", new CIMValue(new UnsignedInt16(0), DT_UINT16));
			Vector chassisTypes = new Vector();
			chassisTypes.addElement(new UnsignedInt16(22));
			newInstance.setProperty("ChassisTypes", new CIMValue(chassisTypes, DT_UINT16_ARRAY));
			Vector typeDescriptions = new Vector();
			typeDescriptions.addElement(new String("IBM Enterprise System Server"));
			newInstance.setProperty("TypeDescriptions", new CIMValue(typeDescriptions, DT_STRING_ARRAY));
			newInstance.setProperty("ElementName", new CIMValue("Chassis", DT_STRING));
			newInstance.setProperty("Manufacturer", new CIMValue("IBM", DT_STRING));
			// The model text comes from a helper keyed by the device id.
			newInstance.setProperty("Model", new CIMValue(getModelInformationForChassis(deviceId), DT_STRING));

			if( keysOnly == true ) {
				newCop.setKeys(newInstance.getKeyValuePairs());
				returnVector.addElement(newCop);
			} else {
				returnVector.addElement(newInstance);
			}
		} else if (assocClassName.equals("IBMTSESS_ExtraCapacitySet")) {
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);
			
			newInstance = null;
			try {
				newInstance = cimomHandle.getClass(newCop, false).newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			// Keyed by device id. MinNumberNeeded 1 and MaxNumberSupported 2 describe a pair of
			// members.
			newInstance.setProperty("InstanceID", new CIMValue(new String(deviceId), DT_STRING));
			newInstance.setProperty("MinNumberNeeded", new CIMValue(new UnsignedInt32(1L), DT_UINT32));
			newInstance.setProperty("MaxNumberSupported", new CIMValue(new UnsignedInt32(2L), DT_UINT32));
			newInstance.setProperty("LoadBalancedSet", new CIMValue(new Boolean(true),DT_BOOLEAN));
			newInstance.setProperty("RedundancyStatus", new CIMValue(new UnsignedInt16(0), DT_UINT16));
			newInstance.setProperty("ElementName", new CIMValue(new String("Extra Capacity Set"),DT_STRING));
			
			if( keysOnly == true ) {
				newCop.setKeys(newInstance.getKeyValuePairs());
				returnVector.addElement(newCop);
			} else {
				returnVector.addElement(newInstance);
			}
		} else if (assocClassName.equals("IBMTSESS_StorageProcessorCard")) {
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);

			// Two processor cards per device, one for each cluster. They are distinguished only by
			// the Tag suffix ("Cluster One" or "Cluster Two"), so the Tag must stay unique between
			// them.
			CIMObjectPath newCop2 = new CIMObjectPath(assocClassName);
			newCop2.setNameSpace(nameSpace);
						
			newInstance = null;
			CIMInstance newInstance2 = null;

			CIMClass newClass = null;
			CIMClass newClass2 = null;

			try {
				// If either class lookup or instance creation fails, the method returns null and
				// neither card is returned.
				newClass = cimomHandle.getClass(newCop, false);
				newClass2 = cimomHandle.getClass(newCop2, false);

				/* Create the new instances */
				newInstance = newClass.newInstance();
				newInstance2 = newClass2.newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			
			String tagTmp = deviceId + " Cluster One";
			newInstance.setProperty("Tag", new CIMValue(new String(tagTmp),DT_STRING));
			newInstance.setProperty("CreationClassName", new CIMValue(new String("IBMTSESS_StorageProcessorCard"),DT_STRING)); 

			tagTmp = deviceId + " Cluster Two";
			newInstance2.setProperty("Tag", new CIMValue(new String(tagTmp),DT_STRING));
			newInstance2.setProperty("CreationClassName", new CIMValue(new String("IBMTSESS_StorageProcessorCard"),DT_STRING));

			// One vector object backs the OperationalStatus of both cards.
			Vector operationalStatus = new Vector();
			operationalStatus.addElement(new UnsignedInt16(2));
			newInstance.setProperty("OperationalStatus", new CIMValue(operationalStatus,DT_UINT16_ARRAY)); 
			newInstance2.setProperty("OperationalStatus", new CIMValue(operationalStatus,DT_UINT16_ARRAY));

			newInstance.setProperty("ElementName", new CIMValue(new String("Cluster One Processor Card"),DT_STRING));
			newInstance2.setProperty("ElementName", new CIMValue(new String("Cluster Two Processor Card"),DT_STRING));

			// Both cards share the device id as Name, so Name alone does not tell them apart.
			newInstance.setProperty("Name", new CIMValue(new String(deviceId),DT_STRING));
			newInstance2.setProperty("Name", new CIMValue(new String(deviceId),DT_STRING));

			newInstance.setProperty("Manufacturer", new CIMValue("IBM",DT_STRING));
			newInstance2.setProperty("Manufacturer", new CIMValue("IBM",DT_STRING));

			/* The model is the part of the device id before the first dot. */
			String modelName = deviceId.substring(0,deviceId.indexOf("."));

			// The model is the text before the first dot, e.g. "2107" for "2107.75ABC12". The
			// device id must contain a dot, or the substring above throws.
			newInstance.setProperty("Model", new CIMValue(modelName,DT_STRING));
			newInstance2.setProperty("Model", new CIMValue(modelName,DT_STRING));

			// Cluster One is always added before Cluster Two.
			if( keysOnly == true ) { 
				newCop.setKeys(newInstance.getKeyValuePairs());
				returnVector.addElement(newCop);

				newCop2.setKeys(newInstance2.getKeyValuePairs());
				returnVector.addElement(newCop2);

			} else { 
				returnVector.addElement(newInstance);
				returnVector.addElement(newInstance2);
			}
		} else if (assocClassName.equals("IBMTSESS_CIMXMLCommunicationMechanism")) {
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);
			
			newInstance = null;
			try {
				newInstance = cimomHandle.getClass(newCop, false).newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			// This entry is not device-scoped. Its keys are constants, so every call yields the
			// same path whatever dev is.
			newInstance.setProperty("SystemCreationClassName", new CIMValue("IBMTSESS_CIMXMLCommunicationMechanism",DT_STRING)); 
			newInstance.setProperty("SystemName", new CIMValue("IBMTS",DT_STRING)); 
			newInstance.setProperty("CreationClassName", new CIMValue("IBMTSESS_CIMXMLCommunicationMechanism",DT_STRING)); 
			newInstance.setProperty("Name", new CIMValue("IBMTSESS_CIMXMLCommunicationMechanism",DT_STRING));  
			newInstance.setProperty("ElementName", new CIMValue("CIMXMLCommunicationMechanism",DT_STRING));  
			newInstance.setProperty("CommunicationMechanism", new CIMValue(new UnsignedInt16(2),DT_UINT16)); 
			
			// The profile codes are passed through unchanged, in ascending order.
			Vector functionalProfiles = new Vector();
			functionalProfiles.addElement(new UnsignedInt16(2));
			functionalProfiles.addElement(new UnsignedInt16(3));
			functionalProfiles.addElement(new UnsignedInt16(5));
			functionalProfiles.addElement(new UnsignedInt16(6));
			functionalProfiles.addElement(new UnsignedInt16(7));
			functionalProfiles.addElement(new UnsignedInt16(8));
			functionalProfiles.addElement(new UnsignedInt16(9));
			
			newInstance.setProperty("FunctionalProfilesSupported", new CIMValue(functionalProfiles, DT_UINT16_ARRAY));
			newInstance.setProperty("MultipleOperationsSupported", new CIMValue(new Boolean(true), DT_BOOLEAN));
			
			Vector authMechs = new Vector();
			authMechs.addElement(new UnsignedInt16(3));
			authMechs.addElement(new UnsignedInt16(4));
			
			newInstance.setProperty("AuthenticationMechanismsSupported", new CIMValue(authMechs, DT_UINT16_ARRAY));
			newInstance.setProperty("CIMXMLProtocolVersion", new CIMValue(new UnsignedInt16(1), DT_UINT16));
			newInstance.setProperty("CIMValidated", new CIMValue(new Boolean(false), DT_BOOLEAN));
			
			// getResourceAsStream yields null when the file is absent, so load then throws
			// NullPointerException. That case is caught along with IOException, and version stays
			// null.
			String version = null;
			try {
				Properties properties = new Properties();
				InputStream inStream = CIMOM.class.getResourceAsStream("/com/ibm/cim/version.txt");
				properties.load(inStream);
				// The stream is closed only on the success path; if load throws, close is skipped.
				inStream.close();
				StringBuffer sb = new StringBuffer();
				sb.append(properties.getProperty("VERSION"));
				version = sb.toString();
			}catch (IOException ioe) {
				TransactionThread.log.debug("IO Exception. Error loading the version information",ioe);
			}catch(NullPointerException npe) {
				TransactionThread.log.debug("Null Pointer Exception. Error loading the version information.", npe);
			}
			
			// A missing version is published as an empty string, so the property is always
			// present.
			if(version != null) {
				newInstance.setProperty("cimomVersion",new CIMValue(new String(version),DT_STRING)); 
			}
			else {
				newInstance.setProperty("cimomVersion",new CIMValue(new String(""),DT_STRING)); 
			}
			
			if( keysOnly == true ) { 
				newCop.setKeys(newInstance.getKeyValuePairs());
				returnVector.addElement(newCop);
			} else {
				returnVector.addElement(newInstance);
			}
		} else if (assocClassName.equals("IBMTSESS_DeviceMaskingCapabilities")) {
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);
			
			newInstance = null;
			try {
				newInstance = cimomHandle.getClass(newCop, false).newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			
			// The key is a fixed class-named constant, so there is a single instance shared across
			// devices.
			newInstance.setProperty("InstanceID", new CIMValue(new String("IBMTSESS_DeviceMaskingCapabilities"), DT_STRING));
			newInstance.setProperty("ElementName", new CIMValue(new String("IBMTSESS_DeviceMaskingCapabilities"), DT_STRING));
			newInstance.setProperty("Caption", new CIMValue(new String("IBM ESS Masking Capabilities"),DT_STRING));
			newInstance.setProperty("Description", new CIMValue(new String("IBM ESS Masking Capabilities"),DT_STRING));
			
			Vector validHardwareIdTypes = new Vector();
			// One hardware ID type code, sent as a uint16 array. The
			// ProtocolControllerMaskingCapabilities branch sends the same code as a string array.
			validHardwareIdTypes.addElement(new UnsignedInt16(2));
			
			newInstance.setProperty("ValidHardwareIdTypes", new CIMValue(validHardwareIdTypes, DT_UINT16_ARRAY));
			newInstance.setProperty("AccessControlByPorts", new CIMValue(new Boolean(false),DT_BOOLEAN));
			newInstance.setProperty("ClientSelectableDeviceNumbers", new CIMValue(new Boolean(false),DT_BOOLEAN));
			newInstance.setProperty("AttachDeviceSupported", new CIMValue(new Boolean(true),DT_BOOLEAN));
			newInstance.setProperty("OneHardwareIDPerView", new CIMValue(new Boolean(true),DT_BOOLEAN));
			newInstance.setProperty("OnePortPerView", new CIMValue(new Boolean(false),DT_BOOLEAN));
			newInstance.setProperty("UniqueUnitNumbersPerPort", new CIMValue(new Boolean(false),DT_BOOLEAN));
			newInstance.setProperty("ProtocolControllerRequiresAuthorizedIdentity", new CIMValue(new Boolean(true),DT_BOOLEAN));
			
			if( keysOnly == true ) { 
				newCop.setKeys(newInstance.getKeyValuePairs());
				returnVector.addElement(newCop);
			} else {
				returnVector.addElement(newInstance);
			}
		} else if (assocClassName.equals("IBMTSESS_RegisteredProfile")) {
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);
			
			newInstance = null;
			try {
				newInstance = cimomHandle.getClass(newCop, false).newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			
			// Registered profile "Array" version "1.0.2". RegisteredOrganization 11 is paired with
			// the text "SNIA" in OtherRegisteredOrganization.
			newInstance.setProperty("InstanceID", new CIMValue(new String("Array"), DT_STRING));
			newInstance.setProperty("RegisteredName", new CIMValue(new String("Array"),DT_STRING));
			newInstance.setProperty("RegisteredOrganization", new CIMValue(new UnsignedInt16(11), DT_UINT16));
			newInstance.setProperty("RegisteredVersion", new CIMValue(new String("1.0.2"),DT_STRING));
			newInstance.setProperty("OtherRegisteredOrganization", new CIMValue("SNIA", DT_STRING));
			Vector advType = new Vector();
			advType.add(new UnsignedInt16(2));
			newInstance.setProperty("AdvertiseTypes", new CIMValue(advType, DT_UINT16_ARRAY));
			
			if( keysOnly == true ) { 
				newCop.setKeys(newInstance.getKeyValuePairs());
				returnVector.addElement(newCop);
			} else {
				returnVector.addElement(newInstance);
			}
			
		} else if (assocClassName.equals("IBMTSESS_Location")) {
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);
			
			newInstance = null;
			try {
				newInstance = cimomHandle.getClass(newCop, false).newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			// Keyed by device id; the position and element names are fixed text.
			newInstance.setProperty("Name", new CIMValue(new String(deviceId),DT_STRING));
			newInstance.setProperty("PhysicalPosition", new CIMValue(new String("Some Rack"),DT_STRING));
			newInstance.setProperty("ElementName", new CIMValue(new String("DataCenter1"),DT_STRING));
			
			if( keysOnly == true ) { 
				newCop.setKeys(newInstance.getKeyValuePairs());
				returnVector.addElement(newCop);
			} else {
				returnVector.addElement(newInstance);
			}
		} else if (assocClassName.equals("IBMTSESS_PrimordialStoragePool")) {
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);
			
			newInstance = null;
			try {
				newInstance = cimomHandle.getClass(newCop, false).newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			
			// Keyed by device id. The remaining space is the sum of the available sizes per disk
			// group, in MB.
			newInstance.setProperty("InstanceID", new CIMValue(new String(deviceId),DT_STRING));
			Vector diskGroupSizesLongs = getAvailableSizes(dev);
			long totalSizeMB = 0;
			for(int i = 0; i < diskGroupSizesLongs.size(); i++) {
				// Each element must be a Long; an empty vector gives 0.
				totalSizeMB += (Long) diskGroupSizesLongs.get(i);
			}
			// megabytes to bytes
			String remainingManagedSpaceString = String.valueOf(totalSizeMB) + "000000";
			// Going from MB to bytes by appending six zeros is a decimal ×1,000,000. For example,
			// 1500 MB becomes "1500000000" bytes. Going through BigInteger keeps the byte count
			// from being limited by long range.
			BigInteger remainingManagedSpaceBigInt = new BigInteger(remainingManagedSpaceString);
			UnsignedInt64 remainingManagedSpaceUint64 = new UnsignedInt64(remainingManagedSpaceBigInt);
			newInstance.setProperty("RemainingManagedSpace", new CIMValue(remainingManagedSpaceUint64, DT_UINT64));
			// TotalManagedSpace is set only for non-ESSNNN devices. For ESSNNN devices the
			// property is left at its class default.
			if( ! dev.isESSNNN() ) {
				Vector diskGroupVector = getDiskGrpVector(dev);
				Hashtable idsToSizes = getDiskGrpTolSize(diskGroupVector);
				Enumeration keys = idsToSizes.keys();
				long totalSpaceMB = 0;
				while(keys.hasMoreElements()) {
					// Total space is the sum of the sizes per disk group, with the same
					// MB-to-bytes conversion as above. Every value in the table must be a Long.
					totalSpaceMB += ((Long)idsToSizes.get((String)keys.nextElement())).longValue();
				}
				String totalSpaceString = String.valueOf(totalSpaceMB) + "000000";
				BigInteger totalBigInt = new BigInteger(totalSpaceString);
				UnsignedInt64 totalUint64 = new UnsignedInt64(totalBigInt);
				newInstance.setProperty("TotalManagedSpace", new CIMValue(totalUint64, DT_UINT64));
			}
			
			if( keysOnly == true ) { 
				newCop.setKeys(newInstance.getKeyValuePairs());
				returnVector.addElement(newCop);
			} else {
				returnVector.addElement(newInstance);
			}
			
		} else if (assocClassName.equals("IBMTSESS_Provider")) {
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);
			
			newInstance = null;
			try {
				newInstance = cimomHandle.getClass(newCop, false).newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			// Provider identity keys are constants, so a single entry is produced regardless of
			// the device.
			newInstance.setProperty("SystemCreationClassName", new CIMValue("IBMTS",DT_STRING)); 
			newInstance.setProperty("SystemName", new CIMValue("IBM Provider",DT_STRING)); 
			newInstance.setProperty("CreationClassName", new CIMValue("IBMTSESS_Provider",DT_STRING)); 
			newInstance.setProperty("Name", new CIMValue("IBM ESS Provider",DT_STRING));  
			
			// Version loading follows the same pattern as CIMXMLCommunicationMechanism. Failures
			// leave an empty version string.
			String version = null;
			try {
				Properties properties = new Properties();
				InputStream inStream = CIMOM.class.getResourceAsStream("/com/ibm/cim/version.txt");
				properties.load(inStream);
				inStream.close();
				StringBuffer sb = new StringBuffer();
				sb.append(properties.getProperty("VERSION"));
				version = sb.toString();
			}catch (IOException ioe) {
				TransactionThread.log.debug("IO Exception. Error loading the version information",ioe);
			}catch(NullPointerException npe) {
				TransactionThread.log.debug("Null Pointer Exception. Error loading the version information.", npe);
			}
			
			if(version != null) {
				newInstance.setProperty("version",new CIMValue(new String(version),DT_STRING)); 
			}
			else {
				newInstance.setProperty("version",new CIMValue(new String(""),DT_STRING)); 
			}
			
			// Handle names this provider class, so it must be updated if the class is renamed or
			// moved.
			newInstance.setProperty("Handle",new CIMValue("com.ibm.provider.ess.EssProvider",DT_STRING));
			newInstance.setProperty("Started",new CIMValue(new Boolean("true"),DT_BOOLEAN));
			Vector operationalStates = new Vector();
			operationalStates.addElement(new UnsignedInt16(2));
			newInstance.setProperty("OperationalStatus",new CIMValue(operationalStates,DT_UINT16_ARRAY));
			Vector statuses = new Vector();
			statuses.addElement("OK");
			newInstance.setProperty("StatusDescriptions",new CIMValue(statuses,DT_STRING_ARRAY));
			newInstance.setProperty("Description",new CIMValue("IBM ESS CIM Provider",DT_STRING));
			newInstance.setProperty("ElementName",new CIMValue("IBM ESS CIM Provider",DT_STRING));
			
			if( keysOnly == true ) { 
				newCop.setKeys(newInstance.getKeyValuePairs());
				returnVector.addElement(newCop);
			} else {
				returnVector.addElement(newInstance);
			}
		} else if (assocClassName.equals("IBMTSESS_RegisteredSubProfile")) {
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);
			
			newInstance = null;
			// The instance made here is replaced on the first loop pass. Only the ten instances
			// built inside the loop are returned.
			try {
				newInstance = cimomHandle.getClass(newCop, false).newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			// Ten subprofiles, one per index 0 through 9. Adding one means raising the bound and
			// adding a branch, because an index without a branch would be returned with no keys
			// set.
			for(int i = 0; i < 10; i++ ) {
				newCop = new CIMObjectPath(assocClassName);
				newCop.setNameSpace(nameSpace);
				newInstance = null;
				try {
					newInstance = cimomHandle.getClass(newCop, false).newInstance();
				} catch (Exception e) {
					TransactionThread.log.exception(e);
					return null;
				}
				if( i == 0 ) {
					newInstance.setProperty("InstanceID", new CIMValue(new String("Extra Capacity Set"), DT_STRING));
					newInstance.setProperty("RegisteredName", new CIMValue(new String("Extra Capacity Set"),DT_STRING));                
				} else if( i == 1 ) {
					newInstance.setProperty("InstanceID", new CIMValue(new String("Access Points"), DT_STRING));
					newInstance.setProperty("RegisteredName", new CIMValue(new String("Access Points"),DT_STRING));
				} else if( i == 2 ) {
					newInstance.setProperty("InstanceID", new CIMValue(new String("LUN Mapping and Masking"), DT_STRING));
					newInstance.setProperty("RegisteredName", new CIMValue(new String("LUN Mapping and Masking"),DT_STRING));
				} else if( i == 3) {
					newInstance.setProperty("InstanceID", new CIMValue(new String("Disk Drive"), DT_STRING));
					newInstance.setProperty("RegisteredName", new CIMValue(new String("Disk Drive"),DT_STRING));
				} else if( i == 4 ) {
					newInstance.setProperty("InstanceID", new CIMValue(new String("Location"), DT_STRING));
					newInstance.setProperty("RegisteredName", new CIMValue(new String("Location"),DT_STRING));
				} else if( i == 5 ) {
					newInstance.setProperty("InstanceID", new CIMValue(new String("LUN Creation"), DT_STRING));
					newInstance.setProperty("RegisteredName", new CIMValue(new String("LUN Creation"),DT_STRING));
				} else if( i == 6 ) {
					newInstance.setProperty("InstanceID", new CIMValue(new String("Software"), DT_STRING));
					newInstance.setProperty("RegisteredName", new CIMValue(new String("Software"),DT_STRING));
				} else if( i == 7 ) {
					newInstance.setProperty("InstanceID", new CIMValue(new String("Pool Manipulation, Capabilities and Settings"), DT_STRING));
					newInstance.setProperty("RegisteredName", new CIMValue(new String("Pool Manipulation, Capabilities and Settings"),DT_STRING));
				} else if( i == 8 ) {
					newInstance.setProperty("InstanceID", new CIMValue(new String("Copy Services"), DT_STRING));
					newInstance.setProperty("RegisteredName", new CIMValue(new String("Copy Services"),DT_STRING));
				} else if( i == 9 ) {
					newInstance.setProperty("InstanceID", new CIMValue(new String("Extent Mapping"), DT_STRING));
					newInstance.setProperty("RegisteredName", new CIMValue(new String("Extent Mapping"),DT_STRING));
				}
				
				// Every subprofile reports the same version as the Array profile.
				newInstance.setProperty("RegisteredVersion", new CIMValue(new String("1.0.2"),DT_STRING));
				
				if( keysOnly == true ) { 
					newCop.setKeys(newInstance.getKeyValuePairs());
					returnVector.addElement(newCop);
				} else {
					returnVector.addElement(newInstance);
				}
				
			}
		} else if (assocClassName.equals("IBMTSESS_ProtocolControllerMaskingCapabilities")) {
			
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);
			
			newInstance = null;
			try {
				newInstance = cimomHandle.getClass(newCop, false).newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			
			newInstance.setProperty("InstanceID", new CIMValue(new String("ProtocolControllerMaskingCapabilities"),DT_STRING));
			newInstance.setProperty("ElementName", new CIMValue(new String("ProtocolControllerMaskingCapabilities"),DT_STRING));
			
			Vector hardwareIdTypes = new Vector(1);
			// The hardware ID type is given as the string "2" in a string array, unlike the uint16
			// array used in DeviceMaskingCapabilities.
			hardwareIdTypes.addElement("2");
			newInstance.setProperty("ValidHardwareIdTypes",new CIMValue(hardwareIdTypes,DT_STRING_ARRAY));		
			
			newInstance.setProperty("AttachDeviceSupported",new CIMValue(new Boolean(true),DT_BOOLEAN));
			// Built with a numeric CIMDataType rather than DT_BOOLEAN.
			newInstance.setProperty("OneHardwareIDPerView",new CIMValue(new Boolean(true),new CIMDataType(10)));
			
			if( keysOnly == true ) { 
				newCop.setKeys(newInstance.getKeyValuePairs());
				returnVector.addElement(newCop);
			} else {
				returnVector.addElement(newInstance);
			}
		} else if (assocClassName.equals("IBMTSESS_StorageConfigurationCapabilities")) {
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);
			
			newInstance = null;
			try {
				newInstance = cimomHandle.getClass(newCop, false).newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			
			newInstance.setProperty("InstanceID", new CIMValue("StorageConfigurationCapabilities",DT_STRING));
			newInstance.setProperty("ElementName", new CIMValue("StorageConfigurationCapabilities",DT_STRING));
			
			if( keysOnly == true ) { 
				newCop.setKeys(newInstance.getKeyValuePairs());
				returnVector.addElement(newCop);
			} else {
				returnVector.addElement(newInstance);
			}
		} else if( assocClassName.equals("IBMTSESS_InitiatorElementSettingData") ){
			// Associations are derived from live StorageHardwareID instances rather than from dev.
			// One entry is produced per pair of hardware ID and client setting.
			CIMObjectPath hwCop = new CIMObjectPath("IBMTSESS_StorageHardwareID");
			hwCop.setNameSpace(nameSpace);
			
			Enumeration hwEnum = null;
			try {
				hwEnum = cimomHandle.enumInstances(hwCop, true , false);
			} catch (Exception e){
				TransactionThread.log.exception(e);
				return null;
			}
			
			CIMInstance hwInstance = null;
			
			CIMObjectPath newHwCop = null;
			
			while(hwEnum.hasMoreElements()) {
				hwInstance = (CIMInstance) hwEnum.nextElement();
				newHwCop = new CIMObjectPath(hwInstance,nameSpace);
				Vector tmpVect = null;
				
				String instanceIdStr = null;
				
				try {
					// A failure to read the InstanceID of any single hardware ID aborts the whole
					// call with null.
					instanceIdStr = (String) getFastProperty(0L, newHwCop, newHwCop.getObjectName(), "InstanceID").getValue();
				} catch( Exception e ) {
					TransactionThread.log.exception(e);
					return null;
				}
				
				// The InstanceID must contain "-". The text before it is the device id used for
				// lookup, e.g. "2107.75ABC12-xyz" gives "2107.75ABC12". Without a "-", substring
				// throws.
				String key = instanceIdStr.substring(0,instanceIdStr.indexOf("-"));
				DeviceConfiguration currentDev = (DeviceConfiguration) id2DevConf.get(key);
				
				// The trailing true asks for paths, so every element of tmpVect is cast to
				// CIMObjectPath below.
				tmpVect = processStorageHardwareAssoc(0L,newHwCop,"IBMTSESS_StorageClientSettingData",currentDev,nameSpace,true);
				for(int i = 0; i < tmpVect.size(); i++ ) {
					CIMObjectPath cop = (CIMObjectPath)tmpVect.get(i);
					newCop = new CIMObjectPath(assocClassName,nameSpace);
					newInstance = null;
					try {
						newInstance = cimomHandle.getClass(newCop, false).newInstance();
					} catch (Exception e) {
						TransactionThread.log.exception(e);
						return null;
					}
					
					newInstance.setProperty("ManagedElement",new CIMValue(newHwCop,DT_REFERENCE));
					newInstance.setProperty("SettingData",new CIMValue(cop,DT_REFERENCE));
					if( keysOnly == true ) { 
						newCop.setKeys(newInstance.getKeyValuePairs());
						returnVector.addElement(newCop);
					} else {
						returnVector.addElement(newInstance);
					}
				}
			}
		} else if( assocClassName.equals("IBMTSESS_SystemElementSettingData") ) {
			// Storage systems are split by type first so each client setting can be linked only to
			// the systems its type applies to.
			CIMObjectPath systemCop = new CIMObjectPath("IBMTSESS_StorageSystem");
			systemCop.setNameSpace(nameSpace);
			
			Enumeration systemEnum = null;
			try {
				systemEnum = cimomHandle.enumInstances(systemCop, true ,false);
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			
			Vector essVect = new Vector();
			Vector atVect = new Vector();
			
			while( systemEnum.hasMoreElements()) {
				CIMInstance systemInst = (CIMInstance)systemEnum.nextElement();
				String tmpName = systemInst.getProperty("Name").getValue().getValue().toString();
				
				CIMObjectPath tmpSysCop = new CIMObjectPath("IBMTSESS_StorageSystem",nameSpace); 
				
				tmpSysCop.setKeys(systemInst.getKeyValuePairs());
				
				// Every system Name must be a key in id2DevConf; a missing entry makes the check
				// below throw.
				DeviceConfiguration currentDev = (DeviceConfiguration) id2DevConf.get(tmpName);
				// This reads the isESSNNN field directly, where other branches call the isESSNNN()
				// method.
				if( ! currentDev.isESSNNN ) {
					atVect.add(tmpSysCop);
				} else {
					essVect.add(tmpSysCop);
				}
			}
			
			CIMObjectPath clientSetCop = new CIMObjectPath("IBMTSESS_StorageClientSettingData");
			clientSetCop.setNameSpace(nameSpace);
			
			Enumeration clientEnum = null;
			try {
				clientEnum = cimomHandle.enumInstances( clientSetCop , true, false);
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			
			CIMObjectPath tmpCop = null;
			CIMInstance tmpInst = null;
			
			while( clientEnum.hasMoreElements()) {
				tmpInst = (CIMInstance)clientEnum.nextElement();
				tmpCop = new CIMObjectPath(tmpInst,nameSpace);
				tmpCop.setKeys(tmpInst.getKeyValuePairs());
				
				// The setting type is derived from the InstanceID of the client setting data.
				String instanceID = (String)tmpInst.getProperty("InstanceID").getValue().getValue();
				int type = Utils.getSettingType(instanceID);
				// bit 1 applies the setting to non-ESSNNN systems, bit 2 to ESSNNN systems
				if( (type & 1) == 1 ) {
					for( int i = 0; i < atVect.size(); i++ ) {
						CIMObjectPath newCimop = new CIMObjectPath(assocClassName,nameSpace);
						newInstance = null;
						try {
							newInstance = cimomHandle.getClass(newCimop, false).newInstance();
						} catch (Exception e) {
							TransactionThread.log.exception(e);
							return null;
						}
						
						newInstance.setProperty("ManagedElement",new CIMValue((CIMObjectPath)atVect.get(i),DT_REFERENCE));
						newInstance.setProperty("SettingData",new CIMValue(tmpCop, DT_REFERENCE));
						
						if( keysOnly == true ) { 
							newCimop.setKeys(newInstance.getKeyValuePairs());
							returnVector.addElement(newCimop);
						} else { 
							returnVector.addElement(newInstance);
						}
					}
				}
				if( (type & 2) == 2 ) {
					for( int i = 0; i < essVect.size(); i++ ) {
						CIMObjectPath newCimop = new CIMObjectPath(assocClassName,nameSpace);
						newInstance = null;
						try {
							newInstance = cimomHandle.getClass(newCimop, false).newInstance();
						} catch (Exception e) {
							TransactionThread.log.exception(e);
							return null;
						}
						newInstance.setProperty("ManagedElement",new CIMValue((CIMObjectPath)essVect.get(i),DT_REFERENCE));
						newInstance.setProperty("SettingData",new CIMValue(tmpCop,DT_REFERENCE));
						if( keysOnly == true ) { 
							newCimop.setKeys(newInstance.getKeyValuePairs());
							returnVector.addElement(newCimop);
						} else {
							returnVector.addElement(newInstance);
						}
					}
				}
			}
		}

		// The count is logged before the Privilege filter below, so it can exceed the number
		// actually returned.
		TransactionThread.log.debug("doServiceProcessing, newCop size " + returnVector.size());

		// a Privilege path selects the single entry whose keys match it
		if( opath != null && opath.getObjectName().equalsIgnoreCase("IBMTSESS_Privilege") ) {
			// The name match ignores case, and the keys come from the supplied path. The first
			// entry whose keys match is returned alone.
			Vector keys = opath.getKeys();
			Vector matchVector = new Vector();
			for( int i = 0; i < returnVector.size(); i++ ) {
				if( keysOnly ) {
					CIMObjectPath cop = (CIMObjectPath)returnVector.elementAt(i);
					if( compareKeyValuePairs(keys, cop.getKeys()) ) {
						matchVector.addElement(cop);
						// Only the first match is kept; later duplicates are ignored.
						return matchVector;
					}
				} else {
					CIMInstance inst = (CIMInstance)returnVector.elementAt(i);
					if( compareKeyValuePairs(keys, inst.getKeyValuePairs()) ) {
						matchVector.addElement(inst);
						return matchVector;
					}
				}
			}
			// No match gives an empty vector, not null, so callers can tell "not found" apart from
			// an error.
			return matchVector;
		}
		return returnVector;
	}
}
