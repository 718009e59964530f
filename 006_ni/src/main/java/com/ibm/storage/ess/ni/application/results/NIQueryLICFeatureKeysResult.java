package com.ibm.storage.ess.ni.application.results;

/**
 * The licensed feature keys of a storage unit.
 */
public interface NIQueryLICFeatureKeysResult extends NIResult
{
	/** The signature of the machine the keys are bound to. */
	String getMachineSignature();
}
