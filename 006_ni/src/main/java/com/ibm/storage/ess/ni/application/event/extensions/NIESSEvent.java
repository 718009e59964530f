package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * An event on a storage unit.
 */
public interface NIESSEvent extends NIResourceEvent
{
}
