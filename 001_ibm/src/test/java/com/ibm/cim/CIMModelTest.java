/*
 * Checks the CIM data model without a server. It covers an object path printed with escaped key
 * values and parsed back, the path built from an instance's key properties, and equality of paths
 * that differ only in case. It also covers the ports of a host-only namespace, the microsecond
 * fraction of CIMDateTime, the XML code given for every exception code, and the output of the
 * CIMDataType main run in a child JVM.
 */
package com.ibm.cim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Date;

import org.junit.Test;

/**
 * Object paths in their string form, the exception codes and the CIMDataType self-test.
 */
public class CIMModelTest {

    @Test
    public void pathToStringAndParse() throws Exception {
        CIMObjectPath op = new CIMObjectPath("TST_Disk");
        op.addKey("Name", new CIMValue("x"));
        // The key value holds a quote, a backslash, a comma and an equals sign; toString must
        // escape the first two with a backslash and leave the others inside the quotes.
        op.addKey("DeviceID", new CIMValue("a\"b\\c,d=e"));
        String s = op.toString();
        assertEquals("TST_Disk.Name=\"x\",DeviceID=\"a\\\"b\\\\c,d=e\"", s);

        CIMObjectPath back = new CIMObjectPath();
        back.parse(s);
        assertEquals("TST_Disk", back.getObjectName());
        assertEquals("a\"b\\c,d=e", ((CIMProperty) back.getKeys().elementAt(1)).getValue().getValue());
        // Parsing the printed form and printing it again must give the same string.
        assertEquals(s, back.toString());

        CIMObjectPath remote = new CIMObjectPath();
        // The Java literal puts two backslashes in the path text, which parse unescapes to the
        // single backslash checked below.
        remote.parse("http://localhost/root/ibm:TST_Disk.DeviceID=\"\\\\d1\"");
        assertEquals("localhost", remote.getHost());
        assertEquals("root/ibm", remote.getNameSpace());
        assertEquals("\\d1", ((CIMProperty) remote.getKeys().elementAt(0)).getValue().getValue());
    }

    @Test
    public void pathOfInstanceHasItsKeys() {
        CIMInstance ci = new CIMInstance("TST_Disk");
        CIMProperty key = new CIMProperty("DeviceID", new CIMValue("d1"));
        key.addQualifier(new CIMQualifier("key"));
        ci.setProperty("Size", new CIMValue(new UnsignedInt16(5)));
        // Only the property with the key qualifier goes into the path; Size is left out of the
        // printed form.
        ci.getProperties().addElement(key);
        CIMObjectPath op = new CIMObjectPath(ci, "root/ibm");
        assertEquals("TST_Disk.DeviceID=\"d1\"", op.toString());
        assertEquals("root/ibm", op.getNameSpace());
    }

    @Test
    public void pathsThatAreEqualHashAlike() {
        CIMObjectPath a = new CIMObjectPath("TST_Disk", "root/ibm");
        // The class names differ only in case, so the paths must be equal and hash alike.
        CIMObjectPath b = new CIMObjectPath("tst_disk", "root/ibm");
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
    }

    /** A namespace named by its host alone speaks http, so it takes the plain ports. */
    @Test
    public void nameSpaceOfAHostTakesThePlainPorts() {
        CIMNameSpace ns = new CIMNameSpace("127.0.0.1");
        assertEquals("http", ns.getProtocol());
        assertEquals(CIMNameSpace.DEFAULT_NONSSL_PORT, ns.getPort());
        assertEquals(CIMNameSpace.DEFAULT_NONSSLIND_PORT, new CIMNameSpace().getIndPort());
    }

    @Test
    public void dateTimeFractionIsMicroseconds() {
        // A fraction of .500000 is half a second, so it comes before the next whole second.
        assertTrue(new CIMDateTime("20050601120000.500000+000").before(new CIMDateTime("20050601120001.000000+000")));
        // The milliseconds of the Date must appear as a six-digit microsecond fraction, 123
        // becoming 123000.
        assertEquals("20050601120000.123000-000", new CIMDateTime(new Date(1117627200123L)).toString());
    }

    @Test
    public void everyCodeMakesAnException() throws Exception {
        // the CIMInstanceException codes are mapped late, when that class loads
        assertEquals(4, new CIMInstanceException(38).getXmlCode());
        // Each row is an inclusive range of codes: 1 to 17, 20 to 30, 38 to 41 and 100 to 120.
        int[][] ranges = { { 1, 17 }, { 20, 30 }, { 38, 41 }, { 100, 120 } };
        for (int r = 0; r < ranges.length; r++) {
            for (int code = ranges[r][0]; code <= ranges[r][1]; code++) {
                CIMException e = new CIMException(code, "p");
                assertTrue(e.toString(), e.toString().startsWith("CMMOM0"));
                // Codes 38 to 41 give XML code 4, and 20, 21, 22 and 120 give 1; every other code
                // keeps its number, so 25 gives 25 and 120 gives 1.
                int expected = (code >= 38 && code <= 41) ? 4 : (code == 20 || code == 21 || code == 22 || code == 120) ? 1 : code;
                assertEquals("code " + code, expected, e.getXmlCode());
            }
        }
    }

    @Test
    public void dataTypeSelfTest() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Runs the CIMDataType main in a new JVM on this test's classpath, with stderr merged into
        // stdout so that every line is checked.
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "com.ibm.cim.CIMDataType")
            .redirectErrorStream(true).start();
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        int lines = 0;
        for (String line; (line = in.readLine()) != null; lines++)
            assertTrue(line, line.startsWith("toMof(), type="));
        assertEquals(0, p.waitFor());
        // The child must exit with 0 after printing exactly 23 lines.
        assertEquals(23, lines);
    }
}
