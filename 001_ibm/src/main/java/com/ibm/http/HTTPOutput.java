package com.ibm.http;

import com.ibm.cim.CIMException;
import com.ibm.xml.XMLNode;

/**
 * The client side of a CIM-XML exchange: the request is built line by line (makeHeader, println)
 * and sent by sendRequest, which returns the parsed reply. Implemented by HTTPClient (operations)
 * and HTTPIndClient (indication delivery).
 */
public interface HTTPOutput {

    public void makeHeader(String id);

    public void setMethod(String method);

    public void setObjectPath(String op);

    public void println(String s);

    public XMLNode sendRequest(String payload) throws CIMException;

    public void close();
}
