/*
 * Compiles a MOF file into a fresh repository, starts one CIMOM for the whole class, and drives it
 * through a single CIMClient logged in as the test user. Two tests send raw CIM-XML over HTTP
 * instead. The tests share the server and repository, and JUnit sets no order, so each count
 * asserted rests only on objects that no other test adds. Most tests delete what they create, but
 * the raw-XML test leaves host h2 and its association in place; the tests after it look only at h1
 * and at TST_Disk.
 */
package com.ibm.cimom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMFlavor;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMQualifier;
import com.ibm.cim.CIMQualifierType;
import com.ibm.cim.CIMScope;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt32;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Class, qualifier, instance, association and namespace operations through
 * CIMClient against a CIMOM started from its main on loopback, on a repository that the MOF
 * compiler filled with the shipped schema and two test classes with an association.
 */
public class RepositoryOperationsTest {

	/**
	 * Shared by every test; set up once in start and closed in stop.
	 */
	static TestCimom cimom;
	static CIMClient client;

	@BeforeClass
	public static void start() throws Exception {
		cimom = new TestCimom("cimomrepo");
		// The shipped schema comes first, because test.mof includes ibm.mof.
		cimom.schema();
		// The aliases $h and $d let the association instance refer to the two instances made just
		// before it.
		cimom.write("mof/test.mof", "#pragma include (\"ibm.mof\")\n"
			+ "class TST_Host { [Key] string Name; };\n"
			+ "class TST_Disk { [Key] string Name; uint32 Size; };\n"
			+ "[Association] class TST_HostDisk { [Key] TST_Host REF Host; [Key] TST_Disk REF Disk; };\n"
			+ "instance of TST_Host as $h { Name = \"h1\"; };\n"
			+ "instance of TST_Disk as $d { Name = \"d1\"; Size = 10; };\n"
			+ "instance of TST_HostDisk { Host = $h; Disk = $d; };\n");
		// The test auth module is what lets the client below, and the Basic header in post, log
		// in.
		cimom.settings("servercommunication=HTTP\nauthmodule=com.ibm.cimom.TestAuthModule\n");
		// Compiling before the start means the repository already holds the test classes and
		// instances when the server opens it.
		cimom.compile("test.mof");
		cimom.start();
		client = cimom.client("test", "test");
	}

	@AfterClass
	public static void stop() throws Exception {
		cimom.close();
	}

	/**
	 * Builds an instance path with one key, giving the value an explicit string type.
	 */
	static CIMObjectPath path(String cls, String key, String value) {
		CIMObjectPath p = new CIMObjectPath(cls);
		p.addKey(key, new CIMValue(value, CIMDataType.getPredefinedType(CIMDataType.STRING)));
		return p;
	}

	/**
	 * Turns each element into its string, so the result can be searched or compared as text.
	 */
	static Vector list(Enumeration e) {
		Vector v = new Vector();
		while (e.hasMoreElements()) {
			v.add(e.nextElement().toString());
		}
		return v;
	}

	@Test
	public void classOperations() throws Exception {
		CIMClass c = client.getClass(new CIMObjectPath("TST_Disk"), false);
		assertTrue(c.getProperty("Name").isKey());
		assertTrue(list(client.enumClass(new CIMObjectPath(""), true)).toString()
			.indexOf("TST_HostDisk") >= 0);

		CIMClass n = new CIMClass("TST_New");
		// The key property has no value yet, but its type is given both in the value and on the
		// property.
		CIMProperty key = new CIMProperty("Id", new CIMValue((Object) null, CIMDataType.getPredefinedType(CIMDataType.STRING)));
		key.setType(CIMDataType.getPredefinedType(CIMDataType.STRING));
		CIMQualifier q = new CIMQualifier("Key");
		q.setValue(CIMValue.TRUE);
		key.addQualifier(q);
		n.addProperty(key);
		client.createClass(new CIMObjectPath("TST_New"), n);
		CIMProperty extra = new CIMProperty("Extra", new CIMValue((Object) null, CIMDataType.getPredefinedType(CIMDataType.UINT32)));
		extra.setType(CIMDataType.getPredefinedType(CIMDataType.UINT32));
		// Adds Extra to the same local class and sends it whole through setClass; the next get
		// must show it.
		n.addProperty(extra);
		client.setClass(new CIMObjectPath("TST_New"), n);
		assertNotNull(client.getClass(new CIMObjectPath("TST_New"), false).getProperty("Extra"));
		client.deleteClass(new CIMObjectPath("TST_New"));
		// After deleteClass, getClass must throw a CIMException; a return counts as a failure.
		try {
			client.getClass(new CIMObjectPath("TST_New"), false);
			fail("deleted class");
		} catch (CIMException e) {
		}
	}

