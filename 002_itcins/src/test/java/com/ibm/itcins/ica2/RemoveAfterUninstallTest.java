/*
 * Checks that RemoveAfterUninstall deletes the product folders only after the product has been
 * uninstalled. The same bean runs twice: once while the product is registered, when nothing is
 * removed, and once after uninstallProduct, when only cimom.properties and logs remain.
 */
package com.ibm.itcins.ica2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.itcins.EssWizardRun;
import com.installshield.wizard.WizardBean;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The uninstall cleanup: the product folders go only once the product is uninstalled.
 */
public class RemoveAfterUninstallTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deletesTheProductFoldersAfterTheUninstall() throws Exception {
        EssWizardRun run = new EssWizardRun(tmp.getRoot());
        assertTrue(run.host.run(run.init));
        // Five entries end up in the install directory: cimom.properties, lib, cimom, slp and
        // logs.
        run.host.copyFiles("cimom/cimom.properties", "cimom.properties");
        run.host.copyFiles("cimom/ibmica.jar", "lib/ibmica.jar");
        run.host.copyFiles("cimom/cimom.properties", "cimom/cimom.properties");
        assertTrue(run.installFile("slp").mkdir() && run.installFile("logs").mkdir());
        run.host.registerProduct();
        WizardBean remove = run.host.addBean("com.ibm.itcins.ica2.RemoveAfterUninstall", "removeAfterUninstall");

        // While the product is still registered the bean succeeds and leaves all five entries in
        // place.
        assertTrue(run.host.run(remove));
        assertEquals(5, run.host.getInstallDir().list().length);

        run.host.uninstallProduct();
        assertTrue(run.host.run(remove));
        String[] left = run.host.getInstallDir().list();
        // File.list gives no fixed order, so the names are sorted before they are compared.
        Arrays.sort(left);
        assertEquals(Arrays.asList("cimom.properties", "logs"), Arrays.asList(left));
    }
}
