package rsCopyServices;

/**
 * Stand-in for the copy-services engine's IDL interface rsVSServer (see rsVSServerOperations).
 */
public interface rsVSServer extends rsVSServerOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
