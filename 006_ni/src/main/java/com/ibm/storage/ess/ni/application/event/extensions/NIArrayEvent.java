package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * An event on an array.
 */
public interface NIArrayEvent extends NIResourceEvent
{
}
