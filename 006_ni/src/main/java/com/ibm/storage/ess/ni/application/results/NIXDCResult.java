package com.ibm.storage.ess.ni.application.results;

/**
 * The outcome of an extended distance copy request.
 */
public interface NIXDCResult extends NIResult
{
}