	/** Sends an intrinsic call as plain CIM-XML over HTTP, with the given IPARAMVALUEs, and returns the reply. */
	static String post(String method, String params) throws Exception {
		// Builds a plain CIM-XML POST to /cimom with the headers of an intrinsic call, aimed at
		// root/ibm.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + cimom.port + "/cimom")
			.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/xml; charset=\"utf-8\"");
		c.setRequestProperty("CIMOperation", "MethodCall");
		c.setRequestProperty("CIMMethod", method);
		c.setRequestProperty("CIMObject", "root/ibm");
		// A Basic credential that the test auth module accepts.
		c.setRequestProperty("Authorization", "Basic dGVzdDp0ZXN0");
		OutputStream out = c.getOutputStream();
		// The namespace travels as one NAMESPACE element per level, root then ibm, matching the
		// CIMObject header.
		out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\">"
			+ "<MESSAGE ID=\"1\" PROTOCOLVERSION=\"1.0\"><SIMPLEREQ><IMETHODCALL NAME=\"" + method + "\">"
			+ "<LOCALNAMESPACEPATH><NAMESPACE NAME=\"root\"/><NAMESPACE NAME=\"ibm\"/></LOCALNAMESPACEPATH>"
			+ params + "</IMETHODCALL></SIMPLEREQ></MESSAGE></CIM>").getBytes("UTF-8"));
		out.close();
		// The whole reply is read as UTF-8; for an HTTP error status getInputStream throws an
		// IOException, which fails the test.
		return new String(readAll(c.getInputStream()), "UTF-8");
	}

	@Test
	public void operationWithoutParameters() throws Exception {
		// a client may send an intrinsic call with no IPARAMVALUE at all
		String reply = post("EnumerateClassNames", "");
		// The reply must list the class names even though the request carried no IPARAMVALUE.
		assertTrue(reply, reply.indexOf("<CLASSNAME NAME=\"TST_Disk\"/>") >= 0);
	}

	@Test
	public void plainCimXmlInstancesAndReferences() throws Exception {
		// other clients send instances without qualifiers and references without a namespace
		String h2 = "<INSTANCENAME CLASSNAME=\"TST_Host\"><KEYBINDING NAME=\"Name\"><KEYVALUE>h2</KEYVALUE></KEYBINDING></INSTANCENAME>";
		String host = "<INSTANCE CLASSNAME=\"TST_Host\"><PROPERTY NAME=\"Name\" TYPE=\"string\"><VALUE>h2</VALUE></PROPERTY></INSTANCE>";
		// In this format, %<s repeats the previous argument; for example, format(ref, "Host",
		// "h2") gives NAME="Host", REFERENCECLASS and CLASSNAME of TST_Host, and KEYVALUE h2.
		String ref = "<PROPERTY.REFERENCE NAME=\"%s\" REFERENCECLASS=\"TST_%<s\"><VALUE.REFERENCE><INSTANCENAME CLASSNAME=\"TST_%<s\">"
			+ "<KEYBINDING NAME=\"Name\"><KEYVALUE>%s</KEYVALUE></KEYBINDING></INSTANCENAME></VALUE.REFERENCE></PROPERTY.REFERENCE>";
		post("CreateInstance", "<IPARAMVALUE NAME=\"NewInstance\">" + host + "</IPARAMVALUE>");
		// VALUE.NAMEDINSTANCE carries the instance name first and then the instance.
		post("ModifyInstance", "<IPARAMVALUE NAME=\"ModifiedInstance\"><VALUE.NAMEDINSTANCE>" + h2 + host
			+ "</VALUE.NAMEDINSTANCE></IPARAMVALUE>");
		// Links the new host h2 to the disk d1 from the MOF; the reference values carry no
		// namespace.
		post("CreateInstance", "<IPARAMVALUE NAME=\"NewInstance\"><INSTANCE CLASSNAME=\"TST_HostDisk\">"
			+ String.format(ref, "Host", "h2") + String.format(ref, "Disk", "d1") + "</INSTANCE></IPARAMVALUE>");
		assertTrue(list(client.enumInstances(new CIMObjectPath("TST_Host"), true)).toString().indexOf("h2") >= 0);
		Vector names = list(client.associatorNames(path("TST_Host", "Name", "h2"), null, null, null, null));
		// From h2 the only associator is d1, printed as a bare class and key with no host or
		// namespace.
		assertEquals("[TST_Disk.Name=\"d1\"]", names.toString());
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// The loop ends at end of stream, where read returns -1, and the stream is then closed.
		for (int n; (n = in.read(buf)) > 0; ) {
			b.write(buf, 0, n);
		}
		in.close();
		return b.toByteArray();
	}

	@Test
	public void qualifierTypeOperations() throws Exception {
		CIMQualifierType qt = new CIMQualifierType("TstList");
		// A string array qualifier type of size 3, whose default holds the three values below.
		qt.setType(new CIMDataType(CIMDataType.findArrayType(CIMDataType.STRING), 3));
		Vector values = new Vector();
		values.add("a");
		values.add("b");
		values.add("c");
		qt.setDefaultValue(new CIMValue(values, qt.getType()));
		qt.addScope(new CIMScope(4));
		qt.addFlavor(CIMFlavor.getFlavor(2));
		CIMObjectPath p = new CIMObjectPath("TstList");
		client.createQualifierType(p, qt);

		CIMQualifierType got = client.getQualifierType(new CIMObjectPath("TstList"));
		// The array size must come back from the server as 3.
		assertEquals(3, got.getType().getSize());
		assertEquals(values, got.getDefaultValue().getValue());
		assertTrue(list(client.enumQualifierTypes(new CIMObjectPath(""))).toString()
			.indexOf("TstList") >= 0);
		// With "c" removed, the test expects the type read back after setQualifierType to hold
		// only the two remaining values.
		values.remove(2);
		client.setQualifierType(p, qt);
		assertEquals(values, client.getQualifierType(p).getDefaultValue().getValue());
		client.deleteQualifierType(p);
		try {
			client.getQualifierType(p);
			fail("deleted qualifier type");
		} catch (CIMException e) {
		}
	}

	@Test
	public void instanceOperations() throws Exception {
		CIMObjectPath cls = new CIMObjectPath("TST_Disk");
		// The new instance is built from the class fetched from the server, so it starts with
		// TST_Disk's properties.
		CIMInstance d2 = client.getClass(cls, false).newInstance();
		d2.setProperty("Name", new CIMValue("d2", CIMDataType.getPredefinedType(CIMDataType.STRING)));
		d2.setProperty("Size", new CIMValue(new UnsignedInt32(20), CIMDataType.getPredefinedType(CIMDataType.UINT32)));
		CIMObjectPath p = client.createInstance(path("TST_Disk", "Name", "d2"), d2);
		assertEquals("TST_Disk", p.getObjectName());
		try {
			// A second create with the same key d2 must be refused with a CIMException.
			client.createInstance(path("TST_Disk", "Name", "d2"), d2);
			fail("duplicate instance");
		} catch (CIMException e) {
		}

		p = path("TST_Disk", "Name", "d2");
		assertEquals("20", client.getInstance(p, false).getProperty("Size").getValue().getValue().toString());
		// The two instances are d1 from the MOF and d2; both forms of enumInstances must return
		// both of them.
		assertEquals(2, list(client.enumInstances(cls, true)).size());
		assertEquals(2, list(client.enumInstances(cls, true, false)).size());

		d2.setProperty("Size", new CIMValue(new UnsignedInt32(30), CIMDataType.getPredefinedType(CIMDataType.UINT32)));
		client.setInstance(p, d2);
		// getProperty returns the CIMValue itself, so one getValue call reaches the number.
		assertEquals("30", client.getProperty(p, "Size").getValue().toString());
		client.setProperty(p, "Size", new CIMValue(new UnsignedInt32(40), CIMDataType.getPredefinedType(CIMDataType.UINT32)));
		assertEquals("40", client.getInstance(p, false).getProperty("Size").getValue().getValue().toString());

		// After deleteInstance, getInstance on the same path must throw.
		client.deleteInstance(p);
		try {
			client.getInstance(p, false);
			fail("deleted instance");
		} catch (CIMException e) {
		}
	}

	@Test
	public void associationOperations() throws Exception {
		CIMObjectPath h1 = path("TST_Host", "Name", "h1");
		// h1 is linked only to d1, through the TST_HostDisk instance from the MOF.
		Vector names = list(client.associatorNames(h1, null, null, null, null));
		assertEquals(1, names.size());
		assertTrue(names.toString().indexOf("d1") >= 0);
		// With all four filters (association class, result class, role Host and result role Disk),
		// exactly one instance comes back: d1 with Size 10.
		Enumeration e = client.associators(h1, "TST_HostDisk", "TST_Disk", "Host", "Disk", false, false, null);
		assertEquals("10", ((CIMInstance) e.nextElement()).getProperty("Size").getValue().getValue().toString());
		assertFalse(e.hasMoreElements());
		assertTrue(list(client.referenceNames(h1, null, null)).toString().indexOf("TST_HostDisk") >= 0);
		e = client.references(h1, "TST_HostDisk", "Host", false, false, null);
		// The Disk reference of the association, as text, must name d1.
		assertTrue(((CIMInstance) e.nextElement()).getProperty("Disk").getValue().toString().indexOf("d1") >= 0);
		try {
			// A role that no reference has must raise a CIMException rather than give an empty
			// result.
			client.associatorNames(h1, "TST_HostDisk", null, "NoSuchRole", null);
			fail("unknown role");
		} catch (CIMException x) {
		}
	}

	@Test
	public void nameSpaceOperations() throws Exception {
		// The namespace is given with backslashes and sits below root\ibm.
		CIMNameSpace ns = new CIMNameSpace(client.getNameSpace().getHost(), "\\root\\ibm\\tst");
		client.createNameSpace(ns);
		String all = list(client.enumNameSpace(new CIMObjectPath(""), true)).toString();
		assertTrue(all, all.indexOf("tst") >= 0);
		client.deleteNameSpace(ns);
		all = list(client.enumNameSpace(new CIMObjectPath(""), true)).toString();
		// After deletion, no enumerated namespace may contain "tst".
		assertTrue(all, all.indexOf("tst") < 0);
	}

	/** A namespace is deleted by its name in another case, a path that no create or enumeration cached. */
	@Test
	public void nameSpaceDeletedByAPathNotCached() throws Exception {
		String host = client.getNameSpace().getHost();
		client.createNameSpace(new CIMNameSpace(host, "\\root\\ibm\\tstcase"));
		// The delete names the namespace in upper case, while it was created in lower case.
		client.deleteNameSpace(new CIMNameSpace(host, "\\root\\ibm\\TSTCASE"));
		String all = list(client.enumNameSpace(new CIMObjectPath(""), true)).toString();
		assertTrue(all, all.indexOf("tstcase") < 0);
	}

	/** The namespaces of root/ibm are it and those below it, not one made after it elsewhere. */
	@Test
	public void nameSpaceEnumerationKeepsBelowTheNamespace() throws Exception {
		// A sibling of ibm under root, so it is not below root\ibm.
		CIMNameSpace ns = new CIMNameSpace(client.getNameSpace().getHost(), "\\root\\tstother");
		client.createNameSpace(ns);
		try {
			String ibm = list(client.enumNameSpace(new CIMObjectPath("", "\\root\\ibm"), true)).toString();
			assertTrue(ibm, ibm.indexOf("ibm") >= 0 && ibm.indexOf("tstother") < 0);
		} finally {
			// Runs even when the assert fails, so the sibling namespace never outlives this test.
			client.deleteNameSpace(ns);
		}
	}
}
