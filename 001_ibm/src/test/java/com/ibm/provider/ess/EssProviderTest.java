/*
 * Runs the ESS provider end to end: start() copies the schema into a temp directory, launches the
 * NI server and the CIMOM as child Java processes on loopback ports, compiles the MOF and connects
 * one shared CIMClient, which every test then drives. Tests run in name order, not source order,
 * so each test sees the unit as the earlier ones left it. For example, k_refresh expects only
 * three volumes, and f_slpAttributes runs between e_sizesAndSetting and g_flashCopy. params builds
 * method arguments from name, value and type triples, code and outValue read the results, and keys
 * and onlyPath turn enumerations into comparable strings or single paths. stop() ends the
 * processes and removes the directory.
 */
package com.ibm.provider.ess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMParameter;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt64;
import com.ibm.cimom.util.GlobalParms;
import com.ibm.cimom.util.LogHelper;
import com.ibm.http.TransactionThread;
import com.ibm.itccli.utils.Coder;
import com.ibm.provider.common.DeviceConfiguration;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Collections;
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
 * command of the device stand-in (stubs/ess-device) on its PATH: start and discovery,
 * inventory, volume spaces and volumes, masking, pool sizes and settings, and
 * the SLP attributes of its service provider, statistics, the background refresh of its cache; and its copy services through the NI server
 * on the copy-services engine stand-in (stubs/copyservices), named by an essserver entry.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EssProviderTest {

	/**
	 * System name of the unit: the SystemName key of volume and controller paths and the prefix of
	 * InstanceIDs such as ESS + "-vs1".
	 */
	static final String ESS = "2105.12345";
	/**
	 * Working directory of every child process (run sets it) and the home of each file write()
	 * makes; removed by stop().
	 */
	static File root;
	static Process server;
	static Process niServer;
	/**
	 * JVM options put before the main class of every run() call. Since they are added before the
	 * NI server starts, the MOF tool, the CIMOM and each esscli run get them as well.
	 */
	static Vector jvmOptions = new Vector();
	/**
	 * Shared by all tests; the null credentials rely on authorization=false in cimom.properties.
	 */
	static CIMClient client;

	@BeforeClass
	public static void start() throws Exception {
		// Set first, because write() and run() both resolve against root.
		root = Files.createTempDirectory("essprovider").toFile();
		new File(root, "temp").mkdirs();
		File mofDir = new File(root, "mof");
		mofDir.mkdirs();
		// Copies every file in the directory holding ibm.mof, not just that file, so the MOF tool
		// run with -d mof/ finds them all.
		File[] l = new File(EssProviderTest.class.getResource("/mof/ibm.mof").getPath()).getParentFile().listFiles();
		for (int i = 0; i < l.length; i++) {
			Files.copy(l[i].toPath(), new File(mofDir, l[i].getName()).toPath());
		}
		// HTTP port of the CIMOM, later the port number of the client's namespace URL.
		int port = freePort();
		// the NI server on the copy-services engine stand-in serves the copy services of the 2105
		int niPort = freePort();
		// Named by a relative path in the users property below; it resolves against root because
		// the NI server runs there.
		write("ni-users.properties", "admin=passw0rd\n");
		jvmOptions.add("-Dcom.ibm.storage.ess.ni.port.1718=" + niPort);
		jvmOptions.add("-Dcom.ibm.storage.ess.ni.port.1719=" + freePort());
		jvmOptions.add("-Dcom.ibm.storage.ess.ni.bindAddress=127.0.0.1");
		jvmOptions.add("-Dcom.ibm.storage.ess.ni.users=ni-users.properties");
		// The NI server must accept connections before the CIMOM starts, since the essserver entry
		// of provider-cfg.xml points at the same loopback address.
		niServer = run("com.ibm.storage.ess.ni.server.NIESSNIServer", "-s", "127.0.0.1");
		waitFor(niServer, niPort);
		// The serviceprovider entry decides which SLP attributes the CIMOM prints to its output;
		// f_slpAttributes reads them back from that file.
		write("cimom.properties", "port=" + port + "\nservercommunication=HTTP\nauthorization=false\n"
			+ "maxRetry=1\nretryInterval=100\nupdatePause=100\npollInterval=1000\nIPToRegisterWithSLP=127.0.0.1\n"
			+ "serviceprovider=com.ibm.provider.ess.EssServiceProvider\n");
		// the Specialist of the unit at 127.0.0.1 and one that no unit answers at 127.0.0.9
		String pwd = Coder.encrypt("passw0rd");
		// Both esscli entries carry the same Coder.encrypt output as password; a_startAndDiscovery
		// expects only the first address to yield a system.
		write("provider-cfg.xml", "<Config><EssProvider>"
			+ "<esscli ip=\"127.0.0.1\" user=\"admin\" pwd=\"" + pwd + "\"/>"
			+ "<esscli ip=\"127.0.0.9\" user=\"admin\" pwd=\"" + pwd + "\"/>"
			+ "<essserver ip=\"127.0.0.1\" user=\"admin\" pwd=\"" + pwd + "\" ipa=\" \"/>"
			+ "</EssProvider></Config>");
		// The schema must compile with exit status 0 before the CIMOM starts, or the classes the
		// tests enumerate would not exist.
		assertEquals(0, run("com.ibm.cimom.tools.MOF", "-d", "mof/", "-f", "ibm.mof").waitFor());
		server = run("com.ibm.cimom.CIMOM", "-RootDir=" + root.getPath(), "-Parms=cimom.properties");
		waitFor(server, port);
		// Path and namespace are joined here, so the CIMObjectPath values the tests build without
		// a namespace are resolved against \root\ibm.
		client = new CIMClient(new CIMNameSpace("http://127.0.0.1:" + port, "\\root\\ibm"), null, null);
	}

	/**
	 * Destroys each child that is still running and waits for it to exit before root is removed,
	 * since the processes write their .out files there.
	 */
	@AfterClass
	public static void stop() throws Exception {
		// A null entry means start() failed before that process was launched; the check lets
		// cleanup go on anyway.
		Process[] l = { server, niServer };
		for (int i = 0; i < l.length; i++) {
			if (l[i] != null && l[i].isAlive()) {
				l[i].destroy();
				l[i].waitFor();
			}
		}
		delete(root);
	}

	/** The 2105 answering at the first address is discovered; the second address, where no unit answers, adds none. */
	@Test
	public void a_startAndDiscovery() throws Exception {
		Vector systems = list(client.enumInstances(new CIMObjectPath("IBMTSESS_StorageSystem"), true, false));
		assertEquals(systems.toString(), 1, systems.size());
		assertEquals(ESS, value((CIMInstance) systems.get(0), "Name"));
		assertEquals("800", value((CIMInstance) systems.get(0), "Model"));
	}

	/**
	 * Pools, volumes and controllers of the 2105, the volumes allocated from a pool, the associations of its pools and
	 * access service, the initiator's access through each port; an unknown volume is not found.
	 */
	@Test
	public void b_inventory() throws Exception {
		assertEquals("[" + ESS + "-vs1, " + ESS + "-vs2]", keys("IBMTSESS_VolumeSpace", "InstanceID"));
		assertEquals("[1000, 1001, 1100]", keys("IBMTSESS_Volume", "DeviceID"));
		assertEquals("[10000000C9123456]", keys("IBMTSESS_SCSIProtocolController", "DeviceID"));
		CIMObjectPath vs2 = new CIMObjectPath("IBMTSESS_VolumeSpace");
		vs2.addKey("InstanceID", new CIMValue(ESS + "-vs2", CIMDataType.getPredefinedType(CIMDataType.STRING)));
		// Following the allocation association from vs2 should reach only volume 1100.
		Vector vols = list(client.associatorNames(vs2, "IBMTSESS_AllocatedFromStoragePool", null, null, null));
		assertEquals(1, vols.size());
		assertTrue(vols.toString(), vols.get(0).toString().contains("DeviceID=\"1100\""));
		// Three allocations for the three volumes listed above; two Pool2PrimordialPool links for
		// the two volume spaces.
		assertEquals(3, list(client.enumInstances(new CIMObjectPath("IBMTSESS_AllocatedFromStoragePool"), true)).size());
		assertEquals(2, list(client.enumInstances(new CIMObjectPath("IBMTSESS_Pool2PrimordialPool"), true)).size());
		assertEquals(1, list(client.enumInstances(new CIMObjectPath("IBMTSESS_HostedService4"), true)).size());
		// the host connection's initiator (ports ALL) has access through each FC port of the unit
		assertEquals("[04, 05, 84]", keys("IBMTSESS_FCPort", "DeviceID"));
		// Builds "initiator port" strings for each FC port; onlyPath also asserts that there is
		// exactly one initiator.
		Vector ports = list(client.enumInstances(new CIMObjectPath("IBMTSESS_FCPort"), true));
		Vector expected = new Vector();
		for (int i = 0; i < ports.size(); i++) {
			expected.add(onlyPath("IBMTSESS_Initiator") + " " + ports.get(i));
		}
		// The pairs are compared as sorted strings, so this relies on the Antecedent and Dependent
		// values printing the same as the enumerated paths.
		Vector access = list(client.enumInstances(new CIMObjectPath("IBMTSESS_InitiatorAccess"), true, false));
		Vector found = new Vector();
		for (int i = 0; i < access.size(); i++) {
			found.add(value((CIMInstance) access.get(i), "Antecedent") + " " + value((CIMInstance) access.get(i), "Dependent"));
		}
		Collections.sort(expected);
		Collections.sort(found);
		assertEquals(expected, found);
		CIMObjectPath missing = volume("1FFF");
		try {
			client.getInstance(missing, false);
			fail("no volume 1FFF");
		} catch (CIMException e) {
			// Only the suffix of the exception ID is checked against ECIM_ERR_NOT_FOUND.
			assertTrue(e.getID(), e.getID().endsWith(CIMException.ECIM_ERR_NOT_FOUND));
		}
	}

	/** A volume space from the primordial pool, a volume in it (one larger than its free space refused), the space deleted. */
	@Test
	public void c_volumeSpaceAndVolume() throws Exception {
		CIMObjectPath scs = onlyPath("IBMTSESS_StorageConfigurationService");
		Vector pools = new Vector();
		pools.add(onlyPath("IBMTSESS_PrimordialStoragePool").toString());
		Vector out = new Vector();
		// InPools is a vector of path strings; a 50000000000-byte space appears as vs3.
		assertEquals(0L, code(client.invokeMethod(scs, "CreateOrModifyStoragePool",
			params("InPools", pools, 29, "Size", new UnsignedInt64("50000000000"), 7), out)));
		CIMObjectPath pool = (CIMObjectPath) outValue(out, "Pool");
		assertEquals("[" + ESS + "-vs1, " + ESS + "-vs2, " + ESS + "-vs3]", keys("IBMTSESS_VolumeSpace", "InstanceID"));

		out = new Vector();
		assertEquals(0L, code(client.invokeMethod(scs, "CreateOrModifyElementFromStoragePool", params("ElementType",
			new UnsignedInt16(2), 3, "Size", new UnsignedInt64("1000000000"), 7, "InPool", pool, 41), out)));
		// The new volume takes the next free ID after 1001.
		assertTrue(String.valueOf(outValue(out, "TheElement")).contains("DeviceID=\"1002\""));
		// 900000000000 is larger than the whole 50000000000 of the new space, so the call returns
		// 4097, not 0.
		assertEquals(4097L, code(client.invokeMethod(scs, "CreateOrModifyElementFromStoragePool", params("ElementType",
			new UnsignedInt16(2), 3, "Size", new UnsignedInt64("900000000000"), 7, "InPool", pool, 41), new Vector())));
		assertEquals("[1000, 1001, 1002, 1100]", keys("IBMTSESS_Volume", "DeviceID"));

		// Deleting the space also leaves the volume list as k_refresh later expects it: 1002 is
		// gone.
		assertEquals(0L, code(client.invokeMethod(scs, "DeleteStoragePool", params("Pool", pool, 41), new Vector())));
		assertEquals("[" + ESS + "-vs1, " + ESS + "-vs2]", keys("IBMTSESS_VolumeSpace", "InstanceID"));
	}

	/**
	 * A hardware ID and its protocol controller (a wrong protocol refused), a volume attached and detached, both deleted;
	 * the host types of the schema, offered by the 2105, and a hardware ID made for one associated with it (a setting of no
	 * host type refused).
	 */
	@Test
	public void d_masking() throws Exception {
		CIMObjectPath hws = onlyPath("IBMTSESS_StorageHardwareIDManagementService");
		Vector out = new Vector();
		// The new hardware ID gets InstanceID ESS + "-" + StorageID, as the next assertion shows.
		assertEquals(0L, code(client.invokeMethod(hws, "CreateStorageHardwareID", params("ElementName", "hostB", 9,
			"StorageID", "10000000C9ABCDEF", 9, "IDType", new UnsignedInt16(2), 3), out)));
		CIMObjectPath hw = (CIMObjectPath) outValue(out, "HardwareID");
		assertEquals("[" + ESS + "-10000000C9123456, " + ESS + "-10000000C9ABCDEF]", keys("IBMTSESS_StorageHardwareID", "InstanceID"));

		CIMObjectPath ccs = onlyPath("IBMTSESS_ControllerConfigurationService");
		// Protocol 3 must fail with 0x8003 (32771 as code() reads it); the same call with Protocol
		// 2 then succeeds.
		assertEquals(0x8003L, code(client.invokeMethod(ccs, "CreateProtocolControllerWithPorts", params("ElementName",
			"hostB", 9, "Protocol", new UnsignedInt16(3), 3, "Identity", hw, 41), new Vector())));
		out = new Vector();
		assertEquals(0L, code(client.invokeMethod(ccs, "CreateProtocolControllerWithPorts", params("ElementName",
			"hostB", 9, "Protocol", new UnsignedInt16(2), 3, "Identity", hw, 41), out)));
		CIMObjectPath pc = (CIMObjectPath) outValue(out, "ProtocolController");
		// The controller's DeviceID is the StorageID of its hardware ID.
		assertEquals("[10000000C9123456, 10000000C9ABCDEF]", keys("IBMTSESS_SCSIProtocolController", "DeviceID"));

		assertEquals(0L, code(client.invokeMethod(ccs, "AttachDevice", params("ProtocolController", pc, 41,
			"Device", volume("1100"), 41), new Vector())));
		Vector units = list(client.associatorNames(pc, "IBMTSESS_ProtocolControllerForUnit", null, null, null));
		assertTrue(units.toString(), units.size() == 1 && units.get(0).toString().contains("DeviceID=\"1100\""));
		assertEquals(0L, code(client.invokeMethod(ccs, "DetachDevice", params("ProtocolController", pc, 41,
			"Device", volume("1100"), 41), new Vector())));
		assertEquals(0, list(client.associatorNames(pc, "IBMTSESS_ProtocolControllerForUnit", null, null, null)).size());

		// Controller first, then hardware ID; afterwards only the initiator seen in b_inventory is
		// left.
		assertEquals(0L, code(client.invokeMethod(ccs, "DeleteProtocolController", params("ProtocolController", pc, 41),
			new Vector())));
		assertEquals(0L, code(client.invokeMethod(hws, "DeleteStorageHardwareID", params("HardwareID", hw, 41), new Vector())));
		assertEquals("[" + ESS + "-10000000C9123456]", keys("IBMTSESS_StorageHardwareID", "InstanceID"));

		// 33 setting-data instances, one per host type of the schema, with at least one associated
		// with the system.
		assertEquals(33, list(client.enumInstances(new CIMObjectPath("IBMTSESS_StorageClientSettingData"), true)).size());
		assertTrue(list(client.associatorNames(onlyPath("IBMTSESS_StorageSystem"), "IBMTSESS_SystemElementSettingData", null, null,
			null)).size() > 0);
		CIMObjectPath aix = new CIMObjectPath("IBMTSESS_StorageClientSettingData");
		aix.addKey("InstanceID", new CIMValue("AIX", CIMDataType.getPredefinedType(CIMDataType.STRING)));
		out = new Vector();
		assertEquals(0L, code(client.invokeMethod(hws, "CreateStorageHardwareID", params("ElementName", "hostC", 9,
			"StorageID", "10000000C9ABCDE0", 9, "IDType", new UnsignedInt16(2), 3, "Setting", aix, 41), out)));
		hw = (CIMObjectPath) outValue(out, "HardwareID");
		// Made with Setting=AIX, the hardware ID is associated with exactly that setting, compared
		// by its printed path.
		assertEquals("[" + aix + "]", list(client.associatorNames(hw, "IBMTSESS_InitiatorElementSettingData", null, null, null)).toString());
		assertEquals(0L, code(client.invokeMethod(hws, "DeleteStorageHardwareID", params("HardwareID", hw, 41), new Vector())));
		CIMObjectPath none = new CIMObjectPath("IBMTSESS_StorageClientSettingData");
		none.addKey("InstanceID", new CIMValue("NoSuchHost", CIMDataType.getPredefinedType(CIMDataType.STRING)));
		// A setting with an InstanceID that no host type has is refused with 0x8009.
		assertEquals(0x8009L, code(client.invokeMethod(hws, "CreateStorageHardwareID", params("ElementName", "hostC", 9,
			"StorageID", "10000000C9ABCDE0", 9, "IDType", new UnsignedInt16(2), 3, "Setting", none, 41), new Vector())));
	}

	/**
	 * The controller of a host connection with a quoted host name, deleted and made again, keeps the name; a controller
	 * whose initiator has no host connection is refused.
	 */
	@Test
	public void d_maskingQuotedHost() throws Exception {
		String init = "10000000C9AAAAAA";
		// The host connection is made directly on the unit, not through the provider, with a host
		// name that contains a space and so is quoted.
		assertEquals(0, esscli("create", "hostconnection", "ess=" + ESS + " init=" + init + " host='host Q' profile=NT4").waitFor());
		CIMObjectPath ccs = onlyPath("IBMTSESS_ControllerConfigurationService");
		assertEquals(0L, code(client.invokeMethod(ccs, "DeleteProtocolController", params("ProtocolController", controller(init), 41),
			new Vector())));
		// After the controller is deleted, the unit still has the connection, but under the name
		// prefixed with CIM_.
		assertEquals("'CIM_host Q'", host(init));
		CIMObjectPath hw = new CIMObjectPath("IBMTSESS_StorageHardwareID", "\\root\\ibm");
		hw.addKey("InstanceID", new CIMValue(ESS + "-" + init, CIMDataType.getPredefinedType(CIMDataType.STRING)));
		// Recreated with no ElementName, the controller brings back the original quoted name.
		assertEquals(0L, code(client.invokeMethod(ccs, "CreateProtocolControllerWithPorts", params("Protocol", new UnsignedInt16(2), 3,
			"Identity", hw, 41), new Vector())));
		assertEquals("'host Q'", host(init));
		// An initiator with no host connection: deleting its controller returns 0x8005.
		assertEquals(0x8005L, code(client.invokeMethod(ccs, "DeleteProtocolController", params("ProtocolController",
			controller("10000000C9BBBBBB"), 41), new Vector())));
		// Removes the connection so that no later test sees it.
		assertEquals(0, esscli("delete", "hostconnection", "ess=" + ESS + " init=" + init).waitFor());
	}

	/** @return the esscli command of the device stand-in on the 2105's address, run */
	static Process esscli(String verb, String object, String d) throws Exception {
		// Rewritten before every call; its key "test" is the one passed with -key below.
		write("test.access", "test -\n");
		// -nohdr and -fmt host shape the output that host() reads back. Output goes to
		// essdevice.EssCli.out, which each run truncates.
		return run("essdevice.EssCli", "-a", "test.access", "-key", "test", "-s", "127.0.0.1", "-nohdr", "-fmt", "host", verb, object,
			"-d", d);
	}

	/** @return the host name of the initiator's host connection on the 2105 */
	static String host(String init) throws Exception {
		// Waiting for exit first ensures the file holds this call's complete output.
		assertEquals(0, esscli("list", "hostconnection", "ess=" + ESS + " init=" + init).waitFor());
		// trim drops the trailing line break, leaving for example 'host Q' with its quotes.
		return new String(Files.readAllBytes(new File(root, "essdevice.EssCli.out").toPath()), "UTF-8").trim();
	}

	/**
	 * The four keys of a SCSI protocol controller path; DeviceID is the initiator WWN, as in
	 * b_inventory.
	 */
	static CIMObjectPath controller(String init) {
		CIMObjectPath p = new CIMObjectPath("IBMTSESS_SCSIProtocolController", "\\root\\ibm");
		p.addKey("SystemCreationClassName", new CIMValue("IBMTSESS_StorageSystem", CIMDataType.getPredefinedType(CIMDataType.STRING)));
		p.addKey("SystemName", new CIMValue(ESS, CIMDataType.getPredefinedType(CIMDataType.STRING)));
		p.addKey("CreationClassName", new CIMValue("IBMTSESS_SCSIProtocolController", CIMDataType.getPredefinedType(CIMDataType.STRING)));
		p.addKey("DeviceID", new CIMValue(init, CIMDataType.getPredefinedType(CIMDataType.STRING)));
		return p;
	}

	/** The sizes the primordial pool and a pool offer and a setting made from the capabilities; a wrong setting type is refused. */
	@Test
	public void e_sizesAndSetting() throws Exception {
		Vector out = new Vector();
		// ElementType 2 on the primordial pool must return a non-empty Sizes vector.
		assertEquals(0L, code(client.invokeMethod(onlyPath("IBMTSESS_PrimordialStoragePool"), "GetSupportedSizes",
			params("ElementType", new UnsignedInt16(2), 3), out)));
		assertTrue(out.toString(), ((Vector) outValue(out, "Sizes")).size() > 0);
		out = new Vector();
		CIMObjectPath vs1 = new CIMObjectPath("IBMTSESS_VolumeSpace");
		vs1.addKey("InstanceID", new CIMValue(ESS + "-vs1", CIMDataType.getPredefinedType(CIMDataType.STRING)));
		assertEquals(0L, code(client.invokeMethod(vs1, "GetSupportedSizeRange", params("ElementType", new UnsignedInt16(3), 3), out)));
		// The maximum is compared by its string form, so the value type of the output parameter
		// does not matter.
		assertEquals("198400000000", String.valueOf(outValue(out, "MaximumVolumeSize")));
		CIMObjectPath caps = onlyPath("IBMTSESS_StorageCapabilities");
		out = new Vector();
		assertEquals(0L, code(client.invokeMethod(caps, "CreateSetting", params("SettingType", new UnsignedInt16(2), 3), out)));
		assertTrue(String.valueOf(outValue(out, "NewSetting")).contains("IBMTSESS_StorageSetting"));
		// SettingType 9 is refused with 0x8007, while type 2 creates a StorageSetting.
		assertEquals(0x8007L, code(client.invokeMethod(caps, "CreateSetting", params("SettingType", new UnsignedInt16(9), 3),
			new Vector())));
	}

	/** A FlashCopy of a 2105 volume through the NI server, seen as a synchronization and withdrawn; a wrong copy type is refused. */
	@Test
	public void g_flashCopy() throws Exception {
		CIMObjectPath scs = onlyPath("IBMTSESS_StorageConfigurationService");
		// Copy of volume 1000 onto 1001 with CopyType 4; onlyPath then asserts that exactly one
		// synchronization exists.
		assertEquals(0L, code(client.invokeMethod(scs, "AttachReplica", params("SourceElement", volume("1000"), 41,
			"TargetElement", volume("1001"), 41, "CopyType", new UnsignedInt16(4), 3), new Vector())));
		CIMObjectPath sync = onlyPath("IBMTSESS_StorageSynchronized");
		// The target path is nested inside the synchronization's path string, so its quotes appear
		// escaped as \".
		assertTrue(sync.toString(), sync.toString().contains("DeviceID=\\\"1001"));
		assertEquals(0L, code(client.invokeMethod(scs, "ModifySynchronization", params("Operation", new UnsignedInt16(2), 3,
			"Synchronization", sync, 41), new Vector())));
		assertEquals(0, list(client.enumInstances(new CIMObjectPath("IBMTSESS_StorageSynchronized"), true)).size());
		// CopyType 9 is refused with 0x842b.
		assertEquals(0x842bL, code(client.invokeMethod(scs, "AttachReplica", params("SourceElement", volume("1000"), 41,
			"TargetElement", volume("1001"), 41, "CopyType", new UnsignedInt16(9), 3), new Vector())));
	}

	/**
	 * Candidate paths and paths to the partner unit from the source the schema names; a synchronous PPRC pair from
	 * the 2105 to a volume of its partner unit over the paths made for it, suspended (refused without the partner's SSID)
	 * and terminated.
	 */
	@Test
	public void h_pprc() throws Exception {
		CIMObjectPath scs = onlyPath("IBMTSESS_StorageConfigurationService");
		CIMClass scsClass = client.getClass(new CIMObjectPath("IBMTSESS_StorageConfigurationService"), false);
		String[] pathMethods = { "GetCandidatePPRCPaths", "AttachPaths" };
		for (int i = 0; i < pathMethods.length; i++) {
			// The Source reference class is taken from the method's second declared parameter in
			// the schema, and the first instance of that class is used as Source.
			String sourceClass = ((CIMParameter) scsClass.getMethod(pathMethods[i]).getParameters().get(1)).getType().getRefClassName();
			Object source = list(client.enumInstances(new CIMObjectPath(sourceClass), true)).get(0);
			assertEquals(pathMethods[i], 0L, code(client.invokeMethod(scs, pathMethods[i], params("Type", new UnsignedInt16(1), 3,
				"Source", source, 41, "TargetLSSNumber", "10", 9, "TargetSSID", "FF10", 9, "TargetESSSequenceNumber", "67890", 9),
				new Vector())));
		}
		Vector sources = new Vector();
		sources.add(volume("1001").toString());
		Vector targets = new Vector();
		// The remote target is given as a path string whose EssID and LssID match the
		// TargetESSSequenceNumber 67890 and TargetLSSNumber 10 passed above.
		targets.add("IBMTSESS_RemoteVolume.EssID=\"2105.67890\",LssID=\"10\",VolID=\"1000\"");
		Vector info = new Vector();
		info.add("FF10");
		// All four arguments are one-element vectors that pair by position: volume 1001 with the
		// remote volume, with SSID FF10 as info.
		assertEquals(0L, code(client.invokeMethod(scs, "AttachReplicas", params("SourceElement", sources, 29,
			"TargetElement", targets, 29, "CopyType", new UnsignedInt16(3), 3, "SourceOrTargetInfo", info, 29), new Vector())));
		assertTrue(list(client.enumInstances(new CIMObjectPath("IBMTSESS_PPRCPath"), true)).size() > 0);
		// Exactly one remote synchronization refers to volume 1001 in the SystemElement role.
		Vector syncs = list(client.referenceNames(volume("1001"), "IBMTSESS_RemoteTargetStorageSynchronized", "SystemElement"));
		assertEquals(syncs.toString(), 1, syncs.size());
		Vector remote = new Vector();
		remote.add(syncs.get(0).toString());
		// Operation 3 without SourceOrTargetInfo returns 0x842d; with the partner's SSID it
		// succeeds, and Operation 2 then removes the pair.
		assertEquals(0x842dL, code(client.invokeMethod(scs, "ModifySynchronizations", params("Operation", new UnsignedInt16(3), 3,
			"RemoteSynchronizations", remote, 29), new Vector())));
		assertEquals(0L, code(client.invokeMethod(scs, "ModifySynchronizations", params("Operation", new UnsignedInt16(3), 3,
			"RemoteSynchronizations", remote, 29, "SourceOrTargetInfo", info, 29), new Vector())));
		assertEquals(0L, code(client.invokeMethod(scs, "ModifySynchronizations", params("Operation", new UnsignedInt16(2), 3,
			"RemoteSynchronizations", remote, 29, "SourceOrTargetInfo", info, 29), new Vector())));
		assertEquals(0, list(client.referenceNames(volume("1001"), "IBMTSESS_RemoteTargetStorageSynchronized", "SystemElement")).size());
	}

	/** A session opened on an LSS of the 2105 (opening it again refused), its asynchronous PPRC status read, the session closed. */
	@Test
	public void i_sessions() throws Exception {
		CIMObjectPath aps = onlyPath("IBMTSESS_AsyncPPRCService");
		// System, LSS and SSID joined by colons: the LSS 10 and SSID FF10 used in h_pprc.
		String lss = ESS + ":10:FF10";
		// Operation 0 opens session 7; a second open of the same session returns 0x842c, and
		// Operation 1 closes it.
		assertEquals(0L, code(client.invokeMethod(aps, "ManageSession", params("SessionNumber", new UnsignedInt16(7), 3,
			"SessionType", "0x0", 9, "LSS", lss, 9, "Operation", new UnsignedInt16(0), 3), new Vector())));
		assertEquals(0x842cL, code(client.invokeMethod(aps, "ManageSession", params("SessionNumber", new UnsignedInt16(7), 3,
			"SessionType", "0x0", 9, "LSS", lss, 9, "Operation", new UnsignedInt16(0), 3), new Vector())));
		Vector out = new Vector();
		assertEquals(0L, code(client.invokeMethod(aps, "QueryAsyncPPRCStatus", params("Scope", lss, 9), out)));
		assertNotNull(outValue(out, "Result"));
		assertEquals(0L, code(client.invokeMethod(aps, "ManageSession", params("SessionNumber", new UnsignedInt16(7), 3,
			"SessionType", "0x0", 9, "LSS", lss, 9, "Operation", new UnsignedInt16(1), 3), new Vector())));
	}

	/** Statistics collection on the 2105 gives volume statistics; stopping it twice is refused the second time. */
	@Test
	public void j_statistics() throws Exception {
		CIMObjectPath pss = onlyPath("IBMTSESS_PerformanceStatisticsService");
		assertEquals(0L, code(client.invokeMethod(pss, "StartStatisticsCollection", params("Frequency", new UnsignedInt16(5), 3),
			new Vector())));
		Vector stats = new Vector();
		// Polls once a second, at most 60 times, until statistics appear; the assertion below then
		// fails if none did.
		for (int i = 0; i < 60 && stats.isEmpty(); i++) {
			Thread.sleep(1000);
			stats = list(client.enumInstances(new CIMObjectPath("IBMTSESS_VolumeStatistics"), true, false));
		}
		assertTrue(stats.toString(), stats.size() > 0 && value((CIMInstance) stats.get(0), "IOOperations") != null);
		assertEquals(0L, code(client.invokeMethod(pss, "StopStatisticsCollection", new Vector(), new Vector())));
		// The second stop finds collection already stopped and returns 0x8307.
		assertEquals(0x8307L, code(client.invokeMethod(pss, "StopStatisticsCollection", new Vector(), new Vector())));
	}

	/** A volume made on the unit behind the provider's back shows after the background refresh of the cached list. */
	@Test
	public void k_refresh() throws Exception {
		// Also confirms that the volume made in c_volumeSpaceAndVolume is gone before a new one is
		// added.
		assertEquals("[1000, 1001, 1100]", keys("IBMTSESS_Volume", "DeviceID"));
		// A second access file with its own key, so this call does not rely on the file esscli()
		// rewrites.
		write("e10.access", "e10 -\n");
		// Created in vs2 directly on the unit; the provider learns of it only through its refresh.
		assertEquals(0, run("essdevice.EssCli", "-a", "e10.access", "-key", "e10", "-s", "127.0.0.1", "create", "volume",
			"-d", "ess=" + ESS + " cap=1 vs=vs2").waitFor());
		String volumes = "";
		// a refresh pass runs each cached list again, each esscli call taking at least 5 s: up to 60 s
		for (int i = 0; i < 300 && !volumes.contains("1101"); i++) {
			Thread.sleep(200);
			volumes = keys("IBMTSESS_Volume", "DeviceID");
		}
		assertEquals("[1000, 1001, 1100, 1101]", volumes);
	}

	/** Priming the cache of a unit whose esscli cannot be started ends. */
	@Test
	public void l_primeCacheWithoutEsscli() throws Exception {
		// One log file per kind, each in root, for the LogHelper built below.
		String[] logs = { "message", "security", "trace", "service", "indication" };
		String text = "";
		for (int i = 0; i < logs.length; i++) {
			text += logs[i] + ".logger.file=" + new File(root, logs[i] + ".log").getPath() + "\n";
		}
		write("logger.properties", text);
		// These statics are set in this JVM because PrimeCache runs here in a thread, not inside
		// the CIMOM process.
		TransactionThread.log = new LogHelper("CIMOM", new File(root, "logger.properties").getPath(), null);
		TransactionThread.globalParms = new GlobalParms(root.getPath(), "cimom.properties");
		DeviceConfiguration dc = new DeviceConfiguration();
		dc.ipAddress = "127.0.0.1";
		// A path under root where no file exists, so the esscli command cannot be started.
		dc.path = new File(root, "no-esscli").getPath();
		PrimeCache prime = new PrimeCache(dc, null);
		// As a daemon, the thread cannot keep the test JVM alive if it never ends.
		prime.setDaemon(true);
		prime.start();
		// Waits at most 10 s; the test passes only if the thread has finished by then.
		prime.join(10000);
		assertFalse(prime.isAlive());
	}

	/** The SLP registration carries the attributes of the ESS service provider. */
	@Test
	public void f_slpAttributes() throws Exception {
		// run() sends the CIMOM's output and errors to a file named after its main class.
		String out = new String(Files.readAllBytes(new File(root, "com.ibm.cimom.CIMOM.out").toPath()), "UTF-8");
		assertTrue(out, out.contains("service-hi-name=ESS CIM Agent1.2.0.0") && out.contains("SNIA:Array:LUN Mapping and Masking"));
	}

	/**
	 * Port 0 lets the system pick a free port, which is released again so a child process can bind
	 * it.
	 */
	static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/**
	 * Tries every 100 ms to connect and closes the socket at once. It gives up when the process
	 * has exited or after more than 300 failed attempts, about 30 s plus connect time.
	 */
	static void waitFor(Process p, int port) throws Exception {
		for (int i = 0; ; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (Exception e) {
				if (i > 300 || !p.isAlive()) {
					throw new IllegalStateException("server did not start");
				}
				Thread.sleep(100);
			}
		}
	}

	static CIMObjectPath volume(String id) {
		return volume(ESS, id);
	}

	/**
	 * Four keys and namespace \root\ibm; the one-argument form fills in ESS as the system.
	 */
	static CIMObjectPath volume(String system, String id) {
		CIMObjectPath p = new CIMObjectPath("IBMTSESS_Volume");
		p.addKey("SystemCreationClassName", new CIMValue("IBMTSESS_StorageSystem", CIMDataType.getPredefinedType(CIMDataType.STRING)));
		p.addKey("SystemName", new CIMValue(system, CIMDataType.getPredefinedType(CIMDataType.STRING)));
		p.addKey("CreationClassName", new CIMValue("IBMTSESS_Volume", CIMDataType.getPredefinedType(CIMDataType.STRING)));
		p.addKey("DeviceID", new CIMValue(id, CIMDataType.getPredefinedType(CIMDataType.STRING)));
		p.setNameSpace("\\root\\ibm");
		return p;
	}

	/** @return the sorted values of one key of the instances of the class */
	static String keys(String className, String key) throws Exception {
		Vector paths = list(client.enumInstances(new CIMObjectPath(className), true));
		Vector v = new Vector();
		for (int i = 0; i < paths.size(); i++) {
			Vector k = ((CIMObjectPath) paths.get(i)).getKeys();
			for (int j = 0; j < k.size(); j++) {
				if (((CIMProperty) k.get(j)).getName().equals(key)) {
					v.add(((CIMProperty) k.get(j)).getValue().getValue());
				}
			}
		}
		Collections.sort(v);
		return v.toString();
	}

	/** @return the parameters from name, value and CIM type triples */
	static Vector params(Object... nameValueType) {
		Vector v = new Vector();
		for (int i = 0; i < nameValueType.length; i += 3) {
			v.add(new CIMProperty((String) nameValueType[i], new CIMValue(nameValueType[i + 1],
				CIMDataType.getPredefinedType(((Integer) nameValueType[i + 2]).intValue()))));
		}
		return v;
	}

	/**
	 * Parses the printed return value, so 0x8003 comes back as 32771 and compares equal to
	 * 0x8003L; a null result fails the test.
	 */
	static long code(CIMValue v) {
		assertNotNull(v);
		return Long.parseLong(v.getValue().toString());
	}

	/**
	 * Returns the first output parameter whose name matches, ignoring case, or null when none
	 * does.
	 */
	static Object outValue(Vector out, String name) {
		for (int i = 0; i < out.size(); i++) {
			CIMProperty p = (CIMProperty) out.get(i);
			if (p.getName().equalsIgnoreCase(name)) {
				return p.getValue().getValue();
			}
		}
		return null;
	}

	/**
	 * Fails the test, printing the list, unless the class has exactly one instance.
	 */
	static CIMObjectPath onlyPath(String className) throws Exception {
		Vector paths = list(client.enumInstances(new CIMObjectPath(className), true));
		assertEquals(paths.toString(), 1, paths.size());
		return (CIMObjectPath) paths.get(0);
	}

	/**
	 * Consumes the enumeration; it cannot be read again.
	 */
	static Vector list(Enumeration e) {
		Vector v = new Vector();
		while (e.hasMoreElements()) {
			v.add(e.nextElement());
		}
		return v;
	}

	/**
	 * Gives null both for a missing property and for one with no value.
	 */
	static String value(CIMInstance i, String name) {
		CIMProperty p = i.getProperty(name);
		return (p == null || p.getValue() == null) ? null : String.valueOf(p.getValue().getValue());
	}

	/**
	 * Uses the same java executable and class path as the test. The jvmOptions go before the main
	 * class, and args after it.
	 */
	static Process run(String main, String... args) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
			+ File.separator + "java", "-cp", System.getProperty("java.class.path"));
		pb.command().addAll(jvmOptions);
		pb.command().add(main);
		for (int i = 0; i < args.length; i++) {
			pb.command().add(args[i]);
		}
		// the esscli command of the device stand-in, with its classes from this class path
		Map env = pb.environment();
		// Resolved from user.dir's parent, so the tests must run from a directory beside stubs;
		// the bin directory is put first on PATH, so its esscli is the one found.
		File bin = new File(System.getProperty("user.dir"), "../stubs/ess-device/bin").getCanonicalFile();
		env.put("PATH", bin.getPath() + File.pathSeparator + System.getenv("PATH"));
		env.put("ESSCLI_CLASSPATH", System.getProperty("java.class.path"));
		// Output and errors are merged into root/<main>.out, truncated at each start; every run of
		// the same main class reuses one file.
		return pb.directory(root).redirectErrorStream(true).redirectOutput(new File(root, main + ".out")).start();
	}

	/**
	 * Overwrites any existing file with that name in root.
	 */
	static void write(String name, String text) throws Exception {
		FileWriter w = new FileWriter(new File(root, name));
		w.write(text);
		w.close();
	}

	/**
	 * Children are deleted before their directory, which must be empty to be removed; for a plain
	 * file listFiles gives null and the loop is skipped.
	 */
	static void delete(File f) {
		File[] l = f.listFiles();
		for (int i = 0; l != null && i < l.length; i++) {
			delete(l[i]);
		}
		f.delete();
	}
}
