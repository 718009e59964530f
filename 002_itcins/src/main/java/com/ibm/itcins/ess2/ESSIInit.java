/*
 * Prepares an installer wizard for an ESS product in two phases. build registers a fixed list of
 * helper classes and the required wizard services with the builder, and execute configures the
 * running wizard. execute calls makeSpecificSettings first, which maps the generic constants and
 * message sources onto ESS ones. It then creates the shared constants bundle and CimomActions
 * helper, and from them sets up the temp log directory, the search directories, the version
 * values, the titles and the default answers. State passes through instance fields, static Class
 * caches, and named values stored in the wizard services and ICAInstGlobals. Several failed checks
 * end execute early and leave later values unset.
 */
package com.ibm.itcins.ess2;

import com.ibm.itcins.ica1.utils.BackupFileResolverMethod;
import com.ibm.itcins.ica1.utils.BldUtil;
import com.ibm.itcins.ica1.utils.DstFileResolverMethod;
import com.ibm.itcins.ica1.utils.GlobalVariableResolverMethod;
import com.ibm.itcins.ica1.utils.ICAInstGlobals;
import com.ibm.itcins.ica1.utils.ICAStringUtils;
import com.ibm.itcins.ica1.utils.KitFileResolverMethod;
import com.ibm.itcins.ica1.utils.ShowMessage;
import com.ibm.itcins.ica1.utils.SoftwareVersionUtils;
import com.ibm.itcins.ica1.utils.Utilities;
import com.ibm.itcins.ica1.utils.Utl;
import com.ibm.itcins.ica2.CimomActions;
import com.ibm.itcins.ica2.ICAInstConst;
import com.installshield.product.service.product.ProductService;
import com.installshield.util.FileUtils;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.security.SecurityService;
import com.installshield.wizard.swing.SwingWizardUI;

import java.awt.Button;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JButton;

/**
 * Being a WizardAction, it offers two entry points: build receives a WizardBuilderSupport while
 * the installer is assembled, and execute receives a WizardBeanEvent when the action runs.
 */
