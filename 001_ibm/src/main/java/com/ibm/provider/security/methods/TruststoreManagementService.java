/*
 * Implements the methods of a CIM truststore management service. Each method takes a
 * ProviderContext, returns a UINT32 CIMValue status, and writes any output parameters into pc.out.
 * Truststore changes are a full cycle: getKeystore loads the JKS file named by SecurityProvider,
 * the code edits it in memory, and saveKeystore writes it back. The IBMTS_CertificateSetting
 * instance keyed by InstanceID DefaultCertificateSetting holds the certificate names, the validity
 * and the auto-generation flag. generateCIMOMCertificate reads that instance, and
 * setDefaultSettingInstance rewrites it for the enable, disable and default-validity methods.
 */
package com.ibm.provider.security.methods;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMDateTime;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt32;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.CIMOMHandleLocal;
import com.ibm.cimom.tools.Certificate;
import com.ibm.cimom.tools.CertificateManager;
import com.ibm.cimom.tools.SecurityProvider;
import com.ibm.http.TransactionThread;
import com.ibm.http.TrustStoreThread;
import com.ibm.provider.InstanceProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.security.SecurityProviderConstants;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class TruststoreManagementService implements SecurityProviderConstants {

	/**
	 * Status 2, returned by every failure path and also passed as the second argument of each
	 * debugError call.
	 */
	CIMValue _error = new CIMValue(new UnsignedInt32(2), CIMDataType
			.getPredefinedType(CIMDataType.UINT32));

	/**
	 * Status 0; any results travel in pc.out rather than in this value.
	 */
	CIMValue _success = new CIMValue(new UnsignedInt32(0), CIMDataType
			.getPredefinedType(CIMDataType.UINT32));

	/**
	 * Returns status 1 without reading pc or changing any state.
	 */
	public CIMValue startService(ProviderContext pc) {
		return new CIMValue(new UnsignedInt32(1), CIMDataType
				.getPredefinedType(CIMDataType.UINT32));
	}

	/**
	 * Like startService, returns status 1 and changes nothing.
	 */
	public CIMValue stopService(ProviderContext pc) {
		return new CIMValue(new UnsignedInt32(1), CIMDataType
				.getPredefinedType(CIMDataType.UINT32));
	}

	/**
	 * Returns status 32769 and changes nothing when checkExistingCertificatesValidiy finds an
	 * unexpired CIMOMserver certificate and regeneric is false. Otherwise it empties the
	 * truststore and generates a CA certificate and a server certificate signed by it. The
	 * Certificate output parameter then receives a reference keyed by the server alias.
	 */
	public CIMValue generateCIMOMCertificate( ProviderContext pc, CIMObjectPath trustedCOP,
		boolean regeneric) {

		// a valid server certificate already exists and regeneration is not forced
		if (checkExistingCertificatesValidiy() && !regeneric) {
		    return new CIMValue(new UnsignedInt32(32769), CIMDataType
				    .getPredefinedType(CIMDataType.UINT32));
		}

		CIMOMHandle hdl = pc.source.getCIMOMHandle();

		// Builds the same single key as setDefaultSettingInstance, so both address the one stored
		// default setting.
		if (trustedCOP == null) {
		    // fall back to the default certificate setting instance
		    trustedCOP = new CIMObjectPath("IBMTS_CertificateSetting",
			    pc.cop.getNameSpace());
		    CIMProperty prop = new CIMProperty("InstanceID",
			    new CIMValue("DefaultCertificateSetting", CIMDataType
				    .getPredefinedType(CIMDataType.STRING)));
		    Vector keys = new Vector();
		    keys.add(prop);
		    trustedCOP.setKeys(keys);
		}

		CIMInstance instance;
		try {
		    CIMObjectPath lcp = new CIMObjectPath("IBMTS_CertificateSetting",
			    pc.cop.getNameSpace());

		    // The class definition comes from a keyless path and is handed to the internal
		    // provider's getInstance together with trustedCOP.
		    CIMClass clazz = hdl.getClass(lcp, false);

		    instance = ((CIMOMHandleLocal) hdl).getInternalProvider().getInstance(pc.transactionID, trustedCOP, clazz, true);
		} catch (CIMException e) {
		    TransactionThread.log.debugError("Error = "
			    + "can't obtins instance of IBMTS_CertificateSettin"
			    + ", may be persistent area is corrupted = ", _error);
		    return _error;
		}

		// These reads sit outside any try block. The setting instance must carry both name
		// properties and a Validity holding an UnsignedInt32, or an unchecked exception escapes
		// instead of _error being returned.
		String alias = instance.getProperty("ServerCertificateName").getValue().toString();
		String capas = instance.getProperty("SignerCertificateName").getValue().toString();
		UnsignedInt32 valCert = (UnsignedInt32) instance.getProperty(
			"Validity").getValue().getValue();

		try {

		    KeyStore ks = null;
		    ks = getKeystore();

		    // remove all existing entries.
		    Enumeration enumeration = ks.aliases();
		    while (enumeration.hasMoreElements()) {
			ks.deleteEntry((String) enumeration.nextElement());
		    }

		    // The emptied store is saved before any certificate is generated.
		    saveKeystore(ks);
		} catch (Exception e) {
		    TransactionThread.log.debugError("Keystore Error", _error);
		    return _error;
		}

		CertificateManager cm = new CertificateManager();

		// capas names the CA certificate, while alias and valCert give the server certificate its
		// name and validity.
		Certificate cacert = cm.generateCACertificate(capas);

		cm.signCertificate(cm.generateCertificate(alias, "100001",
			valCert.intValue()), cacert);

		CIMObjectPath pathcrt = new CIMObjectPath("IBMTS_Certificate",
			pc.cop.getNameSpace());

		// Only Subject varies between calls; the other four keys are fixed strings, so two calls
		// with the same alias yield equal paths.
		Vector keys=new Vector();
		keys.add(new CIMProperty("SystemCreationClassName",new CIMValue("IBMTS",CIMDataType.getPredefinedType(CIMDataType.STRING))));
		keys.add(new CIMProperty("SystemName",new CIMValue("IBM SSG CIMOM",CIMDataType.getPredefinedType(CIMDataType.STRING))));
		keys.add(new CIMProperty("ServiceCreationClassName",new CIMValue("IBMTS_TruststoreManagementService",CIMDataType.getPredefinedType(CIMDataType.STRING))));
		keys.add(new CIMProperty("serviceName",new CIMValue("IBMTS_TruststoreManagementService",CIMDataType.getPredefinedType(CIMDataType.STRING))));
		keys.add(new CIMProperty("Subject",new CIMValue(alias,CIMDataType.getPredefinedType(CIMDataType.STRING))));

		pathcrt.setKeys(keys);

		CIMProperty prop=new CIMProperty("Certificate", new CIMValue(pathcrt,CIMDataType.getPredefinedType(CIMDataType.REFERENCE)));
		pc.out.add(prop);
		return _success;
	}

	/**
	 * Sets the static flag before persisting it, so a failed setting update still leaves it true
	 * while _error is returned. The null validity keeps the stored Validity.
	 */
	public CIMValue enableAutoGeneration(ProviderContext pc) {
		TrustStoreThread.autoGeneration = true;

		try {
		    setDefaultSettingInstance(pc, true, null);
		} catch (Exception e) {
			TransactionThread.log.debugError("Error = "
					+ "can't obtain instance of IBMTS_CertificateSetting"
					+ ", may be persistent area is corrupted = ", _error);
		    return _error;
		}

		return _success;
	}

	/**
	 * Mirrors enableAutoGeneration: the static flag becomes false even if the stored setting
	 * cannot be rewritten.
	 */
	public CIMValue disableAutoGeneration(ProviderContext pc) {
		TrustStoreThread.autoGeneration = false;

		try {
		    setDefaultSettingInstance(pc, false, null);
		} catch (Exception e) {
			TransactionThread.log.debugError("Error = "
					+ "can't obtain instance of IBMTS_CertificateSetting"
					+ ", may be persistent area is corrupted = ", _error);
		    return _error;
		}

		return _success;
	}

	public CIMValue loadCertificate() {
		return null;
	}

	/**
	 * Reads the IBMTS_Certificate instance at cert and removes the truststore entry whose alias
	 * equals its Subject property.
	 */
	public CIMValue deleteCertificate(ProviderContext pc, CIMObjectPath cert) {
		String alias = null;

		CIMOMHandle hdl = pc.source.getCIMOMHandle();

		CIMInstance instance = null;

		try {
		    CIMObjectPath lcp = new CIMObjectPath("IBMTS_Certificate",
			    pc.cop.getNameSpace());

		    // The returned class is discarded; the lookup only has to succeed, and a CIMException
		    // from it returns _error.
		    hdl.getClass(lcp, false);
		    instance = ((CIMOMHandleLocal) hdl).getInstance(cert, true);

		} catch (CIMException ce){
			TransactionThread.log.debugError("Error = "
					+ "can't obtain instance of IBMTS_Certificate"
					+ ", may be persistent area is corrupted = ", _error);
		    return _error;
		}

		// Subject must hold a String, or the cast throws outside the try.
		alias = (String) instance.getProperty("Subject").getValue().getValue();

		KeyStore ks = null;

		try {
		    ks = getKeystore();
		    ks.deleteEntry(alias);

		    // The store is written only after deleteEntry succeeds; an exception from either step
		    // returns _error.
		    saveKeystore(ks);
		} catch (Exception e) {
		    TransactionThread.log.debugError("Keystore Error", _error);
		    return _error;
		}

		return _success;
	}

	/**
	 * Reads the certificate instance at cop and writes IsValid and Validity to pc.out.
	 */
	public CIMValue checkValidity(ProviderContext pc, CIMObjectPath cop) {
		// 24 * 60 * 60 * 1000 = 86,400,000, which fits in int arithmetic before widening to long.
		final long MSECS_PER_DAY = 24 * 60 * 60 * 1000;

		boolean isValid = false;

		CIMOMHandle hdl = pc.source.getCIMOMHandle();

		CIMInstance instance = null;

		try {

		    CIMObjectPath lcp = new CIMObjectPath("IBMTS_Certificate",
				pc.cop.getNameSpace());

		    hdl.getClass(lcp, false);
		    instance = ((CIMOMHandleLocal) hdl).getInstance(cop, true);

		} catch (CIMException ce){
			TransactionThread.log.debugError("Error = "
					+ "can't obtain instance of IBMTS_Certificate"
					+ ", may be persistent area is corrupted = ", _error);
		    return _error;
		}
		// Both properties must hold CIMDateTime values for these casts.
		CIMDateTime issued = (CIMDateTime) instance.getProperty("Issued")
			.getValue().getValue();
		CIMDateTime expires = (CIMDateTime) instance.getProperty("Expires")
			.getValue().getValue();

		Date dateIssued = issued.getCalendar().getTime();
		Date dateExpires = expires.getCalendar().getTime();

		// Integer division truncates, so only whole days count. A 36-hour span gives 1 and a
		// 20-hour span gives 0. An expiry before the issue date gives a negative count. The day
		// count is taken from the stored Issued and Expires values alone.
		long days = (dateExpires.getTime() - dateIssued.getTime())
			/ MSECS_PER_DAY;

		// Zero or negative days, or an expiry that has already passed, leaves IsValid false, but
		// the method still returns _success.
		if (days > 0 && dateExpires.after(new Date())) {
		    isValid = true;
		}
		CIMProperty propBool = new CIMProperty ("IsValid",new CIMValue(new Boolean(isValid), CIMDataType
				 .getPredefinedType(CIMDataType.BOOLEAN)));

		// The day count is passed as its decimal string with UINT32 type; a 365-day span yields
		// "365".
		CIMProperty propValidity = new CIMProperty ("Validity",new CIMValue((days+""), CIMDataType.getPredefinedType(CIMDataType.UINT32)));
		pc.out.add(propBool);
		pc.out.add(propValidity);
		return _success;
	}

	/**
	 * Stores would_be_validity and also sets the stored AutoGenerationEnabled to true, but leaves
	 * TrustStoreThread.autoGeneration untouched.
	 */
	public CIMValue setDefaultValidity(ProviderContext pc, UnsignedInt32 would_be_validity) {

		try {
		    setDefaultSettingInstance(pc, true, would_be_validity);
		} catch (Exception e) {
			TransactionThread.log.debugError("Error = "
					+ "can't obtain instance of IBMTS_CertificateSetting"
					+ ", may be persistent area is corrupted = ", _error);
		    return _error;
		}

		return _success;
	}

	/**
	 * Each call creates a new SecurityProvider for the path and password. A missing file or a
	 * wrong password throws, and callers turn that into _error or false.
	 */
	private KeyStore getKeystore() throws Exception {
	    SecurityProvider sp = new SecurityProvider();
	    KeyStore ks = null;
	    ks = KeyStore.getInstance("JKS");

	    FileInputStream in = new FileInputStream(sp.getTrustStore());
	    try {
		ks.load(in, sp.getPassWord().toCharArray());
	    } finally {
		// Closing in finally releases the file even when load throws.
		in.close();
	    }

	    return ks;
	}

	private void saveKeystore(KeyStore ks) throws Exception {
	    SecurityProvider sp = new SecurityProvider();

	    // Opening the stream truncates the file; store then writes the whole keystore with the
	    // password used for loading.
	    FileOutputStream out = new FileOutputStream(sp.getTrustStore());
	    try {
		ks.store(out, sp.getPassWord().toCharArray());
	    } finally {
		out.close();
	    }
	}

	/**
	 * Any exception from the class lookup or the provider reaches the caller. All current callers
	 * ignore the returned instance.
	 */
	private CIMInstance setDefaultSettingInstance(ProviderContext pc, boolean autoGeneration, UnsignedInt32 defaultValidity) throws Exception {

	    CIMOMHandle hdl = pc.source.getCIMOMHandle();

	    CIMObjectPath ltc = new CIMObjectPath("IBMTS_CertificateSetting", pc.cop.getNameSpace());

	    CIMProperty prop = new CIMProperty("InstanceID", new CIMValue("DefaultCertificateSetting",
			CIMDataType.getPredefinedType(CIMDataType.STRING)));
	    Vector keys = new Vector();
	    keys.add(prop);
	    ltc.setKeys(keys);

	    CIMClass clazzl = hdl.getClass(new CIMObjectPath("IBMTS_CertificateSetting", pc.cop.getNameSpace()), false);

	    InstanceProvider provider = ((CIMOMHandleLocal)hdl).getInternalProvider();

	    // the stored instance is replaced: read, delete, modify and create it again
	    CIMInstance instance = provider.getInstance(pc.transactionID, ltc,
				clazzl,
				true);

	    // The instance is deleted and then created again under the same key and pc.transactionID,
	    // after the in-memory copy is edited.
	    provider.deleteInstance(pc.transactionID, ltc);

	    instance.setProperty("AutoGenerationEnabled", new CIMValue(new Boolean(autoGeneration), 
		    CIMDataType.getPredefinedType(CIMDataType.BOOLEAN)));

	    // A null defaultValidity keeps the Validity that was read, as the enable and disable paths
	    // pass null.
	    if (defaultValidity != null)
		instance.setProperty("Validity", new CIMValue(defaultValidity, 
			CIMDataType.getPredefinedType(CIMDataType.UINT32)));

	    provider.createInstance(pc.transactionID, ltc, instance);
	    return instance;
	}

	/**
	 * Returns true only when the truststore loads and holds a certificate under alias CIMOMserver
	 * whose NotAfter lies after now. Every failure yields false.
	 */
	private boolean checkExistingCertificatesValidiy(){
		boolean isCertificateValid = false;
		// check whether an unexpired server certificate exists in the keystore
		X509Certificate target1 = null;
		try {
			// A non-X509 entry raises ClassCastException, which the generic handler turns into
			// false.
			target1 = (X509Certificate) getKeystore().getCertificate("CIMOMserver");
		} catch (KeyStoreException e1) {
			e1.printStackTrace();
			return isCertificateValid;
		} catch (Exception e) {
			e.printStackTrace();
			return isCertificateValid;
		}
		if (target1 != null ){
			try{
			Date endDate = target1.getNotAfter();
			Date currentDate = new Date();
			// Any positive millisecond difference counts, so a certificate expiring one second
			// from now is still reported valid.
			long val_days = endDate.getTime() - currentDate.getTime();
			if (val_days > 0 ){
				isCertificateValid = true;
			}
			}
			catch(Exception e){
				e.printStackTrace();
			}

		}
		return isCertificateValid;
	}
}
