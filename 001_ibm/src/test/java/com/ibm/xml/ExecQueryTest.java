package com.ibm.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ExecQuery (job C5) through CIMClient against a CIMOM started from its main on loopback, on
 * repository instances loaded by the MOF compiler.
 */
public class ExecQueryTest {

	static File root;
	static Process server;
	static CIMClient client;

	@BeforeClass
	public static void start() throws Exception {
		root = Files.createTempDirectory("cimomquery").toFile();
		new File(root, "temp").mkdirs();
		Files.copy(new File(ExecQueryTest.class.getResource("/mof/qualifiers.mof").getPath()).toPath(),
			new File(root, "qualifiers.mof").toPath());
		write(new File(root, "query.mof"), "#pragma include (\"qualifiers.mof\")\n"
			+ "class TST_Disk { [Key] string Name; uint32 Size; boolean Online; };\n"
			+ "instance of TST_Disk { Name = \"d1\"; Size = 10; Online = true; };\n"
			+ "instance of TST_Disk { Name = \"d2\"; Size = 20; Online = false; };\n"
			+ "instance of TST_Disk { Name = \"d3\"; Size = 30; Online = true; };\n");
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		write(new File(root, "cimom.properties"), "port=" + port + "\nservercommunication=HTTP\n");

		assertEquals(0, run("com.ibm.cimom.tools.MOF", "-f", "query.mof").waitFor());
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
		client = new CIMClient(new CIMNameSpace("http://127.0.0.1:" + port, "\\root\\ibm"), "u", "p");
	}

	@AfterClass
	public static void stop() throws Exception {
		if (server != null) {
			server.destroy();
			server.waitFor();
		}
		delete(root);
	}

	static Process run(String main, String arg1, String arg2) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), main, arg1, arg2)
			.directory(root).redirectErrorStream(true).redirectOutput(new File(root, main + ".out")).start();
	}

	static void write(File f, String text) throws Exception {
		FileWriter w = new FileWriter(f);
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

	/** The Name of each instance the query returns, sorted. */
	static String names(String query) throws CIMException {
		Enumeration e = client.execQuery(new CIMObjectPath("TST_Disk"), query, 0);
		TreeSet names = new TreeSet();
		while (e.hasMoreElements()) {
			names.add(((CIMInstance) e.nextElement()).getProperty("Name").getValue().getValue());
		}
		return names.toString();
	}

	@Test
	public void queriesReturnTheMatchingInstances() throws Exception {
		assertEquals("[d2]", names("select * from TST_Disk where Name = \"d2\""));
		assertEquals("[d1, d3]", names("select Name from TST_Disk where (Size > 15 and not Online = false) or Size = 10"));
		assertEquals("[d1, d2, d3]", names("select * from TST_Disk"));
		Enumeration e = client.execQuery(new CIMObjectPath("TST_Disk"), "select Name from TST_Disk where Size < 15", 0);
		assertNull(((CIMInstance) e.nextElement()).getProperty("Size"));
	}

	@Test
	public void rejectedQueryAnswersInvalidQuery() {
		try {
			names("select * from TST_Disk where Size =");
			fail("invalid query");
		} catch (CIMException e) {
			assertEquals(CIMException.CIM_ERR_INVALID_QUERY, e.getXmlCode());
		}
	}
}
