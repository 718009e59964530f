package com.ibm.provider.ess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt64;
import com.ibm.itccli.utils.Coder;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The ESS provider serving a 2105 storage unit through CIMClient, against a CIMOM started from
 * its main on loopback with the shipped schema, a provider-cfg.xml esscli entry and the esscli
 * command of the device stand-in (stubs/ess-device) on its PATH: start and discovery (E1),
 * inventory (E2), volume spaces and volumes (E3), masking (E4), pool sizes and settings (E7).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EssProviderTest {

	static final String ESS = "2105.12345";
	static File root;
	static Process server;
	static CIMClient client;

	@BeforeClass
	public static void start() throws Exception {
		root = Files.createTempDirectory("essprovider").toFile();
		new File(root, "temp").mkdirs();
		File mofDir = new File(root, "mof");
		mofDir.mkdirs();
		File[] l = new File(EssProviderTest.class.getResource("/mof/ibm.mof").getPath()).getParentFile().listFiles();
		for (int i = 0; i < l.length; i++) {
			Files.copy(l[i].toPath(), new File(mofDir, l[i].getName()).toPath());
		}
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		write("cimom.properties", "port=" + port + "\nservercommunication=HTTP\nauthorization=false\n"
			+ "maxRetry=1\nretryInterval=100\nupdatePause=100\n");
		// the Specialist of the unit at 127.0.0.1 and one that no unit answers at 127.0.0.9
		String pwd = Coder.encrypt("passw0rd");
		write("provider-cfg.xml", "<Config><EssProvider>"
			+ "<esscli ip=\"127.0.0.1\" user=\"admin\" pwd=\"" + pwd + "\"/>"
			+ "<esscli ip=\"127.0.0.9\" user=\"admin\" pwd=\"" + pwd + "\"/>"
			+ "</EssProvider></Config>");
		// the compiler empties the namespace first: ess.mof is compiled together with ibm.mof
		String mof = "ibm.mof";
		if (!new String(Files.readAllBytes(new File(mofDir, mof).toPath())).contains("ess.mof")) {
			mof = "ibm-ess.mof";
			write("mof/" + mof, "#pragma include (\"ibm.mof\")\n#pragma include (\"ess.mof\")\n");
		}
		assertEquals(0, run("com.ibm.cimom.tools.MOF", "-d", "mof/", "-f", mof).waitFor());
		server = run("com.ibm.cimom.CIMOM", "-RootDir=" + root.getPath(), "-Parms=cimom.properties");
		for (int i = 0; ; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				break;
			} catch (Exception e) {
				if (i > 300 || !server.isAlive()) {
					throw new IllegalStateException("CIMOM did not start");
				}
				Thread.sleep(100);
			}
		}
		client = new CIMClient(new CIMNameSpace("http://127.0.0.1:" + port, "\\root\\ibm"), null, null);
	}

	@AfterClass
	public static void stop() throws Exception {
		if (server != null && server.isAlive()) {
			server.destroy();
			server.waitFor();
		}
		if (System.getProperty("ess.keep") == null) delete(root); else System.out.println(root);
	}

	/** E1: the 2105 answering at the first address is discovered, the second address gives none. */
	@Test
	public void a_startAndDiscovery() throws Exception {
		Vector systems = list(client.enumInstances(new CIMObjectPath("IBMTSESS_StorageSystem"), true, false));
		assertEquals(systems.toString(), 1, systems.size());
		CIMInstance ss = (CIMInstance) systems.get(0);
		assertEquals(ESS, value(ss, "Name"));
	}

	/** E2: pools, volumes and controllers of the 2105, and the volumes allocated from a pool. */
	@Test
	public void b_inventory() throws Exception {
		for (String c : new String[] {"IBMTSESS_VolumeSpace", "IBMTSESS_Volume", "IBMTSESS_SCSIProtocolController",
			"IBMTSESS_PrimordialStoragePool", "IBMTSESS_FCPort", "IBMTSESS_StorageExtent", "IBMTSESS_StorageHardwareID"}) {
			long t = System.currentTimeMillis();
			Vector v = list(client.enumInstances(new CIMObjectPath(c), true, false));
			System.out.println(c + " " + (System.currentTimeMillis() - t) + "ms " + v);
		}
		Vector pools = list(client.enumInstances(new CIMObjectPath("IBMTSESS_VolumeSpace"), true));
		for (int i = 0; i < pools.size(); i++) {
			System.out.println("ASSOC " + pools.get(i) + " -> " + list(client.associatorNames((CIMObjectPath) pools.get(i),
				"IBMTSESS_AllocatedFromStoragePool", null, null, null)));
		}
	}

	/** E3: a volume space from the primordial pool, a volume in it, then the volume space deleted. */
	@Test
	public void c_volumeSpaceAndVolume() throws Exception {
		CIMObjectPath scs = onlyPath("IBMTSESS_StorageConfigurationService");
		CIMObjectPath primordial = onlyPath("IBMTSESS_PrimordialStoragePool");
		Vector in = new Vector();
		Vector pools = new Vector();
		pools.add(primordial.toString());
		in.add(new CIMProperty("InPools", new CIMValue(pools, CIMDataType.getPredefinedType(29))));
		in.add(new CIMProperty("Size", new CIMValue(new UnsignedInt64("50000000000"), CIMDataType.getPredefinedType(7))));
		Vector out = new Vector();
		System.out.println("CreateOrModifyStoragePool " + client.invokeMethod(scs, "CreateOrModifyStoragePool", in, out) + " " + out);
		System.out.println(list(client.enumInstances(new CIMObjectPath("IBMTSESS_VolumeSpace"), true)));
		CIMObjectPath pool = (CIMObjectPath) ((CIMProperty) out.get(1)).getValue().getValue();
		for (String size : new String[] {"1000000000", "900000000000"}) {
			in = new Vector();
			in.add(new CIMProperty("ElementType", new CIMValue(new UnsignedInt16(2), CIMDataType.getPredefinedType(3))));
			in.add(new CIMProperty("Size", new CIMValue(new UnsignedInt64(size), CIMDataType.getPredefinedType(7))));
			in.add(new CIMProperty("InPool", new CIMValue(pool, CIMDataType.getPredefinedType(41))));
			out = new Vector();
			System.out.println("CreateOrModifyElementFromStoragePool " + client.invokeMethod(scs, "CreateOrModifyElementFromStoragePool", in, out) + " " + out);
		}
		System.out.println(list(client.enumInstances(new CIMObjectPath("IBMTSESS_Volume"), true)));
		in = new Vector();
		in.add(new CIMProperty("Pool", new CIMValue(pool, CIMDataType.getPredefinedType(41))));
		System.out.println("DeleteStoragePool " + client.invokeMethod(scs, "DeleteStoragePool", in, out = new Vector()) + " " + out);
		System.out.println(list(client.enumInstances(new CIMObjectPath("IBMTSESS_VolumeSpace"), true)));
		System.out.println(list(client.enumInstances(new CIMObjectPath("IBMTSESS_Volume"), true)));
	}

	/** E4: hardware ID, protocol controller, volume attached and detached, all deleted again. */
	@Test
	public void d_masking() throws Exception {
		CIMObjectPath hws = onlyPath("IBMTSESS_StorageHardwareIDManagementService");
		Vector in = new Vector();
		in.add(new CIMProperty("ElementName", new CIMValue("hostB", CIMDataType.getPredefinedType(9))));
		in.add(new CIMProperty("StorageID", new CIMValue("10000000C9ABCDEF", CIMDataType.getPredefinedType(9))));
		in.add(new CIMProperty("IDType", new CIMValue(new UnsignedInt16(2), CIMDataType.getPredefinedType(3))));
		Vector out = new Vector();
		System.out.println("CreateStorageHardwareID " + client.invokeMethod(hws, "CreateStorageHardwareID", in, out) + " " + out);
		System.out.println(list(client.enumInstances(new CIMObjectPath("IBMTSESS_StorageHardwareID"), true)));
		CIMObjectPath hw = out.isEmpty() ? null : (CIMObjectPath) ((CIMProperty) out.get(0)).getValue().getValue();
		CIMObjectPath ccs = onlyPath("IBMTSESS_ControllerConfigurationService");
		in = new Vector();
		in.add(new CIMProperty("ElementName", new CIMValue("hostB", CIMDataType.getPredefinedType(9))));
		in.add(new CIMProperty("Protocol", new CIMValue(new UnsignedInt16(2), CIMDataType.getPredefinedType(3))));
		in.add(new CIMProperty("Identity", new CIMValue(hw, CIMDataType.getPredefinedType(41))));
		out = new Vector();
		System.out.println("CreateProtocolControllerWithPorts " + client.invokeMethod(ccs, "CreateProtocolControllerWithPorts", in, out) + " " + out);
		System.out.println(list(client.enumInstances(new CIMObjectPath("IBMTSESS_SCSIProtocolController"), true)));
		CIMObjectPath pc = out.isEmpty() ? null : (CIMObjectPath) ((CIMProperty) out.get(0)).getValue().getValue();
		CIMObjectPath vol = (CIMObjectPath) list(client.enumInstances(new CIMObjectPath("IBMTSESS_Volume"), true)).get(0);
		for (String m : new String[] {"AttachDevice", "DetachDevice"}) {
			in = new Vector();
			in.add(new CIMProperty("ProtocolController", new CIMValue(pc, CIMDataType.getPredefinedType(41))));
			in.add(new CIMProperty("Device", new CIMValue(vol, CIMDataType.getPredefinedType(41))));
			out = new Vector();
			System.out.println(m + " " + client.invokeMethod(ccs, m, in, out) + " " + out);
			System.out.println(list(client.associatorNames(pc, "IBMTSESS_ProtocolControllerForUnit", null, null, null)));
		}
		in = new Vector();
		in.add(new CIMProperty("ProtocolController", new CIMValue(pc, CIMDataType.getPredefinedType(41))));
		System.out.println("DeleteProtocolController " + client.invokeMethod(ccs, "DeleteProtocolController", in, out = new Vector()) + " " + out);
		in = new Vector();
		in.add(new CIMProperty("HardwareID", new CIMValue(hw, CIMDataType.getPredefinedType(41))));
		System.out.println("DeleteStorageHardwareID " + client.invokeMethod(hws, "DeleteStorageHardwareID", in, out = new Vector()) + " " + out);
		System.out.println(list(client.enumInstances(new CIMObjectPath("IBMTSESS_StorageHardwareID"), true)));
	}

	/** E7: the sizes a pool offers and a setting made from its capabilities. */
	@Test
	public void e_sizesAndSetting() throws Exception {
		CIMObjectPath primordial = onlyPath("IBMTSESS_PrimordialStoragePool");
		Vector in = new Vector();
		in.add(new CIMProperty("ElementType", new CIMValue(new UnsignedInt16(2), CIMDataType.getPredefinedType(3))));
		Vector out = new Vector();
		System.out.println("GetSupportedSizes " + client.invokeMethod(primordial, "GetSupportedSizes", in, out) + " " + out);
		Vector caps = list(client.enumInstances(new CIMObjectPath("IBMTSESS_StorageCapabilities"), true));
		System.out.println(caps);
		in = new Vector();
		in.add(new CIMProperty("SettingType", new CIMValue(new UnsignedInt16(2), CIMDataType.getPredefinedType(3))));
		out = new Vector();
		System.out.println("CreateSetting " + client.invokeMethod((CIMObjectPath) caps.get(0), "CreateSetting", in, out) + " " + out);
	}

	static CIMObjectPath onlyPath(String className) throws Exception {
		Vector paths = list(client.enumInstances(new CIMObjectPath(className), true));
		assertEquals(paths.toString(), 1, paths.size());
		return (CIMObjectPath) paths.get(0);
	}

	static Vector list(Enumeration e) {
		Vector v = new Vector();
		while (e.hasMoreElements()) {
			v.add(e.nextElement());
		}
		return v;
	}

	static String value(CIMInstance i, String name) {
		CIMProperty p = i.getProperty(name);
		return (p == null || p.getValue() == null) ? null : String.valueOf(p.getValue().getValue());
	}

	static Process run(String main, String... args) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
			+ File.separator + "java", "-cp", System.getProperty("java.class.path"), main);
		for (int i = 0; i < args.length; i++) {
			pb.command().add(args[i]);
		}
		// the esscli command of the device stand-in, with its classes from this class path
		Map env = pb.environment();
		File bin = new File(System.getProperty("user.dir"), "../stubs/ess-device/bin").getCanonicalFile();
		env.put("PATH", bin.getPath() + File.pathSeparator + System.getenv("PATH"));
		env.put("ESSCLI_CLASSPATH", System.getProperty("java.class.path"));
		return pb.directory(root).redirectErrorStream(true).redirectOutput(new File(root, main + ".out")).start();
	}

	static void write(String name, String text) throws Exception {
		FileWriter w = new FileWriter(new File(root, name));
		w.write(text);
		w.close();
	}

	static void delete(File f) {
		File[] l = f.listFiles();
		for (int i = 0; l != null && i < l.length; i++) {
			delete(l[i]);
		}
		f.delete();
	}
}
