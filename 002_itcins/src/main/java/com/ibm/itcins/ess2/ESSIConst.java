/*
 * Supplies the ESS CIM agent installer's key/value settings as a resource bundle whose parent is
 * an ICAInstConst bundle, so keys missing from contentsESS can be resolved from that parent. The
 * constructor resolves and caches the parent class, then attaches an instance built by
 * BldUtil.instantiateWithoutReplace. instantiate() caches this class the same way and builds an
 * instance through BldUtil.instantiate.
 */
package com.ibm.itcins.ess2;

import com.ibm.itcins.ica1.utils.BldUtil;
import com.ibm.itcins.ica2.ICAInstConst;

import java.util.ResourceBundle;

public class ESSIConst extends ICAInstConst {
	/**
	 * Cached Class for ICAInstConst, shared by all instances and null until the first constructor
	 * call.
	 */
	static Class icaInstConstClass = null;
	/*
	 * Uses the ICAInstConst bundle as the parent of this one;
	 * the class is looked up once and then cached.
	 * */
	public ESSIConst() {
			if (icaInstConstClass == null) {
					try {
							icaInstConstClass = Class.forName("com.ibm.itcins.ica2.ICAInstConst");

						} catch (ClassNotFoundException e) {
								// Rethrown as an unchecked Error, so neither the constructor nor
								// instantiate() needs a throws clause.
								throw new java.lang.NoClassDefFoundError(e.getMessage());
							}
				}
			// The cast requires BldUtil to return a ResourceBundle; any other object fails here
			// with ClassCastException.
			this.setParent((ResourceBundle) BldUtil.instantiateWithoutReplace(icaInstConstClass.getName()));

		} 
	/**
	 * Cached Class for ESSIConst itself, filled on the first instantiate() call.
	 */
	static Class essiConstClass = null;
	public  static ICAInstConst instantiate(){
			if (essiConstClass == null) {
					try {
							essiConstClass = Class.forName("com.ibm.itcins.ess2.ESSIConst");

						} catch (ClassNotFoundException e) {
								throw new java.lang.NoClassDefFoundError(e.getMessage());
							}
				}
			// A BldUtil result that is not an ESSIConst ends in ClassCastException instead of
			// being returned.
			return (ESSIConst) BldUtil.instantiate(essiConstClass.getName());

		} 
	
	public Object[][] getContents ()
	{
		return contentsESS;
	}
	/**
	 * Each row pairs a key with a String or String[] value. The externalFilesBeanIDs,
	 * externalDirecotries and targetDirVar arrays hold seven entries each, and the three patch
	 * arrays hold three each. Entries at the same position name matching items, so a change to one
	 * list needs the matching change in the others to keep the positions aligned.
	 */
	static final Object[][] contentsESS = 
	{		
			{"Product_DisplayName","CIM agent for the IBM TotalStorage DS Open API"},
		
			{"oldRegistryKeysToDeleteIfFound",new String[] {"IBM TotalStorage CIM Agent for ESS V1R2", "IBM TotalStorage CIM Agent for ESS"}},
		
			{"ICAInstall.CimomDisplayName",		"CIM Object Manager for DS Open API"},
			{"currentVersionToBeSet",new String[]{"1","2","0","1"}},
			{"productKey","ibmcimagent"},
			{"cimomKey","ibmcimagent.cimom"},
			{"slpKey","ibmcimagent.slp"},
			{"cimomFeatureKey","ibmcimagent.cimomfeature"},
			{"slpFeatureKey","ibmcimagent.slpfeature"},
			{"lapComponentKey","ibmcimagent.lap"},
			{"supportComponentKey","ibmcimagent.support"},
			{"productKeyList",new String[] {"ibmcimagent"}},

			{"Packages.ESSCliVers",new String[] {"2.4.0.236"}},

			{"cimomFilesToBackup",new String[]{"provider-cfg.xml"}},
			{"patchCimomFilesToBackup",new String[]{"cimom.properties","logger.properties","provider-cfg.xml","truststore"}},
			{"reqUpgradeFile","cimom.properties"},
			{"cimomLocation",""},
			{"cimomPortsKeys",new String[]{"Port"}},
			{"cimomPasswdFileName","cimom.passwd"},
			{"accountMofFile","mof/ibmaccount.mof"},
			{"targetDirectories",new String[] {"slp","java",""}},
			{"applicationTmpLogDirName","cimagent"},
			{"dirsToBeRemovedAfterUninst",new String[]{"temp","cimom","slp","ibmjava131","ibmjava141","java","lib","mof"}},
			
			{"productFeaturesComponents",new String[]{"product","slpFeature","slpComponent","cimomFeature","cimomComponent"}},
			{"commentsForFeaturesComponents",new String[]{"ICAInstall.ProductComment",
															"ICAInstall.SLPFeatureComment",
															"ICAInstall.SLPComponentComment",
															"ICAInstall.CIMOMFeatureComment",
															"ICAInstall.CIMOMComponentComment"}},
			{"externalFilesBeanIDs",new String[]{"SLPFiles","IBMJAVA141Files", "CIMOMFiles","BobcatFiles","EclipseFiles","LodestoneEarFiles","LodestoneHelpFiles"}},
			{"externalDirecotries",new String[]{"slp","java","cimom","console/embeddedWAS","console/eclipse",
												"console/applications/installableApps","console/applications/help"}},
			{"targetDirVar",new String[]{"SLPDIR","JAVA_HOME","CIMOM","WASROOT","ECLIPSEROOT","LodestoneInstallableApps","LodestoneHelp"}},
			{"patchExternalFilesBeanIDs",new String[]{"patchSLPFiles","patchIBMJAVA141Files","patchCIMOMFiles"}},
			{"patchExternalDirecotries",new String[]{"slp","java","cimom"}},
			{"patchTargetDirVar",new String[]{"SLPDIR","JAVA_HOME","CIMOM"}},
			{"cimomDefaultPort","5999"},
	};
}