public class ESSIInit
    extends WizardAction
{
    /**
     * Path of the product bean descriptor. The ProductService calls in execute pass this same path
     * as a literal string.
     */
    public static final String PRODUCT_URL = "/product.xml";

    /**
     * Product service handle, looked up in execute by the "productService" name that build
     * declares as required. It is fetched again before the retained-property writes.
     */
    private ProductService prodService = null;
    /**
     * Helper created in execute from this action and 'I'. It supplies the temporary log name, the
     * product version used as the CIMOM reference, the installed state, the last install path and
     * the four response variables.
     */
    private CimomActions actions = null;

    /**
     * Product window title resolved from the ICAIns messages. It is joined with installer to form
     * the wizard titles and is reused as the product's localized display name and description.
     */
    private String title = null;
    /**
     * Either the installer label or the patch-wizard label, chosen from patch.
     */
    private String installer = null;
    /**
     * Log directory under the system temp directory. execute creates it when it is missing; when
     * it already exists, execute deletes the temporary log file in the temp directory instead.
     */
    private File logDirFile = null;
    private File saveConf = null;
    /**
     * Constants object created by class name in execute. It supplies display names, file names,
     * the product key and the fallback productVRMF, and it is published in ICAInstGlobals as
     * ResourceBundleReference.
     */
    private ICAInstConst bundle = null;

    public String versionJar;
    /**
     * The wizard's UI, captured near the end of execute to choose installationType. It is null
     * when the wizard has no UI object.
     */
    public WizardUI wizardUI = null;
    /**
     * Becomes true only when the product bean's patch property says so, and stays false if reading
     * it raised a ServiceException. It selects the title wording and the saveConfiguration and
     * startUpgrade defaults.
     */
    private boolean patch = false;

    /**
     * Static cache of Class objects looked up by name in build, with one field per class name. A
     * field that is still null after a failed lookup makes the next build try the lookup again.
     * cachedIcaInstConstClass is also read and filled by execute.
     */
    static Class cachedExternalFilesClass;
    static Class cachedIcaInstConstClass;
    static Class cachedUtilitiesClass;
    static Class cachedIca2InitActionClass;
    static Class cachedServiceExceptionClass;
    static Class cachedRegistryServiceClass;
    static Class cachedIcaInstallResourcesClass;
    static Class cachedShowMessageClass;
    static Class cachedCimomActionsClass;
    static Class cachedBldUtilClass;
    static Class cachedUtlClass;
    static Class cachedIcaInstGlobalsClass;
    static Class cachedIcaStringUtilsClass;
    static Class cachedConstResourceBundleClass;
    static Class cachedCmdExceptionClass;
    static Class cachedProcUtlClass;
    static Class cachedIcaResumeClass;
    static Class cachedIcaProfileParserClass;
    static Class cachedBackupFileClass;
    static Class cachedW32ICATNativeLibClass;
    static Class cachedIcaPartitionsSpaceHelperClass;
    static Class cachedIcaPartitionsSpaceClass;
    static Class cachedIcaWizardPanelClass;
    static Class cachedIcaNotAllowedEmptyListenerClass;
    static Class cachedVersionConvertorClass;
    static Class cachedCheckExtFileClass;
    static Class cachedIca2ExternalFilesClass;
    static Class cachedAwtColumnConstraintsClass;
    static Class cachedRexClass;
    static Class cachedConditionalParserClass;
    static Class cachedGlobalVariableResolverMethodClass;
    static Class cachedBackupFileResolverMethodClass;
    static Class cachedDstFileResolverMethodClass;
    static Class cachedKitFileResolverMethodClass;
    static Class cachedBackupVersionsFileClass;
    static Class cachedUnZipFileClass;
    static Class cachedSoftwareVersionUtilsClass;
    static Class cachedProductActionTimeBasedPercentEstimatorClass;
    static Class cachedActionTimeBasedPercentEstimatorClass;
    static Class cachedEarTransportCIMOMPortsModifyClass;
    static Class cachedCimomPortsResolverClass;
    static Class cachedColumnLayoutClass;
    static Class cachedSwingColumnConstraintsClass;
    static Class cachedIcaSoftwareObjectUtilsClass;
    static Class cachedUtilitiesProdBeanClass;
    static Class cachedWin32ServiceClass;
    static Class cachedWin2kServiceStatusProcessClass;
    static Class cachedW32ServiceUtilsClass;
    static Class cachedLppUtlClass;
    static Class cachedRpmUtlClass;
    static Class cachedEssiConstClass;
    static Class cachedEssInstallResourcesClass;
    static Class cachedEssCimomPortsResolverClass;
    static Class cachedLinuxSystemClass;
    static Class cachedBackupSupportClass;
    static Class cachedPortUtilsClass;


    /**
     * Registers the classes and services the installer needs at run time.
     */
    public void build (WizardBuilderSupport support)
    {
        try
        {
            // Created inside the try, before any registration. An IOException from this call or
            // from any later registration skips the remaining entries and is logged by the catch.
            // The required-service declarations after the catch run either way.
            new BldUtil ();
            
            // Each block follows the same pattern. The Class object is looked up by name once and
            // cached in its static field, and only its name is handed to the builder. A class the
            // kit does not hold is logged and skipped, and the rest of the list is still registered.
            Class classCachedVar0 = cachedExternalFilesClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.installshield.product.actions.ExternalFiles");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedExternalFilesClass = classCachedVar0;
            }
            // A class whose lookup failed is never registered, and its ClassNotFoundException
            // never leaves the block, so the next entry is still tried.
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedIcaInstConstClass;
            if (classCachedVar0 == null) {
                try {
                    // This is the same name execute loads for the constants object, and it is the
                    // first name given a replacement in makeSpecificSettings.
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica2.ICAInstConst");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedIcaInstConstClass = classCachedVar0;
            }
            // Sent through BldUtil.putClass together with the builder instead of support.putClass.
            // CimomActions, Utl, ConstResourceBundle, ProcUtl, BackupFile, W32ICATNativeLib and
            // ESSIConst take the same route, so keep an entry on its route when moving it.
            if (classCachedVar0 != null) BldUtil.putClass (support, classCachedVar0.getName ());
            
            classCachedVar0 = cachedUtilitiesClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.Utilities");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedUtilitiesClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedIca2InitActionClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica2.ICA2InitAction");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedIca2InitActionClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedServiceExceptionClass;
            if (classCachedVar0 == null) {
                try {
                    // Framework classes sit in the same list as product ones. execute catches
                    // ServiceException around each of its service lookups.
                    classCachedVar0 = Class.forName ("com.installshield.wizard.service.ServiceException");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedServiceExceptionClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedRegistryServiceClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.installshield.product.service.registry.RegistryService");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedRegistryServiceClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedIcaInstallResourcesClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica2.ICAInstallResources");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedIcaInstallResourcesClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedShowMessageClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.ShowMessage");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedShowMessageClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            // CimomActions is registered here because execute creates it through
            // CimomActions.instantiate.
            classCachedVar0 = cachedCimomActionsClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica2.CimomActions");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedCimomActionsClass = classCachedVar0;
            }
            if (classCachedVar0 != null) BldUtil.putClass (support, classCachedVar0.getName ());
            
            classCachedVar0 = cachedBldUtilClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.BldUtil");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedBldUtilClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedUtlClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.Utl");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedUtlClass = classCachedVar0;
            }
            if (classCachedVar0 != null) BldUtil.putClass (support, classCachedVar0.getName ());
            
            classCachedVar0 = cachedIcaInstGlobalsClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.ICAInstGlobals");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedIcaInstGlobalsClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedIcaStringUtilsClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.ICAStringUtils");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedIcaStringUtilsClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedConstResourceBundleClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.ConstResourceBundle");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedConstResourceBundleClass = classCachedVar0;
            }
            if (classCachedVar0 != null) BldUtil.putClass (support, classCachedVar0.getName ());
            
            classCachedVar0 = cachedCmdExceptionClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.CmdException");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedCmdExceptionClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedProcUtlClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.ProcUtl");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedProcUtlClass = classCachedVar0;
            }
            if (classCachedVar0 != null) BldUtil.putClass (support, classCachedVar0.getName ());
            
            classCachedVar0 = cachedIcaResumeClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.ICAResume");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedIcaResumeClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedIcaProfileParserClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.ICAProfileParser");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedIcaProfileParserClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedBackupFileClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.BackupFile");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedBackupFileClass = classCachedVar0;
            }
            if (classCachedVar0 != null) BldUtil.putClass (support, classCachedVar0.getName ());
            
            classCachedVar0 = cachedW32ICATNativeLibClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.W32ICATNativeLib");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedW32ICATNativeLibClass = classCachedVar0;
            }
            if (classCachedVar0 != null) BldUtil.putClass (support, classCachedVar0.getName ());
            
            classCachedVar0 = cachedIcaPartitionsSpaceHelperClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.ICAPartitionsSpaceHelper");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedIcaPartitionsSpaceHelperClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedIcaPartitionsSpaceClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.ICAPartitionsSpace");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedIcaPartitionsSpaceClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedIcaWizardPanelClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.ICAWizardPanel");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedIcaWizardPanelClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedIcaNotAllowedEmptyListenerClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.ICANotAllowedEmptyListener");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedIcaNotAllowedEmptyListenerClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedVersionConvertorClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.VersionConvertor");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedVersionConvertorClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedCheckExtFileClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.CheckExtFile");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedCheckExtFileClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedIca2ExternalFilesClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica2.ICA2ExternalFiles");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedIca2ExternalFilesClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            // Two different ColumnConstraints classes are registered, one from the AWT wizard
            // package and one from the Swing package. Each has its own cache field, so one failing
            // lookup does not affect the other.
            classCachedVar0 = cachedAwtColumnConstraintsClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.installshield.wizard.awt.ColumnConstraints");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedAwtColumnConstraintsClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedRexClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.installshield.util.rex.Rex");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedRexClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedConditionalParserClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.ConditionalParser");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedConditionalParserClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            // The four resolver-method classes registered from here on are the same ones execute
            // creates and adds to the wizard services.
            classCachedVar0 = cachedGlobalVariableResolverMethodClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.GlobalVariableResolverMethod");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedGlobalVariableResolverMethodClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedBackupFileResolverMethodClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.BackupFileResolverMethod");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedBackupFileResolverMethodClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedDstFileResolverMethodClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.DstFileResolverMethod");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedDstFileResolverMethodClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedKitFileResolverMethodClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.KitFileResolverMethod");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedKitFileResolverMethodClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedBackupVersionsFileClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica2.BackupVersionsFile");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedBackupVersionsFileClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedUnZipFileClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica2.UnZipFile");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedUnZipFileClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedSoftwareVersionUtilsClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.SoftwareVersionUtils");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedSoftwareVersionUtilsClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedProductActionTimeBasedPercentEstimatorClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.ProductActionTimeBasedPercentEstimator");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedProductActionTimeBasedPercentEstimatorClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedActionTimeBasedPercentEstimatorClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.ActionTimeBasedPercentEstimator");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedActionTimeBasedPercentEstimatorClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedEarTransportCIMOMPortsModifyClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.EARTransportCIMOMPortsModify");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedEarTransportCIMOMPortsModifyClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedCimomPortsResolverClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica2.CIMOMPortsResolver");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedCimomPortsResolverClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedColumnLayoutClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.installshield.swing.ColumnLayout");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedColumnLayoutClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedSwingColumnConstraintsClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.installshield.swing.ColumnConstraints");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedSwingColumnConstraintsClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedIcaSoftwareObjectUtilsClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.ICASoftwareObjectUtils");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedIcaSoftwareObjectUtilsClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedUtilitiesProdBeanClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.UtilitiesProdBean");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedUtilitiesProdBeanClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            // The Windows service classes are registered on every build, as are the LPPUtl, RPMUtl
            // and LINUXSystem entries further down. The list carries no platform condition.
            classCachedVar0 = cachedWin32ServiceClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.installshield.wizard.platform.win32.Win32Service");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedWin32ServiceClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedWin2kServiceStatusProcessClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.installshield.wizard.platform.win32.win32service.Win2kServiceStatusProcess");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedWin2kServiceStatusProcessClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedW32ServiceUtilsClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.W32ServiceUtils");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedW32ServiceUtilsClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedLppUtlClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.LPPUtl");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedLppUtlClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedRpmUtlClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.RPMUtl");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedRpmUtlClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            // ESSIConst is the replacement that makeSpecificSettings maps both ICAInstConst names
            // to. It goes through BldUtil.putClass, like the ICAInstConst entry it stands in for.
            classCachedVar0 = cachedEssiConstClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ess2.ESSIConst");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedEssiConstClass = classCachedVar0;
            }
            if (classCachedVar0 != null) BldUtil.putClass (support, classCachedVar0.getName ());
            
            // This is the second resource class name that makeSpecificSettings gives to the ICAIns
            // message source, so it is registered next to ICAInstallResources.
            classCachedVar0 = cachedEssInstallResourcesClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ess2.ESSInstallResources");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedEssInstallResourcesClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            // The ESS port resolver is registered after the generic CIMOMPortsResolver above, and
            // the two have separate cache fields.
            classCachedVar0 = cachedEssCimomPortsResolverClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ess2.ESSCIMOMPortsResolver");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedEssCimomPortsResolverClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedLinuxSystemClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.LINUXSystem");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedLinuxSystemClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            classCachedVar0 = cachedBackupSupportClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.BackupSupport");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedBackupSupportClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
            // PortUtils is the last entry, so a failure in any earlier registration that raises
            // IOException means it is never registered.
            classCachedVar0 = cachedPortUtilsClass;
            if (classCachedVar0 == null) {
                try {
                    classCachedVar0 = Class.forName ("com.ibm.itcins.ica1.utils.PortUtils");
                } catch (ClassNotFoundException ex) {
                    logEvent (this, "err", ex.toString ());
                }
                cachedPortUtilsClass = classCachedVar0;
            }
            if (classCachedVar0 != null) support.putClass (classCachedVar0.getName ());
            
        }
        catch ( IOException e )
        {
            // Only IOException reaches this catch, because each lookup above handles its own
            // ClassNotFoundException.
            logEvent (this, "err", e.toString ());
        }

        // These are declared after the try and catch, so they are required even when class
        // registration stopped early. execute looks up productService and securityService by these
        // same names.
        support.putRequiredService ("registryService");
        support.putRequiredService ("productService");
        support.putRequiredService ("win32Service");
        support.putRequiredService ("win32RegistryService");
        support.putRequiredService ("fileService");
        support.putRequiredService ("securityService");
        support.putRequiredService ("logService");
    }

    /**
     * The action to be performed during installation.
     */
    public void execute (WizardBeanEvent event)
    {
        // Runs before any ShowMessage.gi("ICAIns") lookup or Utilities.instantiate call below. The
        // ESS replacements and the ICAIns resource class names it sets are therefore in place when
        // those calls run.
        makeSpecificSettings ();

        // References are made for the ICAIns source with ICA1, ICA2 and null, after
        // makeSpecificSettings has given that source its resource class names.
        ShowMessage.makeReference("ICAIns", "ICA1");
        ShowMessage.makeReference("ICAIns", "ICA2");
        ShowMessage.makeReference("ICAIns", null);
        // Both global helpers receive this action before the resolvers, Utilities.checkTempSpace
        // and the other static helper calls below run.
        ICAInstGlobals.setWizard( this);
        Utilities.setWizard( this);

        // Four string resolver methods, each built on the wizard, are added to the wizard services
        // before resolveString is first called for the temp directory.
        getWizard().getServices().addStringResolverMethod (new GlobalVariableResolverMethod(getWizard()));
        getWizard().getServices().addStringResolverMethod (new KitFileResolverMethod(getWizard()));
        getWizard().getServices().addStringResolverMethod (new DstFileResolverMethod(getWizard()));
        getWizard().getServices().addStringResolverMethod (new BackupFileResolverMethod(getWizard()));

        // Created once per execute. Its getters are read further down, so it must exist before the
        // temp log cleanup and the version checks.
        actions = CimomActions.instantiate (this, 'I');

        // Uses the same cached lookup as build, but a missing class is rethrown as
        // NoClassDefFoundError instead of being logged, because every bundle call below needs the
        // constants object.
        Class classCachedVar0 = cachedIcaInstConstClass;
        if (classCachedVar0 == null) {
            try {
                classCachedVar0 = Class.forName ("com.ibm.itcins.ica2.ICAInstConst");
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError (ex.getMessage ());
            }
            cachedIcaInstConstClass = classCachedVar0;
        }
        // Created by class name through Utilities.instantiate rather than with new, and the result
        // is cast to ICAInstConst. Every bundle.getString below depends on this object.
        bundle = (ICAInstConst)Utilities.instantiate (classCachedVar0.getName ());
        // CIMOMNAME is published from the bundle's display-name entry without a fallback. The
        // version-mismatch check further down reads the same key with a default.
        ICAInstGlobals.setString("CIMOMNAME", bundle.getString("ICAInstall.CimomDisplayName"));

        getWizard().getServices().setValue("Product_ShortDisplayName", bundle.getString("Product_DisplayName"));

        // $D(temp) is resolved through the wizard's string resolution. The log directory is the
        // bundle's applicationTmpLogDirName joined to it by Utilities.concatenateDirFile.
        String systemTmpDirectory = resolveString("$D(temp)");
        logDirFile = new File( Utilities.concatenateDirFile(systemTmpDirectory, bundle.getString("applicationTmpLogDirName")));

        // When the directory is new it is created, and if mkdirs fails the wizard exits with
        // status 2 and the localized cannotCreateLogDir text naming the path. When it already
        // exists, a leftover temporary log in the temp directory is deleted instead.
        if (!logDirFile.exists()) {
            boolean result = logDirFile.mkdirs();
            if (!result) {
                String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.cannotCreateLogDir", new String[] {
                    logDirFile.toString()
                }, "");
                getWizard().exit(2, text);
            }
        } else {
            // The temporary log name comes from the helper and is joined to the temp directory
            // itself, not to the log directory.
            File tmpLog = new File(Utilities.concatenateDirFile(systemTmpDirectory, actions.getTemporaryLog()));
            if ((tmpLog != null) && tmpLog.exists()) {
                tmpLog.delete();
            }
        }
        // Utilities.checkTempSpace returns null when there is enough room. Any other value is the
        // message to show, and execute stops after the fatal error, before any directory or
        // version setup.
        String textNotEnoughTempSpace = Utilities.checkTempSpace(20, this);
        if (textNotEnoughTempSpace != null) {
            ShowMessage.gi("ICAIns").fatalError0(this, null, textNotEnoughTempSpace);

            return;
        }

        // The installer directory comes from the wizard value, or from
        // Utilities.findInstallerDirectory when that value is null or blank.
        String instDir = (String) getServices().getValue("InstallerDirectory");
        if ((instDir == null) || (instDir.trim().length() == 0)) {
            instDir = Utilities.findInstallerDirectory();
        }

        // Slashes and backslashes are both replaced by the platform separator, and a trailing
        // separator is added. On Windows "C:/kit/disk1" becomes "C:\kit\disk1\", and on Unix "
        // /opt/kit " is trimmed to "/opt/kit/". A blank value is left untrimmed and gets no
        // separator. The result is written back to the services.
        if (instDir.trim().length() > 0) {
            instDir = instDir.trim().replace('/', File.separator.charAt(0)).replace('\\', File.separator.charAt(0));
        }
        if ((instDir.trim().length() > 0) && (!instDir.endsWith(File.separator))) {
            instDir = new StringBuffer(String.valueOf(instDir)).append(File.separator).toString();
        }
        getServices().setValue("InstallerDirectory", instDir);

        // The alternate directory is optional. When it is present and non-blank it gets the same
        // trimming, separator replacement and trailing separator, and is written back. A blank but
        // non-null value is left unchanged.
        String instAltDir = (String) getServices().getValue("InstallerAltDirectory");
        if ((instAltDir != null) && (instAltDir.trim().length() > 0)) {
            instAltDir = instAltDir.trim().replace('/', File.separator.charAt(0))
               .replace('\\', File.separator.charAt(0));

            if (!instAltDir.endsWith(File.separator)) {
                instAltDir = new StringBuffer(String.valueOf(instAltDir)).append(File.separator).toString();
            }
            getServices().setValue("InstallerAltDirectory", instAltDir);
        }

        String[] searchDirs = (String[]) null;

        // Any non-null alternate directory, even a blank one, is placed ahead of the installer
        // directory in the array given to ICAStringUtils.setSearchDirectories.
        if (instAltDir != null) {
            searchDirs = new String[] {
                instAltDir, instDir
            };
        } else {
            searchDirs = new String[] {
                instDir
            };
        }

        ICAStringUtils.setSearchDirectories(searchDirs);

        // The title is resolved without arguments or a default. It feeds the begin message, the
        // wizard titles and the retained product properties below.
        title = ShowMessage.gi("ICAIns").resolve("ICAInstall.productWindowTitle", null, null);

        // The helper's product version is the fallback for slpVRMF and cimomVRMF, and it is the
        // reference that a cimomVRMF read from the versions file must equal.
        String[] ibmicaVers = actions.getProductVersion();

        // The bundle is published before the versions file is read, so code reached through
        // SoftwareVersionUtils can find it under ResourceBundleReference.
        ICAInstGlobals.setValue("ResourceBundleReference", bundle);

        // A null result is reported with the VersionFileNotExists message, naming
        // Files.productversions under the installer directory, and execute stops there.
        Hashtable hashVers = SoftwareVersionUtils.readVersionsFromFile(1, false);
        if (hashVers == null) {
            ShowMessage.gi("ICAIns").fatalError1(this, "", "ICAInstall.VersionFileNotExists",
                FileUtils.createFileName(instDir, bundle.getString("Files.productversions")), null);

            return;
        }

        String[] componentOldestUpgradableVers;

        if (hashVers == null) {
            componentOldestUpgradableVers = new String[] {
                "0", "0", "0", "0"
            };
        } else {
            // When productKeyList_OldestUpgradable is missing, the value falls back to four "0"
            // parts, which are stored as the dot-joined OldestUpgradableVersion.
            componentOldestUpgradableVers = (String[]) hashVers.get("productKeyList_OldestUpgradable");
            if (componentOldestUpgradableVers == null) {
                componentOldestUpgradableVers = new String[] {
                    "0", "0", "0", "0"
                };
            }
        }
        ICAInstGlobals.setValue("OldestUpgradableVersion", ICAStringUtils.arrayToString(componentOldestUpgradableVers, "."));

        String[] prodVers = (String[]) null;
        if (hashVers != null) {
            prodVers = (String[]) hashVers.get("productVRMF");
        }
        String productVersion;

        // The version shown in the begin message is the file's productVRMF when present, otherwise
        // the bundle's productVRMF array, joined with dots.
        if (prodVers != null) {
            productVersion = ICAStringUtils.arrayToString(prodVers, ".");
        } else {
            productVersion = ICAStringUtils.arrayToString(bundle.getStringArray("productVRMF"), ".");
        }

        // The begin message joins title and version with a space and is written under the
        // BeginingMsg key.
        String beginMessage = Utilities.newOrFixMessage("ICAInstall.BeginingMsg", new String[] {
            new StringBuffer(String.valueOf(title)).append(" ").append(productVersion).toString()
        }, null);
        ShowMessage.writeLogOutputOnce("BeginingMsg", beginMessage);

        try
        {
            // patch is read from the product bean. A ServiceException here skips both the isPatch
            // global and the install-location update, and leaves patch false.
            prodService = (ProductService) getService("productService");
            patch = ((Boolean) prodService.getProductBeanProperty("/product.xml", "product", "patch")).booleanValue();

            ICAInstGlobals.setBoolean("isPatch", patch);

            // For an existing installation, the product's installLocation is replaced by the last
            // install path recorded under productKey, unless that path is null or empty.
            if (actions.isProductInstalled()) {
                String newPath = actions.getLastInstallPath(bundle.getString("productKey"));

                if ((newPath != null) && (newPath.length() > 0)) {
                    prodService.setProductBeanProperty("/product.xml", "product", "installLocation", newPath);
                }
            }

        }
        catch (ServiceException e) {
            logEvent(this, "err", e.toString());
        }

        // The patch wording is used when patch is set. The label is joined with title into the
        // wizard title, the default title and the prefix title, which ends with " - ". For
        // example, title "X" with label "Installer" gives "X Installer" and "X Installer - ".
        if (!patch) {
            installer = ShowMessage.gi("ICAIns").resolve("ICAInstall.Installer", null, null);
        } else {
            installer = ShowMessage.gi("ICAIns").resolve("ICAInstall.PatchInstWizard", null, null);
        }

        getWizard().setTitle(new StringBuffer(String.valueOf(title)).append(" ").append(installer).toString());

        ShowMessage.gi("ICAIns").setDefaultWizardTitle(new StringBuffer(String.valueOf(title)).append(" ").append(installer).toString());

        ShowMessage.gi("ICAIns").setPrefixWizardTitle(new StringBuffer(String.valueOf(title)).append(" ").append(installer).append(" - ").toString());

        // Each response variable changes a default only when the helper returns 2. Any other value
        // leaves the wizard value as it was.
        int stopProcessesResponseVar = actions.getStopProcessesResponseVar();
        if (stopProcessesResponseVar == 2) {
            getWizard().getServices().setValue("stopProcessesResponse", "NO");
        }

        int saveConfigurationVar = actions.getSaveConfigurationVar();
        if (saveConfigurationVar == 2) {
            getWizard().getServices().setValue("saveConfiguration", "YES");
        }

        // For a patch, saveConfiguration is forced to NO after the check above, which overrides a
        // YES set from saveConfigurationVar.
        if (patch) {
            getWizard().getServices().setValue("saveConfiguration", "NO");
        }

        // startUpgrade is set only when startUpgradeVar is 2, and then to YES for a patch and NO
        // otherwise.
        int startUpgradeVar = actions.getStartUpgradeVar();
        if (startUpgradeVar == 2) {
            if (patch) {
                getWizard().getServices().setValue("startUpgrade", "YES");
            } else {
                getWizard().getServices().setValue("startUpgrade", "NO");
            }
        }

        int checkPrerequisiteVar = actions.getCheckPrerequisiteVar();
        if (checkPrerequisiteVar == 2) {
            getWizard().getServices().setValue("checkPrerequisite", "YES");
        }

        // The navigation options are changed only when a bean named WelcomePanel exists and is a
        // WizardPanel. Otherwise nothing happens.
        WizardBean welcomePanel = getWizard().getWizardTree().findWizardBean("WelcomePanel");
        if ((welcomePanel != null) && ((welcomePanel instanceof WizardPanel))) {
            ((WizardPanel) welcomePanel).setNavigationOptions(6);
        }

        // os.name defaults to an empty string and is uppercased. A name starting with "windows" in
        // any case therefore gets the Windows message, and every other name, including a missing
        // property, gets the root message.
        String osName = System.getProperty("os.name", "").toUpperCase();

        // A ServiceException from the security service is swallowed and leaves the flag false. The
        // user is then treated as a non-administrator, and execute stops with a fatal error.
        boolean isCurrentUserAdmin = false;
        try {
            SecurityService secu = (SecurityService) getService("securityService");
            isCurrentUserAdmin = secu.isCurrentUserAdmin();
        } catch (ServiceException ex) {}
        if (!isCurrentUserAdmin) {
            if (osName.startsWith("WINDOWS")) {
                ShowMessage.gi("ICAIns").fatalError0(this, null, "ICAInstall.notAdmin");
                return;
            }
            ShowMessage.gi("ICAIns").fatalError0(this, null, "ICAInstall.notRoot");
            return;
        }

        // Records the Next button's original caption as InitialNextLabel, and only when no value
        // exists yet. The Swing UI gives it as a JButton's text and the AWT UI as a Button's
        // label, each read through the event's user interface.
        if ((getWizard().getUI() instanceof SwingWizardUI)) {
            if (((((SwingWizardUI) getWizard().getUI()).getNavigationController().next() instanceof JButton))
                    && (getWizard().getServices().getValue("InitialNextLabel") == null)) {
                String initialNextLabel = ((JButton) ((SwingWizardUI) event.getUserInterface()).getNavigationController().next())
                        .getText();
                getWizard().getServices().setValue("InitialNextLabel", initialNextLabel);
            }
        } else if (((getWizard().getUI() instanceof AWTWizardUI))
                && ((((AWTWizardUI) getWizard().getUI()).getNavigationController().next() instanceof Button))
                && (getWizard().getServices().getValue("InitialNextLabel") == null)) {
            String initialNextLabel = ((Button) ((AWTWizardUI) event.getUserInterface()).getNavigationController().next()).getLabel();
            getWizard().getServices().setValue("InitialNextLabel", initialNextLabel);
        }

        try
        {
            // ResumeFile is the system drive string followed directly by the bundle's
            // Files.ResumeFile name. No separator is added here.
            Utl utl = Utl.instantiate(this);
            getServices().setValue("ResumeFile", new StringBuffer(String.valueOf(utl.getSystemDrive())).append(bundle.getString("Files.ResumeFile")).toString());

            prodService = (ProductService) getService("productService");

            // The retained display name and description are both set to the product window title.
            prodService.setRetainedProductBeanProperty("/product.xml", "product", "localizedDisplayName", title);
            prodService.setRetainedProductBeanProperty("/product.xml", "product", "description", title);

            // overwriteJVM defaults to yes only when nothing has set it before this action runs.
            if (getWizard().getServices().getValue("overwriteJVM") == null) {
                getWizard().getServices().setValue("overwriteJVM", "yes");
            }

            // productVRMF is stored in the services as a String array, taken from the versions
            // file or else from the bundle array.
            if (hashVers != null) {
                prodVers = (String[]) hashVers.get("productVRMF");
            }
            if (prodVers != null) {
                getServices().setValue("productVRMF", prodVers);
            } else {
                getServices().setValue("productVRMF", bundle.getStringArray("productVRMF"));
            }

            // slpVRMF comes from the versions file when present, otherwise from the helper's
            // product version.
            String[] slpVers = (String[]) null;
            if (hashVers != null) {
                slpVers = (String[]) hashVers.get("slpVRMF");
            }
            if (slpVers != null) {
                getServices().setValue("slpVRMF", slpVers);
            } else {
                getServices().setValue("slpVRMF", ibmicaVers);
            }

            String[] cimomVers = (String[]) null;
            if (hashVers != null) {
                cimomVers = (String[]) hashVers.get("cimomVRMF");
            }
            if (cimomVers != null)
            {
                if (Utilities.compareVersion(ICAStringUtils.arrayToString(cimomVers, "."), ICAStringUtils.arrayToString(ibmicaVers, ".")) != 0)
                {
                    // "CIM Object Manager" is used when the bundle has no CimomDisplayName entry.
                    String cimomName = bundle.getString("ICAInstall.CimomDisplayName", "CIM Object Manager");
                    ShowMessage.gi("ICAIns").fatalError3(this, "", "ICAInstall.VersionsNotMatch", cimomName, ICAStringUtils.getSearchedFilePath(bundle.getString("Files.productversions")), ICAStringUtils.goodSlashes(ICAStringUtils.getSearchedFilePath(Utilities.concatenateDirFile(new String[]{"cimom", "ibmica.jar", "com/ibm/cim/version.txt"}))));
                    
                    return;
                }
                getServices().setValue("cimomVRMF", cimomVers);
            } else {
                getServices().setValue("cimomVRMF", ibmicaVers);
            }

        }
        catch (ServiceException ser)
        {
            // A ServiceException in this block is logged and the remaining version values in it
            // are skipped, but installationType and isInstalling below are still set.
            logEvent(this, "err", ser.toString());
        }

        this.wizardUI = getWizard().getUI();

        // installationType is 0 for an AWT UI, 1 for a console UI and 2 when there is no UI. A UI
        // of any other class sets no value here.
        if (this.wizardUI != null) {
            if ((this.wizardUI instanceof AWTWizardUI)) {
                ICAInstGlobals.setInt("installationType", 0);
            } else if ((this.wizardUI instanceof ConsoleWizardUI)) {
                ICAInstGlobals.setInt("installationType", 1);
            }

        } else {
            ICAInstGlobals.setInt("installationType", 2);
        }
        // isInstalling is set only when execute runs to its end; every early return above leaves
        // it unset.
        ICAInstGlobals.setBoolean("isInstalling", true);
    }

    /**
     * Redirects the generic constants and resource bundles to the ESS ones.
     */
    protected void makeSpecificSettings()
    {
        // Called first in execute and declared protected, so a subclass override changes these
        // settings before anything else in execute runs. Both the ica2 and the ica1 ICAInstConst
        // names are mapped to ESSIConst.
        BldUtil.setReplForInstantiate("com.ibm.itcins.ica2.ICAInstConst", "com.ibm.itcins.ess2.ESSIConst");
        BldUtil.setReplForInstantiate("com.ibm.itcins.ica1.ICAInstConst", "com.ibm.itcins.ess2.ESSIConst");
        // The ICAIns message source is given the generic ICAInstallResources and the ESS-specific
        // ESSInstallResources class names, in that order. Both classes are registered in build.
        ShowMessage.gi("ICAIns", this, new String[] {
            "com.ibm.itcins.ica2.ICAInstallResources",
            "com.ibm.itcins.ess2.ESSInstallResources"
        });
    }
}
