package com.ibm.storage.ess.ni.application.results;

/**
 * An ESCON connection that a PPRC path can use.
 */
public interface NIESCONCandidateConnection extends NIPPRCCandidateConnection
{
}
