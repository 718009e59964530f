/*
 * Checks that CIM-XML replies decode into CIMClass, CIMInstance and CIMQualifierType and survive a
 * round trip. Reply stands in for the server: it wraps a fixed fragment in a response message and
 * passes it to read(), which sends it over a loopback socket to an HTTPReader and parses the body
 * into an XMLNode. The client operations (XMLGetClass, XMLGetInstance, XMLGetQualifier) decode
 * that tree. Each test then writes the object with toXml, parses the text again through read() and
 * the XMLNode constructors, and requires identical output, in some cases also after a
 * serialization copy.
 */
package com.ibm.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMMethod;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMParameter;
import com.ibm.cim.CIMQualifierType;
import com.ibm.cim.CIMValue;
import com.ibm.http.HTTPOutput;
import com.ibm.http.HTTPReader;
import com.ibm.http.HTTPWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.Test;

/**
 * CIM-XML replies read by HTTPReader from a loopback connection and decoded by the client
 * operations into CLASS, INSTANCE and QUALIFIER.DECLARATION objects, then written with toXml
 * and read again.
 */
public class CIMXmlTest {

    /**
     * A class with escaped entities in a qualifier value, a property whose CLASSORIGIN is the
     * superclass, a uint32 array holding 4294967295 (2^32−1), a reference property without a
     * value, and a method that uses each of the four parameter element forms.
     */
    static final String CLASS =
        "<CLASS NAME=\"TST_Disk\" SUPERCLASS=\"TST_Device\">"
        + "<QUALIFIER NAME=\"Description\" TYPE=\"string\" TRANSLATABLE=\"true\"><VALUE>A &quot;disk&quot; &amp; more</VALUE></QUALIFIER>"
        + "<PROPERTY NAME=\"DeviceID\" TYPE=\"string\" CLASSORIGIN=\"TST_Device\" PROPAGATED=\"true\"><QUALIFIER NAME=\"Key\" TYPE=\"boolean\" OVERRIDABLE=\"false\"><VALUE>true</VALUE></QUALIFIER></PROPERTY>"
        + "<PROPERTY NAME=\"Size\" TYPE=\"uint16\" CLASSORIGIN=\"TST_Disk\"><VALUE>512</VALUE></PROPERTY>"
        + "<PROPERTY.ARRAY NAME=\"Codes\" TYPE=\"uint32\" CLASSORIGIN=\"TST_Disk\"><VALUE.ARRAY><VALUE>1</VALUE><VALUE>4294967295</VALUE></VALUE.ARRAY></PROPERTY.ARRAY>"
        + "<PROPERTY.REFERENCE NAME=\"Pool\" REFERENCECLASS=\"TST_Pool\" CLASSORIGIN=\"TST_Disk\"></PROPERTY.REFERENCE>"
        + "<METHOD NAME=\"Resize\" TYPE=\"uint32\" CLASSORIGIN=\"TST_Disk\">"
        + "<PARAMETER NAME=\"Size\" TYPE=\"uint64\"><QUALIFIER NAME=\"In\" TYPE=\"boolean\"><VALUE>true</VALUE></QUALIFIER></PARAMETER>"
        + "<PARAMETER.REFERENCE NAME=\"Job\" REFERENCECLASS=\"TST_Job\"><QUALIFIER NAME=\"Out\" TYPE=\"boolean\"><VALUE>true</VALUE></QUALIFIER></PARAMETER.REFERENCE>"
        + "<PARAMETER.ARRAY NAME=\"Names\" TYPE=\"string\" ARRAYSIZE=\"2\"></PARAMETER.ARRAY>"
        + "<PARAMETER.REFARRAY NAME=\"Disks\" REFERENCECLASS=\"TST_Disk\"></PARAMETER.REFARRAY>"
        + "</METHOD></CLASS>";

