/*
 * Fills a ProviderDictionary with everything the security provider registers and then publishes it
 * in a static field that getDictionary returns. populateDictionary adds entries in a fixed
 * sequence: object types, device-level filters, instance support flags, the instance class list,
 * instance-level filters, then method entries that pair each CIM method name with a method-name
 * string, a uint32 CIMValue and an implementation object. The dictionary is published only after
 * the last entry, so getDictionary returns null until populateDictionary or setDictionary has run.
 * Both static fields are shared by all callers, so a later populate or setter call replaces them
 * for everyone.
 */
package com.ibm.provider.security;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMValue;
import com.ibm.provider.common.Command;
import com.ibm.provider.common.MethodInfo;
import com.ibm.provider.common.ProviderDictionary;
import com.ibm.provider.security.methods.AccountManagementService;
import com.ibm.provider.security.methods.TruststoreManagementService;

import java.util.Vector;

/**
 * 
 * The Security Command Handler controls settings for the security provider and
 * also handles the dictionary for the cmd handler superclass
 * 
 */

public class SecurityCmdHandler implements SecurityProviderConstants {

	/**
	 * Null until setDictionary runs, which populateDictionary does as its last step.
	 */
	private static ProviderDictionary dictionary;
	/**
	 * Starts as an empty string and changes only through setPathToCli.
	 */
	private static String pathToCli = "";

