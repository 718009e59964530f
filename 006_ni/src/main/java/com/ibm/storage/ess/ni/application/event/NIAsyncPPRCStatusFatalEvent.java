package com.ibm.storage.ess.ni.application.event;

/**
 * An asynchronous PPRC session reported fatal.
 */
public interface NIAsyncPPRCStatusFatalEvent extends NIAsyncPPRCStatusEvent
{
}
