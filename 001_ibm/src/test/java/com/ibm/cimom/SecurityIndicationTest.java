/*
 * Runs a real CIMOM process for each test through TestCimom. setUp makes a fresh root with a
 * logger.properties. start() writes cimom.properties, clears cimom.log and blocks until the server
 * logs CMMOM0409I. tearDown stops the process and deletes the root. Tests drive the server either
 * with raw HTTP over a socket, to see status lines and header blocks, or through a CIMClient from
 * client(), which picks Basic or Digest and the credentials. prime() must run before start() when
 * a test needs the shipped schema and TST_Item in the repository.
 */
package com.ibm.cimom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMEvent;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMListener;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMQualifier;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt32;
import com.ibm.itccli.cimom.UserWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Base64;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The CIMOM started from its main on loopback: authentication against cimom.passwd and by the
 * authmodule setting with role checks, HTTPS, indication subscriptions delivered to a
 * client listener and the OPTIONS request.
 */
public class SecurityIndicationTest {

	private TestCimom cimom;
	/**
	 * Settings for the role tests: authorization on, with authmodule naming TestAuthModule, whose
	 * users monitor, operator, nouser and test are used below.
	 */
	private static final String AUTH = "authorization=true\nauthmodule=com.ibm.cimom.TestAuthModule\n";

	@Before
	public void setUp() throws Exception {
		cimom = new TestCimom("cimomsec");
		// The server's message log goes to cimom.log in the root, which start() and the tests
		// read; trace output is limited to ERROR.
		cimom.write("logger.properties", "message.logger.file=cimom.log\ntrace.logger.level=ERROR\n");
	}

	@After
	public void tearDown() throws Exception {
		cimom.close();
	}

