package com.ibm.storage.ess.ni.application.event;

/**
 * An asynchronous PPRC session reported failed.
 */
public interface NIAsyncPPRCStatusFailedEvent extends NIAsyncPPRCStatusEvent
{
}
