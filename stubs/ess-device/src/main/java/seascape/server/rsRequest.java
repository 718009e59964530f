package seascape.server;

/**
 * Stand-in for a request to the ESS 2105 Seascape server: the command number (67 asks for the
 * hardware information), the user and the security token that authenticates it.
 */
public class rsRequest
{
	final int command;
	final String user;
	final String token;
	int authLevel = 1;

	public rsRequest(int command, String user, String token)
	{
		this.command = command;
		this.user = user;
		this.token = token;
	}

	/** 0: authenticate by the token alone */
	public void setAuthLevel(int level)
	{
		authLevel = level;
	}

	public int command()
	{
		return command;
	}

	public String user()
	{
		return user;
	}

	public String token()
	{
		return token;
	}
}
