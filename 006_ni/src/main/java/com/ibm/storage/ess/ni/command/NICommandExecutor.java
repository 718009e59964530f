/*
 * Serves one client on the server side by dispatching each incoming communication by type. Pings
 * echo back, and a login command authenticates the client and stores its credentials. Every other
 * command is refused until that stored login exists. Service commands are authorized by service
 * code and method name, mapped to a service interface and the server's implementation, and invoked
 * by reflection. Results and failures are written into the command itself, which is returned as
 * the reply; only communications this executor does not handle escape as exceptions.
 */
package com.ibm.storage.ess.ni.command;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.communication.NICommunication;
import com.ibm.storage.ess.ni.communication.NICommunicationExecutor;
import com.ibm.storage.ess.ni.communication.NICommunicationNotSupportedException;
import com.ibm.storage.ess.ni.communication.common.NIClientInterface;
import com.ibm.storage.ess.ni.communication.common.NIPingCommunication;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.server.common.NIServer;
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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Executes the commands of one logged-on client: the login, the event subscription and the
 * calls of the service interfaces, which it makes on the server's services.
 */
public class NICommandExecutor extends NICommunicationExecutor
{
	private static final Logger logger = NILoggerFactory.getLogger(NICommandExecutor.class);

	private final NIServer server;
	private final NIClientInterface client;
	/**
	 * Null until a login succeeds; a later failed login leaves an earlier accepted one in place,
	 * because login throws before the assignment.
	 */
	private NIAuthenticationInfo authenticationInfo;

	public NICommandExecutor(NIServer server, NIClientInterface client)
	{
		this.server = server;
		this.client = client;
	}

	protected NICommunication executeImpl(NICommunication communication)
		throws NICommunicationNotSupportedException
	{
		// Pings are answered with the same object before any login check, so liveness probes work
		// on a connection that has not logged on.
		if (communication instanceof NIPingCommunication)
			return communication;
		if (!(communication instanceof NICommand))
			throw new NICommunicationNotSupportedException(communication.getClass().getName());
		NICommand command = (NICommand) communication;
		try
		{
			// The login test must come before the null check of authenticationInfo, otherwise no
			// client could ever log on.
			if (command instanceof NILoginCommand)
				login((NILoginCommand) command);
			else if (authenticationInfo == null)
				throw new NIUnauthorizedServerException(2);
			else if (command instanceof NIRegisterEventsCommand)
				command.setResult(Boolean.valueOf(server.getEventServer().setSubscriber(client,
					((NIRegisterEventsCommand) command).getPrototypes())));
			else if (command instanceof NIServiceCommand)
				call((NIServiceCommand) command);
			else
				throw new NICommunicationNotSupportedException(command.getClass().getName());
		}
		catch (NICommunicationNotSupportedException e)
		{
			// This catch must precede the general one because the type is also an Exception;
			// rethrowing it lets the caller see an unknown command type instead of a filled-in
			// reply.
			throw e;
		}
		catch (Exception e)
		{
			// Every other failure, including a refused login, a missing login, an unknown service
			// or a failing service call, travels back to the client inside the command.
			command.setException(e);
		}
		return command;
	}

	private void login(NILoginCommand command) throws NIAuthenticationFailureException
	{
		NIAuthenticationInfo info = command.getAuthenticationInfo();
		// The authenticator gets the info exactly as sent, possibly null; the log call guards its
		// own null case before reading the user name.
		if (!server.getClientAuthenticator().authenticate(info))
		{
			logger.warning("login refused", "NICommandExecutor", "login", info == null ? null : info.getUserName());
			throw new NIAuthenticationFailureException("user name or password not accepted");
		}
		authenticationInfo = info;
		command.setResult(Boolean.TRUE);
	}

	private void call(NIServiceCommand command) throws Exception
	{
		// Authorization sees the raw service code and method name before the switch, so even an
		// unlisted code such as 1 or 4 must pass it before reaching the default branch.
		if (!server.getCommandAuthorizer().authorize(authenticationInfo, command.getService(), command.getMethod()))
			throw new NIUnauthorizedServerException(2);
		Class type;
		Object service;
		// Maps the code to the interface used for method lookup and to the server's
		// implementation; for example, code 8 selects the logical configuration service.
		switch (command.getService())
		{
		case NIServiceCommand.ASYNC_PPRC:
			type = NIAsyncPPRCService.class;
			service = server.getAsyncPPRCService();
			break;
		case NIServiceCommand.COPY_COMMON:
			type = NICopyCommonService.class;
			service = server.getCopyCommonService();
			break;
		case NIServiceCommand.DOMAIN:
			type = NIDomainService.class;
			service = server.getDomainService();
			break;
		case NIServiceCommand.FLASH_COPY:
			type = NIFlashCopyService.class;
			service = server.getFlashCopyService();
			break;
		case NIServiceCommand.LOGICAL_CONFIGURATION:
			type = NILogicalConfigurationService.class;
			service = server.getLogicalConfigurationService();
			break;
		case NIServiceCommand.PPRC:
			type = NIPPRCService.class;
			service = server.getPPRCService();
			break;
		case NIServiceCommand.SESSION:
			type = NISessionService.class;
			service = server.getSessionService();
			break;
		case NIServiceCommand.HOST_CONFIGURATION:
			type = NIHostConfigurationService.class;
			service = server.getHostConfigurationService();
			break;
		case NIServiceCommand.PERFORMANCE:
			type = NIPerformanceService.class;
			service = server.getPerformanceService();
			break;
		case NIServiceCommand.PHYSICAL_CONFIGURATION:
			type = NIPhysicalConfigurationService.class;
			service = server.getPhysicalConfigurationService();
			break;
		case NIServiceCommand.INITIAL_CONFIGURATION:
			type = NIInitialConfigurationService.class;
			service = server.getInitialConfigurationService();
			break;
		default:
			throw new NIUnsupportedException();
		}
		// A null getter result is reported the same way as an unknown code.
		if (service == null)
			throw new NIUnsupportedException();
		Method method;
		try
		{
			// Lookup uses the interface type and the exact parameter types sent, not the
			// implementation's class, so only public methods of that interface are reachable; a
			// wrong name or type list becomes NIUnsupportedException.
			method = type.getMethod(command.getMethod(), command.getParameterTypes());
		}
		catch (NoSuchMethodException e)
		{
			throw new NIUnsupportedException();
		}
		try
		{
			// For a void method invoke returns null, which becomes the result; access or argument
			// errors from invoke propagate unwrapped and are stored by executeImpl.
			command.setResult(method.invoke(service, command.getArguments()));
		}
		catch (InvocationTargetException e)
		{
			// Unwraps the service's own failure so that the client receives that exception rather
			// than the reflection wrapper; an Exception is rethrown as it is, and anything else is
			// rethrown as an Error.
			Throwable cause = e.getCause();
			if (cause instanceof Exception)
				throw (Exception) cause;
			throw (Error) cause;
		}
	}
}
