/*
 * Declares what one server instance exposes: an event server, the two security objects, one
 * service object per command family, a connection type, client registration and shutdown. Callers
 * reach a service through its getter and then invoke its commands. The interface does not fix how
 * registration and shutdown relate to the event server or the services.
 */
package com.ibm.storage.ess.ni.server.common;

import com.ibm.storage.ess.ni.communication.common.NIClientInterface;
import com.ibm.storage.ess.ni.security.NIClientAuthenticator;
import com.ibm.storage.ess.ni.security.NICommandAuthorizer;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;
import com.ibm.storage.ess.ni.services.NICopyCommonService;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
import com.ibm.storage.ess.ni.services.NIInitialConfigurationService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import com.ibm.storage.ess.ni.services.NIPerformanceService;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;
import com.ibm.storage.ess.ni.services.NISessionService;

/**
 * A network interface server: its services, its security and its event server, as the
 * command executor reaches them.
 */
public interface NIServer
{
	NIEventServer getEventServer();

	NICommandAuthorizer getCommandAuthorizer();

	NIClientAuthenticator getClientAuthenticator();

	/**
	 * Each service getter returns the object through which one family of commands runs. An
	 * implementation may return one that refuses every call, as
	 * NICopyServerLogicalConfigurationService does for logical configuration.
	 */
	NIFlashCopyService getFlashCopyService();

	NIPPRCService getPPRCService();

	NIDomainService getDomainService();

	NICopyCommonService getCopyCommonService();

	NIAsyncPPRCService getAsyncPPRCService();

	NISessionService getSessionService();

	NILogicalConfigurationService getLogicalConfigurationService();

	NIHostConfigurationService getHostConfigurationService();

	NIPhysicalConfigurationService getPhysicalConfigurationService();

	NIInitialConfigurationService getInitialConfigurationService();

	NIPerformanceService getPerformanceService();

	/** The connection type the server reports to its clients (NICommunicationConstants). */
	int getConnectionType();

	/**
	 * registerClient and unregisterClient take the same client object. The event server keeps its
	 * own subscriber list with its own unregister call, so removing a client from one does not
	 * show in the other here.
	 */
	void registerClient(NIClientInterface client);

	void unregisterClient(NIClientInterface client);

	/**
	 * The event server declares a shutdown of its own; whether this one also stops it is left to
	 * the implementation.
	 */
	void shutdown();
}