	/** 401 without credentials, Basic and Digest against cimom.passwd, OPTIONS unauthenticated. */
	@Test
	public void passwordFileLoginWithBasicAndDigest() throws Exception {
		// alice is written to cimom.passwd before start(), so the file is in place when the server
		// comes up.
		new UserWriter(new File(cimom.root, "cimom.passwd").getPath()).updateUser("alice", "secret");
		start("authorization=true\n");

		// A raw POST with no Authorization header must be refused; only the status line is read,
		// not the rest of the refusal.
		Socket s = new Socket("127.0.0.1", cimom.port);
		OutputStream out = s.getOutputStream();
		out.write("POST /cimom HTTP/1.1\r\nContent-length: 0\r\n\r\n".getBytes("US-ASCII"));
		out.flush();
		assertEquals("HTTP/1.1 401 Unauthorized",
			new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII")).readLine());
		s.close();

		CIMObjectPath ns = new CIMObjectPath("__Namespace");
		// Same credentials, first with Basic and then with Digest (client(true, ...)); each must
		// reach the repository and return the __Namespace class.
		assertEquals("__Namespace", client(false, "alice", "secret").getClass(ns, false).getName());
		assertEquals("__Namespace", client(true, "alice", "secret").getClass(ns, false).getName());
		// A wrong password must surface as a CIMException from the call; its ID is not checked
		// here.
		try {
			client(false, "alice", "wrong").getClass(ns, false);
			fail("wrong password");
		} catch (CIMException e) {
		}

		// OPTIONS is sent with no user at all; the reply lists features from basic-read through
		// query-execution.
		String options = client(false, null, null).getCIMOMOptions();
		assertTrue(options, options.startsWith("basic-read, basic-write,") && options.endsWith("query-execution"));
	}

	/**
	 * On one kept-alive connection: OPTIONS with header lines gets a status line, the
	 * request after it a 401 that ends at its header block, and the next one with credentials a 200.
	 */
	@Test
	public void optionsAndRefusalKeepTheConnectionInStep() throws Exception {
		new UserWriter(new File(cimom.root, "cimom.passwd").getPath()).updateUser("alice", "secret");
		start("authorization=true\n");

		// One socket and one reader serve all three requests, so if the server read past a request
		// or left part of a response unread, the next readLine would get the wrong line.
		Socket s = new Socket("127.0.0.1", cimom.port);
		OutputStream out = s.getOutputStream();
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
		// An OPTIONS request line without an HTTP version is answered with an HTTP/1.0 status
		// line.
		out.write("OPTIONS\r\nHost: 127.0.0.1\r\n\r\n".getBytes("US-ASCII"));
		out.flush();
		assertEquals("HTTP/1.0 200 OK", in.readLine());
		// Drains the header block up to the empty line; if the server closed the connection
		// instead, readLine returns null and the length() call fails the test.
		while (in.readLine().length() > 0) {
		}
		out.write("POST /cimom HTTP/1.1\r\nContent-length: 0\r\n\r\n".getBytes("US-ASCII"));
		out.flush();
		assertEquals("HTTP/1.1 401 Unauthorized", in.readLine());
		while (in.readLine().length() > 0) {
		}
		// The Basic credentials are the Base64 of "alice:secret". A 200 here shows that the
		// earlier 401 left the connection usable.
		out.write(("POST /cimom HTTP/1.1\r\nAuthorization: Basic "
			+ Base64.getEncoder().encodeToString("alice:secret".getBytes("US-ASCII"))
			+ "\r\nContent-length: 0\r\n\r\n").getBytes("US-ASCII"));
		out.flush();
		assertEquals("HTTP/1.1 200 OK", in.readLine());
		s.close();
	}

	/** The authmodule= setting selects TestAuthModule; the default ReadRole/WriteRole decide by the user's role. */
	@Test
	public void authModuleRolesAllowAndRefuse() throws Exception {
		// Item i1 starts with Size 1, so reading 1 and later 2 shows that the operator's write
		// took effect.
		prime("instance of TST_Item { Name = \"i1\"; Size = 1; };\n");
		start(AUTH);
		CIMObjectPath p = item("i1");
		// The new Size as an unsigned 32-bit CIM value, matching the uint32 declaration of Size in
		// prime().
		CIMValue two = new CIMValue(new UnsignedInt32(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));

		// monitor may read but its write is refused with ACCESS_DENIED, operator's write goes
		// through, and nouser is refused even for reading.
		CIMClient monitor = client(false, "monitor", "test");
		assertEquals("1", monitor.getProperty(p, "Size").getValue().toString());
		try {
			monitor.setProperty(p, "Size", two);
			fail("monitor may not write");
		} catch (CIMException e) {
			assertTrue(e.getID().endsWith(CIMException.ECIM_ERR_ACCESS_DENIED));
		}
		client(false, "operator", "test").setProperty(p, "Size", two);
		assertEquals("2", monitor.getProperty(p, "Size").getValue().toString());
		try {
			client(false, "nouser", "test").getProperty(p, "Size");
			fail("no role may not read");
		} catch (CIMException e) {
			assertTrue(e.getID().endsWith(CIMException.ECIM_ERR_ACCESS_DENIED));
		}
	}

	/** The server serves TLS from the truststore of cimom.properties; GetClass over HTTPS. */
	@Test
	public void httpsGetClass() throws Exception {
		String ks = new File(cimom.root, "truststore.jks").getPath();
		Process kt = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
			"-genkeypair", "-keyalg", "RSA", "-alias", "cimom", "-dname", "CN=127.0.0.1", "-validity", "2",
			"-storetype", "JKS", "-keystore", ks, "-storepass", "trustpw", "-keypass", "trustpw")
			.redirectErrorStream(true).redirectOutput(new File(cimom.root, "keytool.out")).start();
		// keytool's output goes to keytool.out in the root; exit code 0 is required before the
		// server starts.
		assertEquals(0, kt.waitFor());
		start("servercommunication=HTTPS\ntruststore=" + ks + "\ntrustpassword=trustpw\n");

		CIMNameSpace ns = new CIMNameSpace("https://127.0.0.1:" + cimom.port, "root/ibm");
		ns.setTrustStore(ks, "trustpw");
		CIMClient c = new CIMClient(ns, null, null);
		assertEquals("__Namespace", c.getClass(new CIMObjectPath("__Namespace"), false).getName());
		c.close();
	}

