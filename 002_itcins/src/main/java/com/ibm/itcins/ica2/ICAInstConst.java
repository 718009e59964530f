/*
 * Holds the installer's constant settings as a static key/value table, and provides static helpers
 * that find this bundle class and create instances of it through BldUtil. Each helper resolves the
 * Class object for ICAInstConst once, caches it in the static bundleClass field, and then passes
 * the class's fully qualified name to BldUtil. getBaseClassName reads the name stored for that
 * key, setBaseClassName stores a new one, and instantiate asks BldUtil for an object that is cast
 * back to ICAInstConst. getContents exposes the table, whose values are strings, string arrays or
 * arrays of string arrays, so every reader must cast to the type stored under its key.
 */
package com.ibm.itcins.ica2;

import com.ibm.itcins.ica1.utils.BldUtil;
import com.ibm.itcins.ica1.utils.ConstResourceBundle;

/**
 * Declares no instance fields, so every instance serves the one static table. In that table,
 * Maps.InternalVersionKeysToExternalVerionKeys is a String[][] of {internal key, external key}
 * pairs, and its first four external names are exactly the ExternalVersionsKeys list. Each *VRMF
 * value is a four-element string array such as {"1","2","0","0"}.
 */
public class ICAInstConst extends ConstResourceBundle {

