// Stand-in for com.ibm.security.x509 (the X.509 certificate classes of the IBM JDK) over
// BouncyCastle: only the members that com.ibm.cimom.tools.CertificateManager calls.
package com.ibm.security.x509;

import java.math.BigInteger;

/** The serial number field of a certificate. */
public class CertificateSerialNumber {
	final BigInteger serial;

	public CertificateSerialNumber(BigInteger serial) {
		this.serial = serial;
	}

	public CertificateSerialNumber(int serial) {
		this(BigInteger.valueOf(serial));
	}
}