	public static void populateDictionary(ProviderDictionary d) {

		// Managed Objects. all of the actual CIM managed objects that we will
		// have here

		d.setDeviceObjType(SP_ObjectManager, SP_ObjectManager);
		// Each object type is registered with the same class name as both arguments.
		d.setDeviceObjType(SP_Account, SP_Account);
		d.setDeviceObjType(SPD_Cluster, SPD_Cluster);
		d.setDeviceObjType(SP_AccountManagementServiceForSystem, SP_AccountManagementServiceForSystem);
		d.setDeviceObjType(SP_ProviderInObjectManager, SP_ProviderInObjectManager);

		// device level filters

		Command deviceFilter = new Command();

		deviceFilter.aClass = SPD_Cluster;
		// Device-level filters go to four classes; each is a one-element array whose Command names
		// the same class it is keyed by, with a trailing argument of 1.
		d.setDevObjFilter(SPD_Cluster,
				new Command[] { deviceFilter },
				1);

		// A new Command for each entry keeps each array's aClass separate, since reassigning
		// aClass on a shared object would change every array that holds it.
		deviceFilter = new Command();
		deviceFilter.aClass = SP_ObjectManager;
		d.setDevObjFilter(SP_ObjectManager,
				new Command[] { deviceFilter },
				1);

		deviceFilter = new Command();
		deviceFilter.aClass = SP_ProviderInObjectManager;
		d.setDevObjFilter(SP_ProviderInObjectManager,
				new Command[] { deviceFilter },
				1);

		deviceFilter = new Command();
		deviceFilter.aClass = SP_AccountManagementServiceForSystem;
		d.setDevObjFilter(SP_AccountManagementServiceForSystem,
				new Command[] { deviceFilter },
				1);

		// make sure the getInstances commands are enabled

		d.setInstanceSupport(SPD_Provider, 1);
		// Instance support is set to 1 for twelve classes in this block, covering account,
		// truststore, certificate and provider classes.
		d.setInstanceSupport(SP_Account, 1);
		d.setInstanceSupport(SP_AccountManagementService, 1);
		d.setInstanceSupport(SP_AccountOnCIMOM, 1);
		d.setInstanceSupport(SP_AccountOnSystem, 1);
		d.setInstanceSupport(SP_AccountManagementServiceForSystem, 1);
		d.setInstanceSupport(SP_ProviderInObjectManager, 1);
		d.setInstanceSupport(SP_TruststoreManagementService, 1);
		d.setInstanceSupport(SP_Truststore, 1);
		d.setInstanceSupport(SP_Certificate, 1);
		d.setInstanceSupport(SP_CertificateAuthority, 1);
		d.setInstanceSupport(SP_CertificateSetting, 1);

		// instance classes, which can be objects

		Vector theClasses = new Vector();

		// SP_ManagesAccount gets instance support only in this block; the other two classes repeat
		// earlier calls with the same value.
		theClasses.add(SP_AccountManagementServiceForSystem);
		d.setInstanceSupport(SP_AccountManagementServiceForSystem, 1);
		theClasses.add(SP_ManagesAccount);
		d.setInstanceSupport(SP_ManagesAccount, 1);
		theClasses.add(SP_ProviderInObjectManager);
		d.setInstanceSupport(SP_ProviderInObjectManager, 1);
		// This three-class vector is the list handed to setAllCIMClasses.
		d.setAllCIMClasses(theClasses);

		// therefore we need some instance level filters

		Command instanceFilter;

		instanceFilter = new Command();
		instanceFilter.aClass = SP_ObjectManager;
		// Instance-level filters are keyed "first-second", e.g.
		// "IBMTS_ObjectManager-IBMTS_AccountManagementService", and use the two-argument overload
		// with no trailing count. Each pair is registered in both orders, and the Command's aClass
		// is always the first class in the key.
		d.setDevObjFilter(SP_ObjectManager + "-"+ SP_AccountManagementService, new Command[] { instanceFilter });

		instanceFilter = new Command();
		instanceFilter.aClass = SP_AccountManagementService;
		d.setDevObjFilter(SP_AccountManagementService+ "-"+ SP_ObjectManager, new Command[] { instanceFilter });

		instanceFilter = new Command();
		instanceFilter.aClass = SP_AccountManagementService;
		d.setDevObjFilter(SP_AccountManagementService+ "-"+ SP_Account, new Command[] { instanceFilter });

		instanceFilter = new Command();
		instanceFilter.aClass = SP_Account;
		d.setDevObjFilter(SP_Account+ "-"+ SP_AccountManagementService, new Command[] { instanceFilter });

		instanceFilter = new Command();
		instanceFilter.aClass = SP_ObjectManager;
		d.setDevObjFilter(SP_ObjectManager+ "-"+ SP_Account, new Command[] { instanceFilter });

		instanceFilter = new Command();
		instanceFilter.aClass = SP_Account;
		d.setDevObjFilter(SP_Account+ "-"+ SP_ObjectManager, new Command[] { instanceFilter });

		instanceFilter = new Command();
		instanceFilter.aClass = SP_Account;
		// The Account and Cluster pair links an SP_ constant with an SPD_ one, whose values use
		// the IBMTSSVC_ prefix.
		d.setDevObjFilter(SP_Account+ "-"+ SPD_Cluster, new Command[] { instanceFilter });

		instanceFilter = new Command();
		instanceFilter.aClass = SPD_Cluster;
		d.setDevObjFilter(SPD_Cluster+ "-"+ SP_Account, new Command[] { instanceFilter });

		instanceFilter = new Command();
		instanceFilter.aClass = SP_ObjectManager;
		// The last pair, ObjectManager and Provider, uses the same both-directions pattern.
		d.setDevObjFilter(SP_ObjectManager+ "-"+ SPD_Provider, new Command[] { instanceFilter });

		instanceFilter = new Command();
		instanceFilter.aClass = SPD_Provider;
		d.setDevObjFilter(SPD_Provider+ "-"+ SP_ObjectManager, new Command[] { instanceFilter });

		// One implementation object serves every account-management method entry below.
		AccountManagementService impl = new AccountManagementService();

		// accountManagementService

		d.setMethodInfo(SP_AccountManagementService, MD_StartService,
				new MethodInfo("startService", null, new CIMValue(new Integer(1), CIMDataType.getPredefinedType(CIMDataType.UINT32)), impl));

		// Each entry is keyed by class name plus CIM method name and carries the method-name
		// string, no second argument, the uint32 value 1 and the shared implementation.
		d.setMethodInfo(SP_AccountManagementService, MD_StopService,
				new MethodInfo("stopService", null, new CIMValue(new Integer(1), CIMDataType.getPredefinedType(CIMDataType.UINT32)), impl));

		d.setMethodInfo(SP_AccountManagementService, MD_CreateHardwareAccount,
				new MethodInfo("createHardwareAccount", null, new CIMValue(new Integer(1), CIMDataType.getPredefinedType(CIMDataType.UINT32)), impl));

		d.setMethodInfo(SP_AccountManagementService, MD_DeleteHardwareAccount,
				new MethodInfo("deleteHardwareAccount", null, new CIMValue(new Integer(1), CIMDataType.getPredefinedType(CIMDataType.UINT32)), impl));

		d.setMethodInfo(SP_AccountManagementService, MD_CreateGatewayAccount,
				new MethodInfo("createGatewayAccount", null, new CIMValue(new Integer(1), CIMDataType.getPredefinedType(CIMDataType.UINT32)), impl));

		d.setMethodInfo(SP_AccountManagementService, MD_DeleteGatewayAccount,
				new MethodInfo("deleteGatewayAccount", null, new CIMValue(new Integer(1), CIMDataType.getPredefinedType(CIMDataType.UINT32)), impl));

		// Entries that take parameters carry the uint32 value 5 instead of 1; parameters are added
		// by name with a boolean flag before the entry is registered.
		MethodInfo createAccount = new MethodInfo("createAccount", null,
				new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32)),
				impl);
		createAccount.addParameter("UserID", true);
		createAccount.addParameter("Password", true);
		createAccount.addParameter("GlobalRole", true);
		d.setMethodInfo(SP_AccountManagementService, MD_CreateAccount, createAccount);

		MethodInfo grantGlobalAccess = new MethodInfo("grantGlobalAccess", null,
				new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32)),
				impl);
		grantGlobalAccess.addParameter("Account", true);
		grantGlobalAccess.addParameter("GlobalRole", true);
		d.setMethodInfo(SP_AccountManagementService, MD_GrantGlobalAccess, grantGlobalAccess);

		MethodInfo setPassword = new MethodInfo("setPassword", null,
				new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32)),
				impl);
		setPassword.addParameter("Account", true);
		setPassword.addParameter("Password", true);
		d.setMethodInfo(SP_AccountManagementService, MD_SetPassword, setPassword);

		MethodInfo grantSystemAccess = new MethodInfo("grantSystemAccess", null,
				new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32)),
				impl);
		grantSystemAccess.addParameter("Account", true);
		grantSystemAccess.addParameter("System", true);
		// Role is the only parameter of the account methods added with the flag set to false.
		grantSystemAccess.addParameter("Role", false);
		d.setMethodInfo(SP_AccountManagementService, MD_GrantSystemAccess, grantSystemAccess);

		MethodInfo deleteAccount = new MethodInfo("deleteAccount", null,
				new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32)),
				impl);
		deleteAccount.addParameter("Account", true);
		d.setMethodInfo(SP_AccountManagementService, MD_DeleteAccount, deleteAccount);

		// truststoreManagementService

		TruststoreManagementService tsimpl = new TruststoreManagementService();

		// The StartService and StopService names are reused, but the class key keeps these entries
		// apart from the account-management ones.
		d.setMethodInfo(SP_TruststoreManagementService, MD_StartService,
				new MethodInfo("startService", null, new CIMValue(new Integer(1), CIMDataType.getPredefinedType(CIMDataType.UINT32)), tsimpl));

		d.setMethodInfo(SP_TruststoreManagementService, MD_StopService,
				new MethodInfo("stopService", null, new CIMValue(new Integer(1), CIMDataType.getPredefinedType(CIMDataType.UINT32)), tsimpl));

		MethodInfo generateCIMOMCertificate = new MethodInfo("generateCIMOMCertificate", null,
				new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32)),
				tsimpl);
		// Both parameters of GenerateCIMOMCertificate are added with the flag false, unlike the
		// other truststore methods.
		generateCIMOMCertificate.addParameter("CertificateSetting", false);
		generateCIMOMCertificate.addParameter("Force", false);
		d.setMethodInfo(SP_TruststoreManagementService, MD_GenerateCIMOMCertificate, generateCIMOMCertificate);

		MethodInfo deleteCertificate = new MethodInfo("deleteCertificate", null,
				new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32)),
				tsimpl);
		deleteCertificate.addParameter("Certificate", true);
		d.setMethodInfo(SP_TruststoreManagementService, MD_DeleteCertificate, deleteCertificate);

		// EnableAutoGeneration and DisableAutoGeneration take no parameters but still carry the
		// value 5.
		d.setMethodInfo(SP_TruststoreManagementService, MD_EnableAutoGeneration,
				new MethodInfo("enableAutoGeneration", null, new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32)), tsimpl));

		d.setMethodInfo(SP_TruststoreManagementService, MD_DisableAutoGeneration,
				new MethodInfo("disableAutoGeneration", null, new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32)), tsimpl));

		MethodInfo setDefaultValidity = new MethodInfo("setDefaultValidity", null,
				new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32)),
				tsimpl);
		setDefaultValidity.addParameter("DefaultValidity", true);
		d.setMethodInfo(SP_TruststoreManagementService, MD_SetDefaultValidity, setDefaultValidity);

		MethodInfo checkValidity = new MethodInfo("checkValidity", null,
				new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32)),
				tsimpl);
		checkValidity.addParameter("Certificate", true);
		d.setMethodInfo(SP_TruststoreManagementService, MD_CheckValidity, checkValidity);

		// we are done.
		setDictionary(d);

	}

	public static String getPathToCli() {
		return pathToCli;
	}

	/**
	 * Replaces the path for every caller, since the field is static.
	 */
	public static void setPathToCli(String pathToCli) {
		SecurityCmdHandler.pathToCli = pathToCli;
	}

	/**
	 * Returns null if called before the dictionary has been populated or set.
	 */
	public static ProviderDictionary getDictionary() {
		return dictionary;
	}

	public static void setDictionary(ProviderDictionary dictionary) {
		SecurityCmdHandler.dictionary = dictionary;
	}

}
