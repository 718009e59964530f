package com.ibm.storage.ess.ni.application.event;

import java.util.Date;

/**
 * An event that a storage unit reports.
 */
public interface NIEvent
{
	/** When the event happened. */
	Date getDate();
}
