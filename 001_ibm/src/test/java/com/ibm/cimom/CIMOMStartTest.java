package com.ibm.cimom;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cimom.util.LogHelper;

import java.io.File;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The CIMOM started from its main on a loopback port in a temporary root folder: start, requests,
 * -Prime and the stop by the sync file; the SLP registration of the service providers.
 */
public class CIMOMStartTest {

	private TestCimom cimom;

	@Before
	public void setUp() throws Exception {
		cimom = new TestCimom("cimomstart");
		cimom.write("logger.properties", "message.logger.file=cimom.log\n"
			+ "trace.logger.level=ERROR\ntrace.logger.file=trace.log\n");
	}

	@After
	public void tearDown() throws Exception {
		cimom.close();
	}

	/** Banner, EnumerateClassNames and __Namespace answered, -Prime, stop by the sync file. */
	@Test
	public void startAnswersAndStopsWhenSyncFileIsDeleted() throws Exception {
		start("", "-Prime");
		String log = cimom.read("cimom.log");
		assertTrue(log, log.contains("CMMOM0203I") && log.contains("CMMOM0200I"));
		cimom.waitFor("cimom.log", "Priming done");

		CIMClient client = cimom.client(null, null);
		String classes = list(client.enumClass(new CIMObjectPath((String) null, "root/ibm"), true));
		assertTrue(classes, classes.contains("__Namespace"));
		String names = list(client.enumInstances(new CIMObjectPath("__Namespace", "root"), false));
		assertTrue(names, names.contains("/root/ibm"));
		client.close();

		File sync = new File(cimom.root, "temp/cimomsync.dat");
		assertTrue(sync.delete());
		// the sync file is checked every 15 seconds
		assertTrue(cimom.server.process.waitFor(30, TimeUnit.SECONDS));
		assertTrue(cimom.read("cimom.log").contains("CMMOM0407I"));
	}

	/** Each serviceprovider class is registered with SLP and deregistered at the stop. */
	@Test
	public void serviceProvidersAreRegisteredWithSlpAndDeregisteredAtStop() throws Exception {
		start("serviceprovider=com.ibm.provider.svc.SVCServiceProvider\n"
			+ "serviceprovider=com.ibm.cimom.NoSuchServiceProvider\n");
		String url = "service:wbem:http://127.0.0.1:" + cimom.port;
		String log = cimom.read("cimom.log");
		assertTrue(log, log.contains("CMMOM0500I Registered service " + url));
		assertTrue(log, log.contains("CMMOM0600E Failed to load service provider com.ibm.cimom.NoSuchServiceProvider"));
		assertFalse(cimom.server.output().contains("deregistered"));

		new File(cimom.root, "temp/cimomsync.dat").delete();
		assertTrue(cimom.server.process.waitFor(30, TimeUnit.SECONDS));
		assertTrue(cimom.server.output().contains("CIMSlp: deregistered " + url + " (en_US)\n"));
	}

	/** A root folder given with a hyphen in its path is taken whole. */
	@Test
	public void rootDirWithHyphenIsTakenWhole() throws Exception {
		cimom.close();
		cimom = new TestCimom("cimom-start");
		cimom.write("logger.properties", "message.logger.file=cimom.log\n"
			+ "trace.logger.level=ERROR\ntrace.logger.file=trace.log\n");
		start("");
		assertTrue(new File(cimom.root, "temp/cimomsync.dat").exists());
	}

	/** A switch with no value and a list of ports with spaces in the parameter file. */
	@Test
	public void emptySwitchValueIsReadAsNoOption() throws Exception {
		start("debug=\nPerfPorts=8001, 8002\n");
		assertTrue(new File(cimom.root, "temp/cimomsync.dat").exists());
	}

	/** A logger file that cannot be read (a Windows path) gives the built-in loggers, and the start goes on. */
	@Test
	public void unreadableLoggerFileGivesBuiltInLoggers() throws Exception {
		cimom.write("logger.properties", "message.logger.file=C:\\users\\cimom.log\n");
		start("");
		assertTrue(new File(cimom.root, "temp/cimomsync.dat").exists());
	}

	/** The extra message files stay searched after a helper made without message files. */
	@Test
	public void extraMessageFileIsSearchedAfterHelperWithoutFiles() throws Exception {
		String props = "";
		String[] loggers = { "message", "security", "trace", "service", "indication" };
		for (int i = 0; i < loggers.length; i++) {
			props += loggers[i] + ".logger.file=" + new File(cimom.root, "cimom.log").getPath() + "\n";
		}
		cimom.write("logger.properties", props);
		LogHelper log = new LogHelper("CIMOM", new File(cimom.root, "logger.properties").getPath(),
			"com.ibm.cim.CimomMessages;com.ibm.cim.CimomResourceBundle");
		new LogHelper("Other");
		log.message("6");
		assertTrue(cimom.read("cimom.log"), cimom.read("cimom.log").contains("CMMOM0006E CIM_ERR_NOT_FOUND"));
	}

	private void start(String settings, String... args) throws Exception {
		cimom.settings("servercommunication=HTTP\nauthorization=false\n"
			+ "logProperties=logger.properties\nIPToRegisterWithSLP=127.0.0.1\n" + settings);
		cimom.start(args);
		cimom.waitFor("cimom.log", "CMMOM0409I");
	}

	private static String list(Enumeration e) {
		StringBuffer sb = new StringBuffer();
		while (e.hasMoreElements()) {
			sb.append(e.nextElement()).append('\n');
		}
		return sb.toString();
	}
}