	/**
	 * Returns whatever BldUtil.getReplForInstantiate gives for this class's fully qualified name.
	 * setBaseClassName writes under that same key, so the two methods pair up through BldUtil.
	 */
	public static java.lang.String getBaseClassName() {
		// Reads the cached Class first, so the reflective lookup below runs only while the cache
		// is still null.
		Class<? extends ConstResourceBundle> cls = bundleClass;
		if (cls == null) {
			try {
				// Loads the class by its literal name. The unchecked cast holds because that name
				// is this class, which extends ConstResourceBundle.
				cls = (Class<? extends ConstResourceBundle>) Class.forName("com.ibm.itcins.ica2.ICAInstConst"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				// A missing class is rethrown as NoClassDefFoundError, which is an Error. The
				// method therefore declares no checked exception, and the error passes through
				// catch (Exception) blocks such as those in RemoveAfterUninstall.
				throw new NoClassDefFoundError(e.getMessage());
			}
			// Stores the loaded class in the shared static field without locking. Concurrent first
			// calls may each load it, but they store the same Class object.
			bundleClass = cls;
		}

		// Only the class name from getName is handed on, not the Class object.
		return BldUtil.getReplForInstantiate(cls.getName());
	}

	/**
	 * Stores className with BldUtil under this class's fully qualified name, after the same cached
	 * lookup as getBaseClassName. The argument is passed on as given, with no check.
	 */
	public static void setBaseClassName(java.lang.String className) {
		Class<? extends ConstResourceBundle> cls = bundleClass;
		if (cls == null) {
			try {
				cls = (Class<? extends ConstResourceBundle>) Class.forName("com.ibm.itcins.ica2.ICAInstConst"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			bundleClass = cls;
		}
		BldUtil.setReplForInstantiate(cls.getName(), className);
	}

	/**
	 * Creates the bundle through BldUtil.instantiate by class name, not with new, after the same
	 * cached lookup of bundleClass as the two methods above.
	 */
	public static ICAInstConst instantiate() {
		Class<? extends ConstResourceBundle> cls = bundleClass;
		if (cls == null) {
			try {
				cls = (Class<? extends ConstResourceBundle>) Class.forName("com.ibm.itcins.ica2.ICAInstConst"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			bundleClass = cls;
		}

		// If BldUtil returns an object that is not an ICAInstConst, this cast throws
		// ClassCastException.
		return (ICAInstConst) BldUtil.instantiate(cls.getName());
	}

    /**
     * Overrides the base-class method that supplies the key/value rows; RemoveAfterUninstall reads
     * those rows by key through getObject.
     */
    @Override
    public Object[][] getContents() {
        // Returns the static array itself, not a copy, so a caller that changes an element changes
        // it for every instance and every later lookup.
        return contents;
    }

    /**
     * Each row is {key, value}, and readers cast per key. Several groups line up by index and must
     * be edited together. externalFilesBeanIDs, externalDirecotries and targetDirVar have nine
     * entries each; index 0 is SLPFiles, slp and SLPDIR. Their patch counterparts have eight each.
     * productActionBeanIds has six entries, and each row of prodActionPropertiesNamesToBeSet pairs
     * by position with the same-shaped row of prodActionPropertiesValuesToBeSet; in row 1,
     * ldsEarFilesInstallLocation goes with LodestoneInstallableApps. productFeaturesComponents and
     * commentsForFeaturesComponents have seven entries each.
     */
    static final Object[][] contents = {
        { "productVRMF", new String[] { "1", "2", "0", "0" } }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        { "slpVRMF", new String[] { "1", "2", "0", "0" } }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        { "cimomVRMF", new String[] { "1", "2", "0", "0" } }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        { "lodestoneGuiVRMF", new String[] { "1", "2", "0", "0" } }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        {
            "Maps.InternalVersionKeysToExternalVerionKeys", // CIMOM, LODESTONE, SLP //$NON-NLS-1$
            new String[][] {
                new String[] { "productVRMF", "PRODUCT_VERSION" }, //$NON-NLS-1$ //$NON-NLS-2$
                new String[] { "slpVRMF", "SLP_VERSION" }, //$NON-NLS-1$ //$NON-NLS-2$ 
                new String[] { "cimomVRMF", "CIMOM_VERSION" }, //$NON-NLS-1$ //$NON-NLS-2$
                new String[] { "lodestoneGuiVRMF", "CONSOLEMANAGER_VERSION" }, //$NON-NLS-1$ //$NON-NLS-2$ 
                new String[] { "productKeyList_OldestUpgradable", "PRODUCT_OLDEST_VERSION_UPGRADABLE" }, //$NON-NLS-1$ //$NON-NLS-2$ 
                new String[] { "productKeyList_OldestConfigPreservable", "PRODUCT_OLDEST_VERSION_CONFIG_PRESERVABLE" }, //$NON-NLS-1$ //$NON-NLS-2$ 
                new String[] { "cimomKeyList_OldestUpgradable", "CIMOM_OLDEST_VERSION_UPGRADABLE" }, //$NON-NLS-1$ //$NON-NLS-2$ 
                new String[] { "cimomKeyList_OldestConfigPreservable", "CIMOM_OLDEST_VERSION_CONFIG_PRESERVABLE" }, //$NON-NLS-1$ //$NON-NLS-2$ 
                new String[] { "slpKeyList_OldestUpgradable", "SLP_OLDEST_VERSION_UPGRADABLE" }, //$NON-NLS-1$ //$NON-NLS-2$ 
                new String[] { "slpKeyList_OldestConfigPreservable", "SLP_OLDEST_VERSION_CONFIG_PRESERVABLE" }, //$NON-NLS-1$ //$NON-NLS-2$ 
                new String[] { "consoleKeyList_OldestUpgradable", "CONSOLEMANAGER_OLDEST_VERSION_UPGRADABLE" }, //$NON-NLS-1$ //$NON-NLS-2$ 
                new String[] { "consoleKeyList_OldestConfigPreservable", "CONSOLEMANAGER_OLDEST_VERSION_CONFIG_PRESERVABLE" }  //$NON-NLS-1$
                                                                                                                                //$NON-NLS-2$
            } 
        },
        {
            "productKeyList", new String[] { "ibmcimagentsvc" } //$NON-NLS-1$
        },
        {
            "cimomKeyList", new String[] { "ibmcimagentsvc.cimom" } //$NON-NLS-1$
        },
        {
            "slpKeyList", new String[] { "ibmcimagentsvc.slp" } //$NON-NLS-1$
        },
        {
            "consoleKeyList", new String[] { "ibmcimagentsvc.console" } //$NON-NLS-1$
        },
        {
            "Files.productversions", "versions.prop" //$NON-NLS-1$ //$NON-NLS-2$
        },
        
        { "WASBobcatServerStartedID", "ADMU0508I" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "WASBobcatServerStoppedID", "ADMU0509I" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "WASBobcatServerStatusInfCodes", new String[] { "ADMU0211I", "ADMU1211I"} }, //$NON-NLS-1$   //$NON-NLS-2$
        { "WASBobcatServerSecurityEnabledID", "ADMN0022E"}, //$NON-NLS-1$   //$NON-NLS-2$
        { "WASBobcatServerSuccStoppedID", "ADMU4000I" }, //$NON-NLS-1$
        { "WASBobcatServerID", "server1" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "applicationLogDirName", "logs" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "applicationTmpLogDirName", "svcconsole"}, //$NON-NLS-1$  //$NON-NLS-2$
        
        { "applicationLogFileName", "install.log" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "applicationFixLogFileName", "fix.log" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "applicationUninstLogFileName", "uninstall.log" }, //$NON-NLS-1$ //$NON-NLS-2$
        //the production regstry names
        { "productRegistryName", "IBM TotalStorage SAN Volume Controller Console" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "slpRegistryName", "SLP" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "cimomRegistryName", "CIMOM" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ldsConsoleRegistryName", "SAN Volume Controller Console Manager" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "successInstallCode", "INSTSUCC"}, //$NON-NLS-1$ //$NON-NLS-2$
        { "successWithErrInstallCode", "INSTWRN"}, //$NON-NLS-1$ //$NON-NLS-2$
        { "installFailCode", "INSTFAILED"}, //$NON-NLS-1$ //$NON-NLS-2$

        { "cimAgentForESSProductKey", "ibmcimagent" }, //$NON-NLS-1$
        { "productKey", "ibmcimagentsvc" }, //$NON-NLS-1$
        { "cimomKey", "ibmcimagentsvc.cimom" }, //$NON-NLS-1$
        { "slpKey", "ibmcimagentsvc.slp" }, //$NON-NLS-1$
        { "cimomFeatureKey", "ibmcimagentsvc.cimomfeature" }, //$NON-NLS-1$
        { "slpFeatureKey", "ibmcimagentsvc.slpfeature" }, //$NON-NLS-1$
        { "consoleFeatureKey", "ibmcimagentsvc.consolefeature" }, //$NON-NLS-1$
        { "consoleKey", "ibmcimagentsvc.console" }, //$NON-NLS-1$
        { "lapComponentKey", "ibmcimagentsvc.lap" }, //$NON-NLS-1$
        { "supportComponentKey", "ibmcimagentsvc.support" }, //$NON-NLS-1$

        { "Packages.ESSCliVers", new String[] { "2.1.0.8" }, }, //$NON-NLS-1$ //$NON-NLS-2$

        { "stopProcessesResponse","stopProcessesResponse"}, //$NON-NLS-1$ //$NON-NLS-2$
        { "checkPrerequisite","checkPrerequisite"}, //$NON-NLS-1$ //$NON-NLS-2$
        { "saveConfiguration","saveConfiguration"}, //$NON-NLS-1$ //$NON-NLS-2$
        { "startUpgrade","startUpgrade"}, //$NON-NLS-1$ //$NON-NLS-2$

        {"confFiles", new String[] {"provider-cfg.xml", "cimom.passwd", "truststore", "cimom.properties"}}, //$NON-NLS-1$ //$NON-NLS-2$
        {"tempDir", "tmpCimCfgFiles"}, //$NON-NLS-1$ //$NON-NLS-2$
        {"reqUpgradeFile", "cimom.properties"}, //$NON-NLS-1$ //$NON-NLS-2$
        {"mkcertificateFile", "mkcertificate"}, //$NON-NLS-1$ //$NON-NLS-2$
        {"compile-mofFile", "compilemof"}, //$NON-NLS-1$  //$NON-NLS-2$
        {"consoleLocation", "console" },     //$NON-NLS-1$  //$NON-NLS-2$
        {"cimomLocation", "cimom" }, //$NON-NLS-1$  //$NON-NLS-2$
        {"slpLocation", "slp" }, //$NON-NLS-1$  //$NON-NLS-2$
        {"backupLocation", "backup" }, //$NON-NLS-1$  //$NON-NLS-2$
							
	{"externalFilesBeanIDs", new String[] {"SLPFiles", "IBMJAVA131Files", "CIMOMFiles", "BobcatFiles", "EclipseFiles", 
	                                       "LodestoneEarFiles", "LodestoneHelpFiles", "LodestoneHelpFeaturesFiles",
	                                       "SupportFiles"}},
	{"externalDirecotries", new String[] {"slp", "ibmjava131", "cimom", "console/embeddedWAS", "console/eclipse", 
	                                      "console/applications/installableApps",
	                                      "console/applications/help",
	                                      "console/applications/helpfeatures",
	                                      "support"}},
	{"targetDirVar", new String[] {"SLPDIR", "JAVA_HOME", "CIMOM", "WASROOT", "ECLIPSEROOT",
	                               "LodestoneInstallableApps", 
	                               "LodestoneHelp", "LodestoneHelpFeatures",
	                               "SUPPORT"}},
	{"patchExternalFilesBeanIDs", new String[] {"patchSLPFiles", "patchIBMJAVA131Files", "patchCIMOMFiles", "patchEclipseFiles", 
	                                            "patchLodestoneEarFiles", "patchLodestoneHelpFiles",
	                                            "patchLodestoneHelpFeaturesFiles", "patchSupportFiles"}},
	{"patchExternalDirecotries", new String[] {"slp", "ibmjava131", "cimom",  "console/eclipse", 
	                                           "console/applications/installableApps",
	                                           "console/applications/help", 
	                                           "console/applications/helpfeatures",
	                                           "support"}},
	{"patchTargetDirVar", new String[] {"SLPDIR", "JAVA_HOME", "CIMOM", "ECLIPSEROOT",
	                                    "LodestoneInstallableApps", 
	                                    "LodestoneHelp",
	                                    "LodestoneHelpFeatures", "SUPPORT"}},
	
	{"Files.ResumeFile", "/var/icat/icatcleanfile"}, //$NON-NLS-1$ //$NON-NLS-2$
	
	// product actions
	{"productActionBeanIds", new String[] {"lodestoneApp", "ModifyEarFiles", "ConsoleRegistryUpdate","CIMRegistryUpdate",
	                                       "icaConsoleApp", "helpApp"}},
	{"prodActionPropertiesNamesToBeSet", new String[][] {
	    new String[] {"bobcatFilesInstallLocation"},
	    new String[] {"ldsEarFilesInstallLocation",  "bobcatFilesInstallLocation", "eclipseInstallLocation",
	                  "cimomFilesInstallLocation"},
	    new String[] {"ldsEarFilesInstallLocation"},
	    new String[] {"slpFilesInstallLocation","cimomFilesInstallLocation"},
	    new String[] {"bobcatFilesInstallLocation"},
	    new String[] {"bobcatFilesInstallLocation"}
	}},
	{"prodActionPropertiesValuesToBeSet", new String[][] {
	    new String[] {"WASROOT"},
	    new String[] {"LodestoneInstallableApps", "WASROOT", "ECLIPSEROOT", "CIMOM"},
	    new String[] {"LodestoneInstallableApps"},
	    new String[] {"SLPDIR", "CIMOM"},
	    new String[] {"WASROOT"},
	    new String[] {"WASROOT"}
	}},
	{"setHost", "com.ibm.CORBA.LocalHost="},
	{"backupFileName","fis_config.tmp"},
	
	{"productFeaturesComponents", new String[] {"product", "slpFeature", "slpComponent", "cimomFeature", "cimomComponent",
	                                            "lodestoneConsoleFeature", "lodestoneConsoleComponent"}},
	{"commentsForFeaturesComponents", new String[] {"ICAInstall.ProductComment", 
	                                                "ICAInstall.SLPFeatureComment", "ICAInstall.SLPComponentComment",
	                                                "ICAInstall.CIMOMFeatureComment", "ICAInstall.CIMOMComponentComment",
	                                                "ICAInstall.LODESTONEFeatureComment", "ICAInstall.LODESTONEComponentComment"}},
	
	// ports
	{"SOAPport", "8884"}, //$NON-NLS-1$ //$NON-NLS-2$
	{"RMIport", "2809"}, //$NON-NLS-1$ //$NON-NLS-2$
	{"HTTPport", "9080"}, //$NON-NLS-1$ //$NON-NLS-2$
	{"HTTPSport", "9443"}, //$NON-NLS-1$ //$NON-NLS-2$
	{"minPortVal", "1024"}, //$NON-NLS-1$ //$NON-NLS-2$
	{"maxPortVal", "65535"}, //$NON-NLS-1$ //$NON-NLS-2$
	{"soapRmiPath", "console/embeddedWAS/config/cells/DefaultNode/nodes/DefaultNode/serverindex.xml"},
	{"transportsPath", "console/embeddedWAS/config/cells/DefaultNode/nodes/DefaultNode/servers/server1/server.xml"},
	
	{"Files.PPK", "icat.ppk"}, //$NON-NLS-1$ //$NON-NLS-2$
	{"cimomFilesToBackup", new String[] {
			"cimom/cimom.properties",
			"cimom/logger.properties",
			"cimom/provider-cfg.xml",
			"cimom/truststore",
			"cimom/icat.ppk",
	}}, //$NON-NLS-1$ //$NON-NLS-2$
	
	{"ICAInstall.SSHClientName", "PuTTY"}, //$NON-NLS-1$ //$NON-NLS-2$
	{"ICAInstall.SLPDisplayName", "Service Location Protocol"}, //$NON-NLS-1$ //$NON-NLS-2$
	{"ICAInstall.CimomDisplayName", "IBM CIM Object Manager"}, //$NON-NLS-1$ //$NON-NLS-2$
	{"Product_DisplayName", "IBM TotalStorage SAN Volume Controller Console"}, //$NON-NLS-1$ //$NON-NLS-2$
	{"CimomInternalName", "SVC"}, //$NON-NLS-1$ //$NON-NLS-2$
	
	{"slpdInstallersVpdKeys", new String[] { "ibmcimagent.slp", "ibmcimagentsvc.slp", "ibmcimagentsvcb.slp"}},
	{"preserveConfPropertiesFileName", "propfile.properties"}, //$NON-NLS-1$ //$NON-NLS-2$
	{"startServicesAutoRex", "^startServicesAutomatically*"}, // '^' is the beginning of phrase //$NON-NLS-1$ //$NON-NLS-2$
	{"filesToRestoreRex","^filesToRestore*"},  //$NON-NLS-1$
	{"filesToSaveRex","^filesToSave*"},  //$NON-NLS-1$
	{"manualActionsMsgsRex","^manualActionMessage*"},   //$NON-NLS-1$
	{"autoActionsMsgsRex","^autoActionMessage*"},   //$NON-NLS-1$
	{"ExternalVersionsKeys", new String[] {"PRODUCT_VERSION", "SLP_VERSION", "CIMOM_VERSION", "CONSOLEMANAGER_VERSION"} },
	{"BackupVersionFile", "backupversions.prop"}, //$NON-NLS-1$ //$NON-NLS-2$
	{"accountMofFile", "cimom/mof/ibmaccount.mof"},
	{"cimomPortsKeys", new String[]{"Port", "IndicationPort"} },
	{"cimomHTTPDefaultPort", "5988"},
	{"cimomDefaultIndicationPort", "5990"},
        {"cimomHTTPSDefaultPort", "5989"},        
	{"cimomProtocolOptions", new String[]{"HTTPS", "HTTP"} },
	{"dirsToBeRemovedAfterUninst", new String[] {"temp", "logs", "console", "cimom", "slp", "support" } },
	{"docDirectory", "doc"},   //$NON-NLS-1$ //$NON-NLS-2$
	{"ibmicaJarFile", "ibmica.jar"},
	{"ismpESSCLIkey", new String[] { "DScli", "ESScli"} },
	{"configJVM.jacl", "configJVM.jacl"},
	{"SUPPORT", "support"},
	{"VPD", "vpd"},
        {"raspdPropertiesFileName", "raspd.properties"},
	{"cimomAdditionalProperties", new String[][] {new String[] { "NullTruststore", "true" }} },
    };
    
/**
 * Caches the Class object resolved by the static methods. It is package-private and separate from
 * RemoveAfterUninstall's field of the same name, so each class makes its own first lookup.
 */
static Class<? extends ConstResourceBundle> bundleClass;
}
