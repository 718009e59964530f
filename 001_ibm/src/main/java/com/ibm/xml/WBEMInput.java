/*
 * Server-side entry point for CIM operation requests given as XML: executeXML, called from a
 * subclass, reads the message ID and the method call, refuses work while the startup thread is
 * still running, and then sends intrinsic calls to executeIntrinsic and extrinsic ones to
 * executeExtrinsic. Intrinsic calls run against a CIMOMHandleLocal bound to the namespace named in
 * the request and are dispatched by name through a static table of XMLOperation handlers;
 * extrinsic calls go to one shared XMLMethodCall. Each path writes its reply to the HTTPWriter
 * inside SIMPLERSP and a method response element, and failures past the header become ERROR
 * replies through outputError.
 */
package com.ibm.xml;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.CIMOMHandleLocal;
import com.ibm.http.HTTPWriter;
import com.ibm.http.TransactionThread;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

public abstract class WBEMInput {

	/**
	 * One instance shared by all WBEMInput objects and threads; every extrinsic call goes through
	 * it.
	 */
	private static XMLMethodCall xmlc = new XMLMethodCall();

	// Registered functions of the WBEM interface
	private static Vector registeredFunctions = new Vector();

	/**
	 * Pairs a CIM operation name with the handler that runs it; executeIntrinsic compares the name
	 * ignoring case.
	 */
	private static class functionDecl {
		String name;
		XMLOperation oper;

		functionDecl(String name, XMLOperation oper) {
			this.name = name;
			this.oper = oper;
		}
	}

	static {
		// Filled once when the class loads; executeIntrinsic searches this list in order and uses
		// the first entry whose name matches, so a new intrinsic operation needs an entry here.
		registeredFunctions.addElement(new functionDecl("EnumerateClasses", new XMLEnumerateClasses()));
		registeredFunctions.addElement(new functionDecl("EnumerateInstances", new XMLEnumerateInstances()));
		registeredFunctions.addElement(new functionDecl("EnumerateClassNames", new XMLEnumerateClassNames()));
		registeredFunctions.addElement(new functionDecl("GetClass", new XMLGetClass()));
		registeredFunctions.addElement(new functionDecl("CreateClass", new XMLCreateClass()));
		registeredFunctions.addElement(new functionDecl("CreateInstance", new XMLCreateInstance()));
		registeredFunctions.addElement(new functionDecl("EnumerateInstanceNames", new XMLEnumerateInstanceNames()));
		registeredFunctions.addElement(new functionDecl("GetInstance", new XMLGetInstance()));
		registeredFunctions.addElement(new functionDecl("DeleteInstance", new XMLDeleteInstance()));
		registeredFunctions.addElement(new functionDecl("DeleteClass", new XMLDeleteClass()));
		registeredFunctions.addElement(new functionDecl("ModifyClass", new XMLModifyClass()));
		registeredFunctions.addElement(new functionDecl("ModifyInstance", new XMLModifyInstance()));
		registeredFunctions.addElement(new functionDecl("GetProperty", new XMLGetProperty()));
		registeredFunctions.addElement(new functionDecl("SetProperty", new XMLSetProperty()));
		registeredFunctions.addElement(new functionDecl("SetQualifier", new XMLSetQualifier()));
		registeredFunctions.addElement(new functionDecl("GetQualifier", new XMLGetQualifier()));
		registeredFunctions.addElement(new functionDecl("DeleteQualifier", new XMLDeleteQualifier()));
		registeredFunctions.addElement(new functionDecl("EnumerateQualifiers", new XMLEnumerateQualifiers()));
		registeredFunctions.addElement(new functionDecl("AssociatorNames", new XMLAssociatorNames()));
		registeredFunctions.addElement(new functionDecl("Associators", new XMLAssociators()));
		registeredFunctions.addElement(new functionDecl("ReferenceNames", new XMLReferenceNames()));
		registeredFunctions.addElement(new functionDecl("References", new XMLReferences()));
		registeredFunctions.addElement(new functionDecl("ExecQuery", new XMLExecQuery()));
	}

