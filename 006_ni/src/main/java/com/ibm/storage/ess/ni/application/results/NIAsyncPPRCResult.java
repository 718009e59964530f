package com.ibm.storage.ess.ni.application.results;

/**
 * The outcome of an asynchronous PPRC request.
 */
public interface NIAsyncPPRCResult extends NIResult
{
}
