package com.ibm.storage.ess.ni.communication.common;

/**
 * Ports, timeouts and connection types of the network interface.
 */
public interface NICommunicationConstants
{
	/** port of the command connection */
	int COMMAND_PORT = 1718;

	/** port of the event connection */
	int EVENT_PORT = 1719;

	/** how long a sent communication waits for its reply, in milliseconds */
	int REPLY_TIMEOUT = 60000;

	/** how long a client waits for the reply to a command, in milliseconds */
	int COMMAND_TIMEOUT = 600000;

	/**
	 * connection types a server reports to its clients: 1 the console of a 1750 (its units are
	 * listed by the initial configuration service), 3 the management console of a 2107, 5 a
	 * copy-services server
	 */
	int CONNECTION_TYPE_ESS = 1;
	/**
	 * Clients receive these numbers as they stand, so changing one breaks clients built with the
	 * old value.
	 */
	int CONNECTION_TYPE_MANAGEMENT_CONSOLE = 3;
	int CONNECTION_TYPE_COPY_SERVICES_SERVER = 5;
}
