package com.ibm.xml;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.util.SimpleEnum;
import com.ibm.http.HTTPOutput;
import com.ibm.http.HTTPWriter;
import com.ibm.query.FromExp;
import com.ibm.query.NonJoinExp;
import com.ibm.query.QueryExp;
import com.ibm.query.SelectList;
import com.ibm.query.WQLParser;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

public class XMLExecQuery extends XMLClass {
    static String commandName   = "ExecQuery";

    // Query language names
    static final String WQL1_LANGUAGE = "WBEMSQL1";
    static final String WQL2_LANGUAGE = "WBEMSQL2";
    static final String WQL3_LANGUAGE = "WBEMSQL3";
    static final String WQL4_LANGUAGE = "WBEMSQL4";

    // These are code indices into a set of query languages - all except WQL1
    // are currently not implemented so WQL1 is the only element in the set.
    public static final int WQL1_LANGUAGE_INT = 0;
    public static final int WQL2_LANGUAGE_INT = 1;
    public static final int WQL3_LANGUAGE_INT = 2;
    public static final int WQL4_LANGUAGE_INT = 3;

    /*
     *	<SIMPLEREQ>
     *	<IMETHODCALL NAME="ExecQuery">
     *	  <LOCALNAMESPACEPATH> 
     *	    <NAMESPACE NAME="root" /> <NAMESPACE NAME="cimv2" />
     *	  </LOCALNAMESPACEPATH> 
     *	  <IPARAMVALUE NAME="QueryLanguage">
     *	    <STRING>WBEMSQL1</STRING>
     *	  </IPARAMVALUE>
     *	  <IPARAMVALUE NAME="Query">
     *	    <STRING>select {} from CIM_Class where prop1 = 'foo'</STRING>
     *	  </IPARAMVALUE>
     *	</IMETHODCALL>
     *	</SIMPLEREQ>
     */
    public void execute(HTTPWriter out, XMLNode firstKey, CIMObjectPath url, CIMOMHandle lh)
	throws CIMException, MalformedURLException {
	String queryLang, query;
	CIMInstance inst;

	// The default "WQL" never equals WBEMSQL1, so a request that omits QueryLanguage is rejected
	// by the check below.
	queryLang = firstKey.extractParameterValue("QueryLanguage", "WQL");
	query     = firstKey.extractParameterValue("Query", "");

	// Comparison ignores case, so "wbemsql1" is accepted as well.
	if (!queryLang.equalsIgnoreCase(WQL1_LANGUAGE)) {
	    throw new CIMException(CIMException.CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED, 
				   "Only the " +
				   WQL1_LANGUAGE + " query language is supported");
	}

	QueryExp where;
	SelectList selects;
	FromExp from;

	// The query is parsed here even when the handle answers it, because the WHERE and SELECT
	// clauses below are applied to every returned instance.
	WQLParser wql = WQLParser.make(query);
	where   = wql.getWhereClause();
	selects = wql.getSelectList();
	from    = wql.getFromClause();
	Enumeration e = null;

	// Only a single-table FROM clause is handled; a join is rejected before any enumeration.
	if (!(from instanceof NonJoinExp))
	    throw new CIMException(
			CIMException.CIM_ERR_NOT_SUPPORTED,
			"Only the " +
			WQL1_LANGUAGE + " query language is supported");

	NonJoinExp nj = (NonJoinExp)from;
	CIMObjectPath cPath =
	    new CIMObjectPath(nj.getTableName(), url.getNameSpace());

	// Try the handle's own query first; if it gives nothing back,
	// enumerate all instances and filter them here.
	e = lh.execQuery(cPath, query, 0);
	// A null result from execQuery means the handle did not run the query, so all instances of the
	// table's class are enumerated and filtered here instead.
	if (e == null) {
	    e = lh.enumInstances(cPath, true, false);
	}

	while (e.hasMoreElements()) {
	    inst = (CIMInstance)e.nextElement();
	    inst.getClassName();

	    // Instances failing the WHERE clause are dropped; with no select list the whole instance
	    // is written.
	    if (where.apply(inst)) {
		if (selects != null) {
		    inst = (CIMInstance)selects.apply(inst);
		}
		out.println("<VALUE.OBJECT>");
		out.println(inst.toXml());
		out.println("</VALUE.OBJECT>");
	    }
	}
    }

    /*
     * Send an ExecQuery request to the CIM Server
     *
     * @param out connection the request is sent on
     * @param lh path giving the target namespace
     * @param query  Query String
     * @param queryLang not used; the query is always sent as WBEMSQL1
     * @return An enumeration of Instances returned from the query
     * @exception CIMException
     */
    static public Enumeration execQuery(HTTPOutput out, CIMObjectPath lh,
					String query, int queryLang)
	throws CIMException
    {
	// Runs on the client side: it builds the request, sends it and turns each returned
	// VALUE.OBJECT into a CIMInstance.
	Vector params = new Vector();
	XMLNode node;
	SimpleEnum rc = new SimpleEnum();

	out.setMethod(commandName);
	// The language is fixed to WBEMSQL1; the queryLang argument is never read.
	params.addElement(new Param("QueryLanguage", WQL1_LANGUAGE));

	// Escape the query string as it is a single string.
	params.addElement(new Param("Query",
				    XMLCIM.xmlCIMEscape.XMLEscape(query)));

	node = intrinsicMethod(out, lh, commandName, params);
	// Each reply node must be a VALUE.OBJECT wrapping an INSTANCE; any other shape aborts the
	// whole result with code 21.
	while (node != null) {
	    if (node.getToken() != XMLNode.XML_ELEMENT_VALUE_OBJECT) {
		throw new CIMException(
			CIMException.XMLERROR,
			"XMLExecQuery.execQuery",
			"Need <VALUE.OBJECT>");
	    }

	    XMLNode child = node.getChild();

	    if (child.getToken() !=  XMLNode.XML_ELEMENT_INSTANCE) {
		throw new CIMException(CIMException.XMLERROR,
				       "XMLExecQuery.execQuery",
				       "Need <INSTANCE>");
	    }
	    rc.addElement(new CIMInstance(child));
	    node = node.getNext();
	}
	return rc;
    }
}
