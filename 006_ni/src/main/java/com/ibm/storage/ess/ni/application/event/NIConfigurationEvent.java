package com.ibm.storage.ess.ni.application.event;

/**
 * The configuration of a storage unit changed.
 */
public interface NIConfigurationEvent extends NIEvent
{
}
