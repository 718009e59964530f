package rsCopyServices;

/**
 * Stand-in for the copy-services engine's IDL interface rsTask (see rsTaskOperations).
 */
public interface rsTask extends rsTaskOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
