/*
 * Holds where and how a client reaches a CIM namespace: host, namespace path, request and
 * indication ports and protocols, authentication mode, HTTP version, trust store and a
 * server-authentication flag. The constructors fill in defaults and normalise the namespace
 * separators. They then pass the host string to construct, which may parse it as a URL and
 * overwrite host, port and protocol. setProtocol and setIndProtocol reset the matching port
 * whenever the scheme changes, so an explicit setPort or setIndPort must come after them. Static
 * helpers register a protocol handler package and security providers when absent, and toXml
 * renders the namespace as CIM-XML path elements.
 */
package com.ibm.cim;

import com.ibm.xml.XMLCIM;

import java.io.File;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Provider;
import java.security.Security;
import java.util.StringTokenizer;

/**
 * Connection settings for one CIM namespace: host, namespace path, ports and protocols for
 * requests and indications, authentication and trust store. Defaults are http on 5988 for
 * requests and http on 5987 for indications.
 */
public class CIMNameSpace implements Serializable {
    /**
     * Values for the authentication field: false selects basic and true selects digest, which is
     * why setDigest stores true.
     */
    public static final boolean BASIC_AUTHENTICATION = false;
    public static final boolean DIGEST_AUTHENTICATION = true;
    /**
     * Written with backslashes; with parse on, the constructor turns them into File.separatorChar,
     * and toXml accepts either separator.
     */
    public static final String DEFAULT_NAMESPACE = "\\root\\ibm";
    public static final int DEFAULT_SSL_PORT = 5989;
    public static final int DEFAULT_NONSSL_PORT = 5988;
    public static final int DEFAULT_SSLIND_PORT = 5990;
    public static final int DEFAULT_NONSSLIND_PORT = 5987;
    public static final int DEFAULT_PORT = DEFAULT_NONSSL_PORT;
    public static final int DEFAULT_IND_PORT = DEFAULT_NONSSLIND_PORT;
    /**
     * System property the JDK reads for extra URL protocol handler packages;
     * installProtocolHandler treats its value as a '|'-separated list.
     */
    private static final String PROT_HANDLER_PROP_KEY = "java.protocol.handler.pkgs";
    private static final String PROT_HANDLER_PROP_IBM = "com.ibm.net.ssl.internal.www.protocol";
    /**
     * Class names loaded by reflection in initializeSslEnvironment; the *_NAME_* constants are the
     * provider names checkProvider looks for after those classes are installed.
     */
    public static final String JSSE_PROV_IBM = "com.ibm.jsse.IBMJSSEProvider";
    public static final String NULL_PROV_IBM = "com.ibm.cimom.security.IBMNullTrustProvider";
    public static final String JSSE_NAME_IBM = "IBMJSSE";
    public static final String NULL_NAME_IBM = "IBMNullTrustProvider";
    private String nameSpace = DEFAULT_NAMESPACE;
    private String hostName = null;
    /**
     * Non-null only once the host has been given as a URL, through the constructor or setHostURL.
     */
    private URL hostURL = null;
    /**
     * Can hold -1 after a URL without an explicit port, because URL.getPort reports an absent port
     * that way; setPort itself never stores a negative value.
     */
    private int portNumber;
    private int indicationPort;
    private String protocol;
    private String indicationProtocol;
    private String language;
    private boolean authentication;
    private boolean http11;
    private boolean closeConnections;
    private boolean indications;
    private String trustStore;
    private String trustPassword;
	/**
	 * Three states: -1 until setServerAuthentication is called, then 1 for true or 0 for false.
	 */
	private short sServerAuth;

    public CIMNameSpace() {
	this (null, null);
    }

    public CIMNameSpace(String hostName) {
	this (hostName, null);
    }

