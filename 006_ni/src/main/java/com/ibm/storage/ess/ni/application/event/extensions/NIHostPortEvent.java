package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * An event on a host port.
 */
public interface NIHostPortEvent extends NIResourceEvent
{
}
