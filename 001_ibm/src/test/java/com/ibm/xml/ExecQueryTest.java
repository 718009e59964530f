package com.ibm.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cimom.TestCimom;

import java.util.Enumeration;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ExecQuery through CIMClient against a CIMOM started from its main on loopback, on
 * repository instances loaded by the MOF compiler.
 */
public class ExecQueryTest {

	static TestCimom cimom;
	static CIMClient client;

	@BeforeClass
	public static void start() throws Exception {
		cimom = new TestCimom("cimomquery");
		cimom.schema();
		cimom.write("mof/query.mof", "#pragma include (\"qualifiers.mof\")\n"
			+ "class TST_Disk { [Key] string Name; uint32 Size; boolean Online; };\n"
			+ "instance of TST_Disk { Name = \"d1\"; Size = 10; Online = true; };\n"
			+ "instance of TST_Disk { Name = \"d2\"; Size = 20; Online = false; };\n"
			+ "instance of TST_Disk { Name = \"d3\"; Size = 30; Online = true; };\n");
		cimom.settings("servercommunication=HTTP\n");
		cimom.compile("query.mof");
		cimom.start();
		client = cimom.client("u", "p");
	}

	@AfterClass
	public static void stop() throws Exception {
		cimom.close();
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
