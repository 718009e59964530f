package com.ibm.xml;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.HTTPWriter;

import java.net.MalformedURLException;

/**
 * An intrinsic CIM operation on the server side. WBEMInput hands it the first IPARAMVALUE of
 * the request, the namespace of the request and a handle on the CIMOM; it prints its result
 * into the writer.
 */
public interface XMLOperation {

    /**
     * A request may carry no IPARAMVALUE at all, and RepositoryOperationsTest sends one such call,
     * so implementations must handle it.
     */
    public void execute(HTTPWriter out, XMLNode firstParam, CIMObjectPath nsPath, CIMOMHandle handle)
	throws CIMException, MalformedURLException;
}