	/**
	 * intrinsic comes from the caller and is forced to false when the request holds METHODCALL
	 * rather than IMETHODCALL.
	 */
	protected void executeXML(XMLNode request, HTTPWriter out, boolean intrinsic,
		String protocol, String request_type) throws IOException {
		XMLNode start,child;
		CIMNameSpace namespace;
		String methodName;
		String nameSpace;
		CIMOMHandleLocal local = null;
		String messageId;
		CIMObjectPath ns;

		// Extract:
		//    The message ID attribute for the response
		//    The method name to use on the response
		//    The first element inside the method call
		try {
			start = XMLOperationGeneric.XMLGetCIMElement(request);
			start = start.mustFindElement(XMLNode.XML_ELEMENT_MESSAGE);
			messageId = start.mustGetAttribute("ID");

			start = start.mustChildFindElementChild(XMLNode.XML_ELEMENT_SIMPLEREQ);

			// IMETHODCALL is tried first, and only when it is missing is METHODCALL looked for and
			// the call treated as extrinsic.
			child = start.findElement(XMLNode.XML_ELEMENT_IMETHODCALL);
			if (child == null) {
				child = start.mustFindElement(XMLNode.XML_ELEMENT_METHODCALL);
				intrinsic = false;
			}
			if (child == null) {
				throw new CIMException(CIMException.CIM_ERR_FAILED, "No <METHODCALL> or <IMETHODCALL> element");
			}
			methodName = child.mustGetAttribute("NAME");

			// For intrinsic calls this first child has to hold LOCALNAMESPACEPATH; for extrinsic
			// calls it is handed on whole to executeExtrinsic.
			start = child.getChild();
			if (start == null) {
				throw new CIMException(CIMException.CIM_ERR_FAILED, "No element in <METHODCALL> or <IMETHODCALL>");
			}
		}
		catch (CIMException e) {
			// Without a message header no error response can be built, so only log it
			TransactionThread.debugger.Debug("ERROR: Failed to locate message header, couldn't send error to client"+e);
			return;
		}

		// While the startup thread is still alive, every request is answered with an error of code
		// 120 and nothing is executed.
		if (TransactionThread.startThread != null && TransactionThread.startThread.isAlive()) {
			CIMException e = new CIMException(120, "The provider is loading data and unavailable currently, please try again later.");
			outputError(messageId, intrinsic, methodName, e, out);
			TransactionThread.debugger.Debug("Exception while handling request :" + e);
			return;
		}

		if (intrinsic) {

			// Load the CIM reference locally
			try {
				// The namespace name comes from LOCALNAMESPACEPATH; a missing or bad one is
				// answered with an error reply before any handle is made.
				nameSpace = XMLClass.getNameSpace(start.mustElementChild(XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH));

				namespace = new CIMNameSpace();
				namespace.setNameSpace(nameSpace);
				// ns carries only the namespace, with no class name, and is given to the handler
				// together with the parameters.
				ns = new CIMObjectPath((String) null, nameSpace);
				local = new CIMOMHandleLocal(namespace);
			}
			catch (CIMException e) {
				outputError(messageId, intrinsic, methodName, e, out);
				return ;
			}

			// Process intrinsic function
			try {
				// Steps past the namespace element so executeIntrinsic starts at the first
				// parameter; null here means the call has no parameters.
				start = start.getNext();
				executeIntrinsic(start, local, messageId, ns, methodName, out);
			}
			catch (Throwable e) {
				// Anything thrown, errors included, is wrapped as CIM_ERR_FAILED by the Throwable
				// overload of outputError.
				outputError(messageId, intrinsic, methodName, e, out);
				TransactionThread.debugger.Debug("Exception while handling request :" + e);
			}
		}
		else {
			// Process extrinsic function
			try {
				executeExtrinsic(start, messageId, methodName, out);
			}
			catch (Throwable e) {
				outputError(messageId, intrinsic, methodName, e, out);
			}
		}
	}

	/**
	 * Writes a complete error message for the same message ID and method name: purge is called
	 * first so the error starts from its own header, the exception's XML code goes in CODE, and
	 * its text goes through XMLEscape because it sits in a quoted attribute. A failing flush is
	 * only logged, since no other reply can be sent.
	 */
	private void outputError(String messageId, boolean intrinsic, String methodName,
			CIMException msg, HTTPWriter out) {
		out.purge();
		out.makeHeader(messageId);
		out.println("<SIMPLERSP>");
		if (intrinsic) {
			out.println("<IMETHODRESPONSE NAME=\""+methodName+"\">");
		}
		else {
			out.println("<METHODRESPONSE NAME=\""+methodName+"\">");
		}
		int xcode = msg.getXmlCode();
		out.println("<ERROR CODE=\""+xcode+"\" DESCRIPTION=\"" +
			XMLCIM.xmlCIMEscape.XMLEscape(msg.toString()) + "\"></ERROR>");
				
		if (intrinsic) {
			out.println("</IMETHODRESPONSE>");
		}
		else {
			out.println("</METHODRESPONSE>");
		}
		out.println("</SIMPLERSP></MESSAGE></CIM>");

	    	try {
	        	out.flush();
	    	}
	    	catch(Exception e) {
                    TransactionThread.debugger.Debug("Failed to write response, exception="+e.toString());
	    	}

		if (intrinsic) {
        	    TransactionThread.debugger.Debug("BAD METHOD, intrinsic function not executed, exception="+msg);
		}
		else {
        	    TransactionThread.debugger.Debug("BAD METHOD, extrinsic function not executed, exception="+msg);
		}
	}

	/**
	 * Turns any Throwable into a CIM_ERR_FAILED exception built from it, then writes that like any
	 * other CIM error.
	 */
	private void outputError(String messageId, boolean intrinsic, String methodName,
			Throwable e, HTTPWriter out) {
		outputError(messageId, intrinsic, methodName, new CIMException(CIMException.CIM_ERR_FAILED, e), out);
	}