    public CIMNameSpace(String hostName, String nameSpace) {
	this (hostName, nameSpace, true);	
    }
    /**
     * With parse true, both '/' and '\\' in the namespace become the platform separator: on Unix
     * "\\root\\ibm" turns into "/root/ibm", and on Windows "root/ibm" turns into "root\\ibm". With
     * parse false the string is kept exactly as given.
     */
    public CIMNameSpace(String hostName, String nameSpace, boolean parse) {	
	this.portNumber = DEFAULT_PORT;
	this.indicationPort = DEFAULT_IND_PORT;
        // The protocol fields start as "http", on the plain ports, so isSSL() is false until
        // setProtocol or a URL host changes it.
        this.protocol = "http";
        this.indicationProtocol = "http";
        this.language = null;
        this.authentication = BASIC_AUTHENTICATION;
        this.http11 = true;
        this.closeConnections = false;
        this.indications = false;
        this.trustStore = null;
        this.trustPassword = null;
        this.sServerAuth = -1;
        if (nameSpace != null)
            this.nameSpace = nameSpace;
        if (parse == true) {
            this.nameSpace = this.nameSpace.replace('/', File.separatorChar);
            this.nameSpace = this.nameSpace.replace('\\', File.separatorChar);
        }
        // Runs last so that a URL host's port and protocol replace the defaults assigned above.
        construct(hostName);
    }

    private void construct(String hostName) {	
        // Null and the "$$Not$$Set$$" marker both mean the local machine; if its name cannot be
        // resolved, the literal "localhost" is stored.
        if (hostName == null || hostName.equals("$$Not$$Set$$")) {
            String host;
            try {
                host = InetAddress.getLocalHost().getHostName();
            } catch (Exception e) {
                host = "localhost";
            }
            this.hostName = host;
        } else {
            if (hostName.indexOf('/') == -1) {
                this.hostName = hostName;
            } else {
                // An https URL needs the protocol handler and providers set up first; if that
                // setup reports failure, construction stops here.
                if (hostName.startsWith("https") && !initializeSslEnvironment())
                    throw new IllegalArgumentException("HTTPS protocol not available.");
                try {
                    this.hostURL = new URL(hostName);
                    this.hostName = this.hostURL.getHost();
                    this.portNumber = this.hostURL.getPort();
                    this.protocol = this.hostURL.getProtocol();
                } catch (MalformedURLException m) {
                    // The string is known to contain '/' at this point, so a malformed URL always
                    // ends in an IllegalArgumentException carrying the input.
                    if (hostName.indexOf('/') >= 0
			|| hostName.indexOf('\\') >= 0)
                        throw new IllegalArgumentException(hostName);
                }
            }
        }
    }

    public String getHost() {
        return hostName;
    }

    public void setHost(String hostName) {
        this.hostName = hostName;
    }

    public URL getHostURL() {
        return hostURL;
    }

