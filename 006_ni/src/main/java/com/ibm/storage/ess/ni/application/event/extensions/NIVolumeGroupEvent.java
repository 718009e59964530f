package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * An event on a volume group.
 */
public interface NIVolumeGroupEvent extends NIResourceEvent
{
}
