// Stand-in for com.ibm.security.x509 (the X.509 certificate classes of the IBM JDK) over
// BouncyCastle: only the members that com.ibm.cimom.tools.CertificateManager calls.
package com.ibm.security.x509;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * A certificate built from an X509CertInfo. It holds no data until sign() has made the signed
 * certificate, to which every X509Certificate method then delegates.
 */
public class X509CertImpl extends X509Certificate {
	private final X509CertInfo info;
	private X509Certificate cert;

	public X509CertImpl(X509CertInfo info) {
		this.info = info;
	}

	/**
	 * Signs the fields of the info with the key and algorithm (for example "SHA256withRSA").
	 */
	public void sign(PrivateKey key, String algorithm) throws GeneralSecurityException {
		try {
			CertificateValidity validity = (CertificateValidity) info.get("validity");
			// The builder always makes a v3 certificate, so the info's version field is never read
			// and a CertificateVersion of 0 still gives v3, while the JDK's X509CertImpl encodes
			// the version set in the info.
			X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
				((CertificateIssuerName) info.get("issuer")).name.name,
				((CertificateSerialNumber) info.get("serialNumber")).serial,
				validity.notBefore, validity.notAfter,
				((CertificateSubjectName) info.get("subject")).name.name,
				((CertificateX509Key) info.get("key")).key);
			Object extensions = info.fields.get("extensions");
			if (extensions != null) {
				for (Iterator i = ((CertificateExtensions) extensions).iterator(); i.hasNext();) {
					builder.addExtension(CertificateExtensions.extension(i.next()));
				}
			}
			cert = new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder(algorithm).build(key)));
		} catch (GeneralSecurityException e) {
			throw e;
		} catch (Exception e) {
			throw new CertificateException(e.toString(), e);
		}
	}

	private X509Certificate signed() {
		if (cert == null) {
			throw new IllegalStateException("certificate is not signed");
		}
		return cert;
	}

	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		signed().checkValidity();
	}

	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
		signed().checkValidity(date);
	}

	public int getVersion() {
		return signed().getVersion();
	}

	public BigInteger getSerialNumber() {
		return signed().getSerialNumber();
	}

	public Principal getIssuerDN() {
		return signed().getIssuerDN();
	}

	public Principal getSubjectDN() {
		return signed().getSubjectDN();
	}

	public Date getNotBefore() {
		return signed().getNotBefore();
	}

	public Date getNotAfter() {
		return signed().getNotAfter();
	}

	public byte[] getTBSCertificate() throws CertificateEncodingException {
		return signed().getTBSCertificate();
	}

	public byte[] getSignature() {
		return signed().getSignature();
	}

	public String getSigAlgName() {
		return signed().getSigAlgName();
	}

	public String getSigAlgOID() {
		return signed().getSigAlgOID();
	}

	public byte[] getSigAlgParams() {
		return signed().getSigAlgParams();
	}

	public boolean[] getIssuerUniqueID() {
		return signed().getIssuerUniqueID();
	}

	public boolean[] getSubjectUniqueID() {
		return signed().getSubjectUniqueID();
	}

	public boolean[] getKeyUsage() {
		return signed().getKeyUsage();
	}

	public int getBasicConstraints() {
		return signed().getBasicConstraints();
	}

	public byte[] getEncoded() throws CertificateEncodingException {
		return signed().getEncoded();
	}

	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
		InvalidKeyException, NoSuchProviderException, SignatureException {
		signed().verify(key);
	}

	public void verify(PublicKey key, String sigProvider) throws CertificateException,
		NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
		signed().verify(key, sigProvider);
	}

	public String toString() {
		return signed().toString();
	}

	public PublicKey getPublicKey() {
		return signed().getPublicKey();
	}

	public boolean hasUnsupportedCriticalExtension() {
		return signed().hasUnsupportedCriticalExtension();
	}

	public Set getCriticalExtensionOIDs() {
		return signed().getCriticalExtensionOIDs();
	}

	public Set getNonCriticalExtensionOIDs() {
		return signed().getNonCriticalExtensionOIDs();
	}

	public byte[] getExtensionValue(String oid) {
		return signed().getExtensionValue(oid);
	}
}
