package com.ibm.provider.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.SvcCliSimulator.RMI.RMIInterface;
import com.ibm.SvcCliSimulator.RMI.RMIUI;
import com.ibm.SvcCliSimulator.SvcCliSimulator;
import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.TestCimom;
import com.ibm.itccli.ToolProcess;
import com.ibm.itccli.utils.Coder;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.rmi.Naming;
import java.rmi.registry.Registry;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The SVC provider in a CIMOM started from its main on loopback (with the remote CLI console
 * registered), through CIMClient, against the SVC cluster stand-in reached over SSH: inventory
 * and associations, SetProperty, LUN masking, hardware IDs, the SLP
 * attributes and a pass of the VPD cache daemon, the remote CLI console and the
 * degraded cluster of an unreachable cluster.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SVCProviderTest {

	static TestCimom cimom;
	static CIMClient client;
	static SvcCliSimulator cluster;
	static boolean rmi;

	@BeforeClass
	public static void start() throws Exception {
		cimom = new TestCimom("svc");
		cimom.schema();
		cluster = new SvcCliSimulator("127.0.0.1", 0, new InputStreamReader(
			SvcCliSimulator.class.getResourceAsStream("svc-cluster.txt"), "UTF-8"));
		cimom.write("provider-cfg.xml", "<Config><SVCProvider><svccli ip=\"127.0.0.1\" user=\"admin\" pwd=\""
			+ Coder.encrypt("passw0rd") + "\"/></SVCProvider></Config>");
		cimom.write("svc.policy", "grant { permission java.security.AllPermission; };");
		cimom.settings("servercommunication=HTTP\nauthorization=false\n"
			+ "InitializeSVC=true\nserviceprovider=com.ibm.provider.svc.SVCServiceProvider\n");
		cimom.compile("ibm.mof");
		// the console's registry has the fixed port of the code; it is used only when free
		try {
			new ServerSocket(Registry.REGISTRY_PORT, 1, java.net.InetAddress.getLoopbackAddress()).close();
			rmi = true;
		} catch (Exception e) {
			rmi = false;
		}
		cimom.start(null, new String[] {"-Dsvc.ssh.port=" + cluster.getPort(), "-Dsvc.useSimulator=TRUE",
			"-Dsvc.RMI.register=" + rmi, "-Djava.security.policy=svc.policy", "-Djava.rmi.server.hostname=127.0.0.1"});
		client = cimom.client("test", "test");
	}

	@AfterClass
	public static void stop() throws Exception {
		cimom.stop();
		if (cluster != null) {
			cluster.stop();
		}
		ToolProcess.delete(cimom.root);
	}

	/**
	 * Cluster, nodes, pools, volumes and hosts; the pools of the cluster, the volumes of a pool; a query;
	 * a missing volume; the setting, time zones, features, candidates and extents the provider reads.
	 */
	@Test
	public void a_inventory() throws Exception {
		CIMInstance c = only("IBMTSSVC_Cluster");
		assertEquals("simcluster1", value(c, "ElementName"));
		assertEquals("[2]", value(c, "OperationalStatus"));
		assertEquals(2, list(client.enumInstances(new CIMObjectPath("IBMTSSVC_Node"), true, false)).size());
		assertEquals(3, list(client.enumInstances(new CIMObjectPath("IBMTSSVC_StorageVolume"), true, false)).size());
		assertEquals("host0", value(only("IBMTSSVC_Host"), "ElementName"));
		Vector pools = list(client.associators(new CIMObjectPath(c), "IBMTSSVC_HostedStoragePool", null, null, null,
			false, false, null));
		assertEquals(2, pools.size());
		CIMObjectPath pool0 = new CIMObjectPath("IBMTSSVC_StoragePool", "\\root\\ibm");
		pool0.addKey("InstanceID", new CIMValue("127.0.0.1:0", CIMDataType.getPredefinedType(CIMDataType.STRING)));
		assertEquals("pool0", value(client.getInstance(pool0, false), "ElementName"));
		assertEquals(2, list(client.associatorNames(pool0, "IBMTSSVC_AllocatedFromStoragePool", null, null, null))
			.size());
		Vector names = list(client.execQuery(new CIMObjectPath("IBMTSSVC_StorageVolume"),
			"select ElementName from IBMTSSVC_StorageVolume", 0));
		assertEquals(3, names.size());
		assertNotNull(((CIMInstance) names.get(0)).getProperty("ElementName").getValue());
		try {
			client.getInstance(volume("77"), false);
			fail("no volume 77");
		} catch (CIMException e) {
			assertTrue(e.getID(), e.getID().endsWith(CIMException.ECIM_ERR_NOT_FOUND));
		}
		// the setting of the volumes, also among the associators of a volume over every association
		assertEquals("IBMTSSVC:StorageSetting", value(only("IBMTSSVC_StorageSetting"), "InstanceID"));
		String all = list(client.associatorNames(volume("1"), null, null, null, null)).toString();
		assertTrue(all, all.contains("IBMTSSVC_StorageSetting.InstanceID=\"IBMTSSVC:StorageSetting\""));
		// time zones (the cluster's current one), features, candidates and the extents of the volumes
		assertEquals(2, list(client.enumInstances(new CIMObjectPath("IBMTSSVC_TimeZone"), true, false)).size());
		assertTrue(list(client.associatorNames(path(c), "IBMTSSVC_CurrentTimeZone", null, null, null)).toString()
			.contains("\"127.0.0.1:522\""));
		assertEquals("64", value(only("IBMTSSVC_Features"), "MaximumCapacity"));
		assertEquals("127.0.0.1:5005076801000A03", value(only("IBMTSSVC_CandidateNode"), "Name"));
		assertEquals("true", value(only("IBMTSSVC_CandidateCluster"), "IsConfigured"));
		assertEquals(5, list(client.enumInstances(new CIMObjectPath("IBMTSSVC_BasedOn"), true, false)).size());
	}

	/** SetProperty ElementName renames the volume on the cluster; a name in use is refused. */
	@Test
	public void b_setProperty() throws Exception {
		client.setProperty(volume("1"), "ElementName", new CIMValue("renamed", CIMDataType.getPredefinedType(CIMDataType.STRING)));
		assertEquals("renamed", cluster.getModel().find("vdisk", "1").get("name"));
		assertEquals("renamed", value(client.getInstance(volume("1"), false), "ElementName"));
		try {
			client.setProperty(volume("1"), "ElementName", new CIMValue("vdisk0", CIMDataType.getPredefinedType(CIMDataType.STRING)));
			fail("vdisk0 is taken");
		} catch (CIMException e) {
			assertEquals("renamed", cluster.getModel().find("vdisk", "1").get("name"));
		}
	}

	/**
	 * A hardware ID for a free port (a hidden host on the cluster), a controller for it
	 * on I/O group 0, a volume attached to and detached from it, the hardware ID deleted again.
	 */
	@Test
	public void c_hardwareIDsAndMasking() throws Exception {
		CIMObjectPath hwService = path(only("IBMTSSVC_StorageHardwareIDManagementService"));
		Vector out = new Vector();
		assertEquals(0L, code(client.invokeMethod(hwService, "CreateStorageHardwareID",
			params("StorageID", string("210000E08B000B01"), "IDType", new CIMValue(new UnsignedInt16(2), CIMDataType.getPredefinedType(CIMDataType.UINT16))), out)));
		CIMObjectPath hwid = (CIMObjectPath) ((CIMProperty) out.get(0)).getValue().getValue();
		Map host = (Map) cluster.getModel().select("host", "ports", "210000E08B000B01").get(0);
		assertTrue(((String) host.get("name")).startsWith("cimhwid"));
		// an unsupported ID type is refused
		assertEquals(4097L, code(client.invokeMethod(hwService, "CreateStorageHardwareID",
			params("StorageID", string("210000E08B000B02"), "IDType", new CIMValue(new UnsignedInt16(3), CIMDataType.getPredefinedType(CIMDataType.UINT16))), new Vector())));
		// a WWPN of more than 16 characters is not padded: its hardware ID is returned and deleted again
		Vector longOut = new Vector();
		assertEquals(0L, code(client.invokeMethod(hwService, "CreateStorageHardwareID",
			params("StorageID", string("0210000E08B000B03"), "IDType", new CIMValue(new UnsignedInt16(2), CIMDataType.getPredefinedType(CIMDataType.UINT16))), longOut)));
		assertEquals(0L, code(client.invokeMethod(hwService, "DeleteStorageHardwareID", params(
			"HardwareID", ((CIMProperty) longOut.get(0)).getValue()), new Vector())));
		assertEquals(0, cluster.getModel().select("host", "ports", "0210000E08B000B03").size());

		CIMObjectPath ccs = path(only("IBMTSSVC_ControllerConfigurationService"));
		CIMObjectPath group = null;
		Vector groups = list(client.enumInstances(new CIMObjectPath("IBMTSSVC_RedundancyGroup"), true, false));
		for (int i = 0; i < groups.size(); i++) {
			if (value((CIMInstance) groups.get(i), "Name").endsWith(":0")) {
				group = path((CIMInstance) groups.get(i));
			}
		}
		Vector ports = new Vector();
		ports.add(group.toString());
		out = new Vector();
		assertEquals(0L, code(client.invokeMethod(ccs, "CreateProtocolControllerWithPorts", params(
			"Ports", new CIMValue(ports, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY)),
			"Protocol", new CIMValue(new UnsignedInt16(2), CIMDataType.getPredefinedType(CIMDataType.UINT16)),
			"Identity", new CIMValue(hwid, CIMDataType.getPredefinedType(CIMDataType.REFERENCE))), out)));
		CIMObjectPath controller = (CIMObjectPath) ((CIMProperty) out.get(0)).getValue().getValue();
		// a refused LUN maps nothing and leaves the new controller for the next attach
		assertEquals(5L, code(client.invokeMethod(ccs, "AttachDevice", params(
			"ProtocolController", new CIMValue(controller, CIMDataType.getPredefinedType(CIMDataType.REFERENCE)),
			"Device", new CIMValue(volume("2"), CIMDataType.getPredefinedType(CIMDataType.REFERENCE)), "DeviceNumber", string("x")),
			new Vector())));
		assertEquals(0L, code(client.invokeMethod(ccs, "AttachDevice", params(
			"ProtocolController", new CIMValue(controller, CIMDataType.getPredefinedType(CIMDataType.REFERENCE)),
			"Device", new CIMValue(volume("2"), CIMDataType.getPredefinedType(CIMDataType.REFERENCE))), new Vector())));
		assertEquals(1, cluster.getModel().select("map", "host id", (String) host.get("id")).size());
		assertEquals(0L, code(client.invokeMethod(ccs, "DetachDevice", params(
			"ProtocolController", new CIMValue(controller, CIMDataType.getPredefinedType(CIMDataType.REFERENCE)),
			"Device", new CIMValue(volume("2"), CIMDataType.getPredefinedType(CIMDataType.REFERENCE))), new Vector())));
		assertEquals(0, cluster.getModel().select("map", "host id", (String) host.get("id")).size());

		// the hardware ID keeps its privilege after the last detach: deleted only with Force
		assertEquals(32768L, code(client.invokeMethod(hwService, "DeleteStorageHardwareID", params(
			"HardwareID", new CIMValue(hwid, CIMDataType.getPredefinedType(CIMDataType.REFERENCE))), new Vector())));
		assertEquals(0L, code(client.invokeMethod(hwService, "DeleteStorageHardwareID", params(
			"HardwareID", new CIMValue(hwid, CIMDataType.getPredefinedType(CIMDataType.REFERENCE)),
			"Force", new CIMValue(Boolean.TRUE, CIMDataType.getPredefinedType(CIMDataType.BOOLEAN))), new Vector())));
		assertNull(cluster.getModel().find("host", (String) host.get("id")));
	}

	/** The SLP attributes of the SVC service, one pass of the VPD cache daemon through the CIMOM. */
	@Test
	public void d_slpAndVpdCache() throws Exception {
		SVCServiceProvider.parmFile = new File(cimom.root, "cimom.properties").getPath();
		String attr = new SVCServiceProvider().getAttr();
		assertTrue(attr, attr.startsWith("(service-hi-name=SVC CIM Agent 1.2.0.0),"));
		assertTrue(attr, attr.indexOf(":" + cimom.port + "),(CommunicationMechanism=cim-xml)") > 0);
		CIMOMHandle handle = (CIMOMHandle) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] {CIMOMHandle.class}, new InvocationHandler() {
				public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
					return CIMClient.class.getMethod(m.getName(), m.getParameterTypes()).invoke(client, args);
				}
			});
		assertEquals(2, new SVCVpdCacheDaemon(handle).refresh());
	}

	/** The console's command reaches the cluster through the provider's remote CLI server (the window with a display). */
	@Test
	public void e_remoteConsole() throws Exception {
		Assume.assumeTrue(rmi);
		RMIInterface console = (RMIInterface) Naming.lookup("//127.0.0.1/SVCCLIServer");
		Vector lines = console.sendCommand("127.0.0.1", "svinfo -x list -o node -l -t");
		assertEquals(3, lines.size());
		assertTrue(lines.get(1).toString().startsWith("1:node1:"));
		assertEquals("rc=-1", console.sendCommand("127.0.0.9", "svinfo -x list -o node").get(0));
		if (!GraphicsEnvironment.isHeadless()) {
			// the console's launcher and its send button
			RMIUI.main(new String[] {"//127.0.0.1/SVCCLIServer"});
			RMIUI ui = null;
			Frame[] frames = Frame.getFrames();
			for (int i = 0; i < frames.length; i++) {
				if (frames[i] instanceof RMIUI) {
					ui = (RMIUI) frames[i];
				}
			}
			field("ip").set(ui, "127.0.0.1");
			((JComboBox) field("inputArea").get(ui)).getEditor().setItem("svinfo -x list -o cluster -l -t");
			final JButton send = (JButton) field("sendButton").get(ui);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					send.doClick();
				}
			});
			String text = ((JTextArea) field("returnInfo").get(null)).getText();
			ui.dispose();
			assertTrue(text, text.indexOf(":simcluster1:local:") > 0);
		}
	}

	static Field field(String name) throws Exception {
		Field f = RMIUI.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** An unreachable cluster is answered by the degraded cluster instance "No Contact". */
	@Test
	public void f_unreachableCluster() throws Exception {
		cluster.stop();
		CIMInstance c = only("IBMTSSVC_Cluster");
		assertEquals("[12]", value(c, "OperationalStatus"));
		assertEquals("No Contact", value(c, "Status"));
	}

	static CIMObjectPath volume(String id) throws Exception {
		CIMObjectPath p = new CIMObjectPath("IBMTSSVC_StorageVolume", "\\root\\ibm");
		p.addKey("SystemCreationClassName", string("IBMTSSVC"));
		p.addKey("SystemName", string("127.0.0.1"));
		p.addKey("CreationClassName", string("IBMTSSVC_StorageVolume"));
		p.addKey("DeviceID", string(id));
		return p;
	}

	static CIMInstance only(String className) throws Exception {
		Vector v = list(client.enumInstances(new CIMObjectPath(className), true, false));
		assertEquals(1, v.size());
		return (CIMInstance) v.get(0);
	}

	static CIMObjectPath path(CIMInstance i) {
		CIMObjectPath p = new CIMObjectPath(i);
		p.setNameSpace("\\root\\ibm");
		return p;
	}

	static CIMValue string(String s) {
		return new CIMValue(s, CIMDataType.getPredefinedType(CIMDataType.STRING));
	}

	static Vector params(Object... nameValues) {
		Vector v = new Vector();
		for (int i = 0; i < nameValues.length; i += 2) {
			v.add(new CIMProperty((String) nameValues[i], (CIMValue) nameValues[i + 1]));
		}
		return v;
	}

	static long code(CIMValue v) {
		assertNotNull(v);
		return Long.parseLong(v.getValue().toString());
	}

	static String value(CIMInstance i, String name) {
		return String.valueOf(i.getProperty(name).getValue().getValue());
	}

	static Vector list(Enumeration e) {
		Vector v = new Vector();
		while (e.hasMoreElements()) {
			v.add(e.nextElement());
		}
		return v;
	}
}
