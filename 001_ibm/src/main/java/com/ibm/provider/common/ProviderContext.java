package com.ibm.provider.common;

import com.ibm.cim.CIMObjectPath;

import java.util.Vector;

/**
 * The context handed to the Java method of an extrinsic method (see MethodInfo) as its first
 * argument: the transaction, the object path the method was invoked on, the vector that receives
 * the output parameters (CIMProperty), the device configuration and the provider.
 */
public class ProviderContext {
	public long transactionID;
	public CIMObjectPath cop;
	/**
	 * Output parameters are added to this vector as CIMProperty objects; the Java method's return
	 * value is separate from them.
	 */
	public Vector out;
	public DeviceConfiguration config;
	public GenericProvider source;

	public ProviderContext(long transactionID, CIMObjectPath cop, Vector out,
			DeviceConfiguration config, GenericProvider source) {
		this.transactionID = transactionID;
		this.cop = cop;
		this.out = out;
		this.config = config;
		this.source = source;
	}
}
