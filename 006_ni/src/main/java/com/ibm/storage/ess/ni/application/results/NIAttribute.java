package com.ibm.storage.ess.ni.application.results;

/**
 * The state of a copy relationship.
 */
public interface NIAttribute
{
}
