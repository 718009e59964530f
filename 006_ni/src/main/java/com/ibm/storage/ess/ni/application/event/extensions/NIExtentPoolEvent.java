package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * An event on an extent pool.
 */
public interface NIExtentPoolEvent extends NIResourceEvent
{
}