    /**
     * Same URL handling as construct, but without the https setup step; a malformed string with no
     * '/' or '\\' is ignored and every field stays unchanged.
     */
    public void setHostURL(String hostURL) {
        try {
            this.hostURL = new URL(hostURL);
            this.hostName = this.hostURL.getHost();
            this.portNumber = this.hostURL.getPort();
            this.protocol = this.hostURL.getProtocol();
        } catch (MalformedURLException m) {
            if (hostURL.indexOf('/') >= 0 || hostURL.indexOf('\\') >= 0)
                throw new IllegalArgumentException(hostURL);
        }
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    public int getPort() {
        return portNumber;
    }

    public int getIndPort() {
        return indicationPort;
    }

    public void setPort(int portNumber) {
        // Accepts 0 through 65535 inclusive.
        if (portNumber < 0 || portNumber > 65535)
            throw new IllegalArgumentException(" Invalid Port Number");
        this.portNumber = portNumber;
    }

    private String validate(String obj) {
        return null;
    }

    public void setIndPort(int indicationPort) {
        if (indicationPort < 0 || indicationPort > 65535)
            throw new IllegalArgumentException(" Invalid Port Number");
        this.indicationPort = indicationPort;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getIndProtocol() {
        return indicationProtocol;
    }

    /**
     * The check ignores case and the protocol is stored in lower case, so "HTTPS" gets port 5989
     * and isSSL() returns true. Any explicit port set earlier is replaced.
     */
    public void setProtocol(String protocol) {
        if (!protocol.equalsIgnoreCase("http")
	    && !protocol.equalsIgnoreCase("https"))
            throw new IllegalArgumentException(" Invalid Protocol");
        this.protocol = protocol.toLowerCase();
        if (this.protocol.equals("https"))
            portNumber = 5989;
        else
            portNumber = 5988;
    }

    public void setSSL() {
        setProtocol("https");
    }

    /**
     * Same rule as setProtocol, applied to the indication channel: "https" sets port 5990, "http"
     * sets 5987, and any earlier setIndPort value is lost.
     */
    public void setIndProtocol(String protocol) {
        if (!protocol.equalsIgnoreCase("http")
	    && !protocol.equalsIgnoreCase("https"))
            throw new IllegalArgumentException(" Invalid Indication Protocol");
        indicationProtocol = protocol.toLowerCase();
        if (indicationProtocol.equals("https"))
            indicationPort = 5990;
        else
            indicationPort = 5987;
    }

    public void setIndSSL() {
        setIndProtocol("https");
    }

    public void setTrustStore(String ks, String pwd) {
        trustStore = ks;
        trustPassword = pwd;
    }

    public String getTrustStore() {
        return trustStore;
    }

    public String getTrustPassword() {
        return trustPassword;
    }

    /**
     * Compares the stored scheme exactly with "https"; a URL host with another scheme such as
     * "ftp" also yields false.
     */
    public boolean isSSL() {
        if (protocol.equals("https"))
            return true;
        return false;
    }

    public boolean isIndSSL() {
        if (indicationProtocol.equals("https"))
            return true;
        return false;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String lang) {
        language = lang;
    }

    public boolean getAuthentication() {
        return authentication;
    }

    public void setAuthentication(boolean authentication) {
        this.authentication = authentication;
    }

    public void setDigest() {
        authentication = true;
    }

    public void setHttp11() {
        http11 = true;
    }

    public void setHttp10() {
        http11 = false;
    }

    public boolean isHttp11() {
        return http11;
    }

    public void setCloseConnections() {
        closeConnections = true;
    }

    public boolean getCloseConnections() {
        return closeConnections;
    }

    public void setIndications() {
        indications = true;
    }

    public boolean getIndications() {
        return indications;
    }

	final public short getServerAuthentication()
	{
		return sServerAuth;
	}

	/**
	 * Synchronized on the instance, while the getter is not; a reader still seeing -1 means no
	 * choice has been made.
	 */
	synchronized public void setServerAuthentication(boolean b)
	{
		sServerAuth = (short)(b ? 1 : 0);
	}

    /**
     * A failure in the protocol handler step always yields false. A failure loading or adding a
     * provider yields false only if either provider name is still missing from the Security list
     * afterwards, so a JVM that already has both passes even when the classes cannot be loaded.
     */
    public static boolean initializeSslEnvironment() {
        boolean success = true;
        Provider provider = null;
        Exception e = null;
        try {
            installProtocolHandler(PROT_HANDLER_PROP_IBM);
        } catch (Exception exception) {
            success = false;
            exception.printStackTrace();
        }
        try {
            // Class.newInstance needs a public no-argument constructor; any reflection or install
            // error is kept in e instead of being thrown.
            provider = (Provider) Class.forName(JSSE_PROV_IBM).newInstance();
            installSecurityProvider(provider);
            provider = (Provider) Class.forName(NULL_PROV_IBM).newInstance();
            installSecurityProvider(provider);
        } catch (Exception exception) {
            e = exception;
        }
        if (e != null
	    && (!checkProvider(JSSE_NAME_IBM)
		|| !checkProvider(NULL_NAME_IBM))) {
            if (e != null)
                e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Puts the package at the front of java.protocol.handler.pkgs unless it is already one of the
     * entries. For "a|b" and package p, the loop counts 2 non-matching tokens, count equals
     * tokCount, and the property becomes "p|a|b". For "p|a" the loop stops at count 0 and nothing
     * changes. An unset or empty property is replaced by p alone.
     */
    public static void installProtocolHandler(String protHandlerPackage)
	throws Exception {
        String protProp = System.getProperty(PROT_HANDLER_PROP_KEY);
        StringTokenizer tokenizer = null;
        int tokCount = 0;
        int count = 0;
        if (protProp != null) {
            tokenizer = new StringTokenizer(protProp, "|");
            tokCount = tokenizer.countTokens();
        }
        for (;
	     tokenizer != null && tokenizer.hasMoreTokens()
		 && !tokenizer.nextToken().equals(protHandlerPackage);
	     ++count) {
            /* empty */
        }
        if (count >= tokCount) {
            if (tokCount == 0)
                System.setProperty(PROT_HANDLER_PROP_KEY, protHandlerPackage);
            else
                System.setProperty(PROT_HANDLER_PROP_KEY,
				   new StringBuffer().append
				   (protHandlerPackage).append
				   ("|").append
				   (protProp).toString());
        }
    }

    /**
     * Returns 0 when a provider with that name is already registered; otherwise it returns the
     * position Security.addProvider reports.
     */
    public static int installSecurityProvider(Provider provider)
	throws Exception {
        int position = 0;
        if (!checkProvider(provider.getName()))
            position = Security.addProvider(provider);
        return position;
    }

    /**
     * Linear scan of the registered providers by exact name; the result is true when the loop
     * stops before the end.
     */
    private static boolean checkProvider(String name) {
        Provider[] p = Security.getProviders();
        int i;
        for (i = 0; i < p.length && !name.equals(p[i].getName()); i++) {
            /* empty */
        }
        return i < p.length;
    }

    /**
     * Returns a converted copy and leaves the stored namespace untouched; "root/ibm" gives
     * "root\\ibm".
     */
    public String parse(String string) {
	return string.replace('/', '\\');
    }

    public String toXml() throws MalformedURLException {
        return toXml(false);
    }

    /**
     * Each separator-delimited segment becomes an escaped NAMESPACE element, in order. For
     * "\\root\\ibm", "root" is emitted at the second separator and "ibm" after the loop. With
     * namespaceOnly the elements are wrapped in LOCALNAMESPACEPATH; otherwise that wrapper is
     * nested in NAMESPACEPATH after an escaped HOST element.
     */
    public String toXml(boolean namespaceOnly) throws MalformedURLException {
        StringBuffer xml = new StringBuffer();
        String nameSpace = this.nameSpace;
        // Only setNameSpace(null) can lead here, since the constructors keep the default when
        // given null.
        if (nameSpace == null)
            throw new MalformedURLException("Namespace not set");
        int i = -1;
        // only a single leading separator is skipped
        boolean first = true;
        while (true) {
            // '/' is searched for before '\\', so for "a\\b/c" the first segment emitted is "a\\b"
            // and no split happens at the backslash.
            if ((i = nameSpace.indexOf('/')) == -1)
                i = nameSpace.indexOf('\\');
            if (i == -1)
                break;
            if (i != 0)
                first = false;
            if (!first)
                xml = xml.append(new StringBuffer().append("<NAMESPACE NAME=\"")
				 .append(XMLCIM.xmlCIMEscape
					 .XMLEscape(nameSpace.substring(0, i)))
				 .append("\"></NAMESPACE>").toString());
            else
                first = false;
            nameSpace = nameSpace.substring(i + 1);
        }
        xml = xml.append(new StringBuffer().append("<NAMESPACE NAME=\"")
			 .append(XMLCIM.xmlCIMEscape.XMLEscape(nameSpace))
			 .append("\"></NAMESPACE>").toString());
        if (namespaceOnly)
            return new StringBuffer().append("<LOCALNAMESPACEPATH>")
		       .append(xml).append("</LOCALNAMESPACEPATH>").toString();
        return new StringBuffer().append("<NAMESPACEPATH>").append
		   ("<HOST>")
		   .append(XMLCIM.xmlCIMEscape.XMLEscape(hostName)).append
		   ("</HOST>")
		   .append("<LOCALNAMESPACEPATH>").append(xml).append
		   ("</LOCALNAMESPACEPATH>")
		   .append("</NAMESPACEPATH>").toString();
    }
}
