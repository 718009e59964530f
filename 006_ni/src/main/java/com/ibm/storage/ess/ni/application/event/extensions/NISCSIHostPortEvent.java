package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * An event on a SCSI host port.
 */
public interface NISCSIHostPortEvent extends NIHostPortEvent
{
}
