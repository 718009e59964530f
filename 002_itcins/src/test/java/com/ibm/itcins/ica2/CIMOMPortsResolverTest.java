/*
 * Tests reading the default CIMOM port and protocol from the kit's cimom.properties, the fallback
 * for a bad or missing file, and writing a chosen port and protocol into the installed copy. Each
 * test builds an EssWizardRun in a temporary folder and runs its init bean first. The kit file is
 * copied into the install directory before any update, because the update calls and the resolver
 * change that installed copy, which the assertions then read back.
 */
package com.ibm.itcins.ica2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.itcins.EssWizardRun;
import com.installshield.example.WizardHost;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reading and writing the CIMOM port and protocol in cimom.properties, and the ESS ports resolver
 * action that writes what the port panel chose.
 */
public class CIMOMPortsResolverTest {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so runs never see each
     * other's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads a written properties file back, so assertions check the keys exactly as the code under
     * test stored them.
     */
    private static Properties load(File f) throws Exception {
        Properties p = new Properties();
        FileInputStream in = new FileInputStream(f);
        p.load(in);
        in.close();
        return p;
    }

    @Test
    public void readsAndWritesPortAndProtocol() throws Exception {
        EssWizardRun run = new EssWizardRun(tmp.getRoot());
        assertTrue(run.host.run(run.init));
        String kitFile = run.kitFile("cimom/cimom.properties").getPath();
        // The kit file lists a single port, 5999, and HTTPS as the protocol.
        assertArrayEquals(new String[] { "5999" }, CIMOMPortsResolver.getCIMOMDefaultPorts(kitFile));
        assertEquals("HTTPS", CIMOMPortsResolver.getCIMOMDefaultProtocol(kitFile));

        // Properties keys are case-sensitive, so this file has no usable "Port" entry, only a
        // lowercase key with a non-numeric value.
        File odd = tmp.newFile("odd.properties");
        FileWriter w = new FileWriter(odd);
        w.write("port = none\n");
        w.close();
        // Even with no usable value the port read still gives 5999, not null.
        assertEquals("5999", CIMOMPortsResolver.getCIMOMDefaultPort("Port", odd.getPath()));
        // A missing file gives null for a port but an empty string for the protocol.
        assertNull(CIMOMPortsResolver.getCIMOMDefaultPort("Port", "/nonexistent/cimom.properties"));
        assertEquals("", CIMOMPortsResolver.getCIMOMDefaultProtocol("/nonexistent/cimom.properties"));

        // The updates below edit the installed copy, so it must exist first.
        run.host.copyFiles("cimom/cimom.properties", "cimom.properties");
        // With a null path the updates land in the installed cimom.properties, which is where the
        // assertions read them.
        assertTrue(CIMOMPortsResolver.updateCIMOMPorts(new String[] { "6001" }, null));
        assertTrue(CIMOMPortsResolver.updateCIMOMProtocol("HTTP", null));
        Properties installed = load(run.installFile("cimom.properties"));
        assertEquals("6001", installed.getProperty("Port"));
        assertEquals("HTTP", installed.getProperty("ServerCommunication"));
        // After switching to HTTP the installed file also reads DigestAuthentication as false.
        assertEquals("false", installed.getProperty("DigestAuthentication"));
        // A missing target file makes the update return false rather than throw.
        assertFalse(CIMOMPortsResolver.updateCIMOMPorts(new String[] { "6002" }, "/nonexistent/cimom.properties"));
    }

    @Test
    public void readsMoreKeysThanTheProductLists() throws Exception {
        EssWizardRun run = new EssWizardRun(tmp.getRoot());
        assertTrue(run.host.run(run.init));
        // With an explicit key list the values come back in key order: Port gives 5999 and
        // IndicationPort gives 5990.
        assertArrayEquals(new String[] { "5999", "5990" }, CIMOMPortsResolver.getCIMOMDefaultPorts(
                new String[] { "Port", "IndicationPort" }, run.kitFile("cimom/cimom.properties").getPath()));
    }

    @Test
    public void essResolverWritesThePanelChoiceAfterTheFileCopy() throws Exception {
        EssWizardRun run = new EssWizardRun(tmp.getRoot());
        // The panel's bean properties are set before it runs, so it carries port 6003 and HTTP as
        // its choice.
        WizardHost.setBeanProperty(run.panel, "port", "6003");
        WizardHost.setBeanProperty(run.panel, "serverCommunication", "HTTP");
        // The && runs the panel only if init succeeded.
        assertTrue(run.host.run(run.init) && run.host.run(run.panel));
        // The copy has to come before the resolver, which writes the panel's choice into the
        // installed file.
        run.host.copyFiles("cimom/cimom.properties", "cimom.properties");
        assertTrue(run.host.run(run.portsResolver));
        Properties installed = load(run.installFile("cimom.properties"));
        assertEquals("6003", installed.getProperty("Port"));
        assertEquals("HTTP", installed.getProperty("ServerCommunication"));
    }
}
