package rsCopyServices;

/**
 * Stand-in for the callback a client registers with the copy-services server: the server
 * calls enqueue with task completions (id 2) and event records (id -1).
 */
public interface rsAppletStatusOperations
{
	void enqueue(int id, String[] data);
}
