package com.ibm.cimom.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cimom.TestCimom;

import com.ibm.itccli.ToolProcess;
import com.ibm.storage.ess.ni.communication.common.NIConnectionFactory;
import com.ibm.storage.ess.ni.security.authentication.NIClientAuthenticatorFactory;

import essconsole.DeviceModel;
import essconsole.ManagementConsole;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tools that talk to a running CIMOM, each started from its main: setuser, SaveAccount,
 * XMITCIM, VerifyConfig, and the login of a user that the password file tool wrote.
 * The CIMOM runs on a loopback port in a temporary folder, with the schema and the accounts
 * that MigrateAccounts made of that password file loaded by the MOF compiler, and a 2105 of the
 * device stand-in that setdevice entered in provider-cfg.xml.
 */
public class ServerToolsTest {

	private static TestCimom cimom;

	@BeforeClass
	public static void startServer() throws Exception {
		cimom = new TestCimom("servertools");
		File root = cimom.root;
		cimom.settings("servercommunication=HTTP\nauthorization=true\n"
			+ "digestauthentication=false\nlogProperties=logger.properties\nIPToRegisterWithSLP=127.0.0.1\n");
		cimom.write("logger.properties", "message.logger.file=cimom.log\ntrace.logger.level=ERROR\n");
		String r = ToolProcess.run(root, "com.ibm.itccli.cimom.CimomUpd", "-file",
			new File(root, "cimom.passwd").getAbsolutePath(), "adduser", "admin", "secret");
		assertTrue(r, r.startsWith("rc=0"));
		assertTrue(ToolProcess.run(root, "com.ibm.cimom.util.MigrateAccounts").startsWith("rc=0"));
		cimom.schema();
		Files.copy(new File(root, "ibmaccount.mof").toPath(), new File(root, "mof/ibmaccount.mof").toPath());
		// the compiler empties the namespace first: all is compiled in one run
		String all = "#pragma include (\"ibm.mof\")\n#pragma include (\"ibmaccount.mof\")\n";
		if (!cimom.read("mof/ibm.mof").contains("ess.mof")) {
			all += "#pragma include (\"ess.mof\")\n";
		}
		cimom.write("mof/all.mof", all);
		cimom.compile("all.mof");

		// the 2105 storage unit of the device stand-in, reached by its esscli command
		r = ToolProcess.run(root, "com.ibm.itccli.provider.ProvUpd", "-file",
			new File(root, "provider-cfg.xml").getAbsolutePath(), "addess", "127.0.0.1", "admin", "passw0rd");
		assertTrue(r, r.startsWith("rc=0"));
		Map env = new HashMap();
		File bin = new File(System.getProperty("user.dir"), "../stubs/ess-device/bin").getCanonicalFile();
		env.put("PATH", bin.getPath() + File.pathSeparator + System.getenv("PATH"));
		env.put("ESSCLI_CLASSPATH", System.getProperty("java.class.path"));
		cimom.start(env, new String[0]);
		cimom.waitFor("cimom.log", "CMMOM0409I");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		cimom.close();
	}

	/** XMITCIM sends the request file and prints the reply; the password file decides the login. */
	@Test
	public void xmitcimSendsRequestAsPasswordFileUser() throws Exception {
		String r = xmitcim("admin:secret");
		assertTrue(r, r.startsWith("rc=0") && r.contains("HTTP/1.1 200") && r.contains("<CLASSNAME NAME=\"IBMTS_Account\"/>"));
		CIMClient client = cimom.client("admin", "wrong");
		try {
			client.enumClass(new CIMObjectPath((String) null, "root/ibm"), false);
			fail("a wrong password was accepted");
		} catch (CIMException e) {
		}
		client.close();
	}

	/** setuser lists, adds and removes IBMTS_Account instances through typed commands. */
	@Test
	public void setuserListsAddsAndRemovesAccounts() throws Exception {
		ToolProcess setuser = new ToolProcess(cimom.root, "com.ibm.cimom.tools.SetUser", "-u", "admin", "-p", "secret");
		String[] commands = { "adduser bob bobpw", "lsuser", "rmuser admin", "rmuser bob", "lsuser", "exit" };
		for (int i = 0; i < commands.length; i++) {
			// one command per prompt
			setuser.waitOutput(">>> ", i + 1);
			setuser.type(commands[i]);
		}
		String out = setuser.waitFor();
		assertTrue(out, out.startsWith("rc=0"));
		// the output of each command follows its prompt
		String[] answers = out.split(">>> ");
		assertTrue(out, answers[1].contains("An account for user bob successfully created."));
		assertTrue(out, answers[2].contains(" admin : ") && answers[2].contains(" bob   : "));
		assertTrue(out, answers[3].contains("User self deletion is not supported - admin"));
		assertTrue(out, answers[4].contains("The account for user bob successfully removed."));
		assertTrue(out, answers[5].contains(" admin : ") && !answers[5].contains("bob"));
	}