    /**
     * DeviceID holds escaped angle brackets that must decode to "d1 <x>". The Pool value is an
     * INSTANCENAME with one string key.
     */
    static final String INSTANCE =
        "<INSTANCE CLASSNAME=\"TST_Disk\">"
        + "<PROPERTY NAME=\"DeviceID\" TYPE=\"string\"><VALUE>d1 &lt;x&gt;</VALUE></PROPERTY>"
        + "<PROPERTY NAME=\"Size\" TYPE=\"uint16\"><VALUE>512</VALUE></PROPERTY>"
        + "<PROPERTY.ARRAY NAME=\"Codes\" TYPE=\"uint32\"><VALUE.ARRAY><VALUE>1</VALUE><VALUE>2</VALUE></VALUE.ARRAY></PROPERTY.ARRAY>"
        + "<PROPERTY.REFERENCE NAME=\"Pool\" REFERENCECLASS=\"TST_Pool\"><VALUE.REFERENCE>"
        + "<INSTANCENAME CLASSNAME=\"TST_Pool\"><KEYBINDING NAME=\"ID\"><KEYVALUE VALUETYPE=\"string\">p1</KEYVALUE></KEYBINDING></INSTANCENAME>"
        + "</VALUE.REFERENCE></PROPERTY.REFERENCE></INSTANCE>";

    /**
     * A string qualifier declared with ISARRAY, TOSUBCLASS false, a scope of three element kinds
     * and a two-value default array.
     */
    static final String DECLARATION =
        "<QUALIFIER.DECLARATION NAME=\"ValueMap\" TYPE=\"string\" ISARRAY=\"true\" TOSUBCLASS=\"false\">"
        + "<SCOPE PROPERTY=\"true\" METHOD=\"true\" PARAMETER=\"true\"></SCOPE>"
        + "<VALUE.ARRAY><VALUE>a</VALUE><VALUE>b</VALUE></VALUE.ARRAY></QUALIFIER.DECLARATION>";

    /** Sends the text with a Content-length header over a loopback connection to an HTTPReader. */
    static XMLNode read(String xml) throws Exception {
        // The length comes from the UTF-8 bytes, not the characters, so Content-length stays
        // correct for multibyte text.
        byte[] body = xml.getBytes("UTF-8");
        InetAddress lo = InetAddress.getLoopbackAddress();
        // Port 0 picks a free port. The client's connect completes into the listen backlog, so
        // accept does not block on this single thread. All three sockets close once the body has
        // been parsed.
        try (ServerSocket ss = new ServerSocket(0, 1, lo);
             Socket client = new Socket(lo, ss.getLocalPort());
             Socket server = ss.accept()) {
            OutputStream os = client.getOutputStream();
            // CRLF CRLF ends the single header line and separates it from the body.
            os.write(("Content-length: " + body.length + "\r\n\r\n").getBytes("ISO-8859-1"));
            os.write(body);
            os.flush();
            HTTPReader reader = new HTTPReader(server);
            // The first line is the Content-length header. The second read must return the empty
            // line between the header and the body.
            String header = reader.readLine(reader.in);
            assertEquals("", reader.readLine(reader.in));
            // substring(16) drops the 16 characters of "Content-length: " and leaves the number,
            // e.g. "120" for a 120-byte body.
            reader.setContentLength(header.substring(16), body.length);
            return reader.parseRequest();
        }
    }

    /** Plays the CIMOM: answers a request with a fixed IRETURNVALUE or ERROR. */
    static class Reply implements HTTPOutput {
        /**
         * method is the intrinsic method the client must name. body is the reply fragment. id is
         * the message ID echoed back in the reply.
         */
        String method, body, id;

        Reply(String method, String body) {
            this.method = method;
            this.body = body;
        }

        public void makeHeader(String id) { this.id = id; }
        /**
         * Fails the test if the client operation names a different intrinsic method than the one
         * this Reply was built for.
         */
        public void setMethod(String m) { assertEquals(method, m); }
        public void setObjectPath(String op) { }
        public void println(String s) { }
        public void close() { }

