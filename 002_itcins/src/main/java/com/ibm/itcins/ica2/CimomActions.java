package com.ibm.itcins.ica2;

import com.ibm.itcins.ica1.W32ICATNativeLib;
import com.ibm.itcins.ica1.utils.BldUtil;
import com.ibm.itcins.ica1.utils.CmdException;
import com.ibm.itcins.ica1.utils.ICAInstGlobals;
import com.ibm.itcins.ica1.utils.ICAResume;
import com.ibm.itcins.ica1.utils.ICASoftwareObjectUtils;
import com.ibm.itcins.ica1.utils.ICAStringUtils;
import com.ibm.itcins.ica1.utils.ProcUtl;
import com.ibm.itcins.ica1.utils.ShowMessage;
import com.ibm.itcins.ica1.utils.SoftwareVersionUtils;
import com.ibm.itcins.ica1.utils.Utilities;
import com.ibm.itcins.ica1.utils.Utl;
import com.ibm.itcins.ica1.utils.VersionConvertor;
import com.installshield.product.ProductException;
import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.actions.SourceFile;
import com.installshield.product.service.product.ProductService;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.util.FileAttributes;
import com.installshield.util.FileUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.OperationRejectedException;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.file.FileService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * Contains all specific actions for CIMOM
 */
public class CimomActions {

    protected ICAInstConst bundle = null;

    /**
     * Empty constructor.
     */
    public CimomActions() {
        bundle = (ICAInstConst)Utilities.instantiate(ICAInstConst.class.getName());
    } // CimomActions


    /**
     * Get names of involved classes.
     * @return Names of involved classes.
     */
    public static String[] involvedClasses() {
        return (new String[] {
                    BldUtil.class.getName()
                });
    } // involvedClasses

    /**
     * Set the action this instance is used for.
     * <p>
     * This implementation does not do any work.
     */
    public void setAction( char invokedMethodLetter ) {
    }
    
    /**
     * Instantiate requested non-GUI action-class, with no wizardServices.
     *
     * @return New {@link CimomActions} instance.
     */
    public static CimomActions instantiate() {
        return (CimomActions)BldUtil.instantiate(CimomActions.class.getName());
    } // instantiate


    /**
     * Instantiate requested non-GUI action-class, with no wizardServices.
     *
     * @param aKind letter indicating the action this instance is used for.
     * @return New {@link CimomActions} instance.
     */
    public static CimomActions instantiate(char aKind) {
        CimomActions that = (CimomActions)BldUtil.instantiate(CimomActions.class.getName());
        that.setAction( aKind );
        return that;
    }


    /**
     * Wizard services.
     */
    protected WizardServices wizardServices = null;
    


    /**
     * Instantiate requested non-GUI action-class.<br> <b>instantiate</b>(Object obj, char aKind) with wizardServices<br>
     * @param obj Source Object with wizardServices, such as a bean or GUI-class.
     * @param aKind letter indicating the action this instance is used for.
     * @return New CimomActions instance.
     */
    public static CimomActions instantiate(Object obj, char aKind) {
        CimomActions that = (CimomActions)BldUtil.instantiate(CimomActions.class.getName());
        that.wizardServices = BldUtil.getServices(obj);
        that.setAction( aKind );
        return that;
    }


    /**
     * Instantiate requested non-GUI action-class.<br> <b>instantiate</b>(Object obj) with wizardServices<br>
     * @param obj Source Object with wizardServices, such as a bean or GUI-class.
     * @return New CimomActions instance.
     */
    public static CimomActions instantiate(Object obj) {
        CimomActions that = (CimomActions)BldUtil.instantiate(CimomActions.class.getName());
        that.wizardServices = BldUtil.getServices(obj);
        return that;
    }


    /**
     * Is service installed or not.
     *
     * @param serviceDisplayName The service display name.
     * @return If the service is installed or not; always false here.
     */
    public boolean isServiceInstalled(String serviceDisplayName)
            throws ProductException {
        return false;
    } // isServiceInstalled (String)


    public boolean isServiceRunning(String serviceInternalName) {
        return false;
    }

    /**
     * Stop service with given internal name.
     *
     * @param serviceName internal service name ex. WASBobcat, SLP
     * @return true if service has been stopped.
     */
    public boolean stopService(String serviceName) {
        return false;
    }

    /**
     * Install service for given service internal name.
     *
     * @param serviceName name of the service to be installed.
     * @return True if the service is installed, false otherwise
     */
    public boolean installService(String serviceName) throws ProductException {
        return false;
    } // installService (String)


    /**
     * Install SLP service only if it not already installed.
     *
     * @return True if the service is installed, otherwise - false
     */
    public boolean installSlpService() throws ProductException {
        return false;
    }


    /**
     * Install CIM service.
     *
     * @return Exit status.
     */
    public boolean installCimService() throws ProductException {
        return false;
    }

    /**
     * Uninstall given service.
     *
     * @param serviceName String -&gt; service name
     */
    public void uninstallService(String serviceName) throws ProductException {
    }


    /**
     * Uninstall SLP service.
     */
    public void uninstallSlpService() throws ProductException {
    }


    /**
     * SLP conflicts (a different SLP version is installed).
     *
     * @return  True if different SLP is installed, false otherwise
     */
    public boolean isDiffSlpInstalled() {
        return false;
    } // isDiffSlpInstalled


    /**
     * Uninstall CIM service.
     */
    public void uninstallCimService() throws ProductException {
    }


    /**
     * Search for running processes.
     *
     * @param installLocation Installation location.
     * @return Matched processes in String[][] array. Each line from first
     * dimension represents a process; none in this implementation.
     */
    public String[][] areProcessRunning(String installLocation) {
        String[][] prcrun = {};
        return (prcrun);
    } // areProcessRunning


    /**
     * Get service description by service internal name.
     *
     * @param serviceName internal service name ex. WASBobcat, SLP
     * @return service description
     */
    public String getServiceDescription(String serviceName) {
        return "";
    }


    /**
     * Stop the given services.
     *
     * @param serviceNames names of the services to be stopped.
     */
    public void stopServices(String[] serviceNames) {
    }


    /**
     * Start services.
     *
     * @return list of started services; empty here.
     */
    public ArrayList startServices() {
        return (new ArrayList());
    }


    /**
     * Start slp service.
     *
     * @return Error code. 0 for success, 1 for error.
     */
    public int startSlp() {
        return 0;
    }


    /**
     * Start cim service.
     *
     * @return Error code. 0 for success, 1 for error.
     */
    public int startCimom() {
        return 0;
    }


    /**
     * Get PIDs for running java[w].exe processes.
     *
     * @return Process identifiers of running java[w].exe processes.
     */
    public int[] javaProcessesRunning() {
        return new int[0];
    }


    /**
     * Check if a given ICA version is installed or not.
     *
     * @return VRMF comparison between the installed product and the product
     *      version to be installed: <li>0 - same version installed. <li>-1 -
     *      lower version installed. <li>1 - higher version installed. <li>2 -
     *      product is not installed. <li>3 - Installation was resumed. Product
     *      is not checked to avoid error messages
     */
    public int icaVersionInstalled() {
        RegistryService regService = null;
        String productName = bundle.getString("productKey");
        SoftwareObject so = null;
        SoftwareObjectKey instSok = null;
        SoftwareObjectKey reqSok = null;
        // productVRMF must hold the "V.R", "M" and "F" parts in that order for the formatter
        // below.
        String[] vers = (String[])wizardServices.getValue("productVRMF");
        int retValue = 1;
        boolean patch = ICAInstGlobals.getBoolean("isPatch");

        // On resume outside a patch the registry is not read at all, so no version messages are
        // logged.
        if (ICAResume.exists() == true && !patch) {
            return 3;
        }

        try {
            regService = (RegistryService)wizardServices.getService( "registryService" );
            regService.initializeRegistry();
            so = regService.getNewestSoftwareObject(productName);
        } catch (ServiceException serviceException) {
            ShowMessage.writeLogOutput( ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.ServiceExceptionOccured", new String[] {serviceException.toString()}, null) );
            retValue = 2;
        }
        if (so == null) {
            retValue = 2;
        } else {
            VersionConvertor formater = new VersionConvertor( new String[] {"V.R", "M", "F"} );
            instSok = so.getKey();
            // The requested key reuses the installed instance number, so only the version decides
            // the comparison.
            reqSok = Utilities.createSoftwareObjectKey(productName, formater.formatVRMF(vers), null,
                                            instSok.getInstance());
            int cmpVers;
            try{
                cmpVers = instSok.compareTo(reqSok);
            } catch ( OperationRejectedException opRejEx ) {
                // A key that cannot be compared is treated as a higher installed version, which
                // blocks the install.
                cmpVers = 1;
                ShowMessage.writeLogOutput( opRejEx.toString() );
            }
            String prodDisplayName = ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.folder", null, null);
            String text = ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.ProductInstalledAtLevel", new String[] {prodDisplayName, instSok.getVersion().getMajor()+"."+instSok.getVersion().getMinor()+"."+instSok.getVersion().getMaintenance()}, null);
            ICAInstGlobals.setString("InstalledProductVRMF", instSok.getVersion().getMajor()+"."+instSok.getVersion().getMinor()+"."+instSok.getVersion().getMaintenance());
            ShowMessage.writeLogOutputOnce("ProductInstalledAtLevel", text);

            if (cmpVers > 0) {
                retValue = 1;
                text = ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.ProductInstalledAtHigherLevel", new String[] {prodDisplayName, reqSok.getVersion().getMajor()+"."+reqSok.getVersion().getMinor()+"."+reqSok.getVersion().getMaintenance()}, null);
                ShowMessage.writeLogOutputOnce("ProductInstalledAtHigherLevel", text);
            } else if (cmpVers < 0) {
                retValue = -1;
                text = ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.ProductInstalledAtLowerOrSameLevel", new String[] {prodDisplayName, reqSok.getVersion().getMajor()+"."+reqSok.getVersion().getMinor()+"."+reqSok.getVersion().getMaintenance()}, null);
                ShowMessage.writeLogOutputOnce("ProductInstalledAtLowerOrSameLevel", text);
            } else {
                retValue = 0;
                text = ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.ProductInstalledAtLowerOrSameLevel", new String[] {prodDisplayName, reqSok.getVersion().getMajor()+"."+reqSok.getVersion().getMinor()+"."+reqSok.getVersion().getMaintenance()}, null);
                ShowMessage.writeLogOutputOnce("ProductInstalledAtLowerOrSameLevel", text);
            }
        }

        // regService is still null if getService threw, so finalizeRegistry throws
        // NullPointerException and that is not caught.
        try {
            regService.finalizeRegistry();
        } catch (ServiceException e) {}
        return retValue;
    }


    /**
     * Retrieve last install path from specified product key.
     *
     * @param product Product key to be searched
     * @return The InstallLocation of the highest instance from all product references.<br>
     *         Empty string otherwise.
     */
    public String getLastInstallPath(String product) {
        SoftwareObject[] arraySfObj = (SoftwareObject[])null;
        SoftwareObject sfObj = null;
        int latestInst = 0;
        String installLocation = "";

        try {
            RegistryService regServ = (RegistryService)wizardServices.getService("registryService");
            arraySfObj = regServ.getSoftwareObjects(product);
            if( arraySfObj != null && arraySfObj.length > 0 ) {
                for(int i = 0; i < arraySfObj.length; i++) {
                    if( arraySfObj[i] != null ) {
                        int crtInst = arraySfObj[i].getKey().getInstance();
                        if( crtInst > latestInst ) {
                            latestInst = crtInst;
                            sfObj = arraySfObj[i];
                        }
                    }
                }
            }
        }
        catch( ServiceException srvEx ) {
            String text = ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.ServiceExceptionOccurred", new String[] { srvEx.toString() }, null);
            ShowMessage.writeLogOutput(text);
        }

        // Instance numbers must be positive to be picked; objects with instance 0 or less are
        // ignored and "" is returned, as it is when the picked object has no location.
        if( latestInst > 0 && sfObj.getInstallLocation() != null ) {
            installLocation = sfObj.getInstallLocation();
        }

        return installLocation.trim();
    }

    /**
     * Get string for unsupported OS.
     *
     * @return String for message.
     */
    public String checkSystem() {
        return ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.UnsupportedOS", null, null);
    }

	/**
	 * Save configuration files in a specified directory. This method is empty
	 * here.
	 * 
	 * @param confFilesPath defines the path to configuration files
	 * @param destinationDir destination directory for saving configuration files
	 */
	public void saveConfigurationFiles(String confFilesPath, String destinationDir) {
	}

    /**
     * Return true if ESSCLI is installed.
     *
     * @return true if ESSCLI is installed.
     */
    public boolean isEssCliInstalled() {
        return false;
    }

    /**
     * Return true if esscli version is correct.
     *
     * @return true if esscli version is correct.
     */
    public boolean essGoodVersion() {
        return false;
    }

    /**
     * Return true if openssh is installed.
     *
     * @return true if openssh is installed.
     */
    public boolean isOpenSSHInstalled() {
        return true;
    }

    /**
     * Return true if openssh version is correct.
     *
     * @return true if openssh version is correct.
     */
    public boolean openSSHGoodVersion() {
        return true;
    }

    /**
     * Update the software environment.
     *
     * @param javaPath the path to be set
     */
    public void updateEnv(String javaPath) {
    }


    /**
     * Is SLP in VPD ?
     *
     * @return boolean True if SLP is in VPD otherwise false.
     */
    public boolean isSLPInVPD() {
        String slpComponent = bundle.getString("slpKey");
        String slpFeature = bundle.getString("slpFeatureKey");

        try {
            RegistryService registryService = (RegistryService) wizardServices.getService( "registryService" );
			SoftwareObject so = registryService.getNewestSoftwareObject(slpComponent);
			if(so == null) {
				so = registryService.getNewestSoftwareObject(slpFeature);
			}
			if (so != null) {
				return true;
			}
		} catch (ServiceException serviceException) {
			ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns")
					.resolve(
							"ICAInstall.ServiceExceptionOccured",
							new String[] { serviceException.toString() }, null));
		}

        return false;
    }


