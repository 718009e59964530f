package com.ibm.provider.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * ExtractAccounts writes the accounts of a repository that the MOF compiler filled, as
 * MOF that the compiler loads again, and one path per account to its log.
 */
public class ExtractAccountsTest {

	/**
	 * A new temporary directory for each test. It is the child processes' working directory, and
	 * tearDown deletes it.
	 */
	File root;

	@Before
	public void setUp() throws Exception {
		root = Files.createTempDirectory("extract").toFile();
		File mofDir = new File(root, "mof");
		mofDir.mkdirs();
		// the shipped schema: ibm.mof and the files it includes, read from the classpath
		Vector names = new Vector();
		names.add("ibm.mof");
		// names.size() is read again on every pass, so files named by includes found in copied
		// files are copied as well. Files.copy with no options refuses a target that already
		// exists, so each name may be included only once.
		for (int i = 0; i < names.size(); i++) {
			File f = new File(mofDir, (String) names.get(i));
			Files.copy(getClass().getResourceAsStream("/mof/" + names.get(i)), f.toPath());
			Matcher m = Pattern.compile("#pragma include \\(\"([^\"]+)\"\\)")
				.matcher(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
			while (m.find()) {
				names.add(m.group(1));
			}
		}
	}

	@After
	public void tearDown() {
		delete(root);
	}

	/**
	 * Deletes the children first because File.delete cannot remove a directory that is not empty.
	 * listFiles returns null for a plain file, which ends the recursion.
	 */
	static void delete(File f) {
		File[] l = f.listFiles();
		for (int i = 0; l != null && i < l.length; i++) {
			delete(l[i]);
		}
		f.delete();
	}

	/**
	 * Starts a child JVM with the test's own java and classpath and returns its exit code once it
	 * has finished.
	 */
	int run(String main, String... args) throws Exception {
		Vector cmd = new Vector();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(main);
		for (int i = 0; i < args.length; i++) {
			cmd.add(args[i]);
		}
		return new ProcessBuilder(cmd).directory(root).redirectErrorStream(true)
			.redirectOutput(new File(root, "out.txt")).start().waitFor();
	}

	/**
	 * Builds one IBMTS_Account instance. The name serves as both Name and UserID, the password is
	 * fixed, and the role goes in the Host array.
	 */
	String account(String name, String role) {
		return "instance of IBMTS_Account { SystemCreationClassName = \"IBMTS_Account\";"
			+ " SystemName = \"icat\"; CreationClassName = \"IBMTS_Account\"; Name = \"" + name
			+ "\"; UserID = \"" + name + "\"; UserPassword = {\"pw\"}; Host = {\"" + role + "\"}; };\n";
	}

	void write(String name, String text) throws Exception {
		FileWriter w = new FileWriter(new File(root, "mof/" + name));
		w.write(text);
		w.close();
	}

	@Test
	public void extractsAccountsAsLoadableMof() throws Exception {
		// A missing input file makes ExtractAccounts exit with status 1.
		assertEquals(1, run("com.ibm.provider.utils.ExtractAccounts", "mof/none.mof", "none.log"));

		write("accounts.mof", "#pragma include (\"ibm.mof\")\n" + account("alice", "Administrator")
			+ account("bob", "Monitor"));
		assertEquals(0, run("com.ibm.cimom.tools.MOF", "-d", "mof/", "-f", "accounts.mof"));
		// Given "logs", the log is written to logs/account_backup.log. A file name such as
		// again.log is used as it stands.
		assertEquals(0, run("com.ibm.provider.utils.ExtractAccounts", "mof/saved.mof", "logs"));
		List log = Files.readAllLines(new File(root, "logs/account_backup.log").toPath());
		// One log line for each of the two accounts.
		assertEquals(2, log.size());

		// the written MOF loads into a wiped namespace and gives the same accounts
		write("reload.mof", "#pragma include (\"ibm.mof\")\n#pragma include (\"saved.mof\")\n");
		assertEquals(0, run("com.ibm.cimom.tools.MOF", "-d", "mof/", "-f", "reload.mof"));
		assertEquals(0, run("com.ibm.provider.utils.ExtractAccounts", "mof/again.mof", "again.log"));
		assertEquals(log.size(), Files.readAllLines(new File(root, "again.log").toPath()).size());
		// Both extractions have to give byte-identical MOF, which shows that nothing was lost or
		// altered in the reload.
		assertEquals(new String(Files.readAllBytes(new File(root, "mof/saved.mof").toPath())),
			new String(Files.readAllBytes(new File(root, "mof/again.mof").toPath())));
	}
}
