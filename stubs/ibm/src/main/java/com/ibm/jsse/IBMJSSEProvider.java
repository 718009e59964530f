// Stand-in for IBM's JSSE security provider (com.ibm.jsse): the JDK's own providers do the SSL
// work, so this provider only registers the name "IBMJSSE" that the CIMOM's clients look for.
package com.ibm.jsse;

/**
 * The JSSE provider the CIMOM's HTTPS clients install (loaded by name in
 * CIMNameSpace.initializeSslEnvironment).
 */
public class IBMJSSEProvider extends JSSEProvider {
}
