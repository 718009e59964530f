package com.ibm.provider.ess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMEvent;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMListener;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt64;
import com.ibm.itccli.utils.Coder;
import com.ibm.storage.ess.ni.application.resource.NIResourceFactory;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeMap;
import com.ibm.storage.ess.ni.communication.common.NIConnectionFactory;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock512;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMask;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeFixedBlockBase;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import essconsole.DeviceModel;
import essconsole.ManagementConsole;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The ESS provider serving a 2107 and a 1750 through two management-console stand-ins
 * (stubs/ess-console: a 2107 and a 1750 console in this JVM on loopback ports), through CIMClient
 * against a CIMOM started from its main with the shipped schema and an essserver entry per
 * console: discovery, inventory, a volume created from a pool, a volume attached to
 * a host and the volumes of its controller, a FlashCopy and a PPRC pair, a session and
 * asynchronous PPRC, the size range of a pool, volume statistics, a volume created
 * on the console side reaching a subscribed listener and one whose event is lost reaching the
 * provider on the cache refresh.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EssConsoleTest {

	/**
	 * Identifier of the unit behind console; the tests use it to build LSS, volume and host-port
	 * identifiers on the console side.
	 */
	static final NIESSID DS8000 = new NIESSID("2107", "922", "75", "FA121", 0x5005076303FFC1A5L);
	/**
	 * Working folder of the CIMOM: mof, temp, cimom.properties, provider-cfg.xml, users.properties
	 * and the output of the last process started.
	 */
	static File root;
	static Process server;
	static ManagementConsole console;
	static ManagementConsole console1750;
	static CIMClient client;
	/**
	 * HTTP port of the CIMOM, picked free in start and shared by every client.
	 */
	static int port;

	@BeforeClass
	public static void start() throws Exception {
		// temp is the folder where z_stopWithStatistics later finds cimomsync.dat.
		root = Files.createTempDirectory("essconsole").toFile();
		new File(root, "temp").mkdirs();
		File mofDir = new File(root, "mof");
		mofDir.mkdirs();
		// Every file beside the ibm.mof resource is copied into mof, where the compiler is pointed
		// with -d mof/; getPath gives a usable file only while the resources lie as plain files on
		// disk.
		File[] l = new File(EssConsoleTest.class.getResource("/mof/ibm.mof").getPath()).getParentFile().listFiles();
		for (int i = 0; i < l.length; i++) {
			Files.copy(l[i].toPath(), new File(mofDir, l[i].getName()).toPath());
		}
		// One console user, admin, with the password secret, which also goes encrypted into
		// provider-cfg.xml.
		write("users.properties", "admin=secret\n");
		// Each string is a -D argument with a free port. substring(2) drops -D and split gives the
		// key and value, which are set here for the consoles and passed unchanged to the CIMOM
		// process, so both sides use the same two ports.
		String[] ni = { "-Dcom.ibm.storage.ess.ni.port.1718=" + freePort(), "-Dcom.ibm.storage.ess.ni.port.1719=" + freePort() };
		for (int i = 0; i < ni.length; i++) {
			String[] p = ni[i].substring(2).split("=");
			System.setProperty(p[0], p[1]);
		}
		System.setProperty("com.ibm.storage.ess.ni.users", new File(root, "users.properties").getPath());
		// the 2107 behind a 2107 console at 127.0.0.1, the 1750 behind a 1750 console at 127.0.0.2
		Properties seed = new Properties();
		// console.properties is loaded once and reused: units and console.type are overwritten
		// before the second console, and every other key is shared.
		InputStream in = DeviceModel.class.getResourceAsStream("/essconsole/console.properties");
		seed.load(in);
		in.close();
		seed.setProperty("units", "FA121");
		System.setProperty(NIConnectionFactory.BIND_ADDRESS_PROPERTY, "127.0.0.1");
		console = new ManagementConsole(new DeviceModel(seed));
		console.startup();
		seed.setProperty("units", "AB041");
		seed.setProperty("console.type", "1");
		System.setProperty(NIConnectionFactory.BIND_ADDRESS_PROPERTY, "127.0.0.2");
		console1750 = new ManagementConsole(new DeviceModel(seed));
		console1750.startup();

		// The CIMOM port goes into cimom.properties; authorization=false lets the client connect
		// without credentials.
		port = freePort();
		write("cimom.properties", "port=" + port + "\nservercommunication=HTTP\nauthorization=false\npollInterval=3000\n");
		String pwd = Coder.encrypt("secret");
		// Both entries use the user admin and the same encoded password, and ipa holds a single
		// space.
		write("provider-cfg.xml", "<Config><EssProvider>"
			+ "<essserver ip=\"127.0.0.1\" user=\"admin\" pwd=\"" + pwd + "\" ipa=\" \"/>"
			+ "<essserver ip=\"127.0.0.2\" user=\"admin\" pwd=\"" + pwd + "\" ipa=\" \"/>"
			+ "</EssProvider></Config>");
		// The MOF compiler must finish with exit code 0 before the CIMOM starts on the repository
		// it built.
		assertEquals(0, run("com.ibm.cimom.tools.MOF", "-d", "mof/", "-f", "ibm.mof").waitFor());
		// The two -D arguments come before the main class, so they become system properties of the
		// CIMOM's JVM.
		server = run(ni[0], ni[1], "com.ibm.cimom.CIMOM", "-RootDir=" + root.getPath(), "-Parms=cimom.properties");
		// Polls the port every 100 ms. It gives up after more than 300 retries, about 30 seconds,
		// or at once if the process has ended.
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
		// No credentials, since authorization is off; the namespace is written with backslashes.
		client = new CIMClient(new CIMNameSpace("http://127.0.0.1:" + port, "\\root\\ibm"), null, null);
	}

	@AfterClass
	public static void stop() throws Exception {
		// The server may already have ended in z_stopWithStatistics, so only a live one is
		// destroyed and waited for.
		if (server != null && server.isAlive()) {
			server.destroy();
			server.waitFor();
		}
		// The consoles are checked for null because start may have failed before building them.
		if (console != null) {
			console.shutdown();
		}
		if (console1750 != null) {
			console1750.shutdown();
		}
		delete(root);
	}

	/** The units of both consoles become storage systems. */
	@Test
	public void a_discovery() throws Exception {
		// The names are collected so a failure message shows them; exactly the two units, one per
		// console, must appear.
		Vector names = new Vector();
		Vector systems = list(client.enumInstances(new CIMObjectPath("IBMTSESS_StorageSystem"), true, false));
		for (int i = 0; i < systems.size(); i++) {
			names.add(value((CIMInstance) systems.get(i), "Name"));
		}
		assertTrue(names.toString(), names.contains("2107.75FA121") && names.contains("1750.13AB041"));
		assertEquals(2, names.size());
	}

	/** The pools, ranks, volumes and host ports of the seeded units, the units' access services; no pool breaks the start. */
	@Test
	public void b_inventory() throws Exception {
		// The seeded counts, before any test changes them: four pools, four extents, five volumes,
		// one protocol controller for WWPN 10000000C9123456 and two access services.
		assertEquals(4, list(client.enumInstances(new CIMObjectPath("IBMTSESS_VolumeSpace"), true)).size());
		assertEquals(4, list(client.enumInstances(new CIMObjectPath("IBMTSESS_StorageExtent"), true)).size());
		assertEquals(5, list(client.enumInstances(new CIMObjectPath("IBMTSESS_Volume"), true)).size());
		Vector controllers = list(client.enumInstances(new CIMObjectPath("IBMTSESS_SCSIProtocolController"), true));
		assertEquals(1, controllers.size());
		assertTrue(controllers.get(0).toString().indexOf("10000000C9123456") > 0);
		assertEquals(2, list(client.enumInstances(new CIMObjectPath("IBMTSESS_HostedService4"), true)).size());
		String out = new String(Files.readAllBytes(new File(root, "cimom.log").toPath()), "UTF-8");
		assertFalse(out, out.contains("EssProvider.cacheVsSSID"));
	}

	/** The Fibre Channel ports of both units; the 1750's are loaded without IO enclosures. */
	@Test
	public void b_fcPorts() throws Exception {
		// The text of the FC ports, taken together, must mention both units.
		String ports = list(client.enumInstances(new CIMObjectPath("IBMTSESS_FCPort"), true)).toString();
		assertTrue(ports, ports.indexOf("1750.13AB041") > 0 && ports.indexOf("2107.75FA121") > 0);
	}

	/** A volume from a pool of the 2107 shows in a later enumeration; one larger than the pool is refused. */
	@Test
	public void c_createVolume() throws Exception {
		// path takes the first instance whose text contains the given substring, here the unit
		// name of the 2107.
		CIMObjectPath service = path("IBMTSESS_StorageConfigurationService", "2107.75FA121");
		CIMObjectPath pool = path("IBMTSESS_VolumeSpace", "2107.75FA121-vs0");
		Vector out = new Vector();
		// 1073741824 bytes is 1 GiB, and the new volume raises the count from the five seeded ones
		// to six.
		assertEquals(0L, code(client.invokeMethod(service, "CreateOrModifyElementFromStoragePool",
			volume(pool, 1073741824L), out)));
		assertEquals(6, list(client.enumInstances(new CIMObjectPath("IBMTSESS_Volume"), true)).size());
		// 1L << 50 bytes, 1 PiB, is more than the pool holds, so the call must fail and the count
		// must stay at six.
		assertTrue(code(client.invokeMethod(service, "CreateOrModifyElementFromStoragePool",
			volume(pool, 1L << 50), new Vector())) != 0L);
		assertEquals(6, list(client.enumInstances(new CIMObjectPath("IBMTSESS_Volume"), true)).size());
	}

	/** A volume attached to the host's protocol controller joins the volume group of its host port. */
	@Test
	public void d_attachDevice() throws Exception {
		CIMObjectPath service = path("IBMTSESS_ControllerConfigurationService", "2107.75FA121");
		Vector in = new Vector();
		// The seeded controller of WWPN 10000000C9123456 receives volume 1100.
		in.add(new CIMProperty("ProtocolController", new CIMValue(path("IBMTSESS_SCSIProtocolController",
			"10000000C9123456"), CIMDataType.getPredefinedType(CIMDataType.REFERENCE))));
		in.add(new CIMProperty("Device", new CIMValue(volumePath("1100"), CIMDataType.getPredefinedType(CIMDataType.REFERENCE))));
		assertEquals(0L, code(client.invokeMethod(service, "AttachDevice", in, new Vector())));
		// On the console this is volume 0 of LSS 0x11; after the attach it must be in exactly one
		// volume group.
		NIVolumeID volume = new NIVolumeID(new NILSSID(DS8000, 0x11, 0xFF11), 0);
		assertEquals(1, console.getLogicalConfigurationService().getVolumeGroups(volume).getResourceList().size());
		// a controller made for a hardware ID made with no Setting, so of the default host type
		in = new Vector();
		// A new hardware ID for WWPN 10000000C9ABCDEF with IDType 2 and no Setting; its reference,
		// the first output parameter, becomes the Identity of a new controller.
		in.add(new CIMProperty("ElementName", string("hostb")));
		in.add(new CIMProperty("StorageID", string("10000000C9ABCDEF")));
		in.add(new CIMProperty("IDType", new CIMValue(new UnsignedInt16(2), CIMDataType.getPredefinedType(CIMDataType.UINT16))));
		Vector out = new Vector();
		assertEquals(0L, code(client.invokeMethod(path("IBMTSESS_StorageHardwareIDManagementService", "2107.75FA121"),
			"CreateStorageHardwareID", in, out)));
		in = new Vector();
		in.add(new CIMProperty("Identity", ((CIMProperty) out.get(0)).getValue()));
		out = new Vector();
		// The new controller comes back as the first output parameter and then receives volume
		// 1001.
		assertEquals(0L, code(client.invokeMethod(service, "CreateProtocolControllerWithPorts", in, out)));
		in = new Vector();
		in.add(new CIMProperty("ProtocolController", ((CIMProperty) out.get(0)).getValue()));
		in.add(new CIMProperty("Device", new CIMValue(volumePath("1001"), CIMDataType.getPredefinedType(CIMDataType.REFERENCE))));
		assertEquals(0L, code(client.invokeMethod(service, "AttachDevice", in, new Vector())));
	}

	/**
	 * A controller made again for the seeded host port keeps the port's host name; a volume attaches to the controller
	 * of a host port whose initiator also has a host port of no host name.
	 */
	@Test
	public void d_controllerHostName() throws Exception {
		CIMObjectPath service = path("IBMTSESS_ControllerConfigurationService", "2107.75FA121");
		Vector in = new Vector();
		// Creating a controller again for the seeded hardware ID must succeed and leave the
		// console's host port named host_a.
		in.add(new CIMProperty("Identity", new CIMValue(path("IBMTSESS_StorageHardwareID", "10000000C9123456"),
			CIMDataType.getPredefinedType(CIMDataType.REFERENCE))));
		assertEquals(0L, code(client.invokeMethod(service, "CreateProtocolControllerWithPorts", in, new Vector())));
		assertEquals("[host_a]", hostNames(0x10000000C9123456L).toString());

		// Two host ports for one new WWPN, the first with no host name; the controller for that
		// WWPN must still accept an attachment.
		String[] names = { null, "host_y" };
		for (int i = 0; i < names.length; i++) {
			assertTrue(console.getHostConfigurationService().createHostPort(NIResourceFactory.newSCSIHostPort(DS8000,
				0x10000000C9FEDCBAL, "IBM pSeries - AIX", names[i], "")).isSuccessful());
		}
		String controllers = "";
		// Console changes reach the provider asynchronously, so the loop polls for up to 10
		// seconds until a controller for the new WWPN is listed.
		for (int i = 0; i < 100 && controllers.indexOf("10000000C9FEDCBA") < 0; i++) {
			Thread.sleep(100);
			controllers = list(client.enumInstances(new CIMObjectPath("IBMTSESS_SCSIProtocolController"), true)).toString();
		}
		CIMObjectPath controller = path("IBMTSESS_SCSIProtocolController", "10000000C9FEDCBA");
		in = new Vector();
		in.add(new CIMProperty("ProtocolController", new CIMValue(controller, CIMDataType.getPredefinedType(CIMDataType.REFERENCE))));
		in.add(new CIMProperty("Device", new CIMValue(volumePath("1000"), CIMDataType.getPredefinedType(CIMDataType.REFERENCE))));
		assertEquals(0L, code(client.invokeMethod(service, "AttachDevice", in, new Vector())));
	}

	/** @return the host names of the 2107's host ports of the WWPN */
	static Vector hostNames(long wwpn) throws Exception {
		// Every host port of the unit with this WWPN adds its user host name, so several ports
		// give several names.
		Vector names = new Vector();
		List ports = console.getHostConfigurationService().getSCSIHostPorts(DS8000).getResourceList();
		for (int i = 0; i < ports.size(); i++) {
			NISCSIHostPort port = (NISCSIHostPort) ports.get(i);
			if (port.getWWPN() == wwpn) {
				names.add(port.getUserHostName());
			}
		}
		return names;
	}

	/** A persistent FlashCopy of two volumes of the 2107 becomes a storage synchronization. */
	@Test
	public void e_flashCopy() throws Exception {
		CIMObjectPath service = path("IBMTSESS_StorageConfigurationService", "2107.75FA121");
		Vector in = new Vector();
		// CopyType 4 from 1000 to 1001 must give the only synchronization so far, and its text
		// names 1001.
		assertEquals(0L, code(client.invokeMethod(service, "AttachReplica", replica("1000", "1001", 4), new Vector())));
		Vector syncs = list(client.enumInstances(new CIMObjectPath("IBMTSESS_StorageSynchronized"), true));
		assertEquals(syncs.toString(), 1, syncs.size());
		assertTrue(syncs.toString(), syncs.get(0).toString().indexOf("1001") > 0);
	}

	/** A 2107 controller's volumes, through the ProtocolControllerForUnit association of the NNN cache. */
	@Test
	public void d_controllerForUnit() throws Exception {
		CIMObjectPath controller = path("IBMTSESS_SCSIProtocolController", "10000000C9123456");
		// This runs after d_attachDevice, so the seeded controller holds three volumes with 1100
		// among them; the names and the references must agree.
		Vector volumes = list(client.associatorNames(controller, "IBMTSESS_ProtocolControllerForUnit", null, null, null));
		assertEquals(volumes.toString(), 3, volumes.size());
		assertTrue(volumes.toString(), volumes.toString().indexOf("DeviceID=\"1100\"") > 0);
		assertEquals(3, list(client.referenceNames(controller, "IBMTSESS_ProtocolControllerForUnit", null)).size());
	}

	/** A synchronous PPRC pair over a path the provider makes on a link of the 2107, in full duplex; a volume in a pair takes no other. */
	@Test
	public void e_pprc() throws Exception {
		CIMObjectPath service = path("IBMTSESS_StorageConfigurationService", "2107.75FA121");
		// CopyType 3 from 1000 to 1100 adds a second synchronization; pairing 1001 with 1100 must
		// then fail, because 1100 already has a pair.
		assertEquals(0L, code(client.invokeMethod(service, "AttachReplica", replica("1000", "1100", 3), new Vector())));
		Vector syncs = list(client.enumInstances(new CIMObjectPath("IBMTSESS_StorageSynchronized"), true));
		assertEquals(syncs.toString(), 2, syncs.size());
		assertTrue(syncs.toString(), syncs.toString().indexOf("1100") > 0);
		assertTrue(code(client.invokeMethod(service, "AttachReplica", replica("1001", "1100", 3), new Vector())) != 0L);
		// The pair's status reads [3,5] here, and l_freeze later expects it to change.
		assertEquals("[3,5]", crStatus());
	}

	/** The status of the PPRC pair of e_pprc, a synchronous one: full duplex, or suspended with its reason. */
	static String crStatus() throws Exception {
		Vector syncs = list(client.enumInstances(new CIMObjectPath("IBMTSESS_StorageSynchronized"), true));
		Vector in = new Vector();
		// The synchronizations naming 1100 are passed as their path text in a string array, not as
		// references; the answer is the text of the first output parameter.
		for (int i = 0; i < syncs.size(); i++) {
			if (syncs.get(i).toString().indexOf("1100") > 0) {
				in.add(syncs.get(i).toString());
			}
		}
		Vector out = new Vector();
		assertEquals(0L, code(client.invokeMethod(path("IBMTSESS_StorageConfigurationService", "2107.75FA121"), "getCRStatus",
			new Vector(Arrays.asList(new CIMProperty("Synchronizations", new CIMValue(in, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY))))), out)));
		return String.valueOf(((CIMProperty) out.get(0)).getValue().getValue());
	}

	/** A freeze from LSS 10 to LSS 11 of the 2107, named by serial number, suspends the pair of e_pprc (after i_asyncPPRC, which needs their path). */
	@Test
	public void l_freeze() throws Exception {
		Vector in = new Vector();
		// Each name takes a one-element string array: source LSS 10 with SSID FF10 and target LSS
		// 11 with SSID FF11 of the same unit.
		String[][] lss = { { "sourceLSSs", "10" }, { "sourceSSIDs", "FF10" }, { "targetLSSs", "11" }, { "targetSSIDs", "FF11" },
			{ "targetESSIDs", "2107.75FA121" } };
		for (int i = 0; i < lss.length; i++) {
			in.add(new CIMProperty(lss[i][0], new CIMValue(new Vector(Arrays.asList(lss[i][1])), CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY))));
		}
		assertEquals(0L, code(client.invokeMethod(path("IBMTSESS_StorageConfigurationService", "2107.75FA121"), "FreezeConsistencyGroup",
			in, new Vector())));
		// After the freeze the pair reads [3,13,1] instead of the [3,5] of e_pprc.
		assertEquals("[3,13,1]", crStatus());
	}

	/** A volume whose creation event comes after the controller of volume group 20 (all fixed block volumes) lists it stays listed. */
	@Test
	public void m_createdVolumeListed() throws Exception {
		NILogicalConfigurationService lcs = console.getLogicalConfigurationService();
		// While the sink is replaced, the console's events are held here and do not reach the
		// provider.
		final Vector held = new Vector();
		console.getModel().setEventSink(new DeviceModel.EventSink() {
			public void fire(NIEventImpl event) {
				held.add(event);
			}
		});
		// Volume 7 of LSS 0x11, which the CIMOM is expected to list as 1107.
		NIVolume volume = NIResourceFactory.newVolume(new NILSSID(DS8000, 0x11, 0xFF11), 7, "late_event",
			new NIExtentPoolID(DS8000, 1), NIDataTypeBlock512.Option, NIVolumeTypeFixedBlockBase.Option, 2097152);
		try {
			assertTrue(lcs.createVolumes(new NIVolume[] { volume })[0].isSuccessful());
		} finally {
			// The console is put back as the sink in finally, so later events reach the provider
			// even if the creation fails.
			console.getModel().setEventSink(console);
		}
		NIVolumeMap map = new NIVolumeMap();
		map.add(volume.getID());
		NIVolumeGroupID group;
		// Each pass creates another group holding the volume, until the group number reaches 20;
		// the last group made is the one given to the host port.
		do {// the console numbers the groups in turn
			group = (NIVolumeGroupID) lcs.createVolumeGroup(new NIVolumeGroup(null, DS8000, "all_fb",
				NIVolumeGroupTypeSCSIMask.Option, map)).getResourceID();
		} while (group.getVolumeGroupNumber() < 20);
		// A host port for a new WWPN in that group makes the provider list a controller for it
		// while the volume is still unknown to the provider.
		assertTrue(console.getHostConfigurationService().createHostPort(new NISCSIHostPort(null, DS8000, 0x10000000C9654321L,
			"IBM pSeries - AIX", "host_c", null, 0, null, group, 0, 0, null)).isSuccessful());
		assertTrue(shows("IBMTSESS_SCSIProtocolController", "10000000C9654321"));
		// Only now does the first held event, the one from the volume creation, go to the
		// provider.
		console.fire((NIEventImpl) held.get(0));
		assertTrue(shows("IBMTSESS_Volume", "DeviceID=\"1107\""));
		// The new controller must then list exactly one volume, the late one.
		assertEquals(1, list(client.associatorNames(path("IBMTSESS_SCSIProtocolController", "10000000C9654321"),
			"IBMTSESS_ProtocolControllerForUnit", null, null, null)).size());
	}

	/** Whether an instance of the class whose path holds the text shows within 5 s. */
	static boolean shows(String cls, String text) throws Exception {
		// Polls 50 times, 100 ms apart.
		for (int i = 0; i < 50; i++) {
			if (list(client.enumInstances(new CIMObjectPath(cls), true)).toString().indexOf(text) >= 0) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	/**
	 * Source and target are looked up by DeviceID on the 2107, and the copy type goes as uint16.
	 */
	static Vector replica(String source, String target, int type) throws Exception {
		Vector in = new Vector();
		in.add(new CIMProperty("SourceElement", new CIMValue(volumePath(source), CIMDataType.getPredefinedType(CIMDataType.REFERENCE))));
		in.add(new CIMProperty("TargetElement", new CIMValue(volumePath(target), CIMDataType.getPredefinedType(CIMDataType.REFERENCE))));
		in.add(new CIMProperty("CopyType", new CIMValue(new UnsignedInt16(type), CIMDataType.getPredefinedType(CIMDataType.UINT16))));
		return in;
	}

	/** The largest volume of a 2107 pool is its free extents, as the configuration advisor counts them. */
	@Test
	public void j_sizeRange() throws Exception {
		Vector in = new Vector();
		// ElementType 3 goes as uint16, and the size range is asked of pool vs0 of the 2107.
		in.add(new CIMProperty("ElementType", new CIMValue(new UnsignedInt16(3), CIMDataType.getPredefinedType(CIMDataType.UINT16))));
		Vector out = new Vector();
		assertEquals(0L, code(client.invokeMethod(path("IBMTSESS_VolumeSpace", "2107.75FA121-vs0"), "GetSupportedSizeRange", in, out)));
		// pool 0: six data disks of 146000 MB, 876 extents of 1 GiB; volumes 1000, 1001 and the one of c_createVolume take 3
		assertEquals("MaximumVolumeSize", ((CIMProperty) out.get(0)).getName());
		// 873 extents of 1 GiB: 873L << 30 = 937376612352 bytes.
		assertEquals(String.valueOf(873L << 30), ((CIMProperty) out.get(0)).getValue().getValue().toString());
	}

	/** A volume made on the console while its events are lost reaches the provider on the next cache refresh. */
	@Test
	public void k_refresh() throws Exception {
		// The count taken before lets the loop wait for one more volume.
		int before = list(client.enumInstances(new CIMObjectPath("IBMTSESS_Volume"), true)).size();
		// With a null sink the creation event is dropped, so only the provider's cache refresh can
		// make the volume known.
		console.getModel().setEventSink(null);
		try {
			// Volume 6 of LSS 0x11, expected as DeviceID 1106.
			NIVolume volume = NIResourceFactory.newVolume(new NILSSID(DS8000, 0x11, 0xFF11), 6, "unseen",
				new NIExtentPoolID(DS8000, 1), NIDataTypeBlock512.Option, NIVolumeTypeFixedBlockBase.Option, 2097152);
			assertTrue(console.getLogicalConfigurationService().createVolumes(new NIVolume[] { volume })[0].isSuccessful());
		} finally {
			console.getModel().setEventSink(console);
		}
		Vector volumes = new Vector();
		// Waits up to 10 seconds for the count to pass the one taken before.
		for (int i = 0; i < 100 && volumes.size() <= before; i++) {
			Thread.sleep(100);
			volumes = list(client.enumInstances(new CIMObjectPath("IBMTSESS_Volume"), true));
		}
		assertTrue(volumes.toString(), volumes.toString().indexOf("DeviceID=\"1106\"") > 0);
	}

	/** The path of e_pprc is named by its unit; a path from the port given as text. */
	@Test
	public void e_pprcPath() throws Exception {
		Vector paths = list(client.enumInstances(new CIMObjectPath("IBMTSESS_PPRCPath"), true, false));
		// The path made for e_pprc must carry the unit name as SystemName.
		assertEquals("2107.75FA121", value((CIMInstance) paths.get(0), "SystemName"));
		Vector in = new Vector();
		// The same unit is both source and target, with port 1 given as text, from LSS 10 to LSS
		// 11.
		CIMObjectPath unit = path("IBMTSESS_StorageSystem", "2107.75FA121");
		in.add(new CIMProperty("Source", new CIMValue(unit, CIMDataType.getPredefinedType(CIMDataType.REFERENCE))));
		in.add(new CIMProperty("Target", new CIMValue(unit, CIMDataType.getPredefinedType(CIMDataType.REFERENCE))));
		Vector ports = new Vector();
		ports.add("1");
		in.add(new CIMProperty("SourcePorts", new CIMValue(ports, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY))));
		in.add(new CIMProperty("SourceLSSNumber", string("10")));
		in.add(new CIMProperty("TargetLSSNumber", string("11")));
		assertEquals(0L, code(client.invokeMethod(path("IBMTSESS_StorageConfigurationService", "2107.75FA121"), "AttachPaths2107",
			in, new Vector())));
	}

	/** With statistics collected on both units the CIMOM stops on its next check of the deleted sync file. */
	@Test
	public void z_stopWithStatistics() throws Exception {
		String[] units = { "2107.75FA121", "1750.13AB041" };
		// Collection starts on both units, so the stop happens while statistics run on each.
		for (int i = 0; i < units.length; i++) {
			Vector in = new Vector();
			in.add(new CIMProperty("Frequency", new CIMValue(new UnsignedInt16(5), CIMDataType.getPredefinedType(CIMDataType.UINT16))));
			assertEquals(0L, code(client.invokeMethod(path("IBMTSESS_PerformanceStatisticsService", units[i]),
				"StartStatisticsCollection", in, new Vector())));
		}
		// delete must succeed, so the file must exist while the server runs; waitFor then allows
		// 20 seconds for the process to end.
		assertTrue(new File(root, "temp/cimomsync.dat").delete());
		assertTrue(server.waitFor(20, TimeUnit.SECONDS));
	}

	static CIMObjectPath volumePath(String id) throws Exception {
		Vector volumes = list(client.enumInstances(new CIMObjectPath("IBMTSESS_Volume"), true));
		for (int i = 0; i < volumes.size(); i++) {
			String p = volumes.get(i).toString();
			// Both the quoted system name and the exact DeviceID with its closing quote must
			// appear, so 1750 volumes and longer IDs such as 10001 for 1000 are skipped.
			if (p.indexOf("\"2107.75FA121\"") > 0 && p.indexOf("DeviceID=\"" + id + "\"") > 0) {
				return (CIMObjectPath) volumes.get(i);
			}
		}
		throw new AssertionError(id + " not in " + volumes);
	}

	/** Statistics collection on the 2107 gives the statistics of its volumes. */
	@Test
	public void f_statistics() throws Exception {
		CIMObjectPath service = path("IBMTSESS_PerformanceStatisticsService", "2107.75FA121");
		Vector in = new Vector();
		in.add(new CIMProperty("Frequency", new CIMValue(new UnsignedInt16(5), CIMDataType.getPredefinedType(CIMDataType.UINT16))));
		assertEquals(0L, code(client.invokeMethod(service, "StartStatisticsCollection", in, new Vector())));
		Vector stats = new Vector();
		// Polls for up to 10 seconds until the first non-empty enumeration, which must then hold
		// five statistics.
		for (int i = 0; i < 100 && stats.isEmpty(); i++) {
			stats = list(client.enumInstances(new CIMObjectPath("IBMTSESS_VolumeStatistics"), true));
			Thread.sleep(100);
		}
		assertEquals(5, stats.size());
		// Collection is stopped again; z_stopWithStatistics starts it anew on both units.
		assertEquals(0L, code(client.invokeMethod(service, "StopStatisticsCollection", new Vector(), new Vector())));
	}

	/** A volume created on the console side reaches a subscribed listener as an instance creation. */
	@Test
	public void g_consoleEventToIndication() throws Exception {
		// A second client opens an indication listener on a free port, and the handler created
		// below points the CIMOM at that port.
		int indPort = freePort();
		CIMNameSpace lns = new CIMNameSpace("http://127.0.0.1:" + port, "root/ibm");
		lns.setIndications();
		lns.setIndPort(indPort);
		CIMClient listening = new CIMClient(lns, null, null);
		final Vector got = new Vector();
		listening.addListener(new CIMListener() {
			public void indicationOccured(CIMEvent e) {
				// the copy services events of the earlier tests may still come in
				if (e.getIndication().getProperty("SourceInstance").getValue().toString().startsWith("IBMTSESS_Volume.")) {
					got.add(e.getIndication());
				}
			}
		});
		// The filter is created with only its key properties, under the name CIM_InstCreation.
		CIMObjectPath filter = create("CIM_IndicationFilter", "CIM_InstCreation", null, null);
		CIMObjectPath handler = create("CIM_ListenerDestinationCIMXML", "listener", "Destination",
			"http://127.0.0.1:" + indPort);
		// The subscription's keys and its properties are the references of the filter and the
		// handler.
		CIMObjectPath sub = new CIMObjectPath("CIM_IndicationSubscription");
		sub.addKey("Filter", new CIMValue(filter));
		sub.addKey("Handler", new CIMValue(handler));
		CIMInstance si = client.getClass(new CIMObjectPath("CIM_IndicationSubscription"), false).newInstance();
		si.setProperty("Filter", new CIMValue(filter));
		si.setProperty("Handler", new CIMValue(handler));
		client.createInstance(sub, si);

		// Volume 5 of LSS 0x11, which the indication must name as 1105.
		NIVolume volume = NIResourceFactory.newVolume(new NILSSID(DS8000, 0x11, 0xFF11), 5, "console_side",
			new NIExtentPoolID(DS8000, 1), NIDataTypeBlock512.Option, NIVolumeTypeFixedBlockBase.Option, 2097152);
		assertTrue(console.getLogicalConfigurationService().createVolumes(new NIVolume[] { volume })[0].isSuccessful());
		// Waits up to 15 seconds for the first matching indication; by then exactly one must have
		// arrived.
		for (int i = 0; i < 150 && got.isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals(1, got.size());
		CIMInstance indication = (CIMInstance) got.get(0);
		assertEquals("CIM_InstCreation", indication.getClassName());
		String source = indication.getProperty("SourceInstance").getValue().toString();
		assertTrue(source, source.indexOf("1105") >= 0);
		listening.close();
	}

	/** A session opened on an LSS of the 2107; opening it again is refused as already open. */
	@Test
	public void h_manageSession() throws Exception {
		CIMObjectPath service = path("IBMTSESS_AsyncPPRCService", "2107.75FA121");
		Vector in = new Vector();
		// Operation 0 on session 7 of LSS 10 of the 2107 answers 0 the first time and 0x842c when
		// repeated.
		in.add(new CIMProperty("SessionNumber", new CIMValue(new UnsignedInt16(7), CIMDataType.getPredefinedType(CIMDataType.UINT16))));
		in.add(new CIMProperty("SessionType", string("0x1")));
		in.add(new CIMProperty("LSS", string("2107.75FA121:10:FF10")));
		in.add(new CIMProperty("Operation", new CIMValue(new UnsignedInt16(0), CIMDataType.getPredefinedType(CIMDataType.UINT16))));
		assertEquals(0L, code(client.invokeMethod(service, "ManageSession", in, new Vector())));
		assertEquals(0x842cL, code(client.invokeMethod(service, "ManageSession", in, new Vector())));
		// the XDC queries of the open session: no increment, no track out of sync; session 7 of LSS 10 with no volume
		String[] queries = { "QueryXDCIncrementStatus", "QueryXDCOutOfSyncStatus", "QueryXDCSessionsAndDevices" };
		Vector out = new Vector();
		for (int i = 0; i < queries.length; i++) {
			// Each query takes SessionNumber and SessionType from in and adds Scope; only the
			// first query also gets Options.
			Vector q = new Vector(in.subList(0, 2));
			q.add(new CIMProperty("Scope", string("2107.75FA121:10:FF10")));
			if (i == 0) {
				q.add(new CIMProperty("Options", new CIMValue(new Vector(Arrays.asList(new UnsignedInt16(1))),
					CIMDataType.getPredefinedType(CIMDataType.UINT16_ARRAY))));
			}
			// out is cleared for each query, so after the loop it holds the answer of
			// QueryXDCSessionsAndDevices.
			out.clear();
			assertEquals(queries[i], 0L, code(client.invokeMethod(service, queries[i], q, out)));
		}
		assertEquals("[0, 0, 0, 7, 0, 0, 0, 0]", String.valueOf(((CIMProperty) out.get(0)).getValue().getValue()));
	}

	/** Asynchronous PPRC of the open session from LSS 10 to LSS 11 of the 2107 runs, shows in its status, pauses and cannot start twice. */
	@Test
	public void i_asyncPPRC() throws Exception {
		CIMObjectPath service = path("IBMTSESS_AsyncPPRCService", "2107.75FA121");
		// Operation 0 starts asynchronous PPRC for session 7, which h_manageSession opened.
		assertEquals(0L, code(client.invokeMethod(service, "ManageAsyncPPRC", asyncPPRC(0), new Vector())));
		Vector in = new Vector();
		in.add(new CIMProperty("Scope", string("2107.75FA121:10:FF10")));
		Vector out = new Vector();
		assertEquals(0L, code(client.invokeMethod(service, "QueryAsyncPPRCStatus", in, out)));
		Vector status = (Vector) ((CIMProperty) out.get(0)).getValue().getValue();
		// Entries 3 and 7 of the status array must read 7 and 1.
		assertEquals(status.toString(), "7 1", status.get(3) + " " + status.get(7));
		// Operation 1 answers 0, and a new start with operation 0 then answers 4.
		assertEquals(0L, code(client.invokeMethod(service, "ManageAsyncPPRC", asyncPPRC(1), new Vector())));
		assertEquals(4L, code(client.invokeMethod(service, "ManageAsyncPPRC", asyncPPRC(0), new Vector())));
	}

	/** E6: the asynchronous PPRC of i_asyncPPRC terminated over two control paths, from LSS 10 to LSS 11 and 12. */
	@Test
	public void i_asyncPPRCTerminate() throws Exception {
		Vector in = asyncPPRC(3);
		Vector paths = new Vector();
		paths.add("2107.75FA121:10:FF10-2107.75FA121:11:FF11");
		paths.add("2107.75FA121:10:FF10-2107.75FA121:12:FF12");
		// Index 3 of the asyncPPRC list is ControlPath; it is replaced by two paths from LSS 10,
		// one to LSS 11 and one to LSS 12.
		in.set(3, new CIMProperty("ControlPath", new CIMValue(paths, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY))));
		assertEquals(0L, code(client.invokeMethod(path("IBMTSESS_AsyncPPRCService", "2107.75FA121"), "ManageAsyncPPRC", in,
			new Vector())));
	}

	static Vector asyncPPRC(int operation) {
		// The parameter order matters: i_asyncPPRCTerminate replaces the element at index 3.
		Vector in = new Vector();
		in.add(new CIMProperty("SessionNumber", new CIMValue(new UnsignedInt16(7), CIMDataType.getPredefinedType(CIMDataType.UINT16))));
		in.add(new CIMProperty("SessionType", string("0x1")));
		in.add(new CIMProperty("MasterLSS", string("2107.75FA121:10:FF10")));
		Vector paths = new Vector();
		paths.add("2107.75FA121:10:FF10-2107.75FA121:11:FF11");
		in.add(new CIMProperty("ControlPath", new CIMValue(paths, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY))));
		in.add(new CIMProperty("Operation", new CIMValue(new UnsignedInt16(operation), CIMDataType.getPredefinedType(CIMDataType.UINT16))));
		// Each of the three timing values is 30.
		String[] times = { "ConsistencyGroupInterval", "MaxXDCCoordinationTime", "MaxConsistencyGroupDrain" };
		for (int i = 0; i < times.length; i++) {
			in.add(new CIMProperty(times[i], new CIMValue(new UnsignedInt16(30), CIMDataType.getPredefinedType(CIMDataType.UINT16))));
		}
		return in;
	}

	static Vector volume(CIMObjectPath pool, long size) {
		Vector in = new Vector();
		in.add(new CIMProperty("ElementName", new CIMValue("cimvol", CIMDataType.getPredefinedType(CIMDataType.STRING))));
		// Size goes as an UnsignedInt64 built from the decimal text of the long.
		in.add(new CIMProperty("ElementType", new CIMValue(new UnsignedInt16(2), CIMDataType.getPredefinedType(CIMDataType.UINT16))));
		in.add(new CIMProperty("Size", new CIMValue(new UnsignedInt64(Long.toString(size)),
			CIMDataType.getPredefinedType(CIMDataType.UINT64))));
		in.add(new CIMProperty("InPool", new CIMValue(pool, CIMDataType.getPredefinedType(CIMDataType.REFERENCE))));
		return in;
	}

	static CIMObjectPath path(String cls, String text) throws Exception {
		// Matches on a substring of the path text, so the first match wins; callers have to give
		// text that is unique among the class's instances.
		Vector paths = list(client.enumInstances(new CIMObjectPath(cls), true));
		for (int i = 0; i < paths.size(); i++) {
			if (paths.get(i).toString().indexOf(text) >= 0) {
				return (CIMObjectPath) paths.get(i);
			}
		}
		throw new AssertionError(text + " not in " + paths);
	}

	static CIMObjectPath create(String cls, String name, String prop, String value) throws Exception {
		CIMObjectPath p = new CIMObjectPath(cls);
		// The four keys go into both the path and the instance, with the loopback address as
		// SystemName.
		String[] keys = { "SystemCreationClassName", "SystemName", "CreationClassName", "Name" };
		String[] values = { "CIM_ComputerSystem", "127.0.0.1", cls, name };
		CIMInstance ci = client.getClass(p, false).newInstance();
		for (int i = 0; i < keys.length; i++) {
			p.addKey(keys[i], string(values[i]));
			ci.setProperty(keys[i], string(values[i]));
		}
		// prop is optional; the handler uses it for its Destination.
		if (prop != null) {
			ci.setProperty(prop, string(value));
		}
		return client.createInstance(p, ci);
	}

	static CIMValue string(String s) {
		return new CIMValue(s, CIMDataType.getPredefinedType(CIMDataType.STRING));
	}

	static long code(CIMValue v) {
		// No null check, so a missing return value throws NullPointerException.
		return Long.parseLong(v.getValue().toString());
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
		// Answers null when the property or its value is missing.
		return (p == null || p.getValue() == null) ? null : String.valueOf(p.getValue().getValue());
	}

	static int freePort() throws Exception {
		// Binding port 0 on loopback lets the system pick a free port; the socket is closed again
		// so that a server can take it.
		ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int p = s.getLocalPort();
		s.close();
		return p;
	}

	static Process run(String... args) throws Exception {
		// Starts the JVM that runs the test, with the same classpath, in root and with stderr
		// merged. Each start writes out.txt anew, so the file holds the output of the last process
		// started.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
			+ File.separator + "java", "-cp", System.getProperty("java.class.path"));
		for (int i = 0; i < args.length; i++) {
			pb.command().add(args[i]);
		}
		return pb.directory(root).redirectErrorStream(true).redirectOutput(new File(root, "out.txt")).start();
	}

	static void write(String name, String text) throws Exception {
		// Writes relative to root and creates no parent folders.
		FileWriter w = new FileWriter(new File(root, name));
		w.write(text);
		w.close();
	}

	static void delete(File f) {
		// listFiles gives null for a plain file, which stops the recursion; each folder is emptied
		// before it is deleted.
		File[] l = f.listFiles();
		for (int i = 0; l != null && i < l.length; i++) {
			delete(l[i]);
		}
		f.delete();
	}
}