    /**
     * Removes SLP from VPD
     *
     * @exception ProductException
     */
    public void removeSLPFromVPD() throws ProductException {
        String slpComponent = bundle.getString("slpKey");

        try {
            RegistryService registryService = (RegistryService) wizardServices.getService( "registryService" );
            SoftwareObject so = registryService.getNewestSoftwareObject(slpComponent);
            // Throws NullPointerException if no SLP object is registered; only ServiceException is
            // turned into ProductException 601.
            registryService.removeSoftwareObject(so.getKey());
        } catch (ServiceException serviceException) {
            throw( new ProductException( 601, serviceException.toString() ) );
        }
    }

    /**
     * Delete old ibmcimom package from system.
     *
     * @return value representing success or fail.
     */
    public int cleanCimomPreviousInstallation() {
        return 0;
    }


    /**
     * Install openssh package.
     *
     * @return 0 if succesfull
     */
    public int installOpenSSH() throws ProductException {
        return 0;
    }

    /**
     * Uninstall OpenSSH package.
     *
     * @return 0 if succesfull
     */
    public int uninstallOpenSSH() throws ProductException {
        return 0;
    }

    /**
     * Compute value for stopProcessesResponse silent variable.
     *
     * @return 0 for success, 1 for error, 2 for null.
     */
    public int getStopProcessesResponseVar() {
        return getSilentVariable( bundle.getString("stopProcessesResponse") );
    }


    /**
     * Compute value for checkPrerequisite silent variable.
     *
     * @return 0 for success, 1 for error, 2 for null.
     */
    public int getCheckPrerequisiteVar() {
        return getSilentVariable( bundle.getString("checkPrerequisite") );
    }


    /**
     * Compute value for saveConfiguration silent variable.
     *
     * @return 0 for success, 1 for error, 2 for null.
     */
    public int getSaveConfigurationVar() {
        return getSilentVariable( bundle.getString("saveConfiguration") );
    }


    /**
     * Compute value for startUpgrade silent variable.
     *
     * @return 0 for success, 1 for error, 2 for null.
     */
    public int getStartUpgradeVar() {
        return getSilentVariable( bundle.getString("startUpgrade") );
    }


    /**
     * Compute value for a silent variable.
     *
     * @param wizardVariable Name of wizard variable.
     * @return 0 for success, 1 for error, 2 for null.
     */
    private int getSilentVariable( String wizardVariable ) {
        String response = null;
        try {
            response = (String)wizardServices.getValue( wizardVariable );
        } catch ( NullPointerException npe ) {  // if a string has not been initialized
            return 2;
        }        
        if ( response == null )
            return 2;
        // Any value starting with Y or y counts as yes (0); any other non-null value is 1.
        if ( response.toUpperCase().startsWith("Y") )
            return 0;
        return 1;
    }


    /**
     * Copy configuration files.
     *
     * @param sourceFolder String, from where copy the file.
     * @param targetFolder String, to where copy the file.
     * @return String[], each element to determine if the files were copied,
     *      failed to be copied, not existing, or why failed to copy.
     */
    public String[] saveConfFiles(String sourceFolder, String targetFolder) {
        String[] confFiles = (String[])bundle.getStringArray("confFiles", new String[0]);
        String[] ret = new String[4];
        Vector copiedFiles = new Vector();
        Vector failedFiles = new Vector();
        Vector noExFiles = new Vector();
        Vector failedBecauseSrvEx = new Vector();

        for ( int i = 0; i < confFiles.length; i++ ) {
            // Copy codes map to slots: 0 copied, 1 failed, 2 missing, any other value to the
            // service-error slot. Each non-empty slot is Vector.toString(), e.g. "[a.conf,
            // b.conf]".
            switch ( copyFile( sourceFolder+File.separator+confFiles[i],
                                targetFolder+File.separator+confFiles[i] ) ) {
                case 0:
                    copiedFiles.add(confFiles[i]);
                    break;
                case 1:
                    failedFiles.add(confFiles[i]);
                    break;
                case 2:
                    noExFiles.add(confFiles[i]);
                    break;
                default:
                    failedBecauseSrvEx.add(confFiles[i]);
                    break;
            }
        }
        if ( !copiedFiles.isEmpty() ) {
            ret[0] = copiedFiles.toString();
        } else {
            ret[0] = "";
        }
        if ( !failedFiles.isEmpty() ) {
            ret[1] = failedFiles.toString();
        } else {
            ret[1] = "";
        }
        if ( !noExFiles.isEmpty() ) {
            ret[2] = noExFiles.toString();
        } else {
            ret[2] = "";
        }
        if ( !failedBecauseSrvEx.isEmpty() ) {
            ret[3] = failedBecauseSrvEx.toString();
        } else {
            ret[3] = "";
        }
        return ret;
    }


    /**
     * Restore configuration files to target folder.
     *
     * @param sourceFolder String
     * @param targetFolder String
     * @return String
     */
    public String restoreConfFiles(String sourceFolder, String targetFolder ) {
        String[] files = saveConfFiles(sourceFolder, targetFolder );
        String copiedFiles = files[0];
        String failedFiles = files[1];
        String noExFiles = files[2];
        String failedBecauseSrvEx = files[3];

        StringBuffer message = new StringBuffer();

        // A service error stops further reporting and the message is not logged. The message that
        // is returned names the copied files, not the failed ones.
        if(!failedBecauseSrvEx.equals("")) {
            message.append(ShowMessage.gi("ICAIns").resolve("ICAInstall.copyFileFailed"
            ,new String[]{copiedFiles}, null));
            return message.toString();
        }

        if( !copiedFiles.equals("") ) {
            message.append(ShowMessage.gi("ICAIns").resolve("ICAInstall.ConfFileRestored",
                new String[]{copiedFiles},null ));
        }        
        if( !failedFiles.equals("") ) {
            message.append(ShowMessage.gi("ICAIns").resolve("ICAInstall.ConfFileRestoredFailed",
                new String[]{failedFiles}, null ));
        }

        ShowMessage.writeLogOutput(message.toString());

        return message.toString();
    }


