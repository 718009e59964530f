package com.ibm.provider;

import com.ibm.cim.CIMException;
import com.ibm.cimom.CIMOMHandle;

/**
 * Base of every provider that the object manager loads by the Provider qualifier of a class.
 */
public interface CIMProvider {

	/**
	 * Called once after the provider is loaded.
	 *
	 * @param ch handle on the object manager
	 */
	public void initialize(CIMOMHandle ch) throws CIMException;

	/**
	 * Called when the object manager stops.
	 */
	public void cleanup() throws CIMException;

	/**
	 * Called before the first request of a transaction is passed to the provider.
	 *
	 * @param transactionId id of the transaction (the request)
	 * @param langTags      languages the client accepts
	 * @param userName      the user of the request
	 * @param password      the user's password
	 * @param pwEncoding    how the password is given (AuthModule.PW_BASIC or PW_DIGEST)
	 * @return the languages of the answer
	 */
	public String beginTransaction(long transactionId, String langTags, String userName,
		String password, int pwEncoding) throws CIMException;

	/**
	 * Called when the transaction is complete.
	 */
	public void endTransaction(long transactionId) throws CIMException;
}