	/** SaveAccount writes the accounts of the running CIMOM to mof/ibmaccount.mof, a folder the runtime ships. */
	@Test
	public void saveAccountWritesAccountMof() throws Exception {
		assertTrue(new File(System.getProperty("user.dir"), "runtime/mof").isDirectory());
		String r = ToolProcess.run(cimom.root, "com.ibm.cimom.tools.SaveAccount", "-u", "admin", "-p", "secret");
		assertTrue(r, r.contains("New accounts info saved successfully"));
		String mof = cimom.read("mof/ibmaccount.mof");
		assertTrue(mof, mof.startsWith("// Updated account file") && mof.contains("\tName = \"admin\";")
			&& mof.contains("\tHost = {\"Administrator\"};"));
		assertTrue(new File(cimom.root, "mof/ibmaccount.mof.save").exists());
		assertFalse(new File(cimom.root, "mof/tempibmaccount.mof").exists());
	}

	/**
	 * VerifyConfig finds the storage system of the running CIMOM, and the 2107 behind the
	 * management console (stubs/ess-console, in this JVM on loopback ports) that its
	 * provider-cfg.xml names as essserver.
	 */
	@Test
	public void verifyConfigReportsStorageSystems() throws Exception {
		String[] ni = { NIConnectionFactory.PORT_PROPERTY + "1718", NIConnectionFactory.PORT_PROPERTY + "1719",
			NIClientAuthenticatorFactory.USERS_PROPERTY, NIConnectionFactory.BIND_ADDRESS_PROPERTY };
		File verify = new File(cimom.root, "verify");
		verify.mkdirs();
		cimom.write("verify/users.properties", "admin=nipw\n");
		String[] values = { String.valueOf(TestCimom.freePort()), String.valueOf(TestCimom.freePort()),
			new File(verify, "users.properties").getPath(), "127.0.0.1" };
		String[] jvm = new String[2];
		for (int i = 0; i < ni.length; i++) {
			System.setProperty(ni[i], values[i]);
			if (i < 2) {
				jvm[i] = "-D" + ni[i] + "=" + values[i];
			}
		}
		Properties seed = new Properties();
		InputStream in = DeviceModel.class.getResourceAsStream("/essconsole/console.properties");
		seed.load(in);
		in.close();
		seed.setProperty("units", "FA121");
		ManagementConsole console = new ManagementConsole(new DeviceModel(seed));
		try {
			console.startup();
			Files.copy(new File(cimom.root, "cimom.properties").toPath(), new File(verify, "cimom.properties").toPath());
			String r = ToolProcess.run(verify, "com.ibm.itccli.provider.ProvUpd", "-file",
				new File(verify, "provider-cfg.xml").getAbsolutePath(), "addessserver", "127.0.0.1", "admin", "nipw");
			assertTrue(r, r.startsWith("rc=0"));
			// a second entry, written by hand with an IPv6 address, is reported as failing
			ToolProcess.run(verify, "com.ibm.itccli.provider.ProvUpd", "-file",
				new File(verify, "provider-cfg.xml").getAbsolutePath(), "addessserver", "127.0.0.2", "admin", "nipw");
			cimom.write("verify/provider-cfg.xml", cimom.read("verify/provider-cfg.xml").replace("127.0.0.2", "fe80::2"));
			r = new ToolProcess(verify, null, jvm, "com.ibm.cimom.install.VerifyConfig", "-u", "admin", "-p",
				"secret").waitFor();
			assertTrue(r, r.startsWith("rc=0") && r.contains("Found 1 IBMTSESS_StorageSystem instances")
				&& r.contains("Internal Server at 127.0.0.1 configured for 2107.")
				&& r.contains("Verification Successful"));
			assertTrue(r, r.contains("Exception for Internal Server at"));
		} finally {
			console.shutdown();
			for (int i = 0; i < ni.length; i++) {
				System.clearProperty(ni[i]);
			}
		}
	}

	private static String xmitcim(String credentials) throws Exception {
		cimom.write("request.txt", "M-POST /cimom HTTP/1.1\nHost: 127.0.0.1\n"
			+ "Authorization: Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")) + "\n"
			+ "Content-Type: application/xml; charset=\"utf-8\"\nContent-Length: 0\n"
			+ "Man: http://www.dmtf.org/cim/mapping/http/v1.0 ; ns=73\n73-CIMOperation: MethodCall\n"
			+ "73-CIMMethod: EnumerateClassNames\n73-CIMObject: root%2Fibm\n\n"
			+ "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><MESSAGE ID=\"1\" PROTOCOLVERSION=\"1.0\"><SIMPLEREQ>\n"
			+ "<IMETHODCALL NAME=\"EnumerateClassNames\"><LOCALNAMESPACEPATH><NAMESPACE NAME=\"root\"/>"
			+ "<NAMESPACE NAME=\"ibm\"/></LOCALNAMESPACEPATH></IMETHODCALL>\n</SIMPLEREQ></MESSAGE>\n</CIM>\n");
		return ToolProcess.run(cimom.root, "com.ibm.cimom.tools.XMITCIM", "-f", "request.txt", "-h", "127.0.0.1", "-p",
			String.valueOf(cimom.port));
	}
}
