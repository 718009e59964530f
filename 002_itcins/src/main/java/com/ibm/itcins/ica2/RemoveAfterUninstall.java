/*
 * Runs as an installer wizard action that, once the product reports itself uninstalled, deletes
 * leftover directories under the install location. execute first calls isProductUninstalled, which
 * reads the root software object of /product.xml through the product service. Only when that
 * object's install status is 4 does execute fetch the dirsToBeRemovedAfterUninst list from
 * ICAInstConst. It then deletes each entry that exists as a directory, using Utl.rmdir on Unix and
 * Utilities.deleteAllYouCan elsewhere. Exceptions are swallowed at each level, so a failed check
 * or deletion ends quietly instead of failing the wizard.
 */
package com.ibm.itcins.ica2;

import com.ibm.itcins.ica1.utils.ConstResourceBundle;
import com.ibm.itcins.ica1.utils.Utilities;
import com.ibm.itcins.ica1.utils.Utl;
import com.installshield.product.SoftwareObject;
import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.file.FileService;

public class RemoveAfterUninstall extends WizardAction {
    static Class<? extends ConstResourceBundle> bundleClass;

    /**
     * Returns false on any exception, so an unreachable service or a missing product tree counts
     * as still installed, and execute then deletes nothing.
     */
    protected boolean isProductUninstalled() {
        boolean rez = false;

        try {
            Class<? extends ConstResourceBundle> cls = bundleClass;
            if (cls == null) {
                try {
                    cls = (Class<? extends ConstResourceBundle>) Class.forName("com.ibm.itcins.ica2.ICAInstConst"); //$NON-NLS-1$
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                bundleClass = cls;
            }

            ICAInstConst bundle = (ICAInstConst) Utilities.instantiate(cls.getName());

            String PRODUCT_URL = "/product.xml";

            boolean success = false;

            ProductService prodService = (ProductService) getServices().getService("productService");

            SoftwareObject softwareObj = (SoftwareObject) prodService.getSoftwareObjectTree(PRODUCT_URL).getRoot();

            // install status 4: the product is no longer installed
            rez = softwareObj.getInstallStatus() == 4;

        } catch (Exception ex) {
        }

        return rez;
    }

    public void execute(WizardBeanEvent event) {

        if (isProductUninstalled()) {
            try {
                Utl utl = Utl.instantiate();
                FileService fileService = (FileService) getServices().getService("fileService");

                Class<? extends ConstResourceBundle> cls = bundleClass;
                if (cls == null) {
                    try {
                        cls = (Class<? extends ConstResourceBundle>) Class.forName("com.ibm.itcins.ica2.ICAInstConst"); //$NON-NLS-1$
                    } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                    bundleClass = cls;
                }

                ICAInstConst bundle = (ICAInstConst) Utilities.instantiate(cls.getName());
                String[] dirToBeRem = (String[]) bundle.getObject("dirsToBeRemovedAfterUninst");

                // Resolves the absoluteInstallLocation property. Each listed name is joined to it
                // with createFileName, so "logs" becomes the logs subdirectory of that location.
                String installLocation = getServices().resolveString("$P(absoluteInstallLocation)");

                for (int i = 0; i < dirToBeRem.length; i++) {
                    String dirFullPath = fileService.createFileName(installLocation, dirToBeRem[i]);
                    // Entries that are missing, or that are plain files, are skipped.
                    if (fileService.fileExists(dirFullPath) && fileService.isDirectory(dirFullPath)) {
                        // Each directory gets its own try, so one failed removal does not stop the
                        // rest of the list.
                        try {
                            if (Utilities.isUnix()) {
                                utl.rmdir(dirFullPath, null, null);
                            } else {
                                Utilities.deleteAllYouCan(dirFullPath);
                            }
                        } catch (Exception ee) {
                        }
                    }
                }

            } catch (Exception e) {
            }
        }
    }
}
