/*
 * Tests for CimomActions: saving a configuration folder's files elsewhere and restoring them, the
 * error updateFile gives for a missing file, and how the installed version compares with the kit.
 * Each test runs the wizard's init bean first and then builds the actions from it with
 * instantiate. Version results change once registerProduct has recorded an installed product.
 */
package com.ibm.itcins.ica2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.itcins.EssWizardRun;
import com.ibm.itcins.ica1.utils.ICAInstGlobals;
import com.installshield.product.ProductException;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CimomActions: configuration files saved and restored, the installed version reported.
 */
public class CimomActionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    @Test
    public void savesAndRestoresTheConfigurationFiles() throws Exception {
        EssWizardRun run = new EssWizardRun(tmp.newFolder());
        assertTrue(run.host.run(run.init));
        // The actions are built from the init bean only after it has run.
        CimomActions actions = CimomActions.instantiate(run.init);
        File conf = tmp.newFolder("conf");
        write(new File(conf, "cimom.properties"), "Port=5989\n");
        write(new File(conf, "provider-cfg.xml"), "<providers/>\n");
        File saved = new File(tmp.getRoot(), "saved");

        // Only two of the expected files exist in conf. Those two come back in the first element,
        // and the two absent names, cimom.passwd and truststore, come back in the third. The
        // second and fourth elements are empty here.
        String[] rez = actions.saveConfFiles(conf.getPath(), saved.getPath());
        assertArrayEquals(new String[] { "[provider-cfg.xml, cimom.properties]", "", "[cimom.passwd, truststore]", "" }, rez);

        // The file is overwritten so the restore below has to copy the saved content back, turning
        // Port=1 into Port=5989 again.
        write(new File(conf, "cimom.properties"), "Port=1\n");
        assertEquals("Configuration files restored: [provider-cfg.xml, cimom.properties]. ",
                actions.restoreConfFiles(saved.getPath(), conf.getPath()));
        assertEquals("Port=5989\n", new String(Files.readAllBytes(new File(conf, "cimom.properties").toPath())));
        // updateFile on a file that does not exist has to throw a ProductException; fail() catches
        // a call that returns normally.
        try {
            actions.updateFile(new File(conf, "rc.cimom").getPath());
            fail();
        } catch (ProductException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("rc.cimom to be updated does not exist."));
        }
    }

    @Test
    public void reportsTheInstalledVersion() throws Exception {
        EssWizardRun run = new EssWizardRun(tmp.getRoot(), "1.2.0.0", true);
        assertTrue(run.host.run(run.init));
        CimomActions actions = CimomActions.instantiate(run.init);
        assertArrayEquals(new String[] { "1", "2", "0", "0" }, actions.getProductVersion());
        // With nothing registered yet, icaVersionInstalled returns 2.
        assertEquals(2, actions.icaVersionInstalled());

        // Once the product is registered, the last install path is the host's install directory
        // and InstalledProductVRMF holds three parts, 1.2.0.
        run.host.registerProduct();
        assertTrue(actions.isProductInstalled());
        assertEquals(run.host.getInstallDir().getAbsolutePath(), actions.getLastInstallPath("ibmcimagent"));
        assertEquals(-1, actions.icaVersionInstalled());
        assertEquals("1.2.0", ICAInstGlobals.getString("InstalledProductVRMF"));
        assertEquals(0, actions.compareVersions("ibmcimagent"));
        assertArrayEquals(new int[] { 2, 22 }, actions.checkProductUpgradability());
    }

    @Test
    public void comparesTheInstalledVersionWithTheKits() throws Exception {
        EssWizardRun run = new EssWizardRun(tmp.getRoot()); // 1.2.0.1 installed from a 1.2.0.1 kit
        assertTrue(run.host.run(run.init));
        run.host.registerProduct();
        CimomActions actions = CimomActions.instantiate(run.init);
        assertEquals(0, actions.icaVersionInstalled());
        run.host.getServices().setValue("productVRMF", new String[] { "1", "3", "0", "0" });
        assertEquals(-1, actions.icaVersionInstalled());
        run.host.getServices().setValue("productVRMF", new String[] { "1", "1", "0", "0" });
        assertEquals(1, actions.icaVersionInstalled());
    }
}
