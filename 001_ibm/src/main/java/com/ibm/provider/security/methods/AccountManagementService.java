package com.ibm.provider.security.methods;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMQualifier;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt32;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.CIMOMHandleLocal;
import com.ibm.http.TransactionThread;
import com.ibm.itccli.utils.Coder;
import com.ibm.itccli.utils.EncryptionException;
import com.ibm.provider.CIMProvider;
import com.ibm.provider.InstanceProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.security.SecurityProviderConstants;

import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class implements all Verbs of the account management service.
 * 
 */
public class AccountManagementService implements SecurityProviderConstants {
	//
	// Verbs
	//

	/**
	 * This verb is not supported at the moment.
	 * 
	 * @param aContext this context is used to process this verb.
	 * 
	 * @return always one wrapped up in a <code>CIMValue</code>
	 */
	public CIMValue startService(ProviderContext aContext) {
		return (
			new CIMValue(
				new UnsignedInt32((long) 1),
				CIMDataType.getPredefinedType(CIMDataType.UINT32)));
	} //end of startService

	/**
	 * This verb is not supported at the moment.
	 * 
	 * @param aContext this context is used to process this verb.
	 * 
	 * @return always one wrapped up in a <code>CIMValue</code>
	 */
	public CIMValue stopService(ProviderContext aContext) {
		return (
			new CIMValue(
				new UnsignedInt32((long) 1),
				CIMDataType.getPredefinedType(CIMDataType.UINT32)));
	} //end of stopService

	/**
	 * This verb is not supported at the moment.
	 * 
	 * @param aContext this context is used to process this verb.
	 * 
	 * @return always one wrapped up in a <code>CIMValue</code>
	 */
	public CIMValue createHardwareAccount(ProviderContext aContext) {
		return (
			new CIMValue(
				new UnsignedInt32((long) 1),
				CIMDataType.getPredefinedType(CIMDataType.UINT32)));
	} //end of createHardwareAccount

	/**
	 * This verb is not supported at the moment.
	 * 
	 * @param aContext this context is used to process this verb.
	 * 
	 * @return always one wrapped up in a <code>CIMValue</code>
	 */
	public CIMValue deleteHardwareAccount(ProviderContext aContext) {
		return (
			new CIMValue(
				new UnsignedInt32((long) 1),
				CIMDataType.getPredefinedType(CIMDataType.UINT32)));
	} //end of deleteHardwareAccount

	/**
	 * This verb is not supported at the moment.
	 * 
	 * @param aContext this context is used to process this verb.
	 * 
	 * @return always one wrapped up in a <code>CIMValue</code>
	 */
	public CIMValue createGatewayAccount(ProviderContext aContext) {
		return (
			new CIMValue(
				new UnsignedInt32((long) 1),
				CIMDataType.getPredefinedType(CIMDataType.UINT32)));
	} //end of createGatewayAccount

	/**
	 * This verb is not supported at the moment.
	 * 
	 * @param aContext this context is used to process this verb.
	 * 
	 * @return always one wrapped up in a <code>CIMValue</code>
	 */
	public CIMValue deleteGatewayAccount(ProviderContext aContext) {
		return (
			new CIMValue(
				new UnsignedInt32((long) 1),
				CIMDataType.getPredefinedType(CIMDataType.UINT32)));
	} //end of deleteGatewayAccount