    /**
     * Copy a file to another location.
     *
     * @param sourceFile path of the file to be copied
     * @param targetFolder path of the destination file
     * @return 0 if copied, 1 if the destination is not writable, 2 if the
     *      source is missing or unreadable, 3 on service error
     */
    public int copyFile(String sourceFile, String targetFolder) {
        try {
	    FileService sfs = (FileService)wizardServices.getService("fileService");

	    // check source file existence and permissions
	    if(sourceFile == null || targetFolder == null) {
		return 2;
	    }
	    File source = new File(sourceFile);
	    if(!source.exists() || !source.isFile() || !source.canRead()) {
		return 2;
	    }
	    // check destination existence and permissions
	    File destination = new File(targetFolder);
	    if(destination.exists()) {
		if(!destination.canWrite()) {
		    return 1;
		}
	    } else {
		// A bare file name with no parent is resolved against the current directory. mkdirs
		// reports failure by returning false, not by throwing, so a folder it cannot create is not
		// caught here.
		File dstFolder = new File(destination.getParent() == null ? "." : destination.getParent());
		try {
		    dstFolder.mkdirs();	    
		} catch (Exception e) {
		    return 1;
		}
	    }	

	    sfs.copyFile(sourceFile, targetFolder, true);
	    return 0;
	} catch (ServiceException serviceException) {
	    ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns")
                .resolve("ICAInstall.copyFileFailed",null,null));
	    return 3;
	}
    }

    /**
     * Compare the version of the current product with the installed version
     * of the given product.
     *
     * @param productName product key to be compared
     * @return 1 if same version, 0 if installed version is lower, 2 if higher
     * @exception ProductException Any error
     */
    public int compareVersions(String productName) throws ProductException {
        
	RegistryService regService = null;        
	String[] newVersion = bundle.getStringArray("currentVersionToBeSet");
	// The current version is compared with instance 1. If the product is missing, so is null and
	// the NullPointerException becomes ProductException 601.
	SoftwareObjectKey newSok = Utilities.createSoftwareObjectKey(productName, newVersion, null, 1);


	try {
	    regService = (RegistryService)wizardServices.getService("registryService");
	    SoftwareObject so = regService.getNewestSoftwareObject(productName);
	    int rs = so.getKey().compareTo(newSok);

	    if(rs == 0) {
		return 1;
	    } else if(rs < 0) {
		return 0;
	    } else {
		return 2;
	    }
	} catch (Exception exception) {
	    throw(new ProductException(601, exception.toString()));
	}
    }


    /**
     *  Changes file content with the value of the installer variable.
     *
     * @param toUpdate  script file to be changed.
     * @exception ProductException  Any error
     */
    public void updateFile( String toUpdate ) throws ProductException {
        try {
            FileService sfs = (FileService)wizardServices.getService("fileService");
            boolean modified = false;
            String[] lines = (String[])null;
            String valString;
            
            if( sfs.fileExists( toUpdate ) == true ) {
                lines = sfs.readAsciiFile(toUpdate);
                for(int j = 0; j < lines.length; j++) {
                    if(lines[j] != null) {
                        int pos1 = lines[j].indexOf("%[");
                    
                        if(pos1 >= 0) {
                            String prefix = lines[j].substring(0, pos1);
                            // Only the first "%[...]%" on a line is replaced, and a "]%" that
                            // comes before "%[" makes substring throw. An unset variable is
                            // written as "null".
                            int pos2 = lines[j].indexOf("]%");
                        
                            if(pos2 >= 0) {
                                String varString = lines[j].substring(pos1+2, pos2);
                                String suffix = lines[j].substring(pos2+2);
                                valString = prefix + wizardServices.getValue(varString) + suffix;
                                lines[j] = valString;
                                modified = true;
                            }
                        }
                    }
                }
                // The file is rewritten only when something was substituted.
                if(modified) {
                    sfs.createAsciiFile(toUpdate, lines);
                }
            } else {
                // A missing file is raised as a ServiceException so that it turns into
                // ProductException 601 in the same way as other errors.
                throw( new ServiceException( 1, ShowMessage.gi( "ICAIns" ).resolve( "ICAInstall.UpdateRcScript", new String[] { toUpdate }, null ) ) );
            }
        } catch( ServiceException serviceException ) {
            throw( new ProductException( 601, serviceException.toString() ) );
        }
    }


    /**
     * Clean VPD from system. <br>Steps:
     * <li> delete product, cimom and slp keys from VPD </li>
     *
     * @return value representing success or fail.
     */
    public int cleanVPD() {
        String[] keys = { bundle.getString("productKey"),
                            bundle.getString("cimomKey"),
                            bundle.getString("slpKey"),
		                    bundle.getString("cimomFeatureKey"),
	                        bundle.getString("slpFeatureKey") };

        SoftwareObject[] so = (SoftwareObject[])null;
        int retValue = 0;

        try {
            RegistryService registryService = (RegistryService)wizardServices.getService("registryService");
            registryService.initializeRegistry();
            for ( int i = 0; i < keys.length; i++ ) {
                so = registryService.getSoftwareObjects( keys[i] );
                if ( so != null && so.length != 0 ) {
                    for ( int j = 0; j < so.length; j++ ) {
                        if ( so[j] != null ) {
                            // Every instance of every key is removed, not only the newest one.
                            registryService.removeSoftwareObject( so[j].getKey() );
                        }
                    }
                }
            }
            // finalizeRegistry is skipped when a removal throws.
            registryService.finalizeRegistry();
            return retValue;
        } catch( Exception serviceException ) {
            ShowMessage.writeLogOutput( 
                ShowMessage.gi( "ICAIns" ).resolve( "ICAInstall.CleanVPDFailed", 
                                              new String[] { serviceException.toString() }, null ) 
            );
            retValue = 1;
        }
        return retValue;
    }

    /**
     * try to get last install path from Resume properties if present, otherwise
     * get it from Vital Product Data
     *
     * @return String with product last installation path
     */
    public String getProductLastInstPath() {
        String retValue;

        if (ICAResume.exists()) {
            try {
                retValue = ICAResume.getCfg("LastInstallPath", null);
            } catch (IOException ioE) {
                retValue = "";
            }
        } else {
            retValue = getLastInstallPath(bundle.getString("productKey"));
        }
        if (retValue == null) {
            retValue = "";
        }
        return retValue;
    }

    /**
     * Unregister from system.
     *
     * @return value representing success or fail
     */
    public int unregister() {
        return 0;
    }

    /**
     * Unregister a component from system.
     *
     * @return value representing success or fail
     * @param compUID Component identifier
     */
    public int unregister(String compUID) {
        return 0;
    }

    /**
     * Clean all !
     *
     * @return 0 for success, 700 for failure.
     */
    public int clean() {
        String lastInstallPath = null;
        String cleaner = null;        
        int retValue = 0;
        // The result of this call is not used.
        ICAInstGlobals.getBoolean("isPatch");

	ShowMessage.writeLogOutput( ShowMessage.gi( "ICAIns" ).resolve( "ICAInstall.StartCleaning", null, null ) );
        try {
            lastInstallPath = getProductLastInstPath();
            // SLPDIR must be set before the uninstall calls run.
            ICAInstGlobals.setString("SLPDIR", Utilities.concatenateDirFile(lastInstallPath, bundle.getString("slpLocation")));
            uninstallCimService();
            uninstallSlpService();
            if (unregister() != 0) {
                retValue = 700;
            }
            
            cleaner = ICAStringUtils.getSearchedFilePath("cimom_clean.txt");
            // Files are removed only when a cleaner list was found; a missing list does not make
            // the clean fail.
            if (lastInstallPath != null && cleaner != null) {
                try {
                    Utilities.cleanFiles(lastInstallPath, cleaner);
                    ShowMessage.writeLogOutput(
                        ShowMessage.gi( "ICAIns" ).resolve( "ICAInstall.DeletedInstalledFiles", 
                                                       new String[]{lastInstallPath, cleaner}, null) );
                } 
                catch (IOException ioE) {
                    ShowMessage.writeLogOutput( 
                        ShowMessage.gi( "ICAIns" ).resolve( "ICAInstall.ErrorDeletingInstalledFiles", 
                                                       new String[]{lastInstallPath, ioE.toString()}, null) );
                    retValue = 700;
                }                
            }
	
            if(cleanVPD() != 0) {
                retValue = 700;
            }
            
        } catch (Exception e) {
            retValue = 700;
        }


        // print some message in log file
        if (retValue == 700) {
            ShowMessage.writeLogOutput( ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.CleanFailed", null, null ));
        } else if (retValue == 0) {
            ShowMessage.writeLogOutput( ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.CleanSucceded", null, null));            
            // The resume file is deleted only when everything succeeded, so a failed clean can be
            // resumed.
            try {
                ICAResume.deleteFile();
            } catch (IOException e) {}
        }
        return retValue;
    }

    /**
     * Get the uninstaller jar of the installed product.
     *
     * @return path of the uninstaller jar, or empty string
     */
    public String getUninstallJar() {        
        String retVal = "";
        try {
            RegistryService regServ = (RegistryService) wizardServices.getService("registryService");
            SoftwareObject soUninst = regServ.getNewestSoftwareObject(bundle.getString("productKey"));
            if (soUninst != null) {
                String uninstaller = soUninst.getUninstaller();
                if (uninstaller != null) {
                    // The uninstaller string is read as a directory and a jar name separated by a
                    // space. Fewer than two tokens throws NoSuchElementException, which is not
                    // caught here.
                    StringTokenizer token = new StringTokenizer(uninstaller, " ");
                    retVal = ICAStringUtils.unquote((String) token.nextElement()) + File.separator +
                             ICAStringUtils.unquote((String) token.nextElement());
                    if (!retVal.endsWith(".jar")) {
                        retVal = "";
                    }
                }
            }
        } catch (ServiceException e) {}
        return (retVal.trim());
    }

    /**
     * Retrieves the result of the Install project.
     * <p>
     * The error count from the product summary is used; if it is not
     * available, the summary message is compared with the localized
     * installation error message.
     * <p>
     * @return true if the installation has been done successfully (best
     * guess)
     */
    public boolean successInstall() {
        final String PRODUCT_URL = "/product.xml";
        boolean success = false;
        try {
            int nrerrs = -1;
            ProductService prodService = (ProductService) wizardServices
                    .getService("productService");
            Properties props = prodService.getProductSummary(PRODUCT_URL,
                    2, "text");
            String nrerrsString = props.getProperty("summary.error.count");
            if (nrerrsString != null) {
                try {
                    nrerrs = Integer.parseInt(nrerrsString.trim());
                } catch (NumberFormatException e) {
                }
            }
            // The error count takes priority. Only when it is missing or not a number is the
            // message compared with the localized error text; with neither available the result is
            // false.
            if (nrerrs >= 0) {
                success = (nrerrs == 0);
            } else {
                String message = props.getProperty("summary.msg");
                if (message != null) {
                    String translatedMsg = LocalizedStringResolver.resolve(
                            "com.installshield.product.i18n.ProductResources",
                            "installationError");
                    if (translatedMsg != null && translatedMsg.trim().length() > 0) {
                        message = message.trim();
                        translatedMsg = translatedMsg.trim();
                        success = !message.startsWith(translatedMsg);
                    }
                }
            }
        } catch (ServiceException serviceException) {
            String text = ShowMessage.gi("ICAIns").resolve(
                    "ICAInstall.ServiceExceptionOccured",
                    new String[] { serviceException.toString() }, null);
            ShowMessage.writeLogOutput(text);
        }
        return success;
    }


    /**
     * Set extern files paths.
     */
    public void setExternalFiles() {
        boolean isPatch = new Boolean(wizardServices.resolveString( "$P(patch)" )).booleanValue();
        String instAltDir = (String)wizardServices.getValue( "InstallerAltDirectory" );
        String instDir = (String)wizardServices.getValue("InstallerDirectory");
        String beanIds[];
        String directories[];
        String targetDirVar[];

        if ( isPatch ) {
            beanIds = bundle.getStringArray("patchExternalFilesBeanIDs");
            directories = bundle.getStringArray("patchExternalDirecotries");
            targetDirVar = bundle.getStringArray("patchTargetDirVar");
        } else {
            beanIds = bundle.getStringArray("externalFilesBeanIDs");
            directories = bundle.getStringArray("externalDirecotries");
            targetDirVar = bundle.getStringArray("targetDirVar");
        }
        try {
            FileService sfs = (FileService)wizardServices.getService("fileService");
            ProductService service = (ProductService)wizardServices.getService("productService");
            for (int j = 0; j < beanIds.length; j++) {
                SourceFile[] sf = (SourceFile[])null;
                // When the alternate installer directory holds the same subdirectory, both trees
                // are sources; instDir is listed first and instAltDir second.
                if ( instAltDir !=null && sfs.fileExists( instAltDir + directories[j] ) ) {
                    sf = new SourceFile[] { new SourceFile( instDir + directories[j] ), 
                                            new SourceFile( instAltDir + directories[j] ) };
                } else if ( sfs.fileExists( instDir + directories[j] ) ) {
                    sf = new SourceFile[] { new SourceFile( instDir + directories[j] ) };
                } else {
                    // With neither directory present the bean still gets an empty file list, so
                    // files from an earlier setting are not kept.
                    sf = new SourceFile[0];
                }
                for (int i = 0; i < sf.length; i++) {
                    sf[i].setEntryType(2);
                    sf[i].setIncludeSubdirs(true);
                    // extra permission bits added to the existing file attributes
                    int msk1 = 75;
                    int msk2 = 292;
                    FileAttributes fileAttributes = sf[i].getAttributes();
                    if (fileAttributes == null) {
                        fileAttributes = new FileAttributes();
                    }
                    int fileMsk = fileAttributes.getAttributes();
                    // Permission bits are only ever added with OR, never cleared, so existing
                    // attributes stay in place.
                    fileAttributes.setAttributes( fileMsk | msk1 | msk2 );
                    sf[i].setAttributes( fileAttributes );
                }
                // Retained properties are used, so both the file list and the install location are
                // kept for the bean; the location comes from the global named by targetDirVar[j],
                // or empty if unset.
                service.setRetainedProductBeanProperty("/product.xml", beanIds[j], "files", sf );
                service.setRetainedProductBeanProperty("/product.xml", beanIds[j], "installLocation", 
                                                      (String)ICAInstGlobals.getValue(targetDirVar[j], "") );
            }
            
        } catch (ServiceException se) {
            ShowMessage.gi( "ICAIns" ).fatalError0( this, null, se.toString() );
        }
    }

    /**
     * Checks if any files are locked.
     * @return string with error or empty
     */
    public String checkLockedFiles() {return "";}
    /**
     * Prepare HTML page for displaying running processes or services.
     *
     * @param runProcs String array with running processes (name, arguments, pid, service name, service display name)
     * @param installationType layout of the output (0, 1 or 2)
     * @return HTML structure
     */
    public String displayRunningProcesses( String[][] runProcs, int installationType ) { 
        StringBuffer servers = new StringBuffer( "" );
        StringBuffer table = new StringBuffer( "" );
        StringBuffer response = new StringBuffer( "" );
       
        switch ( installationType ) {
            
        // HTML table
        case 0:
            if ( runProcs != null && runProcs.length > 0 ) {
                for( int i = 0; i < runProcs.length; i++ ) {
                    // Column 4 (display name) decides the kind: null means a plain process row,
                    // otherwise an OS service.
                    if( runProcs[i][4] == null ) {
                        table.append("<TR>" );
                        table.append("<TD ALIGN=\"left\" VALIGN=\"top\" >" );
                        table.append( runProcs[i][2] );
                        table.append("</TD>" );
                        table.append("<TD ALIGN=\"left\" VALIGN=\"top\" >" );
                        table.append( runProcs[i][0]+" "+runProcs[i][1] );
                        table.append("</TD>" );
                        table.append("</TR>" );
                    } else {
                        servers.append( "&nbsp &nbsp &nbsp &nbsp &nbsp " + runProcs[i][4] );
                        if ( i != runProcs.length-1)
                            servers.append( "<br>" );
                        else
                            servers.append( "<br><br><br>" );
                    }
                }
            }
            if ( !servers.toString().trim().equals("") ) {
                String msg = ICAStringUtils.isUnix() ? ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.UNIX.ServicesRunningMessage", null, null) :
                                                 ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.ServicesRunningMessage", null, null);
                response.append(msg+"<br><br>");
                response.append( servers.toString().trim() );
            }
            if ( !table.toString().trim().equals("") ) {
                response.append(ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.ProcessesRunningMessage", null, null)+"<br>" );
                response.append( "<TABLE border=1 >" );
                response.append( Utilities.tableHeadHTML() );
                response.append( table.toString().trim() );
                response.append( "</TABLE>" );
            }
            break;

        // HTML list
        case 1:
            // Unlike layouts 0 and 2, this layout does not check for null, so a null runProcs
            // throws here.
            for( int i = 0; i < runProcs.length; i++ ) {
                if( runProcs[i][4] != null ) {
                    servers.append( runProcs[i][4] );
                    if ( i != runProcs.length-1)
                        servers.append( ", <br>" );
                    else
                        servers.append( ".<br>" );
                } else {
                    table.append( "<br>" + ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.htmlHeadPid", null, null)+": " );
                    table.append( runProcs[i][2]+"<br>" );
                    table.append( ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.htmlHeadCommand", null, null)+": " );
                    table.append( runProcs[i][0]+"<br>" );
                    table.append( ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.htmlHeadArgs", null, null)+": " );
                    table.append( runProcs[i][1]+"<br> ------------------------------------------------------- <br> " );
                }
            }
            if ( !servers.toString().trim().equals("") ) {
                String msg = ICAStringUtils.isUnix() ? ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.UNIX.ServicesRunningMessage", null, null) :
                                                 ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.ServicesRunningMessage", null, null);
                response.append(msg+"<br>" );
                response.append( servers.toString().trim() );
            }
            if ( !table.toString().trim().equals("") ) {
                response.append(ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.ProcessesRunningMessage", null, null)+"<br>" );
                response.append( table.toString().trim() );
            }
            break;

            // plain text
            case 2:
                if ( runProcs != null && runProcs.length > 0 ) {
                    Vector srv = new Vector();
                    for( int i = 0; i < runProcs.length; i++ )
                        if( runProcs[i][4] != null )
                            srv.add(runProcs[i][4]);
                    Enumeration en = srv.elements();
                    while(en.hasMoreElements()) {
                        String element = (String) en.nextElement();
                        if(element != null) {
                            servers.append(element);
                            // Matching on equals, a service name equal to the last one but earlier
                            // in the list also gets the closing ". ".
                            if(element.equals(srv.lastElement()))
                                servers.append(". \n");
                            else
                                servers.append(", \n");
                        }
                    }
                    for( int i = 0; i < runProcs.length; i++ ) {
                        if( runProcs[i][4] == null ) {
                            table.append( "\n" + ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.htmlHeadPid", null, null)+": " );
                            table.append( runProcs[i][2]+"\n" );
                            table.append( ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.htmlHeadCommand", null, null)+": " );
                            table.append( runProcs[i][0]+"\n" );
                            table.append( ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.htmlHeadArgs", null, null)+": " );
                            table.append( runProcs[i][1]+"\n" );
                        }
                    }
                }
                if ( !servers.toString().trim().equals("") ) {
                    String msg = ICAStringUtils.isUnix() ? ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.UNIX.ServicesRunningMessage", null, null) :
                                                 ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.ServicesRunningMessage", null, null);
                    response.append(msg+"\n" );
                    response.append( servers.toString().trim() );
                }
                if ( !table.toString().trim().equals("") ) {
                    response.append(ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.ProcessesRunningMessage", null, null)+"\n" );
                    response.append( table.toString().trim() );
                }
                break;

            default: 
        }

        // set type of running processes
        boolean srvs;
        boolean procc;
        int typeOfProcesses = 0;

        if ( !servers.toString().trim().equals("") )
            srvs = true;
        else
            srvs = false;

        if ( !table.toString().trim().equals("") )
            procc = true;
        else
            procc = false;

        // typeOfProcesses: 0 both or neither, 1 services only, 2 processes only. The "neither"
        // case also gives 0.
        if ( srvs && procc )
            typeOfProcesses = 0;
        else if ( srvs )
            typeOfProcesses = 1;
        else if ( procc )
            typeOfProcesses = 2;

        ICAInstGlobals.setInt( "typeOfProcesses", typeOfProcesses );
        return response.toString().trim();
    }


    /**
     * Stops given processes
     *
     * @param runningProcs as string matrix (name, command, pid, process id or service name, service display name)
     * @return processes and services that could not be stopped
     */
    public String stopProcesses(String[][] runningProcs) {
        int procId = 0;
        Utl utl = Utl.instantiate( this );
        StringBuffer unstoppableProcs = new StringBuffer();
        
        // A null array throws NullPointerException here; only an empty array returns "".
        int procCnt = runningProcs.length;
        if ( procCnt == 0 )
            return "";
        for (int ii=0; ii<procCnt; ii++){
            // try to kill all processes
            if ( runningProcs[ii][3] != null ) {
                // a numeric entry is a process id, otherwise it names a service to be stopped
                try {
                    procId = Integer.parseInt(runningProcs[ii][3]);
                    try{
                        utl.killProc(procId);
                        if(!utl.getCommand().trim().equals("")) {
                            String text = ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.LINUX.ExecCmd", new String[] {utl.getCommand()}, null);
                            ShowMessage.writeLogOutput(text);
                        }
                        if(!utl.getMessage().trim().equals("")) {
                            String text = ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.LINUX.CmdOut", new String[] {utl.getMessage()}, null);
                            ShowMessage.writeLogOutput(text);
                        }
                        } catch (CmdException cmdE) {
                            String text = ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.LINUX.ErrExecutingCmd", 
                                new String[] {cmdE.getCommand(), cmdE.getMessage()}, null);
                            ShowMessage.writeLogOutput(text);
                            unstoppableProcs.append(runningProcs[ii][0]+" "+runningProcs[ii][2]+"\n");
                        } catch ( IOException ioE ) {
                            String text = ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.LINUX.CantExecCmd", new String[]{ioE.toString()}, null);
                            ShowMessage.writeLogOutput(text);
                            unstoppableProcs.append(runningProcs[ii][0]+" "+runningProcs[ii][2]+"\n");
                        }
                
                }  catch (NumberFormatException nbfEx) {
                    String bobcatSrvName = bundle.getString("WASBobcatInternalServiceName", "IBMWAS5Service - ") + 
                                                            bundle.getString("WASBobcatServiceName", "SVC");
                    String nl = Utilities.getNewLineCh();
                    // The embedded server service needs its own stop sequence with the stop
                    // script, not only stopService.
                    if ( runningProcs[ii][3].equals(bobcatSrvName) ) {
                        String stopResult = stopBobcatServer();
                        if ( !stopResult.equals("") ) {
                            unstoppableProcs.append( nl );
                            unstoppableProcs.append( "- " );
                            unstoppableProcs.append( stopResult );
                            unstoppableProcs.append(nl);
                        }
                    } else {                    
                        if ( stopService(runningProcs[ii][3]) == false ) {
                            unstoppableProcs.append(nl);
                            unstoppableProcs.append("- ");
                            unstoppableProcs.append(runningProcs[ii][4]);
                            unstoppableProcs.append(nl);
                        } else {
                            String msg = ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.ServiceSuccStoped", new String[] {runningProcs[ii][4]}, null);
                            ShowMessage.writeLogOutput(msg);
                        }
                    }
                }
            }
            
        }
        return unstoppableProcs.toString().trim();
    }

    /**
     * Removes duplicates that could occur when more processes are using the same
     * executable and arguments
     * 
     * @param processes as string matrix (name, command, pid, servicename)
     * @return without duplicates
     */
    public String[][] rmDuplicateProcesses( String[][] processes ) { 
        Vector vector = new Vector();
        Vector procs = new Vector();
        if ( processes == null || processes.length == 0 )
            return new String[0][];
        for ( int i = 0; i < processes.length; i++ ) { 
            // The key joins name and arguments with no separator, so ("ab","c") and ("a","bc")
            // count as duplicates. The first row with a key is kept.
            String key = processes[i][0] + processes[i][1];
            if ( !vector.contains( key ) ) { 
                vector.add( key );
                procs.add( processes[i] ); 
            } 
        }
        String[][] ret = new String[procs.size()][]; 
        Enumeration values = procs.elements();
        int j = -1; 
        while ( values.hasMoreElements() ) { 
            j++;
            ret[j] = (String[])values.nextElement();
        }
        return ret;
    }

    /**
     * Retrieve product version from ibmica.jar file
     * 
     * @return Version from the version.txt entry of the jar or, if not found, from the resource bundle
     */
    public String[] getProductVersion() { 
        String[] bundleVersion = bundle.getStringArray("cimomVRMF");
        String jarFile = ICAStringUtils.getSearchedFilePath( Utilities.concatenateDirFile( "cimom", "ibmica.jar" ) );
        try {
            FileService fs = (FileService)wizardServices.getService("fileService");
            if ( jarFile != null && fs.fileExists(jarFile) ) {
                FileInputStream fileStream = new FileInputStream(jarFile);
                JarInputStream jarIn = new JarInputStream(new BufferedInputStream(fileStream));
                JarEntry je;

                while ((je = jarIn.getNextJarEntry()) != null) {
                    if ( je.toString().equals("com/ibm/cim/version.txt") ) {
                        StringWriter buf = new StringWriter();
                        int x;
                        while((x = jarIn.read()) != -1)
                            buf.write(x);
                        buf.close();
                        StringTokenizer token = new StringTokenizer( buf.toString(), " \n");
                        while ( token.hasMoreElements() ) {
                            String line = ((String)token.nextElement()).trim();
                            if ( line.toUpperCase().indexOf("VERSION") == 0 ) {
                                String[] jarVersion = Utilities.stringToArray( 
                                            line.substring(line.indexOf("=")+1), "." );
                                return jarVersion;
                            }
                        }
                    }
                }
                jarIn.close();
                fileStream.close();
                return bundleVersion;
            }
        } catch (IOException ioException) {
            ShowMessage.writeLogOutput(ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.IOExceptionOccured", new String[] {ioException.toString()}, null));
        } catch (ServiceException serviceException) {
            ShowMessage.writeLogOutput(ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.ServiceExceptionOccured", new String[] {serviceException.toString()}, null));
        }
        return bundleVersion;
    }

    /**
     * Install Bobcat service.
     *
     * @param serviceVar service to be installed
     * @param paramVar server name
     * @return true if Bobcat service has been successfully installed otherwise - false
     */
    public boolean installBobcatService( String serviceVar, String paramVar ) throws ProductException { 
        return false;
    }

    /**
     * Uninstall Bobcat Service.
     */
    public void uninstallBobcatService() throws ProductException { 
    }


    /**
     * Start Bobcat Service.
     *
     * @return Return code form execution, 0 for success.
     */
    public int startBobcatService() {
        return 0;
    }


    /**
     * Stop WAS Bobcat service.
     *
     * @return true if the process finished successfully, otherwise false. 
     */ 
    public boolean stopBobcatService() {
        return false;
    }


    /**
     * Get service user-friendly display name.
     *
     * @param serviceName Name of service.
     * @return Service user-friendly display name.
     */
    public String getServiceDisplayName( String serviceName ) {
        return "";
    }


    /**
     * Create IBM root key in W2K registry.
     *
     * @param parentKey Parent key where subKey will be added
     * @param subKey Name of subKey for IBM root key
     */
    public void createW2KIBMRootRegistryKey( String parentKey, String subKey ) throws ProductException {
    }


    /**
     * Registry a software object in w2k registry.
     *
     * @param parentKey Parent key.
     * @param subKey subkey where info will be added.
     * @param softwareObjectKeyVersion software version.
     * @param installLocation absolute install location.
     * @param newKey if true delete the old key if it exists.
     */
    public void createW2KRegistryKey(String parentKey, String subKey,
                    String[] softwareObjectKeyVersion, String installLocation, boolean newKey) throws ProductException {

    }


    
    /**
     * Read bobcat server status.
     *
     * @return the Bobcat status codes.
     */
    public String[] bobcatStatus() {
        File serverStatus = null;
        String bobcatInstallLocation = null;
        String serverStatusConst = null;
        StringBuffer serverStatusCmd = null;
        String instDir = null;
        String wasInstDir = null;
        String consLoc = null;
        String wasName = null;
        String[] returnCodes = (String[])null;
        StringBuffer stdout = new StringBuffer();
        StringBuffer stderr = new StringBuffer();
        ProcUtl proc = new ProcUtl();
        StringTokenizer token = null;
        Vector bobcatCodes = null;

        // get Bobcat Install path
        instDir = wizardServices.resolveString( "$P(absoluteInstallLocation)" );
        consLoc = bundle.getString("consoleLocation");
        wasInstDir = bundle.getString("embeddedWAS");
        serverStatusConst = bundle.getString("WASBobcatServerStatusFileName");
        wasName = ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.WASBobcatName", null, null);
        bobcatInstallLocation = Utilities.concatenateDirFile( new String[] { instDir, consLoc, wasInstDir } );

        if ( bobcatInstallLocation == null || bobcatInstallLocation.length() == 0 ) {
            ShowMessage.writeLogOutput(ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.BobcatInstallPathNotFound", 
             new String[]{ wasName }, null));
            return (String[])null;
        }
        
        serverStatus = new File( Utilities.concatenateDirFile( new String[] { bobcatInstallLocation, "bin", serverStatusConst } ) );
        
        if ( !serverStatus.exists() ) {            
           ShowMessage.writeLogOutput(ShowMessage.gi( "ICAIns" ).resolve( "ICAInstall.FileNotFound", 
           new String[] { serverStatus.getAbsolutePath() }, null ) );
           return new String[0];            
        }
        
        serverStatusCmd = new StringBuffer();            
        serverStatusCmd.append( ICAStringUtils.quoteOrUnquote( serverStatus.getAbsolutePath() ) );            
        serverStatusCmd.append( " " );
        serverStatusCmd.append( bundle.getString( "WASBobcatServerID" ) );

        try {
            ShowMessage.writeLogOutput(ShowMessage.gi( "ICAIns" ).resolve( "ICAInstall.TryToObtainServerStatus", 
            new String[]{ wasName }, null));
            ShowMessage.writeLogOutput(ShowMessage.gi( "ICAIns" ).resolve( "ICAInstall.CmdToBeExecuted", 
            new String[] { serverStatusCmd.toString() }, null));            
            int rc = proc.execcmd(  serverStatusCmd.toString(), true, null, stdout, stderr );                                
            // a non-zero exit code means the status could not be obtained
            if ( rc != 0 ) {                
                ShowMessage.writeLogOutput(ShowMessage.gi( "ICAIns" ).resolve( "ICAInstall.FailToObtainsBobcatServerStatus", 
                 new String[]{ wasName }, null ));
                returnCodes = getBobcatExitCodes(stdout.toString().trim());
                return returnCodes;
            } 
            ShowMessage.writeLogOutput(ShowMessage.gi( "ICAIns" ).resolve( "ICAInstall.CmdExecutedSuccessfully", null, null));                      
        } catch ( IOException ioException ) {
            
            ShowMessage.writeLogOutput(ShowMessage.gi( "ICAIns" ).resolve( "ICAInstall.FailToObtainsBobcatServerStatus", 
                 new String[]{ wasName }, null ));
            return (String[])null;
        }
        returnCodes = getBobcatExitCodes(stdout.toString().trim());
        return returnCodes;
    }

        
    
    /**
     * Verify if embedded WebSphere server is running
     *
     * @return Verification code: 0 (not running or status unknown),
     * 1 (server reports started or security enabled), 2 (NT service is running).
     */    
    public int isBobcatRunning() { 
        String[] serverStatusID = (String[])null;                
        String serverStartedID = null;
        String serverStoppedID = null;
        String wasBadCredential = null;
        String wasName = null;        
        boolean bobcatNTSrvRuns = false;
        boolean bobcatSrvRuns = false;

        // The unknown-state message is cleared first, so it only holds a value when this call sets
        // it.
        ICAInstGlobals.getServices().setValue("WASBobcatUnknownState", (String)null);

        // check sevice state
        String wasInternalName = bundle.getString( "WASBobcatInternalServiceName" ) + bundle.getString( "WASBobcatServiceName" );
        // A running OS service wins and the status script is not run.
        bobcatNTSrvRuns = isServiceRunning( wasInternalName );
        if ( bobcatNTSrvRuns ) { 
            return 2;
        }
        bobcatSrvRuns = false;
            
        serverStatusID = bobcatStatus();
        if ( serverStatusID == null || serverStatusID.length == 0 ) 
            return 0;
        serverStartedID = bundle.getString("WASBobcatServerStartedID");
        serverStoppedID = bundle.getString("WASBobcatServerStoppedID");
        wasBadCredential = bundle.getString("WASBobcatServerSecurityEnabledID");
        wasName = ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.WASBobcatName", null, null);

        // Only the last code in the output is taken as the current server state; any earlier codes
        // are ignored.
        if ( !serverStatusID[serverStatusID.length-1].equals(serverStartedID) && 
             !serverStatusID[serverStatusID.length-1].equals(wasBadCredential) ) {
            // if the current codes from server are not valid 
            if ( serverStatusID[serverStatusID.length-1].equals(serverStoppedID) ) {
                ShowMessage.writeLogOutput(ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.WASBobcatStopped",
                    new String[]{ wasName, serverStatusID[serverStatusID.length-1] }, null) );
            } else {
                // if the current code from server status is unknown state
                ShowMessage.writeLogOutput(ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.WASBobcatUnknownState", 
                    new String[]{ wasName, serverStatusID[serverStatusID.length-1] }, null) );
                ICAInstGlobals.getServices().setValue("WASBobcatUnknownState", 
                    ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.WASBobcatUnknownStateMsg", null, null ) );
            }
        } else {
            // if the current code from server status is running
            ShowMessage.writeLogOutput(ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.WASBobcatRunning", 
                             new String[]{ wasName, serverStatusID[serverStatusID.length-1] }, null) );
            bobcatSrvRuns = true;
        }

        if ( bobcatSrvRuns ) 
            return 1;
        else
            return 0;
    }
    
    
    /**
     * Stop WAS Bobcat server.
     *
     * @return empty string if the server was stopped or its state is unknown,
     *     otherwise the name of the server, possibly with the reason.
     */
    public String stopBobcatServer() { 
        File stopServer = null;
        String serverId = null;
        String bobcatInstallLocation = null;
        StringBuffer stopServerCmd = null;
        String stopServerConst = null;
        String instDir = null;
        String consLoc = null;
        String wasInstDir = null;
        String bobcatServiceName = null;
        String wasName = null;
        StringBuffer stdout = new StringBuffer();
        StringBuffer stderr = new StringBuffer();
        ProcUtl proc = new ProcUtl();

        // The unknown-state value is reset here so that a message left by an earlier check does
        // not stay.
        ICAInstGlobals.getServices().setValue("WASBobcatUnknownState", (String)null);
        
        // get Bobcat Install path
        instDir = wizardServices.resolveString( "$P(absoluteInstallLocation)" );
        consLoc = bundle.getString( "consoleLocation" );
        wasInstDir = bundle.getString( "embeddedWAS" );
        bobcatServiceName = bundle.getString("WASBobcatInternalServiceName") + bundle.getString("WASBobcatServiceName");

        // get the service name from bobcat service internal name
        wasName = getServiceDescription(bobcatServiceName);

        // stops the service
        if ( stopService( bobcatServiceName ) == false ) {
            return wasName;
        } 
        
        bobcatInstallLocation = Utilities.concatenateDirFile( new String[] { instDir, consLoc, wasInstDir } );

        if ( bobcatInstallLocation == null || bobcatInstallLocation.length() == 0 ) {
            ShowMessage.writeLogOutput(ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.BobcatInstallPathNotFound", 
             new String[]{ wasName }, null));
            return "";
        }
        
        stopServerConst = bundle.getString("WASBobcatStopServerFileName");
        stopServer = new File( Utilities.concatenateDirFile( new String[] { bobcatInstallLocation, "bin", stopServerConst } ) );        
        
        if ( stopServer != null && !stopServer.exists() ) {
            ShowMessage.writeLogOutput(ShowMessage.gi( "ICAIns" ).resolve( "ICAInstall.FileNotFound", 
                new String[] { stopServer.getAbsolutePath() }, null ) );
            if ( stopService( bobcatServiceName ) == false ) // try to stop service if no stopScript exists !
                return wasName;
            return "";
        }
        
        stopServerCmd = new StringBuffer();
        stopServerCmd.append( ICAStringUtils.quoteOrUnquote( stopServer.getAbsolutePath() ) );            
        stopServerCmd.append( " " );
        stopServerCmd.append( bundle.getString( "WASBobcatServerID" ) );

        // stop WAS bobcat server
        try {        
            proc.execcmd( stopServerCmd.toString(), true, null, stdout, stderr);
            String badCredentialCode = bundle.getString("WASBobcatServerSecurityEnabledID");
            String srvAlrdStopped = bundle.getString("WASBobcatServerStoppedID");
            String srvSuccStopped = bundle.getString("WASBobcatServerSuccStoppedID");
            // collect the status codes from the command output
            String[] codes = getBobcatExitCodes(stdout.toString().trim());
            // the current status is the last element
            String errCode = (codes != null && codes.length > 0) ? codes[codes.length-1] : "";
            //checking bobcat exit code
            if (!errCode.equals(badCredentialCode) && (errCode.equals( srvAlrdStopped ) || errCode.equals( srvSuccStopped ))) { 
                if ( isServiceRunning( bobcatServiceName ) ) { // if the service is still running stop it.
                    if ( stopService( bobcatServiceName ) == false ) 
                        return wasName;
                }
                ShowMessage.writeLogOutput(ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.WASBobcatSuccStoped",
                    new String[]{ wasName }, null) );
                return "";
            } else {
                String mes = "";
                mes = errCode.equals(badCredentialCode) ? ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.StopWASServerBadCredential", null, null) : "";
                if (!mes.equals("")) {
                    ShowMessage.writeLogOutput(ShowMessage.gi( "ICAIns" ).resolve( "ICAInstall.WASBobcatFailedToBoStopped", 
                        new String[]{wasName, mes}, null ) );
                    return wasName+" "+mes;
                } else { 
                    ICAInstGlobals.getServices().setValue("WASBobcatUnknownState", 
                        ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.WASBobcatUnknownStateMsg", null, null ) );
                    ShowMessage.writeLogOutput(ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.WASBobcatUnknownState", 
                        new String[]{ wasName, errCode }, null) );
                    return "";
                }
            }            
        } catch ( IOException ioException ) {            
            ShowMessage.gi("ICAIns").fatalError1( this, "", "ICAInstall.IOExceptionOccured", ioException.toString() );
            return "";
        }
    }

    /**
     * Checks if Lodestone console feature is installed or not.
     * 
     * Here the BeanId is hard coded for the Lodestone Console feature.
     * 
     * @return true if Lodestone console feature is active, else false
     */
    public boolean isLodestoneFeatureInstalling() {

        ProductService productService = null;
        boolean isConsoleInstalled = false;

        try {
            productService = (ProductService) wizardServices
                    .getService("productService");
            isConsoleInstalled = ((Boolean) productService
                    .getProductBeanProperty("/product.xml",
                            "lodestoneConsoleFeature", "active")).booleanValue();
        } catch (ServiceException serviceException) {
            ShowMessage.writeLogOutput(
                    ShowMessage.gi("ICAIns").resolve(
                            "ICAInstall.CheckLodestoneConsoleInstallation",
                            null, null));
            ShowMessage.gi("ICAIns").fatalError1(this, "",
                    "ICAInstall.ServiceExceptionOccured",
                    serviceException.getMessage());
        }

        return (isConsoleInstalled);
    }

    /**
     * Checks if the product is installed or not.
     * 
     * Looks up the product key in the registry service.
     * 
     * @return true if the product is installed.
     */
    public boolean isProductInstalled() {

        RegistryService regService = null;
        SoftwareObject so = null;
        String productName = bundle.getString("productKey");

        boolean isInstalled = false;

        try {
            regService = (RegistryService) wizardServices
                    .getService("registryService");

            regService.initializeRegistry();
            so = regService.getNewestSoftwareObject(productName);
           
        } catch (ServiceException serviceException) {
            ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve(
                    "ICAInstall.ServiceExceptionOccured",
                    new String[] { serviceException.toString() }, null));
        }

        if (so != null) {
            isInstalled = true;
        }    
            
        return (isInstalled);
    }
    
    /**
     * Checks if the key exists in VPD or not.
     * 
     * @return true if the key exists in VPD
     */
    public boolean isKeyInVPD(String beanId) {

        RegistryService regService = null;
        SoftwareObject so = null;

        try {
            regService = (RegistryService) wizardServices
                    .getService("registryService");

            regService.initializeRegistry();
            so = regService.getNewestSoftwareObject(beanId);
        } catch (ServiceException serviceException) {
            ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve(
                    "ICAInstall.ServiceExceptionOccured",
                    new String[] { serviceException.toString() }, null));
            return false;
        }

        if (so != null) {
            return true;
        }
        return false;
    }


    /**
     * Checks if Console is installed or not.
     * <p>
     * Check if console feature is in VPD and if it is find out if its product is this product.
     * 
     * @return true if console and product are installed else false.
     */
    public boolean isConsoleInstalled() {

        String consoleUID = bundle.getString("consoleFeatureKey");
        String productUID = bundle.getString("productKey");

        boolean installed = false;
        String parentUID = "";

        if (isKeyInVPD(consoleUID)) {
            parentUID = findParentUIDRecursively(consoleUID);
            if (parentUID != null && parentUID.equals(productUID)) {
                installed = true;
            }
        } else {
            installed = false;
        }

        return installed;
    }


    /**
     * Get OS service pack level.
     *
     * @return OS service pack level; -1 here.
     */
    public int getOSServiceLevel() {
        return -1;
    }

    /**
     * Get the log name.
     * <p>
     * In fixes, the fix log name is used.
     *
     * @return The log name.
     */
    public String getLogName() {
        boolean isPatch = new Boolean(wizardServices.resolveString( "$P(patch)" )).booleanValue();
        if ( isPatch ) 
            return bundle.getString("applicationFixLogFileName");
        else 
            return bundle.getString("applicationLogFileName");
    }


    /**
     * Get temporary log name.
     *
     * @return The temporary log name.
     */
    public String getTemporaryLog() {
        return Utilities.concatenateDirFile( bundle.getString("applicationTmpLogDirName"), getLogName() );
    }


    /**
     * Get final log name.
     *
     * @return The final log name.
     */
    public String getApplicationLog() {
        return Utilities.concatenateDirFile( bundle.getString("applicationLogDirName"), getLogName() );
    }


    /**
     * Check putty uninstall registry key.
     * 
     * @return an error code; empty here.
     */
    public String checkPuttyUninstallRegKey() {
        return "";
    }


    /**
     * Activate a feature, so that it would be installed.
     * 
     * @param feature Name of feature to be activated.
     */
    public void activateFeature( String feature ) {
        ProductService productService = null;

        try {
            productService = (ProductService) wizardServices.getService("productService");
            productService.setRetainedProductBeanProperty("/product.xml", feature, "active", new Boolean(true));
        } catch (ServiceException serviceException) {
            ShowMessage.gi( "ICAIns" ).fatalError1(this, 
                                        "ICAInstall.ServiceExceptionOccured", serviceException.toString(), null);
        }
    }


    /**
     * Deactivate a feature.
     * 
     * @param feature Name of feature to be deactivated.
     */
    public void deactivateFeature( String feature ) {
        ProductService productService = null;

        try {
            productService = (ProductService)wizardServices.getService("productService");
            productService.setRetainedProductBeanProperty("/product.xml", feature, "active", new Boolean(false));
        } catch (ServiceException serviceException) {
            ShowMessage.gi( "ICAIns" ).fatalError1(this, 
                                        "ICAInstall.ServiceExceptionOccured", serviceException.toString(), null);
        }
    }

    /**
     * Check putty status and version.
     *
     * @return Error code.
     */
    public String checkPuttyInstallation() {

        return null;
    }
    
    /**
     * Sets the beans properties taking values from global variables
     * <p>
     * Gets properties names required to be set. Gets the names of the global
     * variables holding the values to be set and sets each property.
     * <p>
     * 
     * @param allBeansRequired
     *            If true, a failure is reported as a fatal error.
     * 
     * @return false if the properties could not be set and all beans are
     *         required, otherwise true
     */
    public boolean setBeansProperties(boolean allBeansRequired) {

        String beanIdsToBeSet[] = bundle
                .getStringArray("productActionBeanIds");

        // The name and value tables are indexed in parallel with beanIdsToBeSet, so each row must
        // line up.
        String[][] propNamesToBeSet = (String[][]) bundle .getObject("prodActionPropertiesNamesToBeSet");
        
        String[][] propToBeRead = (String[][]) bundle.getObject("prodActionPropertiesValuesToBeSet");

        String valueToBeSet;

        ProductService productService = null;
        try {
            productService = (ProductService) wizardServices
                    .getService("productService");
            for (int i = 0; i < beanIdsToBeSet.length; i++) {
                for (int j = 0; j < propNamesToBeSet[i].length; j++) {
                    valueToBeSet = ICAInstGlobals.getString(
                            propToBeRead[i][j], "");
                    
                    if (valueToBeSet != null) {
                        productService.setRetainedProductBeanProperty(
                                "/product.xml", beanIdsToBeSet[i],
                                propNamesToBeSet[i][j], valueToBeSet);
                    }
                }
            }
            return true;
        } catch (ServiceException se) {
            if (allBeansRequired) {
                ShowMessage.gi("ICAIns")
                        .fatalError0(this, null, se.toString());
                return false;
            }
        }
        return true;
    }


    /**
     * Specify when to save configuration files.
     *
     * @return true if saving is needed.
     */
    public boolean mustSave() {
        boolean patch = ICAInstGlobals.getBoolean("isPatch");

            String saveConfig = ICAInstGlobals.getString("saveConfiguration");

        // Throws NullPointerException when saveConfiguration is unset, unless this is a patch.
        if (patch || saveConfig.toUpperCase().startsWith("N")) {
            return false;
        }
        return true;
    }

    /**
     * Finds all the exit codes from the bobcat server status command
     * output
     * 
     * @param output The command output
     * @return string array with bobcat server exit codes, null if none
     */    
    public String[] getBobcatExitCodes(String output) {
         StringTokenizer token = null;
         String[] returnCodes = (String[])null;
         Vector bobcatCodes = new Vector();

        if (output != null && output.toString().trim().length() > 0) {
            token = new StringTokenizer(output.toString().trim(), "\n");
            while (token.hasMoreElements()) {
                String newElement = (String)token.nextElement();
                // a code is the text before ": " at the start of the line
                int i = newElement.indexOf(":");
                // A line counts only when the first ':' is at position 1 or later and is followed
                // directly by a space. Example: "ADMU0509I: Server stopped" yields "ADMU0509I";
                // "Note:x" is ignored.
                if (i>0 && i+1 < newElement.length()) {
                    if (newElement.charAt(i+1) == ' ') {
                        String code = newElement.substring(0,i).trim();
                        // Only codes starting with "ADM" are kept, and codes listed in
                        // WASBobcatServerStatusInfCodes are filtered out as informational.
                        if (code != null  && code.startsWith("ADM") && 
                            !isInforWasCode(code)) 
                        {
                            bobcatCodes.addElement(code);
                        }
                    }
                }
            }
        }
        // Returns null, never an empty array, when no code matched; callers check for both.
        if (bobcatCodes != null && !bobcatCodes.isEmpty()) {
            returnCodes = new String[bobcatCodes.size()];
            bobcatCodes.copyInto(returnCodes);
        }

         return returnCodes;
    }    
    
    /** Returns true if the specific code is a inforwas infomessage rather then
     * a bobcat message.
     * @param code The code
     * @return true of [false] if this is not a inforwas message.
     */
    private boolean isInforWasCode(String code){
        ICAInstConst bundle = (ICAInstConst)Utilities.instantiate(ICAInstConst.class.getName());
    	String[] infWasCodes = bundle.getStringArray("WASBobcatServerStatusInfCodes");
    	for (int i = 0; i < infWasCodes.length;i++ ){
    		if (infWasCodes[i].equals(code)){
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Read and get content of .PPK file which is used by PuTTY/plink SSH interface.
     * <p>
     * Internal status codes:  rc = 0(success) 1(read content failed) 2(file not found) 3(file io error) 
     * <p>
     * An optional Hashtable can be passed containing additional information 
     * about PPK file regarding version of SSH exchange, type and encryption type.
     * <p>
     * If some errors occurs a StringBuffer can be passed with error messages.
     * Verbose level could be 0 (simple status messages), 1 (details status messages)
     * or 2 (detailed status messages).
     *
     * @param String strPPKFileName identify file to be opened and content returned
     * @param Hashtable    optional <br>
     *                       if passed it'll collect SSH version in "sshVers" as Integer(1/2) <br>
     *                       if passed it'll collect Key Type "keyType" as "RSA" or "DSA" <br>
     *                       if passed it'll collect Key Encryption "encrypted" as Boolean(true/false)
     *
     * @param StringBuffer errors   optional if passed error info will be returned here
     * @param int verbose 0 (simple status messages), 1 (details status messages), 2 (detailed status messages)
     * @return byte[]  File content or null if error occurs
     */
    public byte[] readPuttyPPKFile( String strPPKFileName, Hashtable hashPPKFileInfo,
                                              StringBuffer errors, int verbose ) 
    {
        // Description, status, error and return value variables definition
        int rc = 0; // 0(success) 1(read content failed) 2(file not found) 3(file io error)
        String text = null;
        String[] strPPKFileContent = (String[])null; // PPK file content
        long fileLen = 0;
        int  sshVers = 0;
        String keyType = null;
        String keyEncoding = null;
        FileInputStream file = null;
        byte[] bytePPKFileContent = (byte[])null;
        
        // retrieve content form passed file
        if ( strPPKFileName != null && new File( strPPKFileName ).exists() && new File( strPPKFileName ).isFile() ) {
            text = ShowMessage.gi("ICAIns").resolve("ICAInstall.PPKFileFound" ,
                                             new String[]{ strPPKFileName }, null);
            if (verbose >= 2)
                ShowMessage.writeLogOutput( text );
            try {
                file = new FileInputStream( strPPKFileName );
                byte[] tmpArray = new byte[10000];
                long byteCount=0;
                // count how much bytes are there - calculate exact buffer length
                while(  (byteCount = file.read( tmpArray )) > 0){
                    fileLen += byteCount;
                }
                file.close();
                // retrieve content from opened file
                file = new FileInputStream( strPPKFileName );
                if ( fileLen > 0 ) {
                    // The length is cast to int, so a file over Integer.MAX_VALUE bytes would
                    // wrap; a single read call is assumed to fill the whole buffer.
                    bytePPKFileContent = new byte[(int)fileLen];
                    file.read( bytePPKFileContent );
                    // divide bytePPKFileContent to array strPPKFileContent and decode bytes
                    Vector vector = new Vector();
                    int i=0,j=0,k=0;
                    // Lines are split on '\n' with a trailing '\r' dropped, and empty lines are
                    // skipped. Bytes after the last '\n' are never added, so a last line without a
                    // newline is lost. Example: "A\r\nB\n" gives j=0,i=2 -> k=1 -> "A"; then
                    // j=3,i=4 -> "B".
                    while( i<fileLen ){
                        if( bytePPKFileContent[i] == '\n' ) {
                            k=i-j;
                            // i-1 > 0 leaves out index 0, so a '\r' at the very first byte is not
                            // stripped from a one-character first line.
                            if( i-1 > 0 && bytePPKFileContent[i-1] == '\r' )
                                k--;
                            if ( k > 0 )
                                vector.addElement( new String( bytePPKFileContent, j, k ) );
                            i++;
                            j=i;
                        } else {
                            i++;
                        }
                    }
                    // process content if something retrieved
                    if( vector.size() >= 2 ){ // it's min two lines
                        // set return variable to PPK file content
                        strPPKFileContent = new String[vector.size()];
                        vector.copyInto( strPPKFileContent );
                        // Further analyze PPK file content FIRST line - version checking
                        if ( strPPKFileContent[0].indexOf("PuTTY-User-Key-File-1: ")==0 ||
                             strPPKFileContent[0].indexOf("PuTTY-User-Key-File-2: ")==0 ) {
                          // Both the "-1:" and "-2:" headers are handled as SSH version 2; the
                          // else branch after this can never run.
                          sshVers = 2;
                          if ( sshVers == 2 ){
                           // OK Case
                          } else {
                           sshVers  = 0; // never accepted
                           // Error Case
                           text = ShowMessage.gi("ICAIns").resolve("ICAInstall.PPKFileWrongFormat",
                                                                  new String[]{ strPPKFileName, "2" }, null );
                           if (verbose >= 0)
                            ShowMessage.writeLogOutput( text );
                           if (errors != null)
                            errors.append(text+"\n");
                           rc = 1;
                          }
                        } else if ( strPPKFileContent[0].equals("SSH PRIVATE KEY FILE FORMAT 1.1") ){
                          rc = 0;
                          sshVers = 1;
                         if( sshVers == 1 ){
                           // OK Case
                         } else {
                           sshVers = 0;
                           // Error Case
                           text = ShowMessage.gi("ICAIns").resolve("ICAInstall.PPKFileWrongFormat",
                                                                   new String[]{ strPPKFileName, "2" }, null);
                            if (verbose >= 0)
                             ShowMessage.writeLogOutput( text );
                            if (errors != null)
                             errors.append(text+"\n");
                            rc = 1;
                         }
                        } else {
                          // Error Case
                          text = ShowMessage.gi("ICAIns").resolve("ICAInstall.PPKFileWrongFormat",
                                                                  new String[]{ strPPKFileName, "2" }, null );
                          if (verbose >= 0)
                            ShowMessage.writeLogOutput( text );
                          if (errors != null)
                            errors.append(text+"\n");
                          rc = 1;
                        }
                        if( rc == 0 ){
                          // set hashtable containing all PPK file content like sshVers, keyType, KeyEncryption
                          if( hashPPKFileInfo != null ) // set additional optional returned parameters
                            hashPPKFileInfo.put("sshVers",  new Integer( sshVers ));
                          // Further analyze PPK file content FIRST line - type checking
                          if ( sshVers == 1 ){
                           keyType = "RSA";
                          } else {
                           try{
                            // The prefix length of "-1: " is used for both header variants; this
                            // works because the "-1" and "-2" prefixes are the same length.
                            String tmpKeyType = strPPKFileContent[0].substring("PuTTY-User-Key-File-1: ".length());
                            if( tmpKeyType.equals("ssh-rsa") ){
                              keyType = "RSA";
                            } else if( tmpKeyType.equals("ssh-dss") ){
                              keyType = "DSA";
                            }
                           } catch( IndexOutOfBoundsException e ){}
                          }
                          if( keyType != null ){
                            // set hashtable containing Key Type like RSA and DSA
                            if( hashPPKFileInfo != null ) // set additional optional returned parameter
                              hashPPKFileInfo.put("keyType", keyType);
                            text = ShowMessage.gi("ICAIns").resolve("ICAInstall.PPKFileSSHVersionKeyType",
                                                                    new String[]{ strPPKFileName, strPPKFileContent[0], sshVers+"", keyType }, null);
                            if (verbose >= 2)
                              ShowMessage.writeLogOutput( text );
                            // Further analyze PPK file content SECOND line - encryption checking
                            if( sshVers == 2 ){
                              if( strPPKFileContent[1].indexOf("Encryption: ")==0 ){
                                try{
                                 keyEncoding = strPPKFileContent[1].substring("Encryption: ".length());
                                } catch( IndexOutOfBoundsException e ) {}
                                if( keyEncoding != null ){
                                  // set hashtable containing information is key encrypted or not and them a boolean value
                                  if( hashPPKFileInfo != null ) // set additional optional returned parameter
                                    hashPPKFileInfo.put("encrypted", new Boolean( !keyEncoding.equals("none") ) );
                                  text = ShowMessage.gi("ICAIns").resolve("ICAInstall.PPKFileEncryptionType",
                                                              new String[]{ strPPKFileName, strPPKFileContent[1] }, null);
                                  if (verbose >= 2)
                                    ShowMessage.writeLogOutput( text );
                                } else {
                                  // Error Case
                                  text = ShowMessage.gi("ICAIns").resolve("ICAInstall.PPKFileWrongFormat",
                                                                          new String[]{ strPPKFileName }, null);
                                  if (verbose >= 0)
                                    ShowMessage.writeLogOutput( text );
                                  if (errors != null)
                                    errors.append(text+"\n");
                                  rc = 1;
                                }
                              } else {
                                // Error Case
                                text = ShowMessage.gi("ICAIns").resolve("ICAInstall.PPKFileWrongFormat",
                                                                        new String[]{ strPPKFileName }, null);
                                if (verbose >= 0)
                                  ShowMessage.writeLogOutput( text );
                                if (errors != null)
                                  errors.append(text+"\n");
                                rc = 1;
                              }
                            } else { // all SSH-1 are fully encrypted
                              if( hashPPKFileInfo != null ) // set additional optional returned parameter
                                hashPPKFileInfo.put("encrypted",  new Boolean( true ));
                            }
                          } else {
                            // Error Case
                            text = ShowMessage.gi("ICAIns").resolve("ICAInstall.PPKFileWrongFormat",
                                                                    new String[]{ strPPKFileName }, null);
                            if (verbose >= 0)
                              ShowMessage.writeLogOutput( text );
                            if (errors != null)
                              errors.append(text+"\n");
                            rc = 1;
                          }
                        }
                    } else {
                        // Error Case
                        text = ShowMessage.gi("ICAIns").resolve("ICAInstall.PPKFileWrongFormat",
                                                                new String[]{ strPPKFileName }, null);
                        if (verbose >= 0)
                          ShowMessage.writeLogOutput( text );
                        if (errors != null)
                          errors.append(text+"\n");
                        rc = 1;
                    }
                } else {
                    // Error Case
                    text = ShowMessage.gi("ICAIns").resolve("ICAInstall.PPKFileWrongFormat",
                                                            new String[]{ strPPKFileName }, null);
                    if (verbose >= 0)
                      ShowMessage.writeLogOutput( text );
                    if (errors != null)
                      errors.append(text+"\n");
                    rc = 1;
                }
            } catch (IOException ioEx){
                // Error Case
                text = ShowMessage.gi("ICAIns").resolve("ICAInstall.IOExceptionOccured",
                                                 new String[]{ ioEx.toString() }, null);
                if (verbose >= 0)
                    ShowMessage.writeLogOutput( text );
                if (errors != null)
                    errors.append(text+"\n");
                rc = 3;
            }
        } else {
            // Error Case
            text = ShowMessage.gi("ICAIns").resolve("ICAInstall.CantFindPPKFile",
                                             new String[]{ strPPKFileName }, null );
            if (verbose >= 0)
                ShowMessage.writeLogOutput( text );
            if (errors != null)
                errors.append(text+"\n");
            rc = 2;
        }
        
        // rc != 0 means that there was an error
        if( rc != 0 ){
          // return null and remove all keys from Hashtable
          bytePPKFileContent = (byte[])null; // reset function return parameter with failed status
          if( hashPPKFileInfo != null ){
              // remove all possible keys from returned Hashtable
              hashPPKFileInfo.remove("sshVers");
              hashPPKFileInfo.remove("keyType");
              hashPPKFileInfo.remove("encrypted");
          }
        }
        return bytePPKFileContent;
    }

    /**
     * Check if bean with beanId given as parameter is active or not active.
     * Bean active property value is read from product.xml file.
     * 
     * @param beanId product bean identifier name
     * @return bean active property value
     */
    public boolean isProductBeanActive(String beanId) {
        ProductService productService = null;
        boolean isProductBeanActive = false;

        try {
            // Checks if the bean is active or not based on bean id
            productService = (ProductService) wizardServices
                    .getService("productService");
            isProductBeanActive = ((Boolean) productService
                    .getProductBeanProperty("/product.xml", beanId, "active"))
                    .booleanValue();
        } catch (ServiceException serviceException) {
            ShowMessage.gi("ICAIns").fatalError1(this, "",
                    "ICAInstall.ServiceExceptionOccured",
                    serviceException.getMessage());
        }
        return isProductBeanActive;
    }


    /**
     * Check whether the product can be upgraded.
     * 
     * @return [0] installed product version status, [1] possible upgrade
     *      action; -1 where not determined
     */
    public int[] checkProductUpgradability() {
        Hashtable versions = SoftwareVersionUtils.readVersionsFromFile( 1, false );
        String[] productVersion = bundle.getStringArray("productVRMF");
        int[] retValue = new int[] {-1, -1};

        if ( versions != null )
            productVersion = (String[])versions.get("productVRMF");            

        try {
            int cmp = SoftwareVersionUtils.checkComponentVersionInstalled(
                                            bundle.getString("productKey"), productVersion);
            switch( cmp ) {
            case -2:
            	retValue[0]=0;
                break;
            case -1:
            	retValue[0]=2;
                break;
            case 0:
            	retValue[0]=1;
                break;
            case 1: 
            	retValue[0]=3;
                break;
            default:
                break;
            }                
            
            // Upgrade actions are only checked when cmp is -1 or 0; otherwise slot 1 stays -1.
            if (cmp != -2 && cmp != 1) {
                int whatToCheck = 1; // 1 => check main product
                boolean patch = ICAInstGlobals.getBoolean( "isPatch" );
                if ( patch )
                    whatToCheck = 0; // 0 => check components
                
                if ( ICASoftwareObjectUtils.featureSelected( "lodestoneConsoleFeature" ) ) {
	                retValue[1] = SoftwareVersionUtils.possibleUpgradeAction( 
	                                    new String[] { "cimomKeyList" , "slpKeyList", "consoleKeyList" }, 
	                                    new String[] { "CIMOM Agent" , "Service Location Protocol", "Console Manager" }, 
	                                    "productKeyList", "SAN Volume Controller", whatToCheck, -1 );
                } else {
	                retValue[1] = SoftwareVersionUtils.possibleUpgradeAction( 
                                        new String[] { "cimomKeyList" , "slpKeyList" }, 
                                        new String[] { "CIMOM Agent" , "Service Location Protocol" }, 
                                        "productKeyList", ICAInstGlobals.getServices().resolveString("$GLOBAL(Product_ShortDisplayName)"), 
                                        whatToCheck, -1 );
                }
            }
        } catch (ServiceException serviceException) {
            ShowMessage.writeLogOutput(ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.ServiceExceptionOccured", 
                                                                          new String[] {serviceException.toString()}, null));
        } catch(OperationRejectedException opRejEx) {
            ShowMessage.writeLogOutput( opRejEx.toString() );
        }

        return retValue;
    }

    /**
     * Checks if mmc.exe in the Windows system directory is in use.
     * 
     * @return true if is used.
     */
    public boolean verifymmc(){
		if (System.getProperty("os.name","").toUpperCase().startsWith("WINDOWS")) {
			String windir = (String)wizardServices.resolveString("$D(os_main)");
			String mmcfile = FileUtils.createFileName(windir, "system32\\mmc.exe");
			W32ICATNativeLib ntl = new W32ICATNativeLib(); 
			if (ntl.checkFileInUse(mmcfile)){
				return true;
			} 
		} 
    	return false;	
    }
    
    
    /**
     * Checks that installed service exist also in the given apps list
     */
    public String isServiceInstalledByApps( String srvName, String[] appsVpdKeys ) {
        return "@03";
    }

    /**
     * Set product display name in product description fields, according
     * to the locale, and install/patch.
     */
    public void setProductDisplayName(){
        String title = ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.folder", null, null);
        final String PRODUCT_URL = "/product.xml";
        boolean patch = new Boolean(wizardServices.resolveString( "$P(patch)" )).booleanValue();
        
        try {
            ProductService prodService = (ProductService)wizardServices.getService("productService");
            if (!patch) {
                prodService.setRetainedProductBeanProperty( PRODUCT_URL,
                        "product", "localizedDisplayName", title);
            } else {
                String fix = ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.fixKey", null, null);
                prodService.setRetainedProductBeanProperty( PRODUCT_URL,
                        "product", "localizedDisplayName", title+" "+fix);
            }
            prodService.setRetainedProductBeanProperty( PRODUCT_URL, "product", "description", title);
        } catch (ServiceException serviceException) {
            String error;
            error = ShowMessage.gi( "ICAIns" ).resolve("ICAInstall.ServiceExceptionOccured", 
                                                    new String[] {serviceException.toString()}, null);
            ShowMessage.writeLogOutput( error );
        }
    }
    
    /**
     * Check if we have slpservice installed by any of controlled apps
     * @return true if installed by a controlled app; false here
     */
    public boolean isSlpdInstalledByCurrentApp() { 
        return false;
    }

    /**
     * Find out for a specific featureId who is its parent.
     *
     * @param childUID
     *            (product or feature uid)
     * @return The description of the parent found or null if not installed.
     */
    public String findParentRecursively(String childUID) {

        String parentName = null;
        try {
            RegistryService regService = (RegistryService) wizardServices
                    .getService("registryService");

            // discover all real parents
            SoftwareObject[] so = regService.getSoftwareObjects(childUID);
            SoftwareObjectKey[] sok = (SoftwareObjectKey[]) null;
            String tmpName;

            if ((so != null) && (so.length > 0)) {
                for (int i = 0; i < so.length; i++) {
                    sok = so[i].getParents();

                    if ((sok != null) && (sok.length > 0)) {
                        for (int j = 0; j < sok.length; j++) {
                            String currentUID = sok[j].getUID();
                            // Recursion follows the parents upward; a parent UID equal to the
                            // child ends the search. A cycle through other UIDs would recurse
                            // without end.
                            if (currentUID.equals(childUID)) {
                                SoftwareObject finalSo = regService
                                        .getNewestSoftwareObject(currentUID);
                                parentName = finalSo.getDescription();
                                break;
                            } else {
                                tmpName = findParentRecursively(currentUID);
                                if (tmpName != null)
                                    parentName = tmpName;
                            }
                        }
                    }
                }
            }
        } catch (ServiceException e) {
        }

        return parentName;
    }

    /**
     * Find out for a specific featureId who is its parent.
     *
     * @param childUID
     *            (product or feature uid)
     * @return The UID of the parent found or null if not installed.
     */
    public String findParentUIDRecursively(String childUID) {

        String parentName = null;
        try {
            RegistryService regService = (RegistryService) wizardServices
                    .getService("registryService");

            // discover all real parents
            SoftwareObject[] so = regService.getSoftwareObjects(childUID);
            SoftwareObjectKey[] sok = (SoftwareObjectKey[]) null;
            String tmpName;

            if ((so != null) && (so.length > 0)) {
                for (int i = 0; i < so.length; i++) {
                    sok = so[i].getParents();

                    if ((sok != null) && (sok.length > 0)) {
                        for (int j = 0; j < sok.length; j++) {
                            String currentUID = sok[j].getUID();
                            if (currentUID.equals(childUID)) {
                                SoftwareObject finalSo = regService
                                        .getNewestSoftwareObject(currentUID);
                                // Later parents overwrite earlier results, so the last one found
                                // wins.
                                parentName = finalSo.getKey().getUID();
                                break;
                            } else {
                                tmpName = findParentUIDRecursively(currentUID);
                                if (tmpName != null)
                                    parentName = tmpName;
                            }
                        }
                    }
                }
            }
        } catch (ServiceException e) {
        }

        return parentName;
    }

    /**
     * Retrieves the installed ibmcim products ids.
     * 
     * @return String array of unique Ids for each installed product; empty here
     */

    public String[] getIBMCimAgentVpdKeys() {
        return new String[] {};
    }

    /**
     * Check if slp service must be reinstalled.
     *
     * @return true if slp service needs to be reinstalled.
     */
    public boolean mustReinstallSlpSrv() {
        return false;
    }

    /**
     * Check if cimom service must be reinstalled.
     *
     * @return true if cimom service needs to be reinstalled.
     */
    public boolean mustReinstallCimomSrv() {
        return false;
    }

    /**
     * Return ESS CLI installation location.
     * 
     * @return the path to ESS CLI installation location
     */
    public String getESSCliInstallLocation() {

        String[] esscliISMPKeys = bundle.getStringArray("ismpESSCLIkey",
                new String[] { "DScli", "ESScli" });
        String path = "";
        String uninstalljar;

        for (int i = 0; i < esscliISMPKeys.length; i++) {
            path = ICASoftwareObjectUtils.getLastInstallPath(esscliISMPKeys[i]);
            uninstalljar = ICASoftwareObjectUtils
                    .getUninstallJar(esscliISMPKeys[i]);
            // Falls back to the last key's path, even if its uninstaller is missing, when no key
            // has both a path and an uninstaller jar.
            if ((path != null) && (path.trim().length() > 0)) {
                if ((new File(FileUtils.createFileName(path, uninstalljar)))
                        .exists()) {
                    break;
                }
            }
        }

        return path;
    }

    /**
     * Look in the system to find out where is the esscli installer directory
     * 
     * @return installer directory or empty if not found
     * @throws ServiceException
     * @throws IOException
     */
    public String findESSCliInstallerDirectory() throws ServiceException,
            IOException {

        return "";
    }
}
