package com.ibm.storage.ess.ni.application.event;

/**
 * A FlashCopy relationship was established.
 */
public interface NIFlashCopyEstablishEvent extends NIFlashCopyEvent
{
}
