package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * An event on a fibre channel port.
 */
public interface NIFibreChannelPortEvent extends NIIOPortEvent
{
}
