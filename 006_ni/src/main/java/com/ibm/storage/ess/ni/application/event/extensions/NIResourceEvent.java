package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIConfigurationEvent;

/**
 * A resource of a storage unit was created, deleted or changed.
 */
public interface NIResourceEvent extends NIConfigurationEvent
{
}
