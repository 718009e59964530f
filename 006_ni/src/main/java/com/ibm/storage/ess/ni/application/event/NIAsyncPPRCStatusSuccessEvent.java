package com.ibm.storage.ess.ni.application.event;

/**
 * An asynchronous PPRC session reported success.
 */
public interface NIAsyncPPRCStatusSuccessEvent extends NIAsyncPPRCStatusEvent
{
}
