package com.ibm.http;

import com.ibm.xml.WBEMInput;
import com.ibm.xml.XMLNode;

import java.io.IOException;

/**
 * Runs a CIM-XML request received over HTTP and writes the response to the connection's writer.
 */
public class HTTPInput extends WBEMInput {

    private HTTPWriter writer;

    public HTTPInput(HTTPWriter writer) {
	this.writer = writer;
    }

    public void runXML(XMLNode request) throws IOException {
	executeXML(request, writer, true, "HTTP", "POST");
    }
}
