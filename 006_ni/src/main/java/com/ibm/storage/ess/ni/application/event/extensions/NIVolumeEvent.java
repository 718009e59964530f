package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * An event on a volume.
 */
public interface NIVolumeEvent extends NIResourceEvent
{
}
