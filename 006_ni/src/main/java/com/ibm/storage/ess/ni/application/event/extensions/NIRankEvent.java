package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * An event on a rank.
 */
public interface NIRankEvent extends NIResourceEvent
{
}
