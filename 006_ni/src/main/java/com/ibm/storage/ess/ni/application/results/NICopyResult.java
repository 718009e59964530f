package com.ibm.storage.ess.ni.application.results;

/**
 * The outcome of a copy services request on one volume pair or path.
 */
public interface NICopyResult extends NIResult
{
}
