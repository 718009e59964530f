package seascape.server;

import seascape.info.rsSeascape;

/**
 * Stand-in for the answer of the ESS 2105 Seascape server: a response code (0 when the request
 * was served) and the hardware information it carries.
 */
public class rsResponse
{
	private final int code;
	private final rsSeascape info;

	public rsResponse(int code, rsSeascape info)
	{
		this.code = code;
		this.info = info;
	}

	public int responseCode()
	{
		return code;
	}

	public rsSeascape info()
	{
		return info;
	}
}
