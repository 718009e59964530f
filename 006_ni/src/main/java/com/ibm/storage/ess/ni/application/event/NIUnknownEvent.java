package com.ibm.storage.ess.ni.application.event;

/**
 * An event of a kind this interface does not know.
 */
public interface NIUnknownEvent extends NIEvent
{
}
