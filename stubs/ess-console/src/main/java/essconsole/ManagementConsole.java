package essconsole;

import com.ibm.storage.ess.ni.communication.common.NIClientInterface;
import com.ibm.storage.ess.ni.communication.server.NICommunicationServer;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.event.server.NIEventServerImpl;
import com.ibm.storage.ess.ni.security.NIClientAuthenticator;
import com.ibm.storage.ess.ni.security.NICommandAuthorizer;
import com.ibm.storage.ess.ni.security.authentication.NIClientAuthenticatorFactory;
import com.ibm.storage.ess.ni.security.authorization.NICommandAuthorizerFactory;
import com.ibm.storage.ess.ni.server.NIESSNIServer;
import com.ibm.storage.ess.ni.server.common.NIEventServer;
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

import java.io.IOException;

/**
 * Stand-in for the management console of 2107 and 1750 storage units (the server a storage
 * unit's network interface runs on): an NI server on the ports of the project's communication
 * classes (1718 commands, 1719 events; the system properties of NIConnectionFactory move them
 * and bind them to one address) with the project's command executor, user file authenticator
 * and event server. Its domain, initial, physical, logical and host configuration, performance,
 * FlashCopy, PPRC, consistency group, session and asynchronous PPRC services answer from the device
 * model. It reports the connection type of the model file: 3 for a 2107 console, 1 for a 1750 one.
 *
 * Start: java -Dcom.ibm.storage.ess.ni.users=FILE [-Dessconsole.model=FILE] essconsole.ManagementConsole
 */
public class ManagementConsole extends NIESSNIServer implements DeviceModel.EventSink
{
	private final DeviceModel model;
	private final NIClientAuthenticator authenticator = NIClientAuthenticatorFactory.createClientAuthenticator(
		NIClientAuthenticatorFactory.RS_WEB_USERS);
	private final NICommandAuthorizer authorizer = NICommandAuthorizerFactory.createCommandAuthorizer(
		NICommandAuthorizerFactory.DEFAULT);
	private final NIEventServerImpl eventServer = new NIEventServerImpl();
	private final LogicalConfiguration logical;
	private final UnitServices services;
	private final NIInitialConfigurationService initial;
	private final CopyServices copy;
	private final CopyServices.Remote remote;
	private final NIAsyncPPRCService async;
	private NICommunicationServer communication;

	public ManagementConsole(DeviceModel model) throws IOException
	{
		this.model = model;
		logical = new LogicalConfiguration(model);
		services = new UnitServices(model, logical);
		initial = services.getInitialConfigurationService();
		copy = new CopyServices(model, logical);
		remote = new CopyServices.Remote(model, logical);
		async = new CopyServices.Async(model, remote, logical);
		model.setEventSink(this);
		communication = new NICommunicationServer(this);
	}

	public void startup()
	{
		communication.startup();
	}

	public void shutdown()
	{
		if (communication != null)
			communication.shutdown();
		communication = null;
		eventServer.shutdown();
	}

	public DeviceModel getModel()
	{
		return model;
	}

	public void fire(NIEventImpl event)
	{
		eventServer.disburseEvent(event);
	}

	public int getConnectionType()
	{
		return model.getConnectionType();
	}

	public NIEventServer getEventServer()
	{
		return eventServer;
	}

	public NICommandAuthorizer getCommandAuthorizer()
	{
		return authorizer;
	}

	public NIClientAuthenticator getClientAuthenticator()
	{
		return authenticator;
	}

	public void registerClient(NIClientInterface client)
	{
		eventServer.setWakeUpFlag(true, client);
	}

	public void unregisterClient(NIClientInterface client)
	{
		eventServer.setSubscriber(client, null);
	}

	public NIDomainService getDomainService()
	{
		return services;
	}

	public NIInitialConfigurationService getInitialConfigurationService()
	{
		return initial;
	}

	public NIPhysicalConfigurationService getPhysicalConfigurationService()
	{
		return services;
	}

	public NILogicalConfigurationService getLogicalConfigurationService()
	{
		return logical;
	}

	public NIHostConfigurationService getHostConfigurationService()
	{
		return services;
	}

	public NIPerformanceService getPerformanceService()
	{
		return services;
	}

	public NIFlashCopyService getFlashCopyService()
	{
		return copy;
	}

	public NIPPRCService getPPRCService()
	{
		return remote;
	}

	public NICopyCommonService getCopyCommonService()
	{
		return copy;
	}

	public NIAsyncPPRCService getAsyncPPRCService()
	{
		return async;
	}

	public NISessionService getSessionService()
	{
		return copy;
	}

	public static void main(String[] args)
	{
		try
		{
			new ManagementConsole(DeviceModel.load()).startup();
		}
		catch (IOException e)
		{
			System.err.println("management console not started: " + e);
			System.exit(1);
		}
	}
}
