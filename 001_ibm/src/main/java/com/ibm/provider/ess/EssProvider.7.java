package com.ibm.provider.ess;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.RequestContext;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>
 * Title: EssProvider
 * </p>
 *
 * <p>
 * Description: This class is the an extension of
 * com.ibm.provider.common.GenericProvider. It handles the processing
 * specific for the IBM TSESS provider. For information regarding general
 * processing of the CIM Operations see the GenericProvider class.
 * </p>
 */
public class EssProvider extends GenericProvider implements EssProviderConstants {
    /***************
     * Association Operation Methods
     */

    public Vector processControllerAssoc(long requestId, CIMObjectPath objectPath, String resultClass,
	    String role, DeviceConfiguration config, String nameSpace, boolean returnPaths) {

	Vector commandOutput = new Vector();
	Vector instanceVector = new Vector();
	Vector results = new Vector();

	if (objectPath.getObjectName().equals("IBMTSESS_Privilege")
		|| objectPath.getObjectName().equals("IBMTSESS_LunMaskPrivilegeService")
		|| objectPath.getObjectName().equals("IBMTSESS_HostedDependency")) {

	    // Because && binds tighter than ||, the resultClass test below applies only to
	    // IBMTSESS_StorageClientSettingData. StorageHardwareID and its management service go to
	    // processStorageHardwareAssoc for any result class.
	    results = processACIAssoc(requestId, objectPath, resultClass, role, config, nameSpace,
		    returnPaths);

	} else if (objectPath.getObjectName().equals("IBMTSESS_StorageHardwareID")
		|| objectPath.getObjectName().equals("IBMTSESS_StorageHardwareIDManagementService")
		|| objectPath.getObjectName().equals("IBMTSESS_StorageClientSettingData")
		&& resultClass.equals("IBMTSESS_StorageHardwareID")) {

	    results = processStorageHardwareAssoc(requestId, objectPath, resultClass, config, nameSpace,
		    returnPaths);

	} else if (objectPath.getObjectName().equals("IBMTSESS_StorageSetting")) {
	    results = processStorageSettingAssoc(requestId, objectPath, resultClass, nameSpace,
		    returnPaths, config);

	} else if ((resultClass.equals("IBMTSESS_DiskDrive") && objectPath.getObjectName().equals(
		"IBMTSESS_StorageSystem"))
		|| (resultClass.equals("IBMTSESS_DiskDrive") && objectPath.getObjectName().equals(
			"IBMTSESS_PhysicalPackage"))
		|| (resultClass.equals("IBMTSESS_DiskDrive") && objectPath.getObjectName().equals(
			"IBMTSESS_Volume"))
		|| (resultClass.equals("IBMTSESS_Volume") && objectPath.getObjectName().equals(
			"IBMTSESS_DiskDrive"))
		|| (resultClass.equals("IBMTSESS_PhysicalPackage") && objectPath.getObjectName().equals(
			"IBMTSESS_DiskDrive"))
		|| (resultClass.equals("IBMTSESS_DiskDrive") && objectPath.getObjectName().equals(
			"IBMTSESS_StorageExtent"))) {

	    results = processDeviceDriverAssoc(requestId, objectPath, resultClass, nameSpace,
		    returnPaths, config);

	} else if ((resultClass.equals("IBMTSESS_Cluster") && objectPath.getObjectName().equals(
		"IBMTSESS_StorageSystem"))
		|| (resultClass.equals("IBMTSESS_StorageSystem") && objectPath.getObjectName().equals(
			"IBMTSESS_Cluster"))) {

	    results = processClusterAssoc(requestId, objectPath, resultClass, nameSpace, returnPaths,
		    config);

	} else if ((resultClass.equals("IBMTSESS_Volume") && objectPath.getObjectName().equals(
		"IBMTSESS_StorageExtent"))
		|| (resultClass.equals("IBMTSESS_StorageExtent") && objectPath.getObjectName().equals(
			"IBMTSESS_Volume"))) {
	    results = processBasedOn(requestId, objectPath, resultClass, config, nameSpace,
		    returnPaths);
	} else {

	    // A source path without keys means all instances are requested
	    boolean getAll = false;
	    // getAll becomes true only for a non-null path whose key vector is null or empty. A null
	    // objectPath therefore takes the keyed branch.
	    if (objectPath != null) {
		Vector keys = objectPath.getKeys();
		getAll = keys == null || keys.isEmpty();
	    }
	    if (getAll) {
		if (resultClass.equals("IBMTSESS_SCSIProtocolController")
			&& objectPath.getObjectName().equals("IBMTSESS_Volume")) {
		    // If enum getting unit controllers, we get volume field
		    // too....
		    RequestContext context = new RequestContext(
			    new CIMClass("IBMTSESS_ProtocolControllerForUnit"), "CIM_ENUMERATE",
			    null, null, null, false, false, null, null);

		    commandOutput = processCimCommand(context, "IBMTSESS_ProtocolControllerForUnit",
			    null, config);

		    String initiator = null;
		    String ports = null;
		    Vector fieldNames = new Vector();
		    Object[] eleData = null;
		    Object[] headData = null;
		    Vector potentialControllers = new Vector();
		    for (int m = 0; m < commandOutput.size(); m++) {
			// The header line supplies the field names used to split every later record. Field
			// names and tokens are matched by position, so a record needs at least as many
			// blank-separated tokens as the header has fields.
			if (m == getDictionary().getHeaderLineNumber()) {
			    fieldNames = createHeader((String) commandOutput.get(m));
			}
			// Lines before the record start are copied unchanged so that mapCmdToCim sees the same
			// table layout as the raw command output.
			if (m < getDictionary().getRecordStartLineNumber()) {
			    // Keep the initial header lines to maintian
			    // formating for table records
			    potentialControllers.addElement((String) commandOutput.get(m));
			} else {
			    StringTokenizer recordDataParser = new StringTokenizer((String) commandOutput.get(m));
			    for (int i = 0; i < fieldNames.size(); i++) {

				String name = (String) fieldNames.get(i);
				String value = recordDataParser.nextToken();
				if (name.equalsIgnoreCase("Initiator")) {
				    initiator = value;
				} else if (name.equalsIgnoreCase("Ports")) {
				    ports = value;
				}
			    }
			    // Only records with a mapped initiator and port are kept
			    if (!(initiator.equals("***") || ports.equals("***"))) {
				potentialControllers.addElement((String) commandOutput.get(m));
			    }
			}
		    }
		    mapCmdToCim(resultClass, potentialControllers, instanceVector, nameSpace,
			    returnPaths, config);

		    results.addAll(instanceVector);
		} else {
		    RequestContext context = new RequestContext(new CIMClass(resultClass),
			    "CIM_ENUMERATE", null, null, null, false, false, null, null);
		    commandOutput = processCimCommand(context, resultClass, null, config);

		    // Records are reduced by filterAssigned before mapping, for the requested result
		    // class.
		    filterAssigned(commandOutput, resultClass);
		    mapCmdToCim(resultClass, commandOutput, instanceVector, nameSpace, returnPaths,
			    config);
		    results.addAll(instanceVector);
		}
	    } else {
		try {
		    // The source path's DeviceID is used both as an initiator name and as a volume name,
		    // depending on the branch below.
		    String initiatorName = getFastProperty(0, objectPath, objectPath.getObjectName(),
			    "DeviceID").toString();
		    CIMValue systemName = getFastProperty(0, objectPath, objectPath.getObjectName(),
			    "SystemName");
		    // perform commands based on the following modes:
		    // Protocol Controller For Unit (ASSOC mode) LUN Identifier
		    // (Peer Mode)
		    // Protocol Controller to FC Port (Referenced mode)
		    // FC Port to Protocol Controller (Reference Mode)

		    if (objectPath.getObjectName().equals("IBMTSESS_SCSIProtocolController")
			    && resultClass.equals("IBMTSESS_Volume")
			    || (objectPath.getObjectName().equals("IBMTSESS_SCSIProtocolController") && resultClass
				    .equals("IBMTSESS_ProtocolControllerForUnit"))) // lun
		    // identifier
		    {
			// Remember that we will get here on assoc operations
			// with protocol controller but Enum calls on the
			// protocol controller will take a direct route
			if (initiatorName.indexOf("PROVIDER") > 0) {
			    // NOTHING Only responds to good lun identifier
			} else {
			    // ADD these initiators names and filter the
			    // associations
			    String targetInitiator = initiatorName;
			    Vector fieldNameList = new Vector();
			    fieldNameList.add("Initiator" + "=" + targetInitiator);
			    commandOutput = processCimCommand(
				    new RequestContext(
					    new CIMClass(
						    "IBMTSESS_ProtocolControllerForUnit"),
					    "CIM_ENUMERATE", null, null, null, false, false, null,
					    null), "IBMTSESS_ProtocolControllerForUnit", null, config);
			    // Ensure that we are not poluting the in
			    // memory cache
			    Vector copy = new Vector();
			    // The filter works on a copy so that the vector returned by processCimCommand,
			    // which may be a cached one, is left untouched.
			    copy.addAll(commandOutput);
			    // remove or add to connect it to other
			    // protocolcontrollers on the system
			    filter(copy, fieldNameList, null, null, objectPath, 0); // Filter

			    Object[] headData = null;
			    Object[] eleData = null;
			    String tempKey = null;
			    Vector fieldNames = new Vector();
			    Vector volumeNames = new Vector();
			    for (int m = 0; m < copy.size(); m++) {
				if (m == getDictionary().getHeaderLineNumber()) {
				    fieldNames = createHeader((String) copy.get(m));
				} else if (m >= getDictionary().getRecordStartLineNumber()) {
				    StringTokenizer recordDataParser = new StringTokenizer(
					    (String) copy.get(m));
				    for (int i = 0; i < fieldNames.size(); i++) {
					String name = (String) fieldNames.get(i);
					String value = recordDataParser.nextToken();
					if (name.equalsIgnoreCase("Volume")) {
					    tempKey = value;
					    // At this point we have all good mapped
					    // volumes under protocolController
					    volumeNames.addElement(tempKey);
					    // Scanning stops at the Volume column. Later fields of the record are not
					    // tokenized.
					    break;
					}
				    }
				}
			    }

			    if (resultClass.equals("IBMTSESS_Volume")) {
				Vector sourceClassOutput;
				sourceClassOutput = processCimCommand(
					new RequestContext(new CIMClass("IBMTSESS_Volume"), "CIM_ENUMERATE",
						null, null, null, false, false, null, null),
					"IBMTSESS_Volume", null, config);
				Vector tempRecords = new Vector();
				for (int m = 0; m < sourceClassOutput.size(); m++) {
				    if (m == getDictionary().getHeaderLineNumber()) {
					fieldNames = createHeader((String) sourceClassOutput.get(m));
				    }
				    // Append the records of mapped volumes
				    if (m >= getDictionary().getRecordStartLineNumber()) {
					StringTokenizer recordDataParser = new StringTokenizer(
						(String) sourceClassOutput.get(m));
					for (int i = 0; i < fieldNames.size(); i++) {
					    String name = (String) fieldNames.get(i);
					    String value = recordDataParser.nextToken();
					    if (name.equalsIgnoreCase("Volume")) {
						tempKey = value;
						break;
					    }
					}
					// tempKey still holds the previous record's volume if this record has no
					// Volume column.
					if (volumeNames.contains(tempKey)) {
					    tempRecords.addElement((String) sourceClassOutput.get(m));
					}
				    } else {
					// lines before the record start are kept
					tempRecords.addElement((String) sourceClassOutput.get(m));
				    }
				}
				mapCmdToCim(resultClass, tempRecords, instanceVector, nameSpace,
					returnPaths, config);

				results.addAll(instanceVector);
			    } else if (resultClass.equals("IBMTSESS_ProtocolControllerForUnit")) {
				// instanceVector is cleared so that only the mapped controller-for-unit records
				// are added to results.
				instanceVector.clear();
				Vector tempRecords = new Vector();
				tempRecords.addAll(copy);
				mapCmdToCim(resultClass, tempRecords, instanceVector, nameSpace,
					returnPaths, config);
				results.addAll(instanceVector);
			    }
			}
		    } else if (objectPath.getObjectName().equals("IBMTSESS_SCSIProtocolController")
			    && (resultClass.equals("IBMTSESS_FCPort") || resultClass
				    .equals("IBMTSESS_ProtocolControllerForPort"))) {
			if (resultClass.equals("IBMTSESS_FCPort")) // FC Ports
			{
			    Vector vecParentKeys = new Vector();
			    Object[] eleData = null;
			    Object[] headData = null;
			    Vector fieldNames = new Vector();
			    Vector vecPortNames = new Vector();
			    CIMObjectPath lCOPObject = null;
			    CIMInstance lCIMInstanceObject = null;
			    // A DeviceID without "-PROVIDER" is looked up in the host connection table. One
			    // that contains it carries its port names in the ID itself.
			    if (initiatorName.indexOf("-PROVIDER") == -1) {
				int retry = 1;
				Vector portDataOutput = null;
				// Wait until the host connection cache holds data
				while (retry != 0) {

				    portDataOutput = EssCLICmdHandler.lookupCache(config.ipAddress,
					    "hostconnection");
				    if (portDataOutput == null || (portDataOutput != null)
					    && (portDataOutput.size() == 0)) {
					retry = 1;
				    } else {
					retry = 0;
				    }
				}
				String initiator = null;
				String ports = null;
				for (int m = 0; m < portDataOutput.size(); m++) {
				    if (m == getDictionary().getHeaderLineNumber()) {
					fieldNames = createHeader((String) portDataOutput.get(m));
				    } else if (m < getDictionary().getRecordStartLineNumber()) {
					// PASS
				    } else {
					StringTokenizer recordDataParser = new StringTokenizer(
						(String) portDataOutput.get(m));
					for (int i = 0; i < fieldNames.size(); i++) {
					    String name = (String) fieldNames.get(i);
					    String value = recordDataParser.nextToken();
					    if (name.equalsIgnoreCase("Initiator")) {
						initiator = value;
					    }

					    else if (name.equalsIgnoreCase("Ports")) {
						ports = value;
					    }

					}
					// This break leaves the record loop at the first initiator that matches,
					// compared ignoring case. If no record matches, ports keeps the value from the
					// last record read.
					if (initiator.equalsIgnoreCase(initiatorName)) {
					    break;
					}
				    }
				}
				if (ports != null) {
				    // "ALL" expands to every port of the system. Otherwise ports is a comma list;
				    // for example, "P1,P2" gives the two names P1 and P2.
				    if (!(ports.equalsIgnoreCase("ALL"))) {
					StringTokenizer portNamesTokens = new StringTokenizer(ports, ",");
					while (portNamesTokens.hasMoreTokens()) {
					    String lportNames = portNamesTokens.nextToken();
					    vecPortNames.add(lportNames);
					}
				    } else if (ports.equalsIgnoreCase("ALL")) {
					vecPortNames.addAll(getPortVector(config));
				    }
				}
			    } else {
				// create vec items from host name

				String portNames = initiatorName.substring(0, initiatorName
					.indexOf("-PROVIDER"));
				StringTokenizer portNamesTokens = new StringTokenizer(portNames, "-");
				while (portNamesTokens.hasMoreTokens()) {
				    String lportNames = portNamesTokens.nextToken();
				    vecPortNames.add(lportNames);
				}
			    }
			    if (!vecPortNames.isEmpty()) {
				for (int i = 0; i < vecPortNames.size(); i++) {
				    // One FCPort path is built for each port name. SystemName is copied from the
				    // source controller, and the keys are taken from the filled instance.
				    lCOPObject = new CIMObjectPath("IBMTSESS_FCPort");
				    lCOPObject.setNameSpace(nameSpace);
				    try {
					// If getClass fails, the exception is only logged and lCIMInstanceObject stays
					// null for the setProperty calls below.
					lCIMInstanceObject = (cimomHandle.getClass(lCOPObject, false))
						.newInstance();
				    } catch (Exception e) {
					TransactionThread.log.exception(e);
				    }
				    String value = null;
				    value = (String) vecPortNames.get(i);
				    lCIMInstanceObject.setProperty("SystemCreationClassName",
					    new CIMValue(new String("IBMTSESS_StorageSystem"), DT_STRING));
				    lCIMInstanceObject.setProperty("SystemName", systemName);

				    lCIMInstanceObject.setProperty("CreationClassName", new CIMValue(
					    new String("IBMTSESS_FCPort"), DT_STRING));
				    lCIMInstanceObject.setProperty("DeviceID", new CIMValue(value, DT_STRING));
				    Vector keyValuePairs = lCIMInstanceObject.getKeyValuePairs();
				    lCOPObject.setKeys(keyValuePairs);

				    if (returnPaths) {
					vecParentKeys.addElement(lCOPObject);
				    } else {
					vecParentKeys.addElement(getInstance(requestId, lCOPObject, cimomHandle
						.getClass(lCOPObject, false), false));
				    }
				}
			    }
			    results.addAll(vecParentKeys);
			}

			else if (resultClass.equals("IBMTSESS_ProtocolControllerForPort")) {
			    Vector fieldNameList = new Vector();
			    fieldNameList.add("Initiator" + "=" + initiatorName);
			    commandOutput = processCimCommand(new RequestContext(new CIMClass(
				    "IBMTSESS_ProtocolControllerForPort"), "CIM_ENUMERATE", null, null,
				    null, false, false, null, null), "IBMTSESS_ProtocolControllerForPort", null,
				    config);

			    // remove or add to connect it to other
			    // protocolcontrollers on the system
			    filter(commandOutput, fieldNameList, null, null, objectPath, 0); // Filter
			    // The filter by Initiator is followed by filterAssigned, and then the Antecedent
			    // check below narrows the results again.
			    filterAssigned(commandOutput, resultClass);
			    mapCmdToCim(resultClass, commandOutput, instanceVector, nameSpace,
				    returnPaths, config);

			    // Only associations whose Antecedent DeviceID equals initiatorName exactly, case
			    // included, are returned. In path mode the Antecedent is read from the path keys;
			    // in instance mode it is read from the instance property.
			    for (int i = 0; i < instanceVector.size(); i++) {
				if (!returnPaths) {
				    CIMInstance instance = (CIMInstance) instanceVector.get(i);
				    CIMValue antecedentObjectPath = instance.getProperty("Antecedent").getValue();
				    CIMObjectPath result = (CIMObjectPath) antecedentObjectPath.getValue();
				    if (getFastProperty(0, result, result.getObjectName(), "DeviceID")
					    .toString().equals(initiatorName)) {
					results.add(instance);
				    }
				} else {
				    CIMObjectPath result = (CIMObjectPath) instanceVector.get(i);
				    Vector keys = result.getKeys();
				    CIMObjectPath antecedentObjPath = null;
				    for (int j = 0; j < keys.size(); j++) {
					CIMProperty prop = (CIMProperty) keys.get(j);
					if (prop.getName().equals("Antecedent")) {
					    antecedentObjPath = (CIMObjectPath) prop.getValue().getValue();
					}
				    }
				    // antecedentObjPath stays null if no key is named Antecedent.
				    if (getFastProperty(0, antecedentObjPath, antecedentObjPath.getObjectName(),
						"DeviceID").toString().equals(initiatorName)) {
					results.add(result);
				    }
				}
			    }
			}

		    } else if (objectPath.getObjectName().equals("IBMTSESS_Volume")
			    && resultClass.equals("IBMTSESS_SCSIProtocolController")) {

			// Lun Identifier if target
			// Remember that we will get here on assoc operations
			// with protocol controller but Enum calls on the
			// protocol controller will take a direct route
			// ADD these Volume names and filter the associations
			String targetVolume = initiatorName;
			Vector fieldNameList = new Vector();
			fieldNameList.add("Volume" + "=" + targetVolume);
			commandOutput = processCimCommand(new RequestContext(new CIMClass(
				"IBMTSESS_ProtocolControllerForUnit"), "CIM_ENUMERATE", null, null,
				null, false, false, null, null), "IBMTSESS_ProtocolControllerForUnit", null, config);
			// Ensure that we are not poluting the in memory cache
			Vector copy = new Vector();
			// The filter works on a copy to leave the cached command output unchanged.
			copy.addAll(commandOutput);
			// remove or add to connect it to other protocolcontrollers
			// on the system
			filter(copy, fieldNameList, null, null, objectPath, 0); // Filter

			String lVolumeName = null;
			String lInitiatorName = null;
			String lPortName = null;
			Object[] headData = null;
			Object[] eleData = null;
			Vector fieldNames = new Vector();
			Vector vecVolumeNames = new Vector();
			for (int m = 0; m < copy.size(); m++) {
			    if (m == getDictionary().getHeaderLineNumber()) {
				fieldNames = createHeader((String) copy.get(m));
			    }
			    if (m < getDictionary().getRecordStartLineNumber()) {
				// Keep the initial header lines to maintian
				// formating for table records
				vecVolumeNames.addElement((String) copy.get(m));
			    } else {
				StringTokenizer recordDataParser = new StringTokenizer((String) copy.get(m));
				for (int i = 0; i < fieldNames.size(); i++) {
				    String name = (String) fieldNames.get(i);
				    String value = recordDataParser.nextToken();
				    if (name.equalsIgnoreCase("Volume")) {
					lVolumeName = value;
					continue;
				    }
				    if (name.equalsIgnoreCase("Initiator")) {
					lInitiatorName = value;
					continue;
				    }
				    if (name.equalsIgnoreCase("Ports")) {
					lPortName = value;
					continue;
				    }
				}
				// A row is kept only when its Volume equals the source DeviceID and neither
				// Initiator nor Ports is "***". Values left from an earlier row apply when a
				// column is missing.
				if (lVolumeName.equals(initiatorName) && !lInitiatorName.equals("***")
					&& !lPortName.equals("***")) {
				    vecVolumeNames.addElement((String) copy.get(m));
				}
			    }
			}
			mapCmdToCim(resultClass, vecVolumeNames, instanceVector, nameSpace,
				returnPaths, config);

			results.addAll(instanceVector);
		    } else if (objectPath.getObjectName().equals("IBMTSESS_FCPort")
			    && resultClass.equals("IBMTSESS_SCSIProtocolController")) {
			// Dependent mode
			Vector vecParentKeys = new Vector();
			Object[] headData = null;
			Object[] eleData = null;
			Vector fieldNameList = new Vector();
			Vector outputFieldList = new Vector();
			Vector fieldNames = new Vector();
			String lInitatorName = null;
			Vector vecPortNames = null;
			// The Ports column is matched against the FCPort DeviceID, and only the Initiator
			// column is requested in the output.
			fieldNameList.add("Ports" + "=" + initiatorName);
			vecPortNames = new Vector();
			outputFieldList.add("Initiator");
			commandOutput = processCimCommand(new RequestContext(new CIMClass(
				"IBMTSESS_SCSIProtocolController"), "CIM_ENUMERATE", null, null, null, false,
				false, null, null), "IBMTSESS_SCSIProtocolController", null, config);

			// remove or add to connect it to other protocolcontrollers
			// on the system
			Vector copy = new Vector();
			copy.addAll(commandOutput);
			filter(copy, fieldNameList, null, outputFieldList, objectPath, 0); // Filter
			// the output from cache
			filterAssigned(copy, resultClass);
			for (int m = 0; m < copy.size(); m++) {
			    if (m == getDictionary().getHeaderLineNumber()) {
				fieldNames = createHeader((String) copy.get(m));
			    } else if (m >= getDictionary().getRecordStartLineNumber()) {
				StringTokenizer recordDataParser = new StringTokenizer((String) copy.get(m));
				for (int i = 0; i < fieldNames.size(); i++) {
				    String name = (String) fieldNames.get(i);
				    String value = recordDataParser.nextToken();
				    // Join quoted values that contain blanks
				    if (value.startsWith("\"") || value.startsWith("'")) {
					boolean dbl = true;
					if (value.startsWith("'")) {
					    dbl = false;
					}
					String temp = value;
					while (recordDataParser.hasMoreTokens()) {
					    String next = recordDataParser.nextToken();
					    temp += " " + next;
					    if (dbl && next.endsWith("\"")) {
						break;
					    } else if ((!dbl) && next.endsWith("'")) {
						break;
					    }
					}
					value = temp;
				    }
				    if (name.equalsIgnoreCase("Initiator")) {
					lInitatorName = value;
				    }

				}
				// One entry is added per record, so duplicate initiators produce duplicate
				// controller paths.
				vecPortNames.addElement(lInitatorName);
			    }
			}
			for (int i = 0; i < vecPortNames.size(); i++) {
			    CIMObjectPath objPath = null;
			    CIMObjectPath lCOPObject = new CIMObjectPath(
				    "IBMTSESS_SCSIProtocolController");
			    lCOPObject.setNameSpace(nameSpace);
			    CIMInstance lCIMInstanceObject = null;
			    try {
				lCIMInstanceObject = (cimomHandle.getClass(lCOPObject, false))
					.newInstance();
			    } catch (Exception e) {
				TransactionThread.log.exception(e);
			    }
			    lCIMInstanceObject.setProperty("CreationClassName", new CIMValue(new String(
				    "IBMTSESS_SCSIProtocolController"), DT_STRING));

			    lCIMInstanceObject.setProperty("SystemName", systemName);

			    lCIMInstanceObject.setProperty("SystemCreationClassName", new CIMValue(
				    new String("IBMTSESS_StorageSystem"), DT_STRING));

			    String value = null;
			    value = (String) vecPortNames.get(i);
			    lCIMInstanceObject.setProperty("DeviceID", new CIMValue(value, DT_STRING));

			    Vector keyValuePairs = lCIMInstanceObject.getKeyValuePairs();
			    lCOPObject.setKeys(keyValuePairs);

			    if (returnPaths) {
				vecParentKeys.addElement(lCOPObject);
			    } else {
				vecParentKeys.addElement(getInstance(requestId, lCOPObject, cimomHandle
					.getClass(lCOPObject, false), false));
			    }
			}
			results.addAll(vecParentKeys);

			// Failures in getTPController are logged here, and the controllers already added above
			// stay in results.
			try {
			    Vector tpvec = getTPController(requestId, objectPath, resultClass, nameSpace,
				    returnPaths, config);
			    for (int i = 0; i < tpvec.size(); i++) {
				if (returnPaths) {
				    // If Weve added a SCSIController based on
				    // this initiator name
				    CIMObjectPath controllerPath = (CIMObjectPath) tpvec.get(i);
				    String deviceId = getFastProperty(0, controllerPath, controllerPath.getObjectName(), "DeviceID")
					    .toString();
				    // Provider-built controllers are added only when their DeviceID contains both
				    // "PROVIDER" and the FCPort DeviceID.
				    if ((deviceId.indexOf("PROVIDER") != -1) && (deviceId.indexOf(initiatorName) != -1)) {
					results.add(controllerPath);
				    }
				} else {
				    CIMInstance controller = (CIMInstance) tpvec.get(i);
				    CIMValue cv = controller.getProperty("DeviceID").getValue();
				    String deviceId = (String) cv.getValue();
				    if ((deviceId.indexOf("PROVIDER") != -1) && (deviceId.indexOf(initiatorName) != -1)) {
					results.add(controller);
				    }
				}
			    }
			} catch (Exception e) {
			    TransactionThread.log.exception(e);
			}
		    } else if (objectPath.getObjectName().equals("IBMTSESS_SCSIProtocolController")
			    && resultClass.equals("IBMTSESS_ControllerConfigurationService")) {
			// Dependent mode
			results.addAll(doServiceProcessing(resultClass, config, nameSpace,
				returnPaths, null));
		    } else if (objectPath.getObjectName().equals("IBMTSESS_ControllerConfigurationService")
			    && resultClass.equals("IBMTSESS_SCSIProtocolController")) {
			// Referenced mode
			results = getTPController(requestId, objectPath, resultClass, nameSpace,
				returnPaths, config);

		    }

		    else if (initiatorName.indexOf("PROVIDER") == -1 && resultClass.equals("IBMTSESS_Privilege")) {

			CIMObjectPath lCOPObjectPath = null;
			CIMInstance lCIMInstanceObject = null;
			lCOPObjectPath = new CIMObjectPath("IBMTSESS_Privilege", objectPath.getNameSpace());

			try {
			    lCIMInstanceObject = (cimomHandle.getClass(lCOPObjectPath, false)).newInstance();
			} catch (Exception e) {
			    TransactionThread.log.exception(e);
			}
			// InstanceID joins the device id and the initiator with a dash. For example, id "S1"
			// and initiator "H1" give "S1-H1".
			String tempId = config.id + "-" + initiatorName;
			lCIMInstanceObject.setProperty("InstanceID", new CIMValue(tempId, DT_STRING));
			lCIMInstanceObject.setProperty("ElementName", new CIMValue(initiatorName,
				DT_STRING));

			Vector lvecActivities = new Vector();
			lvecActivities.add(new UnsignedInt16(5));
			lvecActivities.add(new UnsignedInt16(6));

			lCIMInstanceObject.setProperty("Activities", new CIMValue(lvecActivities,
				DT_UINT16_ARRAY));

			Vector lvecKeyValPair = lCIMInstanceObject.getKeyValuePairs();
			lCOPObjectPath.setKeys(lvecKeyValPair); // Set the object path keys

			Vector vecParentKeys = new Vector();
			if (returnPaths) {
			    vecParentKeys.add(lCOPObjectPath);
			} else {
			    // In instance mode the locally built instance is returned, not one fetched through
			    // getInstance.
			    vecParentKeys.add(lCIMInstanceObject);
			}
			results.addAll(vecParentKeys);

		    }
		} catch (Exception e) {
		    // Any exception in the keyed branch is logged, and the method returns whatever was
		    // added to results before it.
		    TransactionThread.log.exception(e);
		}
	    }
	}
	// Callers receive an empty vector, never null, when nothing matched, unless a helper whose
	// result is assigned to results returned null.
	return results;
    }

}
