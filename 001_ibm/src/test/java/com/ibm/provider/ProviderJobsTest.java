/*
 * Starts one CIMOM process for the whole class through TestCimom, with a JKS truststore and a test
 * authentication module, and talks to it through a single CIMClient logged in as test. The test
 * methods run in name order and share the server's state. The account test expects no account to
 * be left, and the certificate tests work on the certificate generated by the first of them.
 * d_stopService has to run last because it ends the server. The static helpers turn enumerations
 * into Vectors, build string parameters, and read return codes and output parameters.
 */
package com.ibm.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cimom.TestCimom;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The model and security providers through CIMClient against a CIMOM started from its main on
 * loopback, on a repository that the MOF compiler filled with the shipped schema: the object
 * manager and its association, the account and truststore methods dispatched through
 * the MethodInfo entries of the dictionaries, and StopService ending the server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProviderJobsTest {

	/**
	 * Shared by every test; its root folder holds the truststore, and its server process is
	 * awaited by d_stopService.
	 */
	static TestCimom cimom;
	static CIMClient client;

	/**
	 * The truststore file is written before settings names it, and ibm.mof is compiled before
	 * start, so the server opens with both in place.
	 */
	@BeforeClass
	public static void start() throws Exception {
		cimom = new TestCimom("providers");
		cimom.schema();
		// an empty truststore for the truststore management service
		KeyStore ks = KeyStore.getInstance("JKS");
		// load with a null stream creates an empty store; storing it under the password that
		// trustpassword names gives the truststore service a file it can open.
		ks.load(null, "secret".toCharArray());
		FileOutputStream out = new FileOutputStream(new File(cimom.root, "truststore.jks"));
		ks.store(out, "secret".toCharArray());
		out.close();
		cimom.settings("servercommunication=HTTP\nauthorization=true\n"
			+ "authmodule=com.ibm.cimom.TestAuthModule\ntruststore=truststore.jks\ntrustpassword=secret\n");
		cimom.compile("ibm.mof");
		cimom.start();
		// The credentials test/test are checked by TestAuthModule because authorization is on.
		client = cimom.client("test", "test");
	}

	@AfterClass
	public static void stop() throws Exception {
		cimom.close();
	}

	/** The object manager instance and its namespace through IBMTS_NamespaceInManager. */
	@Test
	public void a_objectManagerAndItsNamespace() throws Exception {
		// Exactly one object manager must exist; its single namespace is then reached both as an
		// associator and as a reference.
		Vector managers = list(client.enumInstances(new CIMObjectPath("IBMTS_ObjectManager"), true, false));
		assertEquals(1, managers.size());
		CIMInstance manager = (CIMInstance) managers.get(0);
		assertEquals("IBMTS_ObjectManager", value(manager, "CreationClassName"));
		Vector namespaces = list(client.associators(new CIMObjectPath(manager), "IBMTS_NamespaceInManager",
			null, null, null, false, false, null));
		assertEquals(1, namespaces.size());
		assertEquals("/root/ibm", value((CIMInstance) namespaces.get(0), "Name"));
		assertEquals(1, list(client.references(new CIMObjectPath(manager), "IBMTS_NamespaceInManager",
			null, false, false, null)).size());
	}

	/** The account methods with their return codes; a missing mandatory parameter is refused. */
	@Test
	public void b_accounts() throws Exception {
		// onlyPath fails the test unless there is exactly one service instance.
		CIMObjectPath service = onlyPath("IBMTS_AccountManagementService");
		Vector out = new Vector();
		// The created account comes back as a reference in the first output parameter, and the
		// later calls use it.
		assertEquals(0L, code(client.invokeMethod(service, "CreateAccount",
			params("UserID", "alice", "Password", "pw1", "GlobalRole", "Monitor"), out)));
		CIMObjectPath account = (CIMObjectPath) ((CIMProperty) out.get(0)).getValue().getValue();
		// A second CreateAccount for alice answers 6, and the unknown role Boss answers 5.
		assertEquals(6L, code(client.invokeMethod(service, "CreateAccount",
			params("UserID", "alice", "Password", "pw1", "GlobalRole", "Monitor"), new Vector())));
		assertEquals(5L, code(client.invokeMethod(service, "CreateAccount",
			params("UserID", "bob", "Password", "pw1", "GlobalRole", "Boss"), new Vector())));
		// MethodInfo: Password is mandatory, its absence answers the invalid-parameter code
		assertEquals(5L, code(client.invokeMethod(service, "CreateAccount",
			params("UserID", "carol", "GlobalRole", "Monitor"), new Vector())));

		Vector in = params("Password", "pw2");
		// The Account reference is put first, ahead of the string parameters that params built.
		in.add(0, new CIMProperty("Account", new CIMValue(account, CIMDataType.getPredefinedType(CIMDataType.REFERENCE))));
		assertEquals(0L, code(client.invokeMethod(service, "SetPassword", in, new Vector())));
		in = params("GlobalRole", "Administrator");
		in.add(0, new CIMProperty("Account", new CIMValue(account, CIMDataType.getPredefinedType(CIMDataType.REFERENCE))));
		assertEquals(0L, code(client.invokeMethod(service, "GrantGlobalAccess", in, new Vector())));
		CIMInstance stored = client.getInstance(account, false);
		// Host is an array, so its text form is the bracketed list.
		assertEquals("[Administrator]", value(stored, "Host"));

		in = new Vector();
		in.add(new CIMProperty("Account", new CIMValue(account, CIMDataType.getPredefinedType(CIMDataType.REFERENCE))));
		// After DeleteAccount no IBMTS_Account may be left, so none may exist before this test
		// either.
		assertEquals(0L, code(client.invokeMethod(service, "DeleteAccount", in, new Vector())));
		assertEquals(0, list(client.enumInstances(new CIMObjectPath("IBMTS_Account"), true)).size());
	}

	/** GenerateCIMOMCertificate without Force, then CheckValidity of the new certificate. */
	@Test
	public void c_certificate() throws Exception {
		CIMObjectPath service = onlyPath("IBMTS_TruststoreManagementService");
		Vector out = new Vector();
		// With no parameters the method answers 0 and returns the new certificate's reference as
		// the first output parameter.
		assertEquals(0L, code(client.invokeMethod(service, "GenerateCIMOMCertificate", new Vector(), out)));
		CIMObjectPath certificate = (CIMObjectPath) ((CIMProperty) out.get(0)).getValue().getValue();
		Vector in = new Vector();
		in.add(new CIMProperty("Certificate", new CIMValue(certificate, CIMDataType.getPredefinedType(CIMDataType.REFERENCE))));
		out = new Vector();
		assertEquals(0L, code(client.invokeMethod(service, "CheckValidity", in, out)));
		assertEquals("true", outValue(out, "IsValid"));
		assertEquals("365", outValue(out, "Validity"));
		// a valid certificate is not replaced unless Force is given
		assertEquals(32769L, code(client.invokeMethod(service, "GenerateCIMOMCertificate", new Vector(), new Vector())));
	}

	/** CheckValidity of a server certificate whose validity ended 20 days ago. */
	@Test
	public void c_certificateExpired() throws Exception {
		// A 2048-bit RSA pair signs a certificate whose issuer and subject are both
		// CN=CIMOMserver, with serial 100001, valid from 30 to 20 days before now.
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		KeyPair kp = g.generateKeyPair();
		// One day in milliseconds is 24 * 60 * 60 * 1000 = 86400000; the L keeps the products in
		// long.
		long day = 24L * 60 * 60 * 1000, now = System.currentTimeMillis();
		X509Certificate expired = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
			new X500Name("CN=CIMOMserver"), BigInteger.valueOf(100001), new Date(now - 30 * day),
			new Date(now - 20 * day), new X500Name("CN=CIMOMserver"), kp.getPublic())
			.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
		File file = new File(cimom.root, "truststore.jks");
		KeyStore ks = KeyStore.getInstance("JKS");
		FileInputStream in = new FileInputStream(file);
		ks.load(in, "secret".toCharArray());
		in.close();
		// The entry under CIMOMserver is replaced by the expired certificate, and the file is
		// stored again with the same password so the service can still open it.
		ks.deleteEntry("CIMOMserver");
		ks.setCertificateEntry("CIMOMserver", expired);
		FileOutputStream out = new FileOutputStream(file);
		ks.store(out, "secret".toCharArray());
		out.close();

		Vector params = new Vector();
		// onlyPath requires exactly one IBMTS_Certificate instance, and CheckValidity must then
		// report it as not valid.
		params.add(new CIMProperty("Certificate", new CIMValue(onlyPath("IBMTS_Certificate"), CIMDataType.getPredefinedType(CIMDataType.REFERENCE))));
		Vector result = new Vector();
		assertEquals(0L, code(client.invokeMethod(onlyPath("IBMTS_TruststoreManagementService"), "CheckValidity", params, result)));
		assertEquals("false", outValue(result, "IsValid"));
	}

	/** GenerateCIMOMCertificate (Force) with a setting that does not exist fails and keeps the truststore. */
	@Test
	public void c_certificateSettingMissing() throws Exception {
		// A reference built by hand, whose InstanceID key names no existing setting.
		CIMObjectPath setting = new CIMObjectPath("IBMTS_CertificateSetting", "/root/ibm");
		Vector keys = new Vector();
		keys.add(new CIMProperty("InstanceID", new CIMValue("NoSuchSetting", CIMDataType.getPredefinedType(CIMDataType.STRING))));
		setting.setKeys(keys);
		Vector in = new Vector();
		in.add(new CIMProperty("CertificateSetting", new CIMValue(setting, CIMDataType.getPredefinedType(CIMDataType.REFERENCE))));
		in.add(new CIMProperty("Force", new CIMValue(Boolean.TRUE, CIMDataType.getPredefinedType(CIMDataType.BOOLEAN))));
		// The file's bytes are read before the call, so that the failed generation can be shown to
		// leave the truststore unchanged.
		byte[] store = Files.readAllBytes(new File(cimom.root, "truststore.jks").toPath());
		assertEquals(2L, code(client.invokeMethod(onlyPath("IBMTS_TruststoreManagementService"), "GenerateCIMOMCertificate", in, new Vector())));
		assertTrue(Arrays.equals(store, Files.readAllBytes(new File(cimom.root, "truststore.jks").toPath())));
	}

	/** InvokeMethod StopService answers 0 and the server ends. */
	@Test
	public void d_stopService() throws Exception {
		CIMObjectPath manager = onlyPath("IBMTS_ObjectManager");
		// StopService answers 0 while the server still runs; waitFor then allows 30 seconds for
		// the process to end.
		assertEquals(0L, code(client.invokeMethod(manager, "StopService", new Vector(), new Vector())));
		// the sync file is checked every 15 seconds
		assertTrue(cimom.server.process.waitFor(30, TimeUnit.SECONDS));
	}

	/**
	 * Fails the test unless the class has exactly one instance, and returns that instance's path.
	 */
	static CIMObjectPath onlyPath(String className) throws Exception {
		Vector paths = list(client.enumInstances(new CIMObjectPath(className), true));
		assertEquals(1, paths.size());
		return (CIMObjectPath) paths.get(0);
	}

	/**
	 * Takes name and value pairs as strings; an odd number of arguments throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static Vector params(String... nameValues) {
		Vector v = new Vector();
		for (int i = 0; i < nameValues.length; i += 2) {
			v.add(new CIMProperty(nameValues[i], new CIMValue(nameValues[i + 1], CIMDataType.getPredefinedType(CIMDataType.STRING))));
		}
		return v;
	}

	/**
	 * Return values come in different numeric CIM types, and parsing their text as long lets all
	 * of them compare with long literals.
	 */
	static long code(CIMValue v) {
		assertNotNull(v);
		return Long.parseLong(v.getValue().toString());
	}

	/**
	 * Matches output parameters by name ignoring case, and answers null when the name is absent.
	 */
	static String outValue(Vector out, String name) {
		for (int i = 0; i < out.size(); i++) {
			CIMProperty p = (CIMProperty) out.get(i);
			if (p.getName().equalsIgnoreCase(name)) {
				return String.valueOf(p.getValue().getValue());
			}
		}
		return null;
	}

	/**
	 * Throws NullPointerException if the property or its value is missing.
	 */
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
