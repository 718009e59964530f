// Stand-in for IBM's JSSE security provider (com.ibm.jsse): the JDK's own providers do the SSL
// work, so this provider only registers the name "IBMJSSE" that the CIMOM looks for.
package com.ibm.jsse;

import java.security.Provider;

/**
 * The JSSE provider the CIMOM's HTTPS server installs.
 */
public class JSSEProvider extends Provider {

    public JSSEProvider() {
	super("IBMJSSE", 1.0, "SSL over the JDK's JSSE");
    }
}
