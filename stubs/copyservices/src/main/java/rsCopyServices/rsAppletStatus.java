package rsCopyServices;

/**
 * Stand-in for the copy-services engine's IDL interface rsAppletStatus (see rsAppletStatusOperations).
 */
public interface rsAppletStatus extends rsAppletStatusOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
