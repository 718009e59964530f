package com.ibm.provider.model;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.provider.common.Command;
import com.ibm.provider.common.MethodInfo;
import com.ibm.provider.common.ProviderDictionary;
import com.ibm.provider.model.methods.ObjectManager;

/**
 * Methods to initialize various parameters required by the Model Provider Adapter 
 * class. These parameter are initialized through the ProviderDictionary object. 
 * These methods set properties &amp; commands required to talk to managed Device. 
 * The Provider Adapter uses these information to invoke commands, to populate 
 * managed object data etc when required by CIM Objects.
 */
public class ModelCmdHandler implements ModelProviderConstants  {
	
	private static ProviderDictionary 	dictionary;
	private static String             	pathToCli = "";
    
    /**
    * Method which is responsible for populating the ProviderDictionary 
    * object with all information required by Provider to talk to managed device.
    * @param providerDictionary , handle to ProviderDictionary object, initialized 
    * by the Device provider
    */
	public static void populateDictionary (ProviderDictionary providerDictionary) {
		
        // Device output is parsed as records whose fields are separated by "$". Line 0 is the
        // header naming the fields, and records start on the next line, so the two line numbers
        // below must stay consistent with each other.
        providerDictionary.setSeperator("$");						
        providerDictionary.setHeaderLineNumber(0);					
        providerDictionary.setRecordStartLineNumber(1);				
        // mapping from generic cim command to device command for enumerations
        providerDictionary.setDeviceCommand("CIM_ENUMERATE","enum");	
        // This reads pathToCli at the moment this method runs, so setPathToCli must be called
        // before populateDictionary. Otherwise the empty default is registered, and a later path
        // change is not seen by this dictionary.
        providerDictionary.setDeviceCommand("CIM_ENUMERATE",pathToCli);
        // mapping from generic cim command to device commands for cim getInstance operation
        providerDictionary.setDeviceCommand("CIM_GETINSTANCE", "getInst");
        // mapping of the cim object to the device object
        providerDictionary.setDeviceObjType("IBMTS_ObjectManager", "IBMTS_ObjectManager");
        providerDictionary.setDeviceObjType("IBMTS_NameSpace", "IBMTS_NameSpace");
        providerDictionary.setDeviceObjType("IBMTS_CIMXMLCommunicationMechanism", "IBMTS_CIMXMLCommunicationMechanism");
        providerDictionary.setDeviceObjType("IBMTS_System", "IBMTS_System");
        providerDictionary.setDeviceObjType("IBMTS_NamespaceInManager", "IBMTS_NamespaceInManager");
        providerDictionary.setDeviceObjType("IBMTS_CommMechanismForManager", "IBMTS_CommMechanismForManager");
        providerDictionary.setDeviceObjType("IBMTS_HostedService", "IBMTS_HostedService");
        providerDictionary.setDeviceObjType("IBMTS_RegisteredProfile", "IBMTS_RegisteredProfile");
        providerDictionary.setDeviceObjType("IBMTS_IndicationFilter", "IBMTS_IndicationFilter");
        // device commands for each device object and filter for enumeration
        Command tempcmd = new Command(); 
        // Every registration below builds a fresh Command rather than reusing one. This keeps each
        // filter entry from sharing a mutable object whose aClass a later step would overwrite.
        tempcmd.aClass = "IBMTS_ObjectManager";
        // The seven plain classes register with a count argument. Object classes use 2 and the
        // three association classes use 1, so a new class must follow the same split as its kind.
        providerDictionary.setDevObjFilter("IBMTS_ObjectManager", new Command[] {tempcmd}, 2);
        tempcmd = new Command(); 
        tempcmd.aClass = "IBMTS_NameSpace";
        providerDictionary.setDevObjFilter("IBMTS_NameSpace", new Command[] {tempcmd}, 2);
        tempcmd = new Command(); 
        tempcmd.aClass = "IBMTS_CIMXMLCommunicationMechanism";
        providerDictionary.setDevObjFilter("IBMTS_CIMXMLCommunicationMechanism", new Command[] {tempcmd}, 2);
        tempcmd = new Command(); 
        tempcmd.aClass = "IBMTS_System";
        providerDictionary.setDevObjFilter("IBMTS_System", new Command[] {tempcmd}, 2);
        tempcmd = new Command(); 
        tempcmd.aClass = "IBMTS_NamespaceInManager";
        providerDictionary.setDevObjFilter("IBMTS_NamespaceInManager", new Command[] {tempcmd}, 1);
        tempcmd = new Command(); 
        tempcmd.aClass = "IBMTS_CommMechanismForManager";
        providerDictionary.setDevObjFilter("IBMTS_CommMechanismForManager", new Command[] {tempcmd}, 1);
        tempcmd = new Command(); 
        tempcmd.aClass = "IBMTS_HostedService";
        providerDictionary.setDevObjFilter("IBMTS_HostedService", new Command[] {tempcmd}, 1);   
        tempcmd = new Command(); 
        tempcmd.aClass = "IBMTS_RegisteredProfile";
        providerDictionary.setDevObjFilter("IBMTS_RegisteredProfile", new Command[] {tempcmd}, 2);
        // The four filters are told apart by their keys, so a single one is found by enumerating.
        tempcmd = new Command(); 
        tempcmd.aClass = "IBMTS_IndicationFilter";
        providerDictionary.setDevObjFilter("IBMTS_IndicationFilter", new Command[] {tempcmd}, 1);
        //  filter device object for the ObjectManager / NameSpace association
        tempcmd = new Command(); 
        // Association filters are keyed "From-To" and carry no count argument. Each direction of
        // an association is registered as its own key.
        tempcmd.aClass = "IBMTS_ObjectManager";
        providerDictionary.setDevObjFilter(
        		"IBMTS_ObjectManager-IBMTS_NameSpace", 
        		new Command[] {tempcmd});
        tempcmd = new Command(); 
        tempcmd.aClass = "IBMTS_NameSpace";
        providerDictionary.setDevObjFilter(
        		"IBMTS_NameSpace-IBMTS_ObjectManager",  
        		new Command[] {tempcmd});
        //  filter device object for the ObjectManager / CIMXMLCommunicationMechanism association
        tempcmd = new Command(); 
        tempcmd.aClass = "IBMTS_ObjectManager";
        providerDictionary.setDevObjFilter(
        		"IBMTS_ObjectManager-IBMTS_CIMXMLCommunicationMechanism",
        		new Command[] {tempcmd});
        tempcmd = new Command(); 
        tempcmd.aClass = "IBMTS_CIMXMLCommunicationMechanism";
        providerDictionary.setDevObjFilter(
        		"IBMTS_CIMXMLCommunicationMechanism-IBMTS_ObjectManager",    
        		new Command[] {tempcmd});
        //  filter device object for the ObjectManager / System association
        tempcmd = new Command(); 
        tempcmd.aClass = "IBMTS_ObjectManager";
        providerDictionary.setDevObjFilter(
        		"IBMTS_ObjectManager-IBMTS_System",  
        		new Command[] {tempcmd});
        tempcmd = new Command(); 
        tempcmd.aClass = "IBMTS_System";
        providerDictionary.setDevObjFilter(
        		"IBMTS_System-IBMTS_ObjectManager",  
        		new Command[] {tempcmd});
		//
		// cim properties for each cim object 
		//

		// Property fields for IBMTS_ObjectManager
		CIMProperty tempCIMProperty;
		// Every property is seeded with an empty string value and a type code. All of them share
		// code 9 except ClassInfo on IBMTS_NameSpace; a new property must use the code that
		// matches its CIM type.
		tempCIMProperty = new CIMProperty ("CreationClassName", new CIMValue ("", new CIMDataType(CIMDataType.STRING)));
		// Properties are registered one at a time per class and property name. A property left out
		// here is not known to the dictionary for that class.
		providerDictionary.setCimProperty ("IBMTS_ObjectManager", "CreationClassName", new CIMProperty[]{tempCIMProperty});
		tempCIMProperty = new CIMProperty ("Name", new CIMValue ("", new CIMDataType(CIMDataType.STRING)));
		providerDictionary.setCimProperty ("IBMTS_ObjectManager", "Name", new CIMProperty[]{tempCIMProperty});
		tempCIMProperty = new CIMProperty ("SystemCreationClassName", new CIMValue ("", new CIMDataType(CIMDataType.STRING)));
		providerDictionary.setCimProperty ("IBMTS_ObjectManager", "SystemCreationClassName", new CIMProperty[]{tempCIMProperty});
		tempCIMProperty = new CIMProperty ("SystemName", new CIMValue ("", new CIMDataType(CIMDataType.STRING)));
		providerDictionary.setCimProperty ("IBMTS_ObjectManager", "SystemName", new CIMProperty[]{tempCIMProperty});
		tempCIMProperty = new CIMProperty ("Version",new CIMValue ("", new CIMDataType(CIMDataType.STRING)));
		providerDictionary.setCimProperty ("IBMTS_ObjectManager", "Version", new CIMProperty[]{tempCIMProperty});
		
		// Property fields for IBMTS_NameSpace
		tempCIMProperty = new CIMProperty ("CreationClassName", new CIMValue ("", new CIMDataType(CIMDataType.STRING)));
		// IBMTS_NameSpace has both object manager keys and system keys, because its instances are
		// identified under their object manager.
		providerDictionary.setCimProperty ("IBMTS_NameSpace", "CreationClassName", new CIMProperty[]{tempCIMProperty});
		tempCIMProperty = new CIMProperty ("Name", new CIMValue ("", new CIMDataType(CIMDataType.STRING)));
		providerDictionary.setCimProperty ("IBMTS_NameSpace", "Name", new CIMProperty[]{tempCIMProperty});
		tempCIMProperty = new CIMProperty ("ObjectManagerCreationClassName", new CIMValue ("", new CIMDataType(CIMDataType.STRING)));
		providerDictionary.setCimProperty ("IBMTS_NameSpace", "ObjectManagerCreationClassName", new CIMProperty[]{tempCIMProperty});
		tempCIMProperty = new CIMProperty ("ObjectManagerName", new CIMValue ("", new CIMDataType(CIMDataType.STRING)));
		providerDictionary.setCimProperty ("IBMTS_NameSpace", "ObjectManagerName", new CIMProperty[]{tempCIMProperty});
		tempCIMProperty = new CIMProperty ("SystemCreationClassName", new CIMValue ("", new CIMDataType(CIMDataType.STRING)));
		providerDictionary.setCimProperty ("IBMTS_NameSpace", "SystemCreationClassName", new CIMProperty[]{tempCIMProperty});
		tempCIMProperty = new CIMProperty ("SystemName", new CIMValue ("", new CIMDataType(CIMDataType.STRING)));
		providerDictionary.setCimProperty ("IBMTS_NameSpace", "SystemName", new CIMProperty[]{tempCIMProperty});
		// ClassInfo is the only property with a different type code from the rest, even though it
		// is also seeded with an empty string.
		tempCIMProperty = new CIMProperty ("ClassInfo", new CIMValue ("", new CIMDataType(CIMDataType.UINT16)));
		providerDictionary.setCimProperty ("IBMTS_NameSpace", "ClassInfo", new CIMProperty[]{tempCIMProperty});
		tempCIMProperty = new CIMProperty ("ElementName", new CIMValue ("", new CIMDataType(CIMDataType.STRING)));
		providerDictionary.setCimProperty ("IBMTS_NameSpace", "ElementName", new CIMProperty[]{tempCIMProperty});	
		//Property fields for IBMTS_CIMXMLCommunicationMechanism
		tempCIMProperty = new CIMProperty ("CreationClassName", new CIMValue ("", new CIMDataType(CIMDataType.STRING)));
		providerDictionary.setCimProperty ("IBMTS_CIMXMLCommunicationMechanism", "CreationClassName", new CIMProperty[]{tempCIMProperty});
		tempCIMProperty = new CIMProperty ("Name", new CIMValue ("", new CIMDataType(CIMDataType.STRING)));
		providerDictionary.setCimProperty ("IBMTS_CIMXMLCommunicationMechanism", "Name", new CIMProperty[]{tempCIMProperty});
		tempCIMProperty = new CIMProperty ("SystemCreationClassName", new CIMValue ("", new CIMDataType(CIMDataType.STRING)));
		providerDictionary.setCimProperty ("IBMTS_CIMXMLCommunicationMechanism", "SystemCreationClassName", new CIMProperty[]{tempCIMProperty});
		tempCIMProperty = new CIMProperty ("SystemName", new CIMValue ("", new CIMDataType(CIMDataType.STRING)));
		providerDictionary.setCimProperty ("IBMTS_CIMXMLCommunicationMechanism", "SystemName", new CIMProperty[]{tempCIMProperty});
		//Property fields for IBMTS_System
		tempCIMProperty = new CIMProperty ("CreationClassName", new CIMValue ("", new CIMDataType(CIMDataType.STRING)));
		providerDictionary.setCimProperty ("IBMTS_System", "CreationClassName", new CIMProperty[]{tempCIMProperty});
		tempCIMProperty = new CIMProperty ("Name", new CIMValue ("", new CIMDataType(CIMDataType.STRING)));
		providerDictionary.setCimProperty ("IBMTS_System", "Name", new CIMProperty[]{tempCIMProperty});
		//Property fields for IBMTS_NamespaceInManager
		providerDictionary.setDeviceRefAttribute ("IBMTS_NamespaceInManager", "Antecedent", "CreationClassName", "OCreationClassName");
		providerDictionary.setDeviceRefAttribute ("IBMTS_NamespaceInManager", "Antecedent", "Name", "OName");
		providerDictionary.setDeviceRefAttribute ("IBMTS_NamespaceInManager", "Antecedent", "SystemCreationClassName", "OSystemCreationClassName");
		providerDictionary.setDeviceRefAttribute ("IBMTS_NamespaceInManager", "Antecedent", "SystemName", "OSystemName");
		// Dependent keys map to device fields with identical names. This works only while no
		// Antecedent key is mapped to the same unprefixed name.
		providerDictionary.setDeviceRefAttribute ("IBMTS_NamespaceInManager", "Dependent", "CreationClassName", "CreationClassName");
		providerDictionary.setDeviceRefAttribute ("IBMTS_NamespaceInManager", "Dependent", "Name", "Name");
		providerDictionary.setDeviceRefAttribute ("IBMTS_NamespaceInManager", "Dependent", "ObjectManagerCreationClassName", "ObjectManagerCreationClassName");
		providerDictionary.setDeviceRefAttribute ("IBMTS_NamespaceInManager", "Dependent", "ObjectManagerName", "ObjectManagerName");
		providerDictionary.setDeviceRefAttribute ("IBMTS_NamespaceInManager", "Dependent", "SystemCreationClassName", "SystemCreationClassName");
		providerDictionary.setDeviceRefAttribute ("IBMTS_NamespaceInManager", "Dependent", "SystemName", "SystemName");
		//Property fields for IBMTS_CommMechanismForManager
        providerDictionary.setDeviceRefAttribute ("IBMTS_CommMechanismForManager", "Antecedent", "CreationClassName", "OCreationClassName");
		providerDictionary.setDeviceRefAttribute ("IBMTS_CommMechanismForManager", "Antecedent", "Name", "OName");
		providerDictionary.setDeviceRefAttribute ("IBMTS_CommMechanismForManager", "Antecedent", "SystemCreationClassName", "OSystemCreationClassName");
		providerDictionary.setDeviceRefAttribute ("IBMTS_CommMechanismForManager", "Antecedent", "SystemName", "OSystemName");
		providerDictionary.setDeviceRefAttribute ("IBMTS_CommMechanismForManager", "Dependent", "CreationClassName", "CreationClassName");
		providerDictionary.setDeviceRefAttribute ("IBMTS_CommMechanismForManager", "Dependent", "Name", "Name");
		providerDictionary.setDeviceRefAttribute ("IBMTS_CommMechanismForManager", "Dependent", "SystemCreationClassName", "SystemCreationClassName");
		providerDictionary.setDeviceRefAttribute ("IBMTS_CommMechanismForManager", "Dependent", "SystemName", "SystemName");
		//Property fields for IBMTS_HostedService
        providerDictionary.setDeviceRefAttribute ("IBMTS_HostedService", "Antecedent", "CreationClassName", "SCreationClassName");
		providerDictionary.setDeviceRefAttribute ("IBMTS_HostedService", "Antecedent", "Name", "SName");
		providerDictionary.setDeviceRefAttribute ("IBMTS_HostedService", "Dependent", "CreationClassName", "CreationClassName");
		providerDictionary.setDeviceRefAttribute ("IBMTS_HostedService", "Dependent", "Name", "Name");
		providerDictionary.setDeviceRefAttribute ("IBMTS_HostedService", "Dependent", "SystemCreationClassName", "SystemCreationClassName");
		providerDictionary.setDeviceRefAttribute ("IBMTS_HostedService", "Dependent", "SystemName", "SystemName");
		// Methods of IBMTS_ObjectManager, served by the ObjectManager method class
		ObjectManager objectManager = new ObjectManager();
		providerDictionary.setMethodInfo(MP_ObjectManager, MP_StopService,
				new MethodInfo("stopService", null, new CIMValue(new Integer(4), CIMDataType.getPredefinedType(CIMDataType.UINT32)), objectManager));
		providerDictionary.setMethodInfo(MP_ObjectManager, MP_RestartService,
				new MethodInfo("restartService", null, new CIMValue(new Integer(4), CIMDataType.getPredefinedType(CIMDataType.UINT32)), objectManager));
		providerDictionary.setMethodInfo(MP_ObjectManager, MP_ReloadConfiguration,
				new MethodInfo("reloadConfiguration", null, new CIMValue(new Integer(4), CIMDataType.getPredefinedType(CIMDataType.UINT32)), objectManager));
		// The dictionary is stored only after every entry above is set. Until this method has run,
		// getDictionary returns null.
		setDictionary(providerDictionary);
		
	}
	
	/**
	 * Set the path, where the SMI-S Provider exists on the system
	 * @param path , location of the Model Provider 
	 */
	public static void setPathToCli (String path) {
		// This only takes effect for dictionaries populated after this call, because
		// populateDictionary copies the current value in when it runs.
		pathToCli = path;
	}
	/**
	 * Gets the path, where the SMI-S Provider exists on the system
	 * @return , location of the Model Provider 
	 */
	public static String getPathToCli () {
		// This returns the empty string until setPathToCli has been called.
		return pathToCli;
	}
	/**
	 * Gets the Provider Dictionary object instance
	 * @return , Provider Dictionary which contains the information of how to  
	 * talk to the managed device
	 */
	public static ProviderDictionary getDictionary () {
		// This returns null before populateDictionary or setDictionary has run. It is one static
		// instance shared by all callers.
		return dictionary;
	}
	/**
	 * Sets the Provider Dictionary object instance
	 * @param dictionary, Provider Dictionary which contains the information of how to  
	 * talk to the managed device
	 */
	public static void setDictionary (ProviderDictionary dictionary) {
		// This replaces the shared instance for every caller, including the one stored by
		// populateDictionary.
		ModelCmdHandler.dictionary = dictionary;
	}
}
