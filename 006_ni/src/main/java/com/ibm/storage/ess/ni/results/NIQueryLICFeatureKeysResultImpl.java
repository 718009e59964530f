package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryLICFeatureKeysResult;

/**
 * The licensed feature keys of a storage unit: the signature of the machine they are bound to.
 */
public class NIQueryLICFeatureKeysResultImpl extends NIResultImpl implements NIQueryLICFeatureKeysResult
{
	private static final long serialVersionUID = 1L;

	private String machineSignature;

	public NIQueryLICFeatureKeysResultImpl(String machineSignature, boolean successful, long code)
	{
		super(successful, code);
		// The signature is kept as given, with no check against the successful flag or the code.
		this.machineSignature = machineSignature;
	}

	public String getMachineSignature()
	{
		return machineSignature;
	}
}
