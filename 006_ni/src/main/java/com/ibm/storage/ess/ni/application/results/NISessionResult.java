package com.ibm.storage.ess.ni.application.results;

/**
 * The outcome of a session request.
 */
public interface NISessionResult extends NIResult
{
}
