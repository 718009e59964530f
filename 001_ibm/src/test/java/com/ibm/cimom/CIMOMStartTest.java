package com.ibm.cimom;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The CIMOM started from its main on a loopback port in a temporary root folder: start, requests,
 * -Prime and the stop by the sync file (C1); the SLP registration of the service providers (C11).
 */
public class CIMOMStartTest {

	private File root;
	private Process server;
	private int port;

	@Before
	public void setUp() throws Exception {
		root = Files.createTempDirectory("cimomstart").toFile();
		new File(root, "temp").mkdirs();
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		write("logger.properties", "message.logger.file=cimom.log\n"
			+ "trace.logger.level=ERROR\ntrace.logger.file=trace.log\n");
	}

	@After
	public void tearDown() throws Exception {
		if (server != null && server.isAlive()) {
			server.destroyForcibly();
			server.waitFor();
		}
		delete(root);
	}

	/** C1: banner, EnumerateClassNames and __Namespace answered, -Prime, stop by the sync file. */
	@Test
	public void startAnswersAndStopsWhenSyncFileIsDeleted() throws Exception {
		start("", "-Prime");
		String log = read("cimom.log");
		assertTrue(log, log.contains("CMMOM0203I") && log.contains("CMMOM0200I"));
		waitFor("cimom.log", "Priming done");

		CIMClient client = new CIMClient(new CIMNameSpace("http://127.0.0.1:" + port, "root/ibm"), null, null);
		String classes = list(client.enumClass(new CIMObjectPath((String) null, "root/ibm"), true));
		assertTrue(classes, classes.contains("__Namespace"));
		String names = list(client.enumInstances(new CIMObjectPath("__Namespace", "root"), false));
		assertTrue(names, names.contains("/root/ibm"));
		client.close();

		File sync = new File(root, "temp/cimomsync.dat");
		assertTrue(sync.delete());
		// the sync file is checked every 15 seconds
		assertTrue(server.waitFor(30, TimeUnit.SECONDS));
		assertTrue(read("cimom.log").contains("CMMOM0407I"));
	}

	/** C11: each serviceprovider class is registered with SLP and deregistered at the stop. */
	@Test
	public void serviceProvidersAreRegisteredWithSlpAndDeregisteredAtStop() throws Exception {
		start("serviceprovider=com.ibm.provider.svc.SVCServiceProvider\n"
			+ "serviceprovider=com.ibm.cimom.NoSuchServiceProvider\n");
		String url = "service:wbem:http://127.0.0.1:" + port;
		String log = read("cimom.log");
		assertTrue(log, log.contains("CMMOM0500I Registered service " + url));
		assertTrue(log, log.contains("CMMOM0600E Failed to load service provider com.ibm.cimom.NoSuchServiceProvider"));
		assertFalse(read("out.txt").contains("deregistered"));

		new File(root, "temp/cimomsync.dat").delete();
		assertTrue(server.waitFor(30, TimeUnit.SECONDS));
		assertTrue(read("out.txt").contains("CIMSlp: deregistered " + url + " (en_US)\n"));
	}

	private void start(String settings, String... args) throws Exception {
		write("cimom.properties", "port=" + port + "\nservercommunication=HTTP\nauthorization=false\n"
			+ "logProperties=logger.properties\nIPToRegisterWithSLP=127.0.0.1\n" + settings);
		String[] cmd = new String[6 + args.length];
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "com.ibm.cimom.CIMOM";
		cmd[4] = "-RootDir=" + root.getPath();
		cmd[5] = "-Parms=cimom.properties";
		System.arraycopy(args, 0, cmd, 6, args.length);
		server = new ProcessBuilder(cmd).directory(root).redirectErrorStream(true)
			.redirectOutput(new File(root, "out.txt")).start();
		for (int i = 0; ; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				break;
			} catch (Exception e) {
				if (i > 300 || !server.isAlive()) {
					throw new IllegalStateException("CIMOM did not start: " + read("out.txt"));
				}
				Thread.sleep(100);
			}
		}
		waitFor("cimom.log", "CMMOM0409I");
	}

	private void waitFor(String file, String text) throws Exception {
		for (int i = 0; i < 100 && !read(file).contains(text); i++) {
			Thread.sleep(100);
		}
		assertTrue(file + " lacks " + text, read(file).contains(text));
	}

	private static String list(Enumeration e) {
		StringBuffer sb = new StringBuffer();
		while (e.hasMoreElements()) {
			sb.append(e.nextElement()).append('\n');
		}
		return sb.toString();
	}

	private String read(String name) throws Exception {
		File f = new File(root, name);
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	private void write(String name, String text) throws Exception {
		FileWriter w = new FileWriter(new File(root, name));
		w.write(text);
		w.close();
	}

	private static void delete(File f) {
		File[] l = f.listFiles();
		for (int i = 0; l != null && i < l.length; i++) {
			delete(l[i]);
		}
		f.delete();
	}
}