        /**
         * Ignores the payload. A body starting with "<ERROR" goes into the response as it is. Any
         * other body is wrapped in IRETURNVALUE. The reply echoes the ID given to makeHeader.
         */
        public XMLNode sendRequest(String payload) throws CIMException {
            try {
                return read(HTTPWriter.XML_CIM_HEADER1 + "\n" + HTTPWriter.XML_CIM_HEADER2
                    + "<MESSAGE ID=\"" + id + "\" PROTOCOLVERSION=\"1.0\"><SIMPLERSP><IMETHODRESPONSE NAME=\""
                    + method + "\">" + (body.startsWith("<ERROR") ? body : "<IRETURNVALUE>\n" + body + "\n</IRETURNVALUE>")
                    + "</IMETHODRESPONSE></SIMPLERSP></MESSAGE></CIM>");
            } catch (Exception e) {
                // Socket or parse failures are rethrown as CIM_ERR_FAILED, so the method throws
                // only CIMException.
                throw new CIMException(CIMException.CIM_ERR_FAILED, e);
            }
        }
    }

    /** A copy made by Java serialization, the way the repository stores classes and qualifier types. */
    static Object copy(Object o) throws Exception {
        // If any state is lost in serialization, the later toXml of the copy differs from the
        // original's.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(o);
        out.close();
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    /**
     * The namespace uses slashes, "root/ibm".
     */
    static CIMObjectPath path(String name) {
        return new CIMObjectPath(name, "root/ibm");
    }

    @Test
    public void classRoundTrip() throws Exception {
        CIMClass c = XMLGetClass.getClass(new Reply("GetClass", CLASS), path("TST_Disk"), false);
        assertEquals("TST_Device", c.getSuperClass());
        assertEquals(4, c.getAllProperties().size());
        assertEquals(3, c.getProperties().size());
        CIMMethod m = c.getMethod("Resize");
        Vector params = m.getParameters();
        assertEquals(4, params.size());
        CIMParameter job = (CIMParameter) params.elementAt(1);
        // Parameters keep their XML order, so index 1 is Job. The qualifier is written "Out" in
        // the XML, yet looking up "OUT" must find it.
        assertTrue(job.getType().isReferenceType());
        assertNotNull(job.getQualifier("OUT"));
        CIMParameter names = (CIMParameter) params.elementAt(2);
        // ARRAYSIZE="2" becomes a fixed-size string array type with size 2.
        assertEquals(new CIMDataType(CIMDataType.STRING_ARRAY, 2), names.getType());

        String xml = c.toXml(false, true, true, null);
        // The written XML must keep each parameter element form and the full uint32 maximum, and
        // must escape the entities again.
        for (String form : new String[] { "<PARAMETER NAME=\"Size\"", "<PARAMETER.REFERENCE NAME=\"Job\" REFERENCECLASS=\"TST_Job\"",
                "<PARAMETER.ARRAY NAME=\"Names\" TYPE=\"string\" ARRAYSIZE=\"2\"", "<PARAMETER.REFARRAY NAME=\"Disks\" REFERENCECLASS=\"TST_Disk\"",
                "<PROPERTY.ARRAY NAME=\"Codes\" TYPE=\"uint32\"", "<VALUE>4294967295</VALUE>", "A &quot;disk&quot; &amp; more" })
            assertTrue(form, xml.indexOf(form) >= 0);
        // The reparsed class must give the same XML and the same MOF text. The serialized copy
        // must give the same XML.
        CIMClass again = new CIMClass(read(xml));
        assertEquals(xml, again.toXml(false, true, true, null));
        assertEquals(c.toString(), again.toString());
        assertEquals(xml, ((CIMClass) copy(c)).toXml(false, true, true, null));
    }

    @Test
    public void classToMOF() throws Exception {
        String mof = XMLGetClass.getClass(new Reply("GetClass", CLASS), path("TST_Disk"), false).toString();
        // The MOF puts qualifiers in brackets, writes a default value after "=", writes references
        // with REF, puts a fixed array size after the type, and puts [] after a reference array's
        // name.
        for (String line : new String[] { "class TST_Disk:TST_Device", "[Key(true)]string DeviceID;",
                "uint16 Size=512;", "TST_Pool REF Pool;",
                "uint32 Resize([In(true)]uint64 Size,[Out(true)]TST_Job REF Job,string[2] Names,TST_Disk REF Disks[]);" })
            assertTrue(line + " in\n" + mof, mof.indexOf(line) >= 0);
    }

    @Test
    public void instanceRoundTrip() throws Exception {
        CIMObjectPath op = path("TST_Disk");
        op.addKey("DeviceID", new CIMValue("d1 <x>"));
        CIMInstance ci = XMLGetInstance.getInstance(new Reply("GetInstance", INSTANCE), op, false, true);
        assertEquals("d1 <x>", ci.getProperty("DeviceID").getValue().getValue());
        assertEquals("512", ci.getProperty("Size").getValue().getValue().toString());
        // A reference value prints as its class name, a dot and the key bindings.
        assertEquals("TST_Pool.ID=\"p1\"", ci.getProperty("Pool").getValue().getValue().toString());

        String xml = ci.toXml();
        CIMInstance again = new CIMInstance(read(xml));
        assertEquals(xml, again.toXml());
        assertEquals(ci.toMOF(), again.toMOF());
    }

    @Test
    public void classPathReferencesAreRead() throws Exception {
        // Two NAMESPACE elements that together name root/ibm.
        String ns = "<LOCALNAMESPACEPATH><NAMESPACE NAME=\"root\"/><NAMESPACE NAME=\"ibm\"/></LOCALNAMESPACEPATH>";
        // A CLASSPATH reference keeps its HOST. It prints as the bare class name because it has no
        // keys.
        CIMObjectPath full = (CIMObjectPath) new CIMValue(read("<VALUE.REFERENCE><CLASSPATH><NAMESPACEPATH><HOST>h1</HOST>" + ns
            + "</NAMESPACEPATH><CLASSNAME NAME=\"TST_Pool\"/></CLASSPATH></VALUE.REFERENCE>")).getValue();
        assertEquals("h1", full.getHost());
        assertEquals("TST_Pool", full.toString());
        // A LOCALCLASSPATH has no HOST but must give the same namespace as the full path.
        CIMObjectPath local = (CIMObjectPath) new CIMValue(read("<VALUE.REFERENCE><LOCALCLASSPATH>" + ns
            + "<CLASSNAME NAME=\"TST_Pool\"/></LOCALCLASSPATH></VALUE.REFERENCE>")).getValue();
        assertEquals("TST_Pool", local.toString());
        assertEquals(full.getNameSpace(), local.getNameSpace());
    }

    @Test
    public void qualifierDeclarationRoundTrip() throws Exception {
        CIMQualifierType qt = XMLGetQualifier.getQualifier(new Reply("GetQualifier", DECLARATION), path("ValueMap"));
        // TYPE string together with ISARRAY true gives the STRING_ARRAY type.
        assertEquals(CIMDataType.STRING_ARRAY, qt.getType().getType());
        String xml = qt.toXml();
        // Compares the exact written form, including the space toXml puts before the closing ">"
        // of SCOPE.
        assertTrue(xml, xml.indexOf("TOSUBCLASS=\"false\"") > 0 && xml.indexOf("<SCOPE PROPERTY=\"true\" METHOD=\"true\" PARAMETER=\"true\" >") > 0);
        CIMQualifierType again = new CIMQualifierType();
        // processQualifierDecl fills the empty CIMQualifierType from the parsed node.
        XMLQualifier.processQualifierDecl(read(xml), again);
        assertEquals(xml, again.toXml());
        assertEquals(xml, ((CIMQualifierType) copy(qt)).toXml());
    }

    @Test
    public void errorReplyBecomesTheSameException() throws Exception {
        // For each code, the ERROR element carries that exception's XML code, and the decoded
        // exception must have the same ID as the exception it was built from.
        for (int code : new int[] { 6, 26, 103, 119 }) {
            CIMException sent = new CIMException(code);
            String error = "<ERROR CODE=\"" + sent.getXmlCode() + "\" DESCRIPTION=\"x\"></ERROR>";
            try {
                XMLGetClass.getClass(new Reply("GetClass", error), path("TST_Disk"), false);
                fail();
            } catch (CIMException e) {
                assertEquals(sent.getID(), e.getID());
            }
        }
    }
}