	/**
	 * Execute an intrinsic function
	 */
	private void executeIntrinsic(XMLNode params, CIMOMHandle local, String messageId,
			CIMObjectPath ns, String methodName, HTTPWriter out) throws IOException {
		XMLNode child;
		CIMException msg = null;

		TransactionThread.log.info("WBEMInput", "executeIntrinsic", "Execute intrinsic function: "+methodName);

		try {
			if (params != null) {
				// The handler receives the first IPARAMVALUE node and reads its parameters from
				// there.
				child = params.mustFindElement(XMLNode.XML_ELEMENT_IPARAMVALUE);
			}
			else {
				// A call without parameters gets an empty node, so the operation takes its
				// defaults.
				child = new XMLNode("", null);
			}

			for (int i=0, n=registeredFunctions.size(); i < n; i++) {
				functionDecl p = (functionDecl)registeredFunctions.elementAt(i);
				// Matches ignoring case, so getclass picks the GetClass entry.
				if (p.name.equalsIgnoreCase(methodName)) {
					out.makeHeader(messageId);
					out.println("<SIMPLERSP><IMETHODRESPONSE NAME=\""+methodName+"\"><IRETURNVALUE>");
					p.oper.execute(out, child, ns, local);
					out.println("</IRETURNVALUE></IMETHODRESPONSE></SIMPLERSP></MESSAGE></CIM>");

					try {
						out.flush();
					}
					catch (Exception e) {
						if (TransactionThread.globalParms.debug) {
							e.printStackTrace();
						}
						TransactionThread.debugger.Debug("Exception during intrinsic function:" + e);
						// A flush failure is rethrown as CIM_ERR_NOT_SUPPORTED and caught just
						// below, which then tries to write an error reply.
						msg = new CIMException(CIMException.CIM_ERR_NOT_SUPPORTED, e.toString());
						throw msg;
					}
					return ;
				}
			}

			// No registered operation has this name, so the reply is CIM_ERR_NOT_FOUND.
			msg = new CIMException(CIMException.CIM_ERR_NOT_FOUND);
			throw msg;
		}
		catch (CIMException e) {
			if (TransactionThread.globalParms.debug) {
				e.printStackTrace();
			}
			TransactionThread.debugger.Debug("Exception during intrinsic function:" + e);
			outputError(messageId, true, methodName, e, out);
		}
		catch (MalformedURLException e) {
			if (TransactionThread.globalParms.debug) {
				e.printStackTrace();
			}
			TransactionThread.debugger.Debug("Exception during intrinsic function:" + e);
			// The URL problem is answered with a plain CIM_ERR_FAILED that does not carry its
			// message.
			outputError(messageId, true, methodName, new CIMException(CIMException.CIM_ERR_FAILED), out);
		}
		catch (Exception e) {
			if (TransactionThread.globalParms.debug) {
				e.printStackTrace();
			}
			// Any other exception is logged as fatal and also answered with a plain
			// CIM_ERR_FAILED.
			TransactionThread.log.fatal("INTRINSIC_ERR", e.toString());
			outputError(messageId, true, methodName, new CIMException(CIMException.CIM_ERR_FAILED), out);
		}
	}

	/**
	 * Execute an extrinsic function
	 */
	private void executeExtrinsic(XMLNode params, String messageId,
			String methodName, HTTPWriter out) throws IOException {
		CIMException msg = null;

		TransactionThread.log.info("WBEMInput", "executeExtrinsic", "Execute extrinsic function: "+methodName);

		try {
			out.makeHeader(messageId);
			out.println("<SIMPLERSP><METHODRESPONSE NAME=\""+methodName+"\">");
			xmlc.extrinsicMethod(out, params, methodName);
			out.println("</METHODRESPONSE></SIMPLERSP></MESSAGE></CIM>");
			try {
				out.flush();
			}
			catch (Exception e) {
				if (TransactionThread.globalParms.debug) {
					e.printStackTrace();
				}
				TransactionThread.debugger.Debug("Exception during extrinsic function:" + e);
				// As on the intrinsic path, a flush failure becomes CIM_ERR_NOT_SUPPORTED and is
				// answered through the catch below.
				msg = new CIMException(CIMException.CIM_ERR_NOT_SUPPORTED, e.toString());
				throw msg;
			}
		}
		catch (CIMException e) {
			if (TransactionThread.globalParms.debug) {
				e.printStackTrace();
			}
			TransactionThread.debugger.Debug("Exception during extrinsic function:" + e);
			outputError(messageId, false, methodName, e, out);
		}
		catch (Exception e) {
			if (TransactionThread.globalParms.debug) {
				e.printStackTrace();
			}
			TransactionThread.debugger.Debug("Exception during extrinsic function:" + e);
			TransactionThread.log.fatal("EXTRINSIC_ERR", e.toString());
			outputError(messageId, false, methodName, e, out);
		}
	}
}