	/**
	 * A subscription made over CIM-XML sends the creation of a new instance to the client's
	 * listener, comes back after a restart (authorization on), and nothing is sent after it is deleted.
	 */
	@Test
	public void subscriptionDeliversToClientListener() throws Exception {
		prime("");
		start(AUTH);
		// A second free port, separate from the CIMOM's, on which the client's listener takes
		// deliveries.
		int indPort = TestCimom.freePort();
		CIMNameSpace lns = new CIMNameSpace("http://127.0.0.1:" + cimom.port, "root/ibm");
		lns.setIndications();
		lns.setIndPort(indPort);
		CIMClient listening = new CIMClient(lns, "test", "test");
		// got collects each delivered indication in order of arrival; waitFor reads its size and
		// last element.
		final Vector got = new Vector();
		listening.addListener(new CIMListener() {
			public void indicationOccured(CIMEvent e) {
				got.add(e.getIndication());
			}
		});

		CIMClient c = client(false, "test", "test");
		// The filter is named CIM_InstCreation and has no extra property, since prop is null; the
		// handler's Destination points at indPort.
		CIMObjectPath filter = create(c, "CIM_IndicationFilter", "CIM_InstCreation", null, null);
		CIMObjectPath handler = create(c, "CIM_ListenerDestinationCIMXML", "listener", "Destination",
			"http://127.0.0.1:" + indPort);
		// The subscription is keyed by references to the filter and handler paths that
		// createInstance returned, set on both the path and the instance.
		CIMObjectPath sub = new CIMObjectPath("CIM_IndicationSubscription");
		sub.addKey("Filter", new CIMValue(filter));
		sub.addKey("Handler", new CIMValue(handler));
		CIMInstance si = c.getClass(new CIMObjectPath("CIM_IndicationSubscription"), false).newInstance();
		si.setProperty("Filter", new CIMValue(filter));
		si.setProperty("Handler", new CIMValue(handler));
		c.createInstance(sub, si);

		createItem(c, "i2");
		CIMInstance ind = waitFor(got, 1);
		assertEquals("CIM_InstCreation", ind.getClassName());
		assertTrue(ind.toString(), ind.getProperty("SourceInstance").getValue().toString().indexOf("i2") >= 0);

		// After a restart on the same root, the subscription must still deliver: i3 arrives as the
		// second indication without the subscription being created again.
		cimom.stop();
		start(AUTH);
		c = client(false, "test", "test");
		createItem(c, "i3");
		assertTrue(waitFor(got, 2).getProperty("SourceInstance").getValue().toString().indexOf("i3") >= 0);

		// Once the subscription is deleted, creating i4 must not add a third indication; the
		// 2-second sleep gives a late delivery time to show up before the count is checked.
		c.deleteInstance(sub);
		createItem(c, "i4");
		Thread.sleep(2000);
		assertEquals(2, got.size());
		listening.close();
	}

	/** Without the indication classes in the schema no processor is published, and instances are still created. */
	@Test
	public void noIndicationSchemaNoProcessor() throws Exception {
		// No prime() is run, so the repository lacks the indication classes. The log must hold
		// CMMOM0900E, yet the server must still serve requests.
		start("");
		assertTrue(cimom.read("cimom.log").contains("CMMOM0900E"));
		CIMClient c = client(false, null, null);
		// TST_Item is defined here by hand: a string Name with a Key qualifier set to TRUE, the
		// same key that item() and createItem() use.
		CIMClass cls = new CIMClass("TST_Item");
		CIMProperty key = new CIMProperty("Name", string(null));
		key.setType(CIMDataType.getPredefinedType(CIMDataType.STRING));
		CIMQualifier q = new CIMQualifier("Key");
		q.setValue(CIMValue.TRUE);
		key.addQualifier(q);
		cls.addProperty(key);
		c.createClass(new CIMObjectPath("TST_Item"), cls);
		createItem(c, "i1");
		assertEquals("i1", c.getInstance(item("i1"), false).getProperty("Name").getValue().getValue());
	}

