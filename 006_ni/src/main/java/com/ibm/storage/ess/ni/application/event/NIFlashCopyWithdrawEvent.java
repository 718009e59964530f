package com.ibm.storage.ess.ni.application.event;

/**
 * A FlashCopy relationship was withdrawn.
 */
public interface NIFlashCopyWithdrawEvent extends NIFlashCopyEvent
{
}
