package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * An event on an I/O port.
 */
public interface NIIOPortEvent extends NIResourceEvent
{
}
