/*
 * Runs the MOF compiler inside the test JVM against one repository in a temporary folder: setUp
 * points the static rootDir and persistentDir of GlobalParms there, and tearDown restores them.
 * Results are read back through the class, qualifier and instance stores for the \root\ibm
 * namespace. The tests share that repository, and each writes classes under names the others do
 * not use. One test runs the compiler's main in a child process, and one feeds a file straight to
 * MOFLexer and checks its tokens one by one.
 */
package com.ibm.cimom.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMValue;
import com.ibm.cimom.datastore.CIMOMClassStore;
import com.ibm.cimom.datastore.CIMOMInstanceStore;
import com.ibm.cimom.datastore.CIMOMQualifierStore;
import com.ibm.cimom.util.GlobalParms;
import com.ibm.itccli.ToolProcess;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Enumeration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The MOF compiler on the shipped schema, its error handling and its lexer rules.
 */
public class MOFTest {

	/**
	 * The Java literal is the namespace \root\ibm, with backslashes.
	 */
	static final String NS = "\\root\\ibm";
	// one repository for the class: the server's stores keep their directory once made
	static File root;
	/**
	 * Saved when the class loads, so tearDown can restore them.
	 */
	static String rootDir = GlobalParms.rootDir;
	static String persistentDir = GlobalParms.persistentDir;

	@BeforeClass
	public static void setUp() throws Exception {
		root = Files.createTempDirectory("moftest").toFile();
		GlobalParms.rootDir = root.getPath();
		GlobalParms.persistentDir = root.getPath();
	}

	@AfterClass
	public static void tearDown() {
		delete(root);
		GlobalParms.rootDir = rootDir;
		GlobalParms.persistentDir = persistentDir;
	}

	/**
	 * Recursive; listFiles gives null for a plain file, which ends the recursion.
	 */
	static void delete(File f) {
		File[] l = f.listFiles();
		for (int i = 0; l != null && i < l.length; i++) {
			delete(l[i]);
		}
		f.delete();
	}

	/** The directory of the shipped schema, with a trailing separator. */
	static String schemaDir() {
		// Taken from where ibm.mof sits on the class path.
		return new File(MOFTest.class.getResource("/mof/ibm.mof").getPath()).getParent()
			+ File.separator;
	}

	@Test
	public void compilesShippedSchema() throws Exception {
		// Compiles ibm.mof from the schema folder into the repository set up above.
		new MOF().parse(new String[] {"-d", schemaDir(), "-f", "ibm.mof"});

		CIMOMClassStore classes = new CIMOMClassStore(NS);
		CIMClass account = classes.getCIMClass("IBMTS_Account");
		assertNotNull(account);
		assertTrue(account.getProperty("Name").isKey());
		assertTrue(account.getProperty("Host").getType().isArrayType());
		CIMClass ams = classes.getCIMClass("IBMTS_AccountManagementService");
		assertEquals("com.ibm.provider.security.SecurityProvider",
			ams.getQualifier("Provider").getValue().getValue());
		// CreateAccount must have four parameters.
		assertEquals(4, ams.getMethod("CreateAccount").getParameters().size());
		// a subclass holds the keys of its superclass
		assertTrue(classes.getCIMClass("IBMTS_System").getProperty("Name").isKey());
		assertNotNull(classes.getCIMClass("CIM_IndicationSubscription"));
		assertNotNull(new CIMOMQualifierStore(NS).getQualifier(new CIMObjectPath("Provider", NS)));

		// The instance keyed by InstanceID DefaultCertificateSetting comes from the schema, and
		// its Validity must be 365.
		CIMObjectPath setting = new CIMObjectPath("IBMTS_CertificateSetting", NS);
		setting.addKey("InstanceID", new CIMValue("DefaultCertificateSetting",
			CIMDataType.getPredefinedType(CIMDataType.STRING)));
		CIMInstance ci = new CIMOMInstanceStore(NS).getCIMInstance(setting);
		assertEquals("365", ci.getProperty("Validity").getValue().getValue().toString());
	}

