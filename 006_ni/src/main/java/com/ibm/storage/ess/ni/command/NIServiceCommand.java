package com.ibm.storage.ess.ni.command;

/**
 * Calls a method of one of the server's services. The service codes: 0 async PPRC, 2 copy
 * common, 3 domain, 6 FlashCopy, 7 host configuration, 8 logical configuration, 10 performance,
 * 11 physical configuration, 12 PPRC, 14 session, 16 initial configuration.
 */
public class NIServiceCommand extends NICommand
{
	private static final long serialVersionUID = 1L;

	/**
	 * The codes travel in the command as they stand, so client and server must use the same
	 * numbers.
	 */
	public static final byte ASYNC_PPRC = 0;
	/**
	 * The gaps in the numbering are not used by any service.
	 */
	public static final byte COPY_COMMON = 2;
	public static final byte DOMAIN = 3;
	public static final byte FLASH_COPY = 6;
	public static final byte LOGICAL_CONFIGURATION = 8;
	public static final byte PPRC = 12;
	public static final byte SESSION = 14;
	public static final byte HOST_CONFIGURATION = 7;
	public static final byte PERFORMANCE = 10;
	public static final byte PHYSICAL_CONFIGURATION = 11;
	public static final byte INITIAL_CONFIGURATION = 16;

	/**
	 * An unknown code is refused as unsupported, after the authorization check.
	 */
	private final byte service;
	private final String method;
	/**
	 * Together with method, this must match exactly one public method of the service interface.
	 */
	private final Class[] parameterTypes;
	private final Object[] arguments;

	public NIServiceCommand(byte service, String method, Class[] parameterTypes, Object[] arguments)
	{
		this.service = service;
		this.method = method;
		this.parameterTypes = parameterTypes;
		this.arguments = arguments;
	}

	public byte getService()
	{
		return service;
	}

	public String getMethod()
	{
		return method;
	}

	public Class[] getParameterTypes()
	{
		return parameterTypes;
	}

	public Object[] getArguments()
	{
		return arguments;
	}
}
