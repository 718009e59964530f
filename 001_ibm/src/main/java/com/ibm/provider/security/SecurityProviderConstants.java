/*
 * Holds the string constants that name the security provider's CIM classes and methods. Fields in
 * an interface are implicitly public, static and final, so the final modifier adds nothing.
 * ObjectManager and SecurityCmdHandler implement the interface to use these names unqualified. The
 * class constants serve as dictionary keys and, in ObjectManager, as the class name of a
 * CIMObjectPath. The method constants pair with class names to key method entries.
 */
package com.ibm.provider.security;

/**
* Security provider constants to be used to call our security provider throughout the code
*/

public interface SecurityProviderConstants {

	// classes

	final String SP_Account = "IBMTS_Account";
	final String SP_ObjectManager = "IBMTS_ObjectManager";
	final String SP_AccountManagementService = "IBMTS_AccountManagementService";
	final String SP_TruststoreManagementService = "IBMTS_TruststoreManagementService";
	final String SP_CertificateAuthority = "IBMTS_CertificateAuthority";
	final String SP_Certificate = "IBMTS_Certificate";
	final String SP_Truststore = "IBMTS_Truststore";
	final String SP_CertificateSetting = "IBMTS_CertificateSetting";
	final String SP_AccountManagementServiceForSystem = "IBMTS_AccountManagementServiceForSystem";
	final String SP_AccountOnCIMOM = "IBMTS_AccountOnCIMOM";
	final String SP_AccountOnSystem = "IBMTS_AccountOnSystem";
	final String SP_ManagesAccount = "IBMTS_ManagesAccount";
	/**
	 * Unlike the other SP_ values, this one uses the IBMTSSVC_ prefix shared by the SPD_
	 * constants.
	 */
	final String SP_ProviderInObjectManager = "IBMTSSVC_ProviderInObjectManager";
	final String SP_HostsTruststoreManager = "IBMTS_HostsTruststoreManager";
	final String SP_HostsCA = "IBMTS_HostsCA";
	final String SP_CAHasPublicCertificate = "IBMTS_CAHasPublicCertificate";
	final String SP_TSHasCertificate = "IBMTS_TSHasCertificate";
	final String SP_ManagesTruststore = "IBMTS_ManagesTruststore";

	// methods

	// common for accountManagement and truststoreManagement
	final String MD_StartService = "StartService";
	/**
	 * SecurityCmdHandler registers StartService and StopService under both service classes.
	 */
	final String MD_StopService = "StopService";

	// accountManagement
	final String MD_CreateHardwareAccount = "CreateHardwareAccount";
	final String MD_DeleteHardwareAccount = "DeleteHardwareAccount";
	final String MD_CreateGatewayAccount = "CreateGatewayAccount";
	final String MD_DeleteGatewayAccount = "DeleteGatewayAccount";
	final String MD_RestartService = "RestartService";
	final String MD_CreateAccount = "CreateAccount";
	final String MD_GrantGlobalAccess = "GrantGlobalAccess";
	final String MD_SetPassword = "SetPassword";
	final String MD_GrantSystemAccess = "GrantSystemAccess";
	final String MD_DeleteAccount = "DeleteAccount";

	// truststoreManagement
	final String MD_ReloadConfiguration = "ReloadConfiguration";
	final String MD_GenerateCIMOMCertificate = "GenerateCIMOMCertificate";
	final String MD_DeleteCertificate = "DeleteCertificate";
	final String MD_EnableAutoGeneration = "EnableAutoGeneration";
	final String MD_DisableAutoGeneration = "DisableAutoGeneration";
	final String MD_SetDefaultValidity = "SetDefaultValidity";
	final String MD_CheckValidity = "CheckValidity";
	
	// cross-provider
	
	final String SPD_Cluster = "IBMTSSVC_Cluster";
	final String SPD_Provider = "IBMTSSVC_Provider";
	final String SPD_System = "IBMTS_System";
	
}
