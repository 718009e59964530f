/*
 * Drives the ESS installer's init bean and its CIM agent port panel through the example wizard
 * host. Each test works on a fresh EssWizardRun whose work folder lies in the JUnit temporary
 * folder. The tests cover what the build step lists, what running the init bean stores in the
 * wizard variables, and how the run stops on a missing or mismatched versions file or a non-admin
 * user. The last test checks how the port panel reacts to a port held by a live socket. The
 * version failure cases change a kit file before the init bean runs.
 */
package com.ibm.itcins.ess2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.itcins.EssWizardRun;
import com.ibm.itcins.ess2.panels.ESSCIMAgentPortPanel;
import com.installshield.wizard.GenericWizardBuilderSupport;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBeanEvent;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ESSIInit (build, execute) and the CIM agent port panel, run by the example host.
 */
public class ESSInstallWizardTest {

    /**
     * JUnit creates a new folder before each test and deletes it afterwards. A test that needs
     * several independent runs calls newFolder, so the runs do not share their install or temp
     * directories.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void buildListsClassesAndServices() throws Exception {
        EssWizardRun run = new EssWizardRun(tmp.getRoot());
        GenericWizardBuilderSupport kit = run.host.build();
        // containsAll checks only a subset, so adding classes to the kit list does not break this
        // assertion.
        assertTrue(kit.getClasses().containsAll(Arrays.asList("com.ibm.itcins.ess2.ESSCIMOMPortsResolver",
                "com.ibm.itcins.ica2.ICAInstallResources", "com.ibm.itcins.ica1.utils.UNIXUtl",
                "com.ibm.itcins.ica1.utils.W32Utl", "com.ibm.itcins.ica2.ICAInstConst",
                "com.ibm.itcins.ica1.utils.RPMUtl", "com.ibm.itcins.ica1.utils.PortUtils")));
        // the first and the last class of the list that the kit does not hold: logged, not listed
        String log = new String(Files.readAllBytes(new File(run.host.getWizard().getWizardLog().getLogOutput()).toPath()));
        assertTrue(log, log.indexOf("ClassNotFoundException: com.installshield.product.actions.ExternalFiles") > 0
                && log.indexOf("ClassNotFoundException: com.ibm.itcins.ica1.utils.LPPUtl") > 0);
        // A class the kit cannot load is logged but not added to the list, so LPPUtl must be
        // absent here.
        assertFalse(kit.getClasses().contains("com.ibm.itcins.ica1.utils.LPPUtl"));
        // List.equals compares order as well as content, so this assertion fails if the builder
        // reports the same services in a different order.
        assertEquals(Arrays.asList("registryService", "productService", "win32Service", "win32RegistryService",
                "fileService", "securityService", "logService"), kit.getRequiredServices());
        // The prefixes are matched as one literal string, so both their order and their quoting
        // must stay exactly as shown.
        assertTrue(kit.getLog().toString().indexOf("BldUtil prefixes = \"\", \"W32\", \"LINUX\", \"UNIX\"") >= 0);
    }

    @Test
    public void executeSetsUpTheWizard() throws Exception {
        EssWizardRun run = new EssWizardRun(tmp.getRoot());
        Wizard wizard = run.host.getWizard();
        assertTrue(run.host.run(run.init));
        assertEquals("CIM Agent for the IBM TotalStorage DS Open API Installer", wizard.getTitle());
        assertEquals("CIM Object Manager for DS Open API", wizard.getServices().getValue("CIMOMNAME"));
        assertArrayEquals(new String[] { "1", "2", "0", "1" }, (String[]) wizard.getServices().getValue("productVRMF"));
        assertArrayEquals(new String[] { "1", "2", "0", "0" }, (String[]) wizard.getServices().getValue("cimomVRMF"));
        assertEquals("YES", wizard.getServices().getValue("saveConfiguration"));
        assertEquals(new Integer(2), wizard.getServices().getValue("installationType"));
        // The init run creates temp/cimagent under the test's work folder, so this checks a side
        // effect on disk, not only the wizard variables.
        assertTrue(new File(tmp.getRoot(), "temp/cimagent").isDirectory());
    }

    @Test
    public void executeStopsWithTheFatalMessage() throws Exception {
        EssWizardRun noVersions = new EssWizardRun(tmp.newFolder());
        assertTrue(noVersions.kitFile("versions.prop").delete());
        // With versions.prop deleted, run returns false, and the wizard keeps exit code 1 and the
        // versions-file message as its exit state.
        assertFalse(noVersions.host.run(noVersions.init));
        assertEquals(1, noVersions.host.getWizard().getExitCode());
        assertTrue(noVersions.host.getWizard().getExitMessage().startsWith("The versions file "));

        EssWizardRun otherCimom = new EssWizardRun(tmp.newFolder());
        // The second argument true opens the file for appending. Properties.load keeps the last
        // value of a duplicate key, so this CIMOM_VERSION line overrides any earlier one in the
        // kit file.
        FileWriter w = new FileWriter(otherCimom.kitFile("versions.prop"), true);
        w.write("CIMOM_VERSION=1.2.0.9\n");
        w.close();
        assertFalse(otherCimom.host.run(otherCimom.init));
        assertTrue(otherCimom.host.getWizard().getExitMessage().indexOf("does not match") >= 0);

        // The stub security service answers false for isCurrentUserAdmin, and the expected text is
        // the root message from the shared bundle.
        EssWizardRun notRoot = new EssWizardRun(tmp.newFolder(), "1.2.0.1", false);
        assertFalse(notRoot.host.run(notRoot.init));
        assertEquals("You must be logged in as root to run this installer.", notRoot.host.getWizard().getExitMessage());
    }

    @Test
    public void portPanelProposesAFreePortAndSilentRunRefusesATakenOne() throws Exception {
        ServerSocket taken = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        try {
            String port = Integer.toString(taken.getLocalPort());
            EssWizardRun run = new EssWizardRun(tmp.getRoot());
            // FileWriter without the append flag replaces the kit's cimom.properties, so the taken
            // port and HTTP become the only defaults.
            FileWriter w = new FileWriter(run.kitFile("cimom/cimom.properties"));
            w.write("Port=" + port + "\nServerCommunication=HTTP\n");
            w.close();
            assertTrue(run.host.run(run.init));
            ESSCIMAgentPortPanel panel = (ESSCIMAgentPortPanel) run.panel;
            WizardBeanEvent event = new WizardBeanEvent(null);

            assertTrue(panel.queryEnter(event));
            // Because the default port is taken, queryEnter proposes a higher port instead, while
            // still keeping the protocol read from the file.
            assertTrue(Integer.parseInt(panel.getPort()) > taken.getLocalPort());
            assertEquals("HTTP", panel.getServerCommunication());
            panel.entered(event);
            panel.setPort(port);
            assertFalse(panel.queryExit(event));
            // 70000 is above 65535, the largest TCP port number, so validation must refuse it even
            // though no socket holds it.
            panel.setPort("70000");
            assertFalse(panel.queryExit(event));

            panel.setPort(port);
            // Running the panel bean directly goes through the non-interactive path, which stops
            // the wizard instead of returning to the panel.
            assertFalse(run.host.run(panel));
            String message = run.host.getWizard().getExitMessage();
            assertTrue(message, message.startsWith("There is an indication that the following ports are in use: " + port + "."));
        } finally {
            // Closing in finally frees the port even when an assertion above fails.
            taken.close();
        }
    }
}