	@Test
	public void reportsErrorsAndGoesOn() throws Exception {
		File mof = new File(root, "bad.mof");
		FileWriter w = new FileWriter(mof);
		// In order: a qualifier type declared twice, two classes, a T_C instance whose Name joins
		// "c\x41" and "d" into cAd, a T_A instance giving a boolean to a string key, and a T_D
		// class after that.
		w.write("Qualifier T_Q : string, Scope(any);\n"
			+ "Qualifier T_Q : string, Scope(any);\n"
			+ "class T_A { [Key] string Name; };\n"
			+ "class T_C { [Key] string Name; };\n"
			+ "instance of T_C { Name = \"c\\x41\" \"d\"; };\n"
			+ "instance of T_A { Name = true; };\n"
			+ "class T_D { [Key] string Name; };\n");
		w.close();
		MOFMOFStatus status = new MOFMOFStatus(false);
		// MOFMOFStatus(false) collects the errors; the namespace has no host.
		new MOFParse().mofParse(new CIMNameSpace(null, NS), root.getPath() + File.separator,
			"bad.mof", status);

		// the duplicate qualifier type is refused and parsing goes on; the boolean constant for a
		// string property ends the parse, and the instances read before are still created
		assertEquals(2, status.getErrorCount());
		CIMOMClassStore classes = new CIMOMClassStore(NS);
		assertNotNull(classes.getCIMClass("T_C"));
		// T_D follows the boolean, so getCIMClass must throw for it.
		try {
			classes.getCIMClass("T_D");
			fail("T_D was read");
		} catch (CIMException e) {
		}
		CIMObjectPath c = new CIMObjectPath("T_C", NS);
		c.addKey("Name", new CIMValue("cAd", CIMDataType.getPredefinedType(CIMDataType.STRING)));
		assertNotNull(new CIMOMInstanceStore(NS).getCIMInstance(c));
	}

	/** A reference property given as a quoted object path. */
	@Test
	public void readsReferenceGivenAsString() throws Exception {
		File mof = new File(root, "ref.mof");
		FileWriter w = new FileWriter(mof);
		// The T_RR instance gives its REF property the quoted path T_R.Name="r", which must be
		// read back as an object path.
		w.write("class T_R { [Key] string Name; };\n"
			+ "[Association] class T_RR { [Key] T_R REF Item; };\n"
			+ "instance of T_R { Name = \"r\"; };\n"
			+ "instance of T_RR { Item = \"T_R.Name=\\\"r\\\"\"; };\n");
		w.close();
		MOFMOFStatus status = new MOFMOFStatus(false);
		new MOFParse().mofParse(new CIMNameSpace(null, NS), root.getPath() + File.separator,
			"ref.mof", status);

		assertEquals(0, status.getErrorCount());
		Enumeration e = new CIMOMInstanceStore(NS).getCIMInstances("T_RR");
		CIMInstance ci = (CIMInstance) e.nextElement();
		assertEquals("T_R", ((CIMObjectPath) ci.getProperty("Item").getValue().getValue()).getObjectName());
	}

	/** The namespace, directory and file options and -v all given at once. */
	@Test
	public void mainTakesAllOptionsTogether() throws Exception {
		// The folder is inside root, so the class teardown removes it; -n names a namespace other
		// than NS.
		File dir = Files.createTempDirectory(root.toPath(), "main").toFile();
		FileWriter w = new FileWriter(new File(dir, "one.mof"));
		w.write("class T_M { [Key] string Name; };\n");
		w.close();
		String r = ToolProcess.run(dir, "com.ibm.cimom.tools.MOF", "-n", "\\root\\tstmof", "-d",
			dir.getPath() + File.separator, "-f", "one.mof", "-v");
		assertTrue(r, r.startsWith("rc=0") && r.contains("Parsing Succefully completed"));
	}

	@Test
	public void lexerRules() throws Exception {
		File mof = new File(root, "lex.mof");
		FileWriter w = new FileWriter(mof);
		w.write("CLASS Instance 0x1F -101b 017 -5 1.5e3 /* c */ 'q' // x\n"
			+ "\"a\\\"b\\x41\" $al [ #pragma");
		w.close();
		MOFLexer lex = new MOFLexer(new MOFMOFStatus(false));
		lex.load(mof.getPath());
		int[] ids = {MOFToken.CLASS, MOFToken.INSTANCE, MOFToken.HEX_VALUE, MOFToken.BINARY_VALUE,
			MOFToken.OCTAL_VALUE, MOFToken.DECIMAL_VALUE, MOFToken.REAL_VALUE, MOFToken.CHAR_VALUE,
			MOFToken.STRING_VALUE, MOFToken.ALIAS_IDENTIFIER};
		// Worked values: 0x1F gives 31, -101b gives -5, 017 gives 15, and the string's escaped
		// quote and \x41 give a"bA.
		String[] texts = {"CLASS", "Instance", "31", "-5", "15", "-5", "1.5e3", "q", "a\"bA", "$al"};
		for (int i = 0; i < ids.length; i++) {
			// Index 1 is read with tokenIdentifier, which returns the keyword Instance as an
			// IDENTIFIER.
			MOFToken t = i == 1 ? lex.tokenIdentifier() : lex.token();
			assertEquals(i == 1 ? MOFToken.IDENTIFIER : ids[i], t.id);
			assertEquals(texts[i], t.tokenString());
		}
		assertEquals(2, lex.getLineno());
		// a non-word is given back to the next token() call
		try {
			lex.tokenIdentifier();
			fail();
		} catch (MOFLexerException e) {
			assertEquals(MOFToken.OPEN_SQU_BRA, lex.token().id);
		}
		assertEquals(MOFToken.PRAGMA, lex.token().id);
		try {
			lex.token();
			fail();
		} catch (MOFLexerException e) {
			assertEquals("EOF", e.getValue());
		}
	}
}
