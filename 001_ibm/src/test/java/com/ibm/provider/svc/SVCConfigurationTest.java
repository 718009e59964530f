/*
 * Drives the SVC provider's extrinsic methods through a CIMOM that start() launches once for the
 * class, using one shared CIMClient and two simulators whose in-memory models the tests read
 * directly to check each change. Tests run in name order, and the letter prefixes fix that order
 * because state carries over: e_registration, for example, writes a third cluster into
 * provider-cfg.xml. Each call returns a CIMValue code that code() turns into a long, while
 * out-parameters come back as CIMProperty entries in a Vector that out() searches by name. The
 * remaining helpers build keyed object paths and typed CIMValues, and find enumerated paths by
 * matching their string form.
 */
package com.ibm.provider.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.SvcCliSimulator.SvcCliSimulator;
import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt32;
import com.ibm.cim.UnsignedInt64;
import com.ibm.cimom.TestCimom;
import com.ibm.itccli.ToolProcess;
import com.ibm.itccli.utils.Coder;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import java.io.File;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The SVC provider's configuration and maintenance methods in a CIMOM started from its main on
 * loopback, through CIMClient, against the SVC cluster stand-in: a 2145 cluster (127.0.0.1, also
 * answering on 127.0.0.3) and a blade cluster (127.0.0.4) with its switch (127.0.0.5), logged in
 * with a key made for the test as icat.ppk; files are copied by the pscp.exe stand-in on the PATH.
 * Storage configuration, cluster maintenance, error log, service mode,
 * cluster registration, pool sizes and free extents.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SVCConfigurationTest {

	/**
	 * Backslash form of the namespace; every hand-built path uses it, and node() and service() set
	 * it on the paths they return.
	 */
	static final String NS = "\\root\\ibm";
	/**
	 * Static state shared by all tests, set once in start() and released in stop().
	 */
	static TestCimom cimom;
	static CIMClient client;
	static SvcCliSimulator cluster;
	static SvcCliSimulator blade;

	@BeforeClass
	public static void start() throws Exception {
		// The "svc2" name also keys the svc2.keep property that stop() checks before deleting this
		// root.
		cimom = new TestCimom("svc2");
		cimom.schema();
		// A fresh RSA 2048 key pair is made on each run and its private half is written into the
		// CIMOM root.
		KeyPair key = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
		key.writePrivateKey(new File(cimom.root, "icat.ppk").getPath());
		// One free port serves both simulators, which answer on different address lists; the same
		// port reaches the CIMOM as SVC_SSH_PORT and as -Dsvc.ssh.port.
		int ssh = TestCimom.freePort();
		cluster = new SvcCliSimulator("127.0.0.1,127.0.0.3", ssh, new InputStreamReader(
			SvcCliSimulator.class.getResourceAsStream("svc-cluster.txt"), "UTF-8"));
		blade = new SvcCliSimulator("127.0.0.4,127.0.0.5", ssh, new InputStreamReader(
			SvcCliSimulator.class.getResourceAsStream("svc-blade.txt"), "UTF-8"));
		// Both provider entries carry the same Coder-encrypted password rather than the plain
		// text.
		String pwd = Coder.encrypt("passw0rd");
		cimom.write("provider-cfg.xml", "<Config><SVCProvider><svccli ip=\"127.0.0.1\" user=\"admin\" pwd=\"" + pwd
			+ "\"/></SVCProvider><AvantiProvider><avanti ip=\"127.0.0.4\" user=\"admin\" pwd=\"" + pwd
			+ "\" name=\"simblade\" switches=\"127.0.0.5\"/></AvantiProvider></Config>");
		// Authorization is off, so no account has to exist before client() logs in as test/test.
		cimom.settings("servercommunication=HTTP\nauthorization=false\n");
		cimom.compile("ibm.mof");
		// The stub folder is tried under the working folder first and then under its parent, so
		// either starting folder works.
		File bin = new File(System.getProperty("user.dir"), "stubs/svc-cluster/bin");
		if (!bin.isDirectory()) {
			bin = new File(System.getProperty("user.dir"), "../stubs/svc-cluster/bin");
		}
		Map env = new HashMap();
		// Prepended so the stub commands are found before any other command of the same name on
		// the PATH.
		env.put("PATH", bin.getCanonicalPath() + File.pathSeparator + System.getenv("PATH"));
		env.put("CLASSPATH", System.getProperty("java.class.path"));
		env.put("SVC_SSH_PORT", String.valueOf(ssh));
		env.put("JAVA_HOME", System.getProperty("java.home"));
		cimom.start(env, new String[] {"-Dsvc.ssh.port=" + ssh});
		client = cimom.client("test", "test");
	}

	@AfterClass
	public static void stop() throws Exception {
		cimom.stop();
		// Null checks cover a start() that threw before the simulators were created.
		if (cluster != null) {
			cluster.stop();
		}
		if (blade != null) {
			blade.stop();
		}
		// Setting -Dsvc2.keep leaves the CIMOM folder for inspection; otherwise it is removed
		// recursively.
		if (System.getProperty("svc2.keep") == null) {
			ToolProcess.delete(cimom.root);
		}
	}

	/**
	 * A pool from a backend volume, a volume from it and a FlashCopy of the volume (CreateReplica) with its job;
	 * the volume in a copy and the pool with volumes are deleted only by the forced methods.
	 */
	@Test
	public void a_storageConfiguration() throws Exception {
		CIMObjectPath scs = service("IBMTSSVC_StorageConfigurationService", "127.0.0.1");
		// InExtents is a string array of backend volume ids; "3" is the mdisk that later returns
		// to unmanaged.
		Vector extents = new Vector();
		extents.add("3");
		Vector out = new Vector();
		assertEquals(0, code(client.invokeMethod(scs, "CreateOrModifyStoragePool", params("ElementName", string("gold"),
			"InExtents", new CIMValue(extents, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY))), out)));
		CIMObjectPath pool = (CIMObjectPath) out(out, "Pool");
		// The simulator must hold a group named gold, and mdisk 3 must point at that group's id.
		Map gold = cluster.getModel().find("mdisk_grp", "gold");
		assertEquals(gold.get("id"), cluster.getModel().find("mdisk", "3").get("mdisk_grp id"));

		// 1073741824 bytes is 1 GiB.
		CIMValue size = new CIMValue(new UnsignedInt64("1073741824"), CIMDataType.getPredefinedType(CIMDataType.UINT64));
		// only storage volumes (ElementType 2) are made from a pool
		assertEquals(5, code(client.invokeMethod(scs, "CreateOrModifyElementFromStoragePool", params("ElementType",
			uint16(3), "Size", size, "InPool", ref(pool)), new Vector())));
		// A fresh Vector per call, so out() cannot pick up a property left by an earlier call.
		out = new Vector();
		assertEquals(0, code(client.invokeMethod(scs, "CreateOrModifyElementFromStoragePool", params("ElementName",
			string("vol9"), "ElementType", uint16(2), "Size", size, "InPool", ref(pool)), out)));
		CIMObjectPath volume = (CIMObjectPath) out(out, "TheElement");
		assertEquals("vol9", value(client.getInstance(volume, false), "ElementName"));
		// shrunk by a kilobyte and a half, it keeps at least the size asked for
		assertEquals(0, code(client.invokeMethod(scs, "CreateOrModifyElementFromStoragePool", params("ElementType",
			uint16(2), "Size", new CIMValue(new UnsignedInt64("1073740288"), CIMDataType.getPredefinedType(CIMDataType.UINT64)),
			"TheElement", ref(volume)), new Vector())));
		// 1073740288 is 1536 bytes under 1 GiB; the expected 1073740800 is the next multiple of
		// 1024 above it (1048574.5 rounded up to 1048575 KiB), 1 KiB under 1 GiB.
		assertEquals("1073740800", cluster.getModel().find("vdisk", "vol9").get("capacity"));

		out = new Vector();
		assertEquals(0, code(client.invokeMethod(scs, "CreateReplica", params("ElementName", string("vol9copy"),
			"SourceElement", ref(volume), "CopyType", uint16(4)), out)));
		CIMObjectPath copy = (CIMObjectPath) out(out, "TargetElement");
		// The first row of the flash table is the mapping just made; its target must be the new
		// vol9copy.
		Map map = (Map) cluster.getModel().table("flash").get(0);
		assertEquals(cluster.getModel().find("vdisk", "vol9copy").get("id"), map.get("target vdisk id"));
		assertEquals(1, list(client.enumInstances(new CIMObjectPath("IBMTSSVC_Job", NS), true)).size());

		// The plain method answers 0x9131 and leaves the copy; only the forced one removes its
		// vdisk.
		assertEquals(0x9131, code(client.invokeMethod(scs, "ReturnToStoragePool", params("TheElement", ref(copy)),
			new Vector())));
		assertEquals(0, code(client.invokeMethod(scs, "ForcedReturnToStoragePool", params("TheElement", ref(copy)),
			new Vector())));
		assertNull(cluster.getModel().find("vdisk", "vol9copy"));
		// The pool still holds vol9, so the plain delete answers 0x9131; the forced delete removes
		// the group and vol9 and leaves mdisk 3 unmanaged.
		assertEquals(0x9131, code(client.invokeMethod(scs, "DeleteStoragePool", params("Pool", ref(pool)), new Vector())));
		assertEquals(0, code(client.invokeMethod(scs, "ForcedDeleteStoragePool", params("Pool", ref(pool)), new Vector())));
		assertNull(cluster.getModel().find("mdisk_grp", "gold"));
		assertNull(cluster.getModel().find("vdisk", "vol9"));
		assertEquals("unmanaged", cluster.getModel().find("mdisk", "3").get("mode"));
	}

	/**
	 * Statistics collection started on the cluster; a candidate node added; the configuration backup
	 * copied back by pscp.exe.
	 */
	@Test
	public void b_clusterMaintenance() throws Exception {
		CIMObjectPath cs = service("IBMTSSVC_ClusteringService", "127.0.0.1");
		// An interval of 5 is refused with code 5 while 20 is accepted, and the cluster then
		// records frequency "20".
		CIMValue fiveMinutes = new CIMValue(new UnsignedInt32(5L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		assertEquals(5, code(client.invokeMethod(cs, "StartStatisticsCollection", params("Interval", fiveMinutes),
			new Vector())));
		assertEquals(0, code(client.invokeMethod(cs, "StartStatisticsCollection", params("Interval",
			new CIMValue(new UnsignedInt32(20L), CIMDataType.getPredefinedType(CIMDataType.UINT32))), new Vector())));
		Map local = cluster.getModel().find("cluster", "simcluster1");
		assertEquals("on", local.get("statistics status"));
		assertEquals("20", local.get("statistics frequency"));
		// The Name key is the cluster ip, a colon and the candidate's WWNN; AddNode must produce
		// exactly one node with that WWNN.
		CIMObjectPath candidate = new CIMObjectPath("IBMTSSVC_CandidateNode", NS);
		candidate.addKey("CreationClassName", string("IBMTSSVC_CandidateNode"));
		candidate.addKey("Name", string("127.0.0.1:5005076801000A03"));
		assertEquals(0, code(client.invokeMethod(cs, "AddNode", params("CS", ref(candidate)), new Vector())));
		assertEquals(1, cluster.getModel().select("node", "WWNN", "5005076801000A03").size());

		Vector out = new Vector();
		// FilePath comes back as the cluster name, and the backup lands under backup/simcluster1
		// in the CIMOM root.
		assertEquals(0, code(client.invokeMethod(cs, "BackupConfiguration", new Vector(), out)));
		assertEquals("simcluster1", out(out, "FilePath"));
		String backup = cimom.read("backup/simcluster1/svc.config.backup.xml");
		assertTrue(backup, backup.contains("<cluster name=\"simcluster1\">"));

		// a file filter with a wildcard cleans the error log dumps of the config node
		assertEquals(0, code(client.invokeMethod(cs, "Clean", params("Filter", string("/dumps/elogs/*")), new Vector())));
		assertEquals(0, cluster.getModel().select("dump", "type", "elog").size());
	}

	/** The first record of the error log read through an iteration, fixed; an unknown record refused. */
	@Test
	public void c_errorLog() throws Exception {
		CIMObjectPath log = service("IBMTSSVC_MessageLog", "127.0.0.1");
		Vector out = new Vector();
		// The returned IterationIdentifier is passed to GetRecord, which, with PositionToNext
		// true, returns record 100 and an identifier starting with 101.
		assertEquals(0, code(client.invokeMethod(log, "PositionToFirstRecord", new Vector(), out)));
		String iteration = (String) out(out, "IterationIdentifier");
		out = new Vector();
		assertEquals(0, code(client.invokeMethod(log, "GetRecord", params("IterationIdentifier", string(iteration),
			"PositionToNext", new CIMValue(Boolean.TRUE, CIMDataType.getPredefinedType(CIMDataType.BOOLEAN))), out)));
		assertEquals("100", out(out, "RecordNumber").toString());
		assertEquals("101::::::", out(out, "IterationIdentifier"));
		assertNotNull(out(out, "RecordData"));

		// Fixing record 100 sets fixed to yes in its elog row; record 999 is not in the log and
		// answers 0x9129.
		assertEquals(0, code(client.invokeMethod(log, "FixRecord", params("RecordNumber",
			new CIMValue(new UnsignedInt64("100"), CIMDataType.getPredefinedType(CIMDataType.UINT64))), new Vector())));
		assertEquals("yes", ((Map) cluster.getModel().select("elog", "sequence number", "100").get(0)).get("fixed"));
		assertEquals(0x9129, code(client.invokeMethod(log, "FixRecord", params("RecordNumber",
			new CIMValue(new UnsignedInt64("999"), CIMDataType.getPredefinedType(CIMDataType.UINT64))), new Vector())));

		// the e-mail address for error notices reaches the cluster
		assertEquals(0, code(client.invokeMethod(log, "ModifyErrorSettings", params("EmailAddress",
			string("storage-admin@example.com")), new Vector())));
		assertEquals("storage-admin@example.com", cluster.getModel().find("cluster", "simcluster1").get("email id"));
	}

	/** A blade node enters and leaves service mode through its switch; a 2145 node is refused. */
	@Test
	public void d_serviceMode() throws Exception {
		// "IBMTSSVC" is matched as a key prefix by service(), since this service is not keyed by a
		// cluster ip.
		CIMObjectPath sms = service("IBMTSSVC_ServiceModeService", "IBMTSSVC");
		// Node 1 of the 2145 cluster is refused with 5; node 1 of the blade is accepted and marked
		// in service mode.
		assertEquals(5, code(client.invokeMethod(sms, "Enter", params("Node", ref(node("127.0.0.1:1"))), new Vector())));
		Vector out = new Vector();
		assertEquals(0, code(client.invokeMethod(sms, "Enter", params("Node", ref(node("127.0.0.4:1"))), out)));
		Map node = blade.getModel().find("node", "1");
		assertEquals("yes", node.get("servicemode"));
		// The SMNode out-parameter is the path that Exit needs to take the node back out.
		CIMObjectPath smNode = (CIMObjectPath) out(out, "SMNode");
		assertEquals(0, code(client.invokeMethod(sms, "Exit", params("SMNode", ref(smNode)), new Vector())));
		assertEquals("no", node.get("servicemode"));
	}

	/** Add2145Cluster writes the cluster into provider-cfg.xml and it enumerates; a bad address is refused. */
	@Test
	public void e_registration() throws Exception {
		CIMObjectPath provider = new CIMObjectPath("IBMTSSVC_Provider", NS);
		provider.addKey("Name", string("SVCProvider"));
		// 300 is out of range for an IPv4 octet, so the address is refused with code 5 before
		// anything is written.
		assertEquals(5, code(client.invokeMethod(provider, "Add2145Cluster", params("ClusterIP", string("127.0.0.300")),
			new Vector())));
		Vector out = new Vector();
		assertEquals(0, code(client.invokeMethod(provider, "Add2145Cluster", params("ClusterIP", string("127.0.0.3")),
			out)));
		CIMObjectPath added = (CIMObjectPath) out(out, "Cluster");
		// The first key of the returned path is the address, a colon, and the cluster id.
		assertEquals("127.0.0.3:0000020060C00A01", ((CIMProperty) added.getKeys().get(0)).getValue().getValue());
		String cfg = cimom.read("provider-cfg.xml");
		assertTrue(cfg, cfg.contains("127.0.0.3"));
		assertEquals(3, list(client.enumInstances(new CIMObjectPath("IBMTSSVC_Cluster", NS), true)).size());
	}

	/**
	 * The size range of a pool (a wrong element type refused) and the free extents of a backend volume
	 * (a missing one not found).
	 */
	@Test
	public void f_poolSizes() throws Exception {
		CIMObjectPath pool = new CIMObjectPath("IBMTSSVC_StoragePool", NS);
		pool.addKey("InstanceID", string("127.0.0.1:1"));
		// Here only ElementType 3 is accepted and 2 answers 5, the reverse of
		// CreateOrModifyElementFromStoragePool.
		assertEquals(5, code(client.invokeMethod(pool, "GetSupportedSizeRange", params("ElementType", uint16(2)),
			new Vector())));
		Vector out = new Vector();
		assertEquals(0, code(client.invokeMethod(pool, "GetSupportedSizeRange", params("ElementType", uint16(3)), out)));
		// The minimum is 16 MiB; the maximum is 16 GiB less 1 GiB, that is 16106127360.
		assertEquals("16777216", out(out, "MinimumVolumeSize").toString());
		assertEquals(String.valueOf(17179869184L - 1073741824L), out(out, "MaximumVolumeSize").toString());

		out = new Vector();
		assertEquals(0, code(client.invokeMethod(mdisk("2"), "GetFreeExtents", new Vector(), out)));
		// 15 GiB divided by 16 MiB extents gives 960 free extents.
		assertEquals(String.valueOf((17179869184L - 1073741824L) / 16777216), out(out, "FreeExtents").toString());
		try {
			client.invokeMethod(mdisk("77"), "GetFreeExtents", new Vector(), new Vector());
			fail("no mdisk 77");
		} catch (CIMException e) {
			// A missing mdisk raises a CIMException instead of returning a code, and its id ends
			// with the not-found code.
			assertTrue(e.getID(), e.getID().endsWith(CIMException.ECIM_ERR_NOT_FOUND));
		}
	}

	static CIMObjectPath mdisk(String id) {
		CIMObjectPath p = new CIMObjectPath("IBMTSSVC_BackendVolume", NS);
		p.addKey("SystemCreationClassName", string("IBMTSSVC"));
		p.addKey("SystemName", string("127.0.0.1"));
		p.addKey("CreationClassName", string("IBMTSSVC_BackendVolume"));
		p.addKey("DeviceID", string(id));
		return p;
	}

	/** @return the path of the node whose Name is name */
	static CIMObjectPath node(String name) throws Exception {
		Vector nodes = list(client.enumInstances(new CIMObjectPath("IBMTSSVC_Node", NS), true));
		for (int i = 0; i < nodes.size(); i++) {
			CIMObjectPath p = (CIMObjectPath) nodes.get(i);
			if (p.toString().indexOf("\"" + name + "\"") != -1) {
				p.setNameSpace(NS);
				return p;
			}
		}
		throw new AssertionError(name + " not in " + nodes);
	}

	/** @return the path of the instance of a service class whose keys name the cluster ip */
	static CIMObjectPath service(String className, String ip) throws Exception {
		Vector services = list(client.enumInstances(new CIMObjectPath(className, NS), true));
		for (int i = 0; i < services.size(); i++) {
			CIMObjectPath p = (CIMObjectPath) services.get(i);
			// Only the opening quote is matched, so ip is a prefix of a key value, and the first
			// match in enumeration order wins.
			if (p.toString().indexOf("\"" + ip) != -1) {
				p.setNameSpace(NS);
				return p;
			}
		}
		throw new AssertionError(ip + " not in " + services);
	}

	static Object out(Vector out, String name) {
		for (int i = 0; i < out.size(); i++) {
			CIMProperty p = (CIMProperty) out.get(i);
			// Names match case-insensitively, entries with a null value are skipped, and an absent
			// name fails the test.
			if (p.getName().equalsIgnoreCase(name) && p.getValue() != null) {
				return p.getValue().getValue();
			}
		}
		throw new AssertionError(name + " not in " + out);
	}

	static CIMValue string(String s) {
		return new CIMValue(s, CIMDataType.getPredefinedType(CIMDataType.STRING));
	}

	static CIMValue uint16(int i) {
		return new CIMValue(new UnsignedInt16(i), CIMDataType.getPredefinedType(CIMDataType.UINT16));
	}

	static CIMValue ref(CIMObjectPath p) {
		return new CIMValue(p, CIMDataType.getPredefinedType(CIMDataType.REFERENCE));
	}

	static Vector params(Object... nameValues) {
		Vector v = new Vector();
		// Arguments alternate name and value; an odd count overruns the array, and wrong types
		// fail the casts.
		for (int i = 0; i < nameValues.length; i += 2) {
			v.add(new CIMProperty((String) nameValues[i], (CIMValue) nameValues[i + 1]));
		}
		return v;
	}

	static long code(CIMValue v) {
		assertNotNull(v);
		// Parsing the value's string form handles the unsigned CIM types alike; a null return
		// fails the assertion first.
		return Long.parseLong(v.getValue().toString());
	}

	static String value(CIMInstance i, String name) {
		// String.valueOf of the property's raw value, so numeric properties compare as their
		// decimal text.
		return String.valueOf(i.getProperty(name).getValue().getValue());
	}

	/**
	 * Drains the Enumeration so results can be counted and indexed.
	 */
	static Vector list(Enumeration e) {
		Vector v = new Vector();
		while (e.hasMoreElements()) {
			v.add(e.nextElement());
		}
		return v;
	}
}