	/**
	 * Polls every 100 ms for at most 100 rounds, about 10 seconds. The assertion needs exactly n,
	 * so an extra indication also fails. Returns the last indication received.
	 */
	private static CIMInstance waitFor(Vector got, int n) throws Exception {
		for (int i = 0; i < 100 && got.size() < n; i++) {
			Thread.sleep(100);
		}
		assertEquals(n, got.size());
		return (CIMInstance) got.lastElement();
	}

	/**
	 * Fills the four keys on both the path and the new instance, with CreationClassName taking cls
	 * and Name taking name. A non-null prop adds one more property. Returns the path given back by
	 * createInstance, which the subscription keys refer to.
	 */
	private static CIMObjectPath create(CIMClient c, String cls, String name, String prop, String value)
		throws Exception {
		CIMObjectPath p = new CIMObjectPath(cls);
		String[] keys = { "SystemCreationClassName", "SystemName", "CreationClassName", "Name" };
		String[] values = { "CIM_ComputerSystem", "127.0.0.1", cls, name };
		CIMInstance ci = c.getClass(p, false).newInstance();
		for (int i = 0; i < keys.length; i++) {
			p.addKey(keys[i], string(values[i]));
			ci.setProperty(keys[i], string(values[i]));
		}
		if (prop != null) {
			ci.setProperty(prop, string(value));
		}
		return c.createInstance(p, ci);
	}

	/**
	 * Creates a TST_Item with only Name set; Size stays as the class's new instance leaves it.
	 */
	private static void createItem(CIMClient c, String name) throws Exception {
		CIMInstance ci = c.getClass(new CIMObjectPath("TST_Item"), false).newInstance();
		ci.setProperty("Name", string(name));
		c.createInstance(item(name), ci);
	}

	private static CIMObjectPath item(String name) {
		CIMObjectPath p = new CIMObjectPath("TST_Item");
		p.addKey("Name", string(name));
		return p;
	}

	/**
	 * A STRING-typed CIMValue; string(null) is used for the key property in a class definition.
	 */
	private static CIMValue string(String s) {
		return new CIMValue(s, CIMDataType.getPredefinedType(CIMDataType.STRING));
	}

	/**
	 * digest switches the namespace to Digest authentication; user and pw may be null for requests
	 * that need no login, such as OPTIONS.
	 */
	private CIMClient client(boolean digest, String user, String pw) throws Exception {
		CIMNameSpace ns = new CIMNameSpace("http://127.0.0.1:" + cimom.port, "root/ibm");
		if (digest) {
			ns.setDigest();
		}
		return new CIMClient(ns, user, pw);
	}

	/** The shipped schema and a test class with the given instances, compiled by the MOF compiler. */
	private void prime(String instances) throws Exception {
		cimom.schema();
		// The MOF includes ibm.mof, so TST_Item is compiled into the same repository as the
		// shipped schema. instances is MOF text appended after the class and is empty when none
		// are needed.
		cimom.write("mof/test.mof", "#pragma include (\"ibm.mof\")\n"
			+ "class TST_Item { [Key] string Name; uint32 Size; };\n" + instances);
		cimom.compile("test.mof");
	}

	private void start(String settings) throws Exception {
		// logProperties points at the logger.properties written in setUp, and the caller's
		// settings follow it. Deleting cimom.log first means the wait can only match a line from
		// this run, which matters on a restart.
		cimom.settings("logProperties=logger.properties\n" + settings);
		new File(cimom.root, "cimom.log").delete();
		cimom.start();
		cimom.waitFor("cimom.log", "CMMOM0409I");
	}
}
