package com.ibm.http;

import com.ibm.cim.CIMException;

/**
 * The server side output of a CIM-XML response. Lines are gathered in the TransactionThread of
 * the connection, which writes the HTTP header and the gathered lines on flush.
 */
public class HTTPWriter {

    public static final String XML_CIM_HEADER1 = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
    public static final String XML_CIM_HEADER2 = "<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\">";

    private TransactionThread t;

    public HTTPWriter(TransactionThread t) {
	this.t = t;
    }

    public void makeHeader(String id) {
	println(XML_CIM_HEADER1);
	println(XML_CIM_HEADER2);
	println("<MESSAGE ID=\"" + id + "\" PROTOCOLVERSION=\"1.0\">");
    }

    public void println(String s) {
	t.println(t, s);
    }

    /**
     * Drops the lines gathered so far.
     */
    public void purge() {
	t.purge(t);
    }

    public void flush() throws HTTPException, CIMException {
	TransactionThread.flush(t);
    }

    /**
     * Returns the reason phrase of an HTTP status code.
     */
    public static String status2String(int status) {
	switch (status) {
	case 200: return "OK";
	case 400: return "Bad Request";
	case 401: return "Unauthorized";
	case 403: return "Forbidden";
	case 404: return "Not Found";
	case 406: return "Not Acceptable";
	case 500: return "Internal Server Error";
	case 501: return "Not Implemented";
	case 503: return "Service Unavailable";
	default: return "Unknown";
	}
    }
}
