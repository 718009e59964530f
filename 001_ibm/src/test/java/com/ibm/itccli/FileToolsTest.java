/*
 * Runs each file tool as its own Java process through ToolProcess, with a new temporary folder as
 * the working folder of every test. Each test then checks the answer text, which the tests expect
 * to begin with "rc=" and the exit code, and the files the tool leaves behind. The private helpers
 * build argument lists, read and write files relative to that folder, and list zip entries. Only
 * the last test calls the option parser and the command matcher directly in this JVM. Because the
 * folder is made anew for each test, no test sees another test's files.
 */
package com.ibm.itccli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.itccli.cimom.UserReader;
import com.ibm.itccli.provider.ProviderConfigReader;
import com.ibm.itccli.utils.Coder;
import com.ibm.itccli.utils.CommandOptionsAnalyser;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The tools that work on files, each started from its main: CimCfg, setdevice, the
 * password file tool, CollectLogs, MigrateAccounts; and the option rules they share.
 */
public class FileToolsTest {

	/**
	 * Working folder of the current test; tools started without -file find their default files
	 * here.
	 */
	private File dir;

	/**
	 * A fresh folder per test keeps each test's properties, XML and password files apart, and
	 * tearDown removes it again.
	 */
	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("filetools").toFile();
	}

	@After
	public void tearDown() {
		ToolProcess.delete(dir);
	}

	/** Port, protocol and debug are written over the existing keys; a bad port writes nothing. */
	@Test
	public void cimCfgChangesPropertiesAndRefusesBadPort() throws Exception {
		write("cimom.properties", "# CIMOM\nport=5988\nservercommunication=HTTP\ndebug=Off\n");
		// The first run rewrites the three keys in place and keeps the comment line and key order;
		// the values come out as HTTPS and On, not as typed.
		String r = run("com.ibm.itccli.cimomcfg.CimCfg", "-file", "cimom.properties", "-p", "5990", "-c", "https",
			"-d", "on");
		assertTrue(r, r.startsWith("rc=0"));
		assertEquals("# CIMOM\nport=5990\nservercommunication=HTTPS\ndebug=On\n", read("cimom.properties"));

		// Port 70000 is above 65535, so the run must end with rc=2 and store nothing, its -d off
		// included; the debug=Off checked at the end comes from the next run.
		r = run("com.ibm.itccli.cimomcfg.CimCfg", "-file", "cimom.properties", "-d", "off", "-p", "70000");
		assertTrue(r, r.startsWith("rc=2") && r.contains("Invalid port 70000"));
		// a missing key is refused unless -e[quiv] is given
		r = run("com.ibm.itccli.cimomcfg.CimCfg", "-file", "cimom.properties", "-d", "off");
		assertTrue(r, r.startsWith("rc=0"));
		write("other.properties", "port=1\n");
		// other.properties has no debug key, so -d on is refused with rc=2 and the message names
		// the key as Debug.
		r = run("com.ibm.itccli.cimomcfg.CimCfg", "-file", "other.properties", "-d", "on");
		assertTrue(r, r.startsWith("rc=2") && r.contains("no property Debug"));
		// With -e the missing key is appended after the existing lines, which gives port=1
		// followed by Debug=On.
		r = run("com.ibm.itccli.cimomcfg.CimCfg", "-file", "other.properties", "-e", "-d", "on");
		assertTrue(r, r.startsWith("rc=0"));
		assertEquals("# CIMOM\nport=5990\nservercommunication=HTTPS\ndebug=Off\n", read("cimom.properties"));
		assertEquals("port=1\nDebug=On\n", read("other.properties"));
	}

	/** esscli, svccli and essserver entries added, listed, changed and removed; passwords encoded. */
	@Test
	public void setdeviceAddsListsChangesAndRemovesEntries() throws Exception {
		// The file does not exist yet; the first add must create it.
		String xml = new File(dir, "provider-cfg.xml").getAbsolutePath();
		assertTrue(setdevice(xml, "addess", "10.0.0.1", "admin", "essPw").startsWith("rc=0"));
		assertTrue(setdevice(xml, "addsvc", "10.0.0.2", "admin", "svcPw").startsWith("rc=0"));
		// The option -q on comes before the command word; addessserver takes a second address
		// after the password, and it ends the decoded entry.
		assertTrue(setdevice(xml, "-q", "on", "addessserver", "127.0.0.1", "user", "niPw", "127.0.0.2")
			.startsWith("rc=0"));
		// Adding an ip that already has an esscli entry fails with rc=2; chess then replaces both
		// the user and the password of that ip.
		String r = setdevice(xml, "addess", "10.0.0.1", "admin", "x");
		assertTrue(r, r.startsWith("rc=2") && r.contains("already exists"));
		assertTrue(setdevice(xml, "chess", "10.0.0.1", "admin2", "essPw2").startsWith("rc=0"));

		String file = read("provider-cfg.xml");
		// None of the three plain passwords may appear in the XML, because they are stored
		// encoded.
		assertFalse(file, file.contains("essPw") || file.contains("svcPw") || file.contains("niPw"));
		ProviderConfigReader reader = new ProviderConfigReader(xml);
		// getEsscli(true) yields ip:user:password with the password decoded; with false the stored
		// encoding stays, and Coder.decrypt of the text after the last colon gives it back.
		assertEquals("10.0.0.1:admin2:essPw2", reader.getEsscli(true)[0]);
		assertEquals("10.0.0.2:admin:svcPw", reader.getLodestonecli(true)[0]);
		assertEquals("127.0.0.1:user:niPw:127.0.0.2", reader.getEssserver(true)[0]);
		String enc = reader.getEsscli(false)[0];
		assertEquals("essPw2", Coder.decrypt(enc.substring(enc.lastIndexOf(':') + 1)));

		// lsess prints the encoded password, with " : " between the fields.
		r = setdevice(xml, "lsess");
		assertTrue(r, r.contains("10.0.0.1 : admin2 : " + enc.substring(enc.lastIndexOf(':') + 1)));
		r = setdevice(xml, "-hdr", "off", "lssvc", "10.0.0.2");
		assertTrue(r, r.startsWith("rc=0") && r.contains("10.0.0.2:admin") && !r.contains("USER"));
		// without -file the file of the working folder is used
		r = run("com.ibm.itccli.provider.ProvUpd", "lsess");
		assertTrue(r, r.startsWith("rc=0") && r.contains("10.0.0.1 : admin2"));

		// rmsvc takes the user as well as the ip; after the three removals no ip= attribute is
		// left in the file.
		assertTrue(setdevice(xml, "rmess", "10.0.0.1").startsWith("rc=0"));
		assertTrue(setdevice(xml, "rmsvc", "10.0.0.2", "admin").startsWith("rc=0"));
		assertTrue(setdevice(xml, "rmessserver", "127.0.0.1").startsWith("rc=0"));
		assertFalse(read("provider-cfg.xml"), read("provider-cfg.xml").contains("ip="));
		// Removing an entry that is gone answers rc=1, apart from the rc=2 of a refused add.
		r = setdevice(xml, "rmess", "10.0.0.1");
		assertTrue(r, r.startsWith("rc=1") && r.contains("No ess entry for ip 10.0.0.1"));
	}

	/** Users added, changed and removed in the file that DefaultAuthModule reads. */
	@Test
	public void passwordFileToolAddsChangesAndRemovesUsers() throws Exception {
		String file = new File(dir, "cimom.passwd").getAbsolutePath();
		// The first adduser creates cimom.passwd; a second add of bob is refused with rc=2.
		assertTrue(cimomUpd(file, "adduser", "bob", "pw1").startsWith("rc=0"));
		assertTrue(cimomUpd(file, "adduser", "eve", "pw2").startsWith("rc=0"));
		String r = cimomUpd(file, "adduser", "bob", "pw3");
		assertTrue(r, r.startsWith("rc=2") && r.contains("already exists"));
		assertTrue(cimomUpd(file, "chuser", "bob", "pw3").startsWith("rc=0"));
		assertTrue(cimomUpd(file, "rmuser", "eve").startsWith("rc=0"));
		// Matching " bob " with spaces around it keeps the check to the whole name, and eve must
		// be gone after rmuser.
		r = cimomUpd(file, "lsuser");
		assertTrue(r, r.startsWith("rc=0") && r.contains(" bob ") && !r.contains("eve"));
		// Without -file CimomUpd uses cimom.passwd of the working folder, which is the same file
		// as above.
		r = run("com.ibm.itccli.cimom.CimomUpd", "lsuser");
		assertTrue(r, r.startsWith("rc=0") && r.contains(" bob "));
		// The file holds passwords encoded; UserReader decodes them and answers null for a user
		// who is not there.
		assertFalse(read("cimom.passwd").contains("pw3"));
		UserReader reader = new UserReader(file);
		assertEquals("pw3", reader.getPwd("bob"));
		assertEquals(null, reader.getPwd("eve"));
		r = cimomUpd(file, "rmuser", "eve");
		assertTrue(r, r.startsWith("rc=1") && r.contains("No entry for user eve"));
		// A user name containing a colon is refused as invalid with rc=2.
		r = cimomUpd(file, "chuser", "bad:name", "x");
		assertTrue(r, r.startsWith("rc=2") && r.contains("Invalid user"));
	}

	/** The two password prompts take their answers from piped input; at its end the prompt gives up. */
	@Test
	public void passwordPromptsReadPipedInput() throws Exception {
		String file = new File(dir, "cimom.passwd").getAbsolutePath();
		// With -q off and no password argument, the tool asks for the password on standard input.
		ToolProcess p = new ToolProcess(dir, "com.ibm.itccli.cimom.CimomUpd", "-file", file, "-q", "off",
			"adduser", "bob");
		// The same password is written twice for the two prompts; closing the stream then gives
		// the tool end of input instead of leaving it waiting.
		p.process.getOutputStream().write("pw1\npw1\n".getBytes("UTF-8"));
		p.process.getOutputStream().close();
		String r = p.waitFor();
		assertTrue(r, r.startsWith("rc=0"));
		assertEquals("pw1", new UserReader(file).getPwd("bob"));

		p = new ToolProcess(dir, "com.ibm.itccli.cimom.CimomUpd", "-file", file, "-q", "off",
			"adduser", "eve");
		// Closing standard input with nothing written gives the first prompt end of input at once;
		// the tool must give up with rc=2 and add no user.
		p.process.getOutputStream().close();
		r = p.waitFor();
		assertTrue(r, r.startsWith("rc=2"));
		assertEquals(null, new UserReader(file).getPwd("eve"));
	}

	/** The files with the extensions of raspd.properties are zipped, with -subfolders also below. */
	@Test
	public void collectLogsZipsSelectedFiles() throws Exception {
		// raspd.properties in the working folder names the extensions log and trc, so notes.txt is
		// left out, and so is old/provider.log while -subfolders is absent.
		write("raspd.properties", "CIMAgentLogDir=., log, trc\n");
		write("logs/cimom.log", "a");
		write("logs/trace.trc", "b");
		write("logs/notes.txt", "c");
		write("logs/old/provider.log", "d");
		// Without -zipfilename the zip is called collectedLogs.zip in the -zipfilepath folder, and
		// its entries sit under collectedLogs/CIMAgent/.
		String r = run("com.ibm.cimom.logs.collectLogs.CollectLogs", "-logsdir", new File(dir, "logs").getPath(),
			"-zipfilepath", new File(dir, "out").getPath());
		assertTrue(r, r.startsWith("rc=0") && r.contains("Zipfile has been created"));
		assertEquals("[collectedLogs/CIMAgent/cimom.log, collectedLogs/CIMAgent/trace.trc]", entries("out/collectedLogs.zip"));
		// -subfolders also walks old/ and keeps the relative path in the entry name.
		run("com.ibm.cimom.logs.collectLogs.CollectLogs", "-subfolders", "-logsdir", new File(dir, "logs").getPath(),
			"-zipfilename", "all.zip", "-zipfilepath", new File(dir, "out").getPath());
		assertTrue(entries("out/all.zip").contains("collectedLogs/CIMAgent/old/provider.log"));
	}

	/** Each user of cimom.passwd becomes an IBMTS_Account instance with the stored password. */
	@Test
	public void migrateAccountsWritesAccountMof() throws Exception {
		String file = new File(dir, "conf/cimom.passwd").getAbsolutePath();
		new File(dir, "conf").mkdirs();
		// The password tool fills conf/cimom.passwd with one user before the migration reads that
		// folder.
		cimomUpd(file, "adduser", "admin", "secret");
		String r = run("com.ibm.cimom.util.MigrateAccounts", "conf", "conf");
		assertTrue(r, r.startsWith("rc=0"));
		// The stored entry from index 6 on is the encoded password, which the mof must carry
		// unchanged in UserPassword.
		String enc = new UserReader(file).getUserPwd("admin", false).substring(6);
		String mof = read("conf/ibmaccount.mof");
		assertTrue(mof, mof.startsWith("instance of IBMTS_Account {\n\tName = \"admin\";")
			&& mof.contains("Host = {\"Administrator\"};") && mof.contains("UserPassword = {\"" + enc + "\"};"));
		assertTrue(read("conf/account_backup.log").startsWith("IBMTS_Account.CreationClassName="));
		// A password file with only a comment line gives no user to migrate, and the tool ends
		// with rc=1.
		write("empty/cimom.passwd", "# no users\n");
		assertTrue(run("com.ibm.cimom.util.MigrateAccounts", "empty").startsWith("rc=1"));
	}

	/** The option rules: later of two opposite flags wins, on/off values, error codes, command matching. */
	@Test
	public void optionsAndCommandsAreParsedByTheirRules() {
		// Brackets mark the optional tail of a flag name. The !!mstOnOff! prefix makes cre[ate]
		// and hdr take an on/off value, with nocre[ate] and nohdr as their opposites. counts gives
		// each flag's number of parameters, and only file takes one.
		String[] flags = { "h[elp]", "?", "!!mstOnOff!cre[ate]", "nocre[ate]", "nohdr", "!!mstOnOff!hdr", "file" };
		int[] counts = { 0, 0, 0, 0, 0, 0, 1 };
		int[] present = new int[flags.length];
		String[][] params = new String[flags.length][];
		String[] args = { "-cre", "-CREATE", "off", "-hdr", "off", "-file", "f.xml", "lsess", "-q" };
		// parse returns the index of the first non-option argument, 7 for lsess. -cre marks
		// create, and -CREATE off then marks nocreate with a larger position. -hdr off marks nohdr
		// and leaves hdr at 0.
		assertEquals(7, CommandOptionsAnalyser.parse(args, 0, true, flags, counts, present, params));
		assertTrue(present[3] > present[2] && present[2] > 0 && present[4] > 0 && present[5] == 0);
		assertEquals("f.xml", params[6][0]);
		// From index 8 the lone -q matches no flag and parse answers -108; present is cleared on
		// each call, so file is no longer marked.
		assertEquals(-108, CommandOptionsAnalyser.parse(args, 8, true, flags, counts, present, params));
		assertEquals(0, present[6]);
		// -file as the last argument has no parameter to take, which gives -200.
		assertEquals(-200, CommandOptionsAnalyser.parse(new String[] { "-file" }, 0, true, flags, counts, present,
			params));
		// The null entry is skipped. With true, lsesss matches lsessserver as a prefix and ls fits
		// several commands (-2). With false only the bracket tail of h[elp] allows a short form,
		// so he matches and lsesss gives -1.
		String[] cmds = { "lsess", null, "lsessserver", "lssvc", "h[elp]" };
		assertEquals(0, CommandOptionsAnalyser.checkCmd("lsess", cmds, true));
		assertEquals(2, CommandOptionsAnalyser.checkCmd("lsesss", cmds, true));
		assertEquals(-2, CommandOptionsAnalyser.checkCmd("ls", cmds, true));
		assertEquals(4, CommandOptionsAnalyser.checkCmd("he", cmds, false));
		assertEquals(-1, CommandOptionsAnalyser.checkCmd("lsesss", cmds, false));
		// Input longer than the pattern does not match: https is not http.
		assertFalse(CommandOptionsAnalyser.checkMatch("https", "http", true));
	}

	/**
	 * -file always comes first, ahead of any option or command word.
	 */
	private String setdevice(String file, String... args) throws Exception {
		return run("com.ibm.itccli.provider.ProvUpd", concat(new String[] { "-file", file }, args));
	}

	private String cimomUpd(String file, String... args) throws Exception {
		return run("com.ibm.itccli.cimom.CimomUpd", concat(new String[] { "-file", file }, args));
	}

	/**
	 * Builds a new array holding a followed by b.
	 */
	private static String[] concat(String[] a, String[] b) {
		String[] r = new String[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/**
	 * Runs the main class in its own process with dir as working folder and returns its answer
	 * text.
	 */
	private String run(String mainClass, String... args) throws Exception {
		return ToolProcess.run(dir, mainClass, args);
	}

	private String entries(String zip) throws Exception {
		// A TreeSet sorts the entry names, so the compared string does not depend on the order of
		// entries in the zip.
		TreeSet names = new TreeSet();
		ZipFile z = new ZipFile(new File(dir, zip));
		for (Enumeration e = z.entries(); e.hasMoreElements();) {
			names.add(e.nextElement().toString());
		}
		z.close();
		return names.toString();
	}

	private String read(String name) throws Exception {
		// Decoded as UTF-8, while write uses FileWriter's default charset, so the texts of these
		// tests are kept to ASCII.
		return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
	}

	private void write(String name, String text) throws Exception {
		File f = new File(dir, name);
		// Creates missing parent folders such as logs/old or empty.
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}
}
