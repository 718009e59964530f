package com.ibm.storage.ess.ni.application.results;

/**
 * The outcome of a configuration create; the resource ID is the one given to the new resource.
 */
public interface NIConfigCreatedResult extends NIConfigResult
{
}