	/**
	 * This method creates a new account in the local repository.
	 * 
	 * @param aContext this context is used to process this verb.
	 * @param aUserID the new account gets this user ID.
	 * @param aPassword the user of the new account has this password.
	 * @param aGlobalRole the user of the new account gets this role.
	 * @return Return Code
	 * <br><code>0</code>: Success</br>
	 * <br><code>2</code>: Internal Error</br>
     * <br><code>5</code>: Invalid Role</br>
     * <br><code>6</code>: Account already exists</br>
 	 */
	public CIMValue createAccount(
		ProviderContext aContext,
		String aUserID,
		String aPassword,
		String aGlobalRole) {
			TransactionThread.log.entry();
			TransactionThread.log.info(
			"AccountManagementService",
			"createAccount",
			"Input Parameter: aUserID  aGlobalRole",
			aUserID,
			aGlobalRole);
			long transactionID = aContext.transactionID;
			//check whether aGlobalRole contains one of Role.
			if (!(aGlobalRole.equals("Administrator") || aGlobalRole.equals("Service") || aGlobalRole.equals("Monitor") || aGlobalRole.equals("None"))) {
				//if aRole is not one of role, return Role Error Code
				TransactionThread.log.err("Invalid Role", new UnsignedInt32(5));
	
				return (new CIMValue(
				new UnsignedInt32((long) 5),
				CIMDataType.getPredefinedType(CIMDataType.UINT32)));
			}
	
			//get the Account class
			CIMObjectPath cop = new CIMObjectPath("IBMTS_Account",aContext.cop.getNameSpace());
			//get the cimom handle
			CIMOMHandle ch = aContext.source.getCIMOMHandle();
			CIMClass cc = null;
			CIMInstance instance = null;
			InstanceProvider provider = null;
	
			try {
				provider = ((CIMOMHandleLocal) ch).getInternalProvider();
				cc = ch.getClass(cop, false);
				instance = cc.newInstance();
			} catch (CIMException ce){
				TransactionThread.log.err("Internal Error", new UnsignedInt32(2));
	
				return (new CIMValue(
				new UnsignedInt32((long) 2),
				CIMDataType.getPredefinedType(CIMDataType.UINT32)));
	
			}
	
			//Create the instance now
			instance.setProperty(
				"SystemCreationClassName",
				new CIMValue(
					"IBMTS_Account",
					CIMDataType.getPredefinedType(CIMDataType.STRING)));
	
			instance.setProperty(
				"SystemName",
				new CIMValue("icat", CIMDataType.getPredefinedType(CIMDataType.STRING)));
				instance.setProperty(
					"CreationClassName",
					new CIMValue(
						"IBMTS_Account",
		CIMDataType.getPredefinedType(CIMDataType.STRING)));
	
			instance.setProperty("Name", new CIMValue(aUserID, CIMDataType.getPredefinedType(CIMDataType.STRING)));
			// This must run after the properties above are set, so that the path carries their
			// values as keys.
			cop.setKeys(instance.getKeyValuePairs());
	
			/**
			 * Account instance already exists !!
			 */
	
			try {
				// A non-null result means an account with these keys already exists, which returns
				// 6. A CIMException from this lookup is ignored, and creation goes ahead.
				if (provider.getInstance(transactionID, cop, cc,false) != null) {
					TransactionThread.log.exit();
					TransactionThread.log.info(
					"AccountManagementService",
						"createAccount",
						"Out Parameter",
						new UnsignedInt32((long) 6));
	
					return (
					new CIMValue(
						new UnsignedInt32((long) 6),
						CIMDataType.getPredefinedType(CIMDataType.UINT32)));
				}
			} catch (CIMException ci) {
	
			}
			String tmpStr = null;
			try {
				// Only the encrypted form of the password is stored. An encryption failure returns
				// 2 before anything is written to the repository.
				tmpStr = Coder.encrypt(aPassword);
			} catch (EncryptionException e) {
	
				//could not encrypt password, go out with internal error
				TransactionThread.log.err("Could not encrypt password", new UnsignedInt32(2));
	
				return (new CIMValue(
				new UnsignedInt32((long) 2),
				CIMDataType.getPredefinedType(CIMDataType.UINT32)));
			}
			try {
				instance.setProperty("UserID", new CIMValue(aUserID, CIMDataType.getPredefinedType(CIMDataType.STRING)));
				// UserPassword is stored as a one-element string array holding the encrypted
				// password.
				instance.setProperty("UserPassword", new CIMValue(toVector(new String[] { tmpStr }), CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY)));
	
				// The new account's Host array starts with the global role at index 0. The grant
				// methods depend on that position.
				instance.setProperty("Host", new CIMValue(toVector(new String[] { aGlobalRole }), CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY)));
				//create the account instance
				provider.createInstance(aContext.transactionID, cop, instance);
	

			} catch (CIMException e) {
	
				//could not create instance, go out with internal error
				TransactionThread.log.err("Could not create account instance", new UnsignedInt32(2));
	
				return (new CIMValue(
				new UnsignedInt32((long) 2),
				CIMDataType.getPredefinedType(CIMDataType.UINT32)));
			}
	
			CIMProperty prop = new CIMProperty(
				"Account",
				new CIMValue(cop, CIMDataType.getPredefinedType(CIMDataType.REFERENCE)));
	
			// The Account reference output parameter is added only when creation succeeds.
			aContext.out.add(prop);
	
			TransactionThread.log.exit();
			TransactionThread.log.info(
			"AccountManagementService",
			"createAccount",
			"Out Parameter",
			new UnsignedInt32((long) 0));	
			TransactionThread.log.error("GPCVE5001I","AccountManagementService ","createAccount ", new String(aUserID));	
			return (
			new CIMValue(
				new UnsignedInt32((long) 0),
				CIMDataType.getPredefinedType(CIMDataType.UINT32)));	
		}

		/**
	 * This method grants global access to a certain Account in the local repository.
	 * 
	 * @param pContext this context is used to process this verb.
	 * @param aAccount an objectpath to the account that is to be changed
	 * @param aGlobalRole the user of the account gets this role.
	 * @return Return Code
	 * <br><code>0</code>: Success</br>
	 * <br><code>2</code>: Failed, some unspecified error occurred</br>
	 * <br><code>5</code>: Wrong Role</br>
	 */
	public CIMValue grantGlobalAccess(ProviderContext pContext, CIMObjectPath aAccount, String aGlobalRole) {
		TransactionThread.log.entry();
		TransactionThread.log.info(
			"AccountManagementService",
			"grantGlobalAccess",
			"Input Parameter: aAccount  aGlobalRole",
			aAccount,
			aGlobalRole);
		// A null role or an unknown role name returns 5 before the repository is touched.
		if (aGlobalRole == null || !(aGlobalRole.equals("Administrator") || aGlobalRole.equals("Service") || aGlobalRole.equals("Monitor") || aGlobalRole.equals("None"))) {

			TransactionThread.log.exit();
			TransactionThread.log.info("AccountManagementService", "grantGlobalAccess", "Wrong Role", new UnsignedInt32(5));
			return (new CIMValue(new UnsignedInt32(5), CIMDataType.getPredefinedType(CIMDataType.UINT32)));
		}
		// This must run on a TransactionThread; any other thread makes this cast throw
		// ClassCastException.
		String sourceID = ((TransactionThread) TransactionThread.currentThread()).userName;

		long transactionID = pContext.transactionID;

		try {

			/**
			 * Validate COP
			 */

			if (!pContext.source.validateCOP(transactionID, aAccount, "IBMTS_Account")) {

				TransactionThread.log.debugError("validateCOP failed -> Error Code = ", new UnsignedInt32(5));
				return (new CIMValue(new UnsignedInt32(5), CIMDataType.getPredefinedType(CIMDataType.UINT32)));
			}
			/**
			 * get the Instance
			 */

			CIMOMHandle ch = pContext.source.getCIMOMHandle();
			InstanceProvider ip = ((CIMOMHandleLocal) ch).getInternalProvider();

			
			CIMInstance ci = ip.getInstance(transactionID, aAccount, ch.getClass(aAccount, false), true);
			/**
			 * User may not change himself !!
			 */

			Object userID = ((ci.getProperty("Name")).getValue()).getValue();
			// The caller cannot change the role of the account it is logged in with; that attempt
			// returns 5.
			if (sourceID.equals(userID)) {

				return (new CIMValue(new UnsignedInt32(5), CIMDataType.getPredefinedType(CIMDataType.UINT32)));
			}
			// The Host vector is copied before editing so that oldHost, read below, still holds
			// the unchanged value if the rewrite must be rolled back.
			Vector v = new Vector((Vector) ((ci.getProperty("Host").getValue()).getValue()));
			// Host must already have at least one element, because element 0 is overwritten with
			// the new global role.
			v.setElementAt(aGlobalRole, 0);
			CIMValue oldHost = ci.getProperty("Host").getValue();

			/**
			 * Internal change..
			 */
			
			ci.setProperty("Host", new CIMValue(v, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY)));
			// The repository instance is replaced by deleting it and then creating it again. If
			// the create fails, the previous Host value is restored and the instance is created
			// again before the error is rethrown. If that restoring create also throws, its
			// exception is the one handled by the outer catch, which returns 2.
			ip.deleteInstance(transactionID, aAccount);
			try {
				ip.createInstance(transactionID, aAccount, ci);
			} catch (CIMException e) {
				ci.setProperty("Host", oldHost);
				ip.createInstance(transactionID, aAccount, ci);
				throw e;
			}
	
		} catch (CIMException ce) {
			TransactionThread.log.exit();
			TransactionThread.log.info("AccountManagementService", "grantGlobalAccess", "Internal error", new UnsignedInt32(2));
			return (new CIMValue(new UnsignedInt32(2), CIMDataType.getPredefinedType(CIMDataType.UINT32)));
	
		}
	
		TransactionThread.log.exit();
		TransactionThread.log.info("AccountManagementService", "grantGlobalAccess", "Out Parameter", new UnsignedInt32(0));
	
		return (new CIMValue(new UnsignedInt32(0), CIMDataType.getPredefinedType(CIMDataType.UINT32)));
	}

	/**
	 * This method set the password for the account specified by <code>aAccount</code>
	 * 
	 * @param pContext this context is used to process this verb.
	 * @param aAccount an objectpath that points to the account
	 * @param aPassword the new password
	 * @return Return Code
	 * <br><code>0</code>: Success</br>
	 * <br><code>2</code>: Failed, some unspecified error occurred</br>
	 */
	public CIMValue setPassword(ProviderContext pContext, CIMObjectPath aAccount, String aPassword) {
		TransactionThread.log.entry();
		// The password is replaced by a fixed mask in the log.
		TransactionThread.log.info("AccountManagementService", "setPassword", "Input Parameter: aAccount, aPassword", aAccount, new String("xxxxx"));
	
		// Only callers whose global role is exactly "Administrator" may set a password. Everyone
		// else gets 2, not a separate code.
		if (!getCurrentRole().equals("Administrator")) {
			return (new CIMValue(new UnsignedInt32(2), CIMDataType.getPredefinedType(CIMDataType.UINT32)));
		}
		String tmpStr = null;
		try {
			tmpStr = Coder.encrypt(aPassword);
		} catch (EncryptionException e) {
			return (new CIMValue(new UnsignedInt32(2), CIMDataType.getPredefinedType(CIMDataType.UINT32)));
		}
		long transactionID = pContext.transactionID;
	
		try {
	
			/**
			 * get the instance
			 */
	
			CIMOMHandle ch = pContext.source.getCIMOMHandle();
			InstanceProvider ip = ((CIMOMHandleLocal) ch).getInternalProvider();
	
			// Within this method, a missing account or a failed lookup surfaces as CIMException
			// and returns 2.
			CIMInstance ci = ip.getInstance(transactionID, aAccount, ch.getClass(aAccount, false), true);
	
			/**
			 * The hard way...
			 */
	
			ip.deleteInstance(transactionID, aAccount);
	
			// The old value comes from the instance already read into memory, so it is still
			// available after the repository copy has been deleted.
			CIMValue oldPassword = ci.getProperty("UserPassword").getValue();
			ci.setProperty("UserPassword", new CIMValue(toVector(new String[] { tmpStr }), CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY)));
			try {
				ip.createInstance(transactionID, aAccount, ci);
			} catch (CIMException e) {
				ci.setProperty("UserPassword", oldPassword);
				ip.createInstance(transactionID, aAccount, ci);
				throw e;
			}
		} catch (CIMException ce) {
			TransactionThread.log.exit();
			TransactionThread.log.info("AccountManagementService", "grantGlobalAccess", "Internal Error", new UnsignedInt32(2));
			return (new CIMValue(new UnsignedInt32(2), CIMDataType.getPredefinedType(CIMDataType.UINT32)));
		}
	
		TransactionThread.log.exit();
		TransactionThread.log.info("AccountManagementService", "grantGlobalAccess", "Success", new UnsignedInt32(0));
		return (new CIMValue(new UnsignedInt32(0), CIMDataType.getPredefinedType(CIMDataType.UINT32)));
	}

	/**
	 * This method grants access to a system specified by <code>aCIMSystem</code>
	 * for a user account specified <code>aAccount</code>.
	 * 
	 * @param pContext this context is used to process this verb.
	 * @param aAccount an objectpath that points to the account
	 * @param aCIMSystem an objectpath that points to the CIM system
	 * @param aRole sets the new role.
	 * @return Return Code
	 * <br><code>0</code>: Success</br>
	 * <br><code>2</code>: Failed, some unspecified error occurred</br>
	 * <br><code>5</code>: Invalid role or invalid object path for the account.</br>
	 */
	public CIMValue grantSystemAccess(
		ProviderContext pContext,
		CIMObjectPath aAccount,
		CIMObjectPath aCIMSystem,
		String aRole) {
	
			TransactionThread.log.entry();
			TransactionThread.log.info(
			"AccountManagementService",
			"grantSystemAccess",
			"Input Parameter: aAccount, aCIMSystem",
			aAccount,
			aCIMSystem);
			TransactionThread.log.info("AccountManagementService", "grantSystemAccess", "Input Parameter: aRole", aRole);
		     // aRole is checked for null here, so it is never null in the Host update below.
		     if (aRole == null || !(aRole.equals("Administrator") || aRole.equals("Monitor") || aRole.equals("Service") || aRole.equals("None"))) {
			     return (
			     new CIMValue(
				     new UnsignedInt32((long) 5),
				     CIMDataType.getPredefinedType(CIMDataType.UINT32)));
		     }

		long transactionID = pContext.transactionID;
	
		try {
			/**
			 * Validate COP
			 */
	
			if (!pContext.source.validateCOP(transactionID, aAccount, "IBMTS_Account")) {
	
				TransactionThread.log.debugError("validateCOP failed -> Error Code = ", new UnsignedInt32(5));
				return (new CIMValue(new UnsignedInt32(5), CIMDataType.getPredefinedType(CIMDataType.UINT32)));
			}
	
			/**
			 * get the CIMOM handle
			 */
	
			CIMOMHandle ch = pContext.source.getCIMOMHandle();
			InstanceProvider ip = ((CIMOMHandleLocal) ch).getInternalProvider();
			CIMClass cc;
			String obj;	
			// This stays null when the provider class has no getSecurityScope method. StringBuffer
			// then writes the scope as the text "null" in the Host entry.
			String securityScope = null;
			/**
			 * OK, now find out the security-scope of the provider, which implements the cimsystem,
			 * we will look at the Provider qualifier of the system class to get the according provider.
			 */

			if (aCIMSystem.getObjectName().equals("CIM_System")) {
				// For the generic CIM_System class, the concrete class is read from the system's
				// CreationClassName property. That class, not CIM_System, is then searched for the
				// Provider qualifier.
				obj =
					(String) (
						pContext.source.getFastProperty(
						transactionID,
						aCIMSystem,
						aCIMSystem.getObjectName(),
						"CreationClassName").getValue());
	
				cc = ch.getClass(new CIMObjectPath(obj, pContext.cop.getNameSpace()), true);

			} else {
				cc = ch.getClass(aCIMSystem, true);

				obj = aCIMSystem.getObjectName();
			}
			CIMQualifier cq = cc.getQualifier("Provider");

			// This path carries the concrete class name together with the keys of aCIMSystem. It
			// is the argument passed to getSecurityScope.
			CIMObjectPath SystemPath = new CIMObjectPath(obj, pContext.cop.getNameSpace());
			SystemPath.setKeys(aCIMSystem.getKeys());
			try {
				// The Provider qualifier value is taken as a class name. The class is loaded,
				// built with its no-argument constructor and initialised with this CIMOM handle.
				// Any failure here returns 2, including a missing qualifier, a missing class, a
				// failed cast or a method that throws; CIMException is also caught here.
				Class theClass = Class.forName((String) cq.getValue().getValue());

				ClassLoader loader = theClass.getClassLoader();

				CIMProvider instantiatedProvider = (CIMProvider) theClass.newInstance();
				instantiatedProvider.initialize(ch);
				Class ca = theClass;
				Method ma[] = ca.getMethods();
				Method m = null;
				// The first public method named getSecurityScope is used, whatever its parameters
				// are. It is invoked with SystemPath as its only argument, and its result must be
				// a String.
				for (int d = 0; d < ma.length; d++) {
					if (ma[d].getName().equals("getSecurityScope")) {
						m = ma[d];
						break;
					}
				}
				if (m != null) {
					securityScope = (String) m.invoke(instantiatedProvider, new Object[] { SystemPath });
			}
			} catch (Exception ce) {
				TransactionThread.log.exit();
				TransactionThread.log.info("AccountManagementService", "grantSystemAccess", "Internal Error", new UnsignedInt32(2));
				return (new CIMValue(new UnsignedInt32(2), CIMDataType.getPredefinedType(CIMDataType.UINT32)));
			}
	
			/**
			 * Now get the instance..
			 */
	
			CIMInstance ci = ip.getInstance(transactionID, aAccount, ch.getClass(aAccount, false), true);
	
			/**
			 * The hard way revisited
			 */
	
			Vector v = new Vector((Vector) ((ci.getProperty("Host").getValue()).getValue()));
		
			// Host layout: element 0 is the global role, and each later element has the form
			// "scope:role". An empty Host vector passes through both branches unchanged and is
			// written back as it was.
			boolean noSuchIp = true;

			int size =  v.size();
			// With only the global role present, the new scope entry is appended as element 1.
			if((size==1) && (aRole!= null)) {
				v.add(new StringBuffer().append(securityScope).append(":").append(aRole).toString());
			} else {
			if(size>1) {

				// Only the first entry whose scope matches is replaced. If no entry matches, a new
				// one is appended below. For example, ["Monitor", "sysA:None"] with scope sysA and
				// role Service becomes ["Monitor", "sysA:Service"].
				for (int i=1; i< size; i++) {
					if(compareIP((String)v.get(i), securityScope) && (aRole!=null)) {
						v.set(i, new String(new StringBuffer().append(securityScope).append(":").append(aRole).toString()));
						noSuchIp = false;
						break;
					} else if (compareIP((String)v.get(i), securityScope) && (aRole == null)) {
						v.removeElementAt(i);
						noSuchIp = false;
		
						break;
					}
				}
				if(noSuchIp && aRole!=null) {
					v.add(new String(new StringBuffer().append(securityScope).append(":").append(aRole).toString()));
				}
			}
				
							
			}

			CIMValue oldHost = ci.getProperty("Host").getValue();
			ci.setProperty("Host", new CIMValue(v, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY)));
			// Same delete-then-create update as in grantGlobalAccess, with the same restore of the
			// old Host value if the create fails.
			ip.deleteInstance(transactionID, aAccount);
			try {
				ip.createInstance(transactionID, aAccount, ci);
			} catch (CIMException e) {
				ci.setProperty("Host", oldHost);
				ip.createInstance(transactionID, aAccount, ci);
				throw e;
			}
		} catch (CIMException ce) {
			TransactionThread.log.exit();
			TransactionThread.log.info("AccountManagementService", "grantSystemAccess", "Internal Error", new UnsignedInt32(2));
			return (new CIMValue(new UnsignedInt32(2), CIMDataType.getPredefinedType(CIMDataType.UINT32)));
		}
	
		TransactionThread.log.exit();
		TransactionThread.log.info("AccountManagementService", "grantSystemAccess", "Success", new UnsignedInt32(0));
		return (new CIMValue(new UnsignedInt32(0), CIMDataType.getPredefinedType(CIMDataType.UINT32)));
	}

	/**
	 * This method deletes an Account specified by <code>aAccount</code>.
	 * 
	 * @param pContext this context is used to process this verb.
	 * @param aAccount an objectpath that points to the account
	 * @return Return Code
	 * <br><code>0</code>: Success</br>
	 * <br><code>2</code>: Failed, some unspecified error occurred</br>
	 * <br><code>5</code>: Invalid object path, or the account is the one used by the current user.</br>
	 */
	public CIMValue deleteAccount(ProviderContext pContext, CIMObjectPath aAccount) {
		TransactionThread.log.entry();
		TransactionThread.log.info("AccountManagementService", "deleteAccount", "Input Parameter: aAccount", aAccount);
	
		String sourceID = ((TransactionThread) TransactionThread.currentThread()).userName;
		long transactionID = pContext.transactionID;
		String userID="";
		try {
	
			//Delete the account object here
			if (!pContext.source.validateCOP(transactionID, aAccount, "IBMTS_Account")) {

				TransactionThread.log.debugError("validateCOP failed -> Error Code = ", new UnsignedInt32(5));
				return (new CIMValue(new UnsignedInt32(5), CIMDataType.getPredefinedType(CIMDataType.UINT32)));
			}
			CIMOMHandle ch = pContext.source.getCIMOMHandle();

			//get the handle to the internal embedded Provider
			InstanceProvider ip = ((CIMOMHandleLocal) ch).getInternalProvider();

			//get the instance aAccount
			CIMInstance ci = ip.getInstance(transactionID, aAccount, ch.getClass(aAccount, false), true);
	
			//get the user name of the account from the Name property
			userID=(String) ((ci.getProperty("Name")).getValue()).getValue();
			// The caller's own account cannot be deleted; that attempt returns 5 and nothing is
			// removed.
			if (sourceID.equals(userID)) {
				//We can't delete the users account which is being used in this
				//transaction
				TransactionThread.log.debugError("Current UserID -> Error Code = ", new UnsignedInt32(5));
				return (new CIMValue(new UnsignedInt32(5), CIMDataType.getPredefinedType(CIMDataType.UINT32)));
			}
			ip.deleteInstance(transactionID, aAccount);
		} catch (CIMException e) {
	
			return (new CIMValue(new UnsignedInt32(2), CIMDataType.getPredefinedType(CIMDataType.UINT32)));
		}
	
		TransactionThread.log.exit();
		TransactionThread.log.info("AccountManagementService", "deleteAccount", "Success", new UnsignedInt32(0));
		// userID is filled in only after the lookup succeeds, so this record always names the
		// deleted account.
		TransactionThread.log.error("GPCVE5002I","AccountManagementService ","deleteAccount ", new String(userID));	
		
		return (new CIMValue(new UnsignedInt32(0), CIMDataType.getPredefinedType(CIMDataType.UINT32)));
		
	}

	//
	// Helpmethods
	//
	/**
	* This method compares the scope part of an entry of the Host property,
	* which has the form scope:rolename, with the given value.
	* @param info one element of the Host property
	* @param IP the value to compare with the scope part of <code>info</code>
	* @return true if they are equal, false otherwise */
	private boolean compareIP(String info, String IP) {
		// Only the text before the first ":" is compared, case-sensitively. For example,
		// "sysA:Monitor" matches "sysA". A null IP never matches. An empty info string, or one
		// holding only colons, has no token, so nextElement throws NoSuchElementException.
		String creationClassName = null;
		StringTokenizer stringTokenizer = new
				StringTokenizer(info, ":");
		creationClassName = (String) stringTokenizer.nextElement();
		if (creationClassName.equals(IP))
			return true;
		return false;
	} //End compareIP

	/**
	 * Changes the Role in a String array assuming the following form IPAddress:Role.
         * @param array An array of String
         * @param index The index of the particular element on the list which is to
	 * be changed
	 * @param IP tells the new IP Address
         * @param role the new role
	 * @return The array which is ready to be written
	 */
	private String[] changeRole(String[] array, int index, String IP, String role) {
		// The array is changed in place, and the same array object is returned. index must lie
		// within its bounds.
		array[index] = new StringBuffer().append(IP).append(":").append(role).toString();
	
		return array;
	}

	/**
	 * Deletes the string at position index
         *@param array The array to eliminate
         * @param index The index
            @return The updated array
	 */
	private String[] deleteElement(String[] array, int index) {
	
		// The result is a new array one element shorter. The input array is left unchanged. index
		// must lie within its bounds.
		Vector vector = toVector(array);
	
		vector.removeElementAt(index);
	
		return toArray(vector);
	}

	/**
	 * Inserts the string making it to have the following form IPAddress:Role
	 *@param array An String array to update
         * @param IP the IP address
         * @param role the role
	 *@return The modified String Array
	 */
	private String[] addElement(String[] array, String IP, String role) {
	
		// The result is a new array with the "IP:role" entry appended. The input array is left
		// unchanged.
		Vector vector = toVector(array);
		vector.add(new StringBuffer().append(IP).append(":").append(role).toString());
	
		return toArray(vector);
	}

	/**
	 * Auxiliary method to bring String[]('s to Vectors
	 * @param array the string which is to be converted
	 * @return a Vector with same String Contents
	 */
	private Vector toVector(String[] array) {
		// Elements are copied in order, and null elements are kept. A null array throws
		// NullPointerException.
		Vector vector = new Vector();
	
		for (int i = 0; i < array.length; i++) {
			vector.add(i, array[i]);
		}
	
		return vector;
	}

	/**
              * Auxiliary method to bring Vector in String[]
            *@param vector a Vector
            * @return equivalent string[]
          * */
	private String[] toArray(Vector vector) {
		// Every element must be a String, or the cast throws ClassCastException.
		String[] array = new String[vector.size()];
	
		for (int i = 0; i < vector.size(); i++) {
			array[i] = (String) vector.get(i);
		}
	
		return array;
	}
	/**
	 * This reads the global role of the user bound to the current TransactionThread. Like the
	 * userName lookups, it requires the caller to run on such a thread.
	 */
	private String getCurrentRole() {
		return ((TransactionThread) TransactionThread.currentThread()).userRole.getGlobalRole();
	}
} //End of AccountManagementService
