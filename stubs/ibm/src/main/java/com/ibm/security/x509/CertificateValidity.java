// Stand-in for com.ibm.security.x509 (the X.509 certificate classes of the IBM JDK) over
// BouncyCastle: only the members that com.ibm.cimom.tools.CertificateManager calls.
package com.ibm.security.x509;

import java.util.Date;

/** The validity period of a certificate. */
public class CertificateValidity {
	final Date notBefore;
	final Date notAfter;

	public CertificateValidity(Date notBefore, Date notAfter) {
		this.notBefore = notBefore;
		this.notAfter = notAfter;
	}
}
